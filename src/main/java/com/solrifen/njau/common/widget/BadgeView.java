package com.solrifen.njau.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A small badge laid over the top right corner of a target view; by default it shows a clear
 * mark "×". show() puts it in place: beside the target when the target sits in a
 * RelativeLayout, otherwise the target is wrapped in a FrameLayout together with the badge.
 */
public class BadgeView extends TextView {

	private final View mTarget;
	private int mMarginHorizontal;
	private int mMarginVertical;
	private boolean mAttached;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		setText("×");
		setTextColor(Color.GRAY);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		setGravity(Gravity.CENTER);
		int pad = dip(4);
		setPadding(pad, 0, pad, 0);
		setVisibility(GONE);
	}

	/** Distance in dip from the target's right and top edges. */
	public void setBadgeMargin(int horizontal, int vertical) {
		mMarginHorizontal = dip(horizontal);
		mMarginVertical = dip(vertical);
		if (mAttached) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
			params.rightMargin = mMarginHorizontal;
			params.topMargin = mMarginVertical;
			setLayoutParams(params);
		}
	}

	public void show() {
		if (!mAttached) {
			attach();
		}
		setVisibility(VISIBLE);
	}

	private void attach() {
		ViewGroup parent = (ViewGroup) mTarget.getParent();
		if (parent == null) {
			return;
		}
		if (parent instanceof RelativeLayout && mTarget.getId() != View.NO_ID) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_TOP, mTarget.getId());
			params.addRule(RelativeLayout.ALIGN_RIGHT, mTarget.getId());
			params.rightMargin = mMarginHorizontal;
			params.topMargin = mMarginVertical;
			parent.addView(this, parent.indexOfChild(mTarget) + 1, params);
		} else {
			int index = parent.indexOfChild(mTarget);
			ViewGroup.LayoutParams targetParams = mTarget.getLayoutParams();
			parent.removeView(mTarget);
			FrameLayout container = new FrameLayout(getContext());
			parent.addView(container, index, targetParams);
			container.addView(mTarget, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT);
			params.rightMargin = mMarginHorizontal;
			params.topMargin = mMarginVertical;
			container.addView(this, params);
		}
		mAttached = true;
	}

	private int dip(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
