/*
 * Lets the user cut a rectangle out of a picture file and hands the result back to the calling
 * screen. onCreate decodes the file at a reduced size, then builds a black column holding a
 * CropView above a bar with cancel and save buttons. CropView fits the bitmap into itself with
 * mMatrix and keeps the frame mCrop in view coordinates, always inside the fitted picture
 * rectangle mImageRect. Touches either move or resize that frame. save asks getCropRect for the
 * frame mapped back through the inverse matrix into bitmap pixels, cuts that region out of
 * mBitmap, then scales, writes and returns it as the intent extras ask.
 */
package com.solrifen.service.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.OutputStream;

/**
 * Crops the picture file named by the extra "image-path". A frame of the asked aspect
 * ("aspectX", "aspectY") lies over the picture: dragging inside moves it, dragging near a corner
 * resizes it. Saving scales the cut to "outputX" x "outputY" when given, writes it to the
 * "output" uri in "outputFormat" (JPEG by default) and finishes with RESULT_OK; with
 * "return-data" true the bitmap also comes back as the extra "data".
 */
public class CropImage extends Activity {

	/** Longest side the picture is decoded to for cropping. */
	private static final int MAX_SIDE = 1024;

	private CropView mCropView;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		mBitmap = decode(intent.getStringExtra("image-path"));
		if (mBitmap == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			// The early return means no views are built for a file that cannot be read.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		// Height over width, e.g. aspectX 4 and aspectY 3 give 0.75; 0 when either extra is
		// missing, which leaves the frame free.
		float aspect = (aspectX > 0 && aspectY > 0) ? (float) aspectY / aspectX : 0f;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		mCropView = new CropView(this, mBitmap, aspect);
		// Height 0 with weight 1 gives the crop view all the space the button bar leaves.
		root.addView(mCropView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER);
		Button cancel = new Button(this);
		cancel.setText("取消");
		Button save = new Button(this);
		save.setText("保存");
		bar.addView(cancel, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(save, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(bar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	/** Decodes the file, sampled down so that its longest side is near MAX_SIDE. */
	private static Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the dimensions, so the full-size picture is never held in
		// memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// The sample size doubles while the halved side would still reach MAX_SIDE. For a
		// 3000-pixel side, 1500 >= 1024 gives 2, then 750 < 1024 stops, so the picture is decoded
		// at 1500 pixels.
		while (side / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		// Returns null for a file that can't be decoded, which onCreate turns into a cancelled
		// result.
		return BitmapFactory.decodeFile(path, options);
	}

	private void save() {
		Intent in = getIntent();
		Rect r = mCropView.getCropRect();
		if (r.width() <= 0 || r.height() <= 0) {
			return;
		}
		// r is in mBitmap's pixels, the sampled-down decode, not in the original file's pixels.
		Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		int outputX = in.getIntExtra("outputX", 0);
		int outputY = in.getIntExtra("outputY", 0);
		if (outputX > 0 && outputY > 0) {
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}
		Intent result = new Intent();
		Uri output = in.getParcelableExtra("output");
		if (output != null) {
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			String name = in.getStringExtra("outputFormat");
			if (name != null) {
				try {
					format = Bitmap.CompressFormat.valueOf(name);
				} catch (IllegalArgumentException e) {
					// unknown names keep JPEG
				}
			}
			OutputStream out = null;
			try {
				out = getContentResolver().openOutputStream(output);
				// The quality of 90 matters only for lossy formats; PNG ignores it.
				cropped.compress(format, 90, out);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
				return;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The output uri is also passed back as the result's action string.
			result.setAction(output.toString());
		}
		if (in.getBooleanExtra("return-data", false)) {
			result.putExtra("data", cropped);
		}
		setResult(RESULT_OK, result);
		finish();
	}

	/** The picture fitted into the view with the crop frame over it. */
	static class CropView extends View {
		private final Bitmap mBitmap;
		/** Height over width of the frame; 0 leaves it free. */
		private final float mAspect;
		private final Matrix mMatrix = new Matrix();
		private final RectF mImageRect = new RectF();
		private final RectF mCrop = new RectF();
		private final Paint mShade = new Paint();
		private final Paint mBorder = new Paint();
		private final float mTouchSlop;
		private final float mMinSide;
		private float mLastX, mLastY;
		/** 0 none, 1 move, 2 resize. */
		private int mMode;
		/** The corner that stays put while resizing. */
		private float mFixedX, mFixedY;

		CropView(Context context, Bitmap bitmap, float aspect) {
			super(context);
			mBitmap = bitmap;
			mAspect = aspect;
			float density = context.getResources().getDisplayMetrics().density;
			// A corner can be grabbed within 24dp of it, and resizing never makes a side shorter
			// than 32dp.
			mTouchSlop = 24 * density;
			mMinSide = 32 * density;
			// Semi-transparent black, drawn over everything outside the frame.
			mShade.setColor(0x99000000);
			mBorder.setColor(Color.WHITE);
			mBorder.setStyle(Paint.Style.STROKE);
			mBorder.setStrokeWidth(2 * density);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			float bw = mBitmap.getWidth();
			float bh = mBitmap.getHeight();
			// Fits the whole picture, letterboxed. A 1000x500 bitmap in a 500x800 view gets scale
			// 0.5, so it becomes 500x250 and is shifted down by (800-250)/2 = 275.
			float scale = Math.min(w / bw, h / bh);
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((w - bw * scale) / 2f, (h - bh * scale) / 2f);
			mImageRect.set(0, 0, bw, bh);
			mMatrix.mapRect(mImageRect);
			// the first frame takes 80% of the picture's shorter way, centred
			float cw = mImageRect.width() * 0.8f;
			float ch = mAspect > 0 ? cw * mAspect : mImageRect.height() * 0.8f;
			// With the 500x250 picture above and aspect 1, cw = ch = 400 exceeds 200, so both
			// become 200.
			if (ch > mImageRect.height() * 0.8f) {
				ch = mImageRect.height() * 0.8f;
				cw = mAspect > 0 ? ch / mAspect : cw;
			}
			mCrop.set(mImageRect.centerX() - cw / 2, mImageRect.centerY() - ch / 2,
					mImageRect.centerX() + cw / 2, mImageRect.centerY() + ch / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mBitmap, mMatrix, null);
			// These four bands cover above, below, left of and right of the frame, so only the
			// framed part stays undimmed.
			canvas.drawRect(0, 0, getWidth(), mCrop.top, mShade);
			canvas.drawRect(0, mCrop.bottom, getWidth(), getHeight(), mShade);
			canvas.drawRect(0, mCrop.top, mCrop.left, mCrop.bottom, mShade);
			canvas.drawRect(mCrop.right, mCrop.top, getWidth(), mCrop.bottom, mShade);
			canvas.drawRect(mCrop, mBorder);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mMode = 0;
				// The corners are indexed 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right,
				// so 3 - i is always the diagonally opposite corner.
				float[][] corners = { { mCrop.left, mCrop.top }, { mCrop.right, mCrop.top },
						{ mCrop.left, mCrop.bottom }, { mCrop.right, mCrop.bottom } };
				// There is no break, so when the frame is small enough for several corners to be
				// in reach, the last one matched wins.
				for (int i = 0; i < 4; i++) {
					if (Math.abs(x - corners[i][0]) < mTouchSlop
							&& Math.abs(y - corners[i][1]) < mTouchSlop) {
						mMode = 2;
						// the corner across from the touched one
						mFixedX = corners[3 - i][0];
						mFixedY = corners[3 - i][1];
					}
				}
				if (mMode == 0 && mCrop.contains(x, y)) {
					mMode = 1;
				}
				mLastX = x;
				mLastY = y;
				// Returning false outside the frame gives up the gesture, so no moves arrive for
				// it.
				return mMode != 0;
			case MotionEvent.ACTION_MOVE:
				if (mMode == 1) {
					move(x - mLastX, y - mLastY);
				} else if (mMode == 2) {
					resize(x, y);
				}
				mLastX = x;
				mLastY = y;
				invalidate();
				return true;
			default:
				// Up, cancel and any other action end the drag.
				mMode = 0;
				return true;
			}
		}

		private void move(float dx, float dy) {
			// Clamps the step so the frame stops at the picture's edges. With 10 pixels left to
			// the right edge, dx = 30 becomes 10.
			dx = Math.max(mImageRect.left - mCrop.left, Math.min(mImageRect.right - mCrop.right, dx));
			dy = Math.max(mImageRect.top - mCrop.top, Math.min(mImageRect.bottom - mCrop.bottom, dy));
			mCrop.offset(dx, dy);
		}

		/** Moves the dragged corner to (x, y), keeping the aspect and the picture's bounds. */
		private void resize(float x, float y) {
			float signX = x < mFixedX ? -1 : 1;
			float signY = y < mFixedY ? -1 : 1;
			// maxW and maxH are the room between the fixed corner and the picture edge on the side
			// being dragged.
			float maxW = signX < 0 ? mFixedX - mImageRect.left : mImageRect.right - mFixedX;
			float maxH = signY < 0 ? mFixedY - mImageRect.top : mImageRect.bottom - mFixedY;
			float w = Math.max(mMinSide, Math.min(maxW, Math.abs(x - mFixedX)));
			float h = Math.max(mMinSide, Math.min(maxH, Math.abs(y - mFixedY)));
			if (mAspect > 0) {
				// The height follows the width; if that overruns maxH, the width is cut back
				// instead. For example, with aspect 1, fixed corner (100,100), touch (300,250) and
				// room 300x200, w = 200 gives h = 200, and the frame becomes 100..300 square.
				h = w * mAspect;
				if (h > maxH) {
					h = maxH;
					w = h / mAspect;
				}
			}
			float x2 = mFixedX + signX * w;
			float y2 = mFixedY + signY * h;
			// min and max keep left ≤ right and top ≤ bottom whichever way the corner was dragged.
			mCrop.set(Math.min(mFixedX, x2), Math.min(mFixedY, y2), Math.max(mFixedX, x2),
					Math.max(mFixedY, y2));
		}

		/** The frame in bitmap pixels. */
		Rect getCropRect() {
			Matrix inverse = new Matrix();
			// The inverse of the fit matrix takes view coordinates back to bitmap pixels.
			mMatrix.invert(inverse);
			RectF r = new RectF(mCrop);
			inverse.mapRect(r);
			Rect out = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
					Math.round(r.bottom));
			// Clips rounding overshoot so the rectangle stays inside the bitmap for createBitmap
			// in save.
			out.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			return out;
		}
	}
}
