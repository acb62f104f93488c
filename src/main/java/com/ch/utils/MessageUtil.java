package com.ch.utils;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Builds short fixed English status messages. Each method formats one argument into a US-locale
 * MessageFormat pattern.
 */
public class MessageUtil {

    /**
     * @param component
     * @return "component" is displayed
     */
    public static String isDisplayed(String component){
        // In MessageFormat a single quote starts a quoted section, so an apostrophe added to any
        // pattern here must be doubled.
        String pattern = "{0} is displayed.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        // A null argument is written as the text "null" instead of throwing.
        return formatter.format(new Object[] {component});
    }
    
    /**
     * @param component
     * @return "component" is not displayed
     */
    public static String isNotDisplayed(String component){
        String pattern = "{0} is not displayed.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {component}));
    }
    
    /**
     * @param component
     * @return "component" is clicked
     */
    public static String isClicked(String component){
        String pattern = "{0} is clicked.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {component}));
    }

    /**
     * @param component
     * @return "component" is not clicked
     */
    public static String isNotClicked(String component){
        String pattern = "{0} is not clicked.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {component}));
    }

    /**
     * @param string
     * @return string is present
     */
    public static String stringIsPresent(String string) {
        // The argument is inserted as given, so for a non-String value the US locale would set how
        // numbers are formatted.
        String pattern = "{0} is present.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }

    /**
     * @param string
     * @return string is not present
     */
    public static String stringIsNotPresent(String string) {
        String pattern = "{0} is not present.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }
    
    /**
     * @param string
     * @return string is present on page
     */
    public static String titleIsPresent(String string) {
        String pattern = "Title {0} is present on page.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }
    
    /**
     * @param string
     * @return string is not present on page
     */
    public static String titleIsNotPresent(String string) {
        String pattern = "Title {0} is not present on page.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }
    
    /**
     * @param string
     * @return string is present on page
     */
    public static String tagIsPresent(String string) {
        String pattern = "Tag {0} is present on page.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }
    
    /**
     * @param string
     * @return string is not present on page
     */
    public static String tagIsNotPresent(String string) {
        String pattern = "Tag {0} is not present on page.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }
    
    /**
     * @param string
     * @return string is present on page
     */
    public static String labelIsPresent(String string) {
        String pattern = "Label {0} is present on page.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }
    
    /**
     * @param string
     * @return string is not present on page
     */
    public static String labelIsNotPresent(String string) {
        String pattern = "Label {0} is not present on page.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }
     
    /**
     * @param string
     * @return string is present on page
     */
    public static String linkIsPresent(String string) {
        String pattern = "Link {0} is present on page.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }
    
    /**
     * @param string
     * @return string is not present on page
     */
    public static String linkIsNotPresent(String string) {
        String pattern = "Link {0} is not present on page.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }
    
    /**
     * @param string
     * @return string is present on page
     */
    public static String locatorIsPresent(String string) {
        String pattern = "Locator {0} is present on page.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }
    
    /**
     * @param string
     * @return string is not present on page
     */
    public static String locatorIsNotPresent(String string) {
        String pattern = "Locator {0} is not present on page.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }
    
	/**
     * @param string
     * @return page loaded
     */
    public static String pageLoaded(String string) {
        // The argument comes first here, as in "Home page loaded.", unlike the Title, Tag, Label,
        // Link and Locator messages, which start with a fixed word.
        String pattern = "{0} page loaded.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }
    
    /**
     * @param string
     * @return page not loaded
     */
    public static String pageNotLoaded(String string) {
        String pattern = "{0} page not loaded.";
        MessageFormat formatter = new MessageFormat(pattern, Locale.US);
        return (formatter.format(new Object[] {string}));
    }
    
 }
