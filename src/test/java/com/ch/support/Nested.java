package com.ch.support;

import com.ch.constants.FileConstants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

/**
 * Runs test classes as a TestNG suite of their own, as a user's testng.xml would, and changes the
 * test settings of the tests' copy of resources/ (surefire's test.home).
 */
public final class Nested {

	private Nested() {
	}

	public static TestListenerAdapter run(Map<String, String> parameters, Class<?>... classes) {
		XmlSuite suite = new XmlSuite();
		suite.setName("NestedSuite");
		suite.setParameters(parameters);
		XmlTest test = new XmlTest(suite);
		test.setName("NestedTest");
		List<XmlClass> xmlClasses = new ArrayList<>();
		for (Class<?> c : classes) {
			xmlClasses.add(new XmlClass(c));
		}
		test.setXmlClasses(xmlClasses);
		TestNG testng = new TestNG(false);
		testng.setXmlSuites(List.of(suite));
		testng.setOutputDirectory("target/nested-output");
		testng.setVerbose(0);
		TestListenerAdapter results = new TestListenerAdapter();
		testng.addListener(results);
		testng.run();
		return results;
	}

	/**
	 * Sets a key of testconfig.properties (null removes it) and returns its former value.
	 */
	public static String setConfig(String key, String value) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(FileConstants.TEST_PROPERTY_FILE)) {
			properties.load(in);
		}
		String old = properties.getProperty(key);
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
		try (OutputStream out = new FileOutputStream(FileConstants.TEST_PROPERTY_FILE)) {
			properties.store(out, null);
		}
		return old;
	}
}
