// Stand-in for the Universal Image Loader library's loading listener, written from the app's
// calls. Callers override the callbacks they need; all run on the main thread.
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.view.View;

public class SimpleImageLoadingListener {

	public void onLoadingStarted(String imageUri, View view) {
	}

	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	public void onLoadingCancelled(String imageUri, View view) {
	}

	/** ImageLoader.deocderImage hands large images over as a region decoder instead of a bitmap. */
	public void onLoadingRegionComplete(String imageUri, View view, BitmapRegionDecoder loadedImage) {
	}
}
