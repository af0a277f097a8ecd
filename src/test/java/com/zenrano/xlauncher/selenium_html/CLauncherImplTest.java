/*
 * Drives CLauncherImpl through the agent's calls with a real Selenium run, serving page.html from
 * src/test/selenium over a loopback HTTP server. The server is started once for the class, and
 * each test instance builds its own configuration that points at the server's port and at a fresh
 * temporary attachments folder. Tests change that map after setConfiguration, so they rely on the
 * launcher reading the same map object rather than a copy. The checks read status 1 as passed and
 * 2 as failed, for both a whole call and its steps.
 */
package com.zenrano.xlauncher.selenium_html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenrano.xagent.launcher.CReturnStatus;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the launcher with the stand-in agent against the real Selenium server and Chromium. */
class CLauncherImplTest
{
  /**
   * This is resolved against the working directory, so the tests must run from the project root.
   */
  private static final Path DATA = Path.of("src/test/selenium").toAbsolutePath();
  private static HttpServer domain;
  private final Map<String, Map<String, String>> configuration = new LinkedHashMap<>();
  private final CLauncherImpl launcher = new CLauncherImpl();
  private final Path attachments;
  
  @BeforeAll
  static void serveDomain() throws IOException
  {
    // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
    domain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    domain.createContext("/page.html", exchange -> {
      byte[] page = Files.readAllBytes(DATA.resolve("page.html"));
      // A HEAD request gets only the headers. Passing -1 to sendResponseHeaders declares that no
      // body follows, while a GET declares page.length and then writes the bytes.
      boolean head = exchange.getRequestMethod().equals("HEAD");
      exchange.getResponseHeaders().set("Content-Type", "text/html");
      exchange.sendResponseHeaders(200, head ? -1 : page.length);
      if(!head) exchange.getResponseBody().write(page);
      exchange.close();
    });
    domain.start();
  }
  
  @AfterAll
  static void stopDomain()
  {
    // A delay of 0 stops the server without waiting for exchanges that are still open.
    domain.stop(0);
  }
  
  /**
   * JUnit creates an instance for each test, so each test gets its own empty attachments folder
   * and a configuration it can edit without affecting the others.
   */
  CLauncherImplTest(@TempDir Path attachments)
  {
    this.attachments = attachments;
    configuration.put("General", new LinkedHashMap<>(Map.of("Test root path", DATA.toString())));
    configuration.put("Selenium - Html", new LinkedHashMap<>(Map.of("Java install path", System.getProperty("java.home"),
        "Server JAR path", Path.of("target/selenium-server.jar").toAbsolutePath().toString(), "Server options", "-timeout 60",
        "Run type", "Test suites", "Browser", "googlechrome " + DATA.resolve("chromium.sh"),
        "Domain URL", "http://127.0.0.1:" + domain.getAddress().getPort() + "/")));
    configuration.put("Attachments", new LinkedHashMap<>(Map.of("Additional attachments path", attachments.toString())));
    launcher.setConfiguration(configuration);
  }
  
  /**
   * This first checks that initialize succeeds, so a configuration error cannot show up as a plain
   * run failure. It then runs the suite passed in as the test name, with an empty test path.
   */
  private CReturnStatus run(String suite)
  {
    assertEquals(1, launcher.initialize(1, "sut", "").getStatus());
    return launcher.run(1, "", suite, 1, 0, "", new Vector<>(), "");
  }
  
  /**
   * A step matches only if both its status and its exact message match.
   */
  private static boolean hasStep(CReturnStatus result, int status, String message)
  {
    return result.getSteps().stream().anyMatch(step -> step.getStatus() == status && step.getMessage().equals(message));
  }
  
  @Test
  void initializeWithAMissingParameterFailsNamingIt()
  {
    // This key is removed after setConfiguration, so the launcher only sees the change because it
    // holds this same map.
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
    assertEquals(1, launcher.initialize(1, "sut", "").getStatus());
    assertEquals(1, launcher.preRun(1, "", "suite_passing", new Vector<>(), "").getStatus());
    assertEquals(1, launcher.postRun(1, "", "suite_passing").getStatus());
    assertEquals(1, launcher.terminate().getStatus());
  }
  
  @Test
  void passingSuitePassesWithItsTracesAndReportAttached() throws IOException
  {
    // This file is created before the run so the test can check that the run empties the
    // attachments folder.
    File leftOver = Files.createFile(attachments.resolve("left_over.png")).toFile();
    CReturnStatus result = run("suite_passing");
    assertEquals(1, result.getStatus());
    assertTrue(hasStep(result, 1, "Result: passed") && hasStep(result, 1, "numTestFailures: 0"));
    // The attachments are relative names, checked in order, with the traces before the report.
    assertEquals(List.of(new File("selenium_server_traces.txt"), new File("selenium_server_report.html")), launcher.getAttachments());
    assertFalse(leftOver.exists());
  }
  
  @Test
  void failingSuiteFails()
  {
    CReturnStatus result = run("suite_failing");
    assertEquals(2, result.getStatus());
    assertTrue(hasStep(result, 2, "Result: failed") && hasStep(result, 2, "numTestFailures: 1"));
  }
  
  @Test
  void unparsableReportFailsAndIsClosed() throws IOException
  {
    CReturnStatus result = run("suite_storing");
    assertEquals(2, result.getStatus());
    assertTrue(hasStep(result, 2, "Exception while parsing the result file: java.lang.NumberFormatException: For input string: \"label\""));
    File report = new File("selenium_server_report.html").getCanonicalFile();
    // /proc/self/fd lists this JVM's open descriptors, which exist only on Linux. Each canonical
    // path resolves to the file the descriptor holds open.
    for(File descriptor : new File("/proc/self/fd").listFiles())
    {
      assertFalse(report.equals(descriptor.getCanonicalFile()), "the report is still open");
    }
  }
  
  @Test
  void serverThatCannotStartOrReportFails()
  {
    // Pointing the JAR path at an HTML page still lets java start, but no server runs and no
    // report is written.
    configuration.get("Selenium - Html").put("Server JAR path", DATA.resolve("page.html").toString());
    CReturnStatus noJar = run("suite_passing");
    assertEquals(2, noJar.getStatus());
    assertTrue(hasStep(noJar, 2, "run: report not found!"));
    // The data folder holds no java executable, so this second run fails before any server starts.
    configuration.get("Selenium - Html").put("Java install path", DATA.toString());
    CReturnStatus noJava = run("suite_passing");
    assertEquals(2, noJava.getStatus());
    assertTrue(hasStep(noJava, 2, "selenium server refused to start!"));
  }
}
