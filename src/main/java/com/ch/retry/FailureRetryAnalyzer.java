/*
 * Decides whether TestNG reruns a failed test, allowing up to a limit of retries per analyzer
 * instance. The constructor reads the limit from MAX_RETRY_COUNT, and retry() may replace it with
 * a MaxRetryCount annotation on the test method before comparing it with a counter that grows on
 * each granted retry.
 */
package com.ch.retry;

import com.ch.status.TestStatus;
import com.ch.utils.PropertyUtil;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.testng.IRetryAnalyzer;
import org.testng.ITestResult;

public class FailureRetryAnalyzer implements IRetryAnalyzer {

	private static final Logger LOGGER = Logger.getLogger(FailureRetryAnalyzer.class.getName());
	/**
	 * Starts at 1, so with a limit of 1 the first failure is retried (1 <= 1) and the second is
	 * not (2 <= 1 is false).
	 */
	private AtomicInteger currentRetryCount;
	public int maxRetryCount = 0;	
	
	public boolean isRetryAvailable() {
		return (currentRetryCount.intValue() <= getMaxRetryCount());
	}

	public int getMaxRetryCount() {
		return maxRetryCount;
	}

	public void setMaxRetryCount(int maxRetryCount) {
		this.maxRetryCount = maxRetryCount;
	}

	public FailureRetryAnalyzer() {
		String retryInt = PropertyUtil.getInstance().getConfigValue("MAX_RETRY_COUNT");
		// A missing, blank or non-numeric setting falls back to one retry.
		if(StringUtils.isBlank(retryInt)) {
			setMaxRetryCount(1);
		}
		else {
			try {
				setMaxRetryCount(Integer.parseInt(retryInt));
			}
			catch (NumberFormatException e) {
				setMaxRetryCount(1);
			}
		}
		currentRetryCount = new AtomicInteger(1);	
	}
	
	
	/**
	 * Returns null for any status other than success, failure or skip.
	 */
	public String getResultStatusName(int status){
	    String statusName = null;
	    if (status==ITestResult.SUCCESS){
	      statusName = TestStatus.PASS.name();	    }
	    if (status==ITestResult.FAILURE){
	      statusName = TestStatus.FAIL.name();
	    }
	    if (status==ITestResult.SKIP){
	      statusName = TestStatus.SKIP.name();
	    }
	    return statusName;
	}

	@Override
	public boolean retry(ITestResult result) {
		// When present, the annotation overrides the configured limit on every call, but the
		// counter is never reset.
		MaxRetryCount maxRetryCount = result.getMethod().getConstructorOrMethod().getMethod().getAnnotation(MaxRetryCount.class);
		if (maxRetryCount != null) {
			setMaxRetryCount(maxRetryCount.value());
		}
		if (!result.isSuccess() && isRetryAvailable()) {
			LOGGER.info("Retrying test " + result.getName() + " with status " + "'" + getResultStatusName(result.getStatus()) + "'" + " for the " + currentRetryCount.get() + " time(s).");
			currentRetryCount.incrementAndGet();
			return true;
		}
		return false;
	}	
}
