/*
 * Inserts test reports into the testreports MongoDB collection. Each report is serialised with
 * Jackson, using the TestReportMixIn and StepInfoMixIn mix-ins unless the DISABLE_MIXIN property
 * is true, then parsed to a BSON Document, stamped with createdAt and updatedAt and inserted as a
 * new document.
 */
package com.ch.dao;

import com.ch.config.ConfigProperties;
import com.ch.exception.DAOException;
import com.ch.model.StepInfo;
import com.ch.model.TestReport;
import com.ch.model.mixin.StepInfoMixIn;
import com.ch.model.mixin.TestReportMixIn;
import com.ch.mongo.TemplateDao;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bson.Document;

public class TestCaseDao extends TemplateDao<TestReport>{
	
	
	private static final Logger LOGGER = Logger.getLogger(TestCaseDao.class.getName());
	String collectionName = null;
	public TestCaseDao(ConfigProperties config)  throws Exception  {
		super(config);
		this.collectionName = "testreports";
	}
	
	
	@Override
	public void save(TestReport t) throws DAOException  {
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.enable(SerializationFeature.INDENT_OUTPUT);
			mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);

			boolean disableMixin = false;
			try{
			// Only the text true, ignoring case and surrounding spaces, disables the mix-ins; a
			// missing property or any exception while reading it keeps them on.
			String disableMixinFlagStr = configProperties.getProperty("DISABLE_MIXIN");
			if( disableMixinFlagStr!= null && disableMixinFlagStr.trim().equalsIgnoreCase("true")){
				disableMixin = true;
			}
			}catch(Exception e){
				// set defaults to false
				disableMixin = false;
			}
			if( !disableMixin ){
			mapper.addMixIn(TestReport.class, TestReportMixIn.class);
			mapper.addMixIn(StepInfo.class, StepInfoMixIn.class);
			}

			String testCaseJson = mapper.writeValueAsString(t);
			LOGGER.finest("Test report document to persist "+testCaseJson);
			Document doc =  Document.parse(testCaseJson);
			doc.put("updatedAt", new Date());
			doc.put("createdAt", new Date());
			// Always inserts without looking for an existing document, so saving the same report
			// twice stores two documents.
			mongoClient.getDatabase(this.databaseName).getCollection(this.collectionName).insertOne(doc);
			LOGGER.finest("Test Report data saved successfully.");
	    } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            throw new DAOException("Exception while saving the TestReport into collection", ex);
        }
		
	}

	@Override
	public void update(TestReport t, String[] params) throws DAOException {
		 throw new DAOException("Method not implemented");
		
	}

	@Override
	public void delete(TestReport t) throws DAOException {
		 throw new DAOException("Method not implemented");
		
	}

	/**
	 * Saves the reports one by one in list order; a failure stops the loop, leaving earlier
	 * reports already inserted and later ones unsaved.
	 */
	@Override
	public void save(List<TestReport> t) throws DAOException {
		Iterator<TestReport> iterator = t.iterator();
		while(iterator.hasNext()){
			TestReport report = iterator.next();
			this.save(report);
			
		}
	}

}
