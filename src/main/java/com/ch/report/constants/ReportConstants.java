package com.ch.report.constants;

import com.ch.constants.FileConstants;

/**
 * Holds constants only; REPORTS_HOME is fixed once FileConstants.TEST_HOME is loaded.
 */
public class ReportConstants {

	/**
	 * The folder that the reports are written under, e.g. "./reports/" with the default test.home.
	 */
	public static final String REPORTS_HOME = FileConstants.TEST_HOME + "reports/";
}
