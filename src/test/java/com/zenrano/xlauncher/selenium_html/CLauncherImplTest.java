package com.zenrano.xlauncher.selenium_html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenrano.xagent.launcher.CReturnStatus;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class CLauncherImplTest
{
  private final Map<String, Map<String, String>> configuration = new LinkedHashMap<>();
  private final CLauncherImpl launcher = new CLauncherImpl();
  
  CLauncherImplTest()
  {
    configuration.put("General", new LinkedHashMap<>(Map.of("Test root path", "/tests")));
    configuration.put("Selenium - Html", new LinkedHashMap<>(Map.of("Java install path", System.getProperty("java.home"),
        "Server JAR path", "selenium-server.jar", "Server options", "", "Run type", "Test suites",
        "Browser", "googlechrome", "Domain URL", "http://127.0.0.1/")));
    configuration.put("Attachments", new LinkedHashMap<>(Map.of("Additional attachments path", "")));
    launcher.setConfiguration(configuration);
  }
  
  @Test
  void initializeWithEveryParameterSucceeds()
  {
    assertEquals(1, launcher.initialize(1, "sut", "").getStatus());
  }
  
  @Test
  void initializeWithAMissingParameterFailsNamingIt()
  {
    configuration.get("Selenium - Html").remove("Domain URL");
    CReturnStatus result = launcher.initialize(1, "sut", "");
    assertEquals(2, result.getStatus());
    assertEquals(2, result.getSteps().get(0).getStatus());
    String message = result.getSteps().get(0).getMessage();
    assertTrue(message.startsWith("Exception during initialize: ") && message.contains("Domain URL"), message);
  }
  
  @Test
  void preRunPostRunAndTerminateSucceed()
  {
    launcher.initialize(1, "sut", "");
    assertEquals(1, launcher.preRun(1, "", "suite", new Vector<>(), "").getStatus());
    assertEquals(1, launcher.postRun(1, "", "suite").getStatus());
    assertEquals(1, launcher.terminate().getStatus());
  }
}
