package com.solrifen.njau.common.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Decoding pictures near the size they are shown at.
 */
public class DecodeUtils {

	/** Scales bitmap down to fit maxWidth x maxHeight, keeping its shape; smaller ones stay. */
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= maxWidth && height <= maxHeight) {
			return bitmap;
		}
		float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
		// the original is left alone: it may still be held by an image cache
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)),
				Math.max(1, (int) (height * scale)), true);
	}

	/** Options for gallery decodes: 2 bytes a pixel, as the gallery shows its pictures. */
	public static BitmapFactory.Options getDefaultOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return options;
	}

	/**
	 * The largest power of two that keeps width at least targetWidth after sampling; 1 when the
	 * picture is no wider than the target.
	 */
	public static int getSampleSize(int width, int targetWidth) {
		int sample = 1;
		if (targetWidth > 0) {
			while (width / (sample * 2) >= targetWidth) {
				sample *= 2;
			}
		}
		return sample;
	}

	/**
	 * Decodes the picture at uri (a file or content uri) to fit maxWidth x maxHeight; null when
	 * it cannot be read.
	 */
	public static Bitmap decode(Context context, Uri uri, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, bounds);
			} finally {
				in.close();
			}
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				return null;
			}
			BitmapFactory.Options options = getDefaultOptions();
			options.inSampleSize = Math.min(getSampleSize(bounds.outWidth, maxWidth),
					getSampleSize(bounds.outHeight, maxHeight));
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			return resizeBitmap(bitmap, maxWidth, maxHeight);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
