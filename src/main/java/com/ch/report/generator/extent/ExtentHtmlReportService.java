/*
 * Turns a Report of test results into an Extent Spark HTML file and returns that file.
 * generateReport first builds a ReportConfig from the configuration properties and resolves the
 * output file from it. It then configures the reporter, and setTest adds environment details and
 * one Extent test per included TestReport, each with an info list, one log per step and a closing
 * result log. The reportConfig and htmlReporter fields are replaced on each generateReport call,
 * and getReportFile and getAppendableCurrentDate read reportConfig, so convert must run before
 * them. Any exception is logged rather than thrown, and whatever file was resolved is still
 * returned.
 */
package com.ch.report.generator.extent;

import com.aventstack.extentreports.ExtentReports;
import com.aventstack.extentreports.ExtentTest;
import com.aventstack.extentreports.MediaEntityBuilder;
import com.aventstack.extentreports.Status;
import com.aventstack.extentreports.markuputils.MarkupHelper;
import com.aventstack.extentreports.model.Log;
import com.aventstack.extentreports.model.Media;
import com.aventstack.extentreports.reporter.ExtentSparkReporter;
import com.aventstack.extentreports.reporter.configuration.Theme;
import com.ch.config.ConfigProperties;
import com.ch.exception.PropertyNotFoundException;
import com.ch.model.EnvironmentInfo;
import com.ch.model.ExceptionInfo;
import com.ch.model.ExecutionReport;
import com.ch.model.MediaInfo;
import com.ch.model.Report;
import com.ch.model.StepInfo;
import com.ch.model.TestReport;
import com.ch.report.config.ReportConfig;
import com.ch.report.constants.ReportConstants;
import com.ch.report.generator.ReportGeneratorService;
import com.ch.status.TestStatus;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class ExtentHtmlReportService  implements ReportGeneratorService{
	private static final Logger LOGGER = Logger
			.getLogger(ExtentHtmlReportService.class.getName());

	ExtentSparkReporter htmlReporter = null;
	ReportConfig reportConfig = null;

	public ExtentHtmlReportService() {	}

	public File generateReport(Report report, ConfigProperties configProperties) {
		// Stays null if anything fails before getReportFile returns, and null is then what the
		// caller receives.
		File file = null;
		try {
			/* Initialize the html reporter */
			reportConfig = this.convert(configProperties);
			file = this.getReportFile(report);
			
			// With one argument, isAnyEmpty is true when the name is null or empty; the file name
			// is used instead, for example "default_.html".
			if (StringUtils.isAnyEmpty(reportConfig.getReportName()))
				reportConfig.setReportName(file.getName());
			htmlReporter = new ExtentSparkReporter(file);
			ExtentReports extent = new ExtentReports();
			extent.attachReporter(htmlReporter);
			/* configuration items to change the look and feel */
			/* Add content, manage tests etc */
			htmlReporter.config().setDocumentTitle(reportConfig.getDocumentTitle());
			htmlReporter.config().setReportName(reportConfig.getReportName());
			htmlReporter.config().setTheme(getTheme(reportConfig.getTheme()));
			
			
			
			// The run's start and end times come from the execution report, not from when the
			// Extent objects were created.
			extent.getReport().setStartTime(report.getExecutionReport().getStartDateTime());
			extent.getReport().setEndTime(report.getExecutionReport().getEndDateTime());
			
			setTest(extent, report, reportConfig);
			
			
			LOGGER.info(" Flushing Extent Report to "+file.getAbsolutePath());
			// The HTML is written to the file only here; any step above that throws skips the
			// flush and leaves no report written.
			extent.flush();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to create extent report ", e);
		}
		return file;
	}

	/*
	 * work out theme type
	 */
	private Theme getTheme(String theme) {
		// Only "DARK" in any letter case selects the dark theme; null or any other value gives the
		// standard theme.
		if (theme != null && theme.equalsIgnoreCase("DARK"))
			return Theme.DARK;
		return Theme.STANDARD;
	}

	/*
	 * get File handle of the file where Extent report will be written to
	 */
	private File getReportFile(Report report) {
		// A configured file name wins. Otherwise a name is built from the execution report, or
		// "default_.html" is used when there is none.
		if (reportConfig.getReportFileName() == null) {
			if (report.getExecutionReport() != null)
				reportConfig.setReportFileName(buildFileName(
						".html", report));
			else
				reportConfig.setReportFileName("default_.html");
		}
		
		// With a path set, the folder is created if needed and the file placed inside it; without
		// one, the bare file name resolves against the working directory.
		if(reportConfig.getReportPath() != null) {	
			File reportFolder = Paths.get(reportConfig.getReportPath()).toFile();
			// Missing parent folders are created too. The return value is not checked.
			if (!reportFolder.exists())
				reportFolder.mkdirs();
			
			Path reportFile = Paths.get(reportFolder.getPath(), 
					reportConfig.getReportFileName());
			return reportFile.toFile();
		}
		else {
			return new File(reportConfig.getReportFileName());
		}
		
			
	}

	/**
	 * Produces site_environment_suite_browser_os_time_executionId plus the extension; any null
	 * piece appears as the text "null", because StringBuilder appends it that way.
	 */
	private String buildFileName(String extension, Report report) {
		ExecutionReport executionReport = report.getExecutionReport();
		String suiteName = executionReport.getEnvironmentInfo().getSuite();
		StringBuilder nameBuilder = new StringBuilder();
		nameBuilder.append(executionReport.getSite());
		nameBuilder.append("_");
		nameBuilder.append(executionReport.getEnvironmentInfo()
				.getEnvironment());
		nameBuilder.append("_");
		nameBuilder.append(suiteName);
		nameBuilder.append("_");
		nameBuilder
				.append(executionReport.getEnvironmentInfo().getBrowserName());
		nameBuilder.append("_");
		nameBuilder.append(executionReport.getEnvironmentInfo().getOs());
		nameBuilder.append("_");

		String timeStr = getAppendableCurrentDate();
		nameBuilder.append(timeStr);
		nameBuilder.append("_");
		nameBuilder.append(executionReport.getExecutionId());
		nameBuilder.append(extension);

		return nameBuilder.toString();
	}

	public  String getAppendableCurrentDate() {
		// The pattern gives a four-digit year, an abbreviated month name, a two-digit day, an
		// underscore, hours, minutes and seconds, then the zone abbreviation. The month name and
		// zone text follow the default locale.
		String format = "yyyyMMMdd_HHmmssz";
		Date date = new Date();
		DateFormat df = new SimpleDateFormat(format);
		// convert already defaults REPORT_TIMEZONE to the same zone, so the fallback matters only
		// when no timezone was set, as when the configuration was null.
		if(reportConfig.getReportTimezone() != null)
			df.setTimeZone(TimeZone.getTimeZone(reportConfig.getReportTimezone()));
		else
			df.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		return df.format(date);
	}

	private void setExtentSystemInfo(ExtentReports extent, Report report) {
		if (report.getTestReports() == null || report.getTestReports().isEmpty())
			return;
		
		// System info is taken from the first test report alone; other tests' environments are not
		// consulted.
		EnvironmentInfo info = report.getTestReports().get(0)
				.getEnvironmentInfo();

		if (info != null) {
			// Each entry is added only when its value is non-blank, so missing details leave no
			// empty rows.
			if (StringUtils.isNotBlank(info.getSiteShortName()))
				extent.setSystemInfo("Site Name", info.getSiteShortName());
			if (StringUtils.isNotBlank(info.getSiteURL()))
				extent.setSystemInfo("Site URL", info.getSiteURL());
			if (StringUtils.isNotBlank(info.getAutReleaseVersion()))
				extent.setSystemInfo("AUT Version", info.getAutReleaseVersion());
			if (StringUtils.isNotBlank(info.getTcReleaseVersion()))
				extent.setSystemInfo("TC Version", info.getTcReleaseVersion());
			if (StringUtils.isNotBlank(info.getBrowserName()))
				extent.setSystemInfo("Browser Name", info.getBrowserName());
			if (StringUtils.isNotBlank(info.getBrowserVersion()))
				extent.setSystemInfo("Browser Version", info.getBrowserVersion());
			if (StringUtils.isNotBlank(info.getEnvironment()))
				extent.setSystemInfo("Environment", info.getEnvironment());
			if (StringUtils.isNotBlank(info.getOs()))
				extent.setSystemInfo("OS", info.getOs());
			if (StringUtils.isNotBlank(info.getOsVersion()))
				extent.setSystemInfo("OS Version", info.getOsVersion());

			if (StringUtils.isNotBlank(info.getFormFactor()))
				extent.setSystemInfo("Form Factor", info.getFormFactor());
			if (StringUtils.isNotBlank(info.getDeviceName()))
				extent.setSystemInfo("Device Name", info.getDeviceName());

		}
	}

	private void setTest(ExtentReports extent, Report report, ReportConfig reportConfig)
			throws PropertyNotFoundException {
		if (report.getTestReports() != null && !report.getTestReports().isEmpty()) {
			setExtentSystemInfo(extent, report);

			for (TestReport test : report.getTestReports()) {
				// Error-only mode drops just PASS tests; SKIP, INFO, WARNING, ERROR and FAIL tests
				// are all still reported.
				if (reportConfig != null && reportConfig.isGenerateErrorReportOnly()) {
					// If the setting specifies that the report should be
					// generated only for failed test report then log
					// only failed test report
					if (!test.getStatus().equals(TestStatus.PASS))
						generateExtentReport(extent, test);
				} else {
					generateExtentReport(extent, test);
				}
			}
		}
	}

	private void generateExtentReport(ExtentReports extent, TestReport test) {
		ExtentTest extentTest = extent.createTest(test.getTestName(), test.getTestDescription());
		Map<Object, Object> info = new HashMap<Object, Object>();
		
		// Generate the additional test information
		this.generateAdditionalInfo(test, info);

		// The info list is logged only if at least one of suite, module, groups or priority had a
		// non-blank value.
		if (!info.isEmpty()) {
			String details = MarkupHelper.createUnorderedList(info).getMarkup();
			Log log = this.buildExtentLog(Status.INFO, details, null, null, test.getStartDateTime());
			extentTest.getModel().addLog(log);
		}

		extentTest.getModel().setStartTime(test.getStartDateTime());
		extentTest.getModel().setEndTime(test.getEndDateTime());
		
		// Log the steps within the test
		logSteps(test.getSteps(), extentTest);
		
		//get test status
		Status testStatus = this.getExtentTestStatus(test.getStatus());
		String statusStrtoPrint = "failed";
		// The word is "passed" only when the Extent test's current status is PASS and the mapped
		// status is not FAIL. For example, a PASS Extent test with a SKIP result prints "passed",
		// while an ERROR result prints "failed".
		if (extentTest.getStatus() == Status.PASS && testStatus != Status.FAIL){
			statusStrtoPrint = "passed";
		}

		
		//test & status + exception
		String message = MessageFormat.format("The test {0}  {1}", test.getTestName(), statusStrtoPrint);
		
		//log result 
		Log log = this.buildExtentLog(testStatus, message, test.getExceptionInfo(), test.getAttachment(), test.getEndDateTime());
		extentTest.getModel().addLog(log);


		// Set after all logs are added, so the test ends with the mapped result status; the end
		// time is set again after the result log.
		extentTest.getModel().setStatus(testStatus);
		extentTest.getModel().setEndTime(test.getEndDateTime());
	}

	// Generate the additional test information: suite, module,
	// groups and priority
	private void generateAdditionalInfo(TestReport test, Map<Object, Object> info) {
		
		// Each value is added only when non-blank, keyed by its display label.
		this.log(test.getSuiteName(),"Suite name",info);
		this.log(test.getModuleName(),"Test belong to module",info);
		// Groups are rendered with Arrays.toString, so groups smoke and ui become "[smoke, ui]".
		if ( test.getTestGroups()!= null && test.getTestGroups().length > 0)
			this.log(Arrays.toString(test.getTestGroups()),"Test belong to groups",info);
		this.log(test.getPriority(),"Test has priority",info);
	}
	
	private void log(String value, String key, Map<Object, Object> info)
	{
		// The leading space separates the value from its label in the rendered list.
		if ( StringUtils.isNotBlank(value))
			info.put(key," " +value);
	}

	


	private Status getExtentTestStatus(TestStatus status) {
		// INFO is the fallback for null or any status not listed; ERROR and FAIL both map to FAIL.
		Status extentStatus = Status.INFO;
		if (status == TestStatus.ERROR)
			extentStatus = Status.FAIL;
		else if (status == TestStatus.FAIL)
			extentStatus = Status.FAIL;
		else if (status == TestStatus.INFO)
			extentStatus = Status.INFO;
		else if (status == TestStatus.PASS)
			extentStatus = Status.PASS;
		else if (status == TestStatus.SKIP)
			extentStatus = Status.SKIP;
		else if (status == TestStatus.WARNING)
			extentStatus = Status.WARNING;

		return extentStatus;
	}

	private void logSteps(List<StepInfo> stepInfoList, ExtentTest extentTest) {
		if (stepInfoList != null && stepInfoList.size() > 0) {

			for (StepInfo step : stepInfoList) {
				// A null description adds nothing after the space, so step "Login" with no
				// description gives "Login ". The step is skipped only when the whole text is
				// blank, for example an empty name with no description.
				String details = step.getStepName()
						+ " "
						+ (step.getStepDescription() != null ? step
								.getStepDescription() : "");

				if (StringUtils.isNoneBlank(details)) {
					Log log = this.buildExtentLog(this.getExtentTestStatus(step.getStepStatus())
							,details, step.getStepException(), step.getStepMedia(),step.getEndDateTime());
					extentTest.getModel().addLog(log);
				}
			}
		}
	}

	/**
	 * Status is always set; timestamp, details, exception and screenshot are attached only when
	 * present.
	 */
	private Log buildExtentLog(Status status, String details,
			ExceptionInfo chExceptionInfo, MediaInfo mediaInfo, Date timeStamp){
		// Local variables
		Media media = null;

		// Build the Extent log
		Log log = Log.builder().status(status)
				.build();

		// Set TimeStamp
		if (timeStamp != null)
			log.setTimestamp(timeStamp);

		// Add the details
		if (StringUtils.isNoneBlank(details))
			log.setDetails(details);

		// Add the exception information
		com.aventstack.extentreports.model.ExceptionInfo extentExceptionInfo = this.buildExtentExceptionInfo(chExceptionInfo);

		// Add the exception details
		if (extentExceptionInfo != null)
			log.setException(extentExceptionInfo);

		// Add the media
		media = this.buildExtentMedia(mediaInfo);

		if (media != null)
			log.addMedia(media);

		return log;

	}

	// Build extent media
	private Media buildExtentMedia(MediaInfo mediaInfo) {
		Media media = null;
		if (mediaInfo != null) {
			// Only base64 screenshots become media; a MediaInfo without base64 content adds
			// nothing to the log.
			if (StringUtils.isNotEmpty(mediaInfo.getBase64())) {
				media = MediaEntityBuilder
						.createScreenCaptureFromBase64String(mediaInfo.getBase64()).build();
			}
		}
		return media;
	}

	// This method builds the exception information. This will help enforcing the way 
	// the exception information will be presented within the extent report.
	private com.aventstack.extentreports.model.ExceptionInfo buildExtentExceptionInfo(ExceptionInfo chExceptionInfo) {
		com.aventstack.extentreports.model.ExceptionInfo extentExceptionInfo = null;
		if (chExceptionInfo != null) {
			// Exception info is attached when either the message or the stack trace is non-empty,
			// so a stack trace alone is enough.
			if (StringUtils.isNotEmpty(chExceptionInfo.getExceptionMessage())
					|| StringUtils.isNotEmpty(chExceptionInfo.getStackTrace())) {
				extentExceptionInfo = new com.aventstack.extentreports.model.ExceptionInfo(null,
						chExceptionInfo.getExceptionMessage(), chExceptionInfo.getStackTrace());
			}
		}
		return extentExceptionInfo;
	}

	// Extract all the properties that are used to configure the extent report generation
	private ReportConfig convert(ConfigProperties config) {
		// With a null configuration this returns a ReportConfig with none of the values below set.
		ReportConfig reportConfig = new ReportConfig();
		if (config != null) {

			reportConfig.setTheme(this.getProperty(config, "THEME", "STANDARD"));
			reportConfig.setDocumentTitle(this.getProperty(config,
					"DOCUMENT_TITLE", "Test Report"));
			// parseBoolean is true only for "true" in any case; every other value, the default
			// included, disables error-only mode.
			reportConfig.setGenerateErrorReportOnly(Boolean
					.parseBoolean(this.getProperty(config,"GENERATE_ERRORREPORT_ONLY", "FALSE")));
			// A null default lets getReportFile build the file name from the execution report.
			reportConfig.setReportFileName(this.getProperty(config,"EXTENT_REPORT_FILE_NAME", null)); 
			  
			reportConfig.setReportPath(this.getExtentReportPath(config));
			
			// A null default makes generateReport fall back to the file's own name.
			reportConfig.setReportName(this.getProperty(config,"EXTENT_REPORT_NAME", null)); 
			reportConfig.setReportTimezone(this.getProperty(config,"REPORT_TIMEZONE", "America/New_York")); 
			
		}
		return reportConfig;
	}
	
	// Generate the report path based on the specified property
	// settings
	private String getExtentReportPath(ConfigProperties config)
	{
		String reportPathExternal =this.getProperty(config,"REPORT_PATH_EXTERNAL", null); 
		String reportControlParameter =this.getProperty(config,"LOGFILE_CONTROL", null); 
	
		// The external path is used only when it is non-blank and LOGFILE_CONTROL equals "server"
		// ignoring case; "/data/out" with "server" gives the absolute path "/data/out/extent".
		// Otherwise the report goes to an extent folder under REPORTS_HOME.
		if ( (reportPathExternal != null) &&  !StringUtils.isEmpty(reportPathExternal.trim()) && 
				(reportControlParameter != null) && reportControlParameter.equalsIgnoreCase("server"))
			return Paths.get(reportPathExternal, "extent").toFile().getAbsolutePath();
	
		return Paths.get(ReportConstants.REPORTS_HOME, "extent").toFile().getAbsolutePath(); 
		
	}

	private String getProperty(ConfigProperties config, String propertyName,
			String defaultValue) {
		String returnValue = defaultValue;
		try {
			// Missing and empty values both yield the default; a missing property raises
			// PropertyNotFoundException, which is logged as a warning rather than rethrown.
			if (StringUtils.isNotEmpty(config.getProperty(propertyName)))
				returnValue = config.getProperty(propertyName);

		} catch (PropertyNotFoundException e) {
			String message = MessageFormat.format("Property {0} not found using default value {1}", propertyName, defaultValue);
			LOGGER.warning(message);
			 
		}
		return returnValue;
	}

}
