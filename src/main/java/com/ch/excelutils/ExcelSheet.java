package com.ch.excelutils;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * The rows of one sheet by name: each row's first cell is the name, the second its value. Rows
 * without a name are left out.
 */
public class ExcelSheet {

	private final Map<String, ExcelBean> beans = new HashMap<>();

	public ExcelSheet(String name, Sheet sheet) {
		DataFormatter formatter = new DataFormatter();
		for (Row row : sheet) {
			// Cells are read as displayed text, so numbers and dates keep their sheet format. An
			// absent cell gives empty text.
			String key = formatter.formatCellValue(row.getCell(0)).trim();
			if (!key.isEmpty()) {
				// When a name repeats, the last row's value wins.
				beans.put(key, new ExcelBean(formatter.formatCellValue(row.getCell(1))));
			}
		}
	}

	/**
	 * Returns null for a name that is not in the sheet.
	 */
	public ExcelBean getBean(String key) {
		return beans.get(key);
	}
}
