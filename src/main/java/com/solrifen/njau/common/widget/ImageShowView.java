package com.solrifen.njau.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows one picture fitted to the screen and lets the user drag and pinch it. The owner feeds
 * the touch events: init on the first finger, setFirstDist on the second, drag or zoom on
 * moves, up at the end, which brings the picture back inside its limits. The picture is first
 * copied to a local file, whose uri DownLoadUrl gives.
 */
public class ImageShowView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private int mScreenWidth, mScreenHeight;
	private Bitmap mBitmap;
	private File mFile;
	private final Matrix mMatrix = new Matrix();
	private final Matrix mSavedMatrix = new Matrix();
	private final PointF mStart = new PointF();
	private final PointF mMid = new PointF();
	private float mFirstDist = 1f;
	/** Scale at which the picture just fits the screen. */
	private float mFitScale = 1f;

	public ImageShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/** Sets the screen size the picture is fitted to and starts loading the picture at url. */
	public void setScreenSize(Context context, int width, int height, final String url) {
		mScreenWidth = width;
		mScreenHeight = height;
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir()
				: context.getCacheDir();
		final File file = new File(dir, "show_" + String.valueOf(url).hashCode() + ".jpg");
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url, file);
				main.post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							mFile = file;
							show(bitmap);
						}
					}
				});
			}
		}).start();
	}

	/** Copies the picture to file and decodes it near the screen size; null when it fails. */
	private Bitmap fetch(String url, File file) {
		if (url == null || url.length() == 0) {
			return null;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int sample = 1;
			int maxWidth = Math.max(mScreenWidth, 1);
			int maxHeight = Math.max(mScreenHeight, 1);
			while (options.outWidth / (sample * 2) >= maxWidth
					|| options.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void show(Bitmap bitmap) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
		mFitScale = Math.min((float) mScreenWidth / bitmap.getWidth(),
				(float) mScreenHeight / bitmap.getHeight());
		mMatrix.setScale(mFitScale, mFitScale);
		center();
		setImageMatrix(mMatrix);
	}

	/** First finger down: a drag may start here. */
	public void init(MotionEvent event) {
		mSavedMatrix.set(mMatrix);
		mStart.set(event.getX(), event.getY());
	}

	/** Second finger down: the pinch is measured from here. */
	public void setFirstDist(MotionEvent event) {
		mFirstDist = spacing(event);
		mSavedMatrix.set(mMatrix);
		mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}

	public void drag(MotionEvent event) {
		mMatrix.set(mSavedMatrix);
		mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
		setImageMatrix(mMatrix);
	}

	public void zoom(MotionEvent event) {
		if (event.getPointerCount() < 2 || mFirstDist < 10f) {
			return;
		}
		float scale = spacing(event) / mFirstDist;
		mMatrix.set(mSavedMatrix);
		mMatrix.postScale(scale, scale, mMid.x, mMid.y);
		setImageMatrix(mMatrix);
	}

	/** All fingers up: the zoom goes back between fitting and MAX_ZOOM times that, centred. */
	public void up(MotionEvent event) {
		if (mBitmap == null) {
			return;
		}
		float[] values = new float[9];
		mMatrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		float limited = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale));
		if (limited != scale) {
			mMatrix.postScale(limited / scale, limited / scale, mScreenWidth / 2f,
					mScreenHeight / 2f);
		}
		center();
		setImageMatrix(mMatrix);
	}

	/** Centres the picture where it is smaller than the screen and closes gaps at the edges. */
	private void center() {
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(rect);
		float dx = 0;
		float dy = 0;
		if (rect.width() < mScreenWidth) {
			dx = (mScreenWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < mScreenWidth) {
			dx = mScreenWidth - rect.right;
		}
		if (rect.height() < mScreenHeight) {
			dy = (mScreenHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < mScreenHeight) {
			dy = mScreenHeight - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	private static float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void recycleBitmap() {
		setImageBitmap(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	/** Uri of the local copy of the picture, or null while it is not loaded. */
	public Uri DownLoadUrl() {
		return mFile == null ? null : Uri.fromFile(mFile);
	}
}
