/*
 * Runs one Selenium HTML test or suite by launching the Selenium server JAR as a separate Java
 * process, then turns its HTML report into execution steps. initialize loads the configuration
 * values into fields, and run reads them, so initialize has to succeed before run is called. run
 * recreates the report and trace files and empties the attachments folder. It then builds the
 * server command line and waits on it through a CRunner, attaches the produced files, and hands
 * the report to parseResultFile. preRun, postRun and terminate only trace or return fixed status-1
 * results.
 */
package com.zenrano.xlauncher.selenium_html;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CAttribute;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParam;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class CLauncherImpl extends CLauncher implements IConstantsResults
{
  /**
   * Passed to the base constructor when the launcher is created.
   */
  static final String TRACE_HEADER = "{selenium html }  ";
  
  /**
   * The next seven fields are filled by initialize from configuration categories; run reads
   * attachmentsPath and runType directly, so they must be set first.
   */
  private String testRootPath;
  private String javaInstallPath;
  private String seleniumServerJarPath;
  private String seleniumServerOptions;
  private String browser;
  private String domainUrl;
  private String attachmentsPath;
  private String runType;
  /**
   * These three are rebuilt on every run; parseResultFile reads the report file from the last run.
   */
  private File workingDir;
  private File seleniumServerReportFile;
  private File seleniumServerTraceFile;
  /**
   * Resolved once by CUtils and appended to javaInstallPath + "/bin/" to form the interpreter path
   * in run.
   */
  private static final String JAVA_INTERPRETER_EXE = CUtils.getExecutableName("java");
  
  public CLauncherImpl()
  {
    super(TRACE_HEADER);
  }

  public CReturnStatus initialize(int sutId, String sutName, String sutDetails)
  {
    setSutDetails(sutId, sutName, sutDetails);
    printConfiguration();
    
    Vector steps = new Vector();
    
    try
    {
      // All parameters are read in one try block, so the first missing one aborts the rest and
      // leaves later fields unset.
      testRootPath = getStringParamValue("General", "Test root path");
      javaInstallPath = getStringParamValue("Selenium - Html", "Java install path");
      seleniumServerJarPath = getStringParamValue("Selenium - Html", "Server JAR path");
      seleniumServerOptions = getStringParamValue("Selenium - Html", "Server options");
      runType = getStringParamValue("Selenium - Html", "Run type");
      browser = getStringParamValue("Selenium - Html", "Browser");
      domainUrl = getStringParamValue("Selenium - Html", "Domain URL");
      attachmentsPath = getStringParamValue("Attachments", "Additional attachments path");
    }
    catch(CParamParsingException e)
    {
      traceln((short) 1, "parsing error during initialization");
      
      steps.add(new CExecutionStep((short) 2, "Exception during initialize: " + e.getMessage()));
      
      CUtils.showErrorMessage(null,
          "Error: Outdated configuration",
          "At least one launcher is requiring some missing configuration parameters.<br/>This may happen when a launcher is updated and needs new or modified parameters.",
          "Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>(and of course select this new configuration)",
          0);
      
      // Status 2 is what this class returns for every failure path; the single step carries the
      // parsing exception message.
      return new CReturnStatus((short) 2, steps);
    }
    
    return new CReturnStatus((short) 1, steps);
  }

  public CReturnStatus preRun(int testId, String testPath, String testName, Vector<CAttribute> attributes, String launcherTestParam)
  {
    traceln((short) 3, "preRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
    
    Vector steps = new Vector();
    
    return new CReturnStatus((short) 1, steps);
  }
  
  /**
   * Of the arguments, only testPath and testName shape the command; testId and runner appear only
   * in the trace.
   */
  public CReturnStatus run(int testId, String testPath, String testName, int runId, int runner, String searchRoot, Vector<CParam> parameters, String mergedChecksums)
  {
    traceln((short) 3, "run testId=" + testId + " testPath=" + testRootPath + "/" + testPath + "/" + testName + " testcaseIndex=" + runner + "...");
    
    Vector steps = new Vector();
    
    //init folder + files
    workingDir = new File(testRootPath);
    
    // This relative path resolves against the launcher's own current directory, not workingDir;
    // the absolute path is what the server receives.
    seleniumServerReportFile = new File("selenium_server_report.html");
    
    // Deleting and recreating leaves an empty file, so a report from an earlier run cannot pass
    // the length check in parseResultFile. A failed creation is only traced and the run goes on.
    if(seleniumServerReportFile.exists()) seleniumServerReportFile.delete();
    try
    {
      seleniumServerReportFile.createNewFile();
    }
    catch(IOException e)
    {
      traceln((short) 1, "Could not create file \"selenium_server_report.html\"...");
    }
    
    seleniumServerTraceFile = new File("selenium_server_traces.txt");
    
    if(seleniumServerTraceFile.exists()) seleniumServerTraceFile.delete();
    try
    {
      seleniumServerTraceFile.createNewFile();
    }
    catch(IOException e)
    {
      traceln((short) 1, "Could not create file \"selenium_server_traces.txt\"...");
    }
    
    // An empty path disables both clearing the folder here and collecting its files after the run.
    if(attachmentsPath.length() > 0)
    {
      File attachmentsDir = new File(attachmentsPath);
      if(attachmentsDir.exists() && attachmentsDir.isDirectory())
      {
        String[] files = attachmentsDir.list();
        for(int i = 0; i < files.length; i++)
        {
          // Emptying the folder first means the files attached after the run are the ones created
          // during it; a failed delete is traced but not fatal.
          if(!CFileUtils.deleteFile(new File(attachmentsDir, files[i]))) traceln((short) 1, "Could not delete file " + new File(attachmentsDir, files[i]) + "...");
        }
      }
    }
    
    //start server
    CRunner seleniumServerRunner = new CRunner("[Selenium Server] ",
        CFileUtils.quoteFilePath(javaInstallPath + "/bin/" + JAVA_INTERPRETER_EXE) +
        " -jar " + CFileUtils.quoteFilePath(seleniumServerJarPath) +
        " " + seleniumServerOptions +
        " " + (runType.equalsIgnoreCase("Test suites") ? "-htmlSuite " : "") +
        "\"" + "*" + browser + "\"" +
        " " + domainUrl +
        " " + CFileUtils.quoteFilePath(testRootPath + (testPath.length() > 0 ? ("/" + testPath) : "") + "/" + testName + ".html") +
        " " + CFileUtils.quoteFilePath(seleniumServerReportFile.getAbsolutePath()) +
        " " + "-log " + CFileUtils.quoteFilePath(seleniumServerTraceFile.getAbsolutePath()),
        workingDir);
    // The command runs java -jar on the server JAR with the options, adds -htmlSuite only when
    // runType equals "Test suites" ignoring case, then passes "*browser", the domain URL, the
    // .html test path, the report path and -log with the trace path. For example, testPath "" and
    // testName "login" give testRootPath + "/login.html", since the empty path skips its slash.
    short status = seleniumServerRunner.requestAction((short) 0, (short) -2);
    // The process is killed whatever status came back.
    seleniumServerRunner.killProcess();
    // Any status other than 1 or 2 ends the run at once with status 2, skipping attachments and
    // report parsing.
    if ((status != 1) && (status != 2))
    {
      System.err.println("- - - - - UNEXPECTED RETURN");
      // / BIG BIG FAILURE !
      steps.add(new CExecutionStep((short) 2, "selenium server refused to start!"));
      return new CReturnStatus((short) 2, steps);
    }
    
    // Both files are attached whenever they exist, even if the server left them empty.
    if(seleniumServerTraceFile.exists()) addAttachment(seleniumServerTraceFile);
    if(seleniumServerReportFile.exists()) addAttachment(seleniumServerReportFile);
    
    if(attachmentsPath.length() > 0)
    {
      File attachmentsDir = new File(attachmentsPath);
      if(attachmentsDir.exists() && attachmentsDir.isDirectory())
      {
        String[] files = attachmentsDir.list();
        for(int i = 0; i < files.length; i++)
        {
          addAttachment(new File(attachmentsDir, files[i]));
        }
      }
    }
    
    // The overall status now depends only on the report contents.
    return parseResultFile(steps);
  }
  
  public CReturnStatus postRun(int testId, String testPath, String testName)
  {
    traceln((short) 3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");
    
    Vector steps = new Vector();
    
    // Always succeeds with one fixed step.
    steps.add(new CExecutionStep((short) 1, "postRun: succeeded"));
    
    return new CReturnStatus((short) 1, steps);
  }
  
  public CReturnStatus terminate()
  {
    Vector steps = new Vector();
    
    steps.add(new CExecutionStep((short) 1, "Terminate"));
    
    return new CReturnStatus((short) 1, steps);
  }
  
  /**
   * Appends to the caller's step vector and decides the returned status; it depends on
   * seleniumServerReportFile having been set by run.
   */
  private CReturnStatus parseResultFile(Vector<CExecutionStep> resultSteps)
  {
    // run always recreates the file empty, so a length of 0 or 1 byte counts as no report.
    if((seleniumServerReportFile.exists()) && (seleniumServerReportFile.length() > 1))
    {
      resultSteps.add(new CExecutionStep((short) 0, "run: result file found"));
      
      // Only a non-passed result row or an exception sets this flag. numTestFailures and failed
      // rows add status-2 steps without changing the returned status.
      boolean testCaseFailed_global = false;
      
      try (FileInputStream fstream = new FileInputStream(seleniumServerReportFile);
          BufferedReader reader = new BufferedReader(new InputStreamReader(fstream)))
      { 
        String strLine;
        
        while ((strLine = reader.readLine()) != null)
        {
          // Each trimmed line is echoed to standard output before matching.
          strLine = strLine.trim();
          System.out.println(">" + strLine);
          
          // the value is on the next line, wrapped in <td>...</td>
          if(strLine.startsWith("<td>result:</td>"))
          {
            // A null next line throws, and the catch below turns that into a failure.
            strLine = reader.readLine();
            strLine = strLine.trim();
            // substring(4, length-5) strips a leading "<td>" and trailing "</td>":
            // "<td>passed</td>" has length 15, giving substring(4,10) = "passed".
            strLine = strLine.substring(4,strLine.length()-5);
            
            // Any value other than "passed", ignoring case, marks the whole test failed.
            if(strLine.equalsIgnoreCase("passed")) resultSteps.add(new CExecutionStep((short) 1, "Result: " + strLine));
            else
            {
              resultSteps.add(new CExecutionStep((short) 2, "Result: " + strLine));
              testCaseFailed_global = true;
            }
          }
          else if(strLine.startsWith("<td>totalTime:</td>"))
          {
            strLine = reader.readLine();
            strLine = strLine.trim();
            strLine = strLine.substring(4,strLine.length()-5);
            
            resultSteps.add(new CExecutionStep((short) 1, "totalTime: " + strLine));
          }
          else if(strLine.startsWith("<td>numTestTotal:</td>"))
          {
            strLine = reader.readLine();
            strLine = strLine.trim();
            strLine = strLine.substring(4,strLine.length()-5);
            
            resultSteps.add(new CExecutionStep((short) 1, "numTestTotal: " + strLine));
          }
          else if(strLine.startsWith("<td>numTestPasses:</td>"))
          {
            strLine = reader.readLine();
            strLine = strLine.trim();
            strLine = strLine.substring(4,strLine.length()-5);
            
            resultSteps.add(new CExecutionStep((short) 1, "numTestPasses: " + strLine));
          }
          else if(strLine.startsWith("<td>numTestFailures:</td>"))
          {
            strLine = reader.readLine();
            strLine = strLine.trim();
            strLine = strLine.substring(4,strLine.length()-5);
            // A value that is not an integer throws NumberFormatException, which is caught below
            // as a parsing failure.
            int numFailures = Integer.parseInt(strLine);
            
            resultSteps.add(new CExecutionStep(numFailures>0?(short) 2:(short) 1, "numTestFailures: " + numFailures));
          }
          else if(strLine.endsWith("status_passed\"><TD>"))
          {
            // The next line keeps the text between its first and second '>', then drops that
            // token's first character and last nine. A token shorter than ten characters throws,
            // and one of exactly ten characters yields an empty name.
            strLine = reader.readLine().trim();
            strLine = strLine.split(">")[1];
            strLine = strLine.substring(1,strLine.length()-9);
            
            resultSteps.add(new CExecutionStep((short) 1, "passed: " + strLine));
          }
          else if(strLine.endsWith("status_failed\"><TD>"))
          {
            strLine = reader.readLine().trim();
            strLine = strLine.split(">")[1];
            strLine = strLine.substring(1,strLine.length()-9);
            
            resultSteps.add(new CExecutionStep((short) 2, "failed: " + strLine));
          }
        }
      }
      catch (Exception e)
      {
        // Steps added before the exception stay in the list, followed by this failure step.
        traceln((short) 1, "exception whle parsing the result file: " + e);
        resultSteps.add(new CExecutionStep((short) 2, "Exception while parsing the result file: " + e));
        testCaseFailed_global = true;
      }
      
      if(testCaseFailed_global) return new CReturnStatus((short) 2, resultSteps);
      return new CReturnStatus((short) 1, resultSteps);
    }
    else
    {
      // The missing-report branch adds two status-2 steps and never sets the flag, because it
      // returns failure directly.
      traceln((short) 1, "Result file not found!");
      resultSteps.add(new CExecutionStep((short) 2, "selenium server probably crashed!"));
      resultSteps.add(new CExecutionStep((short) 2, "run: report not found!"));
      
      return new CReturnStatus((short) 2, resultSteps);
    }
  }
}
