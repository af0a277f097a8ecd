// Stand-in for the test agent's launcher API, which this project cannot have.
package com.zenrano.xcommon.utils;

import java.io.File;
import java.nio.file.Files;

public class CFileUtils
{
  /** Deletes a file, or a folder with all it holds; a link is deleted, not followed. */
  public static boolean deleteFile(File file)
  {
    File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
    if(children != null) for(File child : children) deleteFile(child);
    return file.delete();
  }
  
  public static String quoteFilePath(String path)
  {
    return "\"" + path + "\"";
  }
}
