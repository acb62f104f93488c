package com.ch.dao;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.ch.config.ConfigProperties;
import com.ch.exception.DAOException;
import com.ch.model.EnvironmentInfo;
import com.ch.model.ExecutionReport;
import com.ch.model.TestReport;
import com.ch.status.TestStatus;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.bson.Document;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * The DAOs against an in-process mongo-java-server.
 */
public class MongoDaoTest {

	private MongoServer server;
	private MongoClient client;
	private int port;

	@BeforeClass
	public void startServer() {
		server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 0);
		port = server.getLocalAddress().getPort();
		client = new MongoClient("127.0.0.1", port);
	}

	@AfterClass(alwaysRun = true)
	public void stopServer() {
		client.close();
		server.shutdownNow();
	}

	private ConfigProperties config(String disableMixin) {
		Properties p = new Properties();
		p.setProperty("MONGO_DB_IP", "127.0.0.1");
		p.setProperty("MONGO_DB_PORT", String.valueOf(port));
		p.setProperty("MONGO_DBNAME", "reports");
		p.setProperty("DISABLE_MIXIN", disableMixin);
		return new ConfigProperties(p);
	}

	private MongoCollection<Document> collection(String name) {
		return client.getDatabase("reports").getCollection(name);
	}

	@Test
	public void executionIsInsertedThenUpdatedAndRefusedOnceCompleted() throws Exception {
		ExecutionReport execution = new ExecutionReport("exec-m1");
		execution.setSubscriptionKey("key");
		execution.setEnvironmentInfo(new EnvironmentInfo());
		execution.setStatus("started");
		execution.setExpectedTestCounts(2);
		ExecutionDao dao = new ExecutionDao(config("false"));
		dao.saveEntity(execution);

		execution.setStatus("Completed");
		execution.setExpectedTestCounts(3);
		execution.setEndDateTime(new Date());
		dao.saveEntity(execution);
		List<Document> stored = collection("executionreports").find(new Document("executionId", "exec-m1")).into(new java.util.ArrayList<>());
		assertEquals(stored.size(), 1);
		assertEquals(stored.get(0).getString("status"), "Completed");
		assertEquals(stored.get(0).getInteger("expectedTestCounts"), Integer.valueOf(3));
		assertEquals(stored.get(0).getString("executionEndTime"), execution.getExecutionEndTime());

		DAOException refused = expectThrows(DAOException.class, () -> dao.saveEntity(execution));
		assertEquals(refused.getCause().getMessage(), "executionId exec-m1 already in completed status. Cannot reuse same Id");
		expectThrows(IllegalStateException.class, () -> dao.mongoClient.listDatabaseNames().first());
		expectThrows(DAOException.class, () -> dao.updateEntity(execution, "executionId"));

		ExecutionReport noEnvironment = new ExecutionReport("exec-m3");
		noEnvironment.setStatus("started");
		dao.saveEntity(noEnvironment);
		noEnvironment.setStatus("completed");
		dao.saveEntity(noEnvironment);
		assertEquals(collection("executionreports").find(new Document("executionId", "exec-m3")).first().getString("status"), "completed");
	}

	@Test
	public void uriWinsOverHostAndPort() throws Exception {
		Properties p = new Properties();
		p.setProperty("MONGO_DB_URI", "mongodb://127.0.0.1:" + port);
		p.setProperty("MONGO_DB_IP", "127.0.0.1");
		p.setProperty("MONGO_DB_PORT", "1");
		p.setProperty("MONGO_DBNAME", "reports");
		new ExecutionDao(new ConfigProperties(p)).saveEntity(new ExecutionReport("exec-uri"));
		assertEquals(collection("executionreports").countDocuments(new Document("executionId", "exec-uri")), 1);
	}

	@Test
	public void testReportsAreInsertedWithAndWithoutTheMixIns() throws Exception {
		TestReport withMixin = new TestReport("mixinOn", TestStatus.PASS, "exec-m2");
		withMixin.createStepInfo("step one");
		TestReport withoutMixin = new TestReport("mixinOff", TestStatus.FAIL, "exec-m2");
		new TestCaseDao(config("false")).saveBatchEntity(List.of(withMixin));
		new TestCaseDao(config("true")).saveBatchEntity(List.of(withoutMixin));

		Document on = collection("testreports").find(new Document("testName", "mixinOn")).first();
		Document off = collection("testreports").find(new Document("testName", "mixinOff")).first();
		assertEquals(on.getList("steps", Document.class).get(0).getString("stepName"), "step one");
		assertFalse(on.containsKey("testId"));
		assertTrue(off.containsKey("testId"));
		assertEquals(off.getString("status"), "FAIL");
	}
}
