package com.ch.exception;

/**
 * Raised when a property is not found in its properties.
 */
public class PropertyNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * ConfigProperties builds the message, and it names the missing property.
	 */
	public PropertyNotFoundException(String message) {
		super(message);
	}
}
