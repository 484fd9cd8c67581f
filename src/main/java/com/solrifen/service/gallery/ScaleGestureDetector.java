/*
 * Wraps the platform pinch detector: touch events pass straight to it, and an adapter forwards its
 * three callbacks to the caller's listener, handing over this wrapper in place of the platform
 * detector and adding the focus point to onScale. getScaleFactor and isInProgress read the wrapped
 * detector's current state.
 */
package com.solrifen.service.gallery;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The platform pinch detector, whose onScale also gets the focus point of the pinch.
 */
public class ScaleGestureDetector {

	public interface OnScaleGestureListener {
		boolean onScale(ScaleGestureDetector detector, float x, float y);

		boolean onScaleBegin(ScaleGestureDetector detector);

		void onScaleEnd(ScaleGestureDetector detector);
	}

	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
		public boolean onScale(ScaleGestureDetector detector, float x, float y) {
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the platform detector go on recognising this pinch and report
			// onScale; false would make it ignore the rest of the gesture.
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private final android.view.ScaleGestureDetector mDetector;

	public ScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
		mDetector = new android.view.ScaleGestureDetector(context,
				new android.view.ScaleGestureDetector.OnScaleGestureListener() {
					public boolean onScale(android.view.ScaleGestureDetector d) {
						// The focus point is read anew at each scale event, so it follows the
						// fingers as they move.
						return listener.onScale(ScaleGestureDetector.this, d.getFocusX(),
								d.getFocusY());
					}

					public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
						return listener.onScaleBegin(ScaleGestureDetector.this);
					}

					public void onScaleEnd(android.view.ScaleGestureDetector d) {
						listener.onScaleEnd(ScaleGestureDetector.this);
					}
				});
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	/** Scale change since the previous scale event. */
	public float getScaleFactor() {
		return mDetector.getScaleFactor();
	}

	public boolean isInProgress() {
		return mDetector.isInProgress();
	}
}
