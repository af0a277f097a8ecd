// Stand-in for the test agent's launcher API, which this project cannot have.
package com.zenrano.xagent.launcher.runner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Runs one command line as a process, copying its output behind a prefix. */
public class CRunner
{
  private final String tracePrefix;
  private final String commandLine;
  private final File workingDir;
  private Process process;
  
  public CRunner(String tracePrefix, String commandLine, File workingDir)
  {
    this.tracePrefix = tracePrefix;
    this.commandLine = commandLine;
    this.workingDir = workingDir;
  }
  
  /**
   * Starts the process and waits for its end; only the launcher's timeout, -2, no time limit, is
   * served. Returns 1 when it exits with 0, 2 with another code, -1 when it cannot be started.
   */
  public short requestAction(short action, short timeout)
  {
    try
    {
      process = new ProcessBuilder(splitArguments(commandLine)).directory(workingDir).redirectErrorStream(true).start();
    }
    catch(IOException e)
    {
      System.out.println(tracePrefix + "could not start: " + e.getMessage());
      return -1;
    }
    try(BufferedReader output = process.inputReader())
    {
      for(String line; (line = output.readLine()) != null; ) System.out.println(tracePrefix + line);
      return process.waitFor() == 0 ? (short) 1 : (short) 2;
    }
    catch(IOException | InterruptedException e)
    {
      System.out.println(tracePrefix + "lost the process: " + e);
      return -1;
    }
  }
  
  public void killProcess()
  {
    if(process != null) process.destroy();
  }
  
  // Splits at spaces outside double quotes, removing the quotes.
  private static List<String> splitArguments(String commandLine)
  {
    List<String> arguments = new ArrayList<>();
    StringBuilder argument = null;
    boolean quoted = false;
    for(char c : commandLine.toCharArray())
    {
      if(c == ' ' && !quoted)
      {
        if(argument != null) arguments.add(argument.toString());
        argument = null;
        continue;
      }
      if(argument == null) argument = new StringBuilder();
      if(c == '"') quoted = !quoted;
      else argument.append(c);
    }
    if(argument != null) arguments.add(argument.toString());
    return arguments;
  }
}
