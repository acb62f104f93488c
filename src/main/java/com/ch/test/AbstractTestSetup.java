/*
 * Prepares each TestNG suite run and the WebDriver of each test method. setUpRunConfig resolves
 * every run setting from suite parameters, falls back to config or server properties, lowercases
 * os, integration and form factor, and picks a default device for mobile or tablet runs. It stores
 * the result in the static runConfig, then loads the service property cache and initializes
 * runConfig, ending the JVM if either fails. beforeInvocation then builds a driver from that
 * shared runConfig before each method, and afterInvocation quits it. afterInvocation has no
 * annotation, so it runs only when called.
 */
package com.ch.test;

import com.ch.config.RunConfig;
import com.ch.constants.FileConstants;
import com.ch.reports.FrameworkException;
import com.ch.retry.RetryAnalyzerAnnotationTransformerListener;
import com.ch.service.exception.ServiceException;
import com.ch.utils.DriverFactory;
import com.ch.utils.PropertyReader;
import com.ch.utils.PropertyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.WebDriver;
import org.testng.ITestContext;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.Optional;
import org.testng.annotations.Parameters;

public abstract class AbstractTestSetup {
    private static final Logger LOGGER = Logger.getLogger(AbstractTestSetup.class.getName());
    /**
     * Set once at class load, and used to load the service properties cache.
     */
    private static String filePath = FileConstants.CONFIG_HOME + "ch-services.properties";
    /**
     * Static and shared by every instance and thread; it is null until setUpRunConfig runs, and
     * setWebDriver relies on it for every method.
     */
    public static RunConfig runConfig;

    @BeforeSuite(
            alwaysRun = true
    )
    @Parameters({"environment", "formfactor", "integration", "suite", "group", "os", "osVersion", "browser", "autversion", "autURL", "device", "executionId", "siteName", "projectName", "subscriptionKey"})
    public void setUpRunConfig(@Optional String environment, @Optional String formfactor, @Optional String integration, @Optional String suite, @Optional String group, @Optional String os, @Optional String osVersion, @Optional String browser, @Optional String autVersion, @Optional String autURL, @Optional String device, @Optional String executionId, @Optional String siteName, @Optional String projectName, @Optional String subscriptionKey, ITestContext context) throws FrameworkException {
        // Adds the retry listener to the suite before any test method runs.
        context.getSuite().addListener(new RetryAnalyzerAnnotationTransformerListener());
        String loggingConfigPath = PropertyUtil.getInstance().getConfigValue("LOGGING_CONFIG_PATH");
        // A logging file is loaded only when the path is set and the file exists; failures only
        // log a warning, and the current console handler level is logged either way.
        if (!StringUtils.isAllEmpty(loggingConfigPath)) {
            LogManager manager = LogManager.getLogManager();

            try {
                File loggingConfigFile = new File(loggingConfigPath);
                if (loggingConfigFile.exists()) {
                    try (FileInputStream in = new FileInputStream(loggingConfigPath)) {
                        LogManager.getLogManager().readConfiguration(in);
                    }
                }
            } catch (Exception e) {
                LOGGER.warning("Could not read and load logging.properties");
            }

            String property = manager.getProperty("java.util.logging.ConsoleHandler.level");
            LOGGER.info("Logging Level " + property);
        }

        // Fallbacks: os, integration, form factor, browser and app version come from config
        // values, site name, environment and subscription key from server values, and the suite
        // name from TestNG. group, osVersion, autURL, device and projectName have no fallback.
        if (StringUtils.isEmpty(os)) {
            os = PropertyUtil.getInstance().getConfigValue("OS");
        }

        if (StringUtils.isEmpty(integration)) {
            integration = PropertyUtil.getInstance().getConfigValue("INTEGRATION");
        }

        if (StringUtils.isEmpty(formfactor)) {
            formfactor = PropertyUtil.getInstance().getConfigValue("FORM_FACTOR");
        }

        if (StringUtils.isEmpty(browser)) {
            browser = PropertyUtil.getInstance().getConfigValue("BROWSER_NAME");
        }

        if (StringUtils.isEmpty(autVersion)) {
            autVersion = PropertyUtil.getInstance().getConfigValue("RELEASE_VERSION");
        }

        if (StringUtils.isEmpty(executionId)) {
            // A run without an execution id gets "local-" followed by a random UUID, so each such
            // run is unique.
            UUID uuid = UUID.randomUUID();
            executionId = "local-" + uuid.toString();
        }

        if (StringUtils.isEmpty(siteName)) {
            siteName = PropertyUtil.getInstance().getServerValue("SITE_NAME");
        }

        if (StringUtils.isEmpty(environment)) {
            environment = PropertyUtil.getInstance().getServerValue("ENVIRONMENT");
        }

        if (StringUtils.isEmpty(subscriptionKey)) {
            subscriptionKey = PropertyUtil.getInstance().getServerValue("SUBSCRIPTION_KEY");
        }

        if (StringUtils.isEmpty(suite)) {
            suite = context.getSuite().getName();
        }

        if (!StringUtils.isEmpty(os)) {
            os = os.toLowerCase();
        }

        if (!StringUtils.isEmpty(integration)) {
            integration = integration.toLowerCase();
        }

        // Pick a default device for mobile/tablet runs; Sauce Labs defaults apply only if no device is set yet
        if (!StringUtils.isEmpty(formfactor)) {
            formfactor = formfactor.toLowerCase();
            String defaultIosDevice;
            if (formfactor.equalsIgnoreCase("mobile")) {
                defaultIosDevice = PropertyUtil.getInstance().getConfigValue("BS_DEFAULT_IOS_DEVICE");
                String defaultAndroidDevice = PropertyUtil.getInstance().getConfigValue("BS_DEFAULT_ANDROID_DEVICE");
                // Example: form factor "Mobile", os "ios", no device and any integration other
                // than saucelabs gives BS_DEFAULT_IOS_DEVICE; with saucelabs it gives
                // SL_DEFAULT_IOS_DEVICE instead. An os other than ios or android leaves the device
                // empty.
                if (StringUtils.isEmpty(device) && !integration.equalsIgnoreCase("saucelabs")) {
                    if (os.equalsIgnoreCase("ios")) {
                        device = defaultIosDevice;
                    } else if (os.equalsIgnoreCase("android")) {
                        device = defaultAndroidDevice;
                    }
                }

                if (integration.equalsIgnoreCase("saucelabs")) {
                    String defaultSLIosDevice = PropertyUtil.getInstance().getConfigValue("SL_DEFAULT_IOS_DEVICE");
                    String defaultSLAndroidDevice = PropertyUtil.getInstance().getConfigValue("SL_DEFAULT_ANDROID_DEVICE");
                    if (StringUtils.isEmpty(device)) {
                        if (os.equalsIgnoreCase("ios")) {
                            device = defaultSLIosDevice;
                        } else if (os.equalsIgnoreCase("android")) {
                            device = defaultSLAndroidDevice;
                        }
                    }
                }
            } else if (formfactor.equalsIgnoreCase("tablet")) {
                defaultIosDevice = PropertyUtil.getInstance().getConfigValue("BS_TB_DEFAULT_IOS_DEVICE");
                String defaultAndroidDevice = PropertyUtil.getInstance().getConfigValue("BS_TB_DEFAULT_ANDROID_DEVICE");
                if (StringUtils.isEmpty(device) && !integration.equalsIgnoreCase("saucelabs")) {
                    if (os.equalsIgnoreCase("ios")) {
                        device = defaultIosDevice;
                    } else if (os.equalsIgnoreCase("android")) {
                        device = defaultAndroidDevice;
                    }
                }

                if (integration.equalsIgnoreCase("saucelabs")) {
                    String defaultSLIosDevice = PropertyUtil.getInstance().getConfigValue("SL_TB_DEFAULT_IOS_DEVICE");
                    String defaultSLAndroidDevice = PropertyUtil.getInstance().getConfigValue("SL_TB_DEFAULT_ANDROID_DEVICE");
                    if (StringUtils.isEmpty(device)) {
                        if (os.equalsIgnoreCase("ios")) {
                            device = defaultSLIosDevice;
                        } else if (os.equalsIgnoreCase("android")) {
                            device = defaultSLAndroidDevice;
                        }
                    }
                }
            } else {
                // Any other form factor, such as desktop, drops even an explicitly passed device.
                device = null;
            }
        }

        String tcVersion = PropertyUtil.getInstance().getConfigValue("TC_RELEASE_VERSION");
        runConfig = new RunConfig();
        runConfig.setEnvironment(environment);
        runConfig.setFormFactor(formfactor);
        runConfig.setIntegration(integration);
        runConfig.setSuite(suite);
        runConfig.setGroup(group);
        runConfig.setOs(os);
        runConfig.setOsVersion(osVersion);
        runConfig.setBrowser(browser);
        runConfig.setAutVersion(autVersion);
        runConfig.setDevice(device);
        runConfig.setAutURL(autURL);
        runConfig.setExecutionId(executionId);
        runConfig.setProjectName(projectName);
        runConfig.setSiteName(siteName);
        runConfig.setTcVersion(tcVersion);
        runConfig.setSubscriptionKey(subscriptionKey);
        // Must come after runConfig is created, because it writes the test count into it.
        this.setTotalTestMethods(context);
        LOGGER.info(" Total Number of Tests to run " + runConfig.getTotalTestsToRun());

        try {
            // Any failure here ends the JVM with exit code 1, so no test runs with a
            // half-initialized configuration.
            this.initChServicePropertyCache(filePath);
            runConfig.init();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in AbstractTestSetup.beforeSuite", e);
            System.exit(1);
        }

    }

    public void setTotalTestMethods(ITestContext context) {
        LOGGER.fine("called totalTestMethods() AbstractTestSetup class");
        // Counts the methods TestNG reports for the whole suite, not for the single test context
        // passed in.
        runConfig.setTotalTestsToRun(context.getSuite().getAllMethods().size());
    }

    @BeforeMethod(
            alwaysRun = true
    )
    public void beforeInvocation() throws FrameworkException {
        // alwaysRun makes this run even for methods in excluded groups; AbstractTest's beforeTest
        // depends on it by name, so the driver exists before the report is created.
        try {
            LOGGER.fine("called resetWebDriver() from beforeInvocation() in AbstractTestSetup class");
            this.setWebDriver();
        } catch (Exception e) {
            throw new FrameworkException(e);
        }
    }

    private void setWebDriver() throws FrameworkException {
        try {
            // Any error is logged and rethrown here, then wrapped again by beforeInvocation.
            DriverFactory.setWebDriver(runConfig);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to create driver instance", e);
            throw new FrameworkException(e);
        }
    }

    public void afterInvocation() {
        LOGGER.fine("called quitDriver() from afterInvocation() in AbstractTestSetup class");
        // Called by AbstractTest.afterTest after the report is recorded and before it is exported.
        quitDriver();
        LOGGER.info("Driver Quit");
    }

    private static void quitDriver() {
        WebDriver driver = DriverFactory.getDriver();
        // Quits only when a driver exists, so a driver that failed to build does not cause a
        // second error here; setting the local variable to null changes nothing in DriverFactory.
        if (driver != null) {
            driver.quit();
            driver = null;
        }

    }

    private void initChServicePropertyCache(String filePath) throws ServiceException {
        // Called only to set up the reader with the given path; the returned instance is
        // discarded, and a failure comes out as a ServiceException.
        PropertyReader.getInstance(filePath);
    }
}
