/*
 * Wraps each write to MongoDB in its own connect, run, close cycle. The public final methods build
 * a new client from the stored configuration and hand off to the subclass's save, update or
 * delete. A finally block closes the client even when that call throws. The client and database
 * name sit in fields that the subclass's operations can read during the call, and each call
 * replaces them, so overlapping calls on one instance share and overwrite the same client.
 */
package com.ch.mongo;

import com.ch.config.ConfigProperties;
import com.ch.exception.DAOException;
import com.ch.exception.PropertyNotFoundException;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.List;

public abstract class  TemplateDao<T> implements Dao <T> {
	

	/**
	 * Kept from construction and read again by every operation, so connection settings are
	 * resolved once per call, not once per instance.
	 */
	protected ConfigProperties configProperties = null; 
	/**
	 * Null until the first connection opens; getMongoClient sets it on every call, whichever
	 * connection branch is taken.
	 */
	protected String databaseName = null;
	public TemplateDao(ConfigProperties config) throws PropertyNotFoundException {
		configProperties = config;
	}
	/**
	 * Holds the client for the operation in progress; closeConnection closes whatever this refers
	 * to at that moment.
	 */
	public MongoClient mongoClient = null;
	
	public final void saveEntity(T t) throws DAOException {
		openConnection(this.configProperties);
		try {
			this.save(t);
		} finally {
			closeConnection();
		}
		
	}
	
	public final void updateEntity(T t, String filter) throws DAOException {
		
		openConnection(this.configProperties);
		try {
			// The single filter is passed to the subclass's update as a one-element array.
			this.update(t, new String[] { filter });
		} finally {
			closeConnection();
		}
		
	}
	
	public final void deleteEntity(T t) throws DAOException {		
		openConnection(this.configProperties);
		try {
			this.delete(t);
		} finally {
			closeConnection();
		}
	}
		
	public final void saveBatchEntity(List<T> testReport) throws DAOException {
		openConnection(this.configProperties);
		try {
			// The whole list goes to the list overload of save inside one connection, not one
			// connection per entity.
			this.save(testReport);
		} finally {
			closeConnection();
		}
		
	}

	private void openConnection(ConfigProperties configProperties) throws DAOException {
		mongoClient = this.getMongoClient(configProperties);
	}
	
	private void closeConnection() {
		// Requires openConnection to have assigned mongoClient first; each public method pairs the
		// two so that the client opened for the call is the one closed.
		mongoClient.close();
	}
	
	// Builds a client from the configured URI, or from host/port and optional credentials
	private MongoClient getMongoClient(ConfigProperties configProperties) throws DAOException {

		MongoConfig config = new MongoConfig(configProperties);
		String mongoURI = config.getMongoURI();

		// Read before the branch, so the database name is set even when a URI supplies the
		// connection.
		databaseName = config.getMongoDBName();
		
		
		// A non-empty URI takes precedence, and host, port, username and password are then not
		// read.
		if ( mongoURI != null && !mongoURI.isEmpty()) {
			MongoClientURI uri = new MongoClientURI(mongoURI);
			mongoClient = new MongoClient(uri);
		} else {
			String mongoHost = config.getMongoHost();
			int mongoPort = config.getMongoPort();
			String mongoUsername = config.getMongoUsername();
			String mongoPassword = config.getMongoPassword();
			String mongoDBName = config.getMongoDBName();

			List<ServerAddress> seeds = new ArrayList<ServerAddress>();
			seeds.add(new ServerAddress(mongoHost, mongoPort));


			MongoClientOptions options = MongoClientOptions.builder()
					.socketKeepAlive(true).build();

			// Authentication is used only when both username and password are non-blank after
			// trimming; otherwise the client connects without credentials.
			if ((mongoUsername != null) && !mongoUsername.trim().isEmpty()
					&& (mongoPassword != null) && !mongoPassword.trim().isEmpty()) {

				// The configured database name serves as the authentication source for this
				// credential.
				MongoCredential credential = MongoCredential.createCredential(
						mongoUsername, mongoDBName, mongoPassword.toCharArray());		

				mongoClient = new MongoClient(seeds, credential, options);
			} else {
				mongoClient = new MongoClient(seeds, options);
			}
		}
		return mongoClient;
	}
	
	}
