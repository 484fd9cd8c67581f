// Stand-in for the Universal Image Loader library's displayer type, written from the app's calls.
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer {

	/** Shows the loaded bitmap in the view; called on the main thread. */
	void display(Bitmap bitmap, ImageView imageView);
}
