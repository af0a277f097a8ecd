// Stand-in for the test agent's launcher API, which this project cannot have. A test parameter; no member is used.
package com.zenrano.xcommon.type;

public class CParam
{
}
