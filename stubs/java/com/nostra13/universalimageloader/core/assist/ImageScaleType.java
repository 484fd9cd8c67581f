// Stand-in for the Universal Image Loader library's scale type, written from the app's calls.
package com.nostra13.universalimageloader.core.assist;

public enum ImageScaleType {
	/** Sample size is a power of 2 (the default). */
	POWER_OF_2,
	/** Sample size is the largest whole factor that keeps the image at least the view size. */
	EXACTLY
}
