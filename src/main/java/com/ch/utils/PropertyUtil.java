package com.ch.utils;

import com.ch.constants.FileConstants;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the test settings (testconfig.properties) and the server settings (server.properties)
 * under CONFIG_HOME. Each call reads the file, so a value changed on disk is seen at once.
 */
public class PropertyUtil {

	private static final Logger LOGGER = Logger.getLogger(PropertyUtil.class.getName());
	private static final PropertyUtil INSTANCE = new PropertyUtil();

	public static PropertyUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the value from testconfig.properties, or null when it is missing
	 */
	public String getConfigValue(String key) {
		return load(FileConstants.TEST_PROPERTY_FILE).getProperty(key);
	}

	/**
	 * @return the value from server.properties, or null when it is missing
	 */
	public String getServerValue(String key) {
		return load(FileConstants.SERVER_PROPERTY_FILE).getProperty(key);
	}

	private Properties load(String file) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to read " + file, e);
		}
		return properties;
	}
}
