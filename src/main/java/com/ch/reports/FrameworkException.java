package com.ch.reports;

/**
 * Raised by the framework's own code: test setup, drivers, Excel locators and report files.
 */
public class FrameworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public FrameworkException(String message) {
		super(message);
	}

	public FrameworkException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message becomes the cause's toString, so a wrapped failure keeps its class and text.
	 */
	public FrameworkException(Throwable cause) {
		super(cause);
	}
}
