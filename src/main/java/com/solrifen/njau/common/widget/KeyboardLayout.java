package com.solrifen.njau.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that tells its listener when the soft keyboard opens or closes, seen as the layout
 * shrinking or growing back (the window must resize for the keyboard).
 */
public class KeyboardLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	private onKybdsChangeListener mListener;
	/** Tallest height seen: the height with no keyboard. */
	private int mFullHeight;
	private boolean mShown;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mFullHeight = Math.max(mFullHeight, h);
		// a keyboard takes far more than 100dp of the height
		int threshold = (int) (100 * getResources().getDisplayMetrics().density);
		boolean shown = mFullHeight - h > threshold;
		if (shown != mShown) {
			mShown = shown;
			if (mListener != null) {
				mListener.onKeyBoardStateChange(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
			}
		}
	}
}
