/*
 * Shows a toast with a custom layout whose text is three strings, the middle one in a different
 * color. The strings are static fields set by the constructor, so a ScoureToast must be
 * constructed before the static ShowToast call, and the latest construction supplies the text for
 * every later call.
 */
package com.solrifen.njau.common.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrifen.njau.R;

public class ScoureToast extends Toast {
	public static String str1 = "";
	public static String str2 = "";
	public static String str3 = "";
	private Context context;

	public ScoureToast(Context context, String value1, String value2,
			String value3) {
		super(context);
		this.context = context;
		str1 = value1;
		str2 = value2;
		str3 = value3;
	}

	/**
	 * The context must be an Activity, since it is cast both to find the inflate root and to build
	 * the toast. A gravity other than TOP, CENTER_VERTICAL or BOTTOM keeps the default position. A
	 * duration of 1 gives a long toast and any other value a short one.
	 */
	public static void ShowToast(Context context, String toastStr, int gravity, int duration) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_scource,
				(ViewGroup) ((Activity) context)
						.findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(Html.fromHtml(String.format(
				"<font color='#000000'>%s</font><font color='#ff0000'>%s</font><font color='#000000'>%s</font>",
				str1, str2, str3)));
		Toast toast = new Toast((Activity) context);
		switch (gravity) {
		case Gravity.TOP:
			toast.setGravity(Gravity.TOP, 0, 0);
			break;
		case Gravity.CENTER_VERTICAL:
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			break;
		case Gravity.BOTTOM:
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			break;
		}
		if (duration == 1) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.setView(layout);
		toast.show();
	}

}
