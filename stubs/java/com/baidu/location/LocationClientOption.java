// Stand-in for the Baidu location SDK's client options. The stand-in device has one fixed
// position, so the options are only kept.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType = "";

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}
}
