package com.ch.report.generator;

import com.ch.config.ConfigProperties;
import com.ch.model.Report;

import java.io.File;

/**
 * Writes a report file, such as an HTML report, for a whole run.
 */
public interface ReportGeneratorService {

	/**
	 * Returns the written file; AbstractSuite does not use the result.
	 */
	File generateReport(Report report, ConfigProperties configProperties);
}
