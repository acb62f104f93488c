/*
 * Posts one test's outcome as a JSON body to an HTTP endpoint whose host, port and path come from
 * configuration, but only when a configuration flag reads true. Incomplete arguments are replaced
 * with fixed error values rather than skipped. Any Exception is logged and swallowed, so the
 * caller never sees a failure.
 */
package com.ch.report.utils;

import com.ch.utils.PropertyUtil;

import io.restassured.RestAssured;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

/**
 * Purpose of this class is to post execution id & test results during the 
 * execution.
 */
public class PostRealTimeTestResults {
	
	private static final Logger LOGGER = Logger.getLogger(PostRealTimeTestResults.class.getName());
	
	/**
	 * Static method which read the values from properties and send the real time test results.
	 */
	public static void sendRealTimeResults(String exeId, String testName, String testStatus) {
		try {
			String sendRealTimeResults = PropertyUtil.getInstance()
									.getConfigValue("SEND_REAL_TIME_TEST_RESULTS");
			// The flag is compared ignoring case, and any other value skips the post; if the
			// lookup yields null, this call throws and the catch below logs it.
			if(sendRealTimeResults.equalsIgnoreCase("true")) {
				String hostName = PropertyUtil.getInstance()
									.getConfigValue("REAL_TIME_RESULT_API_HOST_NAME").trim();
				
				String hostPort = PropertyUtil.getInstance()
									.getConfigValue("REAL_TIME_RESULT_API_HOST_PORT").trim();
				
				String realTimeResultsURI = PropertyUtil.getInstance()
						.getConfigValue("REAL_TIME_RESULT_API_END_POINT_URI").trim();
				
				// RestAssured.baseURI is shared static state, so the full endpoint path is set
				// here and post() below is called with no path of its own.
				RestAssured.baseURI = "http://" + hostName + ":" + hostPort + realTimeResultsURI;
				RequestSpecification request = RestAssured.given().contentType("application/json"); 
				JSONObject requestParams = new JSONObject();
				
				// The caller's values are sent unchanged only when all three are non-null and
				// non-blank.
				if(exeId != null && !exeId.trim().isEmpty() && testName != null && !testName.trim().isEmpty()
						&& testStatus != null && !testStatus.trim().isEmpty()) {
					
					requestParams.put("executionid", exeId); 
					requestParams.put("testname", testName);
					requestParams.put("teststatus", testStatus);
				} else {
					// If any one value is missing, the id and status are replaced with fixed
					// values, so a valid id with a blank status still posts status error. The test
					// name is kept whenever it is itself present.
					requestParams.put("executionid", "1002");
					if(testName != null && !testName.trim().isEmpty()) {
						requestParams.put("testname", testName);
					} else {
						requestParams.put("testname", "test_name_error_back_end");
					}
					
					requestParams.put("teststatus", "error");
					
				}		 
				request.body(requestParams.toJSONString());
				// Only the status code is logged; a non-2xx reply is not treated as an error.
				Response response = request.post(); 
				LOGGER.info("Real time test results status code: " + response.getStatusCode());
			} else {
				LOGGER.info("User opted for not to send real time test results");
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Error in PostRealTimeTestResults.sendRealTimeResults", e);
		}
	}

}
