/*
 * Plain serializable holder of where a run took place, filled once by AbstractSuite.setUpReports
 * from the RunConfig and attached to the execution report. Some names differ from their RunConfig
 * source: browserName comes from browser, deviceName from device, siteShortName from siteName and
 * siteURL from autURL.
 */
package com.ch.model;

import java.io.Serializable;

/**
 * Where a run took place: suite, environment, browser, platform, device and site.
 */
public class EnvironmentInfo implements Serializable {

	/**
	 * Java serialization compares this value when reading a stored object, so objects written with
	 * a different value fail to read.
	 */
	private static final long serialVersionUID = 1L;
	private String suite;
	private String environment;
	private String browserName;
	private String browserVersion;
	private String os;
	private String osVersion;
	/**
	 * Kept as given, e.g. mobile or tablet; its case is not normalized.
	 */
	private String formFactor;
	private String deviceName;
	/**
	 * Short site name, the same value that the execution report keeps as its site.
	 */
	private String siteShortName;
	private String siteURL;
	private String autReleaseVersion;
	/**
	 * Release version of the test cases, taken from RunConfig's tcVersion.
	 */
	private String tcReleaseVersion;

	public String getSuite() {
		return suite;
	}

	public void setSuite(String suite) {
		this.suite = suite;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getBrowserName() {
		return browserName;
	}

	public void setBrowserName(String browserName) {
		this.browserName = browserName;
	}

	public String getBrowserVersion() {
		return browserVersion;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getFormFactor() {
		return formFactor;
	}

	public void setFormFactor(String formFactor) {
		this.formFactor = formFactor;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getSiteShortName() {
		return siteShortName;
	}

	public void setSiteShortName(String siteShortName) {
		this.siteShortName = siteShortName;
	}

	public String getSiteURL() {
		return siteURL;
	}

	public void setSiteURL(String siteURL) {
		this.siteURL = siteURL;
	}

	public String getAutReleaseVersion() {
		return autReleaseVersion;
	}

	public void setAutReleaseVersion(String autReleaseVersion) {
		this.autReleaseVersion = autReleaseVersion;
	}

	public String getTcReleaseVersion() {
		return tcReleaseVersion;
	}

	public void setTcReleaseVersion(String tcReleaseVersion) {
		this.tcReleaseVersion = tcReleaseVersion;
	}
}
