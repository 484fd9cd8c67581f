package com.solrifen.njau.util;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.R;
import com.solrifen.njau.common.chat.chatService;
import com.solrifen.njau.activity.entity.PaperFlyEntity;
import com.solrifen.njau.common.data.chat.ChatListHeadEntity;

import java.util.UUID;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

/**
 * The application: server settings, the logged-in session, device facts and the shared
 * progress dialog.
 */
public class BaseApplication extends Application {
	// Set by the splash screen once the app has gone through it
	public static String RESTART = "";

	private static final int HTTP_TIMEOUT = 30000;
	private static final String DB_NAME = "njau.db";
	// Session and hand-off values (getData/saveData/removeKey keys too)
	private static final String PREFS_NAME = "base_data";
	private static final String KEY_USER_TOKEN = "userToken";
	private static final String KEY_KEY = "key";
	private static final String KEY_USER_NAME = "userName";
	private static final String KEY_USER_SEX = "userSex";
	private static final String KEY_USER_ICON = "userIcon";
	private static final String KEY_USER_CERTIFY_URL = "userCertifyUrl";
	private static final String KEY_ID_POST = "idPost";
	// Upload picture size in pixels: on wifi, otherwise
	private static final int PHOTO_SIZE_WIFI = 640;
	private static final int PHOTO_SIZE_MOBILE = 500;

	private static BaseApplication instance;

	// Baidu map engine, made by the first screen that needs it
	public BMapManager mBMapManager = null;
	// Size that large pictures are decoded to: the screen's
	public int imageWidth;
	public int imageHeight;

	private FinalHttp.HttpConfig mHttpConfig;
	private FinalHttp.HttpConfig mNoticeHttpConfig;
	private FinalDb.DaoConfig mDaoConfig;
	private SharedPreferences mData;
	private ProgressDialog mProgressDialog;
	private WindowManager.LayoutParams mWindowParams;
	private ChatListHeadEntity mQueryMsg;
	private PaperFlyEntity mPaperFlyEntity;
	// Partner of the open one-to-one chat and circle of the open circle chat ("" when none)
	private String mTalkToken = "";
	private String mCircleTalkToken = "";
	// A third-party sign-in has just been completed
	private boolean mAuthState = false;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mData = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		imageWidth = dm.widthPixels;
		imageHeight = dm.heightPixels;
		ImageLoader.getInstance().init(this);

		String serverUrl = getString(R.string.server_url);
		mHttpConfig = new FinalHttp.HttpConfig(serverUrl);
		mHttpConfig.setTimeout(HTTP_TIMEOUT);
		mHttpConfig.setToken(getUserToken());
		mHttpConfig.setKey(getKEY());
		// System notices: the stored timestamp is the url, so GET <server>/notice/<timestamp>
		mNoticeHttpConfig = new FinalHttp.HttpConfig(serverUrl + "/notice/");
		mNoticeHttpConfig.setTimeout(HTTP_TIMEOUT);
		mDaoConfig = new FinalDb.DaoConfig(this, DB_NAME);
		// The chat service takes the screens' "njauchat_receiver" commands; it waits until a user signs in
		startService(new Intent(this, chatService.class));
	}

	public FinalHttp.HttpConfig getHttpConfig() {
		return mHttpConfig;
	}

	public FinalHttp.HttpConfig getNoticeHttpConfig() {
		return mNoticeHttpConfig;
	}

	public FinalDb.DaoConfig getDaoConfig() {
		return mDaoConfig;
	}

	public DiscCacheAware getDiscCacheAware() {
		return ImageLoader.getInstance().getDiscCache();
	}

	/**
	 * True when a failed reply of url should not be toasted. No request of the app is exempt.
	 */
	public boolean containNoToastUrl(String url) {
		return false;
	}

	// ---- progress dialog, one at a time ----

	public void showProgressDialog(Context context) {
		dismissProgressDialog();
		// A tab's activity has no window of its own: the dialog goes on its parent
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.getParent() != null) {
				activity = activity.getParent();
			}
			if (activity.isFinishing()) {
				return;
			}
			context = activity;
		}
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("正在加载...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		ProgressDialog dialog = mProgressDialog;
		mProgressDialog = null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its activity has already gone
				LogUtil.getLogger().d("dismissProgressDialog: " + e);
			}
		}
	}

	// Analytics hooks of every screen (onStart/onStop); the analytics stand-in records nothing
	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	// ---- network and device ----

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * Pixel size that pictures are scaled to before upload: larger on wifi.
	 */
	public int checkNetworkState() {
		NetworkInfo info = activeNetwork();
		if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return PHOTO_SIZE_WIFI;
		}
		return PHOTO_SIZE_MOBILE;
	}

	/**
	 * "WIFI", the mobile network's type name (e.g. "MOBILE"), or "NONE".
	 */
	public String getVisitMode() {
		NetworkInfo info = activeNetwork();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		String name = info.getTypeName();
		return name == null || name.length() == 0 ? "MOBILE" : name.toUpperCase();
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Device id: kept in the preferences once found; the phone's id where readable, else the
	 * Android id, else a random one.
	 */
	@SuppressWarnings("deprecation")
	public String getIMEI() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String imei = PreferencesUtil.getIMEI(prefs);
		if (imei.length() > 0) {
			return imei;
		}
		try {
			TelephonyManager tm = telephony();
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			imei = null;
		}
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (imei == null || imei.length() == 0) {
			imei = UUID.randomUUID().toString().replace("-", "");
		}
		PreferencesUtil.saveIMEI(prefs, imei);
		return imei;
	}

	public String getBrand() {
		return Build.BRAND == null ? "" : Build.BRAND;
	}

	public String getDevice() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	public String getOsType() {
		return "android" + Build.VERSION.RELEASE;
	}

	/**
	 * Carrier name, e.g. "中国移动"; "" when unknown.
	 */
	public String getMobile() {
		TelephonyManager tm = telephony();
		if (tm == null) {
			return "";
		}
		String name = tm.getSimOperatorName();
		if (name == null || name.length() == 0) {
			name = tm.getNetworkOperatorName();
		}
		return name == null ? "" : name;
	}

	/**
	 * Network operator code (MCC+MNC, e.g. "46000"); "" when unknown.
	 */
	public String getOperator() {
		TelephonyManager tm = telephony();
		String code = tm == null ? null : tm.getNetworkOperator();
		return code == null ? "" : code;
	}

	/**
	 * The phone number where readable, else "".
	 */
	@SuppressWarnings("deprecation")
	public String getTelNum() {
		try {
			TelephonyManager tm = telephony();
			String num = tm == null ? null : tm.getLine1Number();
			return num == null ? "" : num;
		} catch (SecurityException e) {
			return "";
		}
	}

	public WindowManager.LayoutParams getWindowParams() {
		if (mWindowParams == null) {
			mWindowParams = new WindowManager.LayoutParams();
		}
		return mWindowParams;
	}

	// ---- session, kept in the preferences so a restart stays logged in ----

	public String getUserToken() {
		return getData(KEY_USER_TOKEN);
	}

	public void setUserToken(String userToken) {
		saveData(KEY_USER_TOKEN, userToken);
	}

	public String getKEY() {
		return getData(KEY_KEY);
	}

	public void setKEY(String key) {
		saveData(KEY_KEY, key);
	}

	public String getUserName() {
		return getData(KEY_USER_NAME);
	}

	public void setUserName(String userName) {
		saveData(KEY_USER_NAME, userName);
	}

	public String getUserSex() {
		return getData(KEY_USER_SEX);
	}

	public void setUserSex(String userSex) {
		saveData(KEY_USER_SEX, userSex);
	}

	public String getUserIcon() {
		return getData(KEY_USER_ICON);
	}

	public void setUserIcon(String userIcon) {
		saveData(KEY_USER_ICON, userIcon);
	}

	public String getUserCertifyUrl() {
		return getData(KEY_USER_CERTIFY_URL);
	}

	public void setUserCertifyUrl(String userCertifyUrl) {
		saveData(KEY_USER_CERTIFY_URL, userCertifyUrl);
	}

	// Post to open after start (from a push)
	public String getIdPoast() {
		return getData(KEY_ID_POST);
	}

	public void setIdPoast(String idPost) {
		saveData(KEY_ID_POST, idPost);
	}

	// The open chats live only as long as the process
	public String getTalkToken() {
		return mTalkToken;
	}

	public void setTalkToken(String talkToken) {
		mTalkToken = talkToken == null ? "" : talkToken;
	}

	public String getCircleTalkToken() {
		return mCircleTalkToken;
	}

	public void setCircleTalkToken(String circleTalkToken) {
		mCircleTalkToken = circleTalkToken == null ? "" : circleTalkToken;
	}

	public void setAuthState(boolean authState) {
		mAuthState = authState;
	}

	/**
	 * Stored value of key, "" when absent.
	 */
	public String getData(String key) {
		return mData.getString(key, "");
	}

	public void saveData(String key, String value) {
		mData.edit().putString(key, value == null ? "" : value).commit();
		syncSession();
	}

	public void removeKey(String key) {
		mData.edit().remove(key).commit();
		syncSession();
	}

	// Requests carry the current session: the config is shared by every screen
	private void syncSession() {
		if (mHttpConfig != null) {
			mHttpConfig.setToken(getUserToken());
			mHttpConfig.setKey(getKEY());
		}
	}

	/**
	 * The chat to open after start (from a push): its partner is the from-name, "" for none.
	 */
	public ChatListHeadEntity getQueryMsg() {
		if (mQueryMsg == null) {
			mQueryMsg = new ChatListHeadEntity();
			mQueryMsg.SetFromName("");
		}
		return mQueryMsg;
	}

	// ---- paper planes ----

	/**
	 * The last paper plane that arrived.
	 */
	public PaperFlyEntity getPaperFlyEntity() {
		if (mPaperFlyEntity == null) {
			mPaperFlyEntity = new PaperFlyEntity();
		}
		return mPaperFlyEntity;
	}

	/**
	 * Unread paper planes (kept in the preferences, PreferencesUtil "user_paperfly").
	 */
	public int getNewPaperFlyCount() {
		return PreferencesUtil.getNewPaperFly(PreferenceManager.getDefaultSharedPreferences(this));
	}

	public void DecreaseNewPaperFlyCount() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int count = PreferencesUtil.getNewPaperFly(prefs);
		if (count > 0) {
			PreferencesUtil.setNewPaperFly(prefs, count - 1);
		}
	}

	public void RemoveNewPaperFlyCount() {
		PreferencesUtil.setNewPaperFly(PreferenceManager.getDefaultSharedPreferences(this), 0);
	}

	/**
	 * Baidu map engine events.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		public MyGeneralListener() {
		}

		@Override
		public void onGetNetworkState(int error) {
			LogUtil.getLogger().d("BMapManager network state: " + error);
		}

		@Override
		public void onGetPermissionState(int error) {
			LogUtil.getLogger().d("BMapManager permission state: " + error);
		}
	}
}
