package com.solrifen.njau.common.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast placed by gravity and offsets.
 */
public class CustomToast {

	public static void ShowToast(Context context, String msg, int gravity, int xOffset,
			int yOffset) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

	/**
	 * The four-argument form of a few callers: the last argument is the duration, as in
	 * ScoureToast (Toast.LENGTH_LONG gives a long toast), with no offset.
	 */
	public static void ShowToast(Context context, String msg, int gravity, int duration) {
		Toast toast = Toast.makeText(context, msg,
				duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
}
