package com.ch.retry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How many times a failing test method is rerun, in place of MAX_RETRY_COUNT.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MaxRetryCount {

	/**
	 * There is no default, so every use must give a count.
	 */
	int value();
}
