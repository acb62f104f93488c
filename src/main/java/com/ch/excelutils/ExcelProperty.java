package com.ch.excelutils;

import com.ch.reports.FrameworkException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Read-only lookup over the sheets loaded by ReadExcelUtils; the map is filled once, when this
 * class is first initialized.
 */
public class ExcelProperty extends ReadExcelUtils {
	
	private static final Logger LOGGER = Logger.getLogger(ExcelProperty.class.getName());

	static {
		// Loads only if no earlier caller has filled the shared map, so the workbook is read at
		// most once per class loader.
		if (excelSheet == null) {
			excelSheet = new HashMap<String, ExcelSheet>();
			try {
				readBooksFromExcelFile();
			}
			catch (FrameworkException e) {
				LOGGER.log(Level.SEVERE, "Exception reading excel file ", e);
				// Rethrown unchecked because a static initializer cannot throw a checked
				// exception; the first access then fails with an initialization error.
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Get {@code ExcelBean} Value from {@code} excelSheet <br>
	 * 
	 * @param sheetName <br>
	 * @param key <br>
	 * @return ExcelBean <br>
	 * @throws FrameworkException <br>
	 */
	public static ExcelBean getElementValue(String sheetName, String key) throws FrameworkException {
		ExcelBean bean = null;
		ExcelSheet sheet = excelSheet.get(sheetName);
		if (sheet == null) {
			String msg = MessageFormat.format("Sheet Name {0} not found", sheetName);
			throw new FrameworkException(msg);
		}
		bean = sheet.getBean(key);
		if (bean == null) {
			String msg = MessageFormat.format("Name {0} not found in sheet {1}", key, sheetName);
			throw new FrameworkException(msg);
		}
		return bean;
	}

	/**
	 * Returns the shared map itself, so changes made through it are seen by every lookup.
	 */
	public HashMap<String, ExcelSheet> getExcelSheet() {
		return excelSheet;
	}

	/**
	 * Get Element String Value from {@code } excelSheet <br>
	 *  
	 * @param sheetName,key <br>
	 * @return String <br>
	 * @throws FrameworkException <br>
	 */
	private static String getElementStringValue(String sheetName, String key) throws FrameworkException {
		return getElementValue(sheetName, key).getValue();
	}

	/**
	 * Get Element String Value from {@code } excelSheet, with the
	 * placeholder {@code _*variable*_} replaced by {@code param} <br>
	 * 
	 * @param sheetName,key,param <br>
	 * @return String <br>
	 * @throws FrameworkException <br>
	 */
	public static String getElementStringValue(String sheetName, String key, String param)
			throws FrameworkException {
		String locator = getElementStringValue(sheetName, key);
		// Replaces every occurrence of the placeholder and trims the result, e.g.
		// "//a[@id='_*variable*_'] " with "ok" gives "//a[@id='ok']".
		return locator.replace("_*variable*_", param).trim();
	}

}
