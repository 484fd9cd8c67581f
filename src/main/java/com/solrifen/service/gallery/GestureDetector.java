/*
 * Adds an onUp callback to the platform gesture detector: every touch event goes to the platform
 * detector, and on ACTION_UP it also goes to the listener's onUp.
 */
package com.solrifen.service.gallery;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The platform gesture detector, whose listener also hears the end of every touch (onUp).
 */
public class GestureDetector {

	public interface OnGestureListener extends android.view.GestureDetector.OnGestureListener {
		boolean onUp(MotionEvent e);
	}

	public static class SimpleOnGestureListener extends
			android.view.GestureDetector.SimpleOnGestureListener implements OnGestureListener {
		public boolean onUp(MotionEvent e) {
			return false;
		}
	}

	private final android.view.GestureDetector mDetector;
	private final OnGestureListener mListener;

	public GestureDetector(Context context, OnGestureListener listener) {
		mDetector = new android.view.GestureDetector(context, listener);
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = mDetector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// The non-short-circuit |= calls onUp even when the platform detector already handled
			// the up, such as at the end of a fling.
			handled |= mListener.onUp(ev);
		}
		return handled;
	}
}
