package com.ch.report;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.ch.config.ConfigProperties;
import com.ch.constants.FileConstants;
import com.ch.model.EnvironmentInfo;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.report.constants.ReportConstants;
import com.ch.report.generator.extent.ExtentHtmlReportService;
import com.ch.report.utils.ReportFileUtility;
import com.ch.status.TestStatus;
import com.ch.support.Nested;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.UUID;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.testng.annotations.Test;

public class ReportFilesTest {

	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	private static Report twoTests() throws Exception {
		ExecutionReport executionReport = new ExecutionReport("exec-ext");
		executionReport.setEnvironmentInfo(new EnvironmentInfo());
		Report report = new Report(executionReport);
		TestReport passed = new TestReport("searchWorks", TestStatus.PASS, "exec-ext");
		passed.createStepInfo("typed the query", TestStatus.PASS);
		TestReport failed = new TestReport("payFails", "exec-ext");
		failed.setStatus(TestStatus.FAIL, PNG, new IllegalStateException("card declined"));
		report.getTestReports().add(passed);
		report.getTestReports().add(failed);
		report.getTestReports().add(new TestReport("stockError", TestStatus.ERROR, "exec-ext"));
		executionReport.setEndDateTime(new java.util.Date());
		return report;
	}

	private static String extent(Properties settings) throws Exception {
		File file = new ExtentHtmlReportService().generateReport(twoTests(), new ConfigProperties(settings));
		return Files.readString(file.toPath());
	}

	@Test
	public void extentReportNamesBothTestsAndTheFailure() throws Exception {
		Properties settings = new Properties();
		String folder = FileConstants.TEST_HOME + "external/" + UUID.randomUUID() + "/";
		settings.setProperty("REPORT_PATH_EXTERNAL", folder);
		settings.setProperty("LOGFILE_CONTROL", "server");
		settings.setProperty("EXTENT_REPORT_FILE_NAME", "run.html");
		settings.setProperty("EXTENT_REPORT_NAME", "Nightly");
		String html = extent(settings);
		assertTrue(new File(folder, "extent/run.html").exists());
		assertTrue(html.contains("searchWorks") && html.contains("typed the query") && html.contains("Nightly"));
		assertTrue(html.contains("payFails") && html.contains("card declined") && html.contains(PNG));
		assertTrue(html.contains("The test stockError  failed"));
	}

	@Test
	public void errorOnlyReportLeavesThePassedTestOut() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("GENERATE_ERRORREPORT_ONLY", "true");
		settings.setProperty("EXTENT_REPORT_FILE_NAME", "errors.html");
		String html = extent(settings);
		assertTrue(new File(ReportConstants.REPORTS_HOME, "extent/errors.html").exists());
		assertTrue(html.contains("payFails"));
		assertFalse(html.contains("searchWorks"));
	}

	@Test
	public void reportFilesGoWhereTheSettingsSay() throws Exception {
		String local = "html-" + UUID.randomUUID() + ".html";
		new ReportFileUtility();
		File html = ReportFileUtility.writeHTMLContent(local, "<p>local</p>");
		assertEquals(html, Paths.get(ReportConstants.REPORTS_HOME, "html", local).toFile().getAbsoluteFile());
		assertEquals(ReportFileUtility.readContent(html.getPath()), "<p>local</p>\n");
		File excel = ReportFileUtility.writeExcelReportToFile("book.xlsx", new XSSFWorkbook());
		assertEquals(excel, Paths.get(ReportConstants.REPORTS_HOME, "excel", "book.xlsx").toFile().getAbsoluteFile());

		String external = FileConstants.TEST_HOME + "external/" + UUID.randomUUID() + "/server";
		String oldPath = Nested.setConfig("REPORT_PATH_EXTERNAL", external);
		String oldControl = Nested.setConfig("LOGFILE_CONTROL", "server");
		try {
			new ReportFileUtility();
			assertTrue(ReportFileUtility.writeHTMLContent("server.html", "<p>server</p>").exists());
			assertTrue(ReportFileUtility.writeExcelReportToFile("server.xlsx", new XSSFWorkbook()).exists());
		} finally {
			Nested.setConfig("REPORT_PATH_EXTERNAL", oldPath);
			Nested.setConfig("LOGFILE_CONTROL", oldControl);
			new ReportFileUtility();
		}
		assertEquals(ReportFileUtility.readContent(external + "/server.html"), "<p>server</p>\n");
		assertTrue(new File(external, "excel/server.xlsx").exists());
	}
}
