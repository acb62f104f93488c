/*
 * Updates BrowserStack sessions in two ways. One is a PUT to the REST session endpoint,
 * authenticated with credentials cut out of the remote driver URL. The other runs
 * browserstack_executor scripts through the current driver to set the session name and status.
 * Failures are logged at SEVERE and rethrown as FrameworkException.
 */
package com.ch.utils;

import com.ch.config.RunConfig;
import com.ch.reports.FrameworkException;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.text.StringEscapeUtils;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.remote.SessionId;

public class BrowserStackUtils {

	private static final Logger LOGGER = Logger.getLogger(BrowserStackUtils.class.getName());

	public static void updateBrowserStack(RunConfig config, String restData, SessionId sessionId)
			throws FrameworkException {
		try {
			String bsURL = "https://api.browserstack.com/automate/sessions/" + sessionId + ".json";
			// If the remote URL has no user info this is null, getBytes throws, and the error is
			// logged and wrapped.
			String userAndAccessKey = getUserAndAccessKey(config.getRemoteDriverURL());
			String encodedString = Base64.getEncoder().encodeToString(userAndAccessKey.getBytes("UTF-8"));
			String basicAuth = "Basic " + encodedString;

			URL url = new URL(bsURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestProperty("Content-Type", "application/json");
			conn.setDoOutput(true);
			conn.setRequestMethod("PUT");
			conn.setRequestProperty("Authorization", basicAuth);

			// restData is sent unchanged as a JSON body. Opening the input stream afterwards
			// completes the exchange, and HttpURLConnection throws there on error status codes.
			OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
			out.write(restData);
			out.close();

			/**
			 * Read response from the server if required
			 **/
			new InputStreamReader(conn.getInputStream()).close();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "API error from browserstack", e);
			throw new FrameworkException(e);
		}
	}
	
	public static JavascriptExecutor getJavaScriptExecutor() {
		// Uses DriverFactory.getDriver(), not the iOS driver, and the cast fails if that driver is
		// not a JavascriptExecutor.
		return (JavascriptExecutor) DriverFactory.getDriver();
	}
	
	public static void setTestName(String name) throws FrameworkException {
		try {
			JavascriptExecutor jse = getJavaScriptExecutor();
			if (name != null) {
				// The escaped name is wrapped in angle brackets, so a"b is sent as <a\"b>.
				jse.executeScript("browserstack_executor: {\"action\": \"setSessionName\", \"arguments\": {\"name\":\"<"+StringEscapeUtils.escapeJson(name)+">\" }}");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Not able to update test name on browserstack", e);
			throw new FrameworkException(e);
		}
	}
	
	public static void updateTestStatus(String status, String reason) throws FrameworkException {
		try {
			JavascriptExecutor jse = getJavaScriptExecutor();
			if (status != null) {
				// A null status skips the call, but a null reason is escaped to null and is
				// inserted as the text null.
				jse.executeScript("browserstack_executor: {\"action\": \"setSessionStatus\", \"arguments\": {\"status\": \""+StringEscapeUtils.escapeJson(status)+"\", \"reason\": \""+StringEscapeUtils.escapeJson(reason)+"\"}}");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Not able to update test status on browserstack", e);
			throw new FrameworkException(e);
		}
	}
	
	public static String getUserAndAccessKey(String remoteURL) {
		String userAndAccessKey = null;
		if (remoteURL != null) {
			int beginIndex = remoteURL.indexOf("://");
			// skip the protocol so only "user:key" remains
			if (beginIndex >= 0) {
				beginIndex += "://".length();
			}
			// lastIndexOf keeps any earlier @ inside the user info.
			int endIndex = remoteURL.lastIndexOf("@");
			// A URL without user info has no key: null
			if (endIndex >= 0) {
				userAndAccessKey = remoteURL.substring(beginIndex, endIndex);
				LOGGER.fine("userAndAccessKey extracted from remote URL");
			}
		}
		return userAndAccessKey;
	}
	
}
