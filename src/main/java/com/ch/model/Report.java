package com.ch.model;

import com.ch.report.utils.PostRealTimeTestResults;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

/**
 * One suite run: its execution report and the report of every test that ran in it.
 */
public class Report {

	private final ExecutionReport executionReport;
	/**
	 * The list is synchronized because tests on parallel threads add to it. Iterating it still
	 * requires holding the list's lock.
	 */
	private final List<TestReport> testReports = Collections.synchronizedList(new ArrayList<TestReport>());

	public Report(ExecutionReport executionReport) {
		this.executionReport = executionReport;
	}

	public ExecutionReport getExecutionReport() {
		return executionReport;
	}

	public List<TestReport> getTestReports() {
		return testReports;
	}

	/**
	 * Adds a finished test to the run and posts its real-time result.
	 */
	public void createTestReport(TestReport testReport) {
		// The test is added before posting, so it stays in the run whatever the post does.
		testReports.add(testReport);
		// A test without a status is posted with a null status instead of failing.
		String status = testReport.getStatus() == null ? null : testReport.getStatus().name();
		PostRealTimeTestResults.sendRealTimeResults(testReport.getExecutionId(), testReport.getTestName(), status);
	}
}
