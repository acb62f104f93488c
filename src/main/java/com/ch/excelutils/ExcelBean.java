package com.ch.excelutils;

/**
 * The value of one row of a locator sheet.
 */
public class ExcelBean {

	/**
	 * This is the text of the row's second cell as DataFormatter shows it.
	 */
	private final String value;

	public ExcelBean(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
