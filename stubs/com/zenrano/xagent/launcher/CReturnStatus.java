// Stand-in for the test agent's launcher API, which this project cannot have.
package com.zenrano.xagent.launcher;

import java.util.Vector;

public class CReturnStatus
{
  private final short status;
  private final Vector<CExecutionStep> steps;
  
  public CReturnStatus(short status, Vector<CExecutionStep> steps)
  {
    this.status = status;
    this.steps = steps;
  }
  
  public short getStatus()
  {
    return status;
  }
  
  public Vector<CExecutionStep> getSteps()
  {
    return steps;
  }
}
