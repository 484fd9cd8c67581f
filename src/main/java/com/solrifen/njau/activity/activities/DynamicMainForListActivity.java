/*
 * Shows a pull-to-refresh list of posts for one of three scopes (1 from the all button, 5 from the
 * friend button, 2 from the mine button), plus an optional ad banner. Every network list request
 * goes through sendRequest, which posts a message to mHandler. The handler builds a URL from the
 * static scope, action and anchor row and calls get(), and onHttpRequestSuccess routes the reply
 * by that URL to dynamicList. dynamicList uses action to replace, append or prepend rows, and for
 * scope equal to saveScope writes them to local storage. Storage answers through
 * DataTransmitResponse, which shows the cached list and may start the next network request, so
 * cache and network calls chain through these callbacks.
 */
package com.solrifen.njau.activity.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.activity.main.MainActivity;
import com.solrifen.njau.common.activity.MenuActivity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.common.data.localstorage.LocalDataEntity;
import com.solrifen.njau.common.data.localstorage.LocalDataManager;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;
import com.solrifen.njau.util.Time;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicMainForListActivity extends MenuActivity implements
		DataTransmit {

	/**
	 * Static, so all instances share it and a new instance starts with whatever value the last one
	 * left; 1, 5 and 2 are the values the three option buttons set, and only 5 sends requests
	 * through message 113.
	 */
	public static int scope = 1;
	/**
	 * Only lists fetched while scope equals this value are written to local storage; nothing in
	 * this class changes it from 1.
	 */
	public static int saveScope = 1;
	/**
	 * Kind of list request, passed to the URL builder and read back in dynamicList: 0 initial or
	 * scope-switch load, 1 rows after the last one (pull up), 2 rows before the first one (pull
	 * down), 3 full reload; static like scope.
	 */
	public static int action = 0;

	/**
	 * Checked and cleared in onResume, which then reloads; nothing in this class sets it to true.
	 */
	public static boolean isCreateDynamic = false;

	/**
	 * Checked and cleared in onRestart to collapse the option panel; nothing in this class sets it
	 * to true.
	 */
	public static boolean isHideLabel = false;

	private RelativeLayout middleLayout;
	private Button leftBtn;
	private Button rightBtn;
	private TextView middleText;
	private Button middleBtn;
	private ProgressBar leftProgressBar;

	private LinearLayout optionLayout;
	private Button allDynamicBtn;// 全部动态
	private Button allDynamicBtnTxt;
	private LinearLayout mineDynamicLayout;
	private LinearLayout allDynamicLayout;
	private LinearLayout friendDynamicLayout;
	private Button friendDynamicBtn;// 我关注的
	private Button friendDynamicBtnTxt;
	private Button mineDynamicBtn;// 我发布的
	private Button mineDynamicNewBtn;// 我发布的有新回复的显示的
	private Button mineDynamicBtnTxt;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView listView;

	private ImageView adImage;
	private ImageButton adDelBtn;
	private RelativeLayout adLayout;

	/**
	 * Last parsed ad; the banner click handler reads its url and type and does nothing while this
	 * is null.
	 */
	private ADEntity mADEntity;
	private SharedPreferences prefs;

	/**
	 * Registered in register() and unregistered in onDestroy together with rdr; shows the
	 * new-reply badge.
	 */
	private ShowMineNewBtnReceiver smnr = new ShowMineNewBtnReceiver();

	/**
	 * True until the first network list reply reaches dynamicList; while true, the handler and
	 * addView leave the progress bar showing, so rows loaded from the local cache do not end the
	 * spinner.
	 */
	boolean isFirstLoade = true;

	/**
	 * Refresh button: full reload (action 3) of the current scope with no anchor row; the button
	 * hides itself until addView or a failure path shows it again.
	 */
	View.OnClickListener leftBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			action = 3;
			mDynamicParentEntity = null;
			sendRequest();
			leftBtn.setVisibility(View.GONE);
		}
	};

	View.OnClickListener rightBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(DynamicMainForListActivity.this,
					CreateDynamicActivity.class);
			startActivity(intent);
			DynamicMainForListActivity.this.getParent()
					.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
		}
	};

	/**
	 * Toggles the option panel, using the middle button's selected state as the record of whether
	 * it is open; the title text and middle layout share this listener.
	 */
	View.OnClickListener middleBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (middleBtn.isSelected()) {
				optionLayout.setVisibility(View.GONE);
				middleBtn.setSelected(false);
			} else {
				optionLayout.setVisibility(View.VISIBLE);
				middleBtn.setSelected(true);
			}
		}
	};

	/**
	 * Switching to scope 1 clears the rows and anchor and loads with action 3; the friend and mine
	 * handlers below follow the same pattern but with action 0.
	 */
	View.OnClickListener allDynamicBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtil.getLogger().d("scope = " + scope);
			// Tapping the scope already shown only collapses the panel and sends no request.
			if (scope != 1) {
				leftProgressBar.setVisibility(View.VISIBLE);
				leftBtn.setVisibility(View.GONE);
				middleText.setText(getResources().getString(
						R.string.dynamic_main_title_all_dynamic));
				ldpe = null;
				mDynamicParentEntity = null;
				scope = 1;
				action = 3;
				sendRequest();
				middleBtn.setSelected(false);
				optionLayout.setVisibility(View.GONE);
				allDynamicBtn.setSelected(true);
				friendDynamicBtn.setSelected(false);
				mineDynamicBtn.setSelected(false);

				allDynamicBtnTxt.setTextColor(getResources().getColor(
						R.color.dynamic_main_middle_select));
				friendDynamicBtnTxt.setTextColor(getResources().getColor(
						R.color.dynamic_main_middle_normal));
				mineDynamicBtnTxt.setTextColor(getResources().getColor(
						R.color.dynamic_main_middle_normal));
				allDynamicLayout
						.setBackgroundResource(R.drawable.dynamic_bt_bg_selected);
				friendDynamicLayout
						.setBackgroundResource(R.drawable.dynamic_bt_bg_normal);
				mineDynamicLayout
						.setBackgroundResource(R.drawable.dynamic_bt_bg_normal);
			} else {
				middleBtn.setSelected(false);
				optionLayout.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * Scope 5 is the only one sendRequest routes through message 113, so its reply is parsed from
	 * the postList key.
	 */
	View.OnClickListener friendDynamicBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (scope != 5) {
				middleText.setText(getResources().getString(
						R.string.dynamic_main_title_friend_dynamic));
				leftBtn.setVisibility(View.GONE);
				leftProgressBar.setVisibility(View.VISIBLE);
				ldpe = null;
				mDynamicParentEntity = null;
				scope = 5;
				action = 0;
				sendRequest();
				middleBtn.setSelected(false);
				optionLayout.setVisibility(View.GONE);
				allDynamicBtn.setSelected(false);
				friendDynamicBtn.setSelected(true);
				mineDynamicBtn.setSelected(false);

				friendDynamicBtnTxt.setTextColor(getResources().getColor(
						R.color.dynamic_main_middle_select));
				allDynamicBtnTxt.setTextColor(getResources().getColor(
						R.color.dynamic_main_middle_normal));
				mineDynamicBtnTxt.setTextColor(getResources().getColor(
						R.color.dynamic_main_middle_normal));
				friendDynamicLayout
						.setBackgroundResource(R.drawable.dynamic_bt_bg_selected);
				allDynamicLayout
						.setBackgroundResource(R.drawable.dynamic_bt_bg_normal);
				mineDynamicLayout
						.setBackgroundResource(R.drawable.dynamic_bt_bg_normal);
			} else {
				middleBtn.setSelected(false);
				optionLayout.setVisibility(View.GONE);
			}
		}
	};

	View.OnClickListener mineDynamicBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Broadcast with isShow false before the mine scope loads; sent even when scope is
			// already 2.
			Intent intent = new Intent("njauandroid.intent.action.COMMENT_ACTION");
			intent.putExtra("isShow", false);
			sendBroadcast(intent);
			if (scope != 2) {
				leftProgressBar.setVisibility(View.VISIBLE);
				leftBtn.setVisibility(View.GONE);
				middleText.setText(getResources().getString(
						R.string.dynamic_main_title_mine_dynamic));
				mineDynamicNewBtn.setVisibility(View.INVISIBLE);
				ldpe = null;
				mDynamicParentEntity = null;
				scope = 2;
				action = 0;
				sendRequest();
				middleBtn.setSelected(false);
				optionLayout.setVisibility(View.GONE);
				allDynamicBtn.setSelected(false);
				friendDynamicBtn.setSelected(false);
				mineDynamicBtn.setSelected(true);

				mineDynamicBtnTxt.setTextColor(getResources().getColor(
						R.color.dynamic_main_middle_select));
				allDynamicBtnTxt.setTextColor(getResources().getColor(
						R.color.dynamic_main_middle_normal));
				friendDynamicBtnTxt.setTextColor(getResources().getColor(
						R.color.dynamic_main_middle_normal));
				mineDynamicLayout
						.setBackgroundResource(R.drawable.dynamic_bt_bg_selected);
				allDynamicLayout
						.setBackgroundResource(R.drawable.dynamic_bt_bg_normal);
				friendDynamicLayout
						.setBackgroundResource(R.drawable.dynamic_bt_bg_normal);
			} else {
				middleBtn.setSelected(false);
				optionLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Stores "0" as the closed flag so requestAD keeps the banner hidden while the server keeps
	 * sending the same image path.
	 */
	View.OnClickListener adDelBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PreferencesUtil.isCloseAD(prefs, "0");
			adLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Rows held for the open scope in display order; the first row anchors pull-down refresh and
	 * the last anchors pull-up loads. Scope switches set it to null until a reply arrives.
	 */
	private List<DynamicParentEntity> ldpe = new ArrayList<DynamicParentEntity>();
	/**
	 * Anchor row handed to DynamicUtil.appendRequestUrl; null means no anchor.
	 */
	private DynamicParentEntity mDynamicParentEntity = null;

	/**
	 * Set when an action 0 reply for scope saveScope is written to storage; it makes the write
	 * reply (103) trigger a cached reload and stops that reload's reply (104) from starting
	 * another network request.
	 */
	private boolean isFrist = false;

	private RefreshDynamicReceiver rdr = new RefreshDynamicReceiver();

	/**
	 * On the njaurefresh_dynamic broadcast, switches to the mine scope with a full reload when
	 * MainActivity.showNewDynamic is set, otherwise fully reloads the current scope like the
	 * refresh button.
	 */
	class RefreshDynamicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.getLogger().d(
					"MainActivity.showNewDynamic===" + MainActivity.showNewDynamic);
			if (MainActivity.showNewDynamic) {
				refreshMainDynamic(3);
			} else {
				action = 3;
				mDynamicParentEntity = null;
				sendRequest();
				leftBtn.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Shows the new-reply badge on the mine button when the ACTION_SHOW_MINE_BTN broadcast
	 * arrives.
	 */
	class ShowMineNewBtnReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mineDynamicNewBtn.setVisibility(View.VISIBLE);
				}
			});
		}

	}

	/**
	 * Last URLs built by the handler for each kind of list request; onHttpRequestSuccess compares
	 * reply URLs against them, so a later request of the same kind replaces the URL a reply must
	 * match.
	 */
	String getDynamicListUrl = "";
	String getCircleListUrl = "";

	/**
	 * Starts requests one message at a time: 113 and 115 build the list URL from scope, action and
	 * anchor as they are when the message runs, 116 asks for the ad, and 118 queries the local
	 * cache, whose result comes back to DataTransmitResponse as request 104.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 113:
				// Before the first reply findView has already shown the progress bar, so this only
				// repeats it for later loads.
				if (!isFirstLoade) {
					leftProgressBar.setVisibility(View.VISIBLE);
					leftBtn.setVisibility(View.GONE);
				}
				getCircleListUrl = DynamicUtil.appendRequestUrl(scope, action,
						mDynamicParentEntity, "");
				get(getCircleListUrl);
				break;
			case 115:
				if (!isFirstLoade) {
					leftProgressBar.setVisibility(View.VISIBLE);
					leftBtn.setVisibility(View.GONE);
				}
				getDynamicListUrl = DynamicUtil.appendRequestUrl(scope, action,
						mDynamicParentEntity, "");
				get(getDynamicListUrl);
				break;
			// This path must stay equal to the one matched in onHttpRequestSuccess.
			case 116:
				get("/sid/feedService/vid/adImage");
				break;
			case 118:
				LocalDataManager.getInstance(DynamicMainForListActivity.this).getActivities().QueryActivitiesDataAll(104);
				break;
			}

		};
	};

	/**
	 * The layout must be set before findView, and findView must run before the branches below
	 * touch the views; receivers are registered before any request starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.getLogger().d("----------1--------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dynamic_main_forlist);
		acceptPaperFlyArriedShowDisable();
		LogUtil.getLogger().d("----------2--------");
		register();
		LogUtil.getLogger().d("---------3---------");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		findView();
		LogUtil.getLogger().d("---------4---------");
		LogUtil.getLogger().d(
				"MainActivity.showNewDynamic==" + MainActivity.showNewDynamic);
		LogUtil.getLogger().d("MainActivity.showNewDynamic==" + MainActivity.showNewDynamic);
		// With MainActivity.showNewDynamic set, the cached list is skipped and the mine scope
		// loads directly with action 0; its reply is shown at once because scope 2 differs from
		// saveScope's value of 1.
		if (MainActivity.showNewDynamic) {
			LogUtil.getLogger().d("--------5-1---------");
			refreshMainDynamic(0);
			middleBtn.setSelected(true);
		} else {
			LogUtil.getLogger().d("--------5-2---------");
			// Otherwise the cached list is read after 500 ms, and its reply in
			// DataTransmitResponse starts the network load.
			Message dbmsg = new Message();
			dbmsg.what = 118;
			mHandler.sendMessageDelayed(dbmsg, 500);
			int mCount = PreferencesUtil.getNewDynamic(prefs);
			LogUtil.getLogger().d(
					"-----------mCount-------" + mCount + "---------------");
			// A stored count above zero shows both the broadcast indicator and the badge; a count
			// of 3 shows them, 0 leaves them hidden.
			if (mCount > 0) {
				Intent intent = new Intent("njauandroid.intent.action.COMMENT_ACTION");
				intent.putExtra("isShow", true);
				sendBroadcast(intent);
				mineDynamicNewBtn.setVisibility(View.VISIBLE);
			}
		}
		LogUtil.getLogger().d("---------6---------");
		// The ad request is sent on both paths.
		Message msg = new Message();
		msg.what = 116;
		mHandler.sendMessage(msg);
		LogUtil.getLogger().d("-----------7-------");
		// Listeners are attached last, after every view has been looked up.
		setListener();
		LogUtil.getLogger().d("-----------8-------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from a new post: reload as the refresh button does
		if (isCreateDynamic) {
			isCreateDynamic = false;
			leftBtnClick.onClick(leftBtn);
		}
	}

	/**
	 * Looks up the views and sets the initial state: all-scope tab selected, option panel open,
	 * list visible, progress bar showing, refresh button hidden until addView shows it, new-post
	 * button hidden.
	 */
	private void findView() {
		middleLayout = (RelativeLayout) findViewById(R.id.dynamic_mainfor_middle_layout);
		leftBtn = (Button) findViewById(R.id.dynamic_mainfor_left_btn);
		rightBtn = (Button) findViewById(R.id.dynamic_mainfor_right_btn);
		middleText = (TextView) findViewById(R.id.dynamic_mainfor_middle_textbtn);
		middleBtn = (Button) findViewById(R.id.dynamic_mainfor_middle_btn);

		allDynamicBtn = (Button) findViewById(R.id.dynamic_mainfor_options_alldynamic_btn);
		friendDynamicBtn = (Button) findViewById(R.id.dynamic_mainfor_options_frienddynamic_btn);
		mineDynamicBtn = (Button) findViewById(R.id.dynamic_mainfor_options_minedynamic_btn);
		mineDynamicNewBtn = (Button) findViewById(R.id.dynamic_mainfor_options_minedynamic_btn_new);

		allDynamicBtnTxt = (Button) findViewById(R.id.dynamic_mainfor_options_alldynamic_btn_txt);
		friendDynamicBtnTxt = (Button) findViewById(R.id.dynamic_mainfor_options_frienddynamic_btn_txt);
		mineDynamicBtnTxt = (Button) findViewById(R.id.dynamic_mainfor_options_minedynamic_btn_txt);

		adImage = (ImageView) findViewById(R.id.dynamic_list_ad_image);
		adDelBtn = (ImageButton) findViewById(R.id.dynamic_list_ad_delete_btn);
		adLayout = (RelativeLayout) findViewById(R.id.dynamic_list_ad_layout);
		optionLayout = (LinearLayout) findViewById(R.id.dynamic_mainfor_options_layout);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.dynamic_mainfor_alldynamic_list_pulltorefresh);
		listView = mPullToRefreshListView.getRefreshableView();
		listView.setCacheColorHint(0);

		leftBtn.setBackgroundResource(R.drawable.dynamic_refresh_btn);
		rightBtn.setBackgroundResource(R.drawable.dynamic_new_dynamic_btn);
		middleText.setText(getResources().getString(
				R.string.dynamic_main_title_all_dynamic));
		mineDynamicLayout = (LinearLayout) findViewById(R.id.dynamic_mainfor_options_minedynamic_layout);
		allDynamicLayout = (LinearLayout) findViewById(R.id.dynamic_mainfor_options_alldynamic_layout);
		friendDynamicLayout = (LinearLayout) findViewById(R.id.dynamic_mainfor_options_frienddynamic_layout);

		leftProgressBar = (ProgressBar) findViewById(R.id.dynamic_mainfor_left_progress);

		middleBtn.setVisibility(View.VISIBLE);
		friendDynamicBtn.setSelected(false);
		mineDynamicBtn.setSelected(false);
		optionLayout.setVisibility(View.VISIBLE);
		middleBtn.setSelected(true);
		adLayout.setVisibility(View.GONE);

		allDynamicBtn.setSelected(true);
		allDynamicLayout.setBackgroundResource(R.drawable.dynamic_bt_bg_selected);
		mineDynamicLayout.setBackgroundResource(R.drawable.dynamic_bt_bg_normal);
		friendDynamicLayout
				.setBackgroundResource(R.drawable.dynamic_bt_bg_normal);

		allDynamicBtnTxt.setTextColor(getResources().getColor(
				R.color.dynamic_main_middle_select));
		mineDynamicBtnTxt.setTextColor(getResources().getColor(
				R.color.dynamic_main_middle_normal));
		friendDynamicBtnTxt.setTextColor(getResources().getColor(
				R.color.dynamic_main_middle_normal));
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
		leftBtn.setVisibility(View.GONE);
		leftProgressBar.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		leftBtn.setOnClickListener(leftBtnClick);
		rightBtn.setOnClickListener(rightBtnClick);
		middleText.setOnClickListener(middleBtnClick);
		middleBtn.setOnClickListener(middleBtnClick);

		middleLayout.setOnClickListener(middleBtnClick);
		allDynamicBtn.setOnClickListener(allDynamicBtnClick);
		friendDynamicBtn.setOnClickListener(friendDynamicBtnClick);
		mineDynamicBtn.setOnClickListener(mineDynamicBtnClick);

		allDynamicBtnTxt.setOnClickListener(allDynamicBtnClick);
		friendDynamicBtnTxt.setOnClickListener(friendDynamicBtnClick);
		mineDynamicBtnTxt.setOnClickListener(mineDynamicBtnClick);

		adDelBtn.setOnClickListener(adDelBtnClick);
		// Opens the ad target by type: "1" a post detail with the url as post id, "2" and "3"
		// through DynamicUtil, "9" the url through ACTION_VIEW; other types, empty fields or a
		// null ad do nothing, and any exception is only printed.
		adImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (mADEntity != null
							&& mADEntity.getUrl().length() > 0
							&& mADEntity.getType().length() > 0) {
						if (mADEntity.getType().equals("1")) {
							final Intent intent = new Intent();
							intent.setClass(DynamicMainForListActivity.this,
									DynamicDetailsForListActivity.class);
							intent.putExtra("idPost", mADEntity.getUrl());
							startActivity(intent);
							DynamicMainForListActivity.this.getParent()
									.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
						} else if (mADEntity.getType().equals("2")) {
						DynamicUtil.startMovementActivity(DynamicMainForListActivity.this, mADEntity.getUrl());	
						} else if (mADEntity.getType().equals("3")) {
						DynamicUtil.startCircleActivity(DynamicMainForListActivity.this, mADEntity.getUrl());
						} else if (mADEntity.getType().equals("9")) {
							Uri uri = Uri.parse(mADEntity.getUrl());
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
							DynamicMainForListActivity.this.getParent()
									.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Pull down asks for rows to put before the first held row; pull up asks for rows to put
		// after the last.
		PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Shows the previously stored update time as the label before saving the current
				// time.
				refreshView.setLastUpdatedLabel(Time
						.getUptateTime(DynamicMainForListActivity.this));
				Time.setUptateTime(DynamicMainForListActivity.this);
				refreshRequest();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.v("dsd", "=========onPullUpToRefresh===========");
				Time.setUptateTime(DynamicMainForListActivity.this);
				moreRequest();
			}

		};
		mPullToRefreshListView.setOnRefreshListener(refreshListener);
	}

	/**
	 * Paired with onDestroy, which unregisters both receivers so the registration does not outlive
	 * the activity.
	 */
	private void register() {
		registerReceiver(rdr, new IntentFilter("njaurefresh_dynamic"));
		registerReceiver(smnr, new IntentFilter("njauandroid.intent.action.ACTION_SHOW_MINE_BTN"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(rdr);
		unregisterReceiver(smnr);
	}

	private DynamicListAdapter dAdapter;

	/**
	 * isClean true builds a new adapter over the list, replacing all rows; false appends through
	 * addMore and skips the notify when nothing came back. The refresh button returns only once
	 * the first network reply has been handled.
	 */
	private void addView(List<DynamicParentEntity> ldpe, boolean isClean) {
		if (isClean) {
			dAdapter = new DynamicListAdapter(this, ldpe, imageLoader,
					roundOptions, circularOptions, options, prefs);
			listView.setAdapter(dAdapter);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
		} else {
			if (ldpe.size() > 0) {
				dAdapter.addMore(ldpe);
				dAdapter.notifyDataSetChanged();
			}
			mPullToRefreshListView.setVisibility(View.VISIBLE);
		}
		if (!isFirstLoade) {
			leftBtn.setVisibility(View.VISIBLE);
			leftProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Like addView but prepends through addHead and always restores the refresh button, since it
	 * only runs for pull-down replies.
	 */
	private void addViewHead(List<DynamicParentEntity> ldpe, boolean isClean) {
		if (isClean) {
			dAdapter = new DynamicListAdapter(this, ldpe, imageLoader,
					roundOptions, circularOptions, options, prefs);
			listView.setAdapter(dAdapter);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
		} else {
			if (ldpe.size() > 0) {
				dAdapter.addHead(ldpe);
				dAdapter.notifyDataSetChanged();
			}
			mPullToRefreshListView.setVisibility(View.VISIBLE);
		}
		leftProgressBar.setVisibility(View.INVISIBLE);
		leftBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Only scope 5 takes message 113; every other scope uses 115. Both are handled later by
	 * mHandler, which reads scope, action and anchor at that time.
	 */
	private void sendRequest() {
		if (scope == 5) {
			Message msg = new Message();
			msg.what = 113;
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 115;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Action 2 with the first held row as anchor; with no rows the anchor is null.
	 */
	private void refreshRequest() {
		action = 2;
		try {
			if (ldpe != null && ldpe.size() > 0) {
				mDynamicParentEntity = ldpe.get(0);
			} else {
				mDynamicParentEntity = null;
			}
		} catch (Exception e) {
			mDynamicParentEntity = null;
			e.printStackTrace();
		}

		sendRequest();
	}

	/**
	 * Action 1 with the last held row as anchor; with 20 rows, index 19 is sent. With no rows, or
	 * if the lookup throws, the anchor is null.
	 */
	private void moreRequest() {
		action = 1;
		try {
			if (ldpe != null && ldpe.size() > 0) {
				mDynamicParentEntity = ldpe.get(ldpe.size() - 1);
			} else {
				mDynamicParentEntity = null;
			}
		} catch (Exception e) {
			mDynamicParentEntity = null;
		}
		sendRequest();
	}

	/**
	 * Back never leaves directly; it opens confirm dialog 9 built in onCreateDialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(9);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives local storage results: 104 carries the cached list, 103 follows a write made from
	 * dynamicList.
	 */
	@Override
	public void DataTransmitResponse(Serializable data, int requestID) {
		if (requestID == 104) {
			try {
				LogUtil.getLogger().d("--------9----------");
				LocalDataEntity list = (LocalDataEntity) data;
				LogUtil.getLogger().d("njau---------list.getAppName()="+list.getAppName());
				ldpe = list.getlistDynamicParentEntity();
				if (ldpe == null) {
					LogUtil.getLogger().d("lt is none!");
					ldpe = new ArrayList<DynamicParentEntity>();
				} else {
					// The first cached row becomes the anchor, and a positive timestamp sets
					// action 0 for the network load started in finally.
					if (ldpe.size() > 0) {
						mDynamicParentEntity = ldpe.get(0);
						if (mDynamicParentEntity.getTimestamp() > 0)
							action = 0;
					} else
						mDynamicParentEntity = null;
					// addView changes views, so it runs through runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							addView(ldpe, true);
							LogUtil.getLogger().d("-----------10-------");
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even after a cast or parse failure. On the first cache read isFrist is
				// false, so the network load starts; when the read came from a 103 write, isFrist
				// is cleared instead, ending the chain: network reply, write, 103, reload after
				// 500 ms, 104, stop.
				if (!isFrist) {
					sendRequest();
					LogUtil.getLogger().d("--------11----------");
				} else {
					isFrist = false;
				}
				LogUtil.getLogger().d("---------12---------");
			}
		} else if (requestID == 103) {
			// Only a write made by an action 0 reply sets isFrist; refresh and full-reload writes
			// do not, so their 103 replies trigger no reload on their own.
			if (isFrist) {
				Message dbmsg = new Message();
				dbmsg.what = 118;
				mHandler.sendMessageDelayed(dbmsg, 500);
			}
		}
	}

	/**
	 * Collapses the option panel when the activity restarts with isHideLabel set.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (isHideLabel) {
			isHideLabel = false;
			if (middleBtn.isSelected()) {
				middleBtn.setSelected(false);
				optionLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds only id 9, a confirm dialog whose positive button exits through ManyUtils.exitIbuluo;
	 * both buttons dismiss the managed dialog first. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 9:
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.my_gzh_dialog_title));
			builder.setMessage(getResources().getString(R.string.my_exit_app_prompt));
			builder.setPositiveButton(getResources().getString(R.string.my_ensure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(9);
							ManyUtils.exitIbuluo(DynamicMainForListActivity.this);
						}
					});
			builder.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(9);
						}
					});
			dialog = builder.create();
			break;

		default:
			break;
		}
		return dialog;
	};

	/**
	 * Switches to the mine scope (2) with the given action, clearing rows and anchor and hiding
	 * the new-reply indicators; onCreate calls it with 0 and RefreshDynamicReceiver with 3. Unlike
	 * the tab handlers it runs even if scope is already 2 and leaves the option panel as it is.
	 */
	public void refreshMainDynamic(int requestAction) {
		leftProgressBar.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.GONE);
		middleText.setText(getResources().getString(
				R.string.dynamic_main_title_mine_dynamic));
		mineDynamicNewBtn.setVisibility(View.INVISIBLE);// 刷新的时候隐藏掉右上角的有新回复的图标
		Intent intent = new Intent("njauandroid.intent.action.COMMENT_ACTION");
		intent.putExtra("isShow", false);
		sendBroadcast(intent);
		ldpe = null;
		mDynamicParentEntity = null;
		scope = 2;
		action = requestAction;
		sendRequest();
		// Keeps the middle button's selected state equal to the panel's visibility, which
		// middleBtnClick relies on.
		if (optionLayout.getVisibility() == View.VISIBLE) {
			middleBtn.setSelected(true);
		} else {
			middleBtn.setSelected(false);
		}
		allDynamicBtn.setSelected(false);
		friendDynamicBtn.setSelected(false);
		mineDynamicBtn.setSelected(true);

		mineDynamicBtnTxt.setTextColor(getResources().getColor(
				R.color.dynamic_main_middle_select));
		allDynamicBtnTxt.setTextColor(getResources().getColor(
				R.color.dynamic_main_middle_normal));
		friendDynamicBtnTxt.setTextColor(getResources().getColor(
				R.color.dynamic_main_middle_normal));
		mineDynamicLayout
				.setBackgroundResource(R.drawable.dynamic_bt_bg_selected);
		allDynamicLayout
				.setBackgroundResource(R.drawable.dynamic_bt_bg_normal);
		friendDynamicLayout
				.setBackgroundResource(R.drawable.dynamic_bt_bg_normal);
	}

	/**
	 * Routes by exact URL string: list URLs are compared with the last ones stored by the handler,
	 * the ad with its fixed path.
	 */
	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(getDynamicListUrl)) {
			dynamicList(state, msg, data, "list");
		} else if (url.equals("/sid/feedService/vid/adImage")) {
			requestAD(state, data);
		} else if (url.equals(getCircleListUrl)) {
			requestCircleList(state, msg, data, "postList");;
		}
	}

	/**
	 * Applies the reply by the action current when the reply arrives, not when the request was
	 * sent, since action is read here again.
	 */
	private void dynamicList(String state, String msg, String data, String listName) {
		List<DynamicParentEntity> mldpe;
		LogUtil.getLogger().d("request back");
		if (isFirstLoade) {
			isFirstLoade = false;
		}
		if ("1".equals(state)) {
			try {
				LogUtil.getLogger().d("data = " + data);
				JSONObject json = new JSONObject(data);
				if (action == 0) {

					// An empty reply leaves ldpe as it was, so rows already shown from the cache
					// stay.
					if (DynamicUtil.resolveDynamicList(json, listName).size() > 0) {
						ldpe = new ArrayList<DynamicParentEntity>();
						ldpe = DynamicUtil.resolveDynamicList(json, listName, false);
					}

					// For the cached scope the rows are not shown here: they go to storage, and
					// the 103 reply makes DataTransmitResponse reload and show them.
					if (scope == saveScope && ldpe.size() > 0) {
						isFrist = true;
						List<DynamicParentEntity> me = new ArrayList<DynamicParentEntity>();
						int size = ldpe.size();
						for (int i = 0; i < size; i++) {
							me.add(ldpe.get(i));
						}
						LocalDataManager.getInstance(DynamicMainForListActivity.this).getActivities().InsertORUpdateActivitiesData(me,103);
					} else {
						addView(ldpe, true);
					}
				} else if (action == 1) {
					// New rows go to the adapter first, then ldpe becomes a new list of old rows
					// followed by new ones; 20 held plus 10 received gives 30, and the next pull
					// up anchors on the 30th.
					mldpe = DynamicUtil.resolveDynamicList(json, listName, false);
					if (ldpe == null) {
						ldpe = new ArrayList<DynamicParentEntity>();
					}
					addView(mldpe, false);
					List<DynamicParentEntity> ld = new ArrayList<DynamicParentEntity>();
					int size = ldpe.size();
					for (int i = 0; i < size; i++) {
						ld.add(ldpe.get(i));
					}
					size = mldpe.size();
					for (int i = 0; i < size; i++) {
						ld.add(mldpe.get(i));
					}
					ldpe = ld;
				} else if (action == 2) {
					// For the cached scope the new rows are written to storage, then shown at the
					// top, and ldpe becomes new rows followed by old ones.
					mldpe = DynamicUtil.resolveDynamicList(json, listName, false);
					if (mldpe.size() > 0) {
						if (scope == saveScope && mldpe.size() > 0) {
							List<DynamicParentEntity> me = new ArrayList<DynamicParentEntity>();
							int size = mldpe.size();
							for (int i = 0; i < size; i++) {
								me.add(mldpe.get(i));
							}
							LogUtil.getLogger().d("me.size() = " + me.size());
							LocalDataManager.getInstance(DynamicMainForListActivity.this).getActivities().InsertORUpdateActivitiesData(me,103);
						}
						if (ldpe == null) {
							ldpe = new ArrayList<DynamicParentEntity>();
						}
						addViewHead(mldpe, false);
						int size = ldpe.size();
						for (int i = 0; i < size; i++) {
							mldpe.add(ldpe.get(i));
						}
						ldpe = mldpe;
					} else {
						// No new rows, so only the refresh button is restored.
						leftProgressBar.setVisibility(View.INVISIBLE);
						leftBtn.setVisibility(View.VISIBLE);
					}

				} else if (action == 3) {
					// A full reload replaces all rows, parsing with true rather than false; an
					// empty reply gives an empty list, so the new adapter clears the rows.
					if (DynamicUtil.resolveDynamicList(json, listName).size() > 0) {
						ldpe = new ArrayList<DynamicParentEntity>();
						ldpe = DynamicUtil.resolveDynamicList(json, listName, true);
					} else {
						ldpe = new ArrayList<DynamicParentEntity>();
					}
					LogUtil.getLogger().d("ldpe.size() = " + ldpe.size());
					// Storage receives a separate copy rather than the list the adapter is given.
					List<DynamicParentEntity> me = new ArrayList<DynamicParentEntity>();
					int size = ldpe.size();
					for (int i = 0; i < size; i++) {
						me.add(ldpe.get(i));
					}
					addView(ldpe, true);
					if (scope == saveScope && ldpe.size() > 0) {
						LocalDataManager.getInstance(DynamicMainForListActivity.this).getActivities().InsertORUpdateActivitiesData(me,103);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				leftProgressBar.setVisibility(View.INVISIBLE);
				leftBtn.setVisibility(View.VISIBLE);
			}
		} else {
			leftProgressBar.setVisibility(View.INVISIBLE);
			leftBtn.setVisibility(View.VISIBLE);
		}
		// Runs on every path so the pull indicator stops even after a failed or empty reply.
		mPullToRefreshListView.onRefreshComplete();;
	}

	/**
	 * Shows the banner when the image path is non-empty; the saved path and closed flag decide
	 * repeats. After the user closes image A the flag is "0" and A stays hidden, but a reply with
	 * image B saves B, resets the flag to "1" and shows it.
	 */
	private void requestAD(String state, String data) {
		LogUtil.getLogger().d("request back");
		if ("1".equals(state)) {
			try {
				JSONObject json = new JSONObject(data);
				mADEntity = DynamicUtil.resolveAD(json);
				if (mADEntity.getImage().length() > 0) {
					adLayout.setVisibility(View.VISIBLE);
					adImage.setTag(mADEntity.getImage());
					if (PreferencesUtil.getADPath(prefs).equals(
							mADEntity.getImage())) {
						if (PreferencesUtil.getIsCloseAD(prefs).equals("1")) {
							if (mADEntity.getImage().length() > 0) {
								imageLoader.displayImage(mADEntity.getImage(),
										adImage, -1, options);
							}
						} else {
							adLayout.setVisibility(View.GONE);
						}
					} else {
						if (mADEntity.getImage().length() > 0)
							imageLoader.displayImage(mADEntity.getImage(),
									adImage, -1, options);
						PreferencesUtil.saveADPath(prefs,
								mADEntity.getImage());
						PreferencesUtil.isCloseAD(prefs, "1");
					}
				} else {
					adLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				adLayout.setVisibility(View.GONE);
				e.printStackTrace();
			}
		} else {
			adLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The friend-scope reply goes through the same list handling, read from the postList key.
	 */
	private void requestCircleList(String state, String msg, String data,
			String listName) {
		dynamicList(state, msg, data, listName);
	}
}
