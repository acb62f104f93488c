/*
 * Records one test's result under an execution id: identity and grouping fields, status, timing,
 * exception, attachment, environment, an ordered list of StepInfo, and two string maps for
 * metadata and additional info. Every constructor stamps the start time; end time and execution
 * time are recomputed whenever setStatus or setEndDateTime runs, so setting a status also marks
 * the test as ended. createStepInfo builds a StepInfo, numbers it under the list lock and appends
 * it. The step list and both maps are synchronized so several threads can report into the same
 * test.
 */
package com.ch.model;

import com.ch.exception.ValidationException;
import com.ch.status.TestStatus;
import com.ch.util.DateTimeUtils;

import java.beans.Transient;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TestReport extends BaseEntity implements Serializable, MetaDataInfo, AdditionalInfo {

	private static final long serialVersionUID = -1738627633194068929L;
	private String testName;
	private String testId;
	private String testDescription;
	private String[] testGroups;
	private String moduleName;
	private String suiteName;
	private String priority;
	private String executionTime;
	private String startTime;
	private String endTime;
	private MediaInfo attachment;
	private TestStatus status;
	private ExceptionInfo exceptionInfo;
	private EnvironmentInfo environmentInfo;
	private String userStoryId;
	private int noOfRetries;
	/**
	 * Final and returned live by getSteps; callers iterating it must hold its lock, as
	 * Collections.synchronizedList requires, or a step added by another thread can cause
	 * ConcurrentModificationException.
	 */
	private final List<StepInfo> steps = Collections.synchronizedList(new ArrayList<StepInfo>());
	/**
	 * Taken from the system time zone when the report is created; no setter changes it afterwards.
	 */
	private String timezone = DateTimeUtils.getSystemTimeZone();
	private String subscriptionKey;
	/**
	 * Transient like the step dates: only the UTC strings startTime and endTime survive
	 * serialization.
	 */
	private transient Date startDateTime;
	private transient Date endDateTime;
	/**
	 * The ConcurrentHashMap underneath rejects null keys and values, so setMetaData with a null
	 * entry throws NullPointerException; the same holds for additionalInfoMap.
	 */
	private final Map<String, String> metaDataMap = Collections.synchronizedMap(new ConcurrentHashMap<String, String>());
	private final Map<String, String> additionalInfoMap = Collections.synchronizedMap(new ConcurrentHashMap<String, String>());
	
	public TestReport(String executionId) {
		super(executionId);
		setStartDateTime(new Date());
	}
	
	public TestReport(String testCaseName, String executionId) {
		super(executionId);
		this.testName = testCaseName;
		setStartDateTime(new Date());
	}

	public TestReport(String testName, TestStatus status, String executionId) {
		super(executionId);
		setTestName(testName);
		setStartDateTime(new Date());
		// setStatus also stamps the end time, so a report built with a status is already closed,
		// with an execution time close to zero.
		setStatus(status);
	}
	
	private final void addStep(StepInfo step) {
		// Every createStepInfo overload routes through here, so every step gets its sequence
		// number from this same list.
		addStep(step, this.steps);
	}

	/**
	 * The sequence is the list size before adding, giving 0, 1, 2 in insertion order; size and add
	 * are made under the list's lock, so steps added from two threads get different numbers.
	 */
	private final void addStep(StepInfo step, List<StepInfo> list) {
		synchronized (list) {
			step.setStepSeq(list.size());
			list.add(step);
		}
	}

	/**
	 * @return the testGroups
	 */
	public String[] getTestGroups() {
		return testGroups;
	}

	/**
	 * @param testGroups the testGroups to set
	 */
	public void setTestGroups(String[] testGroups) {

		this.testGroups = testGroups;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getSuiteName() {
		return suiteName;
	}

	public void setSuiteName(String suiteName) {
		this.suiteName = suiteName;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	/**
	 * @return the executionTime
	 */
	public String getExecutionTime() {
		return executionTime;
	}

	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	public MediaInfo getAttachment() {
		return attachment;
	}

	/**
	 * @param attachment the attachment to set
	 */
	public void setAttachment(MediaInfo attachment) {
		this.attachment = attachment;
	}

	public ExceptionInfo getExceptionInfo() {
		return exceptionInfo;
	}

	/**
	 * @param exceptionInfo the exceptionInfo to set
	 */
	public void setExceptionInfo(ExceptionInfo exceptionInfo) {
		this.exceptionInfo = exceptionInfo;
	}

	public EnvironmentInfo getEnvironmentInfo() {
		return environmentInfo;
	}

	/**
	 * @param environmentInfo the environmentInfo to set
	 */
	public void setEnvironmentInfo(EnvironmentInfo environmentInfo) {
		this.environmentInfo = environmentInfo;
	}

	/**
	 * @return the steps
	 */
	public List<StepInfo> getSteps() {
		return steps;
	}

	/**
	 * @return the testName
	 */
	public String getTestName() {
		return testName;
	}

	/**
	 * @param testName the testName to set
	 */
	public void setTestName(String testName) {
		this.testName = testName;
	}

	/**
	 * @return the testId
	 */
	public String getTestId() {
		return testId;
	}

	/**
	 * @param testId the testId to set
	 */
	public void setTestId(String testId) {
		this.testId = testId;
	}

	/**
	 * @return the testDescription
	 */
	public String getTestDescription() {
		return testDescription;
	}

	/**
	 * @param testDescription the testDescription to set
	 */
	public void setTestDescription(String testDescription) {
		this.testDescription = testDescription;
	}

	/**
	 * @return the Status
	 */
	public TestStatus getStatus() {
		return status;
	}

	public String getUserStoryId() {
		return userStoryId;
	}

	public void setUserStoryId(String userStoryId) {
		this.userStoryId = userStoryId;
	}

	/**
	 * @return the noOfRetries
	 */
	public int getNoOfRetries() {
		return noOfRetries;
	}

	/**
	 * @param noOfRetries the noOfRetries to set
	 */
	public void setNoOfRetries(int noOfRetries) {
		this.noOfRetries = noOfRetries;
	}

	/**
	 * @return the timezone
	 */
	public String getTimezone() {
		return timezone;
	}

	@Transient
	public Date getStartDateTime() {
		return startDateTime;
	}

	public String getSubscriptionKey() {
		return subscriptionKey;
	}
	

	public void setSubscriptionKey(String subscriptionKey) {
		this.subscriptionKey = subscriptionKey;
	}

	/**
	 * set the start date time for a test
	 * @param startDateTime the startDateTime to set
	 */
	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
		if (this.startDateTime == null) {
			throw new NullPointerException("StartDateTime is mandatoy");
		}
		// A null date throws before startTime is recomputed.
		this.startTime = DateTimeUtils.convertDateToUTC(this.startDateTime);
	}

	@Transient
	public Date getEndDateTime() {
		return endDateTime;
	}

	/**
	 * set the end date time for a test and compute its execution time
	 * @param endDateTime the endDateTime to set
	 */
	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
		if (this.endDateTime == null) {
			throw new NullPointerException("EndDateTime is mandatoy");
		}
		this.endTime = DateTimeUtils.convertDateToUTC(this.endDateTime);
		if (startDateTime == null || this.endDateTime == null) {
			throw new NullPointerException("Property startDateTime or endDateTime is not set");
		}
		// Every constructor sets the start time, so an end set later yields the time elapsed from
		// construction, or from the last setStartDateTime, up to this date.
		this.executionTime = DateTimeUtils.calculateEndTime(startDateTime, endDateTime);
	}

	/**
	 * The returned step is the same object stored in the list, so later changes to it show in the
	 * report.
	 */
	public StepInfo createStepInfo(String stepName) {
		StepInfo stepInfo = new StepInfo(stepName);
		addStep(stepInfo);
		return stepInfo;
	}

	public StepInfo createStepInfo(String stepName, TestStatus stepStatus) {
		StepInfo stepInfo = new StepInfo(stepName, stepStatus);
		addStep(stepInfo);
		return stepInfo;
	}

	public StepInfo createStepInfo(String stepName, TestStatus stepStatus, Throwable t) {
		StepInfo stepInfo = new StepInfo(stepName, stepStatus, t);
		addStep(stepInfo);
		return stepInfo;
	}

	@Override
	public Map<String, String> getMetaData() {
		return metaDataMap;
	}

	@Override
	public void setMetaData(Map<String, String> metaData) {

		// Merges into the existing map instead of replacing it: keys present in both take the new
		// value, other keys stay, and a null or empty argument leaves the map unchanged.
		if (metaData != null && !metaData.isEmpty()) {
			metaDataMap.putAll(metaData);
		}
	}

	@Override
	public Map<String, String> getAdditionalInfo() {
		return additionalInfoMap;
	}

	@Override
	public void setAdditionalInfo(Map<String, String> additionalInfo) {

		// Same merge rule as setMetaData: existing keys are overwritten and all others are kept.
		if (additionalInfo != null && !additionalInfo.isEmpty()) {
			additionalInfoMap.putAll(additionalInfo);
		}
	}

	public void setStatus(TestStatus status) {
		this.status = status;
		// Each call restamps the end time to now, so the last setStatus call decides endTime and
		// executionTime; a status set and then changed two seconds later leaves an execution time
		// measured to the second call.
		setEndDateTime(new Date());
	}

	public void setStatus(TestStatus status, Throwable t) {
		this.status = status;
		setEndDateTime(new Date());
		// Replaces any earlier exceptionInfo, including one set through setExceptionInfo.
		this.exceptionInfo = new ExceptionInfo(t);
	}

	public void setStatus(TestStatus status, String imageBase64String, Throwable t) throws ValidationException {
		this.status = status;
		setEndDateTime(new Date());
		this.exceptionInfo = new ExceptionInfo(t);
		// The base64 image string becomes the report's attachment, replacing any earlier one.
		this.attachment = new MediaInfo(imageBase64String);
	}
}
