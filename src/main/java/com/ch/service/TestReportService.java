package com.ch.service;

import com.ch.config.ConfigProperties;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.service.exception.ServiceException;

/**
 * Exports reports, one at a time or a whole run; the implementation is named by SERVICE_CLASS in
 * the service properties.
 */
public interface TestReportService {

	void exportExecutionReport(ExecutionReport executionReport, ConfigProperties config) throws ServiceException;

	void exportTestReport(TestReport testReport, ConfigProperties config) throws ServiceException;

	/**
	 * Exports the execution report together with all of its test reports in one call.
	 */
	void exportReport(Report report, ConfigProperties config) throws ServiceException;
}
