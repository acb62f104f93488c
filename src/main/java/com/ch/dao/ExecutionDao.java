/*
 * Persists execution reports to the executionreports MongoDB collection, keyed by executionId and
 * subscriptionKey. save looks for an existing document with that pair: if none exists the whole
 * report is serialised by Jackson, parsed to a BSON Document, stamped with createdAt and updatedAt
 * and inserted; if one exists and is not completed, only status, timestamps, end and total times,
 * expected counts and the info maps are written with $set. A completed record rejects the save.
 * The client and database name come from inherited TemplateDao fields.
 */
package com.ch.dao;

import com.ch.config.ConfigProperties;
import com.ch.exception.DAOException;
import com.ch.model.ExecutionReport;
import com.ch.mongo.TemplateDao;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bson.Document;

public class ExecutionDao extends TemplateDao<ExecutionReport> {
	private static final Logger LOGGER = Logger.getLogger(ExecutionDao.class.getName());
	String collectionName = null;

	public ExecutionDao(ConfigProperties config) throws Exception {
		super(config);
		this.collectionName = "executionreports";
	}

	@Override
	public void save(ExecutionReport execution) throws DAOException {
		try {

			Document filter = new Document();
			// The pair forms the lookup key, so the same executionId under another subscriptionKey
			// is treated as a separate report.
			filter.append("executionId", execution.getExecutionId());
			filter.append("subscriptionKey", execution.getSubscriptionKey());
			LOGGER.finest("filter query -> " + filter.toJson());
			FindIterable<Document> iterableDocument = mongoClient.getDatabase(this.databaseName)
					.getCollection(this.collectionName).find(filter).limit(1);
			if (iterableDocument != null) {
				MongoCursor<Document> cursor = iterableDocument.iterator();
				// limit(1) means at most one matching document is examined even if duplicates
				// exist.
				if (cursor.hasNext()) {
					Document document = cursor.next();
					String pExecutionId = document.getString("executionId");
					String status = document.getString("status");
					// The comparison ignores case, so COMPLETED or Completed also block; a null
					// status lets the update go ahead.
					if (status != null && status.equalsIgnoreCase("completed")) {
						String msg = MessageFormat.format(
								"executionId {0} already in completed status. Cannot reuse same Id", pExecutionId);
						throw new DAOException(msg);
					}

					LOGGER.finest(" Got executionId from DB " + pExecutionId);
					Document updatedDocument = new Document();
					// The report must carry a status here: a null status throws on toString and
					// surfaces as a DAOException from the catch below.
					updatedDocument.put("status", execution.getStatus().toString());
					updatedDocument.put("updatedAt", new Date());

					// check the meta data and additional info
					if ((execution.getMetaData() != null) && (!execution.getMetaData().isEmpty())) {
						updatedDocument.put("metaData", execution.getMetaData());
					}

					if ((execution.getAdditionalInfo() != null) && (!execution.getAdditionalInfo().isEmpty())) {
						updatedDocument.put("additionalInfo", execution.getAdditionalInfo());
					}

					// Update execution End Time and execution time details
					updatedDocument.put("executionEndTime", execution.getExecutionEndTime());
					updatedDocument.put("totalExecutionTime", execution.getTotalExecutionTime());
					updatedDocument.put("expectedTestCounts", execution.getExpectedTestCounts());

					ObjectMapper mapper = new ObjectMapper();
					mapper.enable(SerializationFeature.INDENT_OUTPUT);
					mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);
					// Serialising through Jackson and parsing back turns model objects into BSON
					// documents; a null environment info serialises to "null", which Document.parse
					// cannot read, so it is left as stored.
					String additionalInfo = mapper.writeValueAsString(execution.getAdditionalInfo());
					String metaInfo = mapper.writeValueAsString(execution.getMetaData());
					if (execution.getEnvironmentInfo() != null) {
						String environmentInfo = mapper.writeValueAsString(execution.getEnvironmentInfo());
						updatedDocument.put("environmentInfo", Document.parse(environmentInfo));
					}
					updatedDocument.put("additionalInfo", Document.parse(additionalInfo));
					updatedDocument.put("metaData", Document.parse(metaInfo));

					// $set replaces only the listed fields; createdAt and any other stored fields
					// stay as they were.
					mongoClient.getDatabase(this.databaseName).getCollection(this.collectionName)
							.updateOne(filter, new Document("$set", updatedDocument));
				} else {

					ObjectMapper mapper = new ObjectMapper();
					mapper.enable(SerializationFeature.INDENT_OUTPUT);
					mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);
					// The insert path stores every serialised field of the report, unlike the
					// update path, which writes a fixed subset.
					String executionReportJson = mapper.writeValueAsString(execution);
					LOGGER.finest("executionReportJson -->" + executionReportJson);

					Document newDocument = Document.parse(executionReportJson);
					newDocument.put("updatedAt", new Date());
					newDocument.put("createdAt", new Date());
					mongoClient.getDatabase(this.databaseName).getCollection(this.collectionName).insertOne(newDocument);
				}

			}
			LOGGER.info("Execution Report data saved successfully.");
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			throw new DAOException("Exception while saving the Execution into collection", ex);
		}
	}

	@Override
	public void update(ExecutionReport t, String[] params) throws DAOException {
		throw new DAOException("Method not implemented");
	}

	@Override
	public void delete(ExecutionReport t) throws DAOException {
		throw new DAOException("Method not implemented");

	}

	/**
	 * Saves only the first element and ignores the rest; an empty list throws
	 * IndexOutOfBoundsException before any database call.
	 */
	@Override
	public void save(List<ExecutionReport> t) throws DAOException {
		ExecutionReport executionReport = t.get(0);
		this.save(executionReport);

	}
}
