/*
 * Runs a home screen with a header carousel of posters above a grid of eight cell buttons that
 * open other screens, and a title-bar button that logs in or out. On create it asks the local
 * store for cached posters, which come back through DataTransmitResponse, and also fetches the
 * index from the server. Either result rebuilds the header through initHeaderView. A successful
 * index fetch saves the posters locally and, when the user is logged in, chains a score request
 * whose result is shown as a toast. A Timer advances the pager every five seconds; it is started
 * in onResume and initHeaderView, paused while dragging, and cancelled in onPause and onDestroy.
 */
package com.solrifen.njau.activity.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.HomePageEntity;
import com.solrifen.njau.activity.entity.SelectedPoster;
import com.solrifen.njau.activity.friends.FriendsMainActivity;
import com.solrifen.njau.activity.group.GroupTypeDetailActivity;
import com.solrifen.njau.activity.movement.MovementListActivity;
import com.solrifen.njau.activity.registerAndlogin.LoginActivity;
import com.solrifen.njau.activity.selected.CampusWeiboActivity;
import com.solrifen.njau.activity.selected.SelectedActivity;
import com.solrifen.njau.activity.selected.SelectedLookAroundActivity;
import com.solrifen.njau.activity.selected.adapter.SMViewPagerAdapter;
import com.solrifen.njau.activity.selected.view.HeaderViewPager;
import com.solrifen.njau.common.activity.MenuActivity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.common.data.localstorage.LocalDataEntity;
import com.solrifen.njau.common.data.localstorage.LocalDataManager;
import com.solrifen.njau.common.widget.CellItemView;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.common.widget.ScoureToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;
import com.solrifen.njau.util.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Implements DataTransmit so the local store can hand query results back through
 * DataTransmitResponse. That handler posts its view work with runOnUiThread, so it does not depend
 * on which thread calls it.
 */
public class HomePageActivity extends MenuActivity implements DataTransmit {
	/**
	 * Read from the launching intent's "isExit" extra. When true, the back key asks for
	 * confirmation through dialog 9 instead of finishing.
	 */
	private boolean isExit = false; // 如果为true说明是退出程序

	private SharedPreferences prefs;
	private BaseApplication base;

	private Button titleLeft; // 标题栏左边btn
	private Button titleRight; // 标题栏右边btn
	private TextView title; // 标题
	private HeaderViewPager viewPager; // viewpager
	private LinearLayout imgIndexLayout;
	private LinearLayout headerLayout;
	private TextView headerTextView;

	private CellItemView homeBtn1;// 公告
	private CellItemView homeBtn2;// 转转
	private CellItemView homeBtn3;// 新鲜
	private CellItemView homeBtn4;// 活动
	private CellItemView homeBtn5;// 相册
	private CellItemView homeBtn6;// 精选
	private CellItemView homeBtn7;// 微博
	private CellItemView homeBtn8;// 圈子

	/**
	 * Replaced as a whole by the cached-data callback and by the index response, never edited in
	 * place. The adapter, the timer task and the page dots all read it, and indexImageList holds
	 * one dot per poster, in page order.
	 */
	private List<SelectedPoster> posterList = new ArrayList<SelectedPoster>();// 用于存储封面
	private ArrayList<ImageView> indexImageList = new ArrayList<ImageView>();

	/**
	 * Registered in onStart and unregistered in onStop, so refresh broadcasts are handled only
	 * while the screen is visible.
	 */
	private HomePageRefreshReceiver hprr = new HomePageRefreshReceiver();
	/**
	 * Filled from the index response. It later receives the latest announcement title and is then
	 * saved to the local store.
	 */
	private HomePageEntity hpe = new HomePageEntity();
	private String lastAnnounce = "";
	private int mImageThumbSpacing; // 精选手动加载间距
	private SMViewPagerAdapter viewpagerAdapter;

	/**
	 * Written only on the UI thread. It holds the page the next auto-advance
	 * moves to.
	 */
	private int viewPagerIndex = 0;
	/**
	 * Null means no auto-advance is running. Start and stop check it, so at most one timer exists
	 * at a time.
	 */
	private Timer pagerTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2130903213);

		acceptPaperFlyArriedShowDisable();

		isExit = getIntent().getBooleanExtra("isExit", false);
		base = (BaseApplication) getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				2131296287);

		findView();
		addListener();
		// Asks the local store for cached posters, which arrive in DataTransmitResponse as request
		// 216. This lets the header show before the network answer arrives.
		LocalDataManager.getInstance(this).getSelected()
				.QuerySelectedData(216);
		get("/sid/njauYouthService/vid/index");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Matched by onStop; registering twice without unregistering would throw on the second
		// unregister path.
		registerReceiver(hprr, new IntentFilter(
				"njauaction_refresh_main_homepage"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(hprr);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops ticks while the screen is hidden. onResume starts a fresh timer because pagerTimer
		// is reset to null here.
		if (pagerTimer != null) {
			pagerTimer.cancel();
			pagerTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (pagerTimer != null) {
			pagerTimer.cancel();
			pagerTimer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAutoViewPager();// 轮播刷新View
		int size = posterList.size();
		for (int i = 0; i < size; i++) {
			LogUtil.getLogger().d("--->" + posterList.get(i).getPosterImgUrl());
		}
		// The icon is rechecked on each resume because login happens in LoginActivity and logout
		// changes it in the response handler.
		if (ManyUtils.isLogin(prefs)) {
			titleRight.setBackgroundResource(R.drawable.circle_ic_logout_ttb);
		} else {
			titleRight.setBackgroundResource(R.drawable.circle_ic_login_ttb);
		}
	}

	private void findView() {
		titleLeft = (Button) findViewById(R.id.title_btn_left);
		titleRight = (Button) findViewById(R.id.title_btn_right);

		title = (TextView) findViewById(R.id.title_text);
		title.setText(getString(2131361814));
		viewPager = (HeaderViewPager) findViewById(R.id.header_view_pager);
		imgIndexLayout = (LinearLayout) findViewById(R.id.img_index_LinearLayout);
		headerLayout = (LinearLayout) findViewById(R.id.header_layout);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// The header keeps a 1.43:1 aspect ratio; for example, a 1080 px wide screen gives
		// (int)(1080 / 1.43) = 755 px tall.
		int height = (int) (width / (1.43));
		LogUtil.getLogger().d("HeaderLayout width=" + width);
		LogUtil.getLogger().d("HeaderLayout height=" + height);
		LinearLayout.LayoutParams mImageViewLayoutParams = new LinearLayout.LayoutParams(width, height);
		headerLayout.setLayoutParams(mImageViewLayoutParams);
		headerTextView = (TextView) findViewById(R.id.header_view_textView);

		homeBtn2 = (CellItemView) findViewById(R.id.cellItemBtn2);// 转转
		homeBtn3 = (CellItemView) findViewById(R.id.cellItemBtn3);// 新鲜
		homeBtn7 = (CellItemView) findViewById(R.id.cellItemBtn7);// 微博
		homeBtn8 = (CellItemView) findViewById(R.id.cellItemBtn8);// 圈子
		homeBtn1 = (CellItemView) findViewById(R.id.cellItemBtn1);// 公告
		homeBtn5 = (CellItemView) findViewById(R.id.cellItemBtn5);// 相册
		homeBtn6 = (CellItemView) findViewById(R.id.cellItemBtn6);// 精选
		homeBtn4 = (CellItemView) findViewById(R.id.cellItemBtn4);// 活动

		// 按钮初始化大小
		int btnWidth = (getWindowManager().getDefaultDisplay().getWidth() - ScreenUtil
				.dip2px(24)) / 4;
		// Four cells fit per row in the screen width minus 24dp, at a 72:103 width-to-height
		// ratio. If dip2px(24) gives 72 on a 1080 px screen, the width is (1080 - 72) / 4 = 252
		// and the height is 252 * 103 / 72 = 360 after integer division.
		int btnHeight = btnWidth * 103 / 72;
		LogUtil.getLogger().d("btnWidth" + btnWidth);
		LogUtil.getLogger().d("btnHeight:" + btnHeight);
		homeBtn1.setLayoutParams(new LinearLayout.LayoutParams(btnWidth,
				btnHeight));
		homeBtn2.setLayoutParams(new LinearLayout.LayoutParams(btnWidth,
				btnHeight));
		homeBtn3.setLayoutParams(new LinearLayout.LayoutParams(btnWidth,
				btnHeight));
		homeBtn4.setLayoutParams(new LinearLayout.LayoutParams(btnWidth,
				btnHeight));
		homeBtn5.setLayoutParams(new LinearLayout.LayoutParams(btnWidth,
				btnHeight));
		homeBtn6.setLayoutParams(new LinearLayout.LayoutParams(btnWidth,
				btnHeight));
		homeBtn7.setLayoutParams(new LinearLayout.LayoutParams(btnWidth,
				btnHeight));
		homeBtn8.setLayoutParams(new LinearLayout.LayoutParams(btnWidth,
				btnHeight));
	}

	private void addListener() {
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When logged in, it sends the logout request with the "pushCode" token, falling
				// back to the IMEI plus "_105". It then shows a progress dialog that the logout
				// response handler dismisses. Otherwise it opens LoginActivity.
				if (ManyUtils.isLogin(prefs)) {
					AjaxParams params = new AjaxParams();
					params.put(
							"token",
							prefs.getString(
									"pushCode",
									PreferencesUtil.getIMEI(prefs)
											+ "_"
											+ "105"));
					get("/sns/logout?token=", params);
					base.showProgressDialog(HomePageActivity.this);
				} else {
					Intent intent = new Intent(HomePageActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		homeBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						NoticeMainActivity.class);
				startActivity(intent);
				// getParent() is called without a null check, so these listeners require the
				// activity to be hosted inside a parent activity.
				getParent().overridePendingTransition(2130968588,
						2130968589);
			}
		});
		homeBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						SelectedLookAroundActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(2130968588,
						2130968589);
			}
		});
		homeBtn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						SelectedActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(2130968588,
						2130968589);
			}
		});
		homeBtn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						MovementListActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(2130968588,
						2130968589);
			}
		});
		homeBtn5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						AlbumMainActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(2130968588,
						2130968589);
			}
		});
		homeBtn6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						ChoiceMainActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(2130968588,
						2130968589);
			}
		});
		homeBtn7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						CampusWeiboActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(2130968588,
						2130968589);
			}
		});
		homeBtn8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other cells, this one passes category extras with code "-1" and
				// applies no transition.
				Intent intent = new Intent(HomePageActivity.this,
						GroupTypeDetailActivity.class);
				intent.putExtra("nameCat", "热门圈子");
				intent.putExtra("codeCat", "-1");
				startActivity(intent);
			}
		});
	}

	/**
	 * Rebuilds the page dots, marking only the first as selected and showing the first poster's
	 * title. An empty list leaves the current header untouched. The adapter is created once and
	 * only refreshed on later calls.
	 */
	private void initHeaderView() {
		if (posterList != null && posterList.size() > 0) {
			indexImageList.clear();
			imgIndexLayout.removeAllViews();
			int iLen = posterList.size();
			for (int i = 0; i < iLen; i++) {
				ImageView indexImg = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = 9;
				indexImg.setLayoutParams(lp);
				if (i == 0) {
					indexImg.setBackgroundResource(R.drawable.circle_ic_dot_selected);
					SelectedPoster poster = posterList.get(i);
					if (poster != null) {
						headerTextView.setText(poster.getTitle());
					}
				} else {
					indexImg.setBackgroundResource(R.drawable.circle_ic_dot_normal);
				}

				imgIndexLayout.addView(indexImg);
				indexImageList.add(indexImg);
			}
			if (viewpagerAdapter == null) {
				viewpagerAdapter = new SMViewPagerAdapter(this, posterList,
						imageLoader, options);
				viewPager.setAdapter(viewpagerAdapter);
			} else {
				viewpagerAdapter.refreshData(posterList);
				viewpagerAdapter.notifyDataSetChanged();
			}

			// The reset to page 0 and the adapter cache clear happen only if a timer was running.
			// The new timer then restarts the five-second countdown.
			stopAutoViewPager(true);
			startAutoViewPager();// 轮播刷新View

			// Listeners are set again on each rebuild, replacing the earlier ones.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int index) {
					// Keeps the auto-advance position in step with manual swipes, so the next tick
					// moves on from the page the user chose.
					viewPagerIndex = index;
					int iLen = indexImageList.size();
					for (int i = 0; i < iLen; i++) {
						if (i == index) {
							indexImageList
									.get(i)
									.setBackgroundResource(
											R.drawable.circle_ic_dot_selected);
						} else {
							indexImageList
									.get(i)
									.setBackgroundResource(
											R.drawable.circle_ic_dot_normal);
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

					// ViewPager reports 1 for dragging and 2 for settling. A drag stops the timer
					// without resetting the page, and settling restarts it.
					switch (state) {
					case 1:
						stopAutoViewPager(false);
						break;
					case 2:
						startAutoViewPager();
						break;
					default:
						break;
					}

				}
			});
			viewPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						startAutoViewPager();
					}
					// Returning false lets the pager still handle the touch itself. The touch-up
					// only restarts the timer.
					return false;
				}
			});
		}

	}

	/**
	 * Does nothing when no timer is running. The reset path uses viewpagerAdapter, so it is only
	 * called with true after initHeaderView has created the adapter.
	 */
	private void stopAutoViewPager(boolean isNeedClearHashMap) {
		if (pagerTimer != null) {
			pagerTimer.cancel();
			pagerTimer = null;
			if (isNeedClearHashMap) {
				viewPagerIndex = 0;
				viewpagerAdapter.clearHashMap();
				viewPager.setCurrentItem(viewPagerIndex);
			}
		}
	}

	private void startAutoViewPager() {
		if (pagerTimer == null) {
			pagerTimer = new Timer();
			TimerTask pagerTimerTask = new TimerTask() {
				public void run() {
					try {
						if (posterList != null && posterList.size() > 0) {
							runOnUiThread(new Runnable() {
								public void run() {
									// Wraps to the first page after the last. With 3 posters,
									// current page 2 goes to 0 and page 1 goes to 2. The page
									// change is posted to the UI thread because the task runs on
									// the Timer's thread.
									if (viewPager.getCurrentItem() >= (posterList
											.size() - 1)) {
										viewPagerIndex = 0;
									} else {
										viewPagerIndex = viewPager.getCurrentItem() + 1;
									}
									viewPager.setCurrentItem(viewPagerIndex);
								}
							});
						}
					} catch (Exception e) {
						// Catching here keeps the Timer alive, since an exception escaping a
						// TimerTask ends its Timer.
						LogUtil.getLogger().i(e.toString());
						e.printStackTrace();
					}

				}
			};
			// First tick after 5 s, then every 5 s.
			pagerTimer.schedule(pagerTimerTask, 5000, 5000);
		}
	}

	@Override
	public void DataTransmitResponse(Serializable data, int requestID) {
		switch (requestID) {
		case 216:
			LogUtil.getLogger().d("REQUEST_MSG__SELECTED_QUERY_DATA");
			LocalDataEntity posterEntity = (LocalDataEntity) data;
			LogUtil.getLogger().d("data : " + data);
			if (posterEntity != null) {
				// The list is replaced before posting, and initHeaderView reads it later on the UI
				// thread. A null entity leaves the current list and header in place.
				posterList = posterEntity.getPosterList();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initHeaderView();
					}
				});
			}
			break;
		case 125:
			// Request 125 runs the same local sign-out cleanup used after a successful logout.
			clearAndStoreData();
			break;
		default:
			break;
		}
	}

	private void removeWebViewCookie() {
		// The sync manager is created before use. Both session and persistent cookies are removed,
		// then synced so the removal is stored.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Resets preferences, static user fields, application keys, cookies and the stored user
	 * profile to empty. It also dismisses any progress dialog left from the logout request.
	 */
	private void clearAndStoreData() {
		PreferencesUtil.saveTimeStamp(this, "FriendListtimestamp", "0");
		PreferencesUtil.saveToken(prefs, "");
		PreferencesUtil.saveGroupType(prefs, 1);
		PreferencesUtil.isCloseAD(prefs, "1");

		PreferencesUtil.setMovementAddress(prefs, "");
		PreferencesUtil.setMovementEmail(prefs, "");
		PreferencesUtil.setMovementQQ(prefs, "");
		PreferencesUtil.setMovementTel(prefs, "");
		PreferencesUtil.setMovementUserName(prefs, "");
		PreferencesUtil.setPostFlipe(prefs, true);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("last_share_is_true", 1 + "");
		edit.commit();
		Constants.USERSEX = "";
		Constants.USERNOTE = "";
		Constants.USERSCHOOL = "";
		Constants.USERNAME = "";
		Constants.USERIMAGEHEADURL = "";
		Constants.currentTab = 0;
		Constants.fansNum = 0;
		Constants.isFirst = true;

		base.removeKey("userToken");
		base.removeKey("usercoder");
		base.removeKey("key");
		base.dismissProgressDialog();
		base.RemoveNewPaperFlyCount();

		removeWebViewCookie();
		base.setUserIcon("");
		base.setUserName("");
		base.setUserSex("");
		base.setUserToken("");
		base.setUserCertifyUrl("");
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Only id 9 builds a dialog; any other id returns null. The positive button exits through
		// ManyUtils.exitIbuluo, and the negative one only dismisses.
		switch (id) {
		case 9:
			CustomDialog.Builder myd2 = new CustomDialog.Builder(this);
			myd2.setTitle(getResources().getString(
					2131362151));
			myd2.setMessage(getResources().getString(
					2131362152));
			myd2.setPositiveButton(
					getResources().getString(2131362109),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(9);
							ManyUtils.exitIbuluo(HomePageActivity.this);
						}
					});
			myd2.setNegativeButton(
					getResources().getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(9);
						}
					});
			dialog = myd2.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	// 为了退出Activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.getLogger().d("isExit GroupMainActivity=" + isExit);
			// With isExit set, the key is consumed to show the confirm dialog. Otherwise the
			// activity finishes and the event still goes to super.
			if (isExit) {
				showDialog(9);
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	class HomePageRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refetches the index only when a network is available; otherwise it shows a bottom
			// toast.
			if (ManyUtils.hasNetWork(HomePageActivity.this)) {
				get("/sid/njauYouthService/vid/index");
			} else {
				CustomToast.ShowToast(HomePageActivity.this, "无网络,请稍后再试",
						80, 0, 50);
			}
		}
	}

	@Override
	protected void onHttpRequestSuccess(Object object, String url, String ak,
			String status, String data, String errorMsg) {
		super.onHttpRequestSuccess(object, url, ak, status, data, errorMsg);
		// ak "0" with an error message only dismisses the dialog, and ak "1" dispatches on the
		// request url. Any other ak value does nothing here.
		if ("0".equals(ak) && errorMsg.length() > 0) {
			base.dismissProgressDialog();
		} else if ("1".equals(ak)) {
			if (url.equals("/sid/njauYouthService/vid/index")) {
				SelectedPoster p = new SelectedPoster();
				// If parsing throws, posterList keeps its earlier value, because it is assigned
				// only after getPoster returns, and the code below still runs.
				try {
					JSONObject json = new JSONObject(data);
					hpe = HomePageEntity.getData(json);
					posterList = p.getPoster(json, "posterList");
				} catch (Exception e2) {
					base.dismissProgressDialog();
					e2.printStackTrace();
				}

				if ("0".equals(ak) && errorMsg.length() > 0) {
					return;
				} else if ("1".equals(ak)) {
					// Renders the posters, then saves them locally as request 215 so the next
					// launch can show them from cache.
					initHeaderView();
					LocalDataManager.getInstance(this)
							.getSelected()
							.InsertSelectedData(
									posterList,
									215);
				}
				base.dismissProgressDialog();
				// The score request is chained only for logged-in users.
				if (ManyUtils.isLogin(prefs)) {
					get("/sid/feedService/vid/score");
				}
			} else if (url.equals("/sid/feedService/vid/score")) {
				try {
					Date date = new Date();
					// Concatenates Date's year field, the month (0-based, so plus one) and the day
					// with no padding, then saves the result as a stamp.
					String time = String.valueOf(date.getYear())
							+ String.valueOf(date.getMonth() + 1)
							+ String.valueOf(date.getDate());
					PreferencesUtil.setUserSource(prefs, time);
					JSONObject jsonscore = new JSONObject(data);
					String pointState = "";
					String point = "";
					if (jsonscore.isNull("pointState")) {
						pointState = "";
					} else {
						pointState = jsonscore.getString("pointState");
					}
					if (jsonscore.isNull("point")) {
						point = "";
					} else {
						point = jsonscore.getString("point");
					}
					if (ManyUtils.isNotEmpty(pointState)) {
						// "a@b" is shown with "a" as the first text, the point in the middle and
						// "b" last. A value without "@" is shown whole with empty extras.
						if (pointState.length() > 0
								&& pointState.indexOf("@") != -1) {
							new ScoureToast(this,
									pointState.split("@")[0].toString(), point,
									pointState.split("@")[1].toString());
						} else {
							new ScoureToast(this, pointState, "", "");
						}
						ScoureToast
								.ShowToast(this, "", Gravity.CENTER_VERTICAL, 1);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					base.dismissProgressDialog();
				}
				base.dismissProgressDialog();
			} else if (url.equals("/sid/noticeService/vid/latestNotice?codeSchool=10307")) {
				base.dismissProgressDialog();
				try {
					JSONObject json = new JSONObject(data);
					// A missing title becomes an empty string. That string is stored in hpe and
					// saved locally as request 217.
					lastAnnounce = json.isNull("title") ? "" : json
							.getString("title");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				if ("0".equals(ak) && errorMsg.length() > 0) {
				} else if ("1".equals(ak)) {
					hpe.setLatestAnnouncement(lastAnnounce);
					LocalDataManager
							.getInstance(this)
							.getSelected()
							.InsertHomePageData(
									hpe,
									217);
				}
			} else if (url.equals("/sns/logout?token=")) {
				if ("0".equals(ak) && errorMsg.length() > 0) {
				} else if ("1".equals(ak)) {
					// Successful logout resets the icon and drops the local database. It also
					// clears the token, message count and key, and runs the shared cleanup.
					// Finally it leaves chat and broadcasts a disconnect to the chat service.
					paperflyarrieddismiss();
					titleRight
							.setBackgroundResource(R.drawable.circle_ic_login_ttb);
					FinalDb finldb = FinalDb.create(base.getDaoConfig());
					finldb.dropDb();
					PreferencesUtil.saveTimeStamp(HomePageActivity.this,
							"FriendListtimestamp", "0");
					PreferencesUtil.saveToken(prefs, "");
					PreferencesUtil.setNewPaperFly(prefs, 0);
					base.setKEY("");
					clearAndStoreData();
					ManyUtils.exitXmpp();

					Intent in = new Intent("njauchat_receiver");
					in.putExtra("exit_ok", true);
					// Resets the friends screen's static isFirst flag along with the broadcast.
					FriendsMainActivity.isFirst = true;
					in.putExtra(
							"njauchat_service",
							"njausystem_chat_disconnect");
					sendBroadcast(in);
				}
				// Dismissed after any logout response that reaches this branch.
				base.dismissProgressDialog();
			}
		}
	}
}
