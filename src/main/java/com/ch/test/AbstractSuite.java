/*
 * Builds the suite-wide reports once before the suite and closes them after it. setUpReports
 * copies the RunConfig into an EnvironmentInfo, an ExecutionReport and the Report that tests add
 * to. tearDownReports stamps the end, writes the optional HTML report, exports the execution
 * report and optionally saves everything to MongoDB. The fields are static, so every test class in
 * the suite reads the same run.
 */
package com.ch.test;

import com.ch.config.ConfigProperties;
import com.ch.constants.FileConstants;
import com.ch.dao.ExecutionDao;
import com.ch.dao.TestCaseDao;
import com.ch.export.service.ExportService;
import com.ch.model.EnvironmentInfo;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.report.generator.extent.ExtentHtmlReportService;
import com.ch.reports.FrameworkException;
import com.ch.utils.PropertyReader;
import com.ch.utils.PropertyUtil;

import java.util.Date;
import java.util.logging.Logger;

import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeSuite;

/**
 * Suite-wide reports: the execution report, its environment and the Report that every test adds
 * itself to. They are static, as the suite methods run on one instance while every test class
 * reads them.
 */
public abstract class AbstractSuite extends AbstractTestSetup {
    private static final Logger LOGGER = Logger.getLogger(AbstractSuite.class.getName());
    protected static ExecutionReport executionReport;
    protected static EnvironmentInfo environmentInfo;
    protected static Report report;

    /**
     * Builds the reports of the run from the RunConfig that setUpRunConfig made.
     */
    @BeforeSuite(
            alwaysRun = true,
            dependsOnMethods = {"setUpRunConfig"}
    )
    public void setUpReports() {
        // setUpRunConfig has already run, as dependsOnMethods demands, so runConfig holds the
        // suite's values here.
        environmentInfo = new EnvironmentInfo();
        environmentInfo.setSuite(runConfig.getSuite());
        environmentInfo.setEnvironment(runConfig.getEnvironment());
        environmentInfo.setBrowserName(runConfig.getBrowser());
        environmentInfo.setOs(runConfig.getOs());
        environmentInfo.setOsVersion(runConfig.getOsVersion());
        environmentInfo.setFormFactor(runConfig.getFormFactor());
        environmentInfo.setDeviceName(runConfig.getDevice());
        environmentInfo.setSiteShortName(runConfig.getSiteName());
        environmentInfo.setSiteURL(runConfig.getAutURL());
        environmentInfo.setAutReleaseVersion(runConfig.getAutVersion());
        environmentInfo.setTcReleaseVersion(runConfig.getTcVersion());

        // The constructor stamps the start time, so the run's total time is measured from this
        // point.
        executionReport = new ExecutionReport(runConfig.getExecutionId());
        executionReport.setSubscriptionKey(runConfig.getSubscriptionKey());
        executionReport.setSite(runConfig.getSiteName());
        executionReport.setEnvironmentInfo(environmentInfo);
        executionReport.setExpectedTestCounts(runConfig.getTotalTestsToRun());
        // Stays "started" until tearDownReports sets "completed".
        executionReport.setStatus("started");
        report = new Report(executionReport);
    }

    /**
     * Completes the execution report, writes the Extent report when IS_EXTENT_REPORT_ENABLED is
     * true, exports the execution report, and saves the reports to MongoDB when MONGO_DB_ENABLED
     * is true.
     */
    @AfterSuite(
            alwaysRun = true
    )
    public void tearDownReports() throws FrameworkException {
        // The end time and status are set first, so the exported and saved report already carries
        // them.
        executionReport.setEndDateTime(new Date());
        executionReport.setStatus("completed");
        try {
            ExportService exportService = new ExportService(PropertyUtil.getInstance().getConfigValue(FileConstants.SERVICE_PROPERTY_PATH));
            ConfigProperties config = new ConfigProperties(PropertyReader.getAllProperties());
            // Only "true", ignoring case, turns the step on; e.g. "TRUE" does, "yes" does not.
            if ("true".equalsIgnoreCase(PropertyUtil.getInstance().getConfigValue(FileConstants.IS_EXTENT_REPORT_ENABLED))) {
                new ExtentHtmlReportService().generateReport(report, config);
            }
            // Runs after the HTML report, so a failure there means no export and no database save.
            exportService.exportExecutionReport(executionReport);
            if ("true".equalsIgnoreCase(PropertyUtil.getInstance().getConfigValue(FileConstants.MONGO_DB_ENABLED))) {
                new ExecutionDao(config).saveEntity(executionReport);
                // Test reports are saved as one batch, after the execution report they refer to.
                new TestCaseDao(config).saveBatchEntity(report.getTestReports());
            }
        } catch (Exception e) {
            // Any failure in these steps is wrapped here, and the log line below is then skipped.
            throw new FrameworkException(e);
        }
        LOGGER.info("Suite reports completed for execution " + executionReport.getExecutionId());
    }
}
