package com.ch.config;

import com.ch.exception.PropertyNotFoundException;

import java.util.Properties;

/**
 * Read access to a set of properties, such as the service properties that the exporters, the
 * Extent report and the DAOs read.
 */
public class ConfigProperties {

	private final Properties properties;

	public ConfigProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * This never returns null, because a missing name throws. Callers that want null must catch
	 * the exception, as MongoConfig does.
	 */
	public String getProperty(String name) throws PropertyNotFoundException {
		String value = properties.getProperty(name);
		if (value == null) {
			throw new PropertyNotFoundException("Property " + name + " not found");
		}
		return value;
	}
}
