// Stand-in for the test agent's launcher API, which this project cannot have.
package com.zenrano.xcommon.utils;

import java.awt.Component;

public class CUtils
{
  public static String getExecutableName(String name)
  {
    return System.getProperty("os.name").startsWith("Windows") ? name + ".exe" : name;
  }
  
  /** The agent shows a dialog; this stand-in prints to standard error. */
  public static void showErrorMessage(Component parent, String title, String message, String advice, int type)
  {
    System.err.println(title + "\n" + message + "\n" + advice);
  }
}
