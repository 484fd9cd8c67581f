// Stand-in for the Baidu map SDK's OverlayItem: one marked point on the map. The stand-in map
// draws the marker only, so title and snippet are not kept.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
