package com.solrifen.njau.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of the settings and share screens: the platform switch under the app's
 * name.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
