// Stand-in for the test agent's launcher API, which this project cannot have.
// An example that does the agent's part for one test: java ... CAgentExample <configuration file> <test path> <test name>
// The configuration file holds [Category] lines, each followed by its Name=value lines.
package com.zenrano.xagent;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xlauncher.selenium_html.CLauncherImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class CAgentExample
{
  public static void main(String[] args) throws Exception
  {
    Map<String, Map<String, String>> configuration = new LinkedHashMap<>();
    Map<String, String> category = null;
    for(String line : Files.readAllLines(Path.of(args[0])))
    {
      line = line.trim();
      int equals = line.indexOf('=');
      if(line.startsWith("[") && line.endsWith("]")) configuration.put(line.substring(1, line.length() - 1), category = new LinkedHashMap<>());
      else if(category != null && equals > 0) category.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
    }
    CLauncher launcher = new CLauncherImpl();
    launcher.setConfiguration(configuration);
    if(print("initialize", launcher.initialize(1, "example", "")) != 1) return;
    print("preRun", launcher.preRun(1, args[1], args[2], new Vector<>(), ""));
    print("run", launcher.run(1, args[1], args[2], 1, 0, "", new Vector<>(), ""));
    System.out.println("attachments: " + launcher.getAttachments());
    print("postRun", launcher.postRun(1, args[1], args[2]));
    print("terminate", launcher.terminate());
  }
  
  private static short print(String call, CReturnStatus result)
  {
    System.out.println(call + ": status " + result.getStatus());
    for(CExecutionStep step : result.getSteps()) System.out.println("  " + step.getStatus() + " " + step.getMessage());
    return result.getStatus();
  }
}
