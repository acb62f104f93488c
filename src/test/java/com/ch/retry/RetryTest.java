package com.ch.retry;

import static org.testng.Assert.assertEquals;

import com.ch.support.Nested;
import com.ch.test.AbstractTest;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Reruns come from the listener that AbstractTestSetup registers in @BeforeSuite; no listener is
 * named in the suite.
 */
public class RetryTest {

	static final AtomicInteger RUNS = new AtomicInteger();

	static class AlwaysFails extends AbstractTest {
		@Test
		public void fails() {
			RUNS.incrementAndGet();
			Assert.fail("always");
		}

		static int reports() {
			return report.getTestReports().size();
		}
	}

	static class AnnotatedFails extends AbstractTest {
		@MaxRetryCount(3)
		@Test
		public void fails() {
			RUNS.incrementAndGet();
			Assert.fail("always");
		}
	}

	private int runs(Class<?> testClass, String maxRetryCount) throws Exception {
		RUNS.set(0);
		String old = Nested.setConfig("MAX_RETRY_COUNT", maxRetryCount);
		try {
			Nested.run(Map.of(), testClass);
		} finally {
			Nested.setConfig("MAX_RETRY_COUNT", old);
		}
		return RUNS.get();
	}

	@Test
	public void maxRetryCountSettingGivesTheReruns() throws Exception {
		assertEquals(runs(AlwaysFails.class, "2"), 3);
		assertEquals(AlwaysFails.reports(), 3);
		assertEquals(runs(AlwaysFails.class, "two"), 2);
	}

	@Test
	public void maxRetryCountAnnotationOverridesTheSetting() throws Exception {
		assertEquals(runs(AnnotatedFails.class, "1"), 4);
	}
}
