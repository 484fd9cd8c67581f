// Stand-in for the Universal Image Loader library's bitmap processor type, written from the
// app's calls (common.gallery.BitmapHandler implements it).
package com.nostra13.universalimageloader.core.process;

import android.graphics.Bitmap;

public interface BitmapProcessor {

	/** Runs on a loader thread before the bitmap is displayed; returns the bitmap to show. */
	Bitmap process(Bitmap bitmap);
}
