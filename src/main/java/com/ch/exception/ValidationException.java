package com.ch.exception;

/**
 * Raised when a report or a value fails validation.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message only, so MediaInfo raises it without the decoder's exception.
	 */
	public ValidationException(String message) {
		super(message);
	}
}
