package com.ch.service.exception;

/**
 * Raised when a report cannot be exported or a service cannot be set up.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	/**
	 * Keeps the exporter's underlying error as the cause.
	 */
	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
