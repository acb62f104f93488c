package com.ch.validator;

import com.ch.exception.ValidationException;
import com.ch.model.TestReport;
import com.ch.util.DateTimeUtils;
import com.ch.util.MessageFormatterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks test reports before they are exported: each must exist, have an execution id, a test
 * name and a status, and hold its times in the UTC format of DateTimeUtils.
 */
public class TestReportValidator {

	public static void validate(List<TestReport> testReports) throws ValidationException {
		if (testReports == null) {
			throw new ValidationException(MessageFormatterUtil.msgForInvalidProperty("testReports"));
		}
		for (TestReport testReport : testReports) {
			if (testReport == null) {
				throw new ValidationException(MessageFormatterUtil.msgForInvalidProperty("testReport"));
			}
			if (StringUtils.isBlank(testReport.getExecutionId())) {
				throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("executionId"));
			}
			if (StringUtils.isBlank(testReport.getTestName())) {
				throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("testName"));
			}
			if (testReport.getStatus() == null) {
				throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("status"));
			}
			validateDate("startTime", testReport.getStartTime());
			validateDate("endTime", testReport.getEndTime());
		}
	}

	/**
	 * A time that is set must be in DateTimeUtils.UTC_DATE_FORMAT, read in UTC as it is written.
	 */
	static void validateDate(String propName, String value) throws ValidationException {
		if (value == null) {
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat(DateTimeUtils.UTC_DATE_FORMAT);
		format.setLenient(false);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			format.parse(value);
		} catch (ParseException e) {
			throw new ValidationException(MessageFormatterUtil.msgForDateProperty(propName, DateTimeUtils.UTC_DATE_FORMAT));
		}
	}
}
