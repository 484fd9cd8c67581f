// Stand-in for the Universal Image Loader library's disc cache type, written from the app's
// calls: GalleryActivity asks it for the cached file of an image uri.
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;

public interface DiscCacheAware {

	/** The file that holds (or will hold) the image downloaded from this uri. */
	File get(String uri);
}
