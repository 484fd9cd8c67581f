package com.solrifen.njau.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A tile of the home board: its icon and label (children from the layout) stacked and centred.
 */
public class CellItemView extends LinearLayout {

	public CellItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
	}
}
