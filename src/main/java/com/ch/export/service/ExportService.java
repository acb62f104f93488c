/*
 * Chooses a report exporter at construction and forwards each export call to it together with the
 * loaded configuration. The constructor hands the file at the given path to PropertyReader, reads
 * SERVICE_CLASS, falls back to NoOpsExportService when that key is missing or empty, instantiates
 * the named class by reflection, and only then builds properties from all loaded properties. The
 * three export methods share that one exporter and that one configuration.
 */
package com.ch.export.service;

import com.ch.config.ConfigProperties;
import com.ch.exception.PropertyNotFoundException;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.service.TestReportService;
import com.ch.service.exception.ServiceException;
import com.ch.utils.PropertyCache;
import com.ch.utils.PropertyReader;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class ExportService {

	private static final Logger LOGGER = Logger.getLogger(ExportService.class.getName());
	private TestReportService  detailService;
	private ConfigProperties properties; 
	private String defaultServiceClass = "com.ch.export.service.NoOpsExportService";
	
	
	public ExportService(String serviceConfigPath) throws ServiceException {
		properties = null;
		// Runs before the SERVICE_CLASS lookup so the given file is passed to PropertyReader
		// before any property is read.
		initPropertyCache(serviceConfigPath); 
		String serviceClass = null;
		try {
			serviceClass = PropertyCache.getProperty("SERVICE_CLASS");
		} catch (PropertyNotFoundException e) {
				LOGGER.log(Level.WARNING,"Property SERVICE_CLASS " + " not found in file " + serviceConfigPath);
				LOGGER.log(Level.WARNING,"Initializing default NoOps service " + defaultServiceClass);
				serviceClass = defaultServiceClass;
		}
		// isAllEmpty is true for both null and "", so a blank SERVICE_CLASS value also selects the
		// default exporter.
		if (StringUtils.isAllEmpty(serviceClass)) {
			serviceClass = defaultServiceClass;
			LOGGER.log(Level.WARNING,"Initializing default NoOps service");
		}
		initExportService( serviceClass);
		// Built only after the exporter exists; if instantiation fails the constructor throws
		// before this line and no object is returned.
		properties = new ConfigProperties(PropertyReader.getAllProperties());
	}
	
	public void exportExecutionReport(ExecutionReport executionReport) throws ServiceException {
		detailService.exportExecutionReport(executionReport, properties);
	}

	public void exportTestReport(TestReport testReport) throws ServiceException {
		detailService.exportTestReport(testReport, properties);
	}

	public void exportReport(Report report) throws ServiceException {
		detailService.exportReport(report, properties);
	}

	private void initExportService(String serviceClass) throws ServiceException {
		if (serviceClass != null) {

			try {
				// The class needs an accessible no-argument constructor and must implement
				// TestReportService; a wrong type fails the cast, which is caught and reported the
				// same way as a missing class. The original exception is logged but not attached
				// to the ServiceException.
				detailService = (TestReportService ) Class.forName(serviceClass).newInstance();
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				throw new ServiceException("Unable to initialize report Service with " + serviceClass);
			}
		} else {
			LOGGER.warning("Default NoOpsExportService service configured. Report will NOT be uploaded");
			this.detailService = new NoOpsExportService();
		}
	}

	private void initPropertyCache(String filePath) throws ServiceException  {
		PropertyReader.getInstance(filePath);
	}
	

}
