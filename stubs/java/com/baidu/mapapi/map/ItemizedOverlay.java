// Stand-in for the Baidu map SDK's ItemizedOverlay: draws the marker at each item's point, the
// marker's bottom centre on the point.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private Drawable mMarker;

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		mMarker = marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (mMarker == null) {
			return;
		}
		Rect bounds = mMarker.getBounds();
		for (int i = 0; i < size(); i++) {
			Item item = createItem(i);
			Point p = item == null ? null : mapView.toPixels(item.getPoint());
			if (p == null) {
				continue;
			}
			canvas.save();
			canvas.translate(p.x - bounds.width() / 2 - bounds.left, p.y - bounds.height() - bounds.top);
			mMarker.draw(canvas);
			canvas.restore();
		}
	}
}
