/*
 * Wraps common Appium and Selenium actions on the driver from DriverFactory.getIOSDriver(). The
 * actions cover waiting, tapping, switching between native and web contexts, frames and windows,
 * scrolling, and some string and list checks. The class keeps no fields, and each method fetches
 * the driver again on every call. Several methods rethrow failures as FrameworkException with the
 * cause attached, while others let WebDriver exceptions propagate. The tab and window helpers
 * combine java.awt.Robot key presses on the host machine with window-handle switching, choosing
 * the handle that comes last in iteration order.
 */
package com.ch.utils;

import com.ch.reports.FrameworkException;

import io.appium.java_client.TouchAction;
import io.appium.java_client.touch.offset.PointOption;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class AppiumUtils {
	
	/**
	 * Waits up to 45 seconds for the element to be displayed, since this WebDriverWait constructor
	 * takes seconds. A timeout or any other failure is rethrown as FrameworkException.
	 */
	public void waitUntilElementVisible(WebElement element) throws FrameworkException {
		try {
			WebDriverWait waitToBeVisible = new WebDriverWait(DriverFactory.getIOSDriver(), 45);
			waitToBeVisible.until(ExpectedConditions.visibilityOf(element));
		} catch (Exception e) {
			throw new FrameworkException("Could not find element", e);
		}
	}

	public static void tapByCoordinates(int x, int y) {
		TouchAction<?> touchAction = new TouchAction<>(DriverFactory.getIOSDriver());
		touchAction.tap(PointOption.point(x, y)).perform();
	}

	public static void tapAnywhereOnScreen(double widthPercent, double heightPercent) throws Exception {
		Dimension size = DriverFactory.getIOSDriver().manage().window().getSize();
		// Percentages apply to the current window size and are truncated to int. For example, on a
		// 375x812 window, widthPercent 50 and heightPercent 25 give x = 187 and y = 203.
		int y = (int) (size.height * (heightPercent / 100));
		int x = (int) (size.width * (widthPercent / 100));
		TouchAction<?> act = new TouchAction<>(DriverFactory.getIOSDriver());
		act.tap(PointOption.point(x, y)).perform();
	}

	public static void SwitchToWebView() {
		Set<String> context = DriverFactory.getIOSDriver().getContextHandles();
		// Every matching context is switched to in turn, so if several contain WEBVIEW the one
		// visited last stays active. If none match, the context is left unchanged.
		for (String contextName : context) {
			// check for webview
			if (contextName.contains("WEBVIEW")) {
				DriverFactory.getIOSDriver().context(contextName);
			}
		}
	}
	
	public static void switchToNative() {
		Set<String> context = DriverFactory.getIOSDriver().getContextHandles();
		for (String contextName : context) {
			// check for native context
			if (contextName.contains("NATIVE")) {
				DriverFactory.getIOSDriver().context(contextName);
			}
		}
	}
	
	public static void navigateBack() {		
		DriverFactory.getIOSDriver().navigate().back();
	}
	
	public static void returnToDefaultContent() throws FrameworkException {
		try {
			DriverFactory.getIOSDriver().switchTo().defaultContent();
		} catch (Exception e) {
			throw new FrameworkException("Return to default content", e);
		}
	}

	public void switchToFrame(WebElement element) throws FrameworkException {
		try {
			DriverFactory.getIOSDriver().switchTo().frame(element);
		} catch (Exception e) {
			throw new FrameworkException("Exception in switching the frame by using web element", e); 
		}
	}
	
	public static void pageRefresh() {
			DriverFactory.getIOSDriver().navigate().refresh();
	}

	
	public static boolean isTextPresent(String text) {
		// This is a plain substring search over the whole page source, so text inside markup or
		// attributes also counts.
		return DriverFactory.getIOSDriver().getPageSource().contains(text);
	}

	public static float transformStringToFloatPrice(String s) {

		// Parentheses are removed along with the dollar sign, so "($1,234.50)" is parsed as the
		// positive value 1234.5 once the commas are dropped.
		String price = s.replace("$", "");
		price = price.replace("(", "").replace(")", "");

		try {
			return Float.parseFloat(price.replace(",", ""));
		} catch (Exception e) {
			return Float.parseFloat(price);
		}
	}
	
	public static boolean isElementEnabled(WebElement element) {
		try {
			// Any exception, such as a stale element, returns false, so a missing element looks
			// the same as a disabled one.
			return element.isEnabled();
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isSorted(List<String> list) {
		// Compares neighbouring pairs while ignoring case, so ["apple", "Banana", "cherry"]
		// passes. Equal neighbours are allowed, and empty or one-element lists return true.
		for (int i = 0; i < list.size() - 1; i++) {
			if (list.get(i).compareToIgnoreCase(list.get(i + 1)) > 0)
				return false;
		}
		return true;
	}

	public static void scrollToView(WebElement element) throws FrameworkException {
		try {
			JavascriptExecutor je = DriverFactory.getIOSDriver();
			je.executeScript("arguments[0].scrollIntoView();", element);
			// Scrolls back up 100 pixels after scrollIntoView so the element is not flush with the
			// top edge.
			je.executeScript("window.scrollBy(0,-100)", "");
		} catch (Exception e) {
			throw new FrameworkException("Exception in scrollToView", e);
		}
	}
	
	public void scrollToView(By elementBy) {
		// Unlike the WebElement overload, lookup and script exceptions here propagate unwrapped.
		WebElement element = DriverFactory.getIOSDriver().findElement(elementBy);
		JavascriptExecutor je = DriverFactory.getIOSDriver();
		je.executeScript("arguments[0].scrollIntoView(true);", element);
		je.executeScript("window.scrollBy(0,-100)", "");
	}
	
	public static void openLinkInNewTab(WebElement link) throws FrameworkException  {
		try {
			Keys.chord(Keys.CONTROL, Keys.RETURN);
			Robot robo = new Robot();
			Actions builder = new Actions(DriverFactory.getIOSDriver());
			// Robot sends native key events to whatever has focus on the host, so the browser
			// window must be focused. After the click it presses DOWN and ENTER, then CONTROL+TAB.
			builder.click(link).build().perform();
			robo.keyPress(KeyEvent.VK_DOWN);
			robo.keyPress(KeyEvent.VK_ENTER);
			robo.keyRelease(KeyEvent.VK_DOWN);
			robo.keyRelease(KeyEvent.VK_ENTER);
			robo.keyPress(KeyEvent.VK_CONTROL);
			robo.keyPress(KeyEvent.VK_TAB);
			robo.keyRelease(KeyEvent.VK_CONTROL);
			robo.keyRelease(KeyEvent.VK_TAB);
			// Switches to the handle that is last in iteration order and treats it as the new tab.
			Set<String> winSet = DriverFactory.getIOSDriver().getWindowHandles();
			List<String> winList = new ArrayList<>(winSet);
			String newTab = winList.get(winList.size()-1);
			DriverFactory.getIOSDriver().switchTo().window(newTab);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
	}
	
	public static void openNewTab() throws FrameworkException {
		try {
			Robot robo = new Robot();
			// Only presses CONTROL+T, so the driver stays on its current window; call
			// switchToNewTab afterwards.
			robo.keyPress(KeyEvent.VK_CONTROL);
			robo.keyPress(KeyEvent.VK_T);
			robo.keyRelease(KeyEvent.VK_CONTROL);
			robo.keyRelease(KeyEvent.VK_T);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
	}
	
	public void switchToNewTab() throws FrameworkException  {
		try {
			Set<String> winSet = DriverFactory.getIOSDriver().getWindowHandles();
			List<String> winList = new ArrayList<>(winSet);
			String newTab = winList.get(winList.size()-1);
			DriverFactory.getIOSDriver().switchTo().window(newTab);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
	}
	
	public static void closeCurrentTab() throws FrameworkException  {
		try {
			Set<String> winSet = DriverFactory.getIOSDriver().getWindowHandles();
			List<String> winList = new ArrayList<>(winSet);
			// Closes the window whose handle is last in iteration order, not necessarily the
			// focused one. It then switches to the handle that is now last, because no commands
			// can run against a closed window.
			String newTab = winList.get(winList.size()-1);
			DriverFactory.getIOSDriver().switchTo().window(newTab).close();
			Set<String> winSet2 = DriverFactory.getIOSDriver().getWindowHandles();
			List<String> winList2 = new ArrayList<>(winSet2);
			String newTab2 = winList2.get(winList2.size()-1);
			DriverFactory.getIOSDriver().switchTo().window(newTab2);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
	}
	
	public void openLinkInNewWindow(By link) throws FrameworkException  {
		try {
			WebElement element = DriverFactory.getIOSDriver().findElement(link);
			Robot robo = new Robot();
			Actions builder = new Actions(DriverFactory.getIOSDriver());
			// Opens the context menu, then presses DOWN twice and ENTER to pick an entry.
			builder.contextClick(element).build().perform();
			robo.keyPress(KeyEvent.VK_DOWN);
			robo.keyRelease(KeyEvent.VK_DOWN);
			robo.keyPress(KeyEvent.VK_DOWN);
			robo.keyPress(KeyEvent.VK_ENTER);
			robo.keyRelease(KeyEvent.VK_DOWN);
			robo.keyRelease(KeyEvent.VK_ENTER);
			// Visits every handle in turn, which leaves the driver on the one that comes last.
			for (String winHandle : DriverFactory.getIOSDriver().getWindowHandles()) {
				DriverFactory.getIOSDriver().switchTo().window(winHandle);
			}
		} catch (Exception e) {
			throw new FrameworkException (e);
		}
	}
	
	/**
	 * Hides the device's keyboard. Any failure is wrapped in FrameworkException.
	 */
	public static void iOSHideKeyBoard() throws FrameworkException {
		try {
			DriverFactory.getIOSDriver().hideKeyboard();
		} catch (Exception ex) {
			throw new FrameworkException (ex);
		}
	}
	
	
	public static void singleText() {
		// Sends the keypad 7 key to the input matched by this absolute XPath; lookup failures
		// propagate unwrapped.
		DriverFactory.getIOSDriver().findElement(By.xpath("//*[@id=\"myo_toolkit\"]/div/div/div[2]/div/div/div/div[2]/div[3]/div[3]/div[2]/div/input"))
		.sendKeys(Keys.NUMPAD7);
	}
	
	public static void singleText1() {
		DriverFactory.getIOSDriver().findElement(By.xpath("//*[@id=\"myo_toolkit\"]/div/div/div[2]/div/div/div/div[2]/div[3]/div[3]/div[2]/div/input"))
		.sendKeys(Keys.NUMPAD7);
		DriverFactory.getIOSDriver().findElement(By.xpath("//*[@id=\"myo_toolkit\"]/div/div/div[2]/div/div/div/div[2]/div[3]/div[3]/div[2]/div/input"))
		.sendKeys(Keys.chord("a"));
	}
	
	
	
}
