package com.solrifen.njau.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Screen size helpers: dip to pixels, and fitting a picture to the screen.
 */
public class ScreenUtil {

	/**
	 * dip to pixels, rounded
	 */
	public static int dip2px(Context context, float dipValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * density + 0.5f);
	}

	/**
	 * dip to pixels at the screen's density, for callers without a Context
	 */
	public static int dip2px(float dipValue) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dipValue * density + 0.5f);
	}

	/**
	 * The bitmap scaled and centre-cropped to fill the screen. Null when it can't be made.
	 */
	public static Bitmap getScreenBitmap(Context context, Bitmap bitmap) {
		return getScreenBitmap(context, bitmap, 0);
	}

	/**
	 * The bitmap scaled and centre-cropped to fill the screen width and the given height in
	 * pixels (the screen height when height is 0 or less, e.g. before layout). Null when it
	 * can't be made.
	 */
	public static Bitmap getScreenBitmap(Context context, Bitmap bitmap, int height) {
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return null;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int targetW = dm.widthPixels;
		int targetH = height > 0 ? height : dm.heightPixels;
		if (targetW <= 0 || targetH <= 0) {
			return null;
		}
		int srcW = bitmap.getWidth();
		int srcH = bitmap.getHeight();
		// The largest part of the source with the target's aspect ratio, centred
		int cropW = srcW;
		int cropH = (int) ((long) srcW * targetH / targetW);
		if (cropH > srcH) {
			cropH = srcH;
			cropW = (int) ((long) srcH * targetW / targetH);
		}
		cropW = Math.max(1, Math.min(cropW, srcW));
		cropH = Math.max(1, Math.min(cropH, srcH));
		int x = (srcW - cropW) / 2;
		int y = (srcH - cropH) / 2;
		try {
			Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, cropW, cropH);
			return Bitmap.createScaledBitmap(cropped, targetW, targetH, true);
		} catch (OutOfMemoryError e) {
			LogUtil.getLogger().e("out of memory");
			return null;
		}
	}
}
