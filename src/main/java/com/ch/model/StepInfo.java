/*
 * Holds one step of a test report: name, status, description, optional media and exception, a
 * sequence number, and start and end times. Times are kept twice, as Date objects that Java
 * serialization skips and as UTC strings from DateTimeUtils that it keeps; the two date setters
 * keep both forms in step. Each constructor stamps both times with the current moment, and
 * TestReport assigns the sequence number when it adds the step to its list.
 */
package com.ch.model;

import com.ch.status.TestStatus;
import com.ch.util.DateTimeUtils;

import java.beans.Transient;
import java.io.Serializable;
import java.util.Date;

public class StepInfo implements Serializable{

	private static final long serialVersionUID = -3690764012141784427L;
	private String stepStartDateTime;
	private String stepEndDateTime;
	private TestStatus stepStatus;
	private String stepName;
	private String stepDescription;
	/**
	 * Stays -1 until TestReport's addStep sets the step's position in its list, so -1 marks a step
	 * that was not added through a report.
	 */
	private Integer stepSeq = -1 ;
	private MediaInfo stepMedia;
	private ExceptionInfo stepException;
	/**
	 * Transient: after deserialization these Dates are null while the UTC strings survive.
	 */
	private transient Date startDateTime;
	private transient Date endDateTime;
	
	public StepInfo(String stepName) {
		setStepName(stepName);
		setStartDateTime(new Date());
		setEndDateTime(new Date());
		// A step made with only a name defaults to INFO status.
		setStepStatus(TestStatus.INFO);
	}

	public StepInfo(String stepName, TestStatus stepStatus) {
		setStepName(stepName);
		setStartDateTime(new Date());
		setEndDateTime(new Date());
		setStepStatus(stepStatus);
	}
	
	public StepInfo(String stepName, TestStatus stepStatus, Throwable t) {
		setStepName(stepName);
		setStartDateTime(new Date());
		setEndDateTime(new Date());
		setStepStatus(stepStatus);
		// The throwable is captured as ExceptionInfo at construction; a later setStepException
		// replaces it.
		ExceptionInfo exceptionInfo = new ExceptionInfo(t);
		setStepException(exceptionInfo);
	}

	/**
	 * @return the stepStartDateTime
	 */
	public String getStepStartDateTime() {
		return stepStartDateTime;
	}

	/**
	 * @return the stepEndDateTime
	 */
	public String getStepEndDateTime() {
		return stepEndDateTime;
	}

	/**
	 * @return the stepStatus
	 */
	public TestStatus getStepStatus() {
		return stepStatus;
	}

	/**
	 * @param stepStatus the stepStatus to set
	 */
	public void setStepStatus(TestStatus stepStatus) {
		this.stepStatus = stepStatus;
	}

	/**
	 * @return the stepName
	 */
	public String getStepName() {
		return stepName;
	}

	/**
	 * @param stepName the stepName to set
	 */
	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	/**
	 * @return the stepDescription
	 */
	public String getStepDescription() {
		return stepDescription;
	}

	/**
	 * @param stepDescription the stepDescription to set
	 */
	public void setStepDescription(String stepDescription) {
		this.stepDescription = stepDescription;
	}

	/**
	 * @return the stepSeq
	 */
	public Integer getStepSeq() {
		return stepSeq;
	}

	public MediaInfo getStepMedia() {
		return stepMedia;
	}

	/**
	 * Allowed only one image per step
	 * @param stepMedia
	 */
	public void setStepMedia(MediaInfo stepMedia) {
		this.stepMedia = stepMedia;
	}

	/**
	 * 
	 * @return ExceptionInfo
	 */
	public ExceptionInfo getStepException() {
		return stepException;
	}

	/**
	 * set ExceptionInfo for a step
	 * @param stepException the stepException to set
	 */
	public void setStepException(ExceptionInfo stepException) {
		this.stepException = stepException;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
		if (this.startDateTime == null) {
			throw new NullPointerException("StartDateTime cannot be null");
		}
		// The string form is derived from the Date here, so there is no separate setter for it; a
		// null date throws NullPointerException.
		this.stepStartDateTime = DateTimeUtils.convertDateToUTC(this.startDateTime);
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
		if (this.endDateTime == null) {
			throw new NullPointerException("EndDateTime cannot be null");
		}
		this.stepEndDateTime = DateTimeUtils.convertDateToUTC(this.endDateTime);
	}

	public void setStepSeq(int seqNumber) {
		this.stepSeq = seqNumber;
	}

	/**
	 * The java.beans Transient annotation flags these Date getters as transient for bean
	 * introspection, alongside the field-level transient that keeps them out of Java
	 * serialization.
	 */
	@Transient
	public Date getStartDateTime() {
		return startDateTime;
	}

	@Transient
	public Date getEndDateTime() {
		return endDateTime;
	}

}
