/*
 * Builds a three-button vertical menu in code, without a layout file. The buttons are public so
 * the caller can attach click listeners: item1 is share, item2 applications and item3 edit,
 * stacked in that order.
 */
package com.solrifen.njau.activity.group;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The title-bar menu of a circle for its creator: share, applications and edit. The caller
 * sets the applications label with its count.
 */
public class SelectDialogFour extends Dialog {

	public Button item1, item2, item3;

	public SelectDialogFour(Context context, int theme) {
		super(context, theme);
		// Requested before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xEE333333);
		item1 = addItem(root, "分享");
		item2 = addItem(root, "申请");
		item3 = addItem(root, "编辑圈子");
		setContentView(root);
	}

	private Button addItem(LinearLayout root, String label) {
		float density = getContext().getResources().getDisplayMetrics().density;
		Button item = new Button(getContext());
		item.setText(label);
		item.setTextColor(Color.WHITE);
		item.setBackgroundColor(Color.TRANSPARENT);
		// Each button is 120 dp wide, converted to pixels with the screen density (240 px at
		// density 2.0); the height wraps the label.
		root.addView(item, new LinearLayout.LayoutParams((int) (120 * density),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return item;
	}
}
