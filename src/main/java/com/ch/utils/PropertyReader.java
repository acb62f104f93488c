package com.ch.utils;

import com.ch.service.exception.ServiceException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads a properties file, such as ch-services.properties, into {@link PropertyCache}.
 */
public class PropertyReader {

	private static final PropertyReader INSTANCE = new PropertyReader();

	/**
	 * Loads the file at filePath into the cache, replacing what it held.
	 */
	public static PropertyReader getInstance(String filePath) throws ServiceException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(filePath)) {
			properties.load(in);
		} catch (Exception e) {
			throw new ServiceException("Unable to load properties file " + filePath, e);
		}
		PropertyCache.setProperties(properties);
		return INSTANCE;
	}

	public static Properties getAllProperties() {
		return PropertyCache.getProperties();
	}
}
