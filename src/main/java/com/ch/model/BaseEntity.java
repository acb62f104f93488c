package com.ch.model;

/**
 * What every report shares: the id of the execution it belongs to.
 */
public abstract class BaseEntity {

	/**
	 * This id links an execution report to its test reports.
	 */
	private String executionId;

	public BaseEntity(String executionId) {
		this.executionId = executionId;
	}

	public String getExecutionId() {
		return executionId;
	}
}
