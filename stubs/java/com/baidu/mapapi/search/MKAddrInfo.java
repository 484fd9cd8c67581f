// Stand-in for the Baidu map SDK's MKAddrInfo: the answer of a reverse geocode.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	// Street address of the place found
	public String strAddr;
}
