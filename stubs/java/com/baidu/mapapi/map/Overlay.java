// Stand-in for the Baidu map SDK's Overlay: something drawn on a MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
	// Called by MapView while it draws; the default draws nothing.
	void draw(Canvas canvas, MapView mapView) {
	}
}
