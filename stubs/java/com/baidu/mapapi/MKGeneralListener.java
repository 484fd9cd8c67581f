// Stand-in for the Baidu map SDK's listener for network and key-permission states.
package com.baidu.mapapi;

public interface MKGeneralListener {
	public void onGetNetworkState(int error);

	public void onGetPermissionState(int error);
}
