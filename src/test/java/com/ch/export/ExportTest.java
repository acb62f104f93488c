package com.ch.export;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.ch.config.ConfigProperties;
import com.ch.export.service.ExportService;
import com.ch.export.service.NoOpsExportService;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.report.utils.PostRealTimeTestResults;
import com.ch.service.exception.ServiceException;
import com.ch.service.impl.HttpReportService;
import com.ch.status.TestStatus;
import com.ch.support.Nested;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Export through a report API served inside the test: every request is kept as
 * "METHOD path key body"; a path starting with /broken answers 500.
 */
public class ExportTest {

	private final List<String[]> requests = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private String baseUrl;

	@BeforeClass
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath();
			requests.add(new String[] { exchange.getRequestMethod(), path,
					exchange.getRequestHeaders().getFirst("ch-subscription-key"), body });
			exchange.sendResponseHeaders(path.startsWith("/broken") ? 500 : 200, -1);
			exchange.close();
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass(alwaysRun = true)
	public void stopServer() {
		server.stop(0);
	}

	@BeforeMethod
	public void clear() {
		requests.clear();
	}

	private ConfigProperties config(String executionUri, String batchSize) {
		Properties p = new Properties();
		p.setProperty("CH_API_BASE_URL", baseUrl);
		p.setProperty("CH_EXECUTION_REPORT_API_URI", executionUri);
		p.setProperty("CH_TEST_REPORT_API_URI", "/tests");
		p.setProperty("CH_BATCH_REPORT_API_URI", "/batch");
		p.setProperty("BATCH_SIZE", batchSize);
		return new ConfigProperties(p);
	}

	private static ExecutionReport execution(String id) {
		ExecutionReport executionReport = new ExecutionReport(id);
		executionReport.setSubscriptionKey("key-1");
		return executionReport;
	}

	@Test
	public void executionReportIsPutUnderItsIdWithTheSubscriptionKey() throws Exception {
		new HttpReportService().exportExecutionReport(execution("exec-7"), config("/executions", "20"));
		assertEquals(requests.size(), 1);
		assertEquals(requests.get(0)[0], "PUT");
		assertEquals(requests.get(0)[1], "/executions/exec-7");
		assertEquals(requests.get(0)[2], "key-1");
		assertEquals(new ObjectMapper().readTree(requests.get(0)[3]).get("executionId").asText(), "exec-7");
	}

	@Test
	public void exportServiceSendsATestReportThroughTheNamedServiceClass() throws Exception {
		File services = File.createTempFile("services", ".properties");
		try (FileWriter out = new FileWriter(services)) {
			out.write("SERVICE_CLASS=com.ch.service.impl.HttpReportService\nCH_API_BASE_URL=" + baseUrl
					+ "\nCH_EXECUTION_REPORT_API_URI=/e\nCH_TEST_REPORT_API_URI=/tests\nCH_BATCH_REPORT_API_URI=/b\n");
		}
		TestReport testReport = new TestReport("login", TestStatus.PASS, "exec-8");
		testReport.setSubscriptionKey("key-1");
		testReport.createStepInfo("opened");
		new ExportService(services.getPath()).exportTestReport(testReport);
		assertEquals(requests.get(0)[1], "/tests");
		JsonNode sent = new ObjectMapper().readTree(requests.get(0)[3]);
		assertEquals(sent.get("testName").asText(), "login");
		assertEquals(sent.get("steps").get(0).get("stepName").asText(), "opened");
		assertTrue(!sent.has("testId"), "the mix-in leaves null fields out");
	}

	@Test
	public void testReportsArePostedInBatchesOfBatchSize() throws Exception {
		Report report = new Report(execution("exec-9"));
		for (int i = 0; i < 45; i++) {
			report.getTestReports().add(new TestReport("t" + i, TestStatus.PASS, "exec-9"));
		}
		new HttpReportService().exportReport(report, config("/executions", "20"));
		assertEquals(requests.size(), 4);
		ObjectMapper mapper = new ObjectMapper();
		int[] sizes = new int[3];
		for (int i = 0; i < 3; i++) {
			assertEquals(requests.get(i + 1)[1], "/batch");
			sizes[i] = mapper.readTree(requests.get(i + 1)[3]).get("data").size();
		}
		assertEquals(sizes, new int[] { 20, 20, 5 });
	}

	@Test
	public void errorStatusOrMissingBaseUrlIsAServiceException() {
		expectThrows(ServiceException.class,
				() -> new HttpReportService().exportExecutionReport(execution("exec-10"), config("/broken", "20")));
		expectThrows(ServiceException.class,
				() -> new HttpReportService().exportExecutionReport(execution("exec-10"), new ConfigProperties(new Properties())));
	}

	@Test
	public void validatorsRejectReportsWithTheirMessages() throws Exception {
		TestReport noStatus = new TestReport("checkout", "exec-11");
		ServiceException e = expectThrows(ServiceException.class,
				() -> new NoOpsExportService().exportTestReport(noStatus, null));
		assertEquals(e.getCause().getMessage(), "Property status is mandatory");

		e = expectThrows(ServiceException.class, () -> new NoOpsExportService().exportExecutionReport(null, null));
		assertEquals(e.getCause().getMessage(), "Property executionReport is invalid");

		TestReport noName = new TestReport(null, TestStatus.PASS, "exec-11");
		e = expectThrows(ServiceException.class, () -> new NoOpsExportService().exportTestReport(noName, null));
		assertEquals(e.getCause().getMessage(), "Property testName is mandatory");

		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			TestReport inSkippedHour = new TestReport("checkout", TestStatus.PASS, "exec-11");
			inSkippedHour.setStartDateTime(Date.from(Instant.parse("2026-03-08T02:30:00Z")));
			new NoOpsExportService().exportTestReport(inSkippedHour, null);
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals(requests.size(), 0);
	}

	@Test
	public void realTimePostWithABlankTestNameSendsTheFallbackBody() throws Exception {
		String[][] settings = { { "SEND_REAL_TIME_TEST_RESULTS", "true" }, { "REAL_TIME_RESULT_API_HOST_NAME", "127.0.0.1" },
				{ "REAL_TIME_RESULT_API_HOST_PORT", String.valueOf(server.getAddress().getPort()) },
				{ "REAL_TIME_RESULT_API_END_POINT_URI", "/results" } };
		String[] old = new String[settings.length];
		try {
			for (int i = 0; i < settings.length; i++) {
				old[i] = Nested.setConfig(settings[i][0], settings[i][1]);
			}
			PostRealTimeTestResults.sendRealTimeResults("exec-12", "login", "PASS");
			PostRealTimeTestResults.sendRealTimeResults("exec-12", " ", "PASS");
		} finally {
			for (int i = 0; i < settings.length; i++) {
				Nested.setConfig(settings[i][0], old[i]);
			}
		}
		ObjectMapper mapper = new ObjectMapper();
		assertEquals(requests.get(0)[1], "/results");
		assertEquals(mapper.readTree(requests.get(0)[3]).get("testname").asText(), "login");
		JsonNode fallback = mapper.readTree(requests.get(1)[3]);
		assertEquals(fallback.get("executionid").asText(), "1002");
		assertEquals(fallback.get("testname").asText(), "test_name_error_back_end");
		assertEquals(fallback.get("teststatus").asText(), "error");
	}
}
