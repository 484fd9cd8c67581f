// Stand-in for the Baidu location SDK's listener for position fixes.
package com.baidu.location;

public interface BDLocationListener {
	public void onReceiveLocation(BDLocation location);

	public void onReceivePoi(BDLocation poiLocation);
}
