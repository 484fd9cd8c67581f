/*
 * Runs the app's five-tab home screen and the background work tied to it: map and location
 * startup, push binding, a chat-service heartbeat, a version check and system notices. onCreate
 * builds the tabs, registers broadcast receivers and then queues Handler messages that start
 * FinalHttp requests. Messages 1 and 119 are sent at once, 2 and 5 only when logged in, 10 after
 * 500 ms and then every three minutes, and 3 after three seconds. The receivers update the
 * counters totalNotReadcount and paperPlaneCount and the badge views; showMsgCount,
 * showDynamicCount and showFansCount redraw those badges. Static flags such as showNewDynamic and
 * Constants.currentTab are shared with other screens, and onDestroy has to undo each registration
 * and pending message that onCreate set up.
 */
package com.solrifen.njau.activity.main;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.CreateDynamicActivity;
import com.solrifen.njau.activity.activities.DynamicDetailsForListActivity;
import com.solrifen.njau.activity.activities.DynamicMainForListActivity;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.entity.UserEntity;
import com.solrifen.njau.activity.friends.FriendTalkForListActivity;
import com.solrifen.njau.activity.friends.FriendsMainActivity;
import com.solrifen.njau.activity.friends.paperplane.CreatePaperPlaneActivity;
import com.solrifen.njau.activity.group.GroupDetailActivity;
import com.solrifen.njau.activity.group.GroupHomeActivity;
import com.solrifen.njau.activity.movement.MovementDetailActivity;
import com.solrifen.njau.activity.registerAndlogin.IntentEntity;
import com.solrifen.njau.activity.registerAndlogin.LoginActivity;
import com.solrifen.njau.activity.selected.SelectedTopicActivity;
import com.solrifen.njau.activity.usercenter.UserCenterActivity;
import com.solrifen.njau.common.activity.SysNoticeActivity;
import com.solrifen.njau.common.data.entity.RecordInfoEntity;
import com.solrifen.njau.common.versionUpdate.CustomMessageDialog;
import com.solrifen.njau.common.versionUpdate.CustomProcessDialog;
import com.solrifen.njau.common.versionUpdate.IDialogClickCaller;
import com.solrifen.njau.common.widget.ArcMenu;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the callback for the update dialogs: the flag each CustomMessageDialog or
 * CustomProcessDialog is built with comes back through onOK, onCancle and onError, and the
 * switches below branch on it.
 */
public class MainActivity extends TabActivity implements IDialogClickCaller {

	/**
	 * Download progress dialog. onOK builds it for dialog flags 0–3 with callback flag 4, and
	 * onError dismisses it when that download fails.
	 */
	private CustomProcessDialog mProcessDialog;

	/**
	 * Prompt for upgradeType "1", built with flag 0 and shown at most once per version name.
	 */
	private CustomMessageDialog mOridinaryUpdate;

	/**
	 * Built with flag 2 and shown when a type "1" download reports an error.
	 */
	private CustomMessageDialog mOridinaryUpdateException;

	/**
	 * Prompt for upgradeType "2", built with flag 1; onCancle shows it again when the download
	 * dialog is cancelled.
	 */
	private CustomMessageDialog mUrgentUpdate;

	/**
	 * Built with flag 3 and shown when a type "2" download fails; cancelling it finishes this
	 * activity.
	 */
	private CustomMessageDialog mUrgentUpdateException;

	

	/**
	 * Replaced on each successful version-check response; the dialog callbacks read its upgrade
	 * type, URI and version name.
	 */
	private VersionEntity mVerEn = new VersionEntity();
	/**
	 * Unread chat count. showMsgCount adds paperPlaneCount to it for the friends-tab badge.
	 */
	int totalNotReadcount = 0;
	/**
	 * True from onCreate until onDestroy.
	 */
	public static Boolean RUNINTOP = false;
	/**
	 * Copied from base.getNewPaperFlyCount() whenever a paper-plane or message broadcast arrives.
	 */
	int paperPlaneCount = 0;

	TabHost tabHost;
	LinearLayout newDynamicLayout;
	TextView newDynamicCount;
	LinearLayout newMessageLayout;
	TextView newMessageCount;

	LinearLayout newMineLayout;
	TextView newMineCount;

	/**
	 * Set to true by MessageReceiver on each counted message; nothing in this class reads it back.
	 */
	public static boolean isChange = false;
	BaseApplication base;
	/**
	 * True only while the "好友" tab is selected; onTabChanged sets it.
	 */
	boolean isShowFriendActivity = false;
	/**
	 * FriendTalkReceiver sets this and friendToken. While it is true, MessageReceiver forwards
	 * incoming messages instead of counting them.
	 */
	boolean isShowFriendTalkActivity = false;
	String friendToken = "";
	/**
	 * Receivers are created once at field initialisation so that registerReciver and onDestroy act
	 * on the same instances.
	 */
	FriendTalkReceiver ftr = new FriendTalkReceiver();
	FriendMainNoReadReceiver fmr = new FriendMainNoReadReceiver();
	UserCenterMainNoReadReceiver umr = new UserCenterMainNoReadReceiver();
	UserCenterMainGoneReceiver ugmr = new UserCenterMainGoneReceiver();
	ExitReceiver er = new ExitReceiver();
	DynamicMainNoReadReceiver dmr = new DynamicMainNoReadReceiver();
	CloseReceiver cr = new CloseReceiver();
	MessageReceiver mr = new MessageReceiver();
	PaperPlaneReceiver ppr = new PaperPlaneReceiver();
	TextView image1, image2, image3, image4, image5;
	/**
	 * Mirrors whether the "new" badge on the dynamic tab is visible. While it is true, tapping
	 * that tab also broadcasts a refresh.
	 */
	public static boolean showNewDynamic = false;
	private SharedPreferences prefs;
	/**
	 * Array index equals the arc-menu position tested in initArcMenu's listener: 0 opens the help
	 * circle, 1 a new post, 2 a paper plane, 3 a vote post.
	 */
	private static final int[] ITEM_DRAWABLES = { R.drawable.mainapp_ic_help_popup, R.drawable.mainapp_ic_post_popup,
			R.drawable.mainapp_ic_plane_popup, R.drawable.mainapp_ic_vote_popup
			
	};

	public MyLocationListenner mLocationListener = new MyLocationListenner();
	View  view1, view2,view3, view4, view5 ;

	/**
	 * Created in getLocation and stopped in onDestroy.
	 */
	LocationClient mLocClient;

	/**
	 * Rebuilt on every location fix in MyLocationListenner before the reverse-geocode call.
	 */
	private MKSearch mMKSearch;
	
	/**
	 * Tag of the last tab reported by onTabChanged. Indicator clicks compare it with their own tag
	 * to decide whether to send a refresh broadcast.
	 */
	private String idTab="";
	

	/**
	 * Order matters here. The map manager must exist before location results trigger a reverse
	 * geocode, and setTabHostView must create the badge views before showMsgCount or any receiver
	 * touches them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.getLogger().d("----onCreate----");

		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainapp_main_activity);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Display display = getWindowManager().getDefaultDisplay();
		// Screen size is stored as strings in the default preferences for use by other screens.
		PreferencesUtil.setScreenWidth(prefs, String.valueOf(display.getWidth()));
		PreferencesUtil.setScreenHeight(prefs, String.valueOf(display.getHeight()));
		RUNINTOP = true;
		tabHost = getTabHost();
		base = (BaseApplication) getApplication();
		// Removed again in onDestroy.
		Constants.activityList.add(this);

		initMap();

		getLocation();

		initArcMenu();
		setTabHostView();
		InitChatService();
		if (Constants.isFirst) {
			Constants.isFirst = false;
		}
		startPushRequest();
		searchDBNoRead();
		registerReciver();
		// Takes the stored paper-plane count so the friends badge is right before any broadcast
		// arrives.
		paperPlaneCount = base.getNewPaperFlyCount();
		showMsgCount();
		// The user-info and record-info requests (messages 2 and 5) need a logged-in user token,
		// so they are only queued then.
		if (ManyUtils.isLogin(prefs)) {
			mHandler.sendEmptyMessage(2);
			mHandler.sendEmptyMessage(5);
		}
		mHandler.sendEmptyMessage(1);
		mHandler.sendEmptyMessage(119);
		// The version check is delayed three seconds, so its dialog appears only after the tabs
		// are shown.
		mHandler.sendEmptyMessageDelayed(3, 3000);
		// 接收动态信息并跳转
		if (!base.getIdPoast().equals("")) {
			// base holds a post id left by a push; after opening it, the id is cleared so a
			// recreated activity does not open it again. isPush makes DynamicMainNoReadReceiver
			// discount the next stored new-dynamic count by one.
			Intent intent = new Intent();
			intent.setClass(this, DynamicDetailsForListActivity.class);
			intent.putExtra("idName", "idPost");
			intent.putExtra("idPost", base.getIdPoast());
			intent.putExtra("isCricle", false);
			intent.putExtra("entryfalg", true);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			base.setIdPoast("");
			isPush = true;
		}
		// 接收活动信息并跳转
		if (!base.getData("idActivity").equals("")) {
			// Same pattern for a pushed activity id, which is stored under the "idActivity" key in
			// BaseApplication's data.
			Intent intent = new Intent();
			intent.setClass(this, MovementDetailActivity.class);
			intent.putExtra("idActivity", base.getData("idActivity"));
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			base.saveData("idActivity", "");
			isPush = true;
		}
		// 接收精选文章信息并跳转
		if (!base.getData("idSubject").equals("")) {
			// Same pattern for a pushed featured-subject id.
			Intent intent = new Intent();
			intent.setClass(this, SelectedTopicActivity.class);
			intent.putExtra("idSubject", base.getData("idSubject"));
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			base.saveData("idSubject", "");
			isPush = true;
		}

		// 接收消息信息并跳转
		if (!base.getQueryMsg().getFromName().equals("")) {
			// Opens the chat with the pushed sender and then blanks the sender name, which is the
			// value this check tests. This branch does not set isPush.
			Intent intent = new Intent();
			intent.setClass(this, FriendTalkForListActivity.class);
			intent.putExtra("sex", base.getQueryMsg().getSex());
			intent.putExtra("talkCode", base.getQueryMsg().getFromName());
			intent.putExtra("talkName", base.getQueryMsg().getTalkName());
			intent.putExtra("talkIcon", base.getQueryMsg().getTalkIconUrl());
			intent.putExtra("userCertifyUrl", base.getQueryMsg()
					.getUserCertifyUrl());
			intent.putExtra("FROM_PUSH", true);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			base.getQueryMsg().SetFromName("");

		}

	}

	


	@Override
	protected void onStart() {
		super.onStart();
		// Tab clicks and onTabChanged keep Constants.currentTab up to date. Coming back here, for
		// example from the login screen, selects the tab that was last chosen.
		int index = tabHost.getCurrentTab();
		if (tabHost != null) {
			if (Constants.currentTab != index) {
				tabHost.setCurrentTab(Constants.currentTab);
			}
		}
	}

	private void initArcMenu() {
		// Each drawable becomes one ImageView item. position is copied into a final local so each
		// listener knows which item it belongs to.
		ArcMenu arcMenu = (ArcMenu) findViewById(R.id.arc_menu);

		final int itemCount = ITEM_DRAWABLES.length;
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(this);
			item.setImageResource(ITEM_DRAWABLES[i]);
			final int position = i;
			arcMenu.addItem(item, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The help circle opens without a login check.
					if (position == 0) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(MainActivity.this,
								GroupDetailActivity.class);
						intent.putExtra("helpCircle", true);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
					} else if (position == 1 || position == 3) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("isVote", position == 3);
						if (ManyUtils.isLogin(prefs)) {

							intent.setClass(MainActivity.this,
									CreateDynamicActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
						} else {
							ManyUtils.toLoginActivity(intent, MainActivity.this,
									CreateDynamicActivity.class);
						}
					} else if (position == 2) {
						// The paper-plane screen is opened with isSendPaper set, behind the same
						// login check.
						Intent intent = new Intent();
						intent.putExtra("isSendPaper", true);
						if (ManyUtils.isLogin(prefs)) {
							intent.setClass(MainActivity.this,
									CreatePaperPlaneActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
						} else {
							ManyUtils.toLoginActivity(intent, MainActivity.this,
									CreatePaperPlaneActivity.class);
						}
					}
				}
			});
		}
	}

	private void InitChatService() {
		// Starts the chat heartbeat. Case 10 in mHandler re-posts itself, so this single call
		// keeps it running until onDestroy clears the handler.
		mHandler.sendEmptyMessageDelayed(10, 500);
		
	}

	private void initMap() {
		// 初始化地图
		if (base.mBMapManager == null) {
			base.mBMapManager = new BMapManager(getApplication());
			base.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new BaseApplication.MyGeneralListener());

		}
		base.mBMapManager.start();
	}

	private void getLocation() {
		// GPS is enabled and coordinates are requested as bd09ll. Fixes are delivered to
		// mLocationListener.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void startPushRequest() {
		LogUtil.getLogger().d("startPushRequest");
		// The same broadcast is sent again from onDestroy.
		Intent intent = new Intent("ibuluo.intent.action.BOOT_ALARM");
		sendBroadcast(intent);
	}

	// 底部Tab切换
	public void setTabHostView() {
		// The tab tags "公告栏", "动态", "好友", "圈子" and "我的" are compared as strings in onTabChanged
		// and in the click handlers, so they must stay identical everywhere.
		tabHost.clearAllTabs();
		int tabId = Constants.currentTab;
		try {

			// TabHost.addTab selects tab 0 when its private mCurrentTab is -1. Setting it to -2 by
			// reflection keeps the adds below from selecting and launching the first tab. If
			// reflection fails, the error is only printed and the default behaviour applies.
			Field idcurrent = tabHost.getClass().getDeclaredField("mCurrentTab");
			idcurrent.setAccessible(true);
			idcurrent.setInt(tabHost, -2);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// The home tab is the only one with no login check.
		Intent intent0=new Intent(this,HomePageActivity.class);
	
		intent0.putExtra("isExit", true);
		view1 = View.inflate(this, R.layout.mian_tab_button, null);
		image1 = (TextView) view1.findViewById(R.id.mainImage);
		image1.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.main_home_btn, 0, 0);
		image1.setText("首页");
		// Tapping home while it is already the selected tab broadcasts a home refresh before
		// selecting it.
		image1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (idTab.equals("公告栏")) {
					Intent intent = new Intent(
							"njauaction_refresh_main_homepage");
					sendBroadcast(intent);
				}
				getTabHost().setCurrentTab(0);
		}});
		 TabHost.TabSpec spec1 = tabHost.newTabSpec("公告栏").setIndicator(view1).setContent(intent0); 
		tabHost.addTab(spec1); 
		
		view2 = View.inflate(this, R.layout.mian_tab_button, null);
		Intent intent11 = new Intent(this, DynamicMainForListActivity.class);
		// The isHot flag from the intent that started this activity is passed on to the dynamic
		// list.
		intent11.putExtra("isHot", getIntent().getBooleanExtra("isHot", false));
		
		image2 = (TextView) view2.findViewById(R.id.mainImage);
		image2.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.main_dynamic_btn, 0, 0);
		image2.setText("动态");
		image2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ManyUtils.isLogin(prefs)) {
					// A refresh is broadcast when the "new" badge is showing or the tab is already
					// current. A logged-out tap opens login with index 1, so login can return to
					// this tab.
					if (showNewDynamic || getTabHost().getCurrentTab() == 1) {
						Intent intent = new Intent(
								"njaurefresh_dynamic");
						sendBroadcast(intent);
					}
					getTabHost().setCurrentTab(1);
					
				}else{
					
				toLoginActivity(1);
				}
				
		}});
		newDynamicLayout = (LinearLayout) view2.findViewById(R.id.mainLayout);
		newDynamicCount = (TextView) view2.findViewById(R.id.mainCount);
		
		TabHost.TabSpec spec2 = tabHost.newTabSpec("动态").setIndicator(view2).setContent(intent11);
		tabHost.addTab(spec2);

		view3 = View.inflate(this, R.layout.mian_tab_button, null);
		
		image3 = (TextView) view3.findViewById(R.id.mainImage);
		image3.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.main_goodfriend_btn, 0, 0);
		image3.setText("好友");
		image3.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				if (ManyUtils.isLogin(prefs)) {
					// Re-tapping the current friends tab asks the list to refresh with a dialog
					// shown.
					if (getTabHost().getCurrentTab() == 2) {
						Intent intent = new Intent(
								"njauaction_refresh_friend_list");
						intent.putExtra("isShowDialog", true);
						sendBroadcast(intent);
					}
					getTabHost().setCurrentTab(2);
					
				}else{
					
				toLoginActivity(2);
				}
				
		}});
		newMessageLayout = (LinearLayout) view3.findViewById(R.id.mainLayout);
		newMessageCount = (TextView) view3.findViewById(R.id.mainCount);
		
		
		 TabHost.TabSpec spec3 = tabHost.newTabSpec("好友").setIndicator(view3)
		 .setContent(new Intent(this, FriendsMainActivity.class)); 
		 tabHost.addTab(spec3);

		 view4 = View.inflate(this, R.layout.mian_tab_button, null);
		
		image4 = (TextView) view4.findViewById(R.id.mainImage);
		image4.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.main_circle_btn, 0, 0);
		image4.setText("圈子");
		image4.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				if (ManyUtils.isLogin(prefs)) {
					
					// Re-tapping the circle tab (idTab "圈子") broadcasts a circle refresh.
					if (idTab.equals("圈子")) {
						Intent intent = new Intent(
								"njauaction_refresh_circle_homepage");
						sendBroadcast(intent);
					}
					getTabHost().setCurrentTab(3);
				}else{
					
				toLoginActivity(3);
				}
				
		}});
		Intent i4 = new Intent(this, GroupHomeActivity.class);
		i4.putExtra("isExit", true);
		TabHost.TabSpec spec4 = tabHost.newTabSpec("圈子").setIndicator(view4).setContent(i4);
		tabHost.addTab(spec4);

		view5 = View.inflate(this, R.layout.mian_tab_button, null);
		
		image5 = (TextView) view5.findViewById(R.id.mainImage);
		image5.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.main_mine_btn, 0, 0);
		image5.setText("我");
		image5.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				if (ManyUtils.isLogin(prefs)) {
					
					// Re-tapping the "我的" tab broadcasts a user-center refresh.
					if (idTab.equals("我的")) {
						Intent intent = new Intent(
								"njauaction_refresh_usercenter_homepage");
						sendBroadcast(intent);
					}
					getTabHost().setCurrentTab(4);
				}else{
					
				toLoginActivity(4);
				}
				
		}});
		newMineLayout = (LinearLayout) view5.findViewById(R.id.mainLayout);
		newMineCount = (TextView) view5.findViewById(R.id.mainCount);
		Intent i = new Intent();
		i.putExtra("isExit", true);
		i.setClass(this, UserCenterActivity.class);
		TabHost.TabSpec	spec5 = tabHost.newTabSpec("我的").setIndicator(view5).setContent(i);
		tabHost.addTab(spec5);
		

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				 LogUtil.getLogger().d("--------setOnTabChangedListener---------");
				 idTab=tabId;
				if (tabId.equals("动态")) {
					isShowFriendActivity = false;
					
					image2.setBackgroundColor(Color.parseColor("#2e3031"));
					image1.setBackgroundColor(getResources().getColor(2131492892));
					image3.setBackgroundColor(getResources().getColor(2131492892));
					image4.setBackgroundColor(getResources().getColor(2131492892));
					image5.setBackgroundColor(getResources().getColor(2131492892));
					
					Constants.currentTab = 1;
				}else 
				if (tabId.equals("好友")) {
					// This branch is the only place that sets the flag to true; every other branch
					// clears it, except "我的", which clears it after recolouring.
					if (!isShowFriendActivity) {
						
						isShowFriendActivity = true;						
					}
					image3.setBackgroundColor(Color.parseColor("#2e3031"));
					image1.setBackgroundColor(getResources().getColor(2131492892));
					image2.setBackgroundColor(getResources().getColor(2131492892));
					image4.setBackgroundColor(getResources().getColor(2131492892));
					image5.setBackgroundColor(getResources().getColor(2131492892));
					
					Constants.currentTab = 2;
				}else 
				if (tabId.equals("圈子")) {
					
					isShowFriendActivity = false;
					image4.setBackgroundColor(Color.parseColor("#2e3031"));
					image2.setBackgroundColor(getResources().getColor(2131492892));
					image3.setBackgroundColor(getResources().getColor(2131492892));
					image1.setBackgroundColor(getResources().getColor(2131492892));
					image5.setBackgroundColor(getResources().getColor(2131492892));
					
					Constants.currentTab = 3;
				}else 
					if (tabId.equals("公告栏")) {
						
						isShowFriendActivity = false;
						image1.setBackgroundColor(Color.parseColor("#2e3031"));
						image2.setBackgroundColor(getResources().getColor(2131492892));
						image5.setBackgroundColor(getResources().getColor(2131492892));
						image4.setBackgroundColor(getResources().getColor(2131492892));
						image3.setBackgroundColor(getResources().getColor(2131492892));
						
						Constants.currentTab = 0;
					}else 
				if (tabId.equals("我的")) {
					image5.setBackgroundColor(Color.parseColor("#2e3031"));
					image2.setBackgroundColor(getResources().getColor(2131492892));
					image3.setBackgroundColor(getResources().getColor(2131492892));
					image4.setBackgroundColor(getResources().getColor(2131492892));
					image1.setBackgroundColor(getResources().getColor(2131492892));
					
					isShowFriendActivity = false;
					Constants.currentTab = 4;
				}
			}

			
		});
		
		// Setting a listener on a tab-widget child replaces the selection listener TabWidget
		// installed. Here Constants.currentTab is set before the login check, so after a
		// successful login onStart opens the tab that was tapped.
		tabHost.getTabWidget().getChildAt(1)
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Constants.currentTab = 1;
				
				if (ManyUtils.isLogin(prefs)) {
					tabHost.setCurrentTab(1);
				}else{
				toLoginActivity(1);
				}
				LogUtil.getLogger().d("---------------tabHost.getTabWidget().getChildAt(1)----------");
			}
		});
		
		
		
	
		tabHost.getTabWidget().getChildAt(2)
		.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				LogUtil.getLogger().d("---------------tabHost.getTabWidget().getChildAt(0)----------");
				Constants.currentTab = 2;
				if (ManyUtils.isLogin(prefs)) {
					tabHost.setCurrentTab(2);
				}else{
				toLoginActivity(2);
				}
				
			}
		});
		
		
		tabHost.getTabWidget().getChildAt(3)
		.setOnClickListener(new View.OnClickListener() {
           

			@Override
			public void onClick(View v) {
				Constants.currentTab = 3;
				if (ManyUtils.isLogin(prefs)) {
					tabHost.setCurrentTab(3);
				}else{
				toLoginActivity(3);
				}
				LogUtil.getLogger().d("---------------tabHost.getTabWidget().getChildAt(3)----------");
			}
		});
		tabHost.getTabWidget().getChildAt(4)
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.currentTab = 4;
				if (ManyUtils.isLogin(prefs)) {
					tabHost.setCurrentTab(4);
				}else{
				toLoginActivity(4);
				}
				LogUtil.getLogger().d("---------------tabHost.getTabWidget().getChildAt(4)----------");
			}
		});
		

		// 预置 mCurrentTab 为不同值，保证 setCurrentTab(tabId) 真正触发切换
		try{
			// Example: with a saved tabId of 0 the field is forced to 1, so setCurrentTab(0) sees
			// a different index, fires onTabChanged and loads the home activity. Any other saved
			// tab forces 0.
			Field idcurrent = tabHost.getClass().getDeclaredField("mCurrentTab");
			idcurrent.setAccessible(true); 
			if(tabId == 0) idcurrent.setInt(tabHost, 1);
			else idcurrent.setInt(tabHost,0);;
		}catch(Exception e){
			e.printStackTrace();
		}
		tabHost.setCurrentTab(tabId);



		// Attached after the initial setCurrentTab. It refreshes home when the badge flag is set
		// or home is current, and recolours the indicators itself.
		tabHost.getTabWidget().getChildAt(0)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Constants.currentTab = 0;
						LogUtil.getLogger().d("tabHost.getChildAt(0).setOnClickListener------------DYNAMIC=动态");
						if (showNewDynamic || getTabHost().getCurrentTab() == 0) {
							Intent intent = new Intent(
									"njauaction_refresh_main_homepage");
							sendBroadcast(intent);
						}
						getTabHost().setCurrentTab(0);
						isShowFriendActivity = false;
						image1.setBackgroundColor(Color.parseColor("#2e3031"));
						image2.setBackgroundColor(getResources().getColor(2131492892));
						image3.setBackgroundColor(getResources().getColor(2131492892));
						image4.setBackgroundColor(getResources().getColor(2131492892));
						image5.setBackgroundColor(getResources().getColor(2131492892));
						
					}
				});
	}

	/**
	 * Set when onCreate opened a pushed post, activity or subject. The next "show" broadcast
	 * handled by DynamicMainNoReadReceiver clears it.
	 */
	private boolean isPush=false;

	public void searchDBNoRead() {
		// Only resets the counter; no database is read here.
		totalNotReadcount = 0;
	}

	private void registerReciver() {
				// Nine receivers are registered here. Each must have a matching unregisterReceiver
				// in onDestroy, since unregistering one that was never registered throws
				// IllegalArgumentException.
				registerReceiver(er, new IntentFilter(
						"njauchat_receiver"));
				registerReceiver(ugmr, new IntentFilter(
						"njaudismiss_new_fans"));
				registerReceiver(umr, new IntentFilter(
						"njauaccept_new_fans_message_broadcast"));
				registerReceiver(fmr, new IntentFilter(
						"njauandroid.intent.action.ACTION_FRIEND_MAIN_NO_READ"));
				registerReceiver(ftr, new IntentFilter(
						"njauandroid.intent.action.ACTION_IS_IN_FRIEND_TALK"));
				registerReceiver(mr, new IntentFilter(
						"njauaccept_message_broadcast"));
				registerReceiver(cr, new IntentFilter(
						"njauandroid.intent.action.ACTION_CLOSE_ACTIVITY"));
				registerReceiver(dmr, new IntentFilter(
						"njauandroid.intent.action.COMMENT_ACTION"));
				registerReceiver(ppr, new IntentFilter(
						"njauandroid.intent.action.REQUEST_PUBLIC_PAPERFLY_RESULT_ACTION"));
	}

	private void showMsgCount() {
		// The badge shows the sum of unread chats and new planes. For example, 95 + 7 = 102 shows
		// "99+", 3 + 0 shows "3", and a total of 0 or less hides it. The work goes through
		// runOnUiThread, so it can be called from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				LogUtil.getLogger().d(String.valueOf(totalNotReadcount));

				if (totalNotReadcount + paperPlaneCount > 0) {
					newMessageLayout.setVisibility(View.VISIBLE);
					if (totalNotReadcount + paperPlaneCount > 99) {
						newMessageCount.setText("99+");
					}else {
						newMessageCount.setText(String
								.valueOf(totalNotReadcount + paperPlaneCount));
					}

				} else {
					newMessageLayout.setVisibility(View.GONE);
				}

			}
		});
	}

	private void dismissAll() {
		// Called when ExitReceiver sees exit_ok. Clears all three badges, both counters and the
		// stored new-dynamic count.
		runOnUiThread(new Runnable() {
			public void run() {
				showNewDynamic = false;
				PreferencesUtil.setNewDynamic(prefs, 0);
				newDynamicLayout.setVisibility(View.GONE);
				paperPlaneCount = 0;
				totalNotReadcount = 0;
				newMessageCount.setText(String.valueOf(0));
				newMessageLayout.setVisibility(View.GONE);
				newMineLayout.setVisibility(View.GONE);
			}
		});
	}

	private void showDynamicCount(final boolean isShow) {
		// The dynamic badge shows the text "new" rather than a number. showNewDynamic is kept in
		// step with its visibility.
		runOnUiThread(new Runnable() {
			public void run() {
				LogUtil.getLogger().d(String.valueOf(totalNotReadcount));

				if (isShow) {
					showNewDynamic = true;
					newDynamicLayout.setVisibility(View.VISIBLE);
					newDynamicCount.setText("new");
					newDynamicCount
							.setBackgroundResource(R.drawable.circle_ic_newtrends_long);

				} else {
					showNewDynamic = false;
					newDynamicLayout.setVisibility(View.GONE);
				}

			}
		});
	}

	private void showFansCount(final boolean isShow) {
		// Shows or hides the "new" badge on the fifth tab. UserCenterMainNoReadReceiver turns it
		// on and UserCenterMainGoneReceiver turns it off.
		runOnUiThread(new Runnable() {
			public void run() {

				if (isShow) {
					newMineLayout.setVisibility(View.VISIBLE);
					newMineCount.setText("new");
					newMineCount
							.setBackgroundResource(R.drawable.circle_ic_newtrends_long);

				} else {
					newMineLayout.setVisibility(View.GONE);
				}

			}
		});
	}

	
	class CloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast on the close action finishes this activity.
			finish();
		}
	}

	@Override
	public void onOK(int flag) {
		// Flag 0 (ordinary prompt) first stores the offered version under "cancleNorVesion". Flags
		// 0–3 then each start the download dialog with callback flag 4. Flag 4 only stores the
		// version name.
		switch (flag) {
		case 0:

			PreferencesUtil.saveTimeStamp(MainActivity.this, "cancleNorVesion", mVerEn.getVersionName());

			mProcessDialog = new CustomProcessDialog(this, this,
					mVerEn.getUpgradeURI(), 4);
			mProcessDialog.show();
			break;
		case 1:

			mProcessDialog = new CustomProcessDialog(this, this,
					mVerEn.getUpgradeURI(), 4);
			mProcessDialog.show();
			break;
		case 2:
			mProcessDialog = new CustomProcessDialog(this, this,
					mVerEn.getUpgradeURI(), 4);
			mProcessDialog.show();
			break;
		case 3:

			mProcessDialog = new CustomProcessDialog(this, this,
					mVerEn.getUpgradeURI(), 4);
			mProcessDialog.show();
			break;
		case 4:

			PreferencesUtil.saveTimeStamp(MainActivity.this, "cancleNorVesion", mVerEn.getVersionName());
			break;
		}
		
	}

	@Override
	public void onCancle(int flag) {
		// Flag 3 is the urgent-failure dialog, so cancelling it closes the app screen. Flag 4 is
		// the download dialog: for an urgent update the urgent prompt is shown again, and for an
		// ordinary one nothing happens.
		switch (flag) {
		case 3:
			finish();
			break;
		case 4:
			if (mVerEn.getUpgradeType().equals("1")) {

			} else if (mVerEn.getUpgradeType().equals("2")) {

				mUrgentUpdate.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int flag) {
		// A failed download (flag 4) closes the progress dialog and opens the failure dialog for
		// its type: flag 2 for ordinary and flag 3 for urgent. Other upgrade types show nothing.
		switch (flag) {
		case 4:
			if (mVerEn.getUpgradeType().equals("1")) {
				mProcessDialog.dismiss();

				mOridinaryUpdateException = new CustomMessageDialog(
						this, this, 2);
				mOridinaryUpdateException.show();

			} else if (mVerEn.getUpgradeType().equals("2")) {

				mProcessDialog.dismiss();
				

				mUrgentUpdateException = new CustomMessageDialog(
						this, this, 3);
				mUrgentUpdateException.show();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.getLogger().d("MainActivity onDestory");
		// Releases what onCreate acquired. removeCallbacksAndMessages(null) also stops the
		// self-repeating heartbeat (message 10) and any version check not yet run.
		if (null != mLocClient)
			mLocClient.stop();
		mHandler.removeCallbacksAndMessages(null);
			
		unregisterReceiver(er);
		unregisterReceiver(ugmr);
		unregisterReceiver(umr);
		unregisterReceiver(fmr);
		unregisterReceiver(ftr);
		unregisterReceiver(mr);
		unregisterReceiver(cr);
		unregisterReceiver(dmr);
		unregisterReceiver(ppr);
		RUNINTOP = false;
		super.onDestroy();
		Constants.activityList.remove(this);
		startPushRequest();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		LogUtil.getLogger().d("MainActivity onKeyDown keycode:" + keycode);
		// Back is consumed and opens the exit confirmation dialog (id 9) instead of finishing the
		// activity.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			
			showDialog(9);
			return true;
		}


		return super.onKeyDown(keycode, event);
	}

	/**
	 * Message codes: 1 push binding, 2 user info, 3 version check, 5 record info, 10 chat
	 * heartbeat, 119 system notices.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				sendUserPushBound();
				break;
				
			case 2 :
				getUserMsg("/sid/findPersonService/vid/userInfo?codeUser=" + base.getUserToken());
				break;
				
			case 3 :
				SendVersionCheckNetRequest();
				break;
				
			case 5 :
				getRecordInfo("/sid/gradeService/vid/getRecordInfo");
				break;
				
			case 10 :
					LogUtil.getLogger().d("ACTION_PUBLIC_TO_CHAT_SERVICE!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					Intent intent = new Intent("njauchat_receiver");
					intent.putExtra("njauchat_service", "njauinit_chat_server");
					sendBroadcast(intent);
					// Re-posts itself every 180000 ms (three minutes), so the heartbeat continues
					// until onDestroy removes it.
					mHandler.sendEmptyMessageDelayed(10, 180000);
					break;
			case 119:
					// The stored "systimestamp" value is passed to getSystemNotice as the request
					// URL. toSysNoticeActivity updates it after showing notices.
					String timestamp = PreferencesUtil.getTimeStamp(MainActivity.this, "systimestamp");
					getSystemNotice(timestamp);
			}
		}
	};

	private void sendUserPushBound() {
		LogUtil.getLogger().d("---------------------sendUserPushBound------------");
		// Binds the lower-cased IMEI to the current user token on the push server. The response is
		// not examined.
		AjaxParams params = new AjaxParams();
		params.put("token", base.getIMEI().toLowerCase());
		params.put("codeUser", base.getUserToken());
		FinalHttp.create(base.getHttpConfig()).post("/pushbound/bound", params, new AjaxCallBack<Object>() {
			public void onSuccess(Object obj, String url, String state, String status, String data, String msg) {
				super.onSuccess(obj, url, state, status, data, msg);
			}
		});
	}
	@Override
	public Dialog onCreateDialog(int id) {
		// Only id 9, the exit confirmation, is built; any other id returns null. Confirm hands off
		// to ManyUtils.exitIbuluo, and cancel just dismisses.
		Dialog dialog = null;
		switch (id) {

		case 9:

			CustomDialog.Builder myd2 = new CustomDialog.Builder(this);
			myd2.setTitle(getResources()
					.getString(R.string.mainapp_exit_ibuluo_dialog_tip));
			myd2.setMessage(getResources().getString(
					R.string.mainapp_exit_ibuluo_dialog_content));

			myd2.setPositiveButton(
					getResources().getString(R.string.dialog_confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(9);
							ManyUtils.exitIbuluo(MainActivity.this);
						}
					});
			myd2.setNegativeButton(
					getResources().getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(9);
						}
					});
			return myd2.create();
		}
		return dialog;
	}

	private void SendVersionCheckNetRequest() {
		
		// The check runs only when state is "1". Fields that are missing or null become "". A JSON
		// error returns early, so no prompt is shown.
		String checkVersionUrl = "/checkVersion/versionNum/1.1";
		FinalHttp.create(base.getHttpConfig()).get(
				checkVersionUrl, new AjaxCallBack<Object>() {
					public void onSuccess(Object obj, String url, String state,
							String status, String data, String msg) {
						super.onSuccess(obj, url, state, status, data, msg);
						if ("1".equals(state)) {
							try {
								JSONObject json = new JSONObject(data);
								mVerEn = new VersionEntity();
								mVerEn.setApkSize(json.isNull("apkSize") ? ""
										: json.optString("apkSize"));
								mVerEn.setUpgradeDesc(json.isNull("upgradeDesc") ? ""
										: json.optString("upgradeDesc"));
								mVerEn.setUpgradeType(json.isNull("upgradeType") ? ""
										: json.optString("upgradeType"));
								mVerEn.setUpgradeURI(json.isNull("upgradeURI") ? ""
										: json.optString("upgradeURI"));
								mVerEn.setVersionName(json.isNull("versionName") ? ""
										: json.optString("versionName"));
								PreferencesUtil.setCheckVersion(prefs, mVerEn);

							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

							// upgradeType "0" and any value other than "1" or "2" show nothing. An
							// urgent "2" prompt is shown on every check.
							if (!mVerEn.getUpgradeType().equals("0")) {
								if (mVerEn.getUpgradeType().equals("1")) {
									String cancleNorUpdate = PreferencesUtil.getTimeStamp(MainActivity.this, "versiontype");
									LogUtil.getLogger().d("------------cancleNorUpdate="+cancleNorUpdate+"---");
									
                                   // An ordinary prompt is shown once per version name. For
                                   // example, if the server offers "2.3" and "versiontype" already
                                   // holds "2.3", nothing is shown. If it holds "2.2" or "0", the
                                   // dialog opens and "2.3" is saved.
                                   if (cancleNorUpdate.equals("0") ||(!mVerEn.getVersionName().equals(cancleNorUpdate))) {
                                	   PreferencesUtil.saveTimeStamp(MainActivity.this, "versiontype", mVerEn.getVersionName());
                                       mOridinaryUpdate = new CustomMessageDialog(
                                               MainActivity.this, MainActivity.this, 0);
                                       mOridinaryUpdate.SetDialogUpdateContent(mVerEn.getVersionName(),
                                               mVerEn.getApkSize(), mVerEn.getUpgradeDesc());
                                       mOridinaryUpdate.show();
                                   }
								} else if (mVerEn.getUpgradeType().equals("2")) {

									mUrgentUpdate = new CustomMessageDialog(
											MainActivity.this, MainActivity.this, 1);
									mUrgentUpdate.SetDialogUpdateContent(mVerEn.getVersionName(),
											mVerEn.getApkSize(), mVerEn.getUpgradeDesc());
									mUrgentUpdate.show();
								}
							}
						}
					}
				});
	}

	// 接收系统通知
	private void toSysNoticeActivity(JSONObject data) {
		// Starts one SysNoticeActivity per notice. The loop runs "count" times and indexes "list"
		// directly; any exception stops it and is only printed. The last notice's timestamp is
		// saved as "systimestamp" for the next message 119 request.
		try {
			int msgCount = Integer.parseInt(data.getString("count"));
			if (msgCount != 0) {
				JSONArray list = data.getJSONArray("list");
				for (int i = 0; i < msgCount; i++) {
					String conten = list.getJSONObject(i).getString("content");
					String title = list.getJSONObject(i).getString("title");

					Intent isys = new Intent(this, SysNoticeActivity.class);
					isys.putExtra("sys_notice_contant", conten);
					isys.putExtra("sys_notice_title", title);
					startActivity(isys);

					if (i == msgCount - 1) {
						PreferencesUtil.saveTimeStamp(this, "systimestamp",
								list.getJSONObject(i).getString("timestamp"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 登录
	private void toLoginActivity(int index) {
		// The login screen receives MainActivity as its return target and the tab index, so it can
		// come back to the tab that was tapped.
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		IntentEntity ie = new IntentEntity();
		List<Class> la = new ArrayList<Class>();
		la.add(MainActivity.class);
		ie.setActivityList(la);
		intent.putExtra("className", ie);
		intent.putExtra("ContentTabIndex", index);
		startActivity(intent);
	}

	
   //接受系统通知
	  private void getSystemNotice(String url){
		  // Uses the notice HTTP config rather than the main one. An empty body is ignored.
		  FinalHttp.create(base.getNoticeHttpConfig()).get(url, new AjaxCallBack<Object>() {
					public void onSuccess(Object obj, String url, String state,
							String status, String data, String msg) {
						super.onSuccess(obj, url, state, status, data, msg);
						try{
							if (!TextUtils.isEmpty(data)) {
								JSONObject json = new JSONObject(data);
								toSysNoticeActivity(json);
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
		  });
	  }

	 //获取登录用户信息
		private void getUserMsg(String url) {
			// The profile is copied into base only when the returned user code equals the current
			// token. A response for a different user leaves the cached name, icon, sex and
			// certification URL unchanged.
			FinalHttp.create(base.getHttpConfig()).get(
					url, new AjaxCallBack<Object>() {
						public void onSuccess(Object obj, String url, String state,
								String status, String data, String msg) {
							super.onSuccess(obj, url, state, status, data, msg);
							if ("1".equals(state)) {
								try {
									JSONObject json = new JSONObject(data);
									UserEntity user = DynamicUtil.resolveUser(json);
									LogUtil.getLogger().d("user.getCodeUser() = " + user.getCodeUser());
									LogUtil.getLogger().d("base.getUserToken() = " + base.getUserToken());
									if (user.getCodeUser().equals(base.getUserToken())) {
										base.setUserIcon(user.getIconUser());
										base.setUserName(user.getNameUser());
										base.setUserSex(user.getCodeSex());
										base.setUserCertifyUrl(user.getUserCertifyUrl());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
		//获取记录信息
		private void getRecordInfo(String url) {
			// Missing string fields become "", and a missing "seconds" defaults to 30. The result
			// is stored in preferences through PreferencesUtil.setRecordInfoInstance.
			FinalHttp.create(base.getHttpConfig()).get(
					url, new AjaxCallBack<Object>() {
						public void onSuccess(Object obj, String url, String state,
								String status, String data, String msg) {
							super.onSuccess(obj, url, state, status, data, msg);
							if ("1".equals(state)) {
								RecordInfoEntity recordInfo = new RecordInfoEntity();
								try {
									LogUtil.getLogger().d("data=="+data);
									JSONObject json=new JSONObject(data);
									recordInfo.setGrade(json.isNull("grade")?"":json.getString("grade"));
									recordInfo.setInstructions(json.isNull("instructions")?"":json.getString("instructions"));
									recordInfo.setPrompt(json.isNull("prompt")?"":json.getString("prompt"));
									recordInfo.setSeconds(json.isNull("seconds")?30:ManyUtils.strToInt(json.getString("seconds")));
									PreferencesUtil.setRecordInfoInstance(recordInfo,prefs);
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
		}

	/**
	 * Tracks whether a chat screen is open. key_result "1" records the partner's token; any other
	 * value clears it.
	 */
	class FriendTalkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("key_result");
			if ("1".equals(state)) {
				isShowFriendTalkActivity = true;
				friendToken = intent.getStringExtra("userToken");
			} else {
				isShowFriendTalkActivity = false;
				friendToken = "";
			}
		}

	}

	class FriendMainNoReadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// key_result "1" replaces the count with "noRead"; anything else subtracts it. For
			// example, 5 unread minus noRead 2 gives 3. Because the fallback for a missing extra
			// is the current count, a missing "noRead" keeps 5 in the first case and gives 0 in
			// the second.
			LogUtil.getLogger().d("---njau--main--------FriendMainNoReadReceiver----");
			String state = intent.getStringExtra("key_result");
			if ("1".equals(state)) {
				totalNotReadcount = intent.getIntExtra("noRead", totalNotReadcount);
			} else {
				totalNotReadcount -= intent.getIntExtra("noRead", totalNotReadcount);
			}
			showMsgCount();

		}
	

	}

	class PaperPlaneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Reloads the plane count from the application and redraws the friends badge.
			paperPlaneCount = base.getNewPaperFlyCount();
			showMsgCount();
		}
	

	}
	
	class UserCenterMainGoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			showFansCount(false);
		}

	}

	class UserCenterMainNoReadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets UserCenterActivity.showNew on every broadcast. A missing count extra keeps the
			// current Constants.fansNum, and text that does not parse as a number sets it to 0.
			UserCenterActivity.showNew = true;

			String fansNum = intent
					.getStringExtra("njauandroid.intent.action.COMMENT_NEW_FANS_COUNT_ACTION");
			if (null == fansNum) {
				fansNum = String.valueOf(Constants.fansNum);
			}

			try {
				Constants.fansNum = Integer.parseInt(fansNum);
			} catch (NumberFormatException e) {
				Constants.fansNum = 0;
				e.printStackTrace();
			}
			

			// The badge is only turned on here; UserCenterMainGoneReceiver hides it.
			if (Constants.fansNum > 0) {

				showFansCount(true);
			}
		}
	

	}

	class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// While a chat screen is open, the same intent is re-sent under the friend-talk action
			// instead of being counted. Otherwise both branches do the same thing: refresh the
			// plane count, add one unread and redraw.
			if (isShowFriendTalkActivity) {
				intent.setAction("njauandroid.intent.action.ACTION_FRIEND_TALK");
				sendBroadcast(intent);
			} else {
				
				paperPlaneCount = base.getNewPaperFlyCount();
				
				
				LogUtil.getLogger().d("---njau--main--------MessageReceiver----totalNotReadcount＝"
						+ totalNotReadcount+"--paperPlaneCount="+paperPlaneCount);
				if (isShowFriendActivity) {
					totalNotReadcount++;

					isChange = true;
					showMsgCount();
				} else {
					totalNotReadcount++;
					isChange = true;
					showMsgCount();
				}

			}
		}

	}

	class ExitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shares the "njauchat_receiver" action with the heartbeat sent by message 10.
			// Heartbeat intents carry no exit_ok, so the false default leaves the badges
			// untouched.
			boolean exitOk = intent.getBooleanExtra(
					"exit_ok", false);
			if (exitOk) {

				dismissAll();

			}

		}

	}

	/**
	 * 动态主页评论列表未读数量广播接收
	 */
	class DynamicMainNoReadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.getLogger().d("----------------DynamicMainNoReadReceiver--------------"
							+ intent.getBooleanExtra(
									"isShow", true));
			// isShow defaults to true and the count extra defaults to 1. mCount is the stored
			// new-dynamic counter, lowered by one once after a pushed item was opened. Example:
			// stored 0 with isPush set gives -1, so a count of 1 keeps the badge hidden and stores
			// 0.
			if (intent.getBooleanExtra("isShow",
					true)) {

			int count = intent.getIntExtra(
					"njauandroid.intent.action.COMMENT_COUNT_ACTION", 1);
				int mCount=PreferencesUtil.getNewDynamic(prefs);
				LogUtil.getLogger().d("----------------DynamicMainNoReadReceiver--------------mCount="+mCount);
				
				if (isPush) {
					isPush=false;
					mCount--;
				}
				LogUtil.getLogger().d("----------------DynamicMainNoReadReceiver--------------isPush="+isPush);
				LogUtil.getLogger().d("----------------DynamicMainNoReadReceiver--------------mCount="+mCount);
			switch (count) {
				case -1:
					// Case -1 hides the badge only when the counter is exactly 1, then stores
					// counter − 1. Case 1 broadcasts ACTION_SHOW_MINE_BTN, shows the badge when
					// the counter is 0 or more, and stores counter + 1.
					if (mCount==1) {
						showDynamicCount(false);
						
					}
					PreferencesUtil.setNewDynamic(prefs,--mCount);
					break;
				case 1:

					Intent mIntent = new Intent(
							"njauandroid.intent.action.ACTION_SHOW_MINE_BTN");
					sendBroadcast(mIntent);

					if (mCount>=0) {
					showDynamicCount(true);
					}else {
						
						showDynamicCount(false);
					}
					LogUtil.getLogger().d("----------------DynamicMainNoReadReceiver--------------mCount="+mCount);
					PreferencesUtil.setNewDynamic(prefs, ++mCount);

					break;
				default:
					break;
				}

			} else {
				// isShow false hides the badge and resets the stored counter to 0.
				showDynamicCount(false);
				PreferencesUtil.setNewDynamic(prefs, 0);

			}

		}

	}

	
	public class MyLocationListenner implements BDLocationListener {
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
				}   

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored. Otherwise the coordinates go into Constants, and a reverse
			// geocode is started on the shared map manager.
			if (location != null) {
				Constants.LATITUDE = location.getLatitude();
				Constants.LONGITUDE = location.getLongitude();
				String strLog = String.format("您当前的位置:\r\n纬度:%f\r\n经度:%f",
						location.getLatitude(), location.getLongitude());

				LogUtil.getLogger().d(strLog);

				mMKSearch = new MKSearch();

				mMKSearch.init(base.mBMapManager, new MySearchListener());

				// GeoPoint takes integer microdegrees. For example, a latitude of 32.5 becomes
				// 32500000, and anything past six decimals is truncated.
				GeoPoint mPoint = new GeoPoint(
						(int) (location.getLatitude() * 1e6),
						(int) (location.getLongitude() * 1e6));
				mMKSearch.reverseGeocode(mPoint);
			}
		}
	}

	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0,
				int arg1) {

		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {

			LogUtil.getLogger().d("MKSearch  " + String.valueOf(error));
			LogUtil.getLogger().d("MKAddrInfo " + res);

			if (res == null) {

				Constants.NOW_ADDRESS = "";

			} else {
				Constants.NOW_ADDRESS = res.strAddr;

				LogUtil.getLogger()
						.d("now address" + Constants.NOW_ADDRESS);
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
				int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}

	}
}
