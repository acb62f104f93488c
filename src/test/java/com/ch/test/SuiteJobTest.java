/*
 * Runs two nested test classes through Nested.run and checks the reports they leave in
 * AbstractSuite's static report and executionReport fields. Each test sets MAX_RETRY_COUNT to "0"
 * and puts back the previous value returned by setConfig in a finally block. find reads those
 * shared fields, so its lookups see whatever the preceding run recorded.
 */
package com.ch.test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.ch.model.TestReport;
import com.ch.reports.FrameworkException;
import com.ch.report.constants.ReportConstants;
import com.ch.status.TestStatus;
import com.ch.support.Nested;
import com.ch.utils.MessageUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * The suite job as TestNG joins it: a class extending AbstractTest run in headless Chromium.
 */
public class SuiteJobTest {

	/**
	 * One passing method with groups and one failing method give the two reports counted below.
	 */
	static class Checkout extends AbstractTest {

		@Test(groups = { "P1", "Checkout", "Smoke" })
		public void paysOrder() throws FrameworkException {
			// A data: URL loads a page titled "Shop" without any network, and the first step name
			// is built from that title.
			getWebDriver().get("data:text/html,<title>Shop</title><h1>Pay</h1>");
			populateSteps(MessageUtil.titleIsPresent(getWebDriver().getTitle()), TestStatus.PASS, null);
			populateSteps(MessageUtil.isClicked("Pay"), TestStatus.PASS, takeScreenShot());
		}

		/**
		 * No groups are declared here, so the failed report's test groups come out null.
		 */
		@Test
		public void refusesCard() {
			Assert.fail("card refused");
		}
	}

	static class TwoReports extends AbstractTest {
		@Test
		public void recordsTwoReports() throws FrameworkException {
			getWebDriver().get("data:text/html,<title>First</title>");
			// After recording its own report, the method creates a second one named
			// "secondReport"; the title check that follows still reads "First".
			populateTestReport(null, TestStatus.PASS, null, null);
			createTestReport(null, null, "secondReport", null, null, null, null, null, null, null);
			Assert.assertEquals(getWebDriver().getTitle(), "First");
		}
	}

	@Test
	public void aReportRecordedInTheMethodKeepsTheBrowserOpen() throws Exception {
		// The old value is restored even if Nested.run throws, so later tests see the original
		// retry count.
		String retries = Nested.setConfig("MAX_RETRY_COUNT", "0");
		try {
			assertEquals(Nested.run(Map.of("siteName", "shop"), TwoReports.class).getPassedTests().size(), 1);
		} finally {
			Nested.setConfig("MAX_RETRY_COUNT", retries);
		}
		assertEquals(find("recordsTwoReports").getStatus(), TestStatus.PASS);
		assertEquals(find("secondReport").getStatus(), TestStatus.PASS);
	}

	@Test
	public void passAndFailReportsComeFromTheTestMethods() throws Exception {
		String executionId = "suite-job-" + UUID.randomUUID();
		String retries = Nested.setConfig("MAX_RETRY_COUNT", "0");
		try {
			Nested.run(Map.of("executionId", executionId, "siteName", "shop"), Checkout.class);
		} finally {
			Nested.setConfig("MAX_RETRY_COUNT", retries);
		}
		// The executionId passed to Nested.run becomes the id of the execution report.
		assertEquals(AbstractSuite.executionReport.getExecutionId(), executionId);
		assertEquals(AbstractSuite.executionReport.getStatus(), "completed");
		assertEquals(AbstractSuite.report.getTestReports().size(), 2);

		TestReport passed = find("paysOrder");
		assertEquals(passed.getStatus(), TestStatus.PASS);
		assertEquals(passed.getSuiteName(), "Checkout");
		assertEquals(passed.getModuleName(), "Checkout");
		assertEquals(passed.getPriority(), "P1");
		assertEquals(passed.getTestGroups(), new String[] { "P1", "Checkout", "Smoke" });
		assertEquals(passed.getSteps().size(), 2);
		assertEquals(passed.getSteps().get(0).getStepName(), "Title Shop is present on page.");
		assertEquals(passed.getEnvironmentInfo().getSiteShortName(), "shop");

		TestReport failed = find("refusesCard");
		assertEquals(failed.getStatus(), TestStatus.FAIL);
		assertEquals(failed.getExceptionInfo().getExceptionMessage(), "card refused");
		assertTrue(failed.getAttachment().getBase64().length() > 100);
		assertEquals(failed.getTestGroups(), null);

		// The file name contains the random executionId, so files from earlier runs are filtered
		// out.
		File[] extent = new File(ReportConstants.REPORTS_HOME, "extent").listFiles((d, n) -> n.contains(executionId));
		assertEquals(extent.length, 1);
		String html = Files.readString(extent[0].toPath());
		assertTrue(html.contains("paysOrder") && html.contains("refusesCard") && html.contains("card refused"));
	}

	/**
	 * Returns the first report with this name; orElseThrow throws NoSuchElementException when none
	 * matches.
	 */
	private static TestReport find(String name) {
		return AbstractSuite.report.getTestReports().stream().filter(r -> name.equals(r.getTestName())).findFirst()
				.orElseThrow();
	}
}
