// Stand-in for the Universal Image Loader library's ImageLoader, written from the app's calls:
// the displayImage forms it uses (with an int default image, -1 meaning none), deocderImage for
// the gallery, getDiscCache, cancelDisplayTask and stop. Loads over HTTP or from a file on a few
// background threads, keeps a memory cache and a disc cache in the app's cache dir, and answers on
// the main thread.
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageLoader {

	private static final String TAG = "ImageLoader";
	// deocderImage hands images with a side above this over as a region decoder
	private static final int REGION_LIMIT = 1280;
	// Largest decoded side
	private static final int MAX_SIDE = 2048;
	private static final int THREADS = 3;

	private static ImageLoader instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache;
	// The request each view waits for (main thread only); a newer one cancels the older
	private final Map<ImageView, LoadTask> views = new WeakHashMap<ImageView, LoadTask>();
	private final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().build();
	private final SimpleImageLoadingListener emptyListener = new SimpleImageLoadingListener();
	// Null until init: loads then skip the disc cache
	private volatile DiscCache discCache;
	private ExecutorService executor;

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	private ImageLoader() {
		// An eighth of the heap, counted in KB
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024 + 1;
			}
		};
	}

	/** Sets up the disc cache in <cacheDir>/images. */
	public synchronized void init(Context context) {
		if (discCache == null) {
			discCache = new DiscCache(new File(context.getApplicationContext().getCacheDir(), "images"));
		}
	}

	/** The disc cache, or null before init. */
	public DiscCacheAware getDiscCache() {
		return discCache;
	}

	public void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, -1, null, null);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, -1, options, null);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			SimpleImageLoadingListener listener) {
		displayImage(uri, imageView, -1, options, listener);
	}

	public void displayImage(String uri, ImageView imageView, int defaultImage) {
		displayImage(uri, imageView, defaultImage, null, null);
	}

	public void displayImage(String uri, ImageView imageView, int defaultImage,
			SimpleImageLoadingListener listener) {
		displayImage(uri, imageView, defaultImage, null, listener);
	}

	public void displayImage(String uri, ImageView imageView, int defaultImage,
			DisplayImageOptions options) {
		displayImage(uri, imageView, defaultImage, options, null);
	}

	/**
	 * defaultImage (-1 for none) shows while loading and on failure, unless options name their
	 * own image for an empty uri or a failure.
	 */
	public void displayImage(String uri, ImageView imageView, int defaultImage,
			DisplayImageOptions options, SimpleImageLoadingListener listener) {
		start(uri, imageView, defaultImage, options, listener, false);
	}

	/**
	 * Like displayImage, but always through the disc cache, and an image with a side above 1280
	 * is not decoded: the listener gets a BitmapRegionDecoder on its file through
	 * onLoadingRegionComplete instead of onLoadingComplete.
	 */
	public void deocderImage(String uri, ImageView imageView, DisplayImageOptions options,
			SimpleImageLoadingListener listener) {
		start(uri, imageView, -1, options, listener, true);
	}

	/** Cancels every pending request; their listeners get onLoadingCancelled. */
	public void stop() {
		ArrayList<LoadTask> pending = new ArrayList<LoadTask>(views.values());
		views.clear();
		for (LoadTask t : pending) {
			t.cancel();
		}
		synchronized (this) {
			if (executor != null) {
				executor.shutdownNow();
				executor = null;
			}
		}
	}

	/** Cancels the request that the view waits for, if any; its listener gets onLoadingCancelled. */
	public void cancelDisplayTask(ImageView imageView) {
		LoadTask task = views.remove(imageView);
		if (task != null) {
			task.cancel();
		}
	}

	private synchronized ExecutorService executor() {
		if (executor == null) {
			final AtomicInteger count = new AtomicInteger();
			executor = Executors.newFixedThreadPool(THREADS, r -> {
				Thread t = new Thread(r, "ImageLoader-" + count.incrementAndGet());
				t.setDaemon(true);
				t.setPriority(Thread.NORM_PRIORITY - 1);
				return t;
			});
		}
		return executor;
	}

	// Called on the main thread, as the callers bind views there
	private void start(String uri, ImageView view, int defaultImage, DisplayImageOptions options,
			SimpleImageLoadingListener listener, boolean region) {
		if (options == null) {
			options = defaultOptions;
		}
		if (listener == null) {
			listener = emptyListener;
		}
		int stub = defaultImage == -1 ? 0 : defaultImage;
		LoadTask task = new LoadTask(uri, view, stub, options, listener, region);
		LoadTask old = views.put(view, task);
		if (old != null) {
			old.cancel();
		}
		listener.onLoadingStarted(uri, view);
		if (uri == null || uri.length() == 0) {
			views.remove(view);
			showImage(view, options.imageForEmptyUri != 0 ? options.imageForEmptyUri : stub, options);
			listener.onLoadingFailed(uri, view, new FailReason(FailType.UNKNOWN));
			return;
		}
		if (options.cacheInMemory && options.postProcessor == null) {
			Bitmap cached = memoryCache.get(task.key);
			if (cached != null) {
				task.complete(cached);
				return;
			}
		}
		showImage(view, stub, options);
		executor().execute(task);
	}

	// Shows a resource image, or clears the view if none and the options ask for it
	private static void showImage(ImageView view, int res, DisplayImageOptions options) {
		if (res != 0) {
			view.setImageResource(res);
		} else if (options.resetViewBeforeLoading) {
			view.setImageDrawable(null);
		}
	}

	/** One request for one view. */
	private class LoadTask implements Runnable {
		final String uri;
		final WeakReference<ImageView> viewRef;
		final int stub;
		final DisplayImageOptions options;
		final SimpleImageLoadingListener listener;
		final boolean region;
		final int targetWidth, targetHeight;
		final String key;
		volatile boolean cancelled;

		LoadTask(String uri, ImageView view, int stub, DisplayImageOptions options,
				SimpleImageLoadingListener listener, boolean region) {
			this.uri = uri;
			this.viewRef = new WeakReference<ImageView>(view);
			this.stub = stub;
			this.options = options;
			this.listener = listener;
			this.region = region;
			// Decode to the view's size: laid out, else its layout params, else the screen
			DisplayMetrics dm = view.getResources().getDisplayMetrics();
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			int w = view.getWidth();
			int h = view.getHeight();
			if (w <= 0 && lp != null) {
				w = lp.width;
			}
			if (h <= 0 && lp != null) {
				h = lp.height;
			}
			targetWidth = Math.max(1, Math.min(w > 0 ? w : dm.widthPixels, MAX_SIDE));
			targetHeight = Math.max(1, Math.min(h > 0 ? h : dm.heightPixels, MAX_SIDE));
			key = uri + "_" + targetWidth + "x" + targetHeight;
		}

		// Main thread
		void cancel() {
			cancelled = true;
			listener.onLoadingCancelled(uri, viewRef.get());
		}

		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			try {
				Bitmap bmp = options.cacheInMemory ? memoryCache.get(key) : null;
				if (bmp == null) {
					Source src = fetch();
					if (cancelled) {
						return;
					}
					BitmapFactory.Options bounds = new BitmapFactory.Options();
					bounds.inJustDecodeBounds = true;
					src.decode(bounds);
					if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
						fail(FailType.DECODING_ERROR, null);
						return;
					}
					if (region && (bounds.outWidth > REGION_LIMIT || bounds.outHeight > REGION_LIMIT)) {
						final BitmapRegionDecoder decoder = src.regionDecoder();
						mainHandler.post(() -> completeRegion(decoder));
						return;
					}
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
					opts.inPreferredConfig = options.bitmapConfig;
					bmp = src.decode(opts);
					if (bmp == null) {
						fail(FailType.DECODING_ERROR, null);
						return;
					}
					if (options.cacheInMemory) {
						memoryCache.put(key, bmp);
					}
				}
				if (options.postProcessor != null) {
					bmp = options.postProcessor.process(bmp);
				}
				final Bitmap result = bmp;
				mainHandler.post(() -> complete(result));
			} catch (IOException e) {
				fail(FailType.IO_ERROR, e);
			} catch (OutOfMemoryError e) {
				fail(FailType.OUT_OF_MEMORY, e);
			} catch (RuntimeException e) {
				fail(FailType.UNKNOWN, e);
			}
		}

		// The image's bytes: a local file, the disc cache file, or downloaded into memory
		private Source fetch() throws IOException {
			if (uri.startsWith("file://") || uri.startsWith("/")) {
				File f = new File(uri.startsWith("/") ? uri : uri.substring("file://".length()));
				if (!f.isFile()) {
					throw new FileNotFoundException(f.getPath());
				}
				return new Source(f, null);
			}
			DiscCache disc = options.cacheOnDisc || region ? discCache : null;
			if (disc != null) {
				return new Source(disc.fetch(uri), null);
			}
			InputStream in = open(uri);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				return new Source(null, out.toByteArray());
			} finally {
				in.close();
			}
		}

		private int sampleSize(int w, int h) {
			int s = 1;
			if (options.imageScaleType == ImageScaleType.EXACTLY) {
				s = Math.max(1, Math.min(w / targetWidth, h / targetHeight));
				while (w / s > MAX_SIDE || h / s > MAX_SIDE) {
					s++;
				}
			} else {
				while (w / (s * 2) >= targetWidth && h / (s * 2) >= targetHeight) {
					s *= 2;
				}
				while (w / s > MAX_SIDE || h / s > MAX_SIDE) {
					s *= 2;
				}
			}
			return s;
		}

		// Main thread; a cancelled request was already told so
		void complete(Bitmap bmp) {
			ImageView view = viewRef.get();
			if (cancelled || view == null) {
				return;
			}
			views.remove(view);
			if (options.displayer != null) {
				options.displayer.display(bmp, view);
			} else {
				view.setImageBitmap(bmp);
			}
			listener.onLoadingComplete(uri, view, bmp);
		}

		void completeRegion(BitmapRegionDecoder decoder) {
			ImageView view = viewRef.get();
			if (cancelled || view == null) {
				decoder.recycle();
				return;
			}
			views.remove(view);
			listener.onLoadingRegionComplete(uri, view, decoder);
		}

		// Any thread
		void fail(final FailType type, Throwable e) {
			Log.w(TAG, "loading " + uri + " failed: " + type, e);
			mainHandler.post(() -> {
				ImageView view = viewRef.get();
				if (cancelled || view == null) {
					return;
				}
				views.remove(view);
				int res = options.imageOnFail != 0 ? options.imageOnFail : stub;
				if (res != 0) {
					view.setImageResource(res);
				}
				listener.onLoadingFailed(uri, view, new FailReason(type));
			});
		}
	}

	/** Image bytes held in a file or in memory. */
	private static class Source {
		final File file;
		final byte[] bytes;

		Source(File file, byte[] bytes) {
			this.file = file;
			this.bytes = bytes;
		}

		Bitmap decode(BitmapFactory.Options opts) {
			if (file != null) {
				return BitmapFactory.decodeFile(file.getPath(), opts);
			}
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		}

		@SuppressWarnings("deprecation")
		BitmapRegionDecoder regionDecoder() throws IOException {
			if (file != null) {
				return BitmapRegionDecoder.newInstance(file.getPath(), false);
			}
			return BitmapRegionDecoder.newInstance(bytes, 0, bytes.length, false);
		}
	}

	/** Files in the cache dir, named by the MD5 of the uri. */
	private static class DiscCache implements DiscCacheAware {
		private final File dir;

		DiscCache(File dir) {
			this.dir = dir;
		}

		@Override
		public File get(String uri) {
			return new File(dir, md5(uri));
		}

		// The cached file for the uri, downloaded first if missing
		File fetch(String uri) throws IOException {
			File f = get(uri);
			if (f.isFile()) {
				return f;
			}
			dir.mkdirs();
			File tmp = File.createTempFile("load", ".tmp", dir);
			try {
				InputStream in = open(uri);
				try {
					OutputStream out = new FileOutputStream(tmp);
					try {
						copy(in, out);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				// Another thread may have stored the same uri meanwhile
				if (!tmp.renameTo(f) && !f.isFile()) {
					throw new IOException("cannot store " + f);
				}
			} finally {
				tmp.delete();
			}
			return f;
		}

		private static String md5(String s) {
			try {
				byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (byte b : d) {
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			} catch (NoSuchAlgorithmException | IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static InputStream open(String uri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		int code = conn.getResponseCode();
		if (code / 100 != 2) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + uri);
		}
		return conn.getInputStream();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
