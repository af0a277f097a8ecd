// Stand-in for the test agent's launcher API, which this project cannot have. The agent's result constants; none is used.
package com.zenrano.xcommon;

public interface IConstantsResults
{
}
