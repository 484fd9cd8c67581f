package com.solrifen.njau.common.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a hidden toolbar by sliding its bottom margin up to 0, or closes an open one by sliding
 * the margin down to minus its height and hiding it at the end. The view must sit in a layout
 * with margin layout params.
 */
public class ExpandAnimation extends Animation {

	private final View mView;
	private final ViewGroup.MarginLayoutParams mParams;
	private final int mMarginStart;
	private final int mMarginEnd;
	private final boolean mHideAtEnd;
	private boolean mEnded;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		mView = view;
		mParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		mHideAtEnd = view.getVisibility() == View.VISIBLE;
		mMarginStart = mParams.bottomMargin;
		// a shown toolbar closes, a hidden one opens
		mMarginEnd = mHideAtEnd ? -view.getHeight() : 0;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			mParams.bottomMargin = mMarginStart
					+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mView.requestLayout();
		} else if (!mEnded) {
			mParams.bottomMargin = mMarginEnd;
			mView.requestLayout();
			if (mHideAtEnd) {
				mView.setVisibility(View.GONE);
			}
			mEnded = true;
		}
	}
}
