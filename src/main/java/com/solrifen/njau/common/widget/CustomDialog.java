/*
 * Builds a confirm dialog in code rather than from a layout: the Builder stores a title, a
 * message, button texts, an icon and listeners, and create() turns them into a white vertical
 * panel inside a CustomDialog. Each part is added only when its text is non-null, in the order
 * title, message, button row. A button click passes the built dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to the stored listener. The listener fields are read at click time, so setter
 * calls made after create() still change what a click does.
 */
package com.solrifen.njau.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog: title, message and up to two buttons. The buttons only call their
 * listeners with BUTTON_POSITIVE / BUTTON_NEGATIVE; the listeners close the dialog themselves.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		/**
		 * 0 means no icon, because create() only sets a drawable for a non-zero value.
		 */
		private int positiveIcon;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(text, 0, listener);
		}

		/** icon is a drawable shown left of the button's text. */
		public Builder setPositiveButton(String text, int icon,
				DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveIcon = icon;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Dialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before setContentView below, because Android rejects window features
			// requested after the content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			float density = context.getResources().getDisplayMetrics().density;
			// 16dp in pixels, e.g. density 2.0 gives 32; the root's bottom padding and the title's
			// gap use half of it.
			int pad = (int) (16 * density);

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			root.setPadding(pad, pad, pad, pad / 2);
			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextColor(Color.BLACK);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				titleView.setTypeface(Typeface.DEFAULT_BOLD);
				titleView.setPadding(0, 0, 0, pad / 2);
				root.addView(titleView);
			}
			if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setTextColor(Color.DKGRAY);
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				messageView.setPadding(0, 0, 0, pad);
				root.addView(messageView);
			}
			// The row is added even when no button text is set, which leaves an empty row under
			// the message.
			LinearLayout buttons = new LinearLayout(context);
			buttons.setGravity(Gravity.CENTER);
			if (positiveText != null) {
				Button positive = new Button(context);
				positive.setText(positiveText);
				if (positiveIcon != 0) {
					positive.setCompoundDrawablesWithIntrinsicBounds(positiveIcon, 0, 0, 0);
				}
				// The listener is looked up on the Builder when the button is clicked, and a null
				// one makes the tap do nothing, not even close the dialog.
				positive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (positiveListener != null) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
				// Width 0 with weight 1: two buttons split the row equally, and a single button
				// takes all of it.
				buttons.addView(positive, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}
			if (negativeText != null) {
				Button negative = new Button(context);
				negative.setText(negativeText);
				negative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeListener != null) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
				buttons.addView(negative, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}
			root.addView(buttons);
			dialog.setContentView(root);
			return dialog;
		}
	}
}
