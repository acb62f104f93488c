/*
 * Reads MongoDB connection settings from ConfigProperties, turning a missing property into null
 * instead of an exception, so a missing setting shows up as null.
 */
package com.ch.mongo;

import com.ch.config.ConfigProperties;
import com.ch.constants.FileConstants;
import com.ch.exception.PropertyNotFoundException;

/**
 * MongoDB connection settings from the MONGO_* properties; MONGO_DB_URI, when set, is used instead
 * of host, port and credentials.
 */
public class MongoConfig {

	public static final String MONGO_DB_URI = "MONGO_DB_URI";
	private final ConfigProperties config;

	public MongoConfig(ConfigProperties config) {
		this.config = config;
	}

	public String getMongoURI() {
		return get(MONGO_DB_URI);
	}

	public String getMongoDBName() {
		return get(FileConstants.MONGO_DBNAME);
	}

	public String getMongoHost() {
		return get(FileConstants.MONGO_DB_IP);
	}

	public int getMongoPort() {
		// Parsed on each call; a missing or non-numeric port makes Integer.parseInt throw
		// NumberFormatException.
		return Integer.parseInt(get(FileConstants.MONGO_DB_PORT));
	}

	public String getMongoUsername() {
		return get(FileConstants.MONGO_DB_USERNAME);
	}

	public String getMongoPassword() {
		return get(FileConstants.MONGO_DB_PASSWORD);
	}

	/**
	 * Swallows PropertyNotFoundException, so each String getter returns null for an absent key.
	 */
	private String get(String key) {
		try {
			return config.getProperty(key);
		} catch (PropertyNotFoundException e) {
			return null;
		}
	}
}
