package com.solrifen.service.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * A zoomable image view. The bitmap is first fitted into the view (the base matrix, whose scale
 * is mBaseZoom); the user's zoom and pan sit on top of it (the supplementary matrix). getScale,
 * zoomTo* and mMinZoom/mMaxZoom are in units of that fitted size: 1 is the whole image in view.
 * The public fields are driven by the gallery screen, which decodes regions of large images.
 */
public class ImageViewTouch extends ImageView {

	/** The bitmap on show. */
	public final Displayed mBitmapDisplayed = new Displayed();
	/** Address of the image, kept for saving it. */
	public String mUri;
	public float mMaxZoom = 1f;
	public float mMinZoom = 1f;
	public float mBaseZoom = 1f;

	// Region decoding of a large image, set and used by the gallery screen
	public BitmapFactory.Options mBitmapOptions;
	public BitmapRegionDecoder mDecoder;
	public Rect mBitmapRect;
	public boolean mHasHeighthBound;
	public int mScrollX;
	public int mScrollY;
	public Bitmap mLoadBitmap;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	/** A bitmap set before the view had a size is fitted on the next layout. */
	private boolean mFitPending;
	private boolean mResetPending;

	/** Holder of the displayed bitmap. */
	public class Displayed {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}

		/**
		 * Lets the bitmap go. Only region decodes belong to this view alone and are recycled;
		 * a bitmap from the image loader may still sit in its cache.
		 */
		public void recycle() {
			if (mBitmap != null && mDecoder != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
			mBitmap = null;
		}
	}

	public ImageViewTouch(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/** Shows a bitmap fitted into the view; resetSupp also drops the user's zoom and pan. */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		super.setImageBitmap(bitmap);
		mBitmapDisplayed.mBitmap = bitmap;
		if (getWidth() <= 0 || getHeight() <= 0) {
			mFitPending = true;
			mResetPending |= resetSupp;
			return;
		}
		fitBase(bitmap);
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	/** Replaces the bitmap and keeps the current zoom and pan (used for region updates). */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (mBitmapDisplayed != null) {
			mBitmapDisplayed.mBitmap = bm;
			setImageMatrix(getImageViewMatrix());
		}
	}

	public void clear() {
		setImageBitmapResetBase(null, true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if ((changed || mFitPending) && getWidth() > 0) {
			fitBase(bitmap);
			if (mResetPending) {
				mSuppMatrix.reset();
			}
			mFitPending = false;
			mResetPending = false;
			setImageMatrix(getImageViewMatrix());
		}
	}

	/** Fits the bitmap into the view, centred, and sets the zoom limits from that fit. */
	private void fitBase(Bitmap bitmap) {
		mBaseMatrix.reset();
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			mBaseZoom = mMinZoom = mMaxZoom = 1f;
			return;
		}
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		float scale = Math.min(viewWidth / w, viewHeight / h);
		mBaseMatrix.setScale(scale, scale);
		mBaseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
		mBaseZoom = scale;
		mMinZoom = 1f;
		// up to three times the fitted size, or twice the image's own pixel size if that is more
		mMaxZoom = Math.max(3f, 2f / scale);
	}

	/** Base and user matrices together: the matrix the view draws with. */
	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** Zooms about the view centre, within the limits, and centres the image. */
	public void zoomTo(float scale) {
		zoomToNoCenter(clamp(scale), getWidth() / 2f, getHeight() / 2f);
		center(true, true);
	}

	/** Brings the point (x, y) to the middle and zooms there, within the limits. */
	public void zoomToPoint(float scale, float x, float y) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		panBy(cx - x, cy - y);
		zoomToNoCenter(clamp(scale), cx, cy);
		center(true, true);
	}

	/** Zooms about (centerX, centerY) with no limit and no centring, as during a pinch. */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	/** Sets the zoom at once about (centerX, centerY); the caller centres afterwards. */
	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		zoomToNoCenter(scale, centerX, centerY);
	}

	/**
	 * Plays a short scale of the whole view from fromScale to toScale about (centerX, centerY),
	 * so a zoom pulled back to its limit is seen to spring back.
	 */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX,
			float centerY) {
		ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
				Animation.ABSOLUTE, centerX, Animation.ABSOLUTE, centerY);
		animation.setDuration(250);
		startAnimation(animation);
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Centres the image on each asked axis where it is smaller than the view, and otherwise
	 * closes any gap between its edge and the view's edge.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			if (rect.height() < viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		panBy(deltaX, deltaY);
	}

	private float clamp(float scale) {
		return Math.max(mMinZoom, Math.min(mMaxZoom, scale));
	}
}
