/*
 * Takes a photo or picks an image, then decodes, rotates, scales and saves it as a JPEG under
 * Constants.MOBILE_TEMP_IMAGE_PATH. getDialog builds one cached chooser whose buttons call
 * cameraMethod or photoMethod, which start another activity for a result with request code 2 or 3.
 * cameraMethod records its target in strImgPath, fileName and the static Constants.strImgPath, and
 * the instance-state overrides carry the first two across recreation. The static helpers chain:
 * GetLocalOrNetBitmap decodes a downsampled bitmap, onProcessImage applies EXIF rotation and fits
 * it in a box, and saveMyBitmap writes the file.
 */
package com.solrifen.njau.common.activity;

import android.app.Dialog;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.gallery.DownloadAsync;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.PreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUploadActivity extends UMActivity {
	/**
	 * Directory of the pending camera capture; photoMethod empties it because a gallery pick has
	 * no target file here.
	 */
	private String strImgPath = "";
	public String fileName = "";
	/**
	 * Created lazily by getDialog and reused on every later call.
	 */
	Dialog accuseDialog = null;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(savedInstanceState);
		// Lets the capture target be found again if the activity is destroyed and recreated while
		// the camera app is in front.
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
	 * Builds the dialog only on the first call; later calls return the same dialog, so the camera
	 * button keeps using the prefs from that first call even if different prefs are passed.
	 */
	public Dialog getDialog(final SharedPreferences prefs) {
		if (accuseDialog == null) {
			accuseDialog = new Dialog(this, 2131427344);
			LayoutInflater inflater = LayoutInflater.from(this);
			View v = inflater.inflate(2130903077, null);
			Button violateLawBtn = ((Button) v
					.findViewById(R.id.submit_msg));
			violateLawBtn.setText(getResources().getString(
					2131361914));
			violateLawBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Uses the overload that also stores the path in prefs.
					cameraMethod(prefs);
					accuseDialog.dismiss();
				}
			});
			Button wantonADBtn = ((Button) v
					.findViewById(R.id.cancel_submit));
			wantonADBtn.setText(getResources().getString(
					2131361915));
			wantonADBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photoMethod();
					accuseDialog.dismiss();
				}
			});

			Button wantonPhotoBtn = ((Button) v
					.findViewById(R.id.wantonPhoto));
			// Only the camera, gallery and cancel buttons stay visible.
			wantonPhotoBtn.setVisibility(View.GONE);

			Button othertBtn = ((Button) v.findViewById(R.id.wrongTouch));
			othertBtn.setVisibility(View.GONE);

			Button canceltBtn = ((Button) v.findViewById(R.id.cancel));
			canceltBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accuseDialog.dismiss();
				}
			});

			accuseDialog.setContentView(v);
		}
		return accuseDialog;
	}


	/**
	 * 拍照后上传图片
	 */
	public void cameraMethod() {
		// Names the file by the current time to the second with the yyyyMMddHHmmss pattern, giving
		// 14 digits plus ".jpg".
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		fileName = String.valueOf(str) + ".jpg";
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		// This equals the camera's target only if MOBILE_TEMP_IMAGE_PATH ends with a separator,
		// because File(dir, name) inserts one and plain concatenation does not.
		Constants.strImgPath= strImgPath + fileName;
		LogUtil.getLogger().d("Constants.strImgPath ="+Constants.strImgPath+"----");
		Uri uri = Uri.fromFile(out);
		// EXTRA_OUTPUT makes the camera app write the full-size image to this file instead of
		// returning only a small bitmap.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, 2);
	}

	/**
	 * Same steps as cameraMethod(), but also stores the full path in prefs before the camera
	 * starts.
	 */
	public void cameraMethod(final SharedPreferences mprefs) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		fileName = String.valueOf(str) + ".jpg";
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		Constants.strImgPath= strImgPath + fileName;
		LogUtil.getLogger().d("Constants.strImgPath ="+Constants.strImgPath+"----");
		PreferencesUtil.saveImgPath(mprefs, Constants.strImgPath);
		Uri uri = Uri.fromFile(out);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, 2);
	}



	/**
	 * 处理照片
	 * */
	public void photoMethod() {
		strImgPath = "";
		Intent intent = new Intent();
		// 开启Pictures画面Type设定为image
		intent.setType("image/*");
		// 使用Intent.ACTION_GET_CONTENT这个Action
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// 取得相片후回到本画面
		startActivityForResult(intent, 3);
	}

	/**
	 * Empties the view, decodes filepath through DownloadAsync, then in onFinish saves a non-null
	 * bitmap under filename in the temp directory. It passes the view, bitmap and file to
	 * notifyLoadFinished, and the file is null when the bitmap is null or the write fails.
	 */
	protected void loadAsync(final String filename, String filepath,
			final ImageView imageView) {
		// 异步加载图像并缓存

		if (imageView != null)
			imageView.setImageDrawable(null);

		// download image and store it
		DownloadAsync task = new DownloadAsync(this, imageView,
				new DownloadAsync.FinishListener() {

					@Override
					public void onFinish(Uri uri, Bitmap bitmap) {
						Log.v("dsd", "loadAsync uri:" + uri + " bitmap:"
								+ bitmap);
						File saveFile = null;
						if (bitmap != null) {
							saveFile = saveMyBitmap(filename, bitmap);
						}
						notifyLoadFinished(imageView, bitmap, saveFile);
					}
				});
		Uri uri = Uri.parse("file://" + filepath);
		Log.v("dsd", "loadAsync uri:" + uri);

		task.execute(uri);
	}

	/**
	 * Does nothing here; subclasses override it to use the loaded image.
	 */
	protected void notifyLoadFinished(ImageView imageview, Bitmap bitmap,
			File file) {
	}

	/**
	 * Decodes a local file path in two passes so that width times height stays near maxLength
	 * squared, returning null if decoding fails or runs out of memory.
	 */
	public static Bitmap GetLocalOrNetBitmap(String url, int maxLength) {
		
		LogUtil.getLogger().d("-------GetLocalOrNetBitmap-method-------");
 
		BitmapFactory.Options opts = new BitmapFactory.Options();
		LogUtil.getLogger().d("url="+url+"================");
		// only read the image bounds for the sample size computation
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, opts);
		final int minSideLength = -1;
		// Example: 2000x1500 with maxLength 1000 gives sqrt(3,000,000 / 1,000,000) = 1.73, rounded
		// up to 2, so the image decodes at 1000x750. maxLength above 46340 overflows the int
		// product.
		opts.inSampleSize = computeInitialSampleSize(opts, minSideLength,
				maxLength * maxLength);
		opts.inJustDecodeBounds = false;
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeFile(url, opts);
		} catch (OutOfMemoryError err) {
			 err.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.getLogger().d("bmp=null------"+(bmp==null));
		
		return bmp;
	}

	public static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		LogUtil.getLogger().d("-----computeInitialSampleSize------method------");
		double w = options.outWidth;
		double h = options.outHeight;

		// -1 means no pixel limit. An image already under the limit has a ratio below 1, which
		// rounds up to 1.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		
		LogUtil.getLogger().d("---------lowerBound=="+lowerBound);

		return lowerBound;
	}	
	
	 /**
	 * 进图处理
	 */
	public static Bitmap onProcessImage(Bitmap bitmap ,String path,int imageWidt,int imageHeth){
		LogUtil.getLogger().d("-----onProcessImage----method-------");
		
		int bWidth=bitmap.getWidth();
		int bHeight=bitmap.getHeight();
		
		LogUtil.getLogger().d("bitmap.getWidth()="+bWidth+"-------"+" bitmap.getHeight()="+bHeight);
		Bitmap BitMap=null;
		if(readPictureDegree(Constants.MOBILE_TEMP_IMAGE_PATH+path)>0){
			Bitmap rotateBitmap=null;
			Matrix matrix=new Matrix();
			matrix.setRotate(readPictureDegree(Constants.MOBILE_TEMP_IMAGE_PATH+path));
			rotateBitmap=Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);
			BitMap=rotateBitmap;
			// A 90 or 270 degree turn swaps the sides, so the size is read again before fitting.
			bWidth=BitMap.getWidth();
			bHeight=BitMap.getHeight();
	    }else{
	    	BitMap=bitmap;
	    }
		
		
		// The bitmap already fits, so it is saved at its own size.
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
			// Both sides exceed, so the smaller ratio decides. Example: 3000x2000 into 1000x1000
			// gives 0.33 < 0.5, so it scales to 1000x666.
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
		
		return BitMap;
		
	}
	 /**
	  * 读取图片属性：旋转的角度
	  * @param path 图片绝对路径
	  * @return degree旋转的角度
	  */
	 public static int readPictureDegree(String path) {
	  // Returns 0 for normal orientation, for an unreadable file, and for any EXIF value other
	  // than the three pure rotations.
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
	 * Writes the bitmap as quality-100 JPEG into the temp directory, creating the directory if
	 * needed. Returns the file, or null if any step throws. An existing file is overwritten.
	 */
	public static File saveMyBitmap(String bitName, Bitmap mBitmap) {
		FileOutputStream fOut = null;
	
		if (!(new File(Constants.MOBILE_TEMP_IMAGE_PATH).exists())) {
			new File(Constants.MOBILE_TEMP_IMAGE_PATH).mkdirs();
		}
		// Normalizes the name: "a" becomes "a.jpg" and "a.jpg.jpg" becomes "a.jpg".
		if (bitName.endsWith(".jpg")) {
			if (bitName.endsWith(".jpg.jpg")) {
				bitName = bitName.replaceAll(".jpg.jpg", ".jpg");
			}
		}else{
			bitName = bitName + ".jpg";
		}
		
		LogUtil.getLogger().d("-------bitName="+bitName);
		
		File f = new File(Constants.MOBILE_TEMP_IMAGE_PATH + bitName);
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);

			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still closes the stream before null is returned.
			return null;
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return f;
	}
}
