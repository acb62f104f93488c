/*
 * Sends test-run results to a REST API as JSON, each public export first calling loadProperties to
 * refresh the endpoint fields from the given config. An execution report goes by PUT to a URL
 * ending in its execution id, a single test report by POST, and a full Report by exporting its
 * execution report and then posting its test reports in batches. Every response passes through
 * processResponse, which optionally writes the request body to a file and throws on unaccepted
 * codes. The URL is set on the static RestAssured.baseURI, shared with any other RestAssured use,
 * and any failure is rethrown as ServiceException.
 */
package com.ch.service.impl;

import com.ch.config.ConfigProperties;
import com.ch.exception.PropertyNotFoundException;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.StepInfo;
import com.ch.model.TestReport;
import com.ch.model.mixin.StepInfoMixIn;
import com.ch.model.mixin.TestReportMixIn;
import com.ch.service.TestReportService;
import com.ch.service.exception.ServiceException;
import com.ch.validator.ExecutionReportValidator;
import com.ch.validator.TestReportValidator;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import io.restassured.RestAssured;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("deprecation")
public class HttpReportService implements TestReportService {

	private static final Logger LOGGER = Logger.getLogger(HttpReportService.class.getName());

	/**
	 * These fields are overwritten by loadProperties at the start of each export, so they hold the
	 * last call's config between calls.
	 */
	private String CH_API_BASE_URL = null;
	private String TEST_REPORT_URI = null;
	private String EXECUTION_REPORT_URI = null;
	/**
	 * Reset to 20 only when BATCH_SIZE is absent; a non-numeric value makes parseInt throw, which
	 * fails the whole export.
	 */
	private int BATCH_SIZE = 20;
	private String BATCH_REPORT_URI = null;
	/**
	 * Header name under which each request carries the report's subscription key.
	 */
	private String SUBSCRIPTION_KEY = "ch-subscription-key"; 
	private boolean logAPI = false;

	@Override
	public void exportExecutionReport(ExecutionReport executionReport, ConfigProperties config) throws ServiceException {
		try {
			loadProperties(config);
			//Validations
			ExecutionReportValidator.validate(executionReport);

			//REST API - URL
			RestAssured.baseURI = CH_API_BASE_URL + EXECUTION_REPORT_URI + "/" + executionReport.getExecutionId();
			// The URL just built ends in the execution id, so the PUT below addresses a single
			// execution record.
			LOGGER.finest("exportExecutionReport URL called " + RestAssured.baseURI);

			//REST API - HTTP request
			RequestSpecification request = RestAssured.given().header(SUBSCRIPTION_KEY, executionReport.getSubscriptionKey()).contentType("application/json");

			ObjectMapper mapper = new ObjectMapper();
			mapper.enable(SerializationFeature.INDENT_OUTPUT);
			// With this feature a transient field removes the whole property, getter included,
			// from the JSON rather than only skipping the field.
			mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);
			String req = mapper.writeValueAsString(executionReport);
			LOGGER.log(Level.FINEST, req);
			request.body(req);

			//REST API - response 
			Response response = request.put();	
			LOGGER.info("API response code::" + response.getStatusCode());
			LOGGER.log(Level.FINEST, response.asString());
			// The type string becomes the prefix of the optional log file name.
			processResponse(response, req, "execution-report");

		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error in HttpStoreService.exportExecutionInfo", e);
			throw new ServiceException("Error uploading execution report to CH CLOUD", e);
		}
	}

	@Override
	public void exportTestReport(TestReport testReport, ConfigProperties config) throws ServiceException {
		try {
			loadProperties(config);

			//Validations
			List<TestReport> reportList = new ArrayList<TestReport>();
			reportList.add(testReport);
			// The validator takes a list, so the single report is wrapped in a one-element list to
			// reuse the same checks.
			TestReportValidator.validate(reportList);

			//REST API - URL
			RestAssured.baseURI = CH_API_BASE_URL + TEST_REPORT_URI;
			LOGGER.finest("exportTestReport URL called + " + RestAssured.baseURI );

			//REST API - HTTP request
			RequestSpecification request = RestAssured.given().header(SUBSCRIPTION_KEY, testReport.getSubscriptionKey()).contentType("application/json");
			ObjectMapper mapper = new ObjectMapper();
			mapper.enable(SerializationFeature.INDENT_OUTPUT);
			mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);
			// Unlike the execution report, test reports are shaped by mixins unless DISABLE_MIXIN
			// is true.
			verifyAndSetMixinSetting(mapper, config);

			String req = mapper.writeValueAsString(testReport);
			LOGGER.log(Level.FINEST, req);
			request.body(req);

			//REST API - response 
			Response response = request.post();
			LOGGER.info("API response code::" + response.getStatusCode());

			processResponse(response, req, "test-report");
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error in HttpStoreService.exportTestCaseInfo", e);
			throw new ServiceException("Error uploading test report to CH CLOUD",e);
		}
	}

	@Override
	public void exportReport(Report report, ConfigProperties config) throws ServiceException {
		try {
			// Loaded here for the batch URL and size; the execution report is then sent first, so
			// if it fails no test reports are posted.
			loadProperties(config);

			//Export execution report
			exportExecutionReport(report.getExecutionReport(), config);

			//Export test cases request
			List<TestReport> reportList = report.getTestReports();

			//Validations
			TestReportValidator.validate(reportList);

			//REST API - URL
			RestAssured.baseURI = CH_API_BASE_URL + BATCH_REPORT_URI;
			LOGGER.finest("export Report URL called + " + RestAssured.baseURI);

			//REST API -  HTTP request
			RequestSpecification request = RestAssured.given().header(SUBSCRIPTION_KEY, report.getExecutionReport().getSubscriptionKey()).contentType("application/json");


			// With size 20, 45 reports become batches of 20, 20 and 5; an empty list yields no
			// batches and so no POST.
			List<List<TestReport>> batchList = batchRequestList(reportList, BATCH_SIZE);

			// The same request, with its subscription header, is reused for every batch and only
			// its body is replaced; a failing batch throws out of the loop, so later batches are
			// not sent.
			for(int i = 0; i < batchList.size(); i++) {
				Map<String, List<TestReport>> reqMap = new HashMap<>();  
				// Each batch is sent wrapped under a single "data" key.
				reqMap.put("data", batchList.get(i));
				ObjectMapper mapper = new ObjectMapper();
				mapper.enable(SerializationFeature.INDENT_OUTPUT);
				mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);
				verifyAndSetMixinSetting(mapper, config);
				String req = mapper.writeValueAsString(reqMap);		
				LOGGER.log(Level.FINEST, req);
				request.body(req);

				//REST API - response 
				Response response = request.post();
				LOGGER.info("API response code::" + response.getStatusCode());
				processResponse(response, req, "test-report");
			}

		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error in HttpStoreService.exportTestCaseInfo", e);
			throw new ServiceException("Error uploading test report to CH CLOUD",e);
		}
	}

	private void processResponse(Response response, String requestJson, String type) throws ServiceException {
		if(response != null) {
			int statusCode = response.getStatusCode();
			// Only 200, 201 and 202 count as success; any other code still logs the request before
			// throwing with the response body as the message.
			if (statusCode == 200 || statusCode == 201 || statusCode ==202) {
				log(requestJson, type);
				return;
			}else {
				log(requestJson, type);
				throw new ServiceException(response.asString());
			}
		}else {
			// A null response is not written to the log file.
			throw new ServiceException("No service response received!!");
		}
	}

	private void log(String json, String type) {
		FileWriter file = null;
		try {
			if(logAPI) {
				// Files go under an api folder in the working directory; mkdir creates only that
				// last level.
				File folder = Paths.get(".", "api").toFile();
				if(!folder.exists()) {
					folder.mkdir();
				}
				// The name has second precision, so two same-type calls within one second share a
				// file name and the later write replaces the earlier one.
				String format = "yyyyMMMdd_HHmmssz";
				Date date = new Date();
				DateFormat df = new SimpleDateFormat(format); 
				String timeStr = df.format(date);

				Path apiFile = Paths.get(folder.getPath(), type+"_log_"+ timeStr + ".json"); 
				file = new FileWriter(apiFile.toFile());
				file.write(json);
				LOGGER.log(Level.INFO, "API data logged to " + apiFile.toFile().getAbsolutePath());
			}
		}catch (Exception ex) {
			// File problems are only warned about so they do not fail the export.
			LOGGER.log(Level.WARNING, "Error in HttpStoreService.log", ex);
		}finally {
			if(file != null) {
				try {
					file.close();
				} catch (IOException e) {
					LOGGER.log(Level.WARNING, "Error closing file in HttpStoreService.log", e);
				}
			}
		}
	}

	/**
	 * Splits the list into consecutive subList views of batchSize elements plus a shorter final
	 * one; the views stay backed by the input list.
	 */
	private List<List<TestReport>> batchRequestList(List<TestReport> batchRequest, int batchSize) {
		List<List<TestReport>> batchList = new ArrayList<>();
		int offset = 0;
		int tempSize = batchRequest.size();
		int index = 0;
		// For 45 reports and size 20 the loop takes [0,20) and [20,40), leaving tempSize 5 and
		// offset 40; for exactly 40 it takes only [0,20), since i=40 fails the test.
		for (int i = batchSize; i < batchRequest.size(); i = i + batchSize) {
			List<TestReport> subList = batchRequest.subList(index, i);
			batchList.add(subList);
			tempSize = tempSize - batchSize;
			offset = offset + batchSize;
			index = offset;
		}
		// Any leftover, including a full final batch such as [20,40) for 40 reports, is added
		// here; an empty input leaves tempSize 0 and returns an empty list.
		if (tempSize > 0) {
			batchList.add(batchRequest.subList(offset, offset + tempSize));
		}
		LOGGER.info("batch List: " + batchList.toString());
		return batchList;
	}

	private void loadProperties(ConfigProperties config) throws PropertyNotFoundException {
		// All four endpoint values are trimmed and assigned before any is checked, and the first
		// empty one stops loading with PropertyNotFoundException.
		CH_API_BASE_URL = config.getProperty("CH_API_BASE_URL").trim();
		TEST_REPORT_URI = config.getProperty("CH_TEST_REPORT_API_URI").trim();
		EXECUTION_REPORT_URI = config.getProperty("CH_EXECUTION_REPORT_API_URI").trim();
		BATCH_REPORT_URI = config.getProperty("CH_BATCH_REPORT_API_URI").trim();

		if (StringUtils.isAllEmpty(CH_API_BASE_URL)) {
			throw new PropertyNotFoundException(" Property  value for CH_API_BASE_URL not found");
		}
		if (StringUtils.isAllEmpty(TEST_REPORT_URI)) {
			throw new PropertyNotFoundException(" Property  value for CH_TEST_REPORT_API_URI not found");
		}
		if (StringUtils.isAllEmpty(EXECUTION_REPORT_URI)) {
			throw new PropertyNotFoundException(" Property  value for CH_EXECUTION_REPORT_API_URI not found");
		}
		if (StringUtils.isAllEmpty(BATCH_REPORT_URI)) {
			throw new PropertyNotFoundException(" Property  value for CH_BATCH_REPORT_API_URI not found");
		}

		try {
			BATCH_SIZE = Integer.parseInt(config.getProperty("BATCH_SIZE").trim());
		}catch (PropertyNotFoundException e) {
			BATCH_SIZE= 20;
		}

		try {
			// Any value other than a case-insensitive true, as Boolean.parseBoolean reads it,
			// leaves file logging off.
			logAPI = Boolean.parseBoolean(config.getProperty("CH_LOG_API").trim());
		}catch (PropertyNotFoundException e) {
			logAPI = false;
		}
	}
	
	private void verifyAndSetMixinSetting(ObjectMapper mapper, ConfigProperties configProperties) {
		boolean disableMixin = false;

		try {
			String disableMixinFlagStr =  configProperties.getProperty("DISABLE_MIXIN");
			// Only the text true, in any case and ignoring surrounding spaces, disables the
			// mixins; a missing property or any lookup error keeps them on.
			if (disableMixinFlagStr != null && disableMixinFlagStr.trim().equalsIgnoreCase("true")) {
				disableMixin = true;
			}
		} catch(Exception e) {
			disableMixin = false;
		}
		LOGGER.finest("verifyAndSetMixinSetting  derived value for disableMixin  " + disableMixin);
		if (!disableMixin) {
			// Mixins are registered by class, so StepInfo objects nested inside a TestReport are
			// shaped as well.
			mapper.addMixIn(TestReport.class, TestReportMixIn.class);
			mapper.addMixIn(StepInfo.class, StepInfoMixIn.class);
		}

	}

}
