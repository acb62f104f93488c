/*
 * Writes HTML and Excel reports to disk, and after each HTML write posts a completion status to a
 * local HTTP service. Output goes under a fixed reports home unless the external path is non-blank
 * and the control setting is server. That choice is read from two static fields that only the
 * constructor fills from configuration. Until an instance has been built, both fields are null and
 * the default folders are used. Write failures are logged and return null instead of throwing.
 */
package com.ch.report.utils;

import com.ch.report.constants.ReportConstants;
import com.ch.reports.FrameworkException;
import com.ch.utils.PropertyUtil;

import io.restassured.RestAssured;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.simple.JSONObject;

public class ReportFileUtility {
	
	private static final Logger LOGGER = Logger.getLogger(ReportFileUtility.class.getName());
	/**
	 * Set only by the constructor; read by every static writer and shared across all instances.
	 */
	private static String reportPathExternal = null;
	private static String reportControlParameter = null;

	public ReportFileUtility() throws FrameworkException {
		reportPathExternal = PropertyUtil.getInstance()
									.getConfigValue("REPORT_PATH_EXTERNAL");
		reportControlParameter = PropertyUtil.getInstance()
									.getConfigValue("LOGFILE_CONTROL");
	}
	
	public static String readContent(String file) {
	    StringBuilder content = new StringBuilder();
	    // Each line is returned followed by a newline. An IOException is dropped, so an unreadable
	    // file yields whatever was read before the error, which is empty if opening failed.
	    try(BufferedReader br = new BufferedReader(new FileReader(file))) {
	        for (String line = br.readLine(); null != line; line = br.readLine()) {
	            content.append(line + "\n");
	        }
	    } catch(IOException ie){
	    	//Ignore
	    }
	    return content.toString();
	}
	
	public static File writeHTMLContent(String fileName, String content) {
		File file = null;
		try {

			Path reportPathLocation = null;
			// Falls back to REPORTS_HOME/html when the external path is null, empty or whitespace,
			// or when the control value is anything but server (case ignored). For example,
			// external /srv/r with control SERVER writes straight into /srv/r, with no html
			// subfolder.
			if (StringUtils.isEmpty(reportPathExternal) || StringUtils.isEmpty(reportPathExternal.trim())
					|| reportControlParameter == null
					|| !reportControlParameter.equalsIgnoreCase("server")) {
				reportPathLocation = Paths.get(ReportConstants.REPORTS_HOME, "html");
			} else {
				reportPathLocation = Paths.get(reportPathExternal);
			}

			LOGGER.fine("Path resolved before folder access  " + reportPathLocation.toString());
			File reportFolder = reportPathLocation.toFile();
			// Missing parent folders are created too, so a clean checkout can write its first report.
			if (!reportFolder.exists())
				reportFolder.mkdirs();
			Path filePath = Paths.get(reportFolder.getAbsolutePath(), fileName);
			file = filePath.toFile();
			// FileWriter truncates any existing file with this name and encodes with the platform
			// default charset.
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
				bw.write(content);
			}
			LOGGER.info("HTML Report generated and placed at " + file.getAbsolutePath());
			// The status post runs after every successful HTML write, and its result never changes
			// the returned file.
			boolean successfulSendLastStatus = sendExecutionStatus();
			if (successfulSendLastStatus) {
				LOGGER.info("Sent execution code successfully...");
			}
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Unable to write report file", e);
			return null;
		}
		return file;
	}
	
	
	
	/**
	 * Writes the given workbook into the excel report folder.
	 * 
	 * @param fileName
	 * @param book
	 * @return the written file, or null if writing failed
	 */
	public static File writeExcelReportToFile(String fileName,
			XSSFWorkbook book) {
		File file = null;
		try {
			// If property value is invalid then use internally available.
			Path reportPathLocation = null;
			if (StringUtils.isEmpty(reportPathExternal) || StringUtils.isEmpty(reportPathExternal.trim())
					|| reportControlParameter == null
					|| !reportControlParameter.equalsIgnoreCase("server")) {
				reportPathLocation = Paths.get(ReportConstants.REPORTS_HOME, "excel");
			} else {
				// Unlike the HTML writer, the external branch appends an excel subfolder, so
				// external /srv/r gives /srv/r/excel.
				reportPathLocation = Paths.get(reportPathExternal, "excel");
			}
			
			LOGGER.fine("Path resolved before folder access  "+reportPathLocation.toString());
			File reportFolder = reportPathLocation.toFile();
			if(!reportFolder.exists())
				reportFolder.mkdirs();
			Path filePath = Paths.get(reportFolder.getAbsolutePath(), fileName);
			file = filePath.toFile();
			// FileOutputStream replaces any existing file with this name, and the stream is closed
			// even if the workbook write throws.
			try (FileOutputStream fileOutput = new FileOutputStream(file)) {
				book.write(fileOutput);
			}
			LOGGER.info("Excel Report generated and placed at "+ file.getAbsolutePath());
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Unable to write report file", e);
			return null;
		}
		return file;
	}
	
	public static boolean sendExecutionStatus() {
		try 
		{
			// Returns true only when the flag reads true and the post completes without an
			// exception, whatever HTTP status comes back. A flag that is not true returns false,
			// just as a failure does.
			if(PropertyUtil.getInstance().getConfigValue("SEND_REAL_TIME_TEST_RESULTS").equalsIgnoreCase("true")) {	
				// This overwrites the shared static base URI, so any later RestAssured call that
				// relies on it must set it again.
				RestAssured.baseURI = "http://localhost:5000/queue/api";
				 
				RequestSpecification request = RestAssured.given().contentType("application/json"); 
				JSONObject requestParams = new JSONObject();
				requestParams.put("emailsent", 0);
				requestParams.put("executioncomplete", 1);
				request.body(requestParams.toJSONString());
				Response response = request.post("/status");		
				int statusCode = response.getStatusCode(); 
				LOGGER.info("The status code recieved: " + statusCode);
				LOGGER.info(response.body().asString()); 
				return true;
			}
			
		} catch(Exception ex) {
			// Any exception, such as a refused connection or a null flag value, is logged at info
			// level only, and the method returns false.
			LOGGER.info("Python Service is down for Sending Execution Status - queue/api");
		}
		return false;
	}
}
