package com.solrifen.njau.activity.selected.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The poster pager at the top of a scrolling page: once a finger on it moves more sideways
 * than up or down, the scrolling parents leave the touch to the pager, so the swipe pages
 * instead of scrolling.
 */
public class HeaderViewPager extends ViewPager {

	private float mDownX, mDownY;

	public HeaderViewPager(Context context) {
		super(context);
	}

	public HeaderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (getParent() != null
					&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
