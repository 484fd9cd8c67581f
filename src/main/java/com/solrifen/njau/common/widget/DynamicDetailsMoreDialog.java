/*
 * Builds a dialog of three stacked, borderless buttons with white text on a dark panel. The
 * buttons are public fields, so the caller can label them and attach listeners.
 */
package com.solrifen.njau.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The more-menu of a post's detail screen: essence, top and delete. The caller sets the
 * labels and listeners after show().
 */
public class DynamicDetailsMoreDialog extends Dialog {

	public Button item1, item2, item3;

	public DynamicDetailsMoreDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xEE333333);
		// Labels start empty, so an item whose text is never set shows as a blank button.
		item1 = addItem(root, "");
		item2 = addItem(root, "");
		item3 = addItem(root, "");
		setContentView(root);
	}

	private Button addItem(LinearLayout root, String label) {
		float density = getContext().getResources().getDisplayMetrics().density;
		Button item = new Button(getContext());
		item.setText(label);
		item.setTextColor(Color.WHITE);
		item.setBackgroundColor(Color.TRANSPARENT);
		// Fixed width of 120dp, e.g. 240px at density 2.0, whatever the label's length.
		root.addView(item, new LinearLayout.LayoutParams((int) (120 * density),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return item;
	}
}
