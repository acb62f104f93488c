package com.ch.model;

import java.util.Map;

/**
 * A report that carries free meta data as name and value pairs.
 */
public interface MetaDataInfo {

	Map<String, String> getMetaData();

	/**
	 * ExecutionReport adds the pairs to its map and ignores null.
	 */
	void setMetaData(Map<String, String> metaData);
}
