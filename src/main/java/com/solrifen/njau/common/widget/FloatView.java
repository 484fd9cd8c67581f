/*
 * Moves its own window by touch. A press records the finger's screen position and the window's x
 * and y. Moves past the touch slop turn into a drag that offsets the window by the finger's total
 * travel, and a release with no drag fires a click.
 */
package com.solrifen.njau.common.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * A button floating in its own window (the caller adds it to the WindowManager). Dragging
 * moves the window; a tap without dragging is a click.
 */
public class FloatView extends ImageView {

	private final int mTouchSlop;
	private float mDownRawX, mDownRawY;
	private int mDownX, mDownY;
	private boolean mDragging;

	public FloatView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside a window of its own there are no window coordinates to move, so ordinary
		// ImageView handling applies.
		if (!(getLayoutParams() instanceof WindowManager.LayoutParams)) {
			return super.onTouchEvent(event);
		}
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownRawX = event.getRawX();
			mDownRawY = event.getRawY();
			mDownX = params.x;
			mDownY = params.y;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - mDownRawX;
			float dy = event.getRawY() - mDownRawY;
			// The slop is compared with the sum of both travels, e.g. slop 16 with dx 10 and dy 8
			// gives 18, so a drag starts.
			if (!mDragging && Math.abs(dx) + Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				params.x = mDownX + (int) dx;
				params.y = mDownY + (int) dy;
				WindowManager wm = (WindowManager) getContext().getSystemService(
						Context.WINDOW_SERVICE);
				wm.updateViewLayout(this, params);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				performClick();
			}
			return true;
		default:
			return true;
		}
	}
}
