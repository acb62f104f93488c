package com.ch.retry;

import org.testng.IInvokedMethod;
import org.testng.IInvokedMethodListener;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.internal.annotations.DisabledRetryAnalyzer;

/**
 * Puts FailureRetryAnalyzer on every test method that names no retry analyzer of its own.
 * AbstractTestSetup registers it from @BeforeSuite, after TestNG has read the annotations, so it
 * acts before each test method is invoked rather than as an annotation transformer.
 */
public class RetryAnalyzerAnnotationTransformerListener implements IInvokedMethodListener {

	@Override
	public void beforeInvocation(IInvokedMethod method, ITestResult testResult) {
		ITestNGMethod testMethod = method.getTestMethod();
		// TestNG reports DisabledRetryAnalyzer when no analyzer was set, so an analyzer that was
		// named explicitly is never replaced. Configuration methods are left alone.
		if (method.isTestMethod() && testMethod.getRetryAnalyzerClass() == DisabledRetryAnalyzer.class) {
			testMethod.setRetryAnalyzerClass(FailureRetryAnalyzer.class);
		}
	}
}
