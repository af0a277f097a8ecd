// Stand-in for the test agent's launcher API, which this project cannot have.
// The agent hands a launcher its configuration, drives it through the abstract methods below for each
// test, and takes back the files it attached.
package com.zenrano.xagent.launcher;

import com.zenrano.xcommon.CAttribute;
import com.zenrano.xcommon.type.CParam;
import com.zenrano.xcommon.type.CParamParsingException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public abstract class CLauncher
{
  private final String traceHeader;
  // category -> parameter name -> value
  private Map<String, Map<String, String>> configuration = new LinkedHashMap<>();
  private final Vector<File> attachments = new Vector<>();
  private int sutId;
  private String sutName;
  private String sutDetails;
  
  protected CLauncher(String traceHeader)
  {
    this.traceHeader = traceHeader;
  }
  
  public void setConfiguration(Map<String, Map<String, String>> configuration)
  {
    this.configuration = configuration;
  }
  
  public Vector<File> getAttachments()
  {
    return attachments;
  }
  
  protected void setSutDetails(int sutId, String sutName, String sutDetails)
  {
    this.sutId = sutId;
    this.sutName = sutName;
    this.sutDetails = sutDetails;
  }
  
  protected void printConfiguration()
  {
    traceln((short) 3, "system under test " + sutId + " [" + sutName + "] " + sutDetails);
    configuration.forEach((category, params) -> params.forEach((name, value) ->
        traceln((short) 3, "[" + category + "] " + name + "=" + value)));
  }
  
  protected String getStringParamValue(String category, String name) throws CParamParsingException
  {
    String value = configuration.getOrDefault(category, Map.of()).get(name);
    if(value == null) throw new CParamParsingException("missing parameter \"" + name + "\" in category \"" + category + "\"");
    return value;
  }
  
  protected void traceln(short level, String text)
  {
    System.out.println(traceHeader + text);
  }
  
  protected void addAttachment(File file)
  {
    attachments.add(file);
  }
  
  public abstract CReturnStatus initialize(int sutId, String sutName, String sutDetails);
  
  public abstract CReturnStatus preRun(int testId, String testPath, String testName, Vector<CAttribute> attributes, String launcherTestParam);
  
  public abstract CReturnStatus run(int testId, String testPath, String testName, int runId, int runner, String searchRoot, Vector<CParam> parameters, String mergedChecksums);
  
  public abstract CReturnStatus postRun(int testId, String testPath, String testName);
  
  public abstract CReturnStatus terminate();
}
