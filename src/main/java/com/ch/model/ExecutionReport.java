/*
 * Report of one suite run that records its timing as UTC text. The constructor stamps the start
 * with the current time, and setEndDateTime fills in the end and the total duration from that
 * start. Meta data and additional info are kept in thread-safe maps that the setters merge into
 * rather than replace, so several threads can add pairs while the run goes on.
 */
package com.ch.model;

import com.ch.util.DateTimeUtils;

import java.beans.Transient;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Report of one execution, a whole suite run; its test reports refer to it by execution id. The
 * status "completed" (any case) marks it finished.
 */
public class ExecutionReport extends BaseEntity implements Serializable, MetaDataInfo, AdditionalInfo {

	private static final long serialVersionUID = 1L;
	private String subscriptionKey;
	private String status;
	private String site;
	private EnvironmentInfo environmentInfo;
	private int expectedTestCounts;
	private String executionStartTime;
	private String executionEndTime;
	private String totalExecutionTime;
	/**
	 * Transient, so Java serialization keeps only the UTC strings, not these Date objects.
	 */
	private transient Date startDateTime;
	private transient Date endDateTime;
	/**
	 * A ConcurrentHashMap refuses null keys and values, so putAll with a null entry throws
	 * NullPointerException.
	 */
	private final Map<String, String> metaDataMap = Collections.synchronizedMap(new ConcurrentHashMap<String, String>());
	private final Map<String, String> additionalInfoMap = Collections.synchronizedMap(new ConcurrentHashMap<String, String>());

	public ExecutionReport(String executionId) {
		super(executionId);
		// The start time is now, so the total execution time runs from construction to
		// setEndDateTime.
		setStartDateTime(new Date());
	}

	public String getSubscriptionKey() {
		return subscriptionKey;
	}

	public void setSubscriptionKey(String subscriptionKey) {
		this.subscriptionKey = subscriptionKey;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public EnvironmentInfo getEnvironmentInfo() {
		return environmentInfo;
	}

	public void setEnvironmentInfo(EnvironmentInfo environmentInfo) {
		this.environmentInfo = environmentInfo;
	}

	public int getExpectedTestCounts() {
		return expectedTestCounts;
	}

	public void setExpectedTestCounts(int expectedTestCounts) {
		this.expectedTestCounts = expectedTestCounts;
	}

	public String getExecutionStartTime() {
		return executionStartTime;
	}

	public String getExecutionEndTime() {
		return executionEndTime;
	}

	public String getTotalExecutionTime() {
		return totalExecutionTime;
	}

	@Transient
	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
		this.executionStartTime = DateTimeUtils.convertDateToUTC(startDateTime);
	}

	@Transient
	public Date getEndDateTime() {
		return endDateTime;
	}

	/**
	 * Sets the end time and the total execution time from the start.
	 */
	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
		this.executionEndTime = DateTimeUtils.convertDateToUTC(endDateTime);
		// Needs the start set; e.g. start 10:00:00.000 and end 10:01:05.250 give 65250 ms, which
		// formats as "00:01:05.250".
		this.totalExecutionTime = DateTimeUtils.calculateEndTime(startDateTime, endDateTime);
	}

	@Override
	public Map<String, String> getMetaData() {
		// Returns the live map, so callers can add pairs to it directly.
		return metaDataMap;
	}

	@Override
	public void setMetaData(Map<String, String> metaData) {
		if (metaData != null) {
			// Adds to the pairs already held and overwrites equal keys; a null map changes
			// nothing.
			metaDataMap.putAll(metaData);
		}
	}

	@Override
	public Map<String, String> getAdditionalInfo() {
		return additionalInfoMap;
	}

	@Override
	public void setAdditionalInfo(Map<String, String> additionalInfo) {
		if (additionalInfo != null) {
			additionalInfoMap.putAll(additionalInfo);
		}
	}
}
