/*
 * Keeps one test report per thread and fills it in over the TestNG lifecycle of each test method.
 * Before a method runs, beforeTest (ordered after beforeInvocation) puts a new report in the
 * thread-local and fills in names, priority, module and groups from the method's @Test annotation.
 * After the method, getResultAfterMethod records pass, fail or skip, plus a Base64 screenshot on
 * fail or skip. afterTest depends on it, so the screenshot is taken before afterInvocation quits
 * the driver. afterTest then hands the report to the inherited report object and exports it
 * through ExportService; in between, test code can add steps or start a new report.
 */
package com.ch.test;

import com.ch.export.service.ExportService;
import com.ch.model.ExceptionInfo;
import com.ch.model.MediaInfo;
import com.ch.model.StepInfo;
import com.ch.model.TestReport;
import com.ch.reports.FrameworkException;
import com.ch.service.exception.ServiceException;
import com.ch.status.TestStatus;
import com.ch.utils.DriverFactory;
import com.ch.utils.PropertyUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.testng.ITestContext;
import org.testng.ITestResult;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public abstract class AbstractTest extends AbstractSuite {
    /**
     * Static but per thread, so methods running in parallel on different threads each see their
     * own report; a thread holds one current report at a time, and createTest replaces it.
     */
    private static ThreadLocal<TestReport> testReportThreadLocal = new ThreadLocal<>();
    private static final Logger LOGGER = Logger.getLogger(AbstractTest.class.getName());

    public WebDriver getWebDriver() {
        // Returns whatever DriverFactory holds at call time, which beforeInvocation sets before
        // each method.
        return DriverFactory.getDriver();
    }

    public TestReport getTestReport() {
        return testReportThreadLocal.get();
    }

    public void createTest() throws FrameworkException {
        // The execution id, environment and subscription key come from inherited suite state, so
        // that state must be set up before any test method starts.
        TestReport testReport = new TestReport(this.executionReport.getExecutionId());
        testReport.setEnvironmentInfo(this.environmentInfo);
        testReport.setSubscriptionKey(this.executionReport.getSubscriptionKey());
        testReportThreadLocal.set(testReport);
    }

    @BeforeMethod(
            alwaysRun = true,
            dependsOnMethods = {"beforeInvocation"}
    )
    public void beforeTest(Method method, ITestContext context) throws FrameworkException {
        // The report must exist before it is populated, because every populate method reads it
        // back from the thread-local.
        this.createTest();
        this.populateTestReport(method);
    }

    @AfterMethod(
            alwaysRun = true,
            dependsOnMethods = {"getResultAfterMethod"}
    )
    public void afterTest() throws FrameworkException {
        try {
            // By the time this runs, getResultAfterMethod has already stored the status and any
            // screenshot on this report.
            TestReport testReport = this.getTestReport();
            report.createTestReport(testReport);
            // The driver is quit only after the report has been handed over, and before the
            // export, which needs no driver.
            this.afterInvocation();
            this.processTestReport(testReport);
        } catch (ServiceException e) {
            throw new FrameworkException(e);
        }
    }

    @AfterMethod(
            alwaysRun = true
    )
    public void getResultAfterMethod(ITestResult result) {
        try {
            TestReport testReport = this.getTestReport();
            // Any other result status leaves the report's status unchanged.
            if (result.getStatus() == ITestResult.FAILURE) {
                testReport.setStatus(TestStatus.FAIL, result.getThrowable());
                testReport.setAttachment(new MediaInfo(this.takeScreenShot()));
            } else if (result.getStatus() == ITestResult.SKIP) {
                testReport.setStatus(TestStatus.SKIP, result.getThrowable());
                testReport.setAttachment(new MediaInfo(this.takeScreenShot()));
            } else if (result.getStatus() == ITestResult.SUCCESS) {
                testReport.setStatus(TestStatus.PASS);
            }
        } catch (Exception e) {
            // Catches everything, so a missing report or a failed status update is also only
            // logged here and does not stop afterTest.
            LOGGER.warning("Issue taking screen shot " + e.getMessage());
        }

    }

    public String takeScreenShot() {
        // Casts the current driver to TakesScreenshot, so a driver without that capability throws;
        // getResultAfterMethod catches that.
        return ((TakesScreenshot)DriverFactory.getDriver()).getScreenshotAs(OutputType.BASE64);
    }

    /**
     * Closes and exports the current report, then starts a new one on the same thread. This lets
     * one method record more than one report; the driver stays open for the rest of the method.
     */
    public void createTestReport(String testId, String suiteName, String testName, String moduleName, String description, String priority, String[] grps, TestStatus status, Exception e, String base64EncodedImg) throws FrameworkException {
        try {
            // Export must happen before createTest, because afterwards getTestReport returns the
            // new, empty report.
            report.createTestReport(this.getTestReport());
            this.processTestReport(this.getTestReport());
        } catch (ServiceException ex) {
            throw new FrameworkException(ex);
        }
        // From here on, later step and populate calls on this thread go to the new report;
        // afterTest will export this one at the end of the method.
        this.createTest();
        this.populateTestReport(testId, suiteName, testName, moduleName, description, priority, grps, status, e, base64EncodedImg);
    }

    private void populateTestReport(Method method) throws FrameworkException {
        String moduleName = null;
        String priority = null;
        String[] groupsArray = null;
        String description = null;
        Test testAnnotation = method.getAnnotation(Test.class);
        ArrayList<String> groups = new ArrayList<>();
        TestReport testReport = this.getTestReport();

        // Priority groups (P1-P3) set the priority; any group other than Regression/Smoke is taken as the module
        for(int i = 0; i < testAnnotation.groups().length; ++i) {
            groups.add(testAnnotation.groups()[i]);
            if (!testAnnotation.groups()[i].equalsIgnoreCase("P1") && !testAnnotation.groups()[i].equalsIgnoreCase("P2") && !testAnnotation.groups()[i].equalsIgnoreCase("P3")) {
                if (!testAnnotation.groups()[i].equalsIgnoreCase("Regression") && !testAnnotation.groups()[i].equalsIgnoreCase("Smoke")) {
                    moduleName = testAnnotation.groups()[i];
                }
            } else {
                priority = testAnnotation.groups()[i].trim();
            }
        }

        if (groups != null && !groups.isEmpty()) {
            groupsArray = Arrays.copyOf(groups.toArray(), groups.size(), String[].class);
            testReport.setTestGroups(groupsArray);
        }

        description = testAnnotation.description();
        String suiteName = testAnnotation.suiteName();
        String testName = testAnnotation.testName();
        // Without an explicit suite name, the declaring class's simple name is used; without a
        // test name, the method name is used.
        if (StringUtils.isEmpty(suiteName)) {
            Class<?> clazz = method.getDeclaringClass();
            if (clazz != null) {
                suiteName = clazz.getSimpleName();
            }
        }

        if (StringUtils.isEmpty(testName)) {
            testName = method.getName();
        }

        // Test id, status, exception and image are null at this point; the status is set later by
        // getResultAfterMethod or by test code.
        this.populateTestReport(null, suiteName, testName, moduleName, description, priority, groupsArray, null, null, null);
    }

    public void populateTestReport(String testId, TestStatus status, Exception e, String base64EncodedImg) throws FrameworkException {
        // Passes a null description so that the description already on the report is kept.
        this.populateTestReport(testId, null, status, e, base64EncodedImg);
    }

    public void populateTestReport(String testId, String description, TestStatus status, Exception e, String base64EncodedImg) throws FrameworkException {
        TestReport testReport = this.getTestReport();
        testReport.setTestId(testId);
        // A null description leaves the current one as it is; an empty string from the
        // annotation's default still replaces it.
        if (description != null) {
            testReport.setTestDescription(description);
        }

        if (e != null) {
            testReport.setStatus(status, e);
        } else {
            testReport.setStatus(status);
        }

        if (base64EncodedImg != null) {
            // Any failure while building the media, such as unusable image data, comes back as a
            // FrameworkException.
            try {
                testReport.setAttachment(new MediaInfo(base64EncodedImg));
            } catch (Exception exception) {
                throw new FrameworkException(exception);
            }
        }

    }

    public void populateTestReport(String testId, String suiteName, String testName, String moduleName, String description, String priority, String[] grps, TestStatus status, Exception e, String base64EncodedImg) throws FrameworkException {
        // Overwrites every identity field, including with nulls, then sets id, description, status
        // and media through the shorter overload.
        TestReport testReport = this.getTestReport();
        testReport.setTestName(testName);
        testReport.setSuiteName(suiteName);
        testReport.setPriority(priority);
        testReport.setModuleName(moduleName);
        testReport.setTestGroups(grps);
        this.populateTestReport(testId, description, status, e, base64EncodedImg);
    }

    public void populateSteps(String stepName, TestStatus status, String base64EncodedImg) throws FrameworkException {
        this.populateSteps(stepName, status, null, base64EncodedImg);
    }

    public void populateSteps(String stepName, TestStatus status, Exception e, String base64EncodedImg) throws FrameworkException {
        TestReport testReport = this.getTestReport();
        // The step is created and attached by the report itself; this method only adds an optional
        // exception and image to the returned step.
        StepInfo info = testReport.createStepInfo(stepName, status);
        if (e != null) {
            ExceptionInfo stepException = new ExceptionInfo(e);
            info.setStepException(stepException);
        }

        if (base64EncodedImg != null) {
            try {
                // The same image is stored twice, as separate MediaInfo objects: once as the
                // report's attachment and once as the step's media.
                testReport.setAttachment(new MediaInfo(base64EncodedImg));
                info.setStepMedia(new MediaInfo(base64EncodedImg));
            } catch (Exception exception) {
                throw new FrameworkException(exception);
            }
        }

    }

    private void processTestReport(TestReport executionReport) throws ServiceException, FrameworkException {
        // Exports the thread's current report through an ExportService built from the configured
        // SERVICE_PROPERTY_PATH value.
        TestReport testReport = this.getTestReport();
        String filePath = PropertyUtil.getInstance().getConfigValue("SERVICE_PROPERTY_PATH");
        ExportService reportService = new ExportService(filePath);
        reportService.exportTestReport(testReport);
    }

    /**
     * Gates writing in log; when false, process serializes the report but nothing is written.
     */
    boolean logAPI=true;
    private void process(TestReport testReport) {
        // Indented JSON; PROPAGATE_TRANSIENT_MARKER makes Jackson leave out every property backed
        // by a transient field, including its getter.
        ObjectMapper mapper = new ObjectMapper();
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);

        try {
            String req = mapper.writeValueAsString(testReport);
            this.log(req, "test-report");
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

    }

    private void log(String json, String type) {
        FileWriter file = null;

        try {
            if (this.logAPI) {
                // Writes to an "api" folder under the working directory, made with mkdir, which
                // does not create missing parent folders.
                File folder = Paths.get(".", "api").toFile();
                if (!folder.exists()) {
                    folder.mkdir();
                }

                // The pattern uses a short time zone. Two calls within the same
                // second give the same name and overwrite the file.
                String format = "yyyyMMMdd_HHmmssz";
                Date date = new Date();
                DateFormat df = new SimpleDateFormat(format);
                String timeStr = df.format(date);
                // The file name is the type, "_log_" and the timestamp, for example
                // test-report_log_<timestamp>.json.
                Path apiFile = Paths.get(folder.getPath(), type + "_log_" + timeStr + ".json");
                file = new FileWriter(apiFile.toFile());
                file.write(json);
                LOGGER.log(Level.INFO, "API data logged to " + apiFile.toFile().getAbsolutePath());
            }
        } catch (Exception ex) {
            // Any failure, including one opening or writing the file, is only logged, so reporting
            // goes on.
            LOGGER.log(Level.WARNING, "Error in HttpStoreService.log", ex);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Error closing file in HttpStoreService.log", e);
                }
            }

        }

    }
}
