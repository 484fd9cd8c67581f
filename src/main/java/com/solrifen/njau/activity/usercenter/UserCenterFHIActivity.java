/*
 * Shows the signed-in user's own profile page: profile details, counters, medals, recent visitors
 * and a photo wall of up to four cells. From this page the user can replace the avatar, fill or
 * replace wall photos, delete a wall photo or make one the page background. The index request is
 * parsed into a UserCenterEntity, and fillView pushes it into the views; onHttpRequestSuccess
 * routes every later response by its URL. An image change runs through a picker or the camera, an
 * optional crop, onActivityResult and the upload in sendPhoto, then ends in either updateUserPhoto
 * or the setBgImg request, steered by the shared fields photoNo, square and setBg. Several
 * counters and profile values live in static Constants fields, which onRestart reads back to
 * refresh the page.
 */
package com.solrifen.njau.activity.usercenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.activity.userdetail.MedalListEntity;
import com.solrifen.njau.activity.userdetail.UserDetailActivity;
import com.solrifen.njau.common.activity.BackgroundGalleryActivity;
import com.solrifen.njau.common.activity.ImageUploadCutNormalActivity;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.common.widget.HorizontalListView;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;
import com.solrifen.njau.util.ScreenUtil;
import com.solrifen.service.crop.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*********************************
 * 用户本人的个人中心主页
 */
public class UserCenterFHIActivity extends ImageUploadCutNormalActivity {
	/**
	 * Request path for replacing a wall photo. onHttpRequestSuccess compares each response URL
	 * with the current value, so updateUserPhoto resets it before every use and rewrites it with a
	 * query string for the avatar.
	 */
	private static String UPDATE_USER_PHOTO = "/sid/userCenterService/vid/newUpdatePhoto";
	/**
	 * Holds the full delete URL, query string included, last built by deleteUserPhoto. It starts
	 * empty and is compared with response URLs in the same way.
	 */
	private static String DELETE_PHOTO = "";
	private Button homePage;// 设置

	private Button back;// 返回
	private TextView title;// 显示title

	private ImageView userPhoto;// 用户头像
	private ImageView userV;// 用户认证
	private TextView usercertifyinfo;
	private Button userLv;// 用户等级
	private Button userName;// 用户姓名、性别
	private TextView userSchool;// 用户所属院系
	private TextView userSchoolYear;// 用户入学年份

	private TextView userSchoolName;// 用户大学

	private TextView userNoteText;// 用户签名

	private Button newFans;// 用户新增粉丝

	private Button guanzhu;// 用户关注按钮

	private Button lahei;// 用户拉黑按钮

	private Button sixin;// 用户私信按钮

	private Button visitor;// 访问者个数

	private ImageView leftArrows;// 左箭头

	private ImageView rightArrows;// 右箭头

	private Button fans;// 我的粉丝个数

	private Button attention;// 我的关注个数

	private RelativeLayout guanzhuL;// 帖子 入口布局
	private RelativeLayout fensiL;// 动态 入口布局
	private RelativeLayout tieziL;// 收藏 入口布局
	private RelativeLayout quanziL;// 评论 入口布局

	private TextView guanzhuNo;// 帖子数

	private TextView fensiNo;// 动态数

	private TextView tieziNo;// 收藏数

	private TextView quanziNo;// 评论数

	private GridView photoWallGridView;// 个人相册

	/**
	 * After fillView this is the same list object as the entity's photo list and the wall
	 * adapter's list, so adding or removing entries here changes the grid directly.
	 */
	private List<PhotoList> photoList = new ArrayList<PhotoList>();// 照片墙信息集合

	private ImageView photoAdd;// 个人相册增加照片 入口

	private UserCenterPhotoWallAdapter photoWallAdapter;// 个人相册适配器

	private RelativeLayout medalLayout;// 勋章layout

	private ImageView medal1;// 勋章1

	private ImageView medal2;// 勋章2

	private ImageView medal3;// 勋章3

	private ImageView medal4;// 勋章4

	private ImageView medal5;// 勋章5

	private ImageView medal6;// 勋章6

	private ImageView medal7;// 勋章7

	private HorizontalListView hListView;// 访问者列表

	private BaseApplication base;

	private SharedPreferences prefs;

	private Bitmap photo;

	/**
	 * Profile data from the latest index response. Each successful parse replaces it as a whole.
	 */
	private UserCenterEntity ude = new UserCenterEntity();// 个人信息

	private GAdapter gAdapter;// 访问者适配器

	private ViewGroup bg;// 背景layout

	private ImageView item1Bg;// item1背景图片

	/**
	 * True while a wall photo is on its way to becoming the background, which sends the next
	 * successful upload to setBgImg instead of updateUserPhoto. It is cleared when the download
	 * fails, when the background crop is cancelled, or once setBgImg has been sent.
	 */
	private boolean setBg = false;// 设置背景

	/**
	 * Set before any picker or dialog opens and read when results and responses come back, which
	 * is why onSaveInstanceState keeps it.
	 */
	private int photoNo = 0;// 用户头像为4 照片为0-3

	/**
	 * Filled from the upload response and sent as the new photo, avatar or background id. It is
	 * empty when the response has no fileId.
	 */
	private String idImage = "";// 存储相册返回的fileID

	/**
	 * Photo wall action dialog, built on first use by photoWallDialog and reused afterwards.
	 */
	Dialog accuseDialog = null;
	/**
	 * Local path of the image being uploaded. sendPhoto reads it, and the setBgImg and update
	 * responses delete that file.
	 */
	private String strImgPath = "";
	/**
	 * URL of the last uploaded file, taken from the upload response. It is shown in the wall cell,
	 * avatar or background once the follow-up request succeeds.
	 */
	private String filePath = "";// 返回地址

	private NewFansReceiver nfr = new NewFansReceiver(); // 增加新粉丝通知
	/**
	 * Static, so the new-fans badge state outlives this instance. NewFansReceiver sets it, opening
	 * the fans list clears it, and onResume applies it.
	 */
	public static boolean showNew = false;

	private HomePageRefreshReceiver hprr = new HomePageRefreshReceiver(); // 刷新主页

	private RelativeLayout titleLayout;

	/**
	 * Lets only the first fillView call load the background through the screen-fitting listener.
	 */
	private boolean reload = true;

	/**
	 * Read from the launching intent, default true. When true the page counts as tab 4 and the
	 * back button is hidden.
	 */
	private boolean formTab = true;

	boolean isExit = false;

	private Button noData;

	/**
	 * Target size for image scaling. onCreate replaces it with the value returned by
	 * base.checkNetworkState().
	 */
	private int photoSize = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content view is set, so it comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		isExit = getIntent().getBooleanExtra("isExit", false);
		formTab = getIntent().getBooleanExtra("formTab", true);
		setContentView(R.layout.user_center_fhi);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		base = (BaseApplication) getApplication();
		photoSize = base.checkNetworkState();
		if ((formTab)) {
			Constants.currentTab = 4;
		}
		// Views are bound before the index request whose response fills them. The progress dialog
		// shown next is dismissed in onHttpRequestSuccess.
		findView();
		get("/sid/userCenterService/vid/index");
		base.showProgressDialog(this);
		addListener();
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);

		// Keeps the image path, crop mode and target slot if the activity is recreated while a
		// camera, gallery or crop screen is in front, because onActivityResult depends on all
		// three.
		out.putString("strImgPath", strImgPath);
		out.putBoolean("square", square);
		out.putInt("photoNo", photoNo);
		LogUtil.getLogger().d("onSaveInstanceState:" + out);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstnceState) {

		super.onRestoreInstanceState(savedInstnceState);
		LogUtil.getLogger().d("onRestoreInstanceState:" + savedInstnceState);
		// Restored values overwrite the fresh instance's fields. A bundle without these keys gives
		// null, false and 0.
		strImgPath = savedInstnceState.getString("strImgPath");
		square = savedInstnceState.getBoolean("square");
		photoNo = savedInstnceState.getInt("photoNo");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The refresh receiver is removed again in onStop, while the new-fans receiver stays until
		// onDestroy. Fan counts therefore keep updating while another screen covers this one.
		registerReceiver(nfr, new IntentFilter(
				"njauaccept_new_fans_message_broadcast"));
		registerReceiver(hprr, new IntentFilter(
				"njauaction_refresh_usercenter_homepage"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Home refresh broadcasts are handled only while the page is visible.
		unregisterReceiver(hprr);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(nfr);
		super.onDestroy();
	}

	/*****************
	 * 初始化
	 */
	private void findView() {

		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleLayout.setBackgroundResource(R.drawable.user_ttb_bg);
		back = (Button) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(this.getResources().getString(R.string.my));
		bg = (ViewGroup) findViewById(R.id.user_layout);
		homePage = (Button) findViewById(R.id.homepage);
		userPhoto = (ImageView) findViewById(R.id.userPhoto);
		userV = (ImageView) findViewById(R.id.userV);
		userName = (Button) findViewById(R.id.userName);
		userLv = (Button) findViewById(R.id.userLv);
		userNoteText = (TextView) findViewById(R.id.userNoteText);
		userSchool = (TextView) findViewById(R.id.userSchool);
		userSchoolYear = (TextView) findViewById(R.id.userSchoolYear);
		userSchoolName = (TextView) findViewById(R.id.userSchoolName);
		usercertifyinfo = (TextView) findViewById(R.id.userCertifyInfo);

		userSchool.setVisibility(View.VISIBLE);

		guanzhu = (Button) findViewById(R.id.guanzhu);
		lahei = (Button) findViewById(R.id.lahei);
		sixin = (Button) findViewById(R.id.sixin);

		photoWallGridView = (GridView) findViewById(com.solrifen.service.R.id.gridview);

		newFans = (Button) findViewById(R.id.newfans);
		guanzhuNo = (TextView) findViewById(R.id.guanzhuNo);// 帖子个数
		fensiNo = (TextView) findViewById(R.id.fensiNo);// 动态个数
		tieziNo = (TextView) findViewById(R.id.tieziNo);// 收藏个数
		quanziNo = (TextView) findViewById(R.id.quanziNo);// 我的评论数
		guanzhuL = (RelativeLayout) findViewById(R.id.guanzhuL);
		fensiL = (RelativeLayout) findViewById(R.id.fensiL);
		tieziL = (RelativeLayout) findViewById(R.id.tieziL);
		quanziL = (RelativeLayout) findViewById(R.id.quanziL);
		fans = (Button) findViewById(R.id.fans);
		attention = (Button) findViewById(R.id.attention);
		item1Bg = (ImageView) findViewById(R.id.item_1_bg);
		photoAdd = (ImageView) findViewById(R.id.photoAdd);

		medal1 = (ImageView) findViewById(R.id.medal1);
		medal2 = (ImageView) findViewById(R.id.medal2);
		medal3 = (ImageView) findViewById(R.id.medal3);
		medal4 = (ImageView) findViewById(R.id.medal4);
		medal5 = (ImageView) findViewById(R.id.medal5);
		medal6 = (ImageView) findViewById(R.id.medal6);
		medal7 = (ImageView) findViewById(R.id.medal7);
		medalLayout = (RelativeLayout) findViewById(R.id.user_medal_layout);
		visitor = (Button) findViewById(R.id.visitorNo);

		leftArrows = (ImageView) findViewById(R.id.lellow);
		rightArrows = (ImageView) findViewById(R.id.rellow);
		hListView = (HorizontalListView) findViewById(R.id.gallery);
		
		noData = (Button)findViewById(R.id.no_data);

		// Opened from the tab bar there is nothing to go back to, so the back button shows only
		// when formTab is false.
		if (!(formTab)) {
			back.setVisibility(View.VISIBLE);
			back.setBackgroundResource(R.drawable.user_ic_back_ttb);
		} else {
			back.setVisibility(View.INVISIBLE);
		}
		homePage.setBackgroundResource(R.drawable.user_ic_setting_ttb);

		guanzhu.setVisibility(View.GONE);
		sixin.setVisibility(View.GONE);
		
		// The retry button, shown when the index response has status "0", sends the same request
		// again with a progress dialog.
		noData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				get("/sid/userCenterService/vid/index");
				base.showProgressDialog(UserCenterFHIActivity.this);
			}
		});
	}

	/*****************
	 * 初始化数据
	 * 
	 */
	private void fillView() {
		// 个人信息

		if (ude.getUserCertifyUrl().length() > 0) {
			// fillView runs after every successful index response, so each optional field sets
			// visibility both ways rather than relying on the layout. An empty string means the
			// field is absent.
			userV.setVisibility(View.VISIBLE);
			imageLoader.displayImage(ude.getUserCertifyUrl(), userV,
					-1, options);
		} else {
			userV.setVisibility(View.GONE);
		}

		if (ude.getUsercertifyinfo().length() > 0) {
			usercertifyinfo.setText(ude.getUsercertifyinfo());
			usercertifyinfo.setVisibility(View.VISIBLE);
		} else {
			usercertifyinfo.setVisibility(View.GONE);
		}

		userName.setText(ude.getNameUser()); // 用户姓名

		// Sex codes "0" and "1" both get the boy icon and default avatar, and "2" gets the girl
		// ones. Any other code leaves icon and avatar as they were.
		if (ude.getCodeSex().equals("0")) {
			userName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.user_ic_boy, 0);
			if (ude.getUserPhoto().length() > 0) {
				imageLoader.displayImage(ude.getUserPhoto(), userPhoto,
						R.drawable.com_ic_defaultavatar_boy, options);
			} else {
				userPhoto.setImageResource(R.drawable.com_ic_defaultavatar_boy);
			}
		} else if (ude.getCodeSex().equals("1")) {
			userName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.user_ic_boy, 0);
			if (ude.getUserPhoto().length() > 0) {
				imageLoader.displayImage(ude.getUserPhoto(), userPhoto,
						R.drawable.com_ic_defaultavatar_boy, options);
			} else {
				userPhoto.setImageResource(R.drawable.com_ic_defaultavatar_boy);
			}
		} else if (ude.getCodeSex().equals("2")) {
			userName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.user_ic_girl, 0);
			if (ude.getUserPhoto().length() > 0) {
				imageLoader.displayImage(ude.getUserPhoto(), userPhoto,
						R.drawable.com_ic_defaultavatar_girl, options);
			} else {
				userPhoto
						.setImageResource(R.drawable.com_ic_defaultavatar_girl);
			}
		}

		if (ude.getNameDepartment().length() > 0) {
			userSchool.setVisibility(View.VISIBLE);
			userSchool.setText(ude.getNameDepartment());// 所在院系
		} else {
			userSchool.setVisibility(View.GONE);
		}

		if (ude.getSchoolYear().length() > 0) {
			userSchoolYear.setVisibility(View.VISIBLE);
			userSchoolYear.setText(ude.getSchoolYear());// 年
		} else {
			userSchoolYear.setVisibility(View.GONE);
		}

		if (ude.getNameSchUser().length() > 0) {
			userSchoolName.setVisibility(View.VISIBLE);
			userSchoolName.setText(ude.getNameSchUser());// 大学
		} else {
			userSchoolName.setVisibility(View.GONE);
		}

		userPhoto.setBackgroundResource(R.drawable.dynamic_avatar_recommend_bg);

		// The signature is also stored in Constants.USERNOTE, which onRestart reads to redraw it
		// after other screens change it.
		Constants.USERNOTE = ude.getIntroduction();
		if (Constants.USERNOTE.length() > 0) {
			userNoteText.setVisibility(View.VISIBLE);
			userNoteText.setText(ude.getIntroduction());// 用户签名
		} else {
			userNoteText.setVisibility(View.GONE);
		}
		// 相册
		// 赋值相册集合信息
		photoList = ude.getPhotoList();
		// photoWallData appends an empty entry to the entity's own list and returns it. With two
		// photos the list becomes three entries, and the third grid cell is the add slot.
		photoWallAdapter = new UserCenterPhotoWallAdapter(
				UserCenterFHIActivity.this, photoWallData(photoList),
				imageLoader, options);
		// 设置适配器
		photoWallGridView.setAdapter(photoWallAdapter);

		// 帖子
		guanzhuNo.setText(ude.getPostCount());

		// 评论
		try {
			// Counts go into shared Constants so other screens can change them and onRestart can
			// show them. A value that fails to parse stores 0.
			Constants.COMMENT_NO = Integer.parseInt(ude.getCommentCount());
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
			Constants.COMMENT_NO = 0;
		}
		// Only a parsed negative count is shown as "0". Text that fails to parse is still
		// displayed as received, because the stored 0 passes the check. The favorite and activity
		// counts below follow the same rule.
		if(Constants.COMMENT_NO >= 0){
			quanziNo.setText(ude.getCommentCount());
		}else{
			quanziNo.setText("0");
		}

		// 收藏
		try {
			Constants.COLLECT_NO = Integer.parseInt(ude.getFavoriteCount());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Constants.COLLECT_NO = 0;
		}
		if(Constants.COLLECT_NO >= 0){
			tieziNo.setText(ude.getFavoriteCount());
		}else{
			tieziNo.setText("0");
		}

		// 动态
		try {
			Constants.MOVEMENT_NO = Integer.parseInt(ude.getActivityCount());			
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Constants.MOVEMENT_NO = 0;
		}
		if(Constants.MOVEMENT_NO >= 0){
			fensiNo.setText(ude.getActivityCount());
		}else{
			fensiNo.setText("0");
		}
		
		
		// Only non-empty counts overwrite the shared totals; an empty count leaves the previous
		// value in place.
		if (ude.getAttentionCount().length() > 0) {
			Constants.attentionNum = Integer.parseInt(ude.getAttentionCount());
		}

		if (ude.getFanCount().length() > 0) {
			try {
				Constants.fansNum = Integer.parseInt(ude.getFanCount());
			} catch (NumberFormatException e) {
				Constants.fansNum = 0;
				e.printStackTrace();
			}
		}

		// The server's count text goes inside a colored font tag, and Html.fromHtml turns that tag
		// into styling on the button label.
		Spanned fansCount = Html.fromHtml(String.format(
				"我的粉丝 <font color='#8fab6f'>(%s)</font>",
				ude.getFanCount()));
		fans.setText(fansCount);

		Spanned attentionCount = Html
				.fromHtml(String.format("我的关注 <font color='#8fab6f'>(%s)</font>",
						ude.getAttentionCount()));
		attention.setText(attentionCount);

		Spanned visitorCount = Html.fromHtml(String.format(
				getString(R.string.visitor), ude.getVisitorCount()));
		visitor.setText(visitorCount);

		gAdapter = new GAdapter(UserCenterFHIActivity.this,
				ude.getVisitorList());
		hListView.setAdapter(gAdapter);

		// Scroll arrows appear only when more than six visitors are counted: "7" shows them and
		// "6" does not. Nothing here hides them again.
		if (ude.getVisitorCount().length() > 0
				&& Integer.parseInt(ude.getVisitorCount()) > 6) {
			leftArrows.setVisibility(View.VISIBLE);
			rightArrows.setVisibility(View.VISIBLE);
		}

		if (ude.getBgImg().length() > 0) {
			imageLoader.displayImage(ude.getBgImg(), item1Bg, -1,
					options);
		}

		if (ude.getGrade().length() > 0) {
			userLv.setVisibility(View.VISIBLE);
			userLv.setText("LV:" + ude.getGrade());
		} else {
			userLv.setVisibility(View.GONE);
		}

		// 加载背景图片
		if (reload) {
			if (ude.getBgImg().length() > 0) {
				// The listener swaps in ScreenUtil's version of the loaded image and falls back to
				// the default background when that returns null.
				imageLoader.displayImage(ude.getBgImg(),
						item1Bg, -1, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								Bitmap b = ScreenUtil.getScreenBitmap(
										getApplicationContext(), loadedImage);
								if (b != null) {
									item1Bg.setImageBitmap(b);
								} else {
									item1Bg.setBackgroundResource(R.drawable.user_defaultbackground_2);
								}
							}
						});
			} else {
				item1Bg.setBackgroundResource(R.drawable.user_defaultbackground_2);
			}
			// Cleared so later refreshes skip this screen-fitting load.
			reload = false;
		}

		// 勋章
		addMedal(ude.getMedalList());
	}

	/**
	 * 增加勋章，最多显示7个
	 * 
	 * @param medalList
	 */
	public void addMedal(List<MedalListEntity> medalList) {
		// Every medal is hidden first, so a shorter list after a refresh leaves no stale icons.
		medal7.setVisibility(View.GONE);
		medal6.setVisibility(View.GONE);
		medal5.setVisibility(View.GONE);
		medal4.setVisibility(View.GONE);
		medal3.setVisibility(View.GONE);
		medal2.setVisibility(View.GONE);
		medal1.setVisibility(View.GONE);
		if (medalList != null && medalList.size() > 0) {
			// The switch has no breaks, so it enters at min(size, 7) and falls through to case 1.
			// With 3 medals it shows medal3, medal2 and medal1; with 9 only the first seven. Items
			// are read from ude's medal list, which is the list fillView passes in, and a medal
			// with an empty URL stays hidden.
			medalLayout.setVisibility(View.VISIBLE);
			// 从最多的一个开始依次向下显示
			switch (medalList.size() >= 7 ? 7 : medalList.size()) {
			case 7:
				if (ude.getMedalList().get(6).getUrl().length() > 0) {
					imageLoader.displayImage(
							ude.getMedalList().get(6).getUrl(), medal7, -1,
							options);
					medal7.setVisibility(View.VISIBLE);
				}
			case 6:
				if (ude.getMedalList().get(5).getUrl().length() > 0) {
					imageLoader.displayImage(
							ude.getMedalList().get(5).getUrl(), medal6, -1,
							options);
					medal6.setVisibility(View.VISIBLE);
				}
			case 5:
				if (ude.getMedalList().get(4).getUrl().length() > 0) {
					imageLoader.displayImage(
							ude.getMedalList().get(4).getUrl(), medal5, -1,
							options);
					medal5.setVisibility(View.VISIBLE);
				}
			case 4:
				if (ude.getMedalList().get(3).getUrl().length() > 0) {
					imageLoader.displayImage(
							ude.getMedalList().get(3).getUrl(), medal4, -1,
							options);
					medal4.setVisibility(View.VISIBLE);
				}
			case 3:
				if (ude.getMedalList().get(2).getUrl().length() > 0) {
					imageLoader.displayImage(
							ude.getMedalList().get(2).getUrl(), medal3, -1,
							options);
					medal3.setVisibility(View.VISIBLE);
				}
			case 2:
				if (ude.getMedalList().get(1).getUrl().length() > 0) {
					imageLoader.displayImage(
							ude.getMedalList().get(1).getUrl(), medal2, -1,
							options);
					medal2.setVisibility(View.VISIBLE);
				}
			case 1:
				if (ude.getMedalList().get(0).getUrl().length() > 0) {
					imageLoader.displayImage(
							ude.getMedalList().get(0).getUrl(), medal1, -1,
							options);
					medal1.setVisibility(View.VISIBLE);
				}
			default:
				break;
			}
		} else {
			medalLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置相册数据，末尾追加一个空项作为添加入口
	 * 
	 * @param photoList
	 * @return
	 */
	private List<PhotoList> photoWallData(List<PhotoList> photoList) {
		// The appended entry has an empty id and URLs. getPhotoId returning "" is what marks a
		// cell as the add slot for clicks and responses. The list is changed in place, so each
		// call adds one more entry.
		PhotoList pl = new PhotoList();
		pl.setLargePhotoUrl("");
		pl.setPhotoId("");
		pl.setPhotoUrl("");
		photoList.add(pl);

		return photoList;
	}

	/**
	 * 添加监听
	 */
	private void addListener() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The avatar is slot 4 and uses the square crop flow. getDialog comes from the
				// base class.
				photoNo = 4;
				square = true;
				Dialog dialog = getDialog(prefs);
				dialog.show();
			}
		});

		guanzhuL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserCenterFHIActivity.this,
						UserPostActivity.class);
				intent.putExtra("formWhere", "formCenterPost");
				startActivity(intent);
				overridePendingTransition(R.anim.frame_in, R.anim.frame_out);

			}
		});

		fensiL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterFHIActivity.this,
						UserMovementActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.frame_in, R.anim.frame_out);

			}
		});

		tieziL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(UserCenterFHIActivity.this,
						UserCollectMainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.frame_in, R.anim.frame_out);
			}
		});

		quanziL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterFHIActivity.this,
						UserCommentActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.frame_in, R.anim.frame_out);
			}
		});
		fans.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opening the fans list hides the badge here and broadcasts the dismiss action so
				// other receivers can hide theirs.
				newFans.setVisibility(View.INVISIBLE);
				showNew = false;
				// 隐藏新粉丝提示
				Intent i = new Intent(
						"njaudismiss_new_fans");
				sendBroadcast(i);

				Intent intent = new Intent(UserCenterFHIActivity.this,
						UserFansActivity.class);
				intent.putExtra("formWhere", "formCenterFans");
				intent.putExtra("codeUser", "");
				startActivity(intent);
				overridePendingTransition(R.anim.frame_in, R.anim.frame_out);
			}
		});

		attention.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(UserCenterFHIActivity.this,
						UserFansActivity.class);
				intent.putExtra("formWhere", "formCenterAttention");
				intent.putExtra("codeUser", "");
				startActivity(intent);
				overridePendingTransition(R.anim.frame_in, R.anim.frame_out);
			}
		});

		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The visitor code at the tapped position is handed to the detail page.
				String codeUser = gAdapter.getVisitorId(position);
				// 跳转到访问者资料详细页
				Intent intent = new Intent(UserCenterFHIActivity.this,
						UserDetailActivity.class);
				intent.putExtra("codeUser", codeUser);
				startActivity(intent);
				overridePendingTransition(R.anim.frame_in, R.anim.frame_out);
			}
		});

		homePage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 Intent intent = new
				 Intent(UserCenterFHIActivity.this,UserSettingActivity.class);
				 startActivity(intent);
				overridePendingTransition(R.anim.frame_in, R.anim.frame_out);
			}
		});

		userLv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterFHIActivity.this,
						UserGradeActivity.class);
				intent.putExtra("point", ude.getPoint());
				intent.putExtra("grade", ude.getGrade());
				intent.putExtra("nextPoint", ude.getNextPoint());
				intent.putExtra("gradeIntro", ude.getGradeIntro());
				intent.putExtra("pointIntro", ude.getPointIntro());
				// Request code 118 brings back the grade, which onActivityResult writes onto the
				// level button.
				startActivityForResult(intent, 118);
				overridePendingTransition(R.anim.frame_in, R.anim.frame_out);
			}
		});

		photoWallGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Wall cells never use the square crop, and the tapped position becomes the slot
				// every later step works on. A cell with a photo id opens the photo actions; the
				// add slot opens the picker directly.
				square = false;
				photoNo = position;

				if (photoWallAdapter.getPhotoId(position).length() > 0) {
					photoWallDialog().show();
				} else {
					Dialog dialog = getDialog(prefs);
					dialog.show();					
				}
			}
		});
	}

	/**
	 * 发送图片
	 */
	public void sendPhoto() {
		// The progress dialog shown here is dismissed by the upload response or by the catch
		// below. The response handler decides what the upload was for.
		base.showProgressDialog(UserCenterFHIActivity.this);
		LogUtil.getLogger().d("strImgPath=" + strImgPath);
		try {
			AjaxParams params = new AjaxParams();
			File efile = new File(strImgPath);
			// AjaxParams.put with a File throws FileNotFoundException when strImgPath names no
			// readable file. In that case nothing is sent.
			params.put("img", efile);
			post("/file/sid/user/flagTemp/0/", params);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			base.dismissProgressDialog();
		}
	}

	/**
	 * 处理拍照、相册选择、裁剪及其他页面的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.getLogger().d("requestCode---->" + requestCode);
		LogUtil.getLogger().d("resultCode---->" + resultCode);
		// A cancelled or failed background crop must clear setBg, or the next ordinary upload
		// would be sent to setBgImg.
		if (requestCode == 5 && resultCode != RESULT_OK) {
			setBg = false;
		}
		// 如果返回成功
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK is handled, so cancelled screens change nothing (a cancelled
			// background crop only clears setBg above). Request codes are: 2
			// camera, 3 gallery, 4 square crop from startPhotoZoom, 5 background crop from
			// startBackgroundZoom, 118 grade page, 305 BackgroundGalleryActivity.
			switch (requestCode) {
			// The camera's image path is read back from preferences rather than from the result
			// intent.
			case 2:
				// 拍照
				if (resultCode == RESULT_OK) {
					// 从sharedPreference获取图片路径
					Constants.strImgPath = PreferencesUtil.getImgPath(prefs);
					LogUtil.getLogger().d("ImageUploadCutActivity.square---->" + square);
					LogUtil.getLogger().d(
							"Constants.strImgPath---->"
									+ Constants.strImgPath);
					LogUtil.getLogger().d("fileName---->" + fileName);
					// Avatar shots go through the square crop and come back as request 4. Wall
					// shots are scaled to photoSize and uploaded at once.
					if (square) {
						File picture = new File(Constants.strImgPath);
						startPhotoZoom(picture);
					} else {
						if (Constants.strImgPath != null) {
							try {
								photo = onProcessImage(
										GetLocalOrNetBitmap(Constants.strImgPath,photoSize),
										fileName,photoSize,photoSize);
								strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH
										+ fileName;
								sendPhoto();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;

			case 3:
				// 相册
				if (resultCode == RESULT_OK) {
					if (square) {
						if (data != null) {
							// In square mode the result carries a bitmap in the "data" extra. It
							// is saved to a timestamped file, read back as that name plus ".jpg"
							// under MOBILE_TEMP_IMAGE_PATH, scaled to 160 by 160 and uploaded, so
							// the save helper and this path must agree on the file location.
							photo = data.getParcelableExtra("data");
							if (photo != null) {
								String photoName = saveBitmapToFile(photo);
								try {
									photo = onProcessImage(
											GetLocalOrNetBitmap(Constants.MOBILE_TEMP_IMAGE_PATH
													+ photoName + ".jpg",photoSize),
											photoName,160,160);
									strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH
											+ photoName + ".jpg";
									sendPhoto();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						// 获得用户选择的图片的 URI
						Uri uriImage = data.getData();
						// Otherwise the content URI is resolved to a file path through the
						// MediaStore DATA column. If there is no URI or no row, strImgPath keeps
						// its previous value.
						Cursor cursor = null;
						if (uriImage != null) {
							LogUtil.getLogger().d(uriImage.toString());
							cursor = getContentResolver().query(uriImage, null,
									null, null, null);
						}
						if (cursor != null) {
							if (cursor.moveToNext()) {
								// 获得图片的路径
								int column_index = cursor
										.getColumnIndex(MediaStore.Images.Media.DATA);
								strImgPath = cursor.getString(column_index);
							}
							cursor.close();
						}
						// 使用时间生成图片名字
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						// The yyyyMMddHHmmss pattern gives a 14-digit name, so two picks within
						// the same second reuse one name.
						Date curDate = new Date();
						fileName = sdf.format(curDate);
						if (strImgPath != null) {
							try {
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inSampleSize = 2;
								photo = onProcessImage(
										GetLocalOrNetBitmap(strImgPath,photoSize),
										fileName,photoSize,photoSize);
								strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH
										+ fileName + ".jpg";
								sendPhoto();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;

			case 4:
				// 头像裁剪
				try {
					// 从sharedPreference获取图片路径
					Constants.strImgPath = PreferencesUtil.getImgPath(prefs);
					// Both crop flows write temp.jpg through getTempUri. The avatar is scaled to
					// 160 and a wall photo to photoSize before that same file is uploaded.
					if (square) {
						photo = onProcessImage(
								GetLocalOrNetBitmap(Constants.MOBILE_TEMP_IMAGE_PATH
										+ "temp.jpg",160), "temp",
								160, 160);
					} else {
						photo = onProcessImage(
								GetLocalOrNetBitmap(Constants.MOBILE_TEMP_IMAGE_PATH
										+ "temp.jpg",photoSize), "temp",
								photoSize, photoSize);
					}
					strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH + "temp.jpg";
					sendPhoto();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// setBg is still true at this point, so the upload response sends setBgImg rather than
			// updating a slot.
			case 5:
				// 背景裁剪
				photo = onProcessImage(GetLocalOrNetBitmap(Constants.MOBILE_TEMP_IMAGE_PATH
						+ "temp.jpg",photoSize),
						"temp", photoSize, photoSize);
				strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH + "temp.jpg";
				sendPhoto();
				break;

			case 118:
				// Grade text returned by the grade page; an empty value leaves the button
				// unchanged.
				String grade = data.getStringExtra("grade");
				if (grade.length() > 0) {
					userLv.setText("LV:" + grade);
				}
				break;

			case 305:
				/********************** 背景 ****************************/
				String url = "";
				// A missing or empty wallpaperUrl extra shows nothing. Otherwise the new
				// background fades in once it has loaded.
				if ("".equals(data.getStringExtra("wallpaperUrl")) || null == data.getStringExtra("wallpaperUrl")) {
					url = "";
				} else {
					url = data.getStringExtra("wallpaperUrl");
				}
				if (url.length() > 0) {
					imageLoader.displayImage(url, item1Bg, -1,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									Animation anim = AnimationUtils
											.loadAnimation(
													UserCenterFHIActivity.this,
													R.anim.dynamic_fade_in);
									item1Bg.setAnimation(anim);
									anim.start();
								}
							});
				}
				break;
			default:
				break;

			}
		}
	}

	/**
	 * 保存bitmap到sdcard文件
	 * 
	 * @param bitmap
	 */
	private String saveBitmapToFile(Bitmap bitmap) {
		// The name is the current time to the second, so two bitmaps saved within one second share
		// a name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date();
		String fileName = sdf.format(curDate);
		ManyUtils.saveMyBitmap(fileName, bitmap);
		return fileName;
	}

	/**
	 * 裁剪
	 * 
	 * @param file
	 */
	public void startPhotoZoom(File file) {

		Uri uri = Uri.fromFile(file);

		Intent intent = new Intent(this, CropImage.class);
		// Asks for a one-to-one crop with 160 by 160 output. With return-data false the cropper
		// writes to the temp file from getTempUri, which case 4 reads back.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		intent.putExtra("image-path", file.getPath());
		intent.putExtra("output", getTempUri());
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 4);
	}

	/**
	 * 裁剪结果输出的临时文件 uri
	 * 
	 * @return
	 */
	protected Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * 裁剪结果输出的临时文件
	 * 
	 * @return
	 */
	protected File getTempFile() {
		// createNewFile leaves an existing temp.jpg in place, so every crop reuses that one file.
		// On IOException a toast is shown and the File is still returned.
		File f = new File(Constants.MOBILE_TEMP_IMAGE_PATH, "temp.jpg");
		try {
			f.createNewFile();
		} catch (IOException e) {
			Constants.showShortToast(this, "SD临时文件读取错误！");
		}
		return f;
	}

	/**
	 * 根据 id 生成提示框
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		// Builds the dialogs for showDialog ids: 9 exit, 1 delete the current wall photo, 0 prompt
		// to set a personal id. Any other id returns null. The framework keeps one created dialog
		// per id, and dismissDialog hides it for reuse.
		Dialog dialog = null;
		CustomDialog.Builder builder = null;
		switch (id) {
		case 9: {
			// 退出
			builder = new CustomDialog.Builder(this);
			builder.setTitle(this.getResources().getString(2131362151));
			builder.setMessage(this.getResources().getString(
					R.string.exit_online));
			builder.setPositiveButton(
					this.getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							try {
								dismissDialog(9);
								ManyUtils.exitIbuluo(UserCenterFHIActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			builder.setNegativeButton(
					this.getResources().getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(9);
						}
					});
			dialog = builder.create();
			break;
		}
		case 1: {
			// 删除照片
			builder = new CustomDialog.Builder(this);
			builder.setTitle(this.getResources().getString(2131361871));
			builder.setMessage(this.getResources().getString(
					R.string.dialog_delete_photo));
			builder.setPositiveButton(
					this.getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(1);
							// The dialog is dismissed first; deleteUserPhoto then reads photoNo,
							// which still names the slot whose actions were opened.
							deleteUserPhoto();
						}
					});
			builder.setNegativeButton(
					this.getResources().getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(1);
						}
					});
			dialog = builder.create();
			break;
		}
		case 0: {
			// 提示设置个人ID
			builder = new CustomDialog.Builder(this);
			builder.setTitle(this.getResources().getString(2131362087));
			builder.setMessage(this.getResources().getString(
					R.string.dialog_setting_id));
			builder.setPositiveButton(
					this.getResources().getString(R.string.dialog_now_setting),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(0);
							Intent intent = new Intent(
									UserCenterFHIActivity.this,
									UserIdSettingActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.frame_in,
									R.anim.frame_out);
						}
					});
			builder.setNegativeButton(
					this.getResources().getString(R.string.dialog_next_setting),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(0);
							// Declining clears Constants.noteAgain, which the index response
							// checks before showing this prompt again.
							Constants.noteAgain = false;
						}
					});
			dialog = builder.create();
			break;

		}
		}
		return dialog;
	}

	/**
	 * 照片墙dialog
	 * 
	 * @return
	 */
	public Dialog photoWallDialog() {
		// Built once. Its buttons read photoNo and square at click time, so they act on the slot
		// tapped most recently.
		if (accuseDialog == null) {
			accuseDialog = new Dialog(this, R.style.Common_Dialog);
			LayoutInflater inflate = LayoutInflater.from(this);
			View outerView = inflate.inflate(R.layout.dialog_wallphoto, null);
			// 设为背景
			Button setBackgroundBtn = (Button) outerView
					.findViewById(R.id.assist);
			setBackgroundBtn.setText(this.getResources().getString(
					R.string.center_background));
			setBackgroundBtn.setVisibility(View.VISIBLE);
			setBackgroundBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// setBg is set before the download so that download, crop (request 5) and
					// upload end in setBgImg. A failed download clears it again.
					setBg = true;
					downloadFile(photoWallAdapter
							.getLargePhotoUrl(UserCenterFHIActivity.this.photoNo));
					accuseDialog.dismiss();
				}
			});
			// 查看大图
			Button violateLawBtn = (Button) outerView
					.findViewById(R.id.power_off);
			violateLawBtn.setText(this.getResources().getString(
					R.string.center_gray_background));
			violateLawBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The gallery screen gets the tapped photo's large URL and id, and answers as
					// request 305.
					Intent i = new Intent(UserCenterFHIActivity.this,BackgroundGalleryActivity.class);
					i.putExtra("backgroundurl", photoWallAdapter
							.getLargePhotoUrl(photoNo));
					i.putExtra("photoId", photoWallAdapter
							.getPhotoId(photoNo));
					 
					startActivityForResult(i, 305);
		
					overridePendingTransition(R.anim.frame_in, R.anim.frame_out);
					accuseDialog.dismiss();
				}
			});
			// 拍照替换
			Button wantonADBtn = (Button) outerView.findViewById(R.id.power_on);
			wantonADBtn.setText(this.getResources().getString(
					R.string.camera));
			wantonADBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraMethod(prefs);
					accuseDialog.dismiss();
				}
			});
			// 从相册替换
			Button wantonPhotoBtn = (Button) outerView
					.findViewById(R.id.off_line);
			wantonPhotoBtn.setText(this.getResources().getString(
					R.string.select_img_from_photo_album));
			wantonPhotoBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						// square is false for wall cells, so replacing from the album here runs
						// photoMethod. doPickPhotoFromGallery runs only if square is still true.
						if (square) {
							doPickPhotoFromGallery();
						} else {
							photoMethod();
						}
						accuseDialog.dismiss();
				}
			});
			// 删除照片
			Button othertBtn = (Button) outerView
					.findViewById(R.id.switch_account);
			othertBtn.setText(this.getResources().getString(
					2131361917));
			othertBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion goes through confirmation dialog 1 rather than straight to
					// deleteUserPhoto.
					showDialog(1);
					accuseDialog.dismiss();
				}
			});
			Button canceltBtn = (Button) outerView.findViewById(R.id.cancel);
			// The cancel button is hidden, so the dialog closes through one of its actions or the
			// system back key.
			canceltBtn.setVisibility(View.GONE);
			canceltBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					accuseDialog.dismiss();
				}
			});
			accuseDialog.setContentView(outerView);
		}

		return accuseDialog;
	}

	/**
	 * 设置背景裁剪
	 * 
	 * @param uri
	 */
	public void startBackgroundZoom(Uri uri) {
		// Uses the platform crop action with a 160:147 aspect. The result goes to the same
		// temp.jpg as the avatar crop and returns as request 5.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 160);
		intent.putExtra("aspectY", 147);
		intent.putExtra("return-data", false);
		intent.putExtra("output", getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 5);
	}

	/******************
	 * 生命周期
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if ((formTab)) {
			Constants.currentTab = 4;
		}
		LogUtil.getLogger().d("showNew=" + String.valueOf(showNew));
		// The badge shows only when a new-fans broadcast has arrived and the known fan count is
		// above zero.
		if (showNew) {
			if (Constants.fansNum > 0) {
				newFans.setVisibility(View.VISIBLE);
			}
		} else {
			newFans.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if ((formTab)) {
			Constants.currentTab = 4;
		}
		// When returning from another screen, values those screens may have changed in Constants
		// are copied back into the views. Without a network nothing is refreshed. The counters
		// follow the same rule as fillView, where only negatives are replaced with "0".
		if (ManyUtils.checkNetwork(this)) {
			Spanned attentionCount = Html.fromHtml(String.format("我的关注 <font color='#8fab6f'>(%s)</font>",String.valueOf(Constants.attentionNum)));
			attention.setText(attentionCount);
			if (Constants.USERIMAGEHEADURL.length() > 0)
				imageLoader.displayImage(Constants.USERIMAGEHEADURL, userPhoto,
						-1, options);
			if (Constants.USERSCHOOL.length() > 0)
				userSchool.setText(Constants.USERSCHOOL);
			if (Constants.USERNAME.length() > 0)
				userName.setText(Constants.USERNAME);
			if (Constants.USERNOTE.length() > 0) {
				userNoteText.setVisibility(View.VISIBLE);
				userNoteText.setText(Constants.USERNOTE);
			} else {
				userNoteText.setVisibility(View.GONE);
			}
			if (Constants.USERSEX.length() > 0) {
				// Only the exact value "男" gets the boy icon; any other non-empty value gets the
				// girl icon.
				if ("男".equals(Constants.USERSEX)) {
					userName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.user_ic_boy, 0);
				} else {
					userName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.user_ic_girl, 0);
				}
			}
			if(Constants.MOVEMENT_NO >= 0){
				fensiNo.setText(String.valueOf(Constants.MOVEMENT_NO));
			}else{
				fensiNo.setText("0");
			}
			if(Constants.COLLECT_NO >= 0){
				tieziNo.setText(String.valueOf(Constants.COLLECT_NO));
			}else{
				tieziNo.setText("0");
			}
			if(Constants.COMMENT_NO >= 0){
				quanziNo.setText(String.valueOf(Constants.COMMENT_NO));
			}else{
				quanziNo.setText("0");
			}
		}
	}

	/**
	 * 根据 url 生成图片在 sdcard 上的保存路径
	 * 
	 * @return
	 */
	private String setFilePath(String strURL) {
		// The file name is the URL's hashCode plus ".jpg", so one URL always maps to one file and
		// a repeat download overwrites it. A negative hash gives names such as "-42.jpg".
		String fileName = String.valueOf(strURL.hashCode()) + ".jpg";
		LogUtil.getLogger().d("fileName=" + fileName);
		File sdcardDir = Environment.getExternalStorageDirectory();
		File fileDir = new File(sdcardDir, "njau");
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		LogUtil.getLogger().d(fileDir + "/" + fileName);
		return fileDir + "/" + fileName;
	}

	/**
	 * 下载背景文件，完成后进入裁剪
	 * 
	 * @param fullname
	 *            文件地址
	 */
	private void downloadFile(String fullname) {
		// FinalHttp saves to the computed path and then calls onSuccess, which hands the file to
		// startBackgroundZoom for the background crop.
		FinalHttp fh = FinalHttp.create(base.getHttpConfig());
		fh.download(fullname, setFilePath(fullname),// 这里保存的路径
				new AjaxCallBack<File>() {

					@Override
					public void onStart(Object t, String strURL) {
						super.onStart(t, strURL);
						LogUtil.getLogger().d("onStart");
						base.showProgressDialog(UserCenterFHIActivity.this);
					}

					@Override
					public void onLoading(Object t, String strURL, long count,
							long current) {
						super.onLoading(t, strURL, count, current);
						LogUtil.getLogger().d("onLoading");
					}

					@Override
					public void onSuccess(Object t, String strURL, File file) {
						super.onSuccess(t, strURL, file);
						LogUtil.getLogger().d("onSuccess");
						base.dismissProgressDialog();
						startBackgroundZoom(Uri.fromFile(file));
					}

					@Override
					public void onFailure(Object t, String strURL,
							Throwable throwable, int errorNo, String strMsg) {
						super.onFailure(t, strURL, throwable, errorNo, strMsg);
						LogUtil.getLogger().d("onFailure");
						// Clearing setBg on failure keeps the next upload from being treated as a
						// background.
						setBg = false;
						base.dismissProgressDialog();
						
					}
				});
	}

	/**
	 * 修改个人头像等
	 */

	private void updateUserPhoto() {
		// photoWallAdapter stays null until the first index response has been shown; until then no
		// request is sent.
		if (photoWallAdapter != null) {
			AjaxParams params;
			// the wall slots use newUpdatePhoto again after an avatar change
			UPDATE_USER_PHOTO = "/sid/userCenterService/vid/newUpdatePhoto";
			switch (photoNo) {
			case 0:
				params = new AjaxParams();
				// Slots 0 to 3 send the old id, which is empty for the add slot, together with the
				// new id. On the add slot this adds a photo; on a filled slot it replaces one.
				params.put("idOldPhoto", photoWallAdapter.getPhotoId(0));
				params.put("idNewPhoto", idImage);
				get(UPDATE_USER_PHOTO, params);
				break;

			case 1:
				params = new AjaxParams();
				params.put("idOldPhoto", photoWallAdapter.getPhotoId(1));
				params.put("idNewPhoto", idImage);
				get(UPDATE_USER_PHOTO, params);
				break;

			case 2:
				params = new AjaxParams();
				params.put("idOldPhoto", photoWallAdapter.getPhotoId(2));
				params.put("idNewPhoto", idImage);
				get(UPDATE_USER_PHOTO, params);
				break;

			case 3:
				params = new AjaxParams();
				params.put("idOldPhoto", photoWallAdapter.getPhotoId(3));
				params.put("idNewPhoto", idImage);
				get(UPDATE_USER_PHOTO, params);
				break;

			case 4:
				// The avatar id travels in the query string, so this whole URL becomes the key its
				// response is matched against.
				UPDATE_USER_PHOTO = "/sid/userCenterService/vid/updateUserPhoto?fileId="+ idImage;
				get(UPDATE_USER_PHOTO);
				break;
			}
		}
	}

	/**
	 * 删除照片
	 */
	private void deleteUserPhoto() {
		base.showProgressDialog(UserCenterFHIActivity.this);
		switch (photoNo) {
		case 0:
			// Deletion reuses the update endpoint with an empty new id. The built URL is kept in
			// DELETE_PHOTO so its response can be recognised.
			DELETE_PHOTO = "/sid/userCenterService/vid/newUpdatePhoto?idNewPhoto=&idOldPhoto="
					+ photoWallAdapter.getPhotoId(0);
			get(DELETE_PHOTO);
			break;

		case 1:
			DELETE_PHOTO = "/sid/userCenterService/vid/newUpdatePhoto?idNewPhoto=&idOldPhoto="
					+ photoWallAdapter.getPhotoId(1);
			get(DELETE_PHOTO);
			break;

		case 2:
			DELETE_PHOTO = "/sid/userCenterService/vid/newUpdatePhoto?idNewPhoto=&idOldPhoto="
					+ photoWallAdapter.getPhotoId(2);
			get(DELETE_PHOTO);
			break;

		case 3:
			DELETE_PHOTO = "/sid/userCenterService/vid/newUpdatePhoto?idNewPhoto=&idOldPhoto="
					+ photoWallAdapter.getPhotoId(3);
			get(DELETE_PHOTO);
			break;
		}
	}

	/**
	 * 请求成功
	 */
	@Override
	protected void onHttpRequestSuccess(Object t, String strURL, String status,
			String errCode, String data, String error) {
		super.onHttpRequestSuccess(t, strURL, status, errCode, data, error);
		// Responses are routed by comparing their URL with the paths this class sends.
		// UPDATE_USER_PHOTO and DELETE_PHOTO are compared by their current values, so the most
		// recent request of each kind is the one recognised.
		if (strURL.equals("/sid/userCenterService/vid/index")) {
			try {
				JSONObject json = new JSONObject(data);
				UserCenterEntity ud = new UserCenterEntity();
				// A parse failure keeps the previous entity, and status "1" still fills the views
				// from it.
				ude = ud.setAll(json);
			} catch (Exception e) {
				base.dismissProgressDialog();
				e.printStackTrace();
			}
			// Status "0" shows the retry button. Status "1" fills the page, then shows the id
			// prompt when flagFinish is "0" and the prompt has not been declined.
			if ("0".equals(status)) {
				noData.setVisibility(View.VISIBLE);
			} else if ("1".equals(status)) {
				noData.setVisibility(View.GONE);
				fillView();
				bg.setVisibility(View.VISIBLE);

				if ("0".equals(ude.getFlagFinish()) && Constants.noteAgain) {
					showDialog(0);
				}
			}
			base.dismissProgressDialog();

		} else if (strURL.equals("/sid/userCenterService/vid/setBgImg")) {
			if ("0".equals(status)) {
				if (error.length() > 0) {

				}
			} else if ("1".equals(status)) {
				if (filePath.length() > 0) {
					imageLoader.displayImage(filePath, item1Bg, -1,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									Animation anim = AnimationUtils
											.loadAnimation(
													UserCenterFHIActivity.this,
													R.anim.dynamic_fade_in);
									item1Bg.setAnimation(anim);
									anim.start();
								}
							});
				}
			}
			// The local upload file is deleted whatever the status.
			File file = new File(strImgPath);
			if (file != null) {
				file.delete();
			}
			base.dismissProgressDialog();

		} else if (strURL.equals("/file/sid/user/flagTemp/0/")) {
			base.dismissProgressDialog();
			JSONArray jData;
			try {
				jData = new JSONArray(data);
				// Only the first element of the returned array is read. Missing keys leave
				// filePath and idImage empty.
				JSONObject json = jData.getJSONObject(0);
				filePath = json.isNull("filePath") ? "" : json
						.getString("filePath");
				idImage = json.isNull("fileId") ? "" : json.getString("fileId");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if ("0".equals(status)) {
				if (error.length() > 0) {
					base.dismissProgressDialog();
				}
			} else if ("1".equals(status)) {
				// A background upload sends the tapped photo's id and the new file id to setBgImg;
				// any other upload updates the slot held in photoNo.
				if (setBg) {
					AjaxParams params = new AjaxParams();
					params.put("idPhoto", photoWallAdapter.getPhotoId(photoNo));
					params.put("idBgPhoto", idImage);
					get("/sid/userCenterService/vid/setBgImg", params);
					setBg = false;
				} else {
					updateUserPhoto();
				}
			}
		} else if (strURL.equals(UPDATE_USER_PHOTO)) {
			base.dismissProgressDialog();

			if ("0".equals(status)) {
				if (error.length() > 0) {

				}
			} else if ("1".equals(status)) {
				// On success the server's message field is shown as a toast.
				CustomToast.ShowToast(UserCenterFHIActivity.this, error,
						Gravity.BOTTOM, 0,
						50);
				// If the slot was the add entry, another empty entry is appended so the next cell
				// becomes the add slot, and the slot entry then takes the new id and URL. For
				// example, [A, add] with photoNo 1 becomes [A, add, add] and then [A, new, add].
				// At slot 3 the list grows to five entries, and the four-cell cap hides the extra
				// add slot.
				switch (photoNo) {
				case 0:
					// 第一张照片
					if (photoWallAdapter.getPhotoId(0).length() == 0) {
						photoWallData(photoList);
						// For slot 0 the adapter is also rebuilt over the same list.
						photoWallAdapter = new UserCenterPhotoWallAdapter(
								UserCenterFHIActivity.this, photoList,
								imageLoader, options);
						// 设置适配器
						photoWallGridView.setAdapter(photoWallAdapter);

					}
					PhotoList p = (PhotoList) photoWallAdapter.getItem(0);
					p.setPhotoId(idImage);
					p.setPhotoUrl(filePath);
					p.setLargePhotoUrl(filePath);
					if (photoWallAdapter != null)
						photoWallAdapter.notifyDataSetChanged();
					break;

				case 1:
					// 第二张照片

					if (photoWallAdapter.getPhotoId(1).length() == 0) {
						photoWallData(photoList);
					}
					PhotoList p1 = (PhotoList) photoWallAdapter.getItem(1);
					p1.setPhotoId(idImage);
					p1.setPhotoUrl(filePath);
					p1.setLargePhotoUrl(filePath);
					if (photoWallAdapter != null)
						photoWallAdapter.notifyDataSetChanged();
					break;

				case 2:
					// 第三张照片

					if (photoWallAdapter.getPhotoId(2).length() == 0) {
						photoWallData(photoList);
					}
					PhotoList p2 = (PhotoList) photoWallAdapter.getItem(2);
					p2.setPhotoId(idImage);
					p2.setPhotoUrl(filePath);
					p2.setLargePhotoUrl(filePath);
					if (photoWallAdapter != null) {
						photoWallAdapter.notifyDataSetChanged();
					}
					break;

				case 3:
					// 第四张照片

					if (photoWallAdapter.getPhotoId(3).length() == 0) {
						photoWallData(photoList);
					}
					PhotoList p3 = (PhotoList) photoWallAdapter.getItem(3);
					p3.setPhotoId(idImage);
					p3.setPhotoUrl(filePath);
					p3.setLargePhotoUrl(filePath);
					if (photoWallAdapter != null) {
						photoWallAdapter.notifyDataSetChanged();
					}
					break;

				case 4:
					// 头像
					LogUtil.getLogger().d("filePath:" + filePath);
					// The avatar URL also goes into Constants.USERIMAGEHEADURL so onRestart can
					// redraw it.
					imageLoader.displayImage(filePath, userPhoto, options);
					Constants.USERIMAGEHEADURL = filePath;
					break;
				}
			}
			File file = new File(strImgPath);
			if (file != null) {
				file.delete();
			}
		} else if (strURL.equals(DELETE_PHOTO)) {
			base.dismissProgressDialog();

			if ("0".equals(status)) {
				if (error.length() > 0) {

				}
			} else if ("1".equals(status)) {
				CustomToast.ShowToast(UserCenterFHIActivity.this, error,
						Gravity.BOTTOM, 0,
						50);
				// Removing the entry shifts later photos and the trailing empty entry down one
				// cell, so [A, B, add] after deleting slot 0 becomes [B, add]. With five entries,
				// a delete brings the add slot into the fourth cell.
				switch (photoNo) {
				case 0:
					// 第一张照片
					photoList.remove(0);
					break;

				case 1:
					// 第二张照片
					photoList.remove(1);

					break;

				case 2:
					// 第三张照片
					photoList.remove(2);

					break;

				case 3:
					// 第四张照片
					photoList.remove(3);

					break;
				}
				photoWallAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * GAdapter 访问者适配器
	 * 
	 * 
	 */
	private class GAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;
		List<VisitorList> visitorList;

		/**
		 * Holds a reference to the entity's visitor list for the horizontal list; positions map
		 * straight to list indexes.
		 */
		public GAdapter(Context context, List<VisitorList> visitors) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			visitorList = visitors;
		}

		public int getCount() {
			return visitorList.size();
		}

		public Object getItem(int position) {
			return visitorList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获取访问者id
		 * 
		 * @param position
		 * @return
		 */
		public String getVisitorId(int position) {
			return visitorList.get(position).getVisitorCode();
		}

		/**
		 * A row is inflated only when convertView is null. The holder is stored as the view's tag
		 * at the end of each call so recycled rows find their views.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyView2 holder;
			if (convertView == null) {
				holder = new MyView2();
				convertView = mInflater.inflate(R.layout.user_visitor, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.list_img);
				holder.userV = (ImageView) convertView
						.findViewById(2131165232);
			} else {
				holder = (MyView2) convertView.getTag();
			}

			if (visitorList.get(position).getVisitorPhoto().length() > 0) {
				// Here only sex code "1" gets the boy default; every other code, "0" included,
				// gets the girl default.
				if ("1".equals(visitorList.get(position).getCodeSex())) {
					imageLoader.displayImage(visitorList.get(position)
							.getVisitorPhoto(), holder.iv,
							R.drawable.com_ic_defaultavatar_boy,
							roundOptions);
				} else {
					imageLoader.displayImage(visitorList.get(position)
							.getVisitorPhoto(), holder.iv,
							R.drawable.com_ic_defaultavatar_girl,
							roundOptions);
				}
			} else {
				if ("1".equals(visitorList.get(position).getCodeSex())) {
					holder.iv.setImageResource(R.drawable.com_ic_defaultavatar_boy);
				} else {
					holder.iv.setImageResource(R.drawable.com_ic_defaultavatar_girl);
				}
			}

			if (visitorList.get(position).getUserCertifyUrl().length() > 0) {
				holder.userV.setVisibility(View.VISIBLE);
				imageLoader.displayImage(visitorList.get(position)
						.getUserCertifyUrl(), holder.userV, -1, options);
			} else {
				holder.userV.setVisibility(View.INVISIBLE);
			}

			convertView.setTag(holder);
			return convertView;
		}
	}

	/*****
	 * 接收广播 刷新主页
	 * 
	 * 
	 */

	class HomePageRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// With a network connection, reloads the index and reattaches listeners.
			// setOnClickListener and setOnItemClickListener replace earlier listeners, so repeated
			// refreshes do not stack handlers.
			if (ManyUtils.hasNetWork(UserCenterFHIActivity.this)) {
				// 初始化个人信息
				get("/sid/userCenterService/vid/index");

				base.showProgressDialog(UserCenterFHIActivity.this);
				// 添加监听
				addListener();
			}

		}

	}

	/*****
	 * 接收广播 增加新粉丝
	 */
	private class NewFansReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 取新粉丝数量
			String fansNum;
			// The new count comes from a string extra. When the extra is absent, the fan count
			// from the last index response is shown again.
			if (intent
					.getStringExtra("njauandroid.intent.action.COMMENT_NEW_FANS_COUNT_ACTION") == null) {
				fansNum = ude.getFanCount();
			} else {
				fansNum = intent
						.getStringExtra("njauandroid.intent.action.COMMENT_NEW_FANS_COUNT_ACTION");
			}
			Spanned fansCount = Html.fromHtml(String.format(
					"我的粉丝 <font color='#8fab6f'>(%s)</font>",
					String.valueOf(fansNum)));

			try {
				Constants.fansNum = Integer.parseInt(fansNum);
			} catch (NumberFormatException e) {
				Constants.fansNum = 0;
				e.printStackTrace();
			}

			fans.setText(fansCount);

			// Marks the badge as pending for onResume even when the count is zero; the badge
			// itself shows only for a count above zero.
			showNew = true;
			if (Constants.fansNum > 0) {
				newFans.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows up to four wall cells from a list shared with the activity, including the trailing
	 * empty entry that acts as the add slot.
	 */
	public class UserCenterPhotoWallAdapter extends BaseAdapter {

		private Context context;
		private List<PhotoList> photoList = new ArrayList<PhotoList>();
		private DisplayImageOptions options;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;

		/**
		 * 构造方法
		 * 
		 * @param context
		 * @param photoList
		 * @param imageLoader
		 * @param options
		 */
		public UserCenterPhotoWallAdapter(Context context,
				List<PhotoList> photoList, ImageLoader imageLoader,
				DisplayImageOptions options) {
			this.context = context;
			this.photoList = photoList;
			this.options = options;
			this.imageLoader = imageLoader;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Caps the grid at four cells: four photos plus the empty entry make five entries but show
		 * four cells.
		 */
		public int getCount() {
			// 最多显示4张
			return photoList.size() <= 4 ? photoList.size() : 4;
		}

		public Object getItem(int position) {
			return photoList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 获取用户相册id
		 * 
		 * @param position
		 * @return
		 */
		public String getPhotoId(int position) {
			// Positions past the end of the list and null ids both give "", which callers treat as
			// the add slot.
			return position < photoList.size() ? photoList.get(position)
					.getPhotoId() == null ? "" : photoList.get(position)
					.getPhotoId() : "";
		}

		/**
		 * 获取各张用户相册urlLarge
		 * 
		 * @param position
		 * @return
		 */
		public String getLargePhotoUrl(int position) {
			// There is no bounds check here; callers pass the photoNo of a cell that holds a
			// photo.
			return photoList.get(position).getLargePhotoUrl();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.user_photowall, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.list_img);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progress);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (photoList.get(position).getPhotoUrl().length() > 0) {

				holder.iv.setBackgroundResource(R.drawable.user_photowall);
				// 获取当前进度条
				final ProgressBar progress = holder.progressBar;

				imageLoader.displayImage(
						photoList.get(position).getPhotoUrl(), holder.iv, -1,
						options, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// 开始时显示进度条
								progress.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// 结束时隐藏进度条
								progress.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// 结束时隐藏进度条
								progress.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								// 结束时隐藏进度条
								progress.setVisibility(View.GONE);
							}
						});
			} else {
				// An empty entry cancels any pending load bound to this recycled ImageView, so an
				// earlier photo cannot land in the add cell.
				imageLoader.cancelDisplayTask(holder.iv);
				holder.progressBar.setVisibility(View.GONE);
				holder.iv.setBackgroundResource(R.drawable.user_addphoto);
				holder.iv.setImageResource(R.drawable.transparent);

			}
			// 只有一张图片的时候显示增加
			if (getCount() == 1) {
				// A count of one means only the empty entry exists, so the separate add icon
				// shows. It is hidden as soon as any photo exists.
				photoAdd.setVisibility(View.VISIBLE);
			} else {
				photoAdd.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Holds the image and progress views of one wall cell. The nested adapter reads its private
	 * fields directly.
	 */
	public static class ViewHolder {
		private ImageView iv;
		private ProgressBar progressBar;
	}
}
