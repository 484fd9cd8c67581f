/*
 * Shows one background image full screen with drag and pinch zoom, then lets the user crop it and
 * upload the crop as a new background. onCreate reads the image URL, photo ID and entry flag from
 * the intent, builds the view and wires the touch handler. The crop writes temp.jpg.
 * onActivityResult decodes that file and uploads it, and onHttpRequestSuccess chains a second
 * request that sets the uploaded file ID as the background. When that second request reports
 * status "1", the new URL goes back to the caller with RESULT_OK.
 */
package com.solrifen.njau.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.solrifen.njau.common.widget.ImageShowView;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.service.R;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundGalleryActivity extends ImageUploadCutActivity {

	private BaseApplication base;
	private ImageShowView mPictureShowView;
	private ImageView mLeftButton, mRightButton;
	private Button mDownLoadImage;

	/**
	 * Touch modes. mMode keeps the last one set and goes back to NONE only on ACTION_UP, when
	 * every finger is lifted.
	 */
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;

	private int mMode = NONE;

	private String mShowURL = "";// 当前显示图片的url

	private String mShowID = "";// 当前显示图片的ID

	private String mNewUrl = "";// 当前设置后图片的url

	private String mNewID = "";// 当前设置后图片的ID

	/**
	 * Set from the "detailsPhoto" extra. A value of 1 hides the crop button, and any other value
	 * keeps it visible.
	 */
	private int mEntryFlag = 0;

	/**
	 * Serves both as the upload path and as the value onHttpRequestSuccess matches against
	 * interfaceUrl, so the two uses must stay the same string.
	 */
	private static String UPLOAD_IMAGE = "/file/sid/user/flagTemp/0/";

	/**
	 * Overwritten in InitData by base.checkNetworkState(), then passed as the target size when
	 * decoding and processing the cropped image.
	 */
	private int photoSize = 500;// 上传选时的图片大小

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		InitData();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void InitData() {
		Bundle bd = this.getIntent().getExtras();
		base = (BaseApplication) getApplication();
		photoSize = base.checkNetworkState();
		if (bd != null) {
			mShowURL = bd.getString("backgroundurl");
			// photoId and detailsPhoto fall back to "" and 0 when the extra is absent.
			mShowID = bd.containsKey("photoId") ? bd.getString("photoId") : "";
			mEntryFlag = bd.containsKey("detailsPhoto") ? bd
					.getInt("detailsPhoto") : 0;
		}
		InitPicShowView(mEntryFlag);
		InitView(mShowURL);
	}

	private void InitPicShowView(int flag) {
		setContentView(R.layout.img_gallery_show_layout);
		mPictureShowView = (ImageShowView) this
				.findViewById(R.id.show_oral_image);
		mDownLoadImage = (Button) findViewById(R.id.save_image);
		mLeftButton = (ImageView) this.findViewById(R.id.back);
		mRightButton = (ImageView) this.findViewById(R.id.picture_save);
		if (1 == flag) {
			mRightButton.setVisibility(View.INVISIBLE);
		}
		mLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Crops the image at the view's DownLoadUrl() into the shared temp file, and the
				// crop's result arrives in onActivityResult.
				startPhotoZoom(mPictureShowView.DownLoadUrl());
			}
		});
		mDownLoadImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.showShortToast(BackgroundGalleryActivity.this,
						"图片已经保存 ");
			}
		});
	}

	private void InitView(final String url) {
		BackgroundGalleryActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 获取屏幕分辨率
				Display display = getWindowManager().getDefaultDisplay();
				mPictureShowView.setScreenSize(BackgroundGalleryActivity.this,
						display.getWidth(), display.getHeight(), url);
				mPictureShowView.setOnTouchListener(new OnTouchListener() {
					// onePointFlag drops when the first finger lifts, and ZoomPointFlag drops once
					// a two-finger move is seen. Both stay down until the next ACTION_DOWN, so a
					// finger left on the screen after a pinch does not drag the image.
					boolean onePointFlag = true;
					boolean ZoomPointFlag = true;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						// 主点按下
						case MotionEvent.ACTION_DOWN:
							onePointFlag = true;
							ZoomPointFlag = true;
							mPictureShowView.init(event);
							break;
						// 副点按下
						case MotionEvent.ACTION_POINTER_2_DOWN:
							mPictureShowView.setFirstDist(event);
							break;
						// 主点抬起
						case MotionEvent.ACTION_POINTER_1_UP:
							LogUtil.getLogger().d("ACTION_POINTER_1_UP");
							onePointFlag = false;
							break;
						// 全部抬起
						case MotionEvent.ACTION_UP:
							mMode = NONE;
							mPictureShowView.up(event);
							break;
						// 移动事件
						case MotionEvent.ACTION_MOVE:
							// With three or more pointers neither case matches, and mMode keeps
							// its previous value.
							switch (event.getPointerCount()) {
							case 1:
								mMode = DRAG;
								break;
							case 2:
								mMode = ZOOM;
								ZoomPointFlag = false;
								break;
							}

							// Example: pinch with two fingers, lift one, then move the other. A
							// pointer count of 1 sets DRAG, but ZoomPointFlag is false, so nothing
							// moves.
							if (mMode == DRAG && onePointFlag && ZoomPointFlag) {
								mPictureShowView.drag(event);
							} else if (mMode == ZOOM) {
								mPictureShowView.zoom(event);
							}
							break;
						}
						return true;
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases the view's bitmap before the superclass tears the activity down.
		this.mPictureShowView.recycleBitmap();
		super.onDestroy();
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX,aspectY是宽高的比例
		intent.putExtra("aspectX", 160);
		// The crop box is 160:147, width to height. With return-data false, the cropped image is
		// written to the EXTRA_OUTPUT file instead of coming back in the intent.
		intent.putExtra("aspectY", 147);
		intent.putExtra("return-data", false);
		// 指定图片输出地址
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		// 输出格式
		intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		this.startActivityForResult(intent, 4);
	}

	protected Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	protected File getTempFile() {
		File file = new File(Constants.MOBILE_TEMP_IMAGE_PATH);
		// mkdir creates only the last directory, so its parent must already exist.
		if (!file.exists()) {
			file.mkdir();
		}
		// The path never changes, so each crop overwrites the previous temp.jpg, and createNewFile
		// leaves an existing file in place. On IOException a toast is shown, but the File is still
		// returned.
		File fTempFile = new File(Constants.MOBILE_TEMP_IMAGE_PATH, "temp.jpg");
		try {
			fTempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Constants.showShortToast(this, "SD临时文件读取错误！");
		}
		return fTempFile;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent picData) {
		LogUtil.getLogger().d("requestCode:" + requestCode);
		LogUtil.getLogger().d("resultCode:" + resultCode);
		Bitmap photo = null;
		// Branches on resultCode only, not requestCode. RESULT_OK starts the upload, and 3, the
		// code GridViewActivity sets on back when its entry flag is set, closes this screen as
		// well.
		switch (resultCode) {
		case RESULT_OK:
			try {
				base.showProgressDialog(BackgroundGalleryActivity.this);
				BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
				factoryOptions.inSampleSize = 2;
				// Reads the cropped temp.jpg back at photoSize and passes it to onProcessImage,
				// then uploads that same file path as "img".
				photo = GetLocalOrNetBitmap(Constants.MOBILE_TEMP_IMAGE_PATH
						+ "temp.jpg", photoSize);
				onProcessImage(photo, "temp", photoSize, photoSize);
				String strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH
						+ "temp.jpg";
				AjaxParams params = new AjaxParams();
				File imgFile = new File(strImgPath);
				params.put("img", imgFile);
				post(UPLOAD_IMAGE, params);
			} catch (Exception e) {
				// Any exception while decoding or building the upload closes the progress dialog
				// opened above.
				base.dismissProgressDialog();
				e.printStackTrace();
			}
			break;

		case 3:
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, picData);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String interfaceUrl,
			String status, String msgcode, String response, String msg) {
		super.onHttpRequestSuccess(obj, interfaceUrl, status, msgcode,
				response, msg);
		if (interfaceUrl.equals(UPLOAD_IMAGE)) {
			JSONObject json;
			try {
				// The response is a JSON array, and only its first object's filePath and fileId
				// are read, with null fields stored as "". A parse error leaves the previous
				// mNewUrl and mNewID in place.
				json = new JSONArray(response).getJSONObject(0);
				mNewUrl = json.isNull("filePath") ? "" : json
						.getString("filePath");
				mNewID = json.isNull("fileId") ? "" : json.getString("fileId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Status "0" with a message ends the flow. Status "1" chains the background change,
			// pairing the shown photo ID with the uploaded file ID.
			if ("0".equals(status) && msg.length() > 0) {
				base.dismissProgressDialog();
			} else if ("1".equals(status)) {
				AjaxParams params = new AjaxParams();
				params.put("idPhoto", mShowID);
				params.put("idBgPhoto", mNewID);
				post(CHANGE_BACKGROUND_URL, params);
			}
		} else if (interfaceUrl.equals(CHANGE_BACKGROUND_URL)) {
			// Closes the dialog opened in onActivityResult whatever the status. Only status "1"
			// returns wallpaperUrl and finishes.
			base.dismissProgressDialog();
			if ("0".equals(status) && msg.length() > 0) {

			} else if ("1".equals(status)) {
				Intent pintent = new Intent();
				pintent.putExtra("wallpaperUrl", mNewUrl);
				setResult(RESULT_OK, pintent);
				finish();
			}
		}
	}

	private static String CHANGE_BACKGROUND_URL = "/sid/userCenterService/vid/setBgImg";
	private static String SET_BACKGROUND = "";
}
