/*
 * Shows msg as a Toast.LENGTH_LONG toast, placed by gravity and shifted by the given offsets, all
 * in one call.
 */
package com.solrifen.njau.common.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Like CustomToast, but stays long.
 */
public class CustomToastLong {

	public static void ShowToast(Context context, String msg, int gravity, int xOffset,
			int yOffset) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}
}
