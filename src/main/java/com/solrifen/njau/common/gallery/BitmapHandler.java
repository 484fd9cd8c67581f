/*
 * Universal Image Loader processor that logs, then hands each loaded bitmap to
 * DecodeUtils.resizeBitmap with the fixed arguments 1280 and 2000.
 */
package com.solrifen.njau.common.gallery;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.solrifen.njau.util.LogUtil;

public class BitmapHandler implements BitmapProcessor{

	@Override
	public Bitmap process(Bitmap bitmap) {
		LogUtil.getLogger().d("BitmapHandler process...");
		return DecodeUtils.resizeBitmap(bitmap, 1280, 2000);
	}

}
