/*
 * Decodes an image file downsampled to a pixel budget, turns it by its EXIF rotation, fits it
 * inside a width and height box and writes it as a JPEG into Constants.MOBILE_TEMP_IMAGE_PATH. The
 * static helpers chain: GetLocalOrNetBitmap yields the bitmap, onProcessImage rotates and scales
 * it, then calls saveMyBitmap with the same name. The instance-state overrides keep a pending path
 * and file name across recreation. Failures turn into null or false results instead of exceptions,
 * except for non-memory errors while decoding.
 */
package com.solrifen.njau.common.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Bundle;

import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUploadCutActivity extends MenuActivity {
	/**
	 * Static, so one value is shared by every instance.
	 */
	public static boolean square = false;
	private String strImgPath = "";
	public String fileName = "";
	Dialog accuseDialog = null;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(savedInstanceState);
		// Saved so both values survive the activity being destroyed and recreated.
		savedInstanceState.putString("strImgPath", strImgPath);
		savedInstanceState.putString("fileName", fileName);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		super.onRestoreInstanceState(savedInstanceState);
		strImgPath = savedInstanceState.getString("strImgPath");
		fileName = savedInstanceState.getString("fileName");
	}

	
	/**
	 * Decodes in two passes: first only the bounds, then with a sample size that keeps about
	 * maxLength squared pixels. Returns null on out-of-memory; other exceptions reach the caller.
	 */
	public static Bitmap GetLocalOrNetBitmap(String url, int maxLength) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, opts);
		final int minSideLength = -1;
		// Example: 4000x3000 with maxLength 1000 gives sqrt(12) = 3.46, rounded up to 4, so the
		// image decodes at 1000x750.
		opts.inSampleSize = computeInitialSampleSize(opts, minSideLength,
				maxLength * maxLength);
		opts.inJustDecodeBounds = false;
		Bitmap bmp = null;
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

		// -1 means no limit. An image already within the budget yields 1.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		
		return lowerBound;
		
	}	
	
	 /**
	 * 进图处理
	 */
	public static Bitmap onProcessImage(Bitmap bitmap ,String path,int imageWidt,int imageHeth){
		// Every step runs inside the try, so a null bitmap, an out-of-memory error or any
		// exception makes the method return null.
		Bitmap BitMap=null;
		try {
		int bWidth=bitmap.getWidth();
		int bHeight=bitmap.getHeight();
		
		if(readPictureDegree(Constants.MOBILE_TEMP_IMAGE_PATH+path)>0){
			Bitmap rotateBitmap=null;
			Matrix matrix=new Matrix();
			matrix.setRotate(readPictureDegree(Constants.MOBILE_TEMP_IMAGE_PATH+path));
			rotateBitmap=Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);
			BitMap=rotateBitmap;
	    }else{
	    	BitMap=bitmap;
	    }
		// Read again after either branch, so a 90 or 270 degree rotation's swapped sides are used
		// for fitting.
		bWidth=BitMap.getWidth();
		bHeight=BitMap.getHeight();
		
		
		// The bitmap already fits the box, so it is saved at its own size.
		if((bWidth<=imageWidt&&bHeight<=imageHeth)){
			saveMyBitmap(path, BitMap);
			
		}else if((bWidth>imageWidt&&bHeight<=imageHeth)){
			Bitmap scalBitamp=ThumbnailUtils.extractThumbnail(BitMap,(int)((float)imageWidt / (float)bWidth*(float)bWidth), (int)((float)imageWidt / (float)bWidth*(float)bHeight));  
			saveMyBitmap(path, scalBitamp);
			BitMap=scalBitamp;
		}else if((bWidth<=imageWidt&&bHeight>imageHeth)){
			Bitmap scalBitamp=ThumbnailUtils.extractThumbnail(BitMap, (int)((float)imageHeth /(float) bHeight*(float)bWidth), (int)((float)imageHeth /(float) bHeight*(float)bHeight)); 
			saveMyBitmap(path, scalBitamp);
			BitMap=scalBitamp;
		}else if((bWidth>imageWidt&&bHeight>imageHeth)){
			// When both sides exceed, the smaller ratio decides. Example: 800x1600 into 400x400
			// gives 0.5 > 0.25, so it scales by height to 200x400.
			if((float)imageWidt/bWidth<(float)imageHeth/bHeight){
				Bitmap scalBitamp=ThumbnailUtils.extractThumbnail(BitMap, (int)((float)imageWidt / (float)bWidth*(float)bWidth), (int)((float)imageWidt / (float)bWidth*(float)bHeight)); 
				saveMyBitmap(path, scalBitamp);
				BitMap=scalBitamp;
			}else {
				Bitmap scalBitamp=ThumbnailUtils.extractThumbnail(BitMap,(int)((float)imageHeth /(float) bHeight*(float)bWidth),  (int)((float)imageHeth /(float) bHeight*(float)bHeight)); 
				saveMyBitmap(path, scalBitamp);
				BitMap=scalBitamp;
			}
		}else{
			saveMyBitmap(path, BitMap);
		}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			BitMap=null;
		}catch (Exception e) {
			e.printStackTrace();
			BitMap=null;
		}
		return BitMap;
		
	}
	 /**
	  * 读取图片属性：旋转的角度
	  * @param path 图片绝对路径
	  * @return degree旋转的角度
	  */
	 public static int readPictureDegree(String path) {
	  // Returns 0 for normal or unreadable EXIF and for flips, which have no plain rotation angle
	  // here.
	  int degree  = 0;
	  try {
	   ExifInterface exifInterface = new ExifInterface(path);
	   int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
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
	   default:
	    break;
	   }  
	  } catch (IOException e) {
	   e.printStackTrace();
	  }
	  return degree;
	 }	
	

	/**
	 * Returns true only if writing and flushing finished without an exception. Images are stored
	 * at JPEG quality 90, and the name gets the same ".jpg" normalization as elsewhere, so "a"
	 * becomes "a.jpg".
	 */
	public static boolean saveMyBitmap(String bitName, Bitmap mBitmap) {
		FileOutputStream fOut = null;
		boolean fileExsit = false;
		if (!(new File(Constants.MOBILE_TEMP_IMAGE_PATH).exists())) {
			new File(Constants.MOBILE_TEMP_IMAGE_PATH).mkdirs();
		}
		if (bitName.endsWith(".jpg")) {
			if (bitName.endsWith(".jpg.jpg")) {
				bitName = bitName.replaceAll(".jpg.jpg", ".jpg");
			}
		}else{
			bitName = bitName + ".jpg";
		}
		
		File f = new File(Constants.MOBILE_TEMP_IMAGE_PATH + bitName);
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			fOut.flush();
			fileExsit = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileExsit;
	}
	
}
