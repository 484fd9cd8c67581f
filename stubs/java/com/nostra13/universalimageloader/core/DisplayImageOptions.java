// Stand-in for the Universal Image Loader library's display options, written from the app's
// calls: only the builder methods the app uses. ImageLoader reads the fields directly.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public final class DisplayImageOptions {

	// 0 means no image
	final int imageForEmptyUri;
	final int imageOnFail;
	final boolean resetViewBeforeLoading;
	final boolean cacheInMemory;
	final boolean cacheOnDisc;
	final ImageScaleType imageScaleType;
	final Bitmap.Config bitmapConfig;
	final BitmapDisplayer displayer;
	final BitmapProcessor postProcessor;

	private DisplayImageOptions(Builder b) {
		imageForEmptyUri = b.imageForEmptyUri;
		imageOnFail = b.imageOnFail;
		resetViewBeforeLoading = b.resetViewBeforeLoading;
		cacheInMemory = b.cacheInMemory;
		cacheOnDisc = b.cacheOnDisc;
		imageScaleType = b.imageScaleType;
		bitmapConfig = b.bitmapConfig;
		displayer = b.displayer;
		postProcessor = b.postProcessor;
	}

	public static class Builder {
		private int imageForEmptyUri;
		private int imageOnFail;
		private boolean resetViewBeforeLoading;
		private boolean cacheInMemory;
		private boolean cacheOnDisc;
		private ImageScaleType imageScaleType = ImageScaleType.POWER_OF_2;
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		private BitmapDisplayer displayer;
		private BitmapProcessor postProcessor;

		/** Shown when the uri is null or empty. */
		public Builder showImageForEmptyUri(int imageRes) {
			imageForEmptyUri = imageRes;
			return this;
		}

		/** Shown when loading or decoding fails. */
		public Builder showImageOnFail(int imageRes) {
			imageOnFail = imageRes;
			return this;
		}

		/** Clears the view while the image loads (when no default image is given). */
		public Builder resetViewBeforeLoading() {
			return resetViewBeforeLoading(true);
		}

		public Builder resetViewBeforeLoading(boolean reset) {
			resetViewBeforeLoading = reset;
			return this;
		}

		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		public Builder cacheOnDisc() {
			return cacheOnDisc(true);
		}

		public Builder cacheOnDisc(boolean cache) {
			cacheOnDisc = cache;
			return this;
		}

		public Builder imageScaleType(ImageScaleType type) {
			imageScaleType = type;
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config config) {
			bitmapConfig = config;
			return this;
		}

		public Builder displayer(BitmapDisplayer d) {
			displayer = d;
			return this;
		}

		/** Applied on the loader thread to each bitmap before it is displayed (not cached). */
		public Builder postProcessor(BitmapProcessor p) {
			postProcessor = p;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
