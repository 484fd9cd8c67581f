/*
 * Shows a short-duration Toast with the given message in the given context.
 */
package com.solrifen.njau.common.gallery;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showShortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
