/*
 * Implements TestReportService without sending anything anywhere: each method runs the report
 * validators, wraps a validation failure in ServiceException and otherwise only logs an info
 * message. exportReport reuses exportExecutionReport for its execution part, then validates the
 * whole list of test reports.
 */
package com.ch.export.service;

import com.ch.config.ConfigProperties;
import com.ch.exception.ValidationException;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.service.TestReportService;
import com.ch.service.exception.ServiceException;
import com.ch.validator.ExecutionReportValidator;
import com.ch.validator.TestReportValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class NoOpsExportService implements TestReportService {
	
	private static final Logger LOGGER = Logger.getLogger(NoOpsExportService.class.getName());

	@Override
	public void exportExecutionReport(ExecutionReport executionReport, ConfigProperties config) throws ServiceException {
		try {
			ExecutionReportValidator.validate(executionReport);
		} catch (Exception e) {
			throw new ServiceException("Exception Processing executionReport", e);
		}
		LOGGER.info("Default No Operation Export Service Configured. Reports will be not logged");
	}

	@Override
	public void exportTestReport(TestReport testReport, ConfigProperties config) throws ServiceException {
		try {
			// The validator takes a list, so the single report is wrapped in a one-element list.
			List<TestReport> reportList = new ArrayList<TestReport>();
			reportList.add(testReport);
			TestReportValidator.validate(reportList);
		} catch (Exception e) {
			throw new ServiceException("Exception Processing testReport", e);
		}
		LOGGER.info("Default No Operation Export Service Configured. Reports will be not logged");
	}

	@Override
	public void exportReport(Report report, ConfigProperties config) throws ServiceException {
		// The execution report is validated first, so an invalid one stops the call before the
		// test reports are checked; on success the info message is logged twice, once inside this
		// call and once below.
		exportExecutionReport(report.getExecutionReport(), config);
		List<TestReport> reportList = report.getTestReports();
		try {
			TestReportValidator.validate(reportList);
		} catch (ValidationException e) {
			throw new ServiceException("Exception Processing testReport", e);
		}
		LOGGER.info("Default No Operation Export Service Configured. Reports will be not logged");
	}

}
