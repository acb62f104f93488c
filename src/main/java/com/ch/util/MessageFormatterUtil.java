/*
 * Builds validation messages by taking the MessageFormat patterns stored under codes CH.100,
 * CH.101 and CH.102 in a shared map and filling their placeholders with the given property name
 * and, for dates, the expected format.
 */
package com.ch.util;

import com.ch.config.ResourceFileLoader;

import java.text.MessageFormat;
import java.util.Map;

public class MessageFormatterUtil {
	/**
	 * Filled once when the class initializes and read by every method; keys are message codes and
	 * values are pattern strings.
	 */
	private static final Map<String, String> msgMap = ResourceFileLoader.loadResourceFile();

	/**
	 * 
	 * @param propName of type String
	 */
	public static String msgForManadatoryProperty(String propName) {
		String msg = msgMap.get("CH.100");
		return MessageFormat.format(msg, propName);
	}

	/**
	 * 
	 * @param propName,dateFormat of type String
	 */
	public static String msgForDateProperty(String propName, String dateFormat) {
		String msg = msgMap.get("CH.101");
		return MessageFormat.format(msg, propName, dateFormat);
	}

	/**
	 * 
	 * @param propName of type String
	 */
	public static String msgForInvalidProperty(String propName) {
		String msg = msgMap.get("CH.102");
		return MessageFormat.format(msg, propName);
	}

}
