package com.ch.test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;

import com.ch.support.Nested;
import com.ch.utils.PropertyUtil;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.remote.RemoteWebDriver;
import org.testng.annotations.Test;

/**
 * Remote runs: the device that setUpRunConfig resolves from the suite parameters, and a run
 * through a remote driver URL, with Debian's chromedriver standing in for the remote hub.
 */
public class RemoteRunTest {

	static Class<?> driverClass;

	static class OpensPage extends AbstractTest {
		@Test
		public void opensPage() {
			getWebDriver().get("data:text/html,<title>Remote</title>");
			driverClass = getWebDriver().getClass();
		}
	}

	private static String device(String formfactor, String os, String integration, String device) {
		Map<String, String> parameters = new HashMap<>(Map.of("formfactor", formfactor, "os", os, "integration", integration));
		if (device != null) {
			parameters.put("device", device);
		}
		Nested.run(parameters, OpensPage.class);
		return AbstractTestSetup.runConfig.getDevice();
	}

	private static String config(String key) {
		return PropertyUtil.getInstance().getConfigValue(key);
	}

	@Test
	public void deviceDefaultsFollowFormFactorOsAndIntegration() throws Exception {
		String url = Nested.setConfig("REMOTE_DRIVER_URL", "http://127.0.0.1:1");
		try {
			assertEquals(device("mobile", "iOS", "browserstack", null), config("BS_DEFAULT_IOS_DEVICE"));
			assertEquals(device("Mobile", "android", "browserstack", null), config("BS_DEFAULT_ANDROID_DEVICE"));
			assertEquals(device("mobile", "ios", "browserstack", "iPhone 15"), "iPhone 15");
			assertEquals(device("tablet", "ios", "browserstack", null), config("BS_TB_DEFAULT_IOS_DEVICE"));
			assertNull(device("desktop", "linux", "local", "Pixel"));
			String bs = Nested.setConfig("BS_TB_DEFAULT_ANDROID_DEVICE", "");
			try {
				assertEquals(device("tablet", "android", "saucelabs", null), config("SL_TB_DEFAULT_ANDROID_DEVICE"));
			} finally {
				Nested.setConfig("BS_TB_DEFAULT_ANDROID_DEVICE", bs);
			}
		} finally {
			Nested.setConfig("REMOTE_DRIVER_URL", url);
		}
	}

	@Test
	public void remoteIntegrationRunsOnTheRemoteDriverUrl() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process hub = new ProcessBuilder("chromedriver", "--port=" + port).redirectErrorStream(true).start();
		String url = Nested.setConfig("REMOTE_DRIVER_URL", "http://user:key@127.0.0.1:" + port);
		try {
			for (int i = 0; i < 50 && !listening(port); i++) {
				Thread.sleep(100);
			}
			driverClass = null;
			Nested.run(Map.of("integration", "BrowserStack", "formfactor", "desktop"), OpensPage.class);
		} finally {
			Nested.setConfig("REMOTE_DRIVER_URL", url);
			hub.destroy();
		}
		assertEquals(driverClass, RemoteWebDriver.class);
		assertEquals(AbstractSuite.report.getTestReports().get(0).getStatus().name(), "PASS");
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
