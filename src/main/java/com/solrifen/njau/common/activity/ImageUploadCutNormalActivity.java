/*
 * Lets the user pick an image from the camera or the gallery through a bottom dialog, and prepares
 * local images for upload. getDialog builds the chooser dialog once, and the square flag decides
 * which gallery path its album button takes. Its buttons call cameraMethod, which writes the
 * capture to a timestamped file in Constants.MOBILE_TEMP_IMAGE_PATH (request code 2), or
 * doPickPhotoFromGallery or photoMethod (request code 3). The camera target lives in strImgPath,
 * fileName and the static Constants.strImgPath, and the saved-state methods carry it through
 * activity recreation. The static helpers decode a file under a pixel budget, undo EXIF rotation,
 * shrink the image to fit a box and write it back as JPEG.
 */
package com.solrifen.njau.common.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.solrifen.njau.R;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.PreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片拍照.照相.选张.类
 */
public class ImageUploadCutNormalActivity extends UMActivity {

	/**
	 * Static, so every instance and getPhotoPickIntent share one setting; the album button reads
	 * it at click time, so a change made after the dialog is built still applies.
	 */
	public static boolean square = false; // 头像需要截取为正方行
	private String strImgPath = "";// 图片的SDCard路径
	public String fileName = "";// 拍摄图片名称

	/**
	 * Shared by both getDialog overloads: whichever runs first builds the dialog, and later calls
	 * to either return that same instance with its original listeners, so a SharedPreferences
	 * passed to a later call is not used.
	 */
	Dialog accuseDialog = null;

	/**
	 * Builds the chooser lazily; only the camera and album buttons stay visible, the other two are
	 * hidden, and cancel just dismisses.
	 */
	public Dialog getDialog() {
		if (null == accuseDialog) {
			accuseDialog = new Dialog(this, R.style.Theme_CustomDialog);
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.image_upload_normal, null);
			// 拍照上传
			Button violateLawBtn = (Button) dialogView
					.findViewById(R.id.accuse_violatelaw);
			violateLawBtn
					.setText(getResources().getString(R.string.take_photo));
			violateLawBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					cameraMethod();
					accuseDialog.dismiss();

				}
			});

			// 选择相册照片上传
			Button wantonADBtn = (Button) dialogView
					.findViewById(R.id.accuse_wantonad);
			wantonADBtn.setText(getResources().getString(
					R.string.select_img_from_photo_album));
			wantonADBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// With square set, the album path asks the picker for a 160 by 160 crop;
					// otherwise the plain picker returns the chosen image uncropped.
					if (square) {
						doPickPhotoFromGallery();
					} else {
						photoMethod();
					}

					accuseDialog.dismiss();
				}
			});

			Button wantonPhotoBtn = (Button) dialogView
					.findViewById(R.id.accuse_wantonphoto);
			wantonPhotoBtn.setVisibility(View.GONE);

			Button othertBtn = (Button) dialogView
					.findViewById(R.id.accuse_other);
			othertBtn.setVisibility(View.GONE);

			Button canceltBtn = (Button) dialogView
					.findViewById(R.id.accuse_cancel);
			canceltBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					accuseDialog.dismiss();
				}
			});
			accuseDialog.setContentView(dialogView);
		}

		return accuseDialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target across recreation: if the activity is destroyed while the camera
		// app is in front, the restored strImgPath and fileName still name the file the capture
		// went to.
		outState.putString("strImgPath", strImgPath);
		outState.putString("fileName", fileName);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		strImgPath = savedInstanceState.getString("strImgPath");
		fileName = savedInstanceState.getString("fileName");
	}

	/**
	 * Same dialog as getDialog(), except that the camera button calls cameraMethod(mprefs), so the
	 * capture path is also written to preferences.
	 */
	public Dialog getDialog(final SharedPreferences mprefs) {
		if (null == accuseDialog) {
			accuseDialog = new Dialog(this, R.style.Theme_CustomDialog);
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.image_upload_normal, null);

			Button violateLawBtn = (Button) dialogView
					.findViewById(R.id.accuse_violatelaw);
			violateLawBtn
					.setText(getResources().getString(R.string.take_photo));
			violateLawBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					cameraMethod(mprefs);
					accuseDialog.dismiss();

				}
			});

			Button wantonADBtn = (Button) dialogView
					.findViewById(R.id.accuse_wantonad);
			wantonADBtn.setText(getResources().getString(
					R.string.select_img_from_photo_album));
			wantonADBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (square) {
						doPickPhotoFromGallery();
					} else {
						photoMethod();
					}

					accuseDialog.dismiss();
				}
			});

			Button wantonPhotoBtn = (Button) dialogView
					.findViewById(R.id.accuse_wantonphoto);
			wantonPhotoBtn.setVisibility(View.GONE);

			Button othertBtn = (Button) dialogView
					.findViewById(R.id.accuse_other);
			othertBtn.setVisibility(View.GONE);

			Button canceltBtn = (Button) dialogView
					.findViewById(R.id.accuse_cancel);
			canceltBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					accuseDialog.dismiss();
				}
			});
			accuseDialog.setContentView(dialogView);
		}

		return accuseDialog;
	}

	/**
	 * 调用摄像头
	 */
	public void cameraMethod() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH;
		// Names have one-second resolution, so two captures within the same second share a name
		// and the second overwrites the first.
		fileName = String.valueOf(new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date())) + ".jpg";
		File out = new File(strImgPath);

		// The folder is created first, so the output file's parent exists before its Uri is handed
		// to the camera app.
		if (!out.exists()) {
			out.mkdirs();
		}

		out = new File(strImgPath, fileName);
		// Published statically so code outside this activity can find the capture; it is a plain
		// concatenation, so MOBILE_TEMP_IMAGE_PATH must end with a separator to match the File
		// built above.
		Constants.strImgPath = strImgPath + fileName;

		Uri uri = Uri.fromFile(out);

		// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
		// only a small thumbnail in the result.
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// Request code 2 marks a camera result; both gallery paths use 3.
		startActivityForResult(imageCaptureIntent, 2);

	}

	/**
	 * 调用摄像头
	 */
	public void cameraMethod(SharedPreferences mprefs) {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH;
		fileName = String.valueOf(new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date())) + ".jpg";
		File out = new File(strImgPath);

		if (!out.exists()) {
			out.mkdirs();
		}

		out = new File(strImgPath, fileName);
		Constants.strImgPath = strImgPath + fileName;
		// Persisted as well as held in memory, so the path can still be read from preferences when
		// the result arrives.
		PreferencesUtil.saveImgPath(mprefs, Constants.strImgPath);
		LogUtil.getLogger().d(
				"--------saveImgPath=" + Constants.strImgPath);

		Uri uri = Uri.fromFile(out);

		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(imageCaptureIntent, 2);

	}

	/**
	 * 打开手机相册.目前只支持单张图片选择
	 */
	public void photoMethod() {
		// Clears the camera folder, so a saved state after a gallery pick records an empty path
		// rather than an earlier capture's folder.
		strImgPath = "";
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, 3);

	}

	protected void doPickPhotoFromGallery() {
		// If no installed app can handle the pick intent, a short toast is shown instead.
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException e) {
			Constants.showShortToast(this, "未发现图片");
		}
	}

	/**
	 * 截取头像
	 * 
	 * @return
	 */
	public static Intent getPhotoPickIntent() {

		// The crop, output size and return-data extras ask a crop-capable picker to send the
		// cropped bitmap back inside the result intent rather than as a file; the 1:1 aspect is
		// added only when square is set.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		if (square) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		}
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap GetLocalOrNetBitmap(String url, int size) {
		// Decodes in two passes: the first, with inJustDecodeBounds, only fills outWidth and
		// outHeight, and the second decodes pixels subsampled to about size*size at most. Returns
		// null on OutOfMemoryError or when the file cannot be decoded.
		LogUtil.getLogger().d(
				"------GetLocalOrNetBitmap---url=" + url);
		Bitmap bmp = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, opts);
		opts.inSampleSize = computeInitialSampleSize(opts, -1, size * size);
		opts.inJustDecodeBounds = false;
		try {

			bmp = BitmapFactory.decodeFile(url, opts);

		} catch (OutOfMemoryError err) {
			LogUtil.getLogger().e("out of memory");
		}
		return bmp;
	}

	public static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// The factor is ceil(sqrt(w*h/maxNumOfPixels)), or 1 when the budget is -1. Example: 4000
		// by 3000 with a budget of 1000*1000 gives sqrt(12) = 3.46, rounded up to 4, so about 1000
		// by 750.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		return lowerBound;
	}

	/**
	 * 根据大小处理图片
	 * 
	 * @param bitmap
	 * @param name
	 * @param wight
	 * @param height
	 * @return
	 */
	public static Bitmap onProcessImage(Bitmap bitmap, String name, int wight,
			int height) {
		// Turns the image upright from its EXIF tag, fits it inside wight by height keeping the
		// aspect ratio, saves it under name and returns it; any exception or OutOfMemoryError
		// returns null.
		Bitmap BitMap = null;
		try {
			Bitmap mBitmap = null;

			int bWidth = bitmap.getWidth();
			int bHeight = bitmap.getHeight();

			// The orientation is read from the file MOBILE_TEMP_IMAGE_PATH + name, not from the
			// bitmap; a missing tag or an unreadable file yields 0 and no rotation.
			if (readPictureDegree(Constants.MOBILE_TEMP_IMAGE_PATH + name) > 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(readPictureDegree(Constants.MOBILE_TEMP_IMAGE_PATH
						+ name));
				BitMap = Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight,
						matrix, true);
			} else {
				BitMap = bitmap;
			}
			// Measured again after rotation, since a 90 or 270 degree turn swaps width and height.
			bWidth = BitMap.getWidth();
			bHeight = BitMap.getHeight();

			if (bWidth <= wight && bHeight <= height) {
				saveMyBitmap(name, BitMap);
				mBitmap = BitMap;
			} else if (bWidth > wight && bHeight <= height) {
				// Scaling both sides by wight / bWidth makes the width exactly wight and shrinks
				// the height in step, so extractThumbnail only resizes, with no crop beyond
				// rounding.
				mBitmap = ThumbnailUtils.extractThumbnail(BitMap,
						(int) (((float) wight / bWidth) * bWidth),
						(int) (((float) wight / bWidth) * bHeight));
				saveMyBitmap(name, mBitmap);
			} else if (bWidth <= wight && bHeight > height) {
				mBitmap = ThumbnailUtils.extractThumbnail(BitMap,
						(int) (((float) height / bHeight) * bWidth),
						(int) (((float) height / bHeight) * bHeight));
				saveMyBitmap(name, mBitmap);
			} else if (bWidth > wight && bHeight > height) {
				// When both sides are too large, the smaller ratio is used so both fit. Example:
				// 2000 by 1000 into 800 by 800 gives 0.4 against 0.8, so 0.4 wins and the result
				// is 800 by 400.
				if (((float) wight / bWidth) < ((float) height / bHeight)) {
					mBitmap = ThumbnailUtils.extractThumbnail(BitMap,
							(int) (((float) wight / bWidth) * bWidth),
							(int) (((float) wight / bWidth) * bHeight));
					saveMyBitmap(name, mBitmap);
				} else {
					mBitmap = ThumbnailUtils.extractThumbnail(BitMap,
							(int) (((float) height / bHeight) * bWidth),
							(int) (((float) height / bHeight) * bHeight));
					saveMyBitmap(name, mBitmap);
				}
			} else {
				// Not reached by the size checks above. The image is then saved unscaled.
				saveMyBitmap(name, BitMap);
				mBitmap = BitMap;
			}

			return mBitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270; normal, mirrored or missing orientations
	 * and read errors all give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 保存bitmap到本地
	 * 
	 * @param bitName
	 * @param mBitmap
	 * @return
	 */
	public static boolean saveMyBitmap(String bitName, Bitmap mBitmap) {
		// Writes mBitmap as JPEG at quality 90 under MOBILE_TEMP_IMAGE_PATH, creating the folder
		// if needed; returns true only once the stream has been written and flushed.
		boolean isSave = false;
		FileOutputStream fOut = null;
		if (!new File(Constants.MOBILE_TEMP_IMAGE_PATH)
				.exists()) {
			new File(Constants.MOBILE_TEMP_IMAGE_PATH)
					.mkdirs();
		}
		// Forces a single .jpg suffix: "photo" becomes "photo.jpg" and "photo.jpg.jpg" becomes
		// "photo.jpg". An existing file of that name is overwritten, which is how onProcessImage
		// replaces its source.
		if (bitName.endsWith(".jpg")) {
			if (bitName.endsWith(".jpg.jpg")) {
				bitName = bitName.replaceAll(".jpg.jpg", ".jpg");
			}
		} else {
			bitName = bitName + ".jpg";
		}

		File f = new File(Constants.MOBILE_TEMP_IMAGE_PATH
				+ bitName);

		try {

			f.createNewFile();
			fOut = new FileOutputStream(f);

			mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			fOut.flush();

			isSave = true;
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			// The stream is closed on success and failure alike; an error on close is only logged
			// and leaves the result unchanged.
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSave;
	}

}
