// Stand-in for the test agent's launcher API, which this project cannot have.
package com.zenrano.xcommon.type;

public class CParamParsingException extends Exception
{
  public CParamParsingException(String message)
  {
    super(message);
  }
}
