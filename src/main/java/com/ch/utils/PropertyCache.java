package com.ch.utils;

import com.ch.config.ConfigProperties;
import com.ch.exception.PropertyNotFoundException;

import java.util.Properties;

/**
 * The service properties last loaded by {@link PropertyReader}, shared by the whole JVM.
 */
public class PropertyCache {

	private static Properties properties = new Properties();

	static void setProperties(Properties loaded) {
		properties = loaded;
	}

	static Properties getProperties() {
		return properties;
	}

	public static String getProperty(String key) throws PropertyNotFoundException {
		return new ConfigProperties(properties).getProperty(key);
	}
}
