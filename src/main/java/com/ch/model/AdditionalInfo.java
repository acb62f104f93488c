package com.ch.model;

import java.util.Map;

/**
 * A report that carries additional information as name and value pairs.
 */
public interface AdditionalInfo {

	Map<String, String> getAdditionalInfo();

	/**
	 * ExecutionReport merges these pairs into its map; it never replaces the map.
	 */
	void setAdditionalInfo(Map<String, String> additionalInfo);
}
