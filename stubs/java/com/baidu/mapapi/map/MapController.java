// Stand-in for the Baidu map SDK's MapController: moves the view's centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.refresh();
	}

	// The stand-in does not animate: it jumps to the point.
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(int zoom) {
		mMapView.mZoom = zoom;
		mMapView.refresh();
	}
}
