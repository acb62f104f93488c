package com.ch.test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.ch.reports.FrameworkException;
import com.ch.support.Nested;
import com.ch.utils.AppiumUtils;
import com.ch.utils.BrowserStackUtils;
import com.ch.utils.DriverFactory;
import com.ch.utils.PropertyUtil;

import io.appium.java_client.ios.IOSDriver;

import java.lang.ProcessBuilder.Redirect;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.testng.annotations.Test;

/**
 * Remote runs: the device that setUpRunConfig resolves from the suite parameters, a run through a
 * remote driver URL, with Debian's chromedriver standing in for the remote hub, and an iOS run on
 * the remote hub and device stand-in, stubs/RemoteHubStub.java.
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

	static String context;
	static boolean tapped;
	static boolean keyboardHidden;

	static class TapsOnDevice extends AbstractTest {
		@Test
		public void tapsButton() throws FrameworkException {
			getWebDriver().get("data:text/html,<button id='b' onclick=\"this.textContent='Tap'+'ped'\">Tap me</button><input id='i'>");
			driverClass = getWebDriver().getClass();
			AppiumUtils.SwitchToWebView();
			context = DriverFactory.getIOSDriver().getContext();
			Rectangle button = getWebDriver().findElement(By.id("b")).getRect();
			boolean before = AppiumUtils.isTextPresent("Tapped");
			AppiumUtils.tapByCoordinates(button.x + button.width / 2, button.y + button.height / 2);
			tapped = !before && AppiumUtils.isTextPresent("Tapped");
			getWebDriver().findElement(By.id("i")).click();
			AppiumUtils.iOSHideKeyBoard();
			keyboardHidden = getWebDriver().switchTo().activeElement().getTagName().equals("body");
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
			assertEquals(device("mobile", "iOS", "SauceLabs", null), config("SL_DEFAULT_IOS_DEVICE"));
			assertEquals(device("tablet", "android", "saucelabs", null), config("SL_TB_DEFAULT_ANDROID_DEVICE"));
		} finally {
			Nested.setConfig("REMOTE_DRIVER_URL", url);
		}
	}

	@Test
	public void remoteIntegrationRunsOnTheRemoteDriverUrl() throws Exception {
		driverClass = null;
		onHub(Map.of("integration", "BrowserStack", "formfactor", "desktop"), OpensPage.class, "chromedriver", "--port=");
		assertEquals(driverClass, RemoteWebDriver.class);
		assertEquals(AbstractSuite.report.getTestReports().get(0).getStatus().name(), "PASS");
	}

	@Test
	public void iosRunTapsOnTheDeviceStandIn() throws Exception {
		driverClass = null;
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		onHub(Map.of("integration", "browserstack", "formfactor", "mobile", "os", "ios"), TapsOnDevice.class,
				java, "stubs/RemoteHubStub.java", "");
		assertEquals(driverClass, IOSDriver.class);
		assertEquals(context, "WEBVIEW_1");
		assertTrue(tapped);
		assertTrue(keyboardHidden);
	}

	@Test
	public void userAndKeyComeFromTheRemoteUrl() {
		assertEquals(BrowserStackUtils.getUserAndAccessKey("http://user:key@127.0.0.1:9515"), "user:key");
		assertEquals(BrowserStackUtils.getUserAndAccessKey("https://user:key@hub.example:443/wd/hub"), "user:key");
		assertNull(BrowserStackUtils.getUserAndAccessKey("http://127.0.0.1:9515"));
	}

	/**
	 * Runs the test class on a hub started by the command, whose last argument is completed with
	 * a free port.
	 */
	private static void onHub(Map<String, String> parameters, Class<?> testClass, String... command) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		command[command.length - 1] += port;
		Process hub = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
		String url = Nested.setConfig("REMOTE_DRIVER_URL", "http://user:key@127.0.0.1:" + port);
		try {
			for (int i = 0; i < 300 && !listening(port); i++) {
				Thread.sleep(100);
			}
			Nested.run(parameters, testClass);
		} finally {
			Nested.setConfig("REMOTE_DRIVER_URL", url);
			hub.destroy();
			hub.waitFor();
		}
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
