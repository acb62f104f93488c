/*
 * Loads every sheet of one per-site workbook into the shared static excelSheet map, keyed by sheet
 * name. readBooksFromExcelFile picks the file path, getInputStreamFromExcelFile opens it,
 * getWorkbook picks the POI reader by file suffix, and each sheet is wrapped in an ExcelSheet and
 * stored. The map must already exist before the read is called, because the loop puts into it
 * directly.
 */
package com.ch.excelutils;

import com.ch.constants.FileConstants;
import com.ch.reports.FrameworkException;
import com.ch.test.AbstractTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReadExcelUtils {
	
	/**
	 * Starts null and is shared with subclasses; readBooksFromExcelFile adds to it but never
	 * creates it, so a caller has to assign a map first or the first put throws
	 * NullPointerException.
	 */
	protected static HashMap<String, ExcelSheet> excelSheet = null;
    private final static String EXCEL_FILENAME_XLS = "ExcelObjectProperties.xls";
    private final static String EXCEL_FILENAME_XLSX = "ExcelObjectProperties.xlsx";

	// The .xls and .xlsx formats are supported
	private static Workbook getWorkbook(FileInputStream inputStream, String excelFilePath)
			throws IOException {
		Workbook workbook = null;

		// The "xls" test can run first because a name ending in "xlsx" ends in "lsx", not "xls";
		// any other suffix is rejected with IllegalArgumentException.
		if (excelFilePath.endsWith("xls")) {
			workbook = new HSSFWorkbook(inputStream);
		} else if (excelFilePath.endsWith("xlsx")) {
			workbook = new XSSFWorkbook(inputStream);
		} else {
			throw new IllegalArgumentException(
					"Given excel sheet is not compatible or not Supported please correct the excel sheet");
		}
		return workbook;
	}

	private static FileInputStream getInputStreamFromExcelFile(String excelFilePath) throws FrameworkException {
		FileInputStream inputStream = null;
		try {
			// A missing file surfaces as FileNotFoundException and is rethrown as
			// FrameworkException with the cause kept.
			inputStream = new FileInputStream(new File(excelFilePath));
		}
		catch (FileNotFoundException e) {
			throw new FrameworkException("Exception while reading the excel file.", e);
		}
		return inputStream;
	}

	public static void readBooksFromExcelFile() throws FrameworkException {
		String excelFilePath = null;

        // The site name is lowercased to form the folder, so a site named "Shop" is looked up as
        // CONFIG_HOME followed by "shop/ExcelObjectProperties.xls".
        String xlsFilePath = FileConstants.CONFIG_HOME + AbstractTest.runConfig.getSiteName().toLowerCase() + "/"
                + EXCEL_FILENAME_XLS;
        
        String xlsxFilePath = FileConstants.CONFIG_HOME + AbstractTest.runConfig.getSiteName().toLowerCase() + "/"
                + EXCEL_FILENAME_XLSX;

        File xls = new File(xlsFilePath);
        File xlsx = new File(xlsxFilePath);
        
        // When both files exist the .xls one wins; the .xlsx file is read only if no .xls file is
        // present.
        if (xls.exists()) {
            excelFilePath = xlsFilePath;
        } else if (xlsx.exists()) {
            excelFilePath = xlsxFilePath;
        } else {
            String message = MessageFormat.format("ExcelObjectProperties file not found in folder {0}",
                    FileConstants.CONFIG_HOME + AbstractTest.runConfig.getSiteName().toLowerCase() + "/");
            throw new FrameworkException(message);
        }
          
		try (FileInputStream inputStream = getInputStreamFromExcelFile(excelFilePath)) {
			Sheet workbookSheet;
			if (null != inputStream) {
				Workbook workbook = getWorkbook(inputStream, excelFilePath);
				// Sheets are visited in workbook order, and each is fetched again by its name; a
				// name already in the map from an earlier read is overwritten by the new
				// ExcelSheet.
				for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
					String name = workbook.getSheetName(i);
					workbookSheet = workbook.getSheet(name);

					ExcelSheet sheet = new ExcelSheet(name, workbookSheet);
					excelSheet.put(name, sheet);
				}
				// The stream is closed on every path; the workbook, read whole from it, on success.
				workbook.close();
			}
		}
		catch (IOException e) {
			// Covers failures from parsing the workbook, from closing it and from closing the
			// stream.
			throw new FrameworkException("Exception while reading the excel file.", e);
		}
	}

}
