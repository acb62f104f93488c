package com.ch.status;

/**
 * Status of a test or of one of its steps.
 */
public enum TestStatus {
	/**
	 * Report.createTestReport posts the constant's name, such as "PASS", as the status.
	 */
	PASS, FAIL, SKIP, INFO, ERROR, WARNING
}
