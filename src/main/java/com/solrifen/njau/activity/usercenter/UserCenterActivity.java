/*
 * Shows the signed-in user's own profile page. It requests the profile index, parses it into a
 * UserCenterEntity, and fills the header, counters, medals, visitor strip and a photo wall of at
 * most four slots. Tapping the avatar or a wall slot starts the pick, capture and crop flow
 * inherited from ImageUploadCutNormalActivity; onActivityResult turns the result into a temp JPEG,
 * and sendPhoto uploads it. onHttpRequestSuccess routes each response by comparing its url, and
 * chains the upload response into either a background-set request or updateUserPhoto. photoNo,
 * square and setBg carry the user's choice across these asynchronous steps, and two broadcast
 * receivers refresh the fans count and reload the page.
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
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

public class UserCenterActivity extends ImageUploadCutNormalActivity{
	/**
	 * Holds the full delete URL that was last sent. Delete responses are recognised only by string
	 * equality with this field, so it must be assigned before get(DELETE_PHOTO).
	 */
	private static String DELETE_PHOTO ="";
	/**
	 * This is the path for wall-slot updates. updateUserPhoto resets it to this value on every
	 * call, and replaces it with the avatar URL for photoNo 4.
	 */
	private static String UPDATE_USER_PHOTO ="/sid/userCenterService/vid/newUpdatePhoto";
	private Button back,newFans,homePage,guanzhu,sixin,userName,userLv,fans,attention,visitor,noData,lahei;
	private TextView title,userNoteText,userSchool,userSchoolYear,userSchoolName,usercertifyinfo,guanzhuNo,fensiNo,tieziNo,quanziNo;
	private ImageView userPhoto,userV,item1Bg,photoAdd,medal1,medal2,medal3,medal4,medal5,medal6,medal7,leftArrows,rightArrows;
	private ViewGroup content,bg;
	private RelativeLayout titleLayout,fensiL,quanziL,guanzhuL,tieziL,medalLayout;
	private BaseApplication base;
	private SharedPreferences prefs;
	private HorizontalListView hListView;
	private GridView photoWallGridView;
	/**
	 * Replaced as a whole on each index response. fillView, the listeners and NewFansReceiver all
	 * read the current instance.
	 */
	private UserCenterEntity ude = new UserCenterEntity();
	private GAdapter gAdapter;
	private Bitmap photo;
	/**
	 * After fillView this is the same list object the wall adapter holds. Appending a placeholder
	 * or removing an entry here therefore shows in the grid once notifyDataSetChanged runs.
	 */
	private List<PhotoList> photoList = new ArrayList<PhotoList>();
	private UserCenterPhotoWallAdapter photoWallAdapter;
	/**
	 * Set when "set as background" is tapped. Cleared when the upload response is dispatched to
	 * setBgImg, when the download fails, or when the background crop (request 5) is cancelled. It
	 * decides which request the upload response chains into.
	 */
	private boolean setBg = false;
	/**
	 * Slot being changed: 0 to 3 are grid positions taken from the click, and 4 is the avatar. It
	 * is read again when the upload and update responses arrive, so it must not change in between.
	 */
	private int photoNo = 0;
	/**
	 * fileId from the most recent upload response. An empty string is used when the key is null.
	 */
	private String idImage = "";
	/**
	 * Built lazily by photoWallDialog and then reused for every later wall-slot tap.
	 */
	Dialog accuseDialog = null;
	/**
	 * Local file that sendPhoto uploads. The setBgImg and update response branches delete it.
	 */
	private String strImgPath="";
	/**
	 * Server path of the last uploaded file, taken from the upload response. It is shown as the
	 * new wallpaper, wall photo or avatar.
	 */
	private String filePath="";
	/**
	 * Static, so it survives this activity instance. NewFansReceiver sets it, the fans button
	 * clears it, and onResume reads it to decide on the badge.
	 */
	public static boolean showNew = false;
	private NewFansReceiver nfr = new NewFansReceiver();
	private HomePageRefreshReceiver hprr = new HomePageRefreshReceiver();
	private boolean reload = true;
	/**
	 * Taken from the intent, defaulting to true. When true the page acts as a tab: the back button
	 * is hidden and Constants.currentTab is set to 4 on create, resume and restart.
	 */
	private boolean formTab = true;
	/**
	 * Target size used when scaling non-square uploads. onCreate overwrites it with
	 * base.checkNetworkState().
	 */
	private int photoSize = 500;
	/**
	 * Taken from the intent. When true, the Back key opens exit dialog 9 instead of finishing.
	 */
	boolean isExit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this call comes ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LogUtil.getLogger().d("onCreate");
		
		
		isExit = getIntent().getBooleanExtra("isExit", false);
		formTab = getIntent().getBooleanExtra("formTab",true);
		setContentView(R.layout.userpersonalcenter_main);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		base = (BaseApplication)getApplication();
		photoSize = base.checkNetworkState();
		
		acceptPaperFlyArriedShowDisable();
		
		if(formTab){
			Constants.currentTab =4;
		}
		findView();
		// The progress dialog is dismissed in the index branch of onHttpRequestSuccess.
		base.showProgressDialog(UserCenterActivity.this);
		get("/sid/userCenterService/vid/index");
		// Listeners are attached only after findView, because they reference the looked-up views.
		addListener();	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These three values record an in-flight photo choice. The activity can be recreated while
		// the camera or gallery app is in front, and onRestoreInstanceState reads the values back
		// under the same keys.
		outState.putString("strImgPath", strImgPath);
		outState.putBoolean("square", square);
		outState.putInt("photoNo", photoNo);
		LogUtil.getLogger().d("onSaveInstanceState:"+outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.getLogger().d("onRestoreInstanceState:"+savedInstanceState);
		strImgPath = savedInstanceState.getString("strImgPath");
		square = savedInstanceState.getBoolean("square");
		photoNo = savedInstanceState.getInt("photoNo");
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Actions are matched by exact string, so senders must use these two names.
		registerReceiver(nfr, new IntentFilter("njauaccept_new_fans_message_broadcast"));
		registerReceiver(hprr, new IntentFilter("njauaction_refresh_usercenter_homepage"));
	}
	@Override
	protected void onStop() {
		super.onStop();
		// hprr listens only between onStart and onStop, so refresh broadcasts sent while another
		// screen is in front are not received.
		unregisterReceiver(hprr);
	}
	@Override
	protected void onDestroy() {
		// nfr stays registered until destroy, so fan-count broadcasts still update the views while
		// the activity is stopped.
		unregisterReceiver(nfr);
		super.onDestroy();
	}
	private void findView(){
		content = (ViewGroup) findViewById(R.id.user_personal_center_main);
		titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		titleLayout.setBackgroundResource(R.drawable.user_ttb_bg);
		back = (Button)findViewById(R.id.common_back);
		title = (TextView)findViewById(R.id.common_title);
		title.setText(this.getResources().getString(R.string.main_title_text_center));
		bg = (ViewGroup)findViewById(R.id.list_user_bg);
		homePage = (Button)findViewById(R.id.set);
		userPhoto = (ImageView)findViewById(R.id.user_info_item_1_user_photo);
		userV = (ImageView)findViewById(R.id.user_v);
		userName = (Button)findViewById(R.id.user_info_item_3_user_name);
		userLv = (Button)findViewById(R.id.user_info_item_3_user_lv);
		userNoteText = (TextView)findViewById(R.id.user_info_item_2_user_note); 
		userSchool = (TextView)findViewById(R.id.user_info_item_3_user_school);
		userSchoolYear = (TextView)findViewById(R.id.user_info_item_3_user_schoolyear);
		userSchoolName = (TextView)findViewById(R.id.user_info_item_3_user_schoolname);
		usercertifyinfo = (TextView)findViewById(R.id.user_certifyinfo);
		guanzhu = (Button)findViewById(R.id.user_info_item_4_guanzhu_btn);
		lahei = (Button)findViewById(R.id.user_info_item_4_lahei_btn);
		sixin = (Button)findViewById(R.id.user_info_item_4_sixin_btn);
		// The grid id comes from the com.solrifen.service R class, not from this module's R.
		photoWallGridView = (GridView) findViewById(com.solrifen.service.R.id.gridview);
		newFans = (Button)findViewById(R.id.tip_day);
		guanzhuNo = (TextView)findViewById(R.id.guanzhu_sum);
		fensiNo = (TextView)findViewById(R.id.fensi_sum);
		tieziNo = (TextView)findViewById(R.id.shoucang_sum);
		quanziNo = (TextView)findViewById(R.id.quanzi_sum);
		guanzhuL = (RelativeLayout)findViewById(R.id.guanzhu_layout);
		fensiL = (RelativeLayout)findViewById(R.id.fensi_layout);
		tieziL = (RelativeLayout)findViewById(R.id.shoucang_layout);
		quanziL = (RelativeLayout)findViewById(R.id.quanzi_layout);
		fans = (Button)findViewById(R.id.myfensi);
		attention = (Button)findViewById(R.id.myguanzhu);
		item1Bg = (ImageView)findViewById(R.id.user_info_item_1_bg);
		photoAdd  = (ImageView)findViewById(R.id.user_info_item_4_add_photo);
		medal1 = (ImageView)findViewById(R.id.user_center_medal_one);
		medal2 = (ImageView)findViewById(R.id.user_center_medal_two);
		medal3 = (ImageView)findViewById(R.id.user_center_medal_three);
		medal4 = (ImageView)findViewById(R.id.user_center_medal_four);
		medal5 = (ImageView)findViewById(R.id.user_center_medal_five);
		medal6 = (ImageView)findViewById(R.id.user_center_medal_six);
		medal7 = (ImageView)findViewById(R.id.user_center_medal_seven);
		medalLayout = (RelativeLayout)findViewById(R.id.user_center_main_medal_layout);
		visitor = (Button)findViewById(R.id.user_visitor);
		leftArrows = (ImageView)findViewById(R.id.user_first_page_arrow_left);
		rightArrows = (ImageView)findViewById(R.id.user_first_page_arrow_right);
		hListView = (HorizontalListView) findViewById(com.solrifen.njau.R.id.listview);
		noData = (Button)findViewById(R.id.home_page_network_error);
		
		// When opened from somewhere other than the tab host, a visible back button with its own
		// drawable is shown.
		if(!formTab){
			back.setVisibility(View.VISIBLE);
			back.setBackgroundResource(R.drawable.pulish_ic_back_ttb);
		}else{
			back.setVisibility(View.INVISIBLE);
		}
		homePage.setBackgroundResource(R.drawable.user_ic_setting_ttb);//设置
		// The follow and private-message buttons are hidden here, and nothing in this class shows
		// them again.
		guanzhu.setVisibility(View.GONE);
		sixin.setVisibility(View.GONE);
		// The retry button re-requests the index. The index branch hides it again once state is
		// "1".
		noData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				get("/sid/userCenterService/vid/index");
				base.showProgressDialog(UserCenterActivity.this);
			}
		});
	}
	/**
	 * Calls length() on several entity getters without null checks, so it relies on
	 * UserCenterEntity returning non-null strings.
	 */
	private void fillView(){
		if(ude.getUserCertifyUrl().length()>0){
			userV.setVisibility(View.VISIBLE);
			imageLoader.displayImage(ude.getUserCertifyUrl(), userV,-1, options);
		}else{
			userV.setVisibility(View.GONE);
		}
		if(ude.getUsercertifyinfo().length()>0){
			usercertifyinfo.setText(ude.getUsercertifyinfo());
			usercertifyinfo.setVisibility(View.VISIBLE);
		}else{
			usercertifyinfo.setVisibility(View.GONE);
		}
		userName.setText(ude.getNameUser());
		// Sex codes "0", "1" and "2" set the name icon and the default avatar. Any other code
		// leaves both as they were.
		if(ude.getCodeSex().equals("0")){
			userName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.user_ic_boy,0);
			if(ude.getUserPhoto().length()>0){
				imageLoader.displayImage(ude.getUserPhoto(), userPhoto, R.drawable.com_ic_defaultavatar_boy,options);
			}else{
				userPhoto.setImageResource(R.drawable.com_ic_defaultavatar_boy);
			}
		}else if(ude.getCodeSex().equals("1")){
			userName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.user_ic_boy,0);
			if(ude.getUserPhoto().length() > 0){
				imageLoader.displayImage(ude.getUserPhoto(), userPhoto, R.drawable.com_ic_defaultavatar_boy, options);
			}else{
				userPhoto.setImageResource(R.drawable.com_ic_defaultavatar_boy);
			}
		}else if(ude.getCodeSex().equals("2")){
			userName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.user_ic_girl,0);
			if(ude.getUserPhoto().length() > 0){
				imageLoader.displayImage(ude.getUserPhoto(), userPhoto, R.drawable.com_ic_defaultavatar_girl, options);
			}else{
				userPhoto.setImageResource(R.drawable.com_ic_defaultavatar_girl);
			}
		}
		if(ude.getNameDepartment().length()>0){
			userSchool.setVisibility(View.VISIBLE);
			userSchool.setText(ude.getNameDepartment());
		}else{
			userSchool.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(ude.getSchoolYear())){
			userSchoolYear.setVisibility(View.VISIBLE);
			// The year is shown with the "级" suffix appended.
			userSchoolYear.setText(ude.getSchoolYear()+"级");
		}else{
			userSchoolYear.setVisibility(View.GONE);
		}
		if(ude.getNameSchUser().length()>0){
			userSchoolName.setVisibility(View.VISIBLE);
			userSchoolName.setText(ude.getNameSchUser());
		}else{
			userSchoolName.setVisibility(View.GONE);
		}
		userPhoto.setBackgroundResource(R.drawable.dynamic_avatar_recommend_bg);
		// Stored in Constants so that onRestart can redraw the introduction without a new request.
		Constants.USERNOTE = ude.getIntroduction();
		if(Constants.USERNOTE.length()>0){
			userNoteText.setVisibility(View.VISIBLE);
			userNoteText.setText(ude.getIntroduction());
		}else{
			userNoteText.setVisibility(View.GONE);
		}
		// photoWallData appends a blank entry to this list in place, and the blank entry becomes
		// the "add" slot. With 2 photos the list holds 3 entries and the grid shows 3. With 4
		// photos it holds 5, but getCount caps at 4, so no add slot appears.
		photoList = ude.getPhotoList();
		photoWallAdapter = new UserCenterPhotoWallAdapter(UserCenterActivity.this,
				photoWallData(photoList), imageLoader,options);
		photoWallGridView.setAdapter(photoWallAdapter);	
		guanzhuNo.setText(ude.getPostCount());
		try{
			// The counts are parsed into Constants so onRestart can redraw them. For example, "-3"
			// parses and the label shows "0", while unparseable text sets the constant to 0.
			Constants.COMMENT_NO =  Integer.parseInt(ude.getCommentCount());
		}catch (NumberFormatException e) {
			e.printStackTrace();
			Constants.COMMENT_NO = 0;
		}
		if(Constants.COMMENT_NO >= 0){
			quanziNo.setText(ude.getCommentCount());
		}else{
			quanziNo.setText("0");
		}
		
		try{
			Constants.COLLECT_NO = Integer.parseInt(ude.getFavoriteCount());
		}catch (NumberFormatException e) {
			e.printStackTrace();
			Constants.COLLECT_NO = 0;
		}
		if(Constants.COLLECT_NO >= 0){
			tieziNo.setText(ude.getFavoriteCount());
		}else{
			tieziNo.setText("0");
		}
		
		try{
			Constants.MOVEMENT_NO = Integer.parseInt(ude.getActivityCount());
		}catch (NumberFormatException e) {
			e.printStackTrace();
			Constants.MOVEMENT_NO = 0;
		}
		if(Constants.MOVEMENT_NO >= 0){
			fensiNo.setText(ude.getActivityCount());
		}else{
			fensiNo.setText("0");
		}
		
		// An empty attention count leaves Constants.attentionNum unchanged.
		if(ude.getAttentionCount().length()>0){
			Constants.attentionNum = Integer.parseInt(ude.getAttentionCount());
		}
		if(ude.getFanCount().length()>0){
			try {
				Constants.fansNum = Integer.parseInt(ude.getFanCount());
			} catch (NumberFormatException e) {
				Constants.fansNum = 0;
				e.printStackTrace();
			}
		}
		// Html.fromHtml renders the count in a coloured span; for example, "12" shows as 我的粉丝 (12)
		// with the bracketed part coloured.
		Spanned fansCount = Html.fromHtml(String.format("我的粉丝 <font color='#8fab6f'>(%s)</font>",ude.getFanCount()));
		fans.setText(fansCount);
		Spanned attentionCount = Html.fromHtml(String.format("我的关注 <font color='#8fab6f'>(%s)</font>",ude.getAttentionCount()));
		attention.setText(attentionCount);
		Spanned visitorCount = Html.fromHtml(String.format(getString(R.string.customer_visit), ude.getVisitorCount()));
		visitor.setText(visitorCount);
		gAdapter = new GAdapter(UserCenterActivity.this, ude.getVisitorList());
		hListView.setAdapter(gAdapter);
		// Scroll arrows appear only above six visitors; for example, "7" shows both arrows.
		if(ude.getVisitorCount().length()>0){
			if(Integer.parseInt(ude.getVisitorCount())>6){
				leftArrows.setVisibility(View.VISIBLE);
				rightArrows.setVisibility(View.VISIBLE);
			}
		}
		
		if(ude.getGrade().length()>0){
			userLv.setVisibility(View.VISIBLE);
			userLv.setText("LV:"+ude.getGrade());
		}else{
			userLv.setVisibility(View.GONE);
		}
		
		if(reload){
			reload = false;
		}
		
		// Background and medals are drawn last, after the adapters are set.
		setWallpaper(ude.getBgImg());
		addMedal(ude.getMedalList());
	}
	private void setWallpaper(String imageUrl){
		String s = imageUrl;
		if(TextUtils.isEmpty(s)){
			s = "drawable://2130838483";
		}
		imageLoader.displayImage(s, item1Bg, -1, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				LogUtil.getLogger().d("onLoadingComplete w:" + loadedImage.getWidth());
				LogUtil.getLogger().d("onLoadingComplete h:" + loadedImage.getHeight());
				Bitmap bitmap = ScreenUtil.getScreenBitmap(getApplicationContext(), loadedImage, content.getHeight());
				if(bitmap != null){
					item1Bg.setImageBitmap(bitmap);
				}else{
					item1Bg.setBackgroundResource(R.drawable.user_defaultbackground_2);
				}
			}
		});
	}
	/**
	 * Hides all seven medal views first so that a reload with fewer medals leaves no stale icons.
	 * The switch indexes ude.getMedalList(), which fillView passes in as medalList.
	 */
	public void addMedal(List<MedalListEntity> medalList){
		medal7.setVisibility(View.GONE);
		medal6.setVisibility(View.GONE);
		medal5.setVisibility(View.GONE);
		medal4.setVisibility(View.GONE);
		medal3.setVisibility(View.GONE);
		medal2.setVisibility(View.GONE);
		medal1.setVisibility(View.GONE);
		if(medalList!=null && medalList.size()>0){
			medalLayout.setVisibility(View.VISIBLE);
			int count ;
			// Clamps the count to the seven available views; for example, 9 medals show only the
			// first 7.
			if(medalList.size()>=7){
				count = 7;
			}else{
				count = medalList.size();
			}
			// The cases deliberately have no breaks. Entry at count n falls through and fills
			// indexes n-1 down to 1; case 1 then breaks, and index 0 is drawn after the switch.
			// For 3 medals, indexes 2, 1 and 0 are shown. Entries with an empty URL stay hidden.
			switch (count) {
				case 7:
					if(ude.getMedalList().get(6).getUrl().length()>0){
						imageLoader.displayImage(ude.getMedalList().get(6).getUrl(),medal7,-1,options);
						medal7.setVisibility(View.VISIBLE);
					}
				case 6:
					if(ude.getMedalList().get(5).getUrl().length()>0){
						imageLoader.displayImage(ude.getMedalList().get(5).getUrl(),medal6,-1,options);
						medal6.setVisibility(View.VISIBLE);
					}
				case 5:
					if(ude.getMedalList().get(4).getUrl().length() > 0){
						imageLoader.displayImage(ude.getMedalList().get(4).getUrl(),medal5,-1,options);
						medal5.setVisibility(View.VISIBLE);
					}
				case 4:
					if(ude.getMedalList().get(3).getUrl().length() > 0){
						imageLoader.displayImage(ude.getMedalList().get(3).getUrl(),medal4,-1,options);
						medal4.setVisibility(View.VISIBLE);
					}
				case 3:
					if(ude.getMedalList().get(2).getUrl().length() > 0){
						imageLoader.displayImage(ude.getMedalList().get(2).getUrl(),medal3,-1,options);
						medal3.setVisibility(View.VISIBLE);
					}
				case 2:
					if(ude.getMedalList().get(1).getUrl().length() > 0){
						imageLoader.displayImage(ude.getMedalList().get(1).getUrl(),medal2,-1,options);
						medal2.setVisibility(View.VISIBLE);
					}
				case 1:
					break;
				default:
					return;
			}
			
			if(ude.getMedalList().get(0).getUrl().length() > 0){
				imageLoader.displayImage(ude.getMedalList().get(0).getUrl(),medal1,-1,options);
				medal1.setVisibility(View.VISIBLE);
			}
		}else{
			medalLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Appends a blank PhotoList with empty id and URLs to the given list and returns that same
	 * list. An empty photo id marks a slot as "add": a grid click on it opens the picker dialog,
	 * and getView draws the add graphic.
	 */
	private List<PhotoList> photoWallData(List<PhotoList> photoList){
		PhotoList po = new PhotoList();
		po.setLargePhotoUrl("");
		po.setPhotoId("");
		po.setPhotoUrl("");
		photoList.add(po);
		return photoList;
	}
	/**
	 * Also called again by HomePageRefreshReceiver. Each setter replaces the previous listener, so
	 * repeated calls do not stack handlers.
	 */
	private void addListener(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// photoNo 4 with square true selects the avatar path. The result is cropped 1:1 to
				// 160x160 and sent through the updateUserPhoto avatar request.
				photoNo = 4;
				square = true;
				getDialog(prefs).show();
			}
		});
		guanzhuL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this, UserPostActivity.class);
				intent.putExtra("formWhere", "formCenterPost");
				startActivity(intent);
				// The transition is applied on the hosting parent activity, not on this one.
				getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		fensiL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this, UserMovementActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		tieziL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this, UserCollectMainActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		quanziL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this, UserCommentActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		fans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the badge and showNew, and broadcasts njaudismiss_new_fans, before
				// opening the fans list.
				newFans.setVisibility(View.INVISIBLE);
				showNew = false;
				Intent i = new Intent("njaudismiss_new_fans");
				sendBroadcast(i);
				Intent intent = new Intent(UserCenterActivity.this, UserFansActivity.class);
				intent.putExtra("formWhere", "formCenterFans");
				intent.putExtra("codeUser","");
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
			
		});
		
		attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this, UserFansActivity.class);
				intent.putExtra("formWhere", "formCenterAttention");
				intent.putExtra("codeUser","");
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
			
		});
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The visitor code at the tapped position is what UserDetailActivity receives as
				// codeUser.
				String codeUser = gAdapter.getVisitorId(position);
				Intent intent = new Intent(UserCenterActivity.this, UserDetailActivity.class);
				intent.putExtra("codeUser",codeUser);
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		
		homePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this, UserSettingActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		 userLv.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this, UserGradeActivity.class);
				intent.putExtra("point", ude.getPoint());
				intent.putExtra("grade",ude.getGrade());
				intent.putExtra("nextPoint", ude.getNextPoint());
				intent.putExtra("gradeIntro", ude.getGradeIntro());
				intent.putExtra("pointIntro", ude.getPointIntro());
				// Request 118 returns to onActivityResult, which reads the "grade" extra to update
				// the level label.
				startActivityForResult(intent,118);
				getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		 photoWallGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Wall taps are non-square. A slot with a photo id opens photoWallDialog; a
					// blank add slot goes straight to the picker dialog.
					square = false;
					photoNo  = position;
					if(photoWallAdapter.getPhotoId(position).length()>0){
						photoWallDialog().show();
					}else{
						getDialog(prefs).show();
					}
				}
			});
	}
	/**
	 * Uploads strImgPath as the multipart field "img", and the response returns under
	 * "/file/sid/user/flagTemp/0/". If the file is missing, AjaxParams throws
	 * FileNotFoundException and the progress dialog is dismissed.
	 */
	public void sendPhoto(){
		base.showProgressDialog(UserCenterActivity.this);
		LogUtil.getLogger().d("strImgPath="+strImgPath);
		try {
			AjaxParams params = new AjaxParams();
			params.put("img",new File(strImgPath));
			post("/file/sid/user/flagTemp/0/",params);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			base.dismissProgressDialog();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		LogUtil.getLogger().d("requestCode---->"+requestCode);
		LogUtil.getLogger().d("resultCode---->"+resultCode);
		// Every request code is handled only on RESULT_OK. A cancelled picker or crop changes
		// nothing, but a cancelled background crop clears setBg.
		if(requestCode==5 && resultCode!=RESULT_OK){
			setBg = false;
		}
		if(resultCode==RESULT_OK){
			switch (requestCode) {
				case 2:
					if (resultCode == RESULT_OK) {
						// Request 2 reads the image path saved in preferences. Square requests go
						// to the 160x160 cropper (request 4); others are scaled to photoSize under
						// fileName and uploaded directly.
						Constants.strImgPath =  PreferencesUtil.getImgPath(prefs);
						LogUtil.getLogger().d("ImageUploadCutActivity.square---->"+ImageUploadCutNormalActivity.square);
						LogUtil.getLogger().d("Constants.strImgPath---->"+Constants.strImgPath);
						LogUtil.getLogger().d("fileName---->"+fileName);
						if(ImageUploadCutNormalActivity.square){
							File picture = new File(Constants.strImgPath);	
							startPhotoZoom(picture);
						}else{
							if (Constants.strImgPath != null) {
								try {
									photo = onProcessImage(GetLocalOrNetBitmap(Constants.strImgPath,photoSize),fileName,photoSize,photoSize);
									strImgPath=Constants.MOBILE_TEMP_IMAGE_PATH + fileName;
									sendPhoto();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					break;
				// Request 3 returns a picked image. A square request takes the bitmap from the
				// "data" extra, saves it under a timestamp name and reprocesses it at 160x160.
				// Otherwise the content Uri is resolved to a file path.
				case 3:
					if(resultCode==RESULT_OK){
						if(ImageUploadCutNormalActivity.square){
							if (data != null) {
								photo = data.getParcelableExtra("data");
								if (photo != null) {
									String photoName = saveBitmapToFile(photo);
									try {
										photo = onProcessImage(GetLocalOrNetBitmap(Constants.MOBILE_TEMP_IMAGE_PATH+photoName+".jpg", photoSize), photoName,160,160);
										strImgPath=Constants.MOBILE_TEMP_IMAGE_PATH + photoName + ".jpg";
										sendPhoto();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}else{
							Uri uriImage = data.getData();
							Cursor cursor = null;
							if (uriImage != null) {
								LogUtil.getLogger().d(uriImage.toString());
								cursor = getContentResolver().query(uriImage, null,
										null, null, null);
							}
							if (cursor != null && cursor.moveToNext()) {
								// "_data" is the MediaStore column that holds the file system path
								// of the picked image.
								int column = cursor.getColumnIndex("_data");
								strImgPath = cursor.getString(column);
							}
							if (cursor != null) {
								cursor.close();
							}
							// The pattern yyyyMMddHHmmss gives a 14-digit name that changes once
							// per second.
							fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
							if (strImgPath != null) {
								try {
									BitmapFactory.Options options = new BitmapFactory.Options();  
									options.inSampleSize = 2;
									photo = onProcessImage(GetLocalOrNetBitmap(strImgPath,photoSize),fileName,photoSize,photoSize);
									strImgPath=Constants.MOBILE_TEMP_IMAGE_PATH + fileName+".jpg";
									sendPhoto();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					break;
				// Request 4 is the 160x160 cropper from startPhotoZoom. It writes to temp.jpg
				// through its output Uri, so the result is read from that file rather than from
				// the intent.
				case 4:
					if(resultCode==RESULT_OK){
						try {
							Constants.strImgPath =  PreferencesUtil.getImgPath(prefs);
							if(square){
								photo = onProcessImage(GetLocalOrNetBitmap(Constants.MOBILE_TEMP_IMAGE_PATH + "temp.jpg",160),"temp",160,160);
							}else{
								photo = onProcessImage(GetLocalOrNetBitmap(Constants.MOBILE_TEMP_IMAGE_PATH + "temp.jpg",photoSize),"temp",photoSize,photoSize);
							}
							strImgPath=Constants.MOBILE_TEMP_IMAGE_PATH + "temp.jpg";
							sendPhoto();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				// Request 5 is the system crop of a downloaded wall photo. setBg is still true at
				// this point, so the upload response chains into setBgImg.
				case 5:
					photo = onProcessImage(GetLocalOrNetBitmap(Constants.MOBILE_TEMP_IMAGE_PATH + "temp.jpg", photoSize), "temp",photoSize,photoSize);
					strImgPath=Constants.MOBILE_TEMP_IMAGE_PATH + "temp.jpg";
					sendPhoto();
					break;
				case 118:
					String grade = data.getStringExtra("grade");
					if(grade.length()> 0){
						userLv.setText("LV:"+grade);
					}
					break;
				// BackgroundGalleryActivity returns "wallpaperUrl". Null is treated as empty, and
				// an empty value leaves the wallpaper unchanged.
				case 305:
					String s = "";
					if(data.getStringExtra("wallpaperUrl")==null){
						s = "";
					}else{
						s = data.getStringExtra("wallpaperUrl");
					}
					if(s.length()>0){
						setWallpaper(s);
					}
					break;
				default:
					break;
			}
		}
	}
	/**
	 * The caller in request 3 reads the image back from MOBILE_TEMP_IMAGE_PATH + name + ".jpg".
	 */
	private String saveBitmapToFile(Bitmap bitmap){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName =sdf.format(new Date());
		ManyUtils.saveMyBitmap(fileName,bitmap);
		return fileName;
	}
	/**
	 * Requests a 1:1 crop at 160x160 with return-data false, so CropImage writes its output to
	 * temp.jpg, and request 4 reads it from there.
	 */
	public void startPhotoZoom(File picture) {
		Uri uri = Uri.fromFile(picture);	
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		intent.putExtra("image-path", picture.getPath());// 传入裁切文件
		intent.putExtra("output", getTempUri());
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 4);		
	}
	protected Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}
	/**
	 * createNewFile returns false without throwing when temp.jpg already exists. An IOException
	 * only shows a toast, and the File is returned either way. Both crop paths and requests 4 and
	 * 5 share this one file.
	 */
	protected File getTempFile() {
		File f = new File( Constants.MOBILE_TEMP_IMAGE_PATH, "temp.jpg");
		try {
			f.createNewFile();
		} catch (IOException e) {
			Constants.showShortToast(UserCenterActivity.this, "SD临时文件读取错误！");
		}
		return f;
	}
	
	/**
	 * Managed dialogs are created once per id and reused by showDialog. Id 0 prompts to complete
	 * the profile, id 1 confirms a wall photo delete, id 9 confirms exit, and any other id returns
	 * null.
	 */
	@Override
	public Dialog onCreateDialog(int id){
		Dialog dialog = null;
		switch (id) {
			case 0:
				CustomDialog.Builder mydl = new CustomDialog.Builder(this);
				mydl.setTitle(getResources().getString(R.string.user_info_nointroduction_dialog_title));
				mydl.setMessage(getResources().getString(R.string.user_info_nointroduction_dialog_content));
				mydl.setPositiveButton(getResources().getString(R.string.user_info_nointroduction_dialog_enable), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog(0);
						Intent intent = new Intent(UserCenterActivity.this, UserIdSettingActivity.class);
						startActivity(intent);
						getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				});
				mydl.setNegativeButton(getResources().getString(R.string.user_info_nointroduction_dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog(0);
						// Setting Constants.noteAgain to false stops the index branch from showing
						// dialog 0 again while the flag stays false.
						Constants.noteAgain = false;
					}
				});
				dialog = mydl.create();
				break;
			case 1:
				CustomDialog.Builder myd2 = new CustomDialog.Builder(this);
				myd2.setTitle(getResources().getString(2131361871));
				myd2.setMessage(getResources().getString(R.string.user_info_delet_head_img));
				myd2.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dismissDialog(1);
								deleteUserPhoto();
							}
						});
				myd2.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dismissDialog(1);
							}
						});
				dialog = myd2.create();
				break;
			case 9:
				CustomDialog.Builder myd9 = new CustomDialog.Builder(this);
				myd9.setTitle(getResources().getString(R.string.tab_system_exit_title));
				myd9.setMessage(getResources().getString(R.string.tab_system_exit_content));
				myd9.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									dismissDialog(9);
									ManyUtils.exitIbuluo(UserCenterActivity.this);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				myd9.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dismissDialog(9);
							}
						});
				dialog = myd9.create();
				break;
			default:
				break;
		}
		return dialog;
	}
	/**
	 * Built once and cached. Its buttons read photoNo when they are clicked, so the same dialog
	 * acts on whichever slot was tapped last.
	 */
	public Dialog photoWallDialog() {
		if (accuseDialog == null) {
			accuseDialog = new Dialog(UserCenterActivity.this,R.style.CameraDialog);
			View view = LayoutInflater.from(UserCenterActivity.this).inflate(R.layout.camera_dialog, null);
			Button setBackgroundBtn = (Button) view.findViewById(2131165393);
			setBackgroundBtn.setText(getResources().getString(R.string.photowall_set_background));
			setBackgroundBtn.setVisibility(View.VISIBLE);
			setBackgroundBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets setBg before the download so the crop and upload that follow chain into
					// setBgImg. If the download fails, it is cleared again.
					setBg = true;
					downloadFile(photoWallAdapter.getLargePhotoUrl(photoNo));
					accuseDialog.dismiss();
				}
			});
			Button violateLawBtn = (Button) view.findViewById(R.id.user_camera_dialog_btn_photo);
			violateLawBtn.setText(getResources().getString(R.string.user_info_select_head_img));
			violateLawBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(UserCenterActivity.this, BackgroundGalleryActivity.class);
					i.putExtra("backgroundurl", photoWallAdapter.getLargePhotoUrl(photoNo));
					i.putExtra("photoId", photoWallAdapter.getPhotoId(photoNo));
					startActivityForResult(i,305);
					getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					accuseDialog.dismiss();
				}
			});
			Button wantonADBtn = (Button) view.findViewById(R.id.user_camera_dialog_btn_camera);
			wantonADBtn.setText(getResources().getString(R.string.user_info_take_head_img));
			wantonADBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraMethod(prefs);
					accuseDialog.dismiss();
				}
			});
			Button wantonPhotoBtn = (Button) view.findViewById(R.id.user_camera_dialog_btn_pick);
			wantonPhotoBtn.setText(getResources().getString(R.string.user_info_from_photo_head_img));
			wantonPhotoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both branches are inherited pickers, and their results return through
					// onActivityResult.
					if(square){
						doPickPhotoFromGallery();						
					}else{
						photoMethod();
					}
					accuseDialog.dismiss();
				}
			});
			Button othertBtn = (Button) view.findViewById(R.id.user_camera_dialog);
			othertBtn.setText(getResources().getString(R.string.user_info_othert_head_img));
			othertBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens managed dialog 1, whose positive button calls deleteUserPhoto for the
					// current photoNo.
					showDialog(1);
					accuseDialog.dismiss();
				}
			});
			Button canceltBtn = (Button) view.findViewById(R.id.user_camera_dialog_btn_cancel);
			canceltBtn.setVisibility(View.GONE);
			canceltBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accuseDialog.dismiss();
				}
			});
			accuseDialog.setContentView(view);

		}
		return accuseDialog;
	}
	/**
	 * Uses the system crop action with an aspect ratio of 160:147. The output goes to temp.jpg,
	 * and the result returns as request 5.
	 */
	public void startBackgroundZoom(Uri uri) {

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
	@Override
	protected void onResume() {
		super.onResume();
		
		if(formTab){
			Constants.currentTab =4;
		}
		LogUtil.getLogger().d("showNew="+String.valueOf(showNew));
		// The badge is shown only when showNew is set and Constants.fansNum is above zero. With
		// showNew set but zero fans, visibility is left unchanged.
		if(showNew){
			if(Constants.fansNum > 0){
				newFans.setVisibility(View.VISIBLE);
			}
		}else{
			newFans.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(formTab){
			Constants.currentTab =4;
		}
		// Redraws from Constants values that other screens may have changed, without a new
		// request, and only when ManyUtils.checkNetwork passes.
		if(ManyUtils.checkNetwork(this)){
			Spanned attentionCount = Html.fromHtml(String.format("我的关注 <font color='#8fab6f'>(%s)</font>",String.valueOf(Constants.attentionNum)));
			attention.setText(attentionCount);
			//头像
			if(Constants.USERIMAGEHEADURL.length()>0){
				imageLoader.displayImage(Constants.USERIMAGEHEADURL, userPhoto, -1, options);
			}
			//学校名字
			if(Constants.USERSCHOOL.length()>0){
				userSchool.setText(Constants.USERSCHOOL);
			}
			//昵称
			if(Constants.USERNAME.length()>0){
				userName.setText(Constants.USERNAME);
			}
			//个人说明
			if(Constants.USERNOTE.length()>0){
				userNoteText.setVisibility(View.VISIBLE);
				userNoteText.setText(Constants.USERNOTE);
			}else{
				userNoteText.setVisibility(View.GONE);
			}
			//性别
			if(Constants.USERSEX.length()>0){
				// A sex value of "男" selects the boy icon; any other non-empty value selects the
				// girl icon.
				if("男".equals(Constants.USERSEX)){
					userName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.user_ic_boy,0);
				}else{
					userName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.user_ic_girl,0);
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.getLogger().d("isExit="+String.valueOf(isExit));
			// Returning true consumes Back while the exit dialog is shown. Otherwise the activity
			// finishes and the event still reaches super.
			if(isExit){
				showDialog(9);
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The file name comes from url.hashCode(), so the same URL always maps to the same file; for
	 * example, a hash of -123 gives "-123.jpg". The file is placed in the "njau" directory on
	 * external storage, which is created if missing.
	 */
	private String setFilePath(String url) {
		String fileName = "";
		fileName = String.valueOf(String.valueOf(url.hashCode())) + ".jpg";
		LogUtil.getLogger().d("fileName="+fileName);
		File directory = Environment.getExternalStorageDirectory();
		File filePath = new File(directory, "njau");
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		LogUtil.getLogger().d(filePath+"/"+fileName);
		return filePath+"/"+fileName;
	}
	/**
	 * The progress dialog opens on start. On success the file goes to startBackgroundZoom; on
	 * failure setBg is cleared so a later upload takes the updateUserPhoto path.
	 */
	private void downloadFile(String url) {
		FinalHttp loader = FinalHttp.create(base.getHttpConfig());
		 loader.download(url, setFilePath(url), new AjaxCallBack<File>() {
			@Override
			public void onStart(Object obj, String url) {
				super.onStart(obj, url);
				LogUtil.getLogger().d("onStart");
				base.showProgressDialog(UserCenterActivity.this);
			}
			@Override
			public void onLoading(Object obj, String url, long count,
					long current) {
				super.onLoading(obj, url, count, current);
				LogUtil.getLogger().d("onLoading");
			}
			@Override
			public void onSuccess(Object obj, String url, File file) {
				super.onSuccess(obj, url, file);
				LogUtil.getLogger().d("onSuccess");
				base.dismissProgressDialog();
				startBackgroundZoom(Uri.fromFile(file));
			}
			@Override
			public void onFailure(Object obj, String url, Throwable t,
					int errorNo, String strMsg) {
				super.onFailure(obj, url, t, errorNo, strMsg);
				LogUtil.getLogger().d("onFailure");
				setBg = false;
				base.dismissProgressDialog();
			}});
	}
	
	private void updateUserPhoto(){
		// Nothing is sent before the first fillView has created the adapter. The progress dialog
		// opened by sendPhoto is dismissed in the UPDATE_USER_PHOTO response branch.
		if(photoWallAdapter!=null){
			AjaxParams params = new AjaxParams();
			// the wall slots use newUpdatePhoto again after an avatar change
			UPDATE_USER_PHOTO = "/sid/userCenterService/vid/newUpdatePhoto";
			switch (photoNo) {
				case 0:
					// For a blank slot, getPhotoId returns an empty old id, and that value is sent
					// with the new one.
					params.put("idOldPhoto",photoWallAdapter.getPhotoId(0));
					params.put("idNewPhoto", idImage);
					get(UPDATE_USER_PHOTO, params);
					break;
				case 1:
					params.put("idOldPhoto", photoWallAdapter.getPhotoId(1));
					params.put("idNewPhoto", idImage);
					get(UPDATE_USER_PHOTO, params);
					break;
				case 2:
					params.put("idOldPhoto",photoWallAdapter.getPhotoId(2));
					params.put("idNewPhoto", idImage);
					get(UPDATE_USER_PHOTO, params);
					break;
				case 3:
					params.put("idOldPhoto",photoWallAdapter.getPhotoId(3));
					params.put("idNewPhoto", idImage);
					get(UPDATE_USER_PHOTO, params);
					break;
				case 4:
					// Responses are routed by comparing their url with this static field, so the
					// avatar request writes the full URL with fileId into the field before
					// sending.
					UPDATE_USER_PHOTO = "/sid/userCenterService/vid/updateUserPhoto?"+"fileId="+idImage;
					get(UPDATE_USER_PHOTO);
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Sends newUpdatePhoto with an empty idNewPhoto and the slot's photo id as idOldPhoto. Only
	 * slots 0 to 3 send a request.
	 */
	private void deleteUserPhoto(){
		base.showProgressDialog(UserCenterActivity.this);

		switch (photoNo) {
			case 0:
				DELETE_PHOTO = "/sid/userCenterService/vid/newUpdatePhoto?"+"idNewPhoto=&idOldPhoto="+photoWallAdapter.getPhotoId(0);
				get(DELETE_PHOTO);
				break;
			case 1:
				DELETE_PHOTO = "/sid/userCenterService/vid/newUpdatePhoto?"+"idNewPhoto=&idOldPhoto="+photoWallAdapter.getPhotoId(1);
				get(DELETE_PHOTO);
				break;
			case 2:
				DELETE_PHOTO = "/sid/userCenterService/vid/newUpdatePhoto?"+"idNewPhoto=&idOldPhoto="+photoWallAdapter.getPhotoId(2);
				get(DELETE_PHOTO);
				break;
			case 3:
				DELETE_PHOTO = "/sid/userCenterService/vid/newUpdatePhoto?"+"idNewPhoto=&idOldPhoto="+photoWallAdapter.getPhotoId(3);
				get(DELETE_PHOTO);
				break;
			default:
				break;
		}
	}
	@Override
	protected void onHttpRequestSuccess(Object obj,String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj,url, state, status, data, msg);
		// State "1" fills the page and shows the background group. State "0" shows the retry
		// button. If setAll throws, ude keeps its previous value.
		if(url.equals("/sid/userCenterService/vid/index")){
			try {
				JSONObject json = new JSONObject(data);
				UserCenterEntity ud = new UserCenterEntity();
				ude = ud.setAll(json);
			} catch (Exception e) {
				base.dismissProgressDialog();
				e.printStackTrace();
			}
			if("0".equals(state)){
				noData.setVisibility(View.VISIBLE);
			}else if("1".equals(state)){
				noData.setVisibility(View.GONE);
				fillView();
				bg.setVisibility(View.VISIBLE);
				// The completion prompt appears only when flagFinish is "0" and
				// Constants.noteAgain is still true.
				if("0".equals(ude.getFlagFinish())){
					if(Constants.noteAgain){
						showDialog(0);
					}
				}
			}
			base.dismissProgressDialog();
		}else if(url.equals("/sid/userCenterService/vid/setBgImg")){
			if("0".equals(state)){
				if(msg.length()>0){
				}
			}else if("1".equals(state)){
				if(filePath.length()>0){
					setWallpaper(filePath);
				}
			}
			// The uploaded temp file is deleted whatever the state of the setBgImg response.
			File file = new File(strImgPath);
			if(file!=null){
				file.delete();
			}
			base.dismissProgressDialog();
		}else if(url.equals("/file/sid/user/flagTemp/0/")){
			 try {
				 JSONArray jsonArray = new JSONArray(data);
				 JSONObject userJson = jsonArray.getJSONObject(0);
				 // Only the first element of the response array is used, and a null key gives an
				 // empty string.
				 filePath = userJson.isNull("filePath") ? "" : userJson.getString("filePath");
				 idImage = userJson.isNull("fileId") ? "" : userJson.getString("fileId");
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
			 if("0".equals(state)){
				 if(msg.length()>0){
					 base.dismissProgressDialog();
				 }
			 }else if("1".equals(state)){
				 // The progress dialog from sendPhoto stays open here; the response to the chained
				 // request dismisses it.
				 if(setBg){
					 AjaxParams params = new AjaxParams();
					 params.put("idPhoto", photoWallAdapter.getPhotoId(photoNo));
					 params.put("idBgPhoto", idImage);
					 get("/sid/userCenterService/vid/setBgImg", params);
					 setBg = false;
				 }else{
					 updateUserPhoto();
				 }
			 }
		}else if(url.equals(UPDATE_USER_PHOTO)){
			base.dismissProgressDialog();
			if("0".equals(state)){
				if(msg.length()>0){
				}
			}else if("1".equals(state)){
				CustomToast.ShowToast(UserCenterActivity.this, msg, Gravity.BOTTOM, 0, 50);
				LogUtil.getLogger().d("photoNo:"+photoNo);
				switch (photoNo) {
					case 0:
						// Slot 0 with no id means the list held only the blank add entry. A new
						// blank is appended so the add slot moves to index 1, then entry 0 is
						// filled in place. For example, [blank] becomes [blank, blank], and the
						// grid then shows the photo followed by the add slot.
						if(photoWallAdapter.getPhotoId(0).length()==0){
							photoWallData(photoList);
							photoWallAdapter = new UserCenterPhotoWallAdapter(UserCenterActivity.this,photoList, imageLoader,options);
							photoWallGridView.setAdapter(photoWallAdapter);
						}
						PhotoList po1 = (PhotoList)photoWallAdapter.getItem(0);
						po1.setPhotoId(idImage);
						po1.setPhotoUrl(filePath);
						po1.setLargePhotoUrl(filePath);
						if(photoWallAdapter!=null){
							photoWallAdapter.notifyDataSetChanged();
						}
						break;
					case 1:
						// The adapter shares photoList, so the appended blank shows after
						// notifyDataSetChanged without rebuilding the adapter.
						if(photoWallAdapter.getPhotoId(1).length()==0){
							photoWallData(photoList);
						}
						PhotoList po2 = (PhotoList)photoWallAdapter.getItem(1);
						po2.setPhotoId(idImage);
						po2.setPhotoUrl(filePath);
						po2.setLargePhotoUrl(filePath);
						if(photoWallAdapter!=null){
							photoWallAdapter.notifyDataSetChanged();
						}
						break;
					case 2:
						if(photoWallAdapter.getPhotoId(2).length()==0){
							photoWallData(photoList);
						}
						PhotoList po3 = (PhotoList)photoWallAdapter.getItem(2);
						po3.setPhotoId(idImage);
						po3.setPhotoUrl(filePath);
						po3.setLargePhotoUrl(filePath);
						if(photoWallAdapter!=null){
							photoWallAdapter.notifyDataSetChanged();
						}
						break;
					case 3:
						if(photoWallAdapter.getPhotoId(3).length()==0){
							photoWallData(photoList);
						}
						PhotoList po4 = (PhotoList)photoWallAdapter.getItem(3);
						po4.setPhotoId(idImage);
						po4.setPhotoUrl(filePath);
						po4.setLargePhotoUrl(filePath);
						if(photoWallAdapter!=null){
							photoWallAdapter.notifyDataSetChanged();
						}
						break;
					case 4:
						LogUtil.getLogger().d("filePath:"+filePath);
						imageLoader.displayImage(filePath,userPhoto,options);
						// Stored so that onRestart repaints the new avatar.
						Constants.USERIMAGEHEADURL = filePath;
						break;
					default:
						break;
				}
			}
			// The temp upload file is deleted after every update response, whatever the state.
			File file = new File(strImgPath);
			if(file!=null){
				file.delete();
			}
		}else if(url.equals(DELETE_PHOTO)){
			base.dismissProgressDialog();
			if("0".equals(state)){
				if(msg.length()>0){
				}
			}else if("1".equals(state)){
				CustomToast.ShowToast(UserCenterActivity.this, msg, Gravity.BOTTOM, 0, 50);
				switch (photoNo) {
					case 0:
						// Removing from the shared list is enough for the adapter to redraw. For
						// example, [A, B, blank] with photoNo 0 becomes [B, blank].
						photoList.remove(0);
						break;
					case 1:
						photoList.remove(1);
						break;
					case 2:
						photoList.remove(2);
						break;
					case 3:
						photoList.remove(3);
						break;
					default:
						break;
				}
				photoWallAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adapter for the visitor strip. codeSex "1" uses the boy default avatar and any other value
	 * uses the girl one; roundOptions comes from the superclass.
	 */
	private class GAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		List<VisitorList> lle;
		public GAdapter(Context c,List<VisitorList> l) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			lle = l;
		}
		@Override
		public int getCount() {
			return lle.size();
		}
		@Override
		public Object getItem(int position) {
			return lle.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public String getVisitorId(int position){
			return lle.get(position).getVisitorCode();
			
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView2 holder ;
			if (convertView == null) {
				holder = new MyView2();
				convertView = mInflater.inflate(R.layout.shareswap_vistior_item,null);
				holder.iv = (ImageView) convertView.findViewById(R.id.image_friend);
				holder.userV = (ImageView)convertView.findViewById(2131165232);
			} else {
				holder = (MyView2) convertView.getTag();
			}
			if(lle.get(position).getVisitorPhoto().length()>0){
				if("1".equals(lle.get(position).getCodeSex())){
					imageLoader.displayImage(lle.get(position).getVisitorPhoto(), holder.iv,R.drawable.com_ic_defaultavatar_boy,roundOptions);	
				}else{
					imageLoader.displayImage(lle.get(position).getVisitorPhoto(), holder.iv,R.drawable.com_ic_defaultavatar_girl,roundOptions);	
				}
			}else{
				if("1".equals(lle.get(position).getCodeSex())){
					holder.iv.setImageResource(R.drawable.com_ic_defaultavatar_boy);
				}else{
					holder.iv.setImageResource(R.drawable.com_ic_defaultavatar_girl);
				}
			}
			
			if(lle.get(position).getUserCertifyUrl().length()>0){
				holder.userV.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lle.get(position).getUserCertifyUrl(),holder.userV,-1,options);
			}else{
				// INVISIBLE rather than GONE, so rows keep the same layout whether or not the
				// certify badge is shown.
				holder.userV.setVisibility(View.INVISIBLE);
			}
			// The tag is set at the end of every getView, so a recycled view always carries its
			// holder.
			convertView.setTag(holder);
			return convertView;
		}
	}
	class HomePageRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only with a network does it re-request the index, show progress and reattach
			// listeners.
			if(ManyUtils.hasNetWork(UserCenterActivity.this)){
				get("/sid/userCenterService/vid/index");
				base.showProgressDialog(UserCenterActivity.this);
				addListener();
			}
		}
	}
	private class NewFansReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String fansNum = "";
			// The count is read from an extra keyed by this action string, falling back to the
			// entity's fan count when the extra is absent. Non-numeric text sets fansNum to 0, and
			// the badge then stays hidden.
			if(intent.getStringExtra("njauandroid.intent.action.COMMENT_NEW_FANS_COUNT_ACTION")==null){
				fansNum = ude.getFanCount();
			}else{
				fansNum = intent.getStringExtra("njauandroid.intent.action.COMMENT_NEW_FANS_COUNT_ACTION");
			}
			Spanned fansCount = Html.fromHtml(String.format("我的粉丝 <font color='#8fab6f'>(%s)</font>",String.valueOf(fansNum)));
			try {
				Constants.fansNum = Integer.parseInt(fansNum);
			} catch (NumberFormatException e) {
				Constants.fansNum = 0;
				e.printStackTrace();
			}
			fans.setText(fansCount);
			// showNew is set so that onResume also shows the badge once the page is in front
			// again.
			showNew = true;
			if(Constants.fansNum > 0){
				newFans.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Wall adapter holding the activity's photo list, including the trailing blank add entry.
	 */
	public class UserCenterPhotoWallAdapter extends BaseAdapter {
		private Context context;
		private List<PhotoList> photoList =  new ArrayList<PhotoList>();
		private ImageLoader imageLoader;
		private DisplayImageOptions options ;
		private LayoutInflater mInflater;
		public UserCenterPhotoWallAdapter(Context context,List<PhotoList> photoList,
				ImageLoader imageLoader,DisplayImageOptions options) {
			this.context = context;
			this.photoList = photoList;
			this.options = options;
			this.imageLoader = imageLoader;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Caps the grid at four slots; for example, 5 entries show 4.
			return photoList.size()<=4?photoList.size():4;
		}
		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		public String getPhotoId(int position){
			// Positions past the end of the list, and null ids, both give an empty string, which
			// the callers read as an empty slot.
			return position<photoList.size()?photoList.get(position).getPhotoId()==null?"":photoList.get(position).getPhotoId():"";
		}
		public String getLargePhotoUrl(int position){
			return photoList.get(position).getLargePhotoUrl();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.view_photo_wall2, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.image_friend);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.photo_wall_pb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(photoList.get(position).getPhotoUrl().length()>0){
				holder.iv.setBackgroundResource(R.drawable.user_photowall);
				final ProgressBar progress = holder.progressBar;
				imageLoader.displayImage(photoList.get(position).getPhotoUrl(),holder.iv,-1,options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progress.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
						progress.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						progress.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progress.setVisibility(View.GONE);
					}
				});
				
			}else{
				// Cancels any load still pending on a recycled view before drawing the add
				// graphic, so a late image cannot land on the blank slot.
				imageLoader.cancelDisplayTask(holder.iv);
				holder.progressBar.setVisibility(View.GONE);
				holder.iv.setBackgroundResource(R.drawable.user_addphoto);
				holder.iv.setImageResource(R.drawable.transparent);
			}
			// A count of 1 means the list holds only the blank add entry, that is, no photos yet.
			// The separate add icon is shown only then.
			if(getCount()==1){
				photoAdd.setVisibility(View.VISIBLE);
			}else{
				photoAdd.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	/**
	 * Static nested class, so it holds no reference to the activity.
	 */
	public static class ViewHolder {
		private ImageView iv;
		private ProgressBar progressBar;
	}
}
