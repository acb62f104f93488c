/*
 * Plain holder of the Extent HTML report settings. Every field starts null, or false for
 * generateErrorReportOnly, until its setter runs, and nothing here checks the values or fills in
 * defaults.
 */
package com.ch.report.config;

/**
 * Settings of the Extent HTML report, read from the service properties.
 */
public class ReportConfig {

	/**
	 * Held as text; it is not checked against any list here.
	 */
	private String theme;
	private String documentTitle;
	/**
	 * A primitive boolean, so it cannot be null; a config whose setter was never called reads
	 * false.
	 */
	private boolean generateErrorReportOnly;
	private String reportFileName;
	private String reportPath;
	private String reportName;
	/**
	 * Held as a zone name string; it is not parsed or checked here.
	 */
	private String reportTimezone;

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getDocumentTitle() {
		return documentTitle;
	}

	public void setDocumentTitle(String documentTitle) {
		this.documentTitle = documentTitle;
	}

	public boolean isGenerateErrorReportOnly() {
		return generateErrorReportOnly;
	}

	public void setGenerateErrorReportOnly(boolean generateErrorReportOnly) {
		this.generateErrorReportOnly = generateErrorReportOnly;
	}

	public String getReportFileName() {
		return reportFileName;
	}

	public void setReportFileName(String reportFileName) {
		this.reportFileName = reportFileName;
	}

	public String getReportPath() {
		return reportPath;
	}

	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportTimezone() {
		return reportTimezone;
	}

	public void setReportTimezone(String reportTimezone) {
		this.reportTimezone = reportTimezone;
	}
}
