/*
 * Lets a user create a new circle or edit an existing one, chosen by the "type" extra. In create
 * mode it first asks the server how many circles may still be created, then fetches the nearest
 * position when the count is positive. Views are bound, filled and given listeners only once a
 * response arrives. In edit mode they are set up at once from a serialized GroupHomeEntity. The
 * title-bar confirm button validates the fields and uploads a newly picked photo first if there is
 * one; the upload response's file id then feeds the create or edit post. Baseline copies of the
 * fields are compared with the live views on back navigation to ask before discarding changes, and
 * location values live in public static fields.
 */
package com.solrifen.njau.activity.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.GroupHomeEntity;
import com.solrifen.njau.common.activity.ImageUploadCutNormalActivity;
import com.solrifen.njau.common.widget.ComboBox;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建圈子
 */
public class GroupCreateActivity extends ImageUploadCutNormalActivity {
	private RelativeLayout item1;
	private ImageView groupPhoto;
	private EditText groupName;

	private EditText groupIntroduce;
	private ComboBox groupNature;
	private Button groupAddress;
	private Button groupIntroduceDel;
	private Button groupPrivateNote;
	private TextView groupCreateInfo;
	private TextView createInfo;
	private Button groupType;
	private ImageView circleOrange;

	private Intent intent;
	private BaseApplication base;
	/**
	 * Path of the most recent create or edit post. onHttpRequestSuccess routes a response here by
	 * string equality with this value, so it must be set before post is called, as createGroup
	 * does.
	 */
	private static String CREATE_GROUP = "";
	/**
	 * Holds the full location URL, query included, because the response handler matches it by
	 * exact string equality.
	 */
	private static String GET_LOCATION = "";

	private String createInfoText = "<Html><body>说明：<br/>"
			+ "等级6可以创建1个圈子；<br/>" + "等级9可以创建2个圈子；<br/>"
			+ "等级10可以创建3个圈子;<br/>" + "每个用户最多可以创建3个圈子。<br/></body></Html>";

	private TextView title;
	private Button titleLeft;
	private Button titleRight;

	private LinearLayout createInfoLayout;
	private String nameCat = "";
	private String idCat = "";
	private String idImage;
	/**
	 * Local path of a cropped photo waiting to be uploaded; empty means no new photo, so confirm
	 * posts directly with the current idImage.
	 */
	private String strImgPath = "";
	private Bitmap photo;

	/**
	 * Baselines taken when the form is filled and compared with the live text on back navigation.
	 * They stay empty in create mode, so any typed name or introduction counts as a change.
	 */
	private String groupNameStr = "";
	private String groupIntroduceStr = "";
	/**
	 * Remaining allowance for the introduction, recomputed by the TextWatcher as MAX_LENGTH minus
	 * ManyUtils.count of the text.
	 */
	private int Rest_Length = 140;
	private final int MAX_LENGTH = 140;
	Dialog accuseDialog = null;
	/**
	 * Filled from R.array.group_private_range in fillView; ComboBox positions index into it.
	 */
	public static String[] range = null;

	private String rangeCircle = "";
	private String type = "";// 页面流转的类型（formHome：圈子首页; formDetail:圈子详情）
	private String idCircle = "";
	public static String nameLocation = "";
	public static String idLocation = "";

	/**
	 * Baseline for the address button's text. It starts as the placeholder that the confirm check
	 * rejects and is replaced by the location response or by the edited entity.
	 */
	private String nameAddress = "未获取到附近地点";
	/**
	 * Creatable-circle count as a string, parsed with Integer.parseInt wherever it is tested; it
	 * stays "0" in edit mode.
	 */
	private String circleNum = "0";
	private String circleInfo = "";
	private String circleInstruction = "";
	/**
	 * Baseline for idCat; the back check compares the two to detect a new category.
	 */
	private String codeCircleCat = "";
	public static String longitude = "";
	public static String latitude = "";

	private String groupRange = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_create);
		acceptCommentShowDisable();
		this.base = (BaseApplication) getApplication();
		intent = getIntent();
		// A missing extra becomes "", and then neither branch runs, so no views are bound at all.
		type = intent.getStringExtra("type") == null ? "" : intent
				.getStringExtra("type");
		// Create mode defers view setup: onHttpRequestSuccess calls findView, fillView and
		// addListener once the count or location response arrives.
		if ("formHome".equals(type)) {
			get("/sid/circleService/vid/getNumCircleForCreate");
		} else if ("formDetail".equals(type)) {
			// Order matters: fillView and addListener use the view fields that findView assigns.
			findView();
			fillView();
			addListener();
		}
	}

	/**
	 * 调用功能链接获取地理位置
	 */
	private void getLocation() {
		GET_LOCATION = "/sid/locationService/vid/getRecentPosition?longitude="
				+ Constants.LONGITUDE + "&latitude=" + Constants.LATITUDE;
		get(GET_LOCATION);

	}

	/**
	 * 调用功能:提交要创建的圈子信息
	 */
	private void createGroup() {
		// The progress dialog is dismissed in the CREATE_GROUP branch of onHttpRequestSuccess.
		base.showProgressDialog(GroupCreateActivity.this);
		AjaxParams params = new AjaxParams();
		params.put("nameCircle", groupName.getText().toString());
		params.put("idImage", idImage);
		// Sends "1" or "2" for the two known labels and an empty string for anything else.
		params.put("rangeCircle", rangeCircleToId(rangeCircle));
		params.put("idLocation", idLocation);
		params.put("longitude", longitude);
		// Empty in create mode; only the edit entity sets it.
		params.put("idCircle", idCircle);
		// The chosen category code is sent under codeCircleCat.
		params.put("codeCircleCat", idCat);
		params.put("latitude", latitude);
		params.put("descCircle", groupIntroduce.getText().toString());

		if ("formHome".equals(type)) {
			CREATE_GROUP = "/sid/circleService/vid/postCreateCircle";
			this.post(CREATE_GROUP, params);
		} else if ("formDetail".equals(type)) {
			CREATE_GROUP = "/sid/circleService/vid/postEditCircle";
			this.post(CREATE_GROUP, params);
		}
	}

	private void findView() {
		titleLeft = (Button) findViewById(R.id.title_left_button);
		titleRight = (Button) findViewById(R.id.title_right_button);
		title = (TextView) findViewById(R.id.top_title);
		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		titleRight.setBackgroundResource(R.drawable.com_ic_finish_ttb);
		item1 = (RelativeLayout) findViewById(R.id.item1);
		groupPhoto = (ImageView) findViewById(R.id.group_photo);
		groupName = (EditText) findViewById(R.id.group_name);
		groupIntroduce = (EditText) findViewById(R.id.group_introduce);
		groupNature = (ComboBox) findViewById(R.id.group_nature);
		groupAddress = (Button) findViewById(R.id.group_adress);
		groupIntroduceDel = (Button) findViewById(R.id.group_intr_del);
		groupPrivateNote = (Button) findViewById(R.id.group_private_note);
		groupCreateInfo = (TextView) findViewById(R.id.group_create_info_text);
		createInfo = (TextView) findViewById(R.id.group_create_info);
		createInfoLayout = (LinearLayout) findViewById(R.id.group_create_info_layout);
		groupType = (Button) findViewById(R.id.group_type);
		circleOrange = (ImageView) findViewById(R.id.associated_circle_size_orange);
		// The confirm button starts hidden; fillView shows it only when the form may be submitted.
		titleRight.setVisibility(View.GONE);

	}

	private void fillView() {
		if ("formHome".equals(type)) {
			// With a count above zero the editing rows and the confirm button become visible;
			// otherwise only circleOrange is shown, and confirm stays hidden as findView left it.
			if (Integer.parseInt(circleNum) > 0) {
				item1.setVisibility(View.VISIBLE);
				groupAddress.setVisibility(View.VISIBLE);
				groupIntroduce.setVisibility(View.VISIBLE);
				groupIntroduceDel.setVisibility(View.VISIBLE);
				groupType.setVisibility(View.VISIBLE);
				titleRight.setVisibility(View.VISIBLE);

			} else {
				circleOrange.setVisibility(View.VISIBLE);
			}
			createInfoLayout.setVisibility(View.VISIBLE);
			title.setText(getResources().getString(R.string.group_create));
		} else if ("formDetail".equals(type)) {
			item1.setVisibility(View.VISIBLE);
			groupAddress.setVisibility(View.VISIBLE);
			groupIntroduce.setVisibility(View.VISIBLE);
			groupIntroduceDel.setVisibility(View.VISIBLE);
			groupType.setVisibility(View.VISIBLE);
			titleRight.setVisibility(View.VISIBLE);
			title.setText(getResources().getString(R.string.group_edit_info));
		}

		if ("formHome".equals(type)) {
			// An empty name from the location response falls back to the placeholder text on the
			// button.
			if (nameAddress.length() > 0) {
				groupAddress.setText(nameAddress);
			} else {
				groupAddress.setText("未获取到附近地点");
			}

			range = getResources().getStringArray(R.array.group_private_range);
			// The first label is the default, and both rangeCircle and its baseline groupRange
			// take it, so an untouched picker counts as unchanged.
			rangeCircle = range[0];
			groupRange = rangeCircle;
			groupNature.setData(range, rangeCircle);
			groupCreateInfo.setText(circleInfo);
			createInfo.setText(circleInstruction);
		} else if ("formDetail".equals(type)) {
			groupCreateInfo.setVisibility(View.GONE);
			GroupHomeEntity detail = new GroupHomeEntity();
			// Requires the caller to pass a GroupHomeEntity under "GroupDetail"; every getter
			// below reads from it.
			detail = (GroupHomeEntity) intent.getSerializableExtra("GroupDetail");

			idLocation = detail.getIdLocation();
			idImage = detail.getIdImage();
			idCircle = detail.getIdCircle();

			nameLocation = detail.getNameLocation();
			// The entity's location name becomes the address baseline for the back check.
			nameAddress = nameLocation;
			groupAddress.setText(nameLocation);
			nameCat = detail.getNameCirclecat();

			Spanned groupTypeStr = Html.fromHtml(String.format(
					"圈子分类 &nbsp;&nbsp;&nbsp; <font color='#545b5e'>%s</font>", nameCat));
			groupType.setText(groupTypeStr);
			idCat = detail.getCodeCirclecat();
			codeCircleCat = idCat;
			// An empty image URL shows the default avatar instead of loading.
			if (detail.getImageCircle().length() > 0) {
				imageLoader.displayImage(detail.getImageCircle(), groupPhoto,
						R.drawable.circle_ic_defaultavatar_140_1, options);
			} else {
				groupPhoto.setImageResource(R.drawable.circle_ic_defaultavatar_list_100);
			}
			groupNameStr = detail.getNameCircle();
			groupName.setText(groupNameStr);
			groupIntroduceStr = detail.getDescCircle();
			groupIntroduce.setText(groupIntroduceStr);
			range = getResources().getStringArray(R.array.group_private_range);
			// Maps "1" or "2" back to a label; any other id yields "", which matches no entry in
			// range.
			rangeCircle = this.idToRangeCircle(detail.getRangeCircle());
			groupRange = rangeCircle;
			groupNature.setData(range, rangeCircle);
		}

		// The counter starts at MAX_LENGTH; the TextWatcher added in addListener updates it from
		// the next edit on.
		groupIntroduceDel.setText(String.valueOf(MAX_LENGTH));
	}

	/**
	 * Maps the picker label to the server id, for example 公开 to "1" and 需申请 to "2"; any other
	 * value gives "".
	 */
	public String rangeCircleToId(String rangeCircle) {
		String rangeId = "";
		if (("公开").equals(rangeCircle)) {
			rangeId = "1";
		} else if (("需申请").equals(rangeCircle)) {
			rangeId = "2";
		}
		return rangeId;
	}

	/**
	 * Inverse of rangeCircleToId: "1" gives 公开, "2" gives 需申请, and anything else gives "".
	 */
	public String idToRangeCircle(String id) {
		String rangeId = "";
		if (("1").equals(id)) {
			rangeId = "公开";
		} else if (("2").equals(id)) {
			rangeId = "需申请";
		}
		return rangeId;
	}

	private void addListener() {
		/**
		 * title行左侧按钮点击事件
		 */
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Leaves at once only when all five fields still equal their baselines;
					// otherwise dialog 0 asks for confirmation. onKeyDown uses the negation of the
					// same test.
					if (groupIntroduceStr.equals(groupIntroduce.getText()
							.toString())
							&& nameAddress.equals(groupAddress.getText()
									.toString())
							&& groupRange.equals(rangeCircle)
							&& idCat.equals(codeCircleCat)
							&& groupNameStr.equals(groupName.getText()
									.toString())) {
						finish();
					} else {
						showDialog(0);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					finish();
				}
			}

		});

		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the server allowed creation or in edit mode, where circleNum
				// stays "0".
				if ((Integer.parseInt(circleNum) > 0)
						|| ("formDetail").equals(type)) {
					if (groupName.getText().length() == 0) {
						String msg = getResources().getString(
								R.string.hint_input_group_name);
						CustomToast.ShowToast(GroupCreateActivity.this, msg,
								Gravity.BOTTOM, 0, 50);
					} else if (ManyUtils.count(groupName.getText()
							.toString()) > 10) {
						String msg = getResources().getString(
								R.string.name_group_error);
						CustomToast.ShowToast(GroupCreateActivity.this, msg,
								Gravity.BOTTOM, 0, 50);
					} else if (groupAddress.getText().length() == 0
							|| groupAddress.getText().toString()
									.contains("未获取到附近地点")) {
						String msg = getResources().getString(
								R.string.hint_input_group_address);
						CustomToast.ShowToast(GroupCreateActivity.this, msg,
								Gravity.BOTTOM, 0, 50);
					} else if (ManyUtils.count(groupIntroduce.getText()
							.toString()) > MAX_LENGTH) {
						String msg = getResources().getString(
								R.string.name_introduce_error);
						CustomToast.ShowToast(GroupCreateActivity.this, msg,
								Gravity.BOTTOM, 0, 50);
					} else if (groupType.getText().length() <= 4) {
						String msg = getResources().getString(
								R.string.hint_input_group_neture);
						CustomToast.ShowToast(GroupCreateActivity.this, msg,
								Gravity.BOTTOM, 0, 50);
					} else if (groupName.getText().length() > 0
							&& groupAddress.getText().length() > 0) {
						// With a pending photo the upload goes first, and its response calls
						// createGroup with the new idImage.
						if (strImgPath.length() > 0) {
							sendPhoto();
						} else {
							createGroup();
						}
					}
				}
			}
		});

		groupNature.setListViewOnClickListener(new ComboBox.ListViewItemClickListener() {

			@Override
			public void onItemClick(int postion) {
				// Only rangeCircle changes, not groupRange, so a new choice shows up in the back
				// check.
				rangeCircle = range[postion];
				LogUtil.getLogger().d("  rangeCircle  " + rangeCircle);
			}
		});
		groupAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupCreateActivity.this,
						GroupNearAddressActivity.class);
				// The address picker returns its result under request code 6.
				intent.putExtra("nameAddress", nameLocation);
				startActivityForResult(intent, 6);
				overridePendingTransition(R.anim.activity_into_anim,
						R.anim.activity_hold_anim);
			}
		});

		groupPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				square=true;
				getDialog().show();
			}
		});

		groupIntroduce.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the remaining allowance after each edit and shows it on the delete
				// button.
				Rest_Length = MAX_LENGTH
						- ManyUtils.count(groupIntroduce.getText()
								.toString());
				groupIntroduceDel.setText("" + Rest_Length);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before the edit, so it reflects the old text; afterTextChanged then
				// overwrites the value.
				Rest_Length = MAX_LENGTH
						- ManyUtils.count(groupIntroduce.getText()
								.toString());
				groupIntroduceDel.setText("" + Rest_Length);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recomputes only while the allowance is positive and leaves the label untouched.
				if (Rest_Length > 0) {
					Rest_Length = MAX_LENGTH
							- ManyUtils.count(groupIntroduce.getText()
									.toString());
				}
			}

		});

		// 删除输入的
		groupIntroduceDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the TextWatcher, which refreshes the counter.
				groupIntroduce.setText("");
			}
		});
		groupType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupCreateActivity.this,
						GroupSortActivity.class);
				// The category picker returns its result under request code 7.
				intent.putExtra("groupType", nameCat);
				startActivityForResult(intent, 7);
				overridePendingTransition(R.anim.activity_into_anim,
						R.anim.activity_hold_anim);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// Every branch needs RESULT_OK, so a cancelled pick or crop changes nothing.
		if (resultCode == Activity.RESULT_OK) {
		switch (requestCode) {
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// Crops the image at Constants.strImgPath; the crop result returns under code 4.
				File picture = new File(Constants.strImgPath);
				startPhotoZoom(picture);
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				if (returnedIntent == null)
					LogUtil.getLogger().d("data == null");
				else {
					// Takes the inline bitmap from the "data" extra, saves it under a timestamp
					// name, then reloads it from disk and processes it to 160 by 160.
					Bitmap photo = (Bitmap) returnedIntent.getParcelableExtra("data");
					if (photo != null) {
						String photoName = saveBitmapToFile(photo);
							Bitmap protraitBitmap;
							try{
								BitmapFactory.Options opts = new BitmapFactory.Options();
								int be = 2;
								opts.inSampleSize = be;
								protraitBitmap = GetLocalOrNetBitmap(Constants.MOBILE_TEMP_IMAGE_PATH + photoName+ ".jpg",160);
								Bitmap bitmap = onProcessImage(protraitBitmap, photoName, 160,160);
								// Set whenever loading did not throw, so this file is uploaded on
								// confirm.
								strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH + photoName + ".jpg";
								if (bitmap != null) {
									groupPhoto.setImageDrawable(new BitmapDrawable(bitmap));
								}
							}catch(Exception e){
								e.printStackTrace();
							}
					}
				}
			}
			break;
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				try{
					BitmapFactory.Options opts = new BitmapFactory.Options();
					int be = 2;
						opts.inSampleSize = be;
						// Reads temp.jpg, the file startPhotoZoom told the crop to write, and
						// processes it to 160 by 160.
						photo = onProcessImage(GetLocalOrNetBitmap(Constants.MOBILE_TEMP_IMAGE_PATH + "temp"+ ".jpg",160), "temp", 160,160);
						// This path is uploaded on confirm and deleted after the upload response.
						strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH + "temp" + ".jpg";
						if(photo != null){
							groupPhoto.setImageBitmap(photo);
						}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		case 6:
			// These locals shadow the static fields, so both are written back through the class
			// name; the next address pick highlights the chosen place.
			String nameLocation = returnedIntent.getStringExtra("nameLocation") == null ? ""
					: returnedIntent.getStringExtra("nameLocation");
			String idLocation = returnedIntent.getStringExtra("idLocation") == null ? ""
					: returnedIntent.getStringExtra("idLocation");
			String latitudes = returnedIntent.getStringExtra("latitude") == null ? ""
					: returnedIntent.getStringExtra("latitude");
			String longitudes = returnedIntent.getStringExtra("longitude") == null ? ""
					: returnedIntent.getStringExtra("longitude");
			LogUtil.getLogger().d("nameLocation=" + nameLocation);
			// Coordinates are overwritten only by non-empty values, so an empty latitude keeps the
			// earlier one.
			if (latitudes.length() > 0) {
				latitude = latitudes;
			}
			if (longitudes.length() > 0) {
				longitude = longitudes;
			}
			// An empty name leaves both location fields and the button text unchanged.
			if (nameLocation.length() > 0) {
				GroupCreateActivity.idLocation = idLocation;
				GroupCreateActivity.nameLocation = nameLocation;
				groupAddress.setText(nameLocation);
			}
			break;
		case 7:
			// idCat is overwritten even when nameCat is empty, while the button text updates only
			// for a non-empty name.
			nameCat = returnedIntent.getStringExtra("nameCat") == null ? ""
					: returnedIntent.getStringExtra("nameCat");
			idCat = returnedIntent.getStringExtra("codeCat") == null ? ""
					: returnedIntent.getStringExtra("codeCat");

			LogUtil.getLogger().d("idCat=" + idCat);
			LogUtil.getLogger().d("nameCat=" + nameCat);
			if (nameCat.length() > 0) {
				Spanned groupTypeStr = Html.fromHtml(String.format(
						"圈子分类 &nbsp;&nbsp;&nbsp; <font color='#545b5e'>%s</font>",
						nameCat));
				groupType.setText(groupTypeStr);
			}
			break;
		default:
			break;
		}
		}
	}

	public void startPhotoZoom(File picture) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(picture), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);
		intent.putExtra("onFaceDetection", true);
		// With return-data false and EXTRA_OUTPUT set, the crop writes to the temp file instead of
		// returning a bitmap, and case 4 reads it from there.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 4);
	}

	/**
	 * 返回Uri对象
	 */
	protected Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * 在SD卡上创建临时文件，这个文件主要用来存储图片
	 * 
	 * @return
	 */
	protected File getTempFile() {
		// createNewFile leaves an existing file in place, so temp.jpg is reused. On IOException a
		// toast is shown and the File is still returned.
		File f = new File(Constants.MOBILE_TEMP_IMAGE_PATH, "temp.jpg");
		try {
			f.createNewFile();
		} catch (IOException e) {
			Constants.showLongToast(this, "SD临时文件读取错误！");
		}
		return f;
	}

	private String saveBitmapToFile(Bitmap bitmap) {
		// Names are timestamps to the second, so two saves within one second share a file name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String fileName = formatter.format(curDate);
		ManyUtils.saveMyBitmap(fileName, bitmap);
		return fileName;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		/** 放弃编辑确认 dialog **/
		case 0:
			CustomDialog.Builder mydl = new CustomDialog.Builder(this);
			mydl.setTitle(getResources().getString(R.string.sure_quit));
			mydl.setMessage(getResources().getString(R.string.hint_str1));
			mydl.setPositiveButton(
					getResources().getString(R.string.sure_str),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Confirming closes the dialog and leaves the screen, dropping unsaved
							// edits.
							dismissDialog(0);
							finish();
						}

					});
			mydl.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(0);
						}

					});
			dialog = mydl.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * 图片上传至功能链接
	 */
	public void sendPhoto() {
		// The dialog is dismissed by the upload response, by the create response, or by the catch
		// below.
		base.showProgressDialog(GroupCreateActivity.this);
		try {
			AjaxParams params = new AjaxParams();
			// A missing file throws FileNotFoundException, and then nothing is posted.
			params.put("img", new File(strImgPath));
			this.post("/file/sid/circle/flagTemp/0/", params);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			base.dismissProgressDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// Only the case 4 bitmap is kept in a field; the case 3 bitmap is a local, so it is not
		// recycled here.
		if (photo != null) {
			photo.recycle();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 返回键的监听，添加二次确认
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Key code 4 is KEYCODE_BACK. The dialog is shown only when a field differs from its
			// baseline, and the key is then consumed so the screen stays.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& (!groupIntroduceStr.equals(groupIntroduce.getText()
							.toString())
							|| !nameAddress.equals(groupAddress.getText()
									.toString())
							|| !groupRange.equals(rangeCircle)
							|| !idCat.equals(codeCircleCat) || !groupNameStr
								.equals(groupName.getText().toString()))) {
				showDialog(0);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Other keys, and a back press with nothing changed, take the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onHttpRequestSuccess(Object t, String strUrl,
			String flag, String addition, String data, String strMsg) {
		super.onHttpRequestSuccess(t, strUrl, flag, addition, data, strMsg);

		// 处理功能链接返回的数据，获取地理位置信息
		if(strUrl.equals(GET_LOCATION)){
			try {
				JSONObject json = new JSONObject(data);
				// Absent keys become "", and the static location fields are overwritten.
				idLocation = json.isNull("idLocation") ? "" : json
						.getString("idLocation");
				latitude = json.isNull("latitude") ? "" : json
						.getString("latitude");
				longitude = json.isNull("longitude") ? "" : json
						.getString("longitude");
				nameLocation = json.isNull("nameLocation") ? "" : json
						.getString("nameLocation");
				nameAddress = nameLocation;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The form is built even when parsing failed, with whatever values were set.
			findView();
			fillView();
			addListener();
		} else if (strUrl.equals("/file/sid/circle/flagTemp/0/")) {
			try {
				// Expects a JSON array and reads fileId from its first element.
				JSONObject json = new JSONArray(data).getJSONObject(0);
				idImage = json.isNull("fileId") ? "" : json
						.getString("fileId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The condition holds exactly when flag is "1", and then the create or edit post goes
			// out with the new idImage.
			if ((!"0".equals(flag) || strMsg.length() <= 0) && "1".equals(flag)) {
				createGroup();
			} else {
				// UMActivity has already shown the server's message.
				base.dismissProgressDialog();
			}
			// The local image file is deleted whether or not the upload succeeded.
			File file = new File(strImgPath);
			if (file != null) {
				file.delete();
			}
			// Once uploaded, a retry after a failed create sends the same idImage again.
			if ("1".equals(flag)) {
				strImgPath = "";
			}
		} else if (strUrl.equals("/sid/circleService/vid/getNumCircleForCreate")) {
			// 功能:yxt-圈子-获取可以创建的数目 请求地址
			base.dismissProgressDialog();
			if ((!"0".equals(flag) || strMsg.length() <= 0) && "1".equals(flag)) {
				try {
					JSONObject json = new JSONObject(data);
					circleNum = json.isNull("num") ? "0" : json
							.getString("num");
					// An empty count string counts as zero, so Integer.parseInt below does not
					// fail on it.
					circleNum = "".equals(circleNum) ? "0" : circleNum;
					circleInfo = json.isNull("desc") ? "" : json
							.getString("desc");
					circleInstruction = json.isNull("instruction") ? "" : json
							.getString("instruction");
					LogUtil.getLogger().d("circleInstruction="+circleInstruction);
					// A positive count triggers the location request, whose response builds the
					// form; zero builds it now with only the indicator shown.
					if (Integer.parseInt(circleNum) > 0) {
						getLocation();		
					} else {
						findView();
						fillView();
						addListener();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} else if (strUrl.equals(CREATE_GROUP)) {
			// 功能名称:创建圈子 功能链接地址
			base.dismissProgressDialog();
			// Success shows any server message and closes the screen; otherwise it stays open with
			// the fields intact so the user can retry.
			if ((!"0".equals(flag) || strMsg.length() <= 0) && "1".equals(flag)) {
				if(strMsg.length()>0){
					CustomToast.ShowToast(GroupCreateActivity.this, strMsg,
							Gravity.BOTTOM, 0, 50);
				}
				finish();
			}
		}
	}
}
