/*
 * Reads ch-messages.properties from the classpath into a plain map of message key to text, and
 * fails with IllegalStateException when the file cannot be loaded.
 */
package com.ch.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Loads the framework's messages (ch-messages.properties on the classpath) by message key.
 */
public class ResourceFileLoader {

	private static final String MESSAGE_FILE = "ch-messages.properties";

	public static Map<String, String> loadResourceFile() {
		Properties properties = new Properties();
		// A missing file gives a null stream, whose load throws and ends in the
		// IllegalStateException below.
		try (InputStream in = ResourceFileLoader.class.getClassLoader().getResourceAsStream(MESSAGE_FILE)) {
			properties.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to load " + MESSAGE_FILE, e);
		}
		Map<String, String> messages = new HashMap<>();
		properties.forEach((key, value) -> messages.put((String) key, (String) value));
		return messages;
	}
}
