/*
 * Holds shared path and key strings for the test framework as static constants. Paths are built by
 * plain string concatenation from TEST_HOME, so every directory constant ends with a slash and
 * each file constant hangs off one of them: with test.home unset, TESTDATA_HOME is
 * ./resources/testdata/ and LOGIN_DATA_FILE is ./resources/testdata/LoginTestData.csv. The rest
 * are plain strings: names such as MONGO_DB_IP whose value is their own name, document field names
 * under the metadata heading, and HTML table fragments.
 */
package com.ch.constants;

public class FileConstants {
	
   /**
    * Read once when the class initialises, so later changes to the test.home system property have
    * no effect. The value must end with a path separator, since nothing is inserted between it and
    * resources/: test.home=/opt/run gives /opt/runresources/.
    */
   public static final String TEST_HOME = System.getProperty("test.home", "./");
   /**
    * Each derived path refers only to constants declared above it, matching the textual order in
    * which static fields initialise.
    */
   public static final String RESOURCES_HOME = TEST_HOME + "resources/";
   public static final String TESTDATA_HOME = RESOURCES_HOME + "testdata/";
   public static final String JSON_HOME = RESOURCES_HOME + "jsonfiles/";
   public static final String GEO_LOC = JSON_HOME + "geoloc.json";
   public static final String AUTOIT_HOME = RESOURCES_HOME+"autoit/";
   public static final String TBC_CONTACTUS_AUTOIT = AUTOIT_HOME+"TBC_Contactus.exe";
   public static final String INVALID_ABOUT_YOU_FILE = TESTDATA_HOME + "invalidAboutYou.csv";
   public static final String INVALID_CONTACT_INFO_FILE = TESTDATA_HOME + "invalidContactInfo.csv";
   public static final String INVALID_SIGNIN_USER_FILE = TESTDATA_HOME + "InvalidSignInData.csv";
   public static final String LOGIN_DATA_FILE = TESTDATA_HOME + "LoginTestData.csv";
   public static final String INVALIDLOGIN_DATAFILE = TESTDATA_HOME + "InvalidLoginTestData.csv";
   public static final String CARD_DETAILS_FILE = TESTDATA_HOME + "CreditCardData.csv";
   public static final String GIFT_CARD_DETAILS_FILE = TESTDATA_HOME + "1000$giftcards.csv";
   public static final String LOAD_DATA_FILE = TESTDATA_HOME + "loadData.csv";
   public static final String FORGOT_PWD_DATA_FILE = TESTDATA_HOME + "ForgotPwdTestData.csv";
   public static final String USER_DATA_FILE = TESTDATA_HOME + "UserData.csv";
   public static final String NEWADDRESS_DATA_FILE = TESTDATA_HOME + "AddnewAddress.csv";
   public static final String APO_ADDRESS_DATA_FILE = TESTDATA_HOME + "APOAddress.csv";
   public static final String FPO_ADDRESS_DATA_FILE = TESTDATA_HOME + "FPOAddress.csv";
   public static final String INTERNATIONALADDRESS_DATA_FILE = TESTDATA_HOME + "InternationalAddress.csv";
   public static final String IMAGE_DATA_FILE = TESTDATA_HOME + "ImageText.csv";
   
   
   public static final String BROWSER_NAME = "BROWSER_NAME";
   /**
    * The qualified FileConstants.TESTDATA_HOME is the same value as the bare name used elsewhere;
    * by default this resolves to ./resources/testdata/SignUpData.csv.
    */
   public static final String EMAIL_SIGNUP_DATA_FILE = FileConstants.TESTDATA_HOME + "SignUpData.csv";
   public static final String PROJECT_TITLE = "Project_Title";
   public static final String EMAILS = "EMAILS";
   public static final String EMAILS_USERNAME ="EMAILS_USERNAME";
   public static final String EMAILS_PW = "EMAILS_PW";
   public static final String INVALID_CREATE_ACCOUNT_FILE = TESTDATA_HOME + "InvalidCreateAccount.csv";

   /**
    * Declared after the data files, but only the property file paths near the end depend on it; by
    * default it is ./resources/config/.
    */
   public static final String CONFIG_HOME = RESOURCES_HOME + "config/";
   
   
   
   
   /**
    * HTML fragments: concatenating TRTD_CONTANT, a value, TDTD_CONSTANT, another value and
    * TDTR_CONSTANT gives the two-column row <tr><td>a</td><td>b</td></tr>.
    */
   public static final String EQUALS_CONTANT = " ==== ";
   public static final String FALSE_CONTANT = "false";
   public static final String TD_CONTANT = "</td>";
   public static final String TD_CONTANT1 = "<td>";
   public static final String TRTD_CONTANT = "<tr><td>";
   public static final String TDTD_CONSTANT = "</td><td>";
   public static final String TDTR_CONSTANT = "</td></tr>";
   public static final String LOGFILECONTROL_CONSTANT = "LOGFILE_CONTROL";
   /**
    * Opens an anchor only up to the start of the href value; the URL, closing quote and rest of
    * the tag are appended by whoever uses it.
    */
   public static final String TARGETHREF_CONSTANT = "<a target=\"_blank\" href=\"";
   public static final String ERROR_CONSTANT = "ERROR";
   public static final String FAILED_CONSTANT = "FAIL";
   public static final String BROWSER_VERSION = "browserversion";
   // MetaData constants
   public static final String ATTACHMENT_CONSTANT = "attachment";
   public static final String STACKTRACE_CONSTANT = "stackTrace";
   public static final String SITENAME_CONSTANT = "siteName";
   public static final String ENVDETAILS_CONSTANT = "environmentDetails";
   public static final String EXECUTIONID_CONSTANT = "executionId";
   public static final String RELEASEVERSION_CONSTANT = "releaseVersion";
   public static final String RESULT_CONSTANT = "result";
   public static final String TCNAME_CONSTANT = "testCaseName";
   public static final String TCLASSNAME_CONSTANT = "testClassName";
   public static final String TSUITNAME_CONSTANT = "testSuitName";


   
   
   /**
    * One executable path per browser under AUTOIT_HOME, for example
    * ./resources/autoit/AuthenticationChrome.exe by default.
    */
   public static final	String AUTH_CHROME = AUTOIT_HOME+"AuthenticationChrome.exe";
   public static final String AUTH_FIREFOX = AUTOIT_HOME+"AuthenticationFirefox.exe";
   public static final String AUTH_IE = AUTOIT_HOME+"AuthenticationIE.exe";
   
   //mongo connection properties
   public static final String MONGO_DB_ENABLED = "MONGO_DB_ENABLED";
   public static final String MONGO_DB_IP = "MONGO_DB_IP";
   public static final String MONGO_DB_PORT = "MONGO_DB_PORT";
   public static final String MONGO_DBNAME = "MONGO_DBNAME";
   public static final String MONGO_DESKTOP_COLLECTION = "MONGO_DESKTOP_COLLECTION";
   public static final String MONGO_MOBILE_COLLECTION = "MONGO_MOBILE_COLLECTION";
   public static final String MONGO_TABLET_COLLECTION = "MONGO_TABLET_COLLECTION";
   public static final String MONGO_CRASH_COLLECTION = "MONGO_CRASH_COLLECTION";
   public static final String MONGO_DB_PASSWORD = "MONGO_DB_PASSWORD";
   public static final String MONGO_DB_USERNAME = "MONGO_DB_USERNAME";
   
   //Service call related properties
   public static final String MOOVWEB = "MOOVWEB";
   public static final String SERVICE_PROPERTY_PATH = "SERVICE_PROPERTY_PATH";
   
   
     
   
   public static final String IS_EXTENT_REPORT_ENABLED = "IS_EXTENT_REPORT_ENABLED";
   
   
   // Test property constants
   public static final String IS_UPLOAD_REPORT_ENABLED = "IS_UPLOAD_REPORT_ENABLED";

   public static final String IS_EMAIL_ENABLED = "IS_EMAIL_ENABLED";
   
   /**
    * By default these are ./resources/config/testconfig.properties and
    * ./resources/config/server.properties.
    */
   public static final String TEST_PROPERTY_FILE = CONFIG_HOME+"testconfig.properties";
   public static final String SERVER_PROPERTY_FILE = CONFIG_HOME+"server.properties";
   
   public static final String SWITCH_TO_NEW_VERSION = "SWITCH_TO_NEW_VERSION";
   
}
