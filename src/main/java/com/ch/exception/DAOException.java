package com.ch.exception;

/**
 * Raised when a report cannot be saved to or read from the database.
 */
public class DAOException extends Exception {

	private static final long serialVersionUID = 1L;

	public DAOException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying database error as the cause.
	 */
	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}
}
