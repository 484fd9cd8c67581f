/*
 * Serves as a base screen that adds lifecycle bookkeeping, Umeng analytics, shared image-loading
 * presets, in-app notice popups and request replay on top of FinalActivity. Broadcast receivers
 * are registered in onResume and removed in onPause, and they turn comment and paper-plane
 * broadcasts into popups that close on timers. Every get and post call records its URL and params
 * in requests. onHttpRequestSuccess uses the returned state to either forget a request or queue
 * its URL while the user is sent to login. onStart then posts the queued URLs again. localbase is
 * assigned only in onHttpConfig, and onStart, onStop, onResume and the failure callback
 * dereference it, so that hook must run first.
 */
package com.solrifen.njau.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircularBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicDetailsForListActivity;
import com.solrifen.njau.activity.anim.FlyContainer;
import com.solrifen.njau.activity.anim.PaperPlane;
import com.solrifen.njau.activity.friends.paperplane.ArrivePaperPlaneActivity;
import com.solrifen.njau.activity.group.GroupDetailActivity;
import com.solrifen.njau.activity.movement.MovementDetailActivity;
import com.solrifen.njau.activity.selected.SelectedTopicActivity;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;
import com.solrifen.njau.util.ScreenUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 所有Activity的基类
 * 
 */
public class UMActivity extends FinalActivity {
	/**
	 * Fades each image in over 300 ms and resets the target view before loading, so a recycled
	 * view never shows its previous picture.
	 */
	protected DisplayImageOptions options;// 图像的实例化
	protected DisplayImageOptions circularOptions;// 圆形的实例化
	protected DisplayImageOptions roundOptions;// 带有弧度的实例化

	/**
	 * Assigned in onHttpConfig, not in onCreate.
	 */
	protected BaseApplication localbase;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Counts onResume calls not yet matched by onPause; onPause unregisters the two receivers only
	 * while this is non-zero.
	 */
	private int mRegistFlag = 0;
	/**
	 * Gates both the comment popup and the flying paper-plane popup; subclasses toggle it through
	 * the two accept methods below.
	 */
	private Boolean mCommentShowFlag = true;
	/**
	 * When true, onResume also registers pfb, onDestroy unregisters it, and the paper-plane flow
	 * may end by showing the arrived popup.
	 */
	private Boolean mPaperFlyarriedShowFlag = false;

	private RequestCommentReceiver mCommentRec = new RequestCommentReceiver();
	private RequestPaperflyReceiver mPaperfly = new RequestPaperflyReceiver();
	private paperflyarriedBroadcast  pfb = new paperflyarriedBroadcast ();
	/**
	 * Maps each URL to the params of its latest get/post, so a later call with the same URL
	 * replaces the earlier params; kept so the request can be re-sent after login.
	 */
	protected HashMap<String, AjaxParams> requests = new HashMap<String, AjaxParams>();
	/**
	 * URLs waiting to be posted again on the next onStart, in the order they were added.
	 */
	protected LinkedList<String> mUrlQueue = new LinkedList<String>();

	private Context mContext;
	private PopupWindow mPopupWindow;

	private PopupWindow mPaperflyPopupWindow;
	private PopupWindow mPaperflyArraied;
	
	private SharedPreferences prefs;
	
	private FlyContainer mAnimationView;
	
	/**
	 * Static, so the flag is shared by every instance of every subclass; clicking the arrived
	 * plane clears it, and onResume reads it.
	 */
	public static boolean PAPERFLY_ARRIED = false;

	ImageView paperfly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Registers this screen in the global activity list; onDestroy removes it again.
		Constants.activityList.add(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		MobclickAgent.openActivityDurationTrack(true);
		MobclickAgent.onError(this);
		
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves the memory used
		// by cached bitmaps.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc()
				.displayer(new FadeInBitmapDisplayer(300)).resetViewBeforeLoading().build();

		circularOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc()
				.displayer(new CircularBitmapDisplayer()).build();

		// Rounds the corners with a radius of 7.
		roundOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(7)).build();

	}
	protected void acceptCommentShowDisable() {
		mCommentShowFlag = false;
	}

	protected void acceptCommentShowAble() {
		mCommentShowFlag = true;
	}

	/**
	 * Despite the name, this sets the flag to true, which enables the arrived-plane behaviour;
	 * callers must call it before onResume for the receiver to be registered.
	 */
	protected void acceptPaperFlyArriedShowDisable() {
		mPaperFlyarriedShowFlag = true;
	}

	/**
	 * Posts to the UI thread because the 8-second Timer calls this from a background thread;
	 * nulling the field lets showPopWindow create a fresh window each time.
	 */
	private void dismiss() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
			}
		});
	}
	private void paperflydismiss() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPaperflyPopupWindow != null && mPaperflyPopupWindow.isShowing()) {
					mPaperflyPopupWindow.dismiss();
					mPaperflyPopupWindow = null;
				}
			}
		});
	}
	
	
	/**
	 * Unlike the other two dismiss helpers, this one does not check isShowing, so it always drops
	 * the reference.
	 */
	public void paperflyarrieddismiss() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPaperflyArraied != null) {
					mPaperflyArraied.dismiss();
					mPaperflyArraied = null;
				}
			}
		});
	}
	/**
	 * Builds and shows the top notice popup for one pushed item, choosing the click target by type
	 * and closing it after 8 seconds.
	 */
	private void showPopWindow(final String msg, final String id, final int type, final String userName) {
		// Removes any notice still on screen so that only one is shown at a time.
		dismiss();
		try {
			// Falls back to 44 if the window frame cannot be read, so the popup still sits below
			// the status bar.
			int height = 44;
			try {
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				// 状态栏高度
				height = rect.top;
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogUtil.getLogger().d("--height=" + height);
			LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View foot_popunwindwow = layoutInflater.inflate(2130903066, null);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and height that fits the
			// content.
			mPopupWindow = new PopupWindow(foot_popunwindwow, -1, -2);
			mPopupWindow.setAnimationStyle(2131427419);
			mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, height);
			mPopupWindow.update();
			TextView userNametext = (TextView) foot_popunwindwow.findViewById(2131165351);
			final TextView text = (TextView) foot_popunwindwow.findViewById(2131165352);
			final RelativeLayout popupWindowBg = (RelativeLayout) foot_popunwindwow.findViewById(2131165350);
			final LinearLayout exitview = (LinearLayout) foot_popunwindwow.findViewById(2131165353);
			exitview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// Returns false so the click listeners still fire; the listener only swaps the
			// background to give pressed feedback.
			userNametext.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						popupWindowBg.setBackgroundResource(R.drawable.com_notice_bg_pressed);
					} else if ((event.getAction() == MotionEvent.ACTION_CANCEL)
							|| (event.getAction() == MotionEvent.ACTION_UP)) {
						popupWindowBg.setBackgroundResource(R.drawable.com_notice_bg);
					}
					return false;
				}
			});
			text.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						popupWindowBg.setBackgroundResource(R.drawable.com_notice_bg_pressed);
					} else if ((event.getAction() == MotionEvent.ACTION_CANCEL)
							|| (event.getAction() == MotionEvent.ACTION_UP)) {
						popupWindowBg.setBackgroundResource(R.drawable.com_notice_bg);
					}
					return false;
				}
			});

			userNametext.setText(userName);
			text.setText(msg);
			System.out.println("---------type=" + type + "--------");

			// 判断类型
			switch (type) {
			case 1:
			case 5:
			case 6:
			case 7:
			case 9:
				Intent intentcomment = new Intent("njauandroid.intent.action.COMMENT_ACTION");
				intentcomment.putExtra("njauandroid.intent.action.COMMENT_COUNT_ACTION",1);
				sendBroadcast(intentcomment);
				break;
			}
			// Every clickable part of the popup gets the same listener; types outside 1, 5, 6, 7,
			// 9 and 10 to 12 show text but do nothing on click.
			switch (type) {
			case 1:// 动态

				OnClickListener click1 = new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						Intent it = new Intent();
						it.setClass(mContext, DynamicDetailsForListActivity.class);
						it.putExtra("idName", "idPost");
						it.putExtra("idPost", id);
						it.putExtra("isCricle", false);
						mContext.startActivity(it);
						overridePendingTransition(2130968588, 2130968589);
						// Only type 1 undoes its +1 on click; opening a notice of type 5, 6, 7 or
						// 9 leaves the count raised.
						Intent intentcomment = new Intent("njauandroid.intent.action.COMMENT_ACTION");
						intentcomment.putExtra("njauandroid.intent.action.COMMENT_COUNT_ACTION",-1);
						sendBroadcast(intentcomment);
					}
				};

				text.setOnClickListener(click1);
				userNametext.setOnClickListener(click1);
				foot_popunwindwow.setOnClickListener(click1);
				popupWindowBg.setOnClickListener(click1);
				break;
			case 5:
				OnClickListener click2 = new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						Intent it = new Intent();
						it.setClass(mContext, DynamicDetailsForListActivity.class);
						it.putExtra("idName", "idPost");
						it.putExtra("idPost", id);
						it.putExtra("isCricle", false);
						mContext.startActivity(it);
						overridePendingTransition(2130968588, 2130968589);
					}
				};
				text.setOnClickListener(click2);
				userNametext.setOnClickListener(click2);
				foot_popunwindwow.setOnClickListener(click2);
				popupWindowBg.setOnClickListener(click2);
				break;
			case 6:// 活动
				OnClickListener click3 = new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						Intent it = new Intent();
						it.setClass(mContext, MovementDetailActivity.class);
						it.putExtra("idActivity", id);
						mContext.startActivity(it);
						overridePendingTransition(2130968588, 2130968589);
					}
				};

				text.setOnClickListener(click3);
				userNametext.setOnClickListener(click3);
				foot_popunwindwow.setOnClickListener(click3);
				popupWindowBg.setOnClickListener(click3);
				break;
			case 7:// 精选话题
				OnClickListener click4 = new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						Intent it = new Intent();
						it.setClass(mContext, SelectedTopicActivity.class);
						it.putExtra("idSubject", id);
						mContext.startActivity(it);
						overridePendingTransition(2130968588, 2130968589);
					}
				};

				text.setOnClickListener(click4);
				userNametext.setOnClickListener(click4);
				foot_popunwindwow.setOnClickListener(click4);
				popupWindowBg.setOnClickListener(click4);
				break;
			// Unlike types 1 and 5, this sends no idName or isCricle extras.
			case 9:
				OnClickListener click5 = new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						Intent it = new Intent();
						it.setClass(mContext, DynamicDetailsForListActivity.class);
						it.putExtra("idPost", id);
						mContext.startActivity(it);
						overridePendingTransition(2130968588, 2130968589);
					}
				};

				text.setOnClickListener(click5);
				userNametext.setOnClickListener(click5);
				foot_popunwindwow.setOnClickListener(click5);
				popupWindowBg.setOnClickListener(click5);
				break;
			case 10:// 圈子
			case 11:// 圈子
			case 12:// 圈子
				OnClickListener click6 = new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						Intent it = new Intent(mContext, GroupDetailActivity.class);
						it.putExtra("idCircle", id);
						mContext.startActivity(it);
						overridePendingTransition(2130968588, 2130968589);
					}
				};

				text.setOnClickListener(click6);
				userNametext.setOnClickListener(click6);
				foot_popunwindwow.setOnClickListener(click6);
				popupWindowBg.setOnClickListener(click6);
				break;
			}

			// The task cancels its own Timer after dismissing, so each popup's timer thread ends
			// after one run.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					dismiss();
					timer.cancel();
				}
			}, 8000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the flying paper-plane animation near the bottom right, closes it after 3 seconds and
	 * then may show the arrived plane.
	 */
	private void showpaperflyPopWindow() {
		paperflydismiss();
		try {
			LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popunwindwow = layoutInflater.inflate(2130903253, null);
			// The screen width is stored as a string in preferences; for 1080 this gives 1080 ×
			// 0.2 = 216. If parsing fails, the outer catch skips the popup.
			float flyLocation = (float) (Integer.parseInt(PreferencesUtil.getScreenWidth(prefs)) * 0.2);
			popunwindwow.setPadding((int)flyLocation, 0, 0, 0);
			mPaperflyPopupWindow = new PopupWindow(popunwindwow, -1, -2);
			mPaperflyPopupWindow.setAnimationStyle(2131427420);
			mAnimationView = (FlyContainer) popunwindwow.findViewById(2131166108);
			// flyLocation is in pixels but is passed through dip2px again, so the x offset scales
			// with density on top of the 20% width.
			mPaperflyPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, ScreenUtil.dip2px(this, flyLocation), ScreenUtil.dip2px(this, 40));
			mPaperflyPopupWindow.update();
			PaperPlane.getInstance(this).fly(mAnimationView);
			
			Timer timer = new Timer();
			// Runs on a timer thread; both helpers it calls post their UI work with runOnUiThread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					paperflydismiss();
					if(mPaperFlyarriedShowFlag){
						showpaperflyArraied();
					}
				}
			}, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the tappable arrived-plane popup on the UI thread, doing nothing if one is already
	 * visible.
	 */
	private void showpaperflyArraied() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPaperflyArraied != null && mPaperflyArraied.isShowing()) {
					return;
				}
				LayoutInflater layoutInflater = (LayoutInflater) UMActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
				View popunwindwow = layoutInflater.inflate(2130903254, null);
				paperfly = (ImageView) popunwindwow.findViewById(2131166109);
				prefs = PreferenceManager.getDefaultSharedPreferences(UMActivity.this);
				// Here the padding is 40% of the width, e.g. 1080 × 0.4 = 432.
				float flyLocation = (float) (Integer.parseInt(PreferencesUtil.getScreenWidth(prefs)) * 0.4);
				paperfly.setPadding((int)flyLocation, 0, 0, 0);
				mPaperflyArraied = new PopupWindow(popunwindwow, -1, -2);
				mPaperflyArraied.setAnimationStyle(2131427421);
				mPaperflyArraied.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, ScreenUtil.dip2px(UMActivity.this, flyLocation), ScreenUtil.dip2px(UMActivity.this, 40));
				paperfly.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clears the shared flag so that onResume on any screen stops re-showing
						// the arrived plane.
						PAPERFLY_ARRIED = false;
						Intent it = new Intent();
						it.setClass(mContext, ArrivePaperPlaneActivity.class);
						// Passes the plane entity held by the application, which requires
						// localbase to be set.
						it.putExtra("pfe", localbase.getPaperFlyEntity());
						it.putExtra("isOptionDB", true);
						mContext.startActivity(it);
						overridePendingTransition(2130968588, 2130968589);
						paperflyarrieddismiss();
						// Tells the friends screen to reset its unread count to 0.
						Intent mintent = new Intent("njauandroid.intent.action.ACTION_FRIEND_MAIN_NO_READ"); 
						mintent.putExtra("key_result", "0");
						mintent.putExtra("isMyself", false);
						mintent.putExtra("noRead", 0);
						sendBroadcast(mintent);
					}
				});
				mPaperflyArraied.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, ScreenUtil.dip2px(UMActivity.this, 25), ScreenUtil.dip2px(UMActivity.this, 35));
				mPaperflyArraied.update();
				
			
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Remembered so that onDestroy leaves the shared ImageLoader running when the system is
		// only recreating this screen.
		instanceStateSaved = true;
	}

	private boolean instanceStateSaved;

	/**
	 * Lets a subclass reset the flag, so that a later onDestroy stops the ImageLoader again.
	 */
	public void setInstanceStateSaved(boolean instanceStateSaved) {
		this.instanceStateSaved = instanceStateSaved;
	}

	@Override
	protected void onDestroy() {
		if (mPaperFlyarriedShowFlag) {
			// pfb was registered only if the flag was already true at onResume; the catch covers
			// the case where it never was.
			try {
				unregisterReceiver(pfb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dismiss();
		paperflydismiss();
		paperflyarrieddismiss();
		// Both the utility registry and the Constants list are updated, so this screen leaves both
		// lists when destroyed.
		ManyUtils.removeActivityByContext(this);
		if (!instanceStateSaved) {
			imageLoader.stop();
		}
		super.onDestroy();
		if (Constants.activityList != null)
			Constants.activityList.remove(this);
		// Drops the requests still waiting, so nothing is replayed for a destroyed screen.
		if (requests != null) {
			requests.clear();
		}
		if (mUrlQueue != null) {
			mUrlQueue.clear();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		localbase.onResume(this);
		LogUtil.getLogger().d("---onHttpRequestSuccess------ mUrlQueue :" + mUrlQueue.size());
		// Re-sends each queued URL with its saved params, for example after returning from login,
		// and empties the queue in order; blank URLs are dropped without a request.
		while (!mUrlQueue.isEmpty()) {
			LogUtil.getLogger().d("------------------------------------------------");
			String url = mUrlQueue.removeFirst();
			if (!TextUtils.isEmpty(url)) {
				post(url, requests.get(url));
				requests.remove(url);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		localbase.onPause(this);
	}

	@Override
	protected void onPause() {
		dismiss();
		paperflydismiss();
		// Guards against unregistering receivers that this instance never registered.
		if (mRegistFlag != 0) {
			mRegistFlag--;
			unregisterReceiver(mCommentRec);
			unregisterReceiver(mPaperfly);
		}

		super.onPause();
		MobclickAgent.onPause(mContext);
	}
	@Override
	protected void onResume() {
		// Registered on every resume and matched by onPause through mRegistFlag.
		registerReceiver(mCommentRec, new IntentFilter("njauandroid.intent.action.REQUEST_COMMENT_RESULT_ACTION"));
		registerReceiver(mPaperfly, new IntentFilter("njauandroid.intent.action.REQUEST_PAPERFLY_RESULT_ACTION"));
		if (mPaperFlyarriedShowFlag) {
			registerReceiver(pfb, new IntentFilter("njauandroid.intent.action.ACTION_DISMISS_ARRIVE_FLY"));
		}
		mRegistFlag++;
		MobclickAgent.onResume(mContext);
		// The arrived plane reappears after 1 second only when this screen allows it, a plane is
		// flagged as arrived, and the application still counts new planes; otherwise any leftover
		// popup is closed.
		if (mPaperFlyarriedShowFlag&&PAPERFLY_ARRIED&&localbase.getNewPaperFlyCount()!=0) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					showpaperflyArraied();
				}
			}, 1000);
		} else {
			paperflyarrieddismiss();
		}
		super.onResume();
	}

	/**
	 * Shows a notice popup for each comment broadcast whose type extra is positive; a missing type
	 * defaults to 0 and is ignored.
	 */
	class RequestCommentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.getLogger().i("RequestCommentReceiver mCommentShowFlag = " + String.valueOf(mCommentShowFlag));
			if (mCommentShowFlag) {
				String msg = intent.getStringExtra("msg");
				String userName = intent.getStringExtra("nameUser");
				String id = intent.getStringExtra("id");
				int type = intent.getIntExtra("type", 0);
				if (type > 0) {
					showPopWindow(msg, id, type, userName);
				}
			}
		}

	}
	
	/**
	 * Starts the flying-plane popup on each broadcast, using the same flag that gates comment
	 * notices.
	 */
	class RequestPaperflyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(mCommentShowFlag){
				showpaperflyPopWindow();
			}
		}
	}
	/**
	 * Closes the arrived-plane popup when another part of the app asks for it.
	 */
	class paperflyarriedBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			paperflyarrieddismiss();
		}
		
	}

	/**
	 * Every finish plays this screen's exit transition; use defaultFinish to close without it.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(2130968590, 2130968591);
	}

	public void defaultFinish() {
		super.finish();
	}

	@Override
	protected FinalHttp.HttpConfig onHttpConfig() {
		// The only place localbase is set; FinalActivity calls this hook to get the shared HTTP
		// settings.
		this.localbase = (BaseApplication) this.getApplication();
		return localbase.getHttpConfig();
	}

	@Override
	protected void onHttpRequestStart(Object obj, String url) {
	}

	@Override
	protected void onHttpRequestLoading(Object obj, String url, long count, long current) {
	}

	// A request that got no reply must not leave the progress dialog up
	@Override
	protected void onHttpRequestFailure(Object obj, String url, Throwable t, int errorNo, String strMsg) {
		// Called on failure, so a request that got no reply cannot leave the progress dialog up.
		localbase.dismissProgressDialog();
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		LogUtil.getLogger().d("---onHttpRequestSuccess------ state :" + state + " msg:" + msg);
		if (requests == null) {
			LogUtil.getLogger().e("---no requests-----");
		} else {
			if ("1".equals(state)) {
				requests.remove(url);
			} else {
				if ("-1".equals(state)) {
					// Only the first expired response opens login. For example, with an empty
					// queue the first "-1" opens login and queues its URL, leaving a queue size of
					// 1, so a second "-1" only queues.
					if (mUrlQueue.size() == 0) {
						// 登录过期
						ManyUtils.toLoginActivity(this, getClass(), true, true);
					}
					mUrlQueue.add(url);
					CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 50);
				} else if ("-2".equals(state)) {
					mUrlQueue.add(url);
					CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 50);
					// Unlike the "-1" case, every "-2" response opens login, and it passes false
					// as the last argument.
					ManyUtils.toLoginActivity(this, getClass(), true, false);
				} else {
					// 只显示toast信息的请求在这里移除
					requests.remove(url);
				}
				// While URLs are queued for login this general toast is skipped, because the "-1"
				// and "-2" branches already showed the message; URLs the application lists as
				// no-toast are also skipped.
				if (mUrlQueue.size() == 0 && !localbase.containNoToastUrl(url)) {
					// obj为Boolean时不弹出提示
					if (obj == null || !(obj instanceof Boolean)) {
				        CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 50);
					}
				}
			}
		}
	}

	/**
	 * Each of the four request wrappers records the URL and params after sending, so
	 * onHttpRequestSuccess can queue the request for replay.
	 */
	@Override
	public void post(String url, AjaxParams params, AjaxCallBack<String> ajaxCallBack) {
		super.post(url, params, ajaxCallBack);
		LogUtil.getLogger().d("-----post------ ");
		requests.put(url, params);
	}

	@Override
	public void postObj(Object obj, String url, AjaxParams params, AjaxCallBack<String> ajaxCallBack) {
		super.postObj(obj, url, params, ajaxCallBack);
		requests.put(url, params);
	}

	@Override
	public void get(String url, AjaxParams params, AjaxCallBack<String> ajaxCallBack) {
		super.get(url, params, ajaxCallBack);
		LogUtil.getLogger().d("-----get------ ");
		requests.put(url, params);
	}

	@Override
	public void getObj(Object obj, String url, AjaxParams params, AjaxCallBack<String> ajaxCallBack) {
		super.getObj(obj, url, params, ajaxCallBack);
		requests.put(url, params);

	}

	/**
	 * Queues a request to be sent on the next onStart without sending it now.
	 */
	public void saveRequest(String url, AjaxParams ajaxParams) {
		requests.put(url, ajaxParams);
		mUrlQueue.add(url);
	}
}
