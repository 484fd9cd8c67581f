// Stand-in for the Baidu map SDK's MapView (the map renderer). A plain view with no map tiles: it
// draws its overlays and places child views laid out at a GeoPoint, using a flat projection around
// the centre set through getController().
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	GeoPoint mCenter;
	int mZoom = 12;
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapController mController = new MapController(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	// The stand-in shows no zoom buttons.
	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		mOverlays.clear();
		removeAllViews();
	}

	// Screen position of a point: 256 * 2^zoom pixels for 360 degrees, centre of the view at
	// mCenter. Null while no centre is set.
	Point toPixels(GeoPoint point) {
		if (mCenter == null || point == null) {
			return null;
		}
		double scale = 256.0 * Math.pow(2, mZoom) / 360e6;
		int x = getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - mCenter.getLongitudeE6()) * scale);
		int y = getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - mCenter.getLatitudeE6()) * scale);
		return new Point(x, y);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getLayoutParams() instanceof LayoutParams)) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point p = toPixels(lp.point);
			if (p == null) {
				continue;
			}
			// BOTTOM_CENTER: the child's bottom centre sits on the point, moved by x and y.
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int l = p.x - w / 2 + lp.x;
			int t = p.y - h + lp.y;
			child.layout(l, t, l + w, t + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Child layout anchored at a GeoPoint. Without a point the child sits at the alignment's place
	 * in the view, like a FrameLayout child with that gravity.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x = 0;
		public int y = 0;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height, alignment);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
