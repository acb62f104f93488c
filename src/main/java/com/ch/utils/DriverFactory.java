package com.ch.utils;

import com.ch.config.RunConfig;
import com.ch.reports.FrameworkException;

import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.ios.IOSElement;

import java.net.URL;
import java.util.logging.Logger;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Holds one WebDriver per thread, so parallel tests each drive their own browser.
 */
@SuppressWarnings("deprecation")
public class DriverFactory {

	private static final Logger LOGGER = Logger.getLogger(DriverFactory.class.getName());
	/**
	 * Each thread sees only the driver it set, so getDriver returns null on a thread that never
	 * called setWebDriver.
	 */
	private static ThreadLocal<WebDriver> driverThreadLocal = new ThreadLocal<>();

	/**
	 * Opens the browser of the run with its capabilities: for a remote integration a
	 * RemoteWebDriver at the remote driver URL (an IOSDriver for ios on mobile or tablet), else a
	 * local browser by name.
	 */
	public static void setWebDriver(RunConfig runConfig) throws Exception {
		DesiredCapabilities capabilities = new DesiredCapabilities(runConfig.getCapabilities());
		if (runConfig.getDevice() != null && !runConfig.getDevice().isEmpty()) {
			// A device named in the run overrides any deviceName from the capability files.
			capabilities.setCapability("deviceName", runConfig.getDevice());
		}
		WebDriver driver;
		if (runConfig.isRemote()) {
			URL remoteURL = new URL(runConfig.getRemoteDriverURL());
			boolean handheld = "mobile".equalsIgnoreCase(runConfig.getFormFactor())
					|| "tablet".equalsIgnoreCase(runConfig.getFormFactor());
			// Only iOS on mobile or tablet gets an IOSDriver, which getIOSDriver's cast depends
			// on. Every other remote run gets a plain RemoteWebDriver.
			if (handheld && "ios".equalsIgnoreCase(runConfig.getOs())) {
				driver = new IOSDriver<IOSElement>(remoteURL, capabilities);
			} else {
				driver = new RemoteWebDriver(remoteURL, capabilities);
			}
		} else if ("firefox".equalsIgnoreCase(runConfig.getBrowser())) {
			driver = new FirefoxDriver(new FirefoxOptions(capabilities));
		} else if (runConfig.getBrowser() == null || "chrome".equalsIgnoreCase(runConfig.getBrowser())) {
			driver = new ChromeDriver(capabilities);
		} else {
			// This throws before anything is stored, so the thread keeps its earlier driver, if it
			// had one.
			throw new FrameworkException("Browser " + runConfig.getBrowser() + " is not supported");
		}
		LOGGER.fine("Driver opened for " + runConfig.getBrowser());
		// This replaces this thread's earlier driver, if there is one.
		driverThreadLocal.set(driver);
	}

	public static WebDriver getDriver() {
		return driverThreadLocal.get();
	}

	@SuppressWarnings("unchecked")
	public static IOSDriver<IOSElement> getIOSDriver() {
		// This throws ClassCastException unless this thread's driver is an IOSDriver; a null
		// driver is returned as null.
		return (IOSDriver<IOSElement>) driverThreadLocal.get();
	}
}
