package com.solrifen.njau.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText ruled like letter paper: a line under every text line, down to the bottom of
 * the view.
 */
public class UnderLineEditText extends EditText {

	private final Paint mPaint = new Paint();

	public UnderLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0x66999999);
		mPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		if (lineHeight > 0) {
			int left = getPaddingLeft();
			int right = getWidth() - getPaddingRight();
			// the text may be taller than the view, so rule as far as either reaches
			int bottom = Math.max(getHeight(), getLineCount() * lineHeight + getPaddingTop())
					+ getScrollY();
			int baseline = getLineCount() > 0 ? getLineBounds(0, null) : getPaddingTop()
					+ lineHeight;
			// the rule sits a little under each baseline
			int gap = (int) (3 * getResources().getDisplayMetrics().density);
			for (int y = baseline + gap; y < bottom; y += lineHeight) {
				canvas.drawLine(left, y, right, y, mPaint);
			}
		}
		super.onDraw(canvas);
	}
}
