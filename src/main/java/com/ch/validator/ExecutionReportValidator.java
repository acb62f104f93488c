package com.ch.validator;

import com.ch.exception.ValidationException;
import com.ch.model.ExecutionReport;
import com.ch.util.MessageFormatterUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks an execution report before it is exported: it must exist, have an execution id, and
 * hold its times in the UTC format of DateTimeUtils.
 */
public class ExecutionReportValidator {

	public static void validate(ExecutionReport executionReport) throws ValidationException {
		if (executionReport == null) {
			throw new ValidationException(MessageFormatterUtil.msgForInvalidProperty("executionReport"));
		}
		if (StringUtils.isBlank(executionReport.getExecutionId())) {
			throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("executionId"));
		}
		TestReportValidator.validateDate("executionStartTime", executionReport.getExecutionStartTime());
		TestReportValidator.validateDate("executionEndTime", executionReport.getExecutionEndTime());
	}
}
