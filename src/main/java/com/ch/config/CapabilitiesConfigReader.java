/*
 * Loads a capabilities map for desktop, mobile or tablet runs from a JSON file in a given config
 * directory. Each public reader joins the directory with a specific file name and a
 * default-prefixed fallback name and passes both to readJsonFile, which uses the specific file if
 * it exists and the fallback otherwise, then parses it with Jackson into a map. Any read or parse
 * failure, including a missing fallback, comes back as a ConfigException.
 */
package com.ch.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.grid.config.ConfigException;

/**
 * Reads desktop, mobile and tablet capability config JSON files, falling back
 * to the default file when the specific one does not exist.
 */
public class CapabilitiesConfigReader {

  private static Logger LOGGER = Logger.getLogger(CapabilitiesConfigReader.class.getName());

  /**
   * Reads desktop.config.json: configPath conf gives conf/desktop.config.json, with
   * conf/default.desktop.config.json as the fallback.
   */
  public static Map<String, Object> readWebConfigJson(String configPath) throws ConfigException {
     LOGGER.fine("Reading web.config.json from path " + configPath);
    Path path = Paths.get(configPath, "desktop.config.json");
    Path defaultPath = Paths.get(configPath, "default.desktop.config.json");
    return readJsonFile(path, defaultPath);
  }
  
  public static Map<String, Object> readMobileConfigJson(String configPath) throws ConfigException {
	    LOGGER.fine("Reading mobile.config.json from path " + configPath);
	    Path path = Paths.get(configPath, "mobile.config.json");
	    Path defaultPath = Paths.get(configPath, "default.mobile.config.json");
	    return readJsonFile(path, defaultPath);
	  }
  
  public static Map<String, Object> readTabletConfigJson(String configPath) throws ConfigException {
	    LOGGER.fine("Reading tablet.config.json from path " + configPath);
	    Path path = Paths.get(configPath, "tablet.config.json");
	    Path defaultPath = Paths.get(configPath, "default.tablet.config.json");
	    return readJsonFile(path, defaultPath);
	  }
  
  
  private static Map<String, Object> readJsonFile(Path path, Path defaultPath) throws ConfigException {
    File file = path.toFile();
    try {
    	LOGGER.info("Reading file "+path.toUri() );
    	 // Only the specific file's existence is checked; the fallback is opened unchecked, so if
    	 // it is also absent FileReader throws and the catch below turns that into a
    	 // ConfigException.
    	 if( !file.exists() ) {
    		 file = defaultPath.toFile();
    		 String message = MessageFormat.format("Configuration file {0} does not existing using defaults", path.toUri());
    		 LOGGER.info(message);
    	 }
        Map<String, Object> retValue;
        try (Reader reader = new FileReader(file)) {
            // The JSON must have an object at top level to bind to a map; a file holding just null
            // yields a null map, which is returned as is.
            retValue = new ObjectMapper().readValue(reader, HashMap.class);
        }
        if( retValue!= null )
        	LOGGER.fine("Returning Map "+ retValue.toString());
        else
        	LOGGER.info("Returning Map is Null"+ retValue);
        
        return retValue;
    } catch (Exception e) {
      // When the fallback was chosen, file already points at it, so the message names the fallback
      // file.
      LOGGER.log(Level.SEVERE,"Error reading config file " + file.getName(),e);
      throw new ConfigException("Error reading config file " + file.getName(), e);
    }
  }
}
