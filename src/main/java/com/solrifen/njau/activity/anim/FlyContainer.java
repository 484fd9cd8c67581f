package com.solrifen.njau.activity.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The sky a paper plane flies in. The plane is the container's first child when the layout
 * gives one (a picture of a plane), otherwise a white paper plane drawn here. PaperPlane moves
 * it along a wavy line from the lower left to the upper right. A flight ends when the container
 * leaves the window.
 */
public class FlyContainer extends FrameLayout {

	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPlane = new Path();
	private final Path mFold = new Path();
	private final float mDefaultWidth, mDefaultHeight;
	/** How far along its flight the plane is, 0 to 1. */
	private float mProgress;
	private ValueAnimator mFlight;

	public FlyContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mDefaultWidth = 48 * density;
		mDefaultHeight = 32 * density;
		mFill.setColor(Color.WHITE);
		mLine.setColor(Color.GRAY);
		mLine.setStyle(Paint.Style.STROKE);
		mLine.setStrokeWidth(density);
		float w = mDefaultWidth;
		float h = mDefaultHeight;
		mPlane.moveTo(0, h * 0.45f);
		mPlane.lineTo(w, 0);
		mPlane.lineTo(w * 0.35f, h);
		mPlane.lineTo(w * 0.3f, h * 0.6f);
		mPlane.close();
		mFold.moveTo(w, 0);
		mFold.lineTo(w * 0.3f, h * 0.6f);
	}

	void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	/** Takes a new flight (or none), ending the one before and putting the plane at its start. */
	void setFlight(ValueAnimator flight) {
		if (mFlight != null) {
			mFlight.cancel();
		}
		mFlight = flight;
		setProgress(0f);
	}

	@Override
	protected void onDetachedFromWindow() {
		setFlight(null);
		super.onDetachedFromWindow();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		View plane = getChildCount() > 0 ? getChildAt(0) : null;
		float pw = plane != null ? plane.getWidth() : mDefaultWidth;
		float ph = plane != null ? plane.getHeight() : mDefaultHeight;
		float t = mProgress;
		float x = t * (getWidth() - pw);
		float y = (1 - t) * (getHeight() - ph)
				+ (float) Math.sin(t * 2 * Math.PI) * ph * 0.3f;
		// the plane gets smaller as it flies away
		float scale = 1f - 0.4f * t;
		canvas.save();
		canvas.translate(x, y);
		canvas.scale(scale, scale, pw / 2, ph / 2);
		if (plane != null) {
			canvas.translate(-plane.getLeft(), -plane.getTop());
			super.dispatchDraw(canvas);
		} else {
			canvas.drawPath(mPlane, mFill);
			canvas.drawPath(mPlane, mLine);
			canvas.drawPath(mFold, mLine);
		}
		canvas.restore();
	}
}
