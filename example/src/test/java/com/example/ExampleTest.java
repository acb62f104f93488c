/*
 * Opens the page at autURL in the thread's browser and checks it. One test checks the title,
 * clicks buy and expects the cart to read "1 item", recording a step after each check; the other
 * checks the welcome element.
 */
package com.example;

import com.ch.reports.FrameworkException;
import com.ch.status.TestStatus;
import com.ch.test.AbstractTest;
import com.ch.utils.MessageUtil;

import java.io.File;

import org.openqa.selenium.By;
import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Opens the example page given as autURL in testng.xml and records what it sees.
 */
public class ExampleTest extends AbstractTest {

	private void openPage() {
		// autURL is taken as a file path, made absolute and turned into a file: URI, so a relative
		// path resolves against the working directory.
		getWebDriver().get(new File(runConfig.getAutURL()).getAbsoluteFile().toURI().toString());
	}

	@Test(groups = { "P1", "Cart" }, description = "Buying adds an item to the cart")
	public void buyAddsItem() throws FrameworkException {
		openPage();
		// A failed assertion throws, so the step below is then never recorded.
		Assert.assertEquals(getWebDriver().getTitle(), "Example Store");
		populateSteps(MessageUtil.titleIsPresent("Example Store"), TestStatus.PASS, null);
		getWebDriver().findElement(By.id("buy")).click();
		Assert.assertEquals(getWebDriver().findElement(By.id("cart")).getText(), "1 item");
		populateSteps(MessageUtil.isClicked("Buy button"), TestStatus.PASS, takeScreenShot());
	}

	@Test
	public void welcomeIsShown() {
		openPage();
		Assert.assertTrue(getWebDriver().findElement(By.id("welcome")).isDisplayed());
	}
}
