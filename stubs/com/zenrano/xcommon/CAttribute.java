// Stand-in for the test agent's launcher API, which this project cannot have. A test attribute; no member is used.
package com.zenrano.xcommon;

public class CAttribute
{
}
