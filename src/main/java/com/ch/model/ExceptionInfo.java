package com.ch.model;

import java.io.Serializable;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * The message and whole stack trace of a throwable, as text; a null throwable leaves both null.
 */
public class ExceptionInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String exceptionMessage;
	private String stackTrace;

	public ExceptionInfo(Throwable t) {
		if (t != null) {
			// The message may be null even for a non-null throwable.
			this.exceptionMessage = t.getMessage();
			// The stack trace includes the chain of causes, as ExceptionUtils prints it.
			this.stackTrace = ExceptionUtils.getStackTrace(t);
		}
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public String getStackTrace() {
		return stackTrace;
	}
}
