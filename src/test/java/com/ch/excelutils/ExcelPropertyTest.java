package com.ch.excelutils;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.expectThrows;

import com.ch.constants.FileConstants;
import com.ch.reports.FrameworkException;
import com.ch.support.Nested;
import com.ch.test.AbstractTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.testng.annotations.Test;

/**
 * Locators read from the site's ExcelObjectProperties.xls (or .xlsx), by a test of a suite that names the site.
 */
public class ExcelPropertyTest {

	static final List<Object> FOUND = new ArrayList<>();

	static class UsesLocators extends AbstractTest {
		@Test
		public void readsLocators() throws FrameworkException {
			FOUND.add(ExcelProperty.getElementValue("Login", "userName").getValue());
			FOUND.add(ExcelProperty.getElementStringValue("Cart", "itemLink", "42"));
			FOUND.add(expectThrows(FrameworkException.class, () -> ExcelProperty.getElementValue("Search", "box")));
			FOUND.add(expectThrows(FrameworkException.class, () -> ExcelProperty.getElementValue("Login", "password")));
		}
	}

	private static void sheet(Workbook book, String name, String key, String value) {
		Sheet sheet = book.createSheet(name);
		Row row = sheet.createRow(0);
		row.createCell(0).setCellValue(key);
		row.createCell(1).setCellValue(value);
	}

	@Test
	public void locatorsOfTheSuiteSiteAreFoundAndFilled() throws Exception {
		File folder = new File(FileConstants.CONFIG_HOME + "excelsite");
		File xls = new File(folder, "ExcelObjectProperties.xls");
		folder.mkdirs();
		try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
			sheet(book, "Login", "userName", "id=user");
			sheet(book, "Cart", "itemLink", "//a[@data-id='_*variable*_'] ");
			book.write(out);
		}
		File xlsx = new File(folder, "ExcelObjectProperties.xlsx");
		try {
			assertEquals(Nested.run(Map.of("siteName", "ExcelSite"), UsesLocators.class).getPassedTests().size(), 1);
			xls.delete();
			try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
				sheet(book, "Home", "logo", "css=.logo");
				book.write(out);
			}
			ReadExcelUtils.readBooksFromExcelFile();
			assertEquals(ExcelProperty.getElementValue("Home", "logo").getValue(), "css=.logo");
		} finally {
			xls.delete();
			xlsx.delete();
			folder.delete();
		}
		assertEquals(FOUND.get(0), "id=user");
		assertEquals(FOUND.get(1), "//a[@data-id='42']");
		assertEquals(((Exception) FOUND.get(2)).getMessage(), "Sheet Name Search not found");
		assertEquals(((Exception) FOUND.get(3)).getMessage(), "Name password not found in sheet Login");
	}
}
