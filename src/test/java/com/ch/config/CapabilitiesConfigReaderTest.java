package com.ch.config;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.expectThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.openqa.selenium.grid.config.ConfigException;
import org.testng.annotations.Test;

public class CapabilitiesConfigReaderTest {

	@Test
	public void specificFileWinsAndDefaultFileIsTheFallback() throws Exception {
		Path dir = Files.createTempDirectory("caps");
		Files.writeString(dir.resolve("default.mobile.config.json"), "{\"browserName\":\"default\"}");
		Map<String, Object> fallback = CapabilitiesConfigReader.readMobileConfigJson(dir.toString());
		assertEquals(fallback.get("browserName"), "default");

		Files.writeString(dir.resolve("mobile.config.json"), "{\"browserName\":\"own\"}");
		assertEquals(CapabilitiesConfigReader.readMobileConfigJson(dir.toString()).get("browserName"), "own");
	}

	@Test
	public void badJsonOrNoFileIsAConfigException() throws Exception {
		Path dir = Files.createTempDirectory("caps");
		Files.writeString(dir.resolve("tablet.config.json"), "{\"browserName\": ");
		ConfigException bad = expectThrows(ConfigException.class, () -> CapabilitiesConfigReader.readTabletConfigJson(dir.toString()));
		assertEquals(bad.getMessage(), "Error reading config file tablet.config.json");
		ConfigException none = expectThrows(ConfigException.class, () -> CapabilitiesConfigReader.readWebConfigJson(dir.toString()));
		assertEquals(none.getMessage(), "Error reading config file default.desktop.config.json");
	}
}
