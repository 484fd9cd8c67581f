package com.solrifen.service.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The gallery's pager. It never takes touches from its pages by itself: the screen's touch
 * listener decides which events reach onTouchEvent, so a zoomed image can be panned without
 * paging. Its page listener also hears which page was left.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		/** prePosition is the page that was current before position. */
		void onPageSelected(int position, int prePosition);

		void onPageScrollStateChanged(int state);
	}

	private int mPrePosition;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		mPrePosition = getCurrentItem();
		if (listener == null) {
			super.setOnPageChangeListener(null);
			return;
		}
		super.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			public void onPageSelected(int position) {
				int pre = mPrePosition;
				mPrePosition = position;
				listener.onPageSelected(position, pre);
			}

			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
