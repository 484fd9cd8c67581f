// Stand-in for the Baidu map SDK's MyLocationOverlay. No location data is ever handed to it, so it
// draws nothing.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(MapView mapView) {
	}
}
