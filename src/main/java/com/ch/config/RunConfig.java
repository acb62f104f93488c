/*
 * Holds one suite run's settings as plain fields set one by one; init() then picks the
 * capabilities file by form factor and, for a remote integration, reads the remote driver URL.
 * DriverFactory uses the capabilities, the remote flag and that URL to open the browser. So init()
 * has to run after formFactor and integration are set and before a driver is opened.
 */
package com.ch.config;

import com.ch.constants.FileConstants;
import com.ch.utils.PropertyUtil;

import java.util.Map;

import org.openqa.selenium.grid.config.ConfigException;

/**
 * The settings of one suite run, resolved by AbstractTestSetup from the suite parameters and the
 * property files; {@link #init()} adds the browser capabilities and the remote driver URL.
 */
public class RunConfig {

	private String environment;
	private String formFactor;
	private String integration;
	private String suite;
	private String group;
	private String os;
	private String osVersion;
	private String browser;
	private String autVersion;
	private String device;
	private String autURL;
	/**
	 * Becomes the id of the execution report that every test report refers to.
	 */
	private String executionId;
	private String projectName;
	private String siteName;
	private String tcVersion;
	/**
	 * Copied as it is into the execution report.
	 */
	private String subscriptionKey;
	/**
	 * Expected number of tests in the run, copied into the execution report; 0 until set.
	 */
	private int totalTestsToRun;
	/**
	 * Null until init() runs; DriverFactory wraps it in DesiredCapabilities.
	 */
	private Map<String, Object> capabilities;
	/**
	 * Stays null for a local run, since init() reads it only when isRemote() is true.
	 */
	private String remoteDriverURL;

	/**
	 * Reads the capabilities for the form factor (desktop.config.json, mobile.config.json or
	 * tablet.config.json under CONFIG_HOME, else their default files) and, for any integration but
	 * local, the remote driver URL (REMOTE_DRIVER_URL in testconfig.properties).
	 */
	public void init() throws ConfigException {
		// Form factor is compared ignoring case; null or any other value, such as "desktop", falls
		// through to the web capabilities.
		if ("mobile".equalsIgnoreCase(formFactor)) {
			capabilities = CapabilitiesConfigReader.readMobileConfigJson(FileConstants.CONFIG_HOME);
		} else if ("tablet".equalsIgnoreCase(formFactor)) {
			capabilities = CapabilitiesConfigReader.readTabletConfigJson(FileConstants.CONFIG_HOME);
		} else {
			capabilities = CapabilitiesConfigReader.readWebConfigJson(FileConstants.CONFIG_HOME);
		}
		if (isRemote()) {
			remoteDriverURL = PropertyUtil.getInstance().getConfigValue("REMOTE_DRIVER_URL");
		}
	}

	/**
	 * @return true when the integration names a remote service, such as browserstack or saucelabs
	 */
	public boolean isRemote() {
		// Null, empty and "local" in any case count as local; e.g. "BrowserStack" gives true and
		// "LOCAL" gives false.
		return integration != null && !integration.isEmpty() && !integration.equalsIgnoreCase("local");
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getFormFactor() {
		return formFactor;
	}

	public void setFormFactor(String formFactor) {
		this.formFactor = formFactor;
	}

	public void setIntegration(String integration) {
		this.integration = integration;
	}

	public String getSuite() {
		return suite;
	}

	public void setSuite(String suite) {
		this.suite = suite;
	}

	public void setGroup(String group) {
		this.group = group;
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

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getAutVersion() {
		return autVersion;
	}

	public void setAutVersion(String autVersion) {
		this.autVersion = autVersion;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	/**
	 * ExampleTest reads it as a file path, and AbstractSuite copies it into the environment's site
	 * URL.
	 */
	public String getAutURL() {
		return autURL;
	}

	public void setAutURL(String autURL) {
		this.autURL = autURL;
	}

	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getTcVersion() {
		return tcVersion;
	}

	public void setTcVersion(String tcVersion) {
		this.tcVersion = tcVersion;
	}

	public String getSubscriptionKey() {
		return subscriptionKey;
	}

	public void setSubscriptionKey(String subscriptionKey) {
		this.subscriptionKey = subscriptionKey;
	}

	public int getTotalTestsToRun() {
		return totalTestsToRun;
	}

	public void setTotalTestsToRun(int totalTestsToRun) {
		this.totalTestsToRun = totalTestsToRun;
	}

	public Map<String, Object> getCapabilities() {
		return capabilities;
	}

	public String getRemoteDriverURL() {
		return remoteDriverURL;
	}
}
