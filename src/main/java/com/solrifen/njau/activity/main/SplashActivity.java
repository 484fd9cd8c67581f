/*
 * Startup screen that decides when and how to open MainActivity. With network, onCreate arms a
 * timeout alarm of 10 or 20 seconds, registers the terminal if that is not yet done and asks the
 * server for the splash image; without network it goes straight on. The splash reply shows the
 * image, sends device statistics and calls loadmain. loadmain either signs in automatically with a
 * saved name and token or opens the main screen. The sign-in reply, plus an optional user lookup,
 * decides whether MainActivity gets isOK, while the alarm moves things on if nothing else has.
 * Every route to MainActivity passes through startMyActivity, which keeps a shown splash image up
 * for at least two seconds.
 */
package com.solrifen.njau.activity.main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.entity.UserEntity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends UMActivity implements DataTransmit {
	/**
	 * Receives the "atcion.time.out" alarm broadcast; it is registered in onStart and unregistered
	 * in onStop, so the alarm only acts while the screen is started.
	 */
	BroadcastReceiver mTimeoutReceiver = new TimeOutReceiver();
	SharedPreferences prefs;
	/**
	 * Name and token are read by loadmain from preferences for the automatic sign-in and saved
	 * back unchanged when it succeeds.
	 */
	String userValue = "", pwdValue = "", type = "";
	ImageView imageBg;
	boolean isShow = false;
	/**
	 * Daemon timer that runs the delayed launch in startMyActivity; the back key and the dialog's
	 * back button cancel it.
	 */
	Timer mTimer = new Timer(true);

	private AlarmManager mAlarmManager;
	/**
	 * Non-null only while a timeout alarm is armed; stop uses it to decide whether there is
	 * anything to cancel.
	 */
	private PendingIntent mPendingIntent;

	BaseApplication base;

	/**
	 * Called only from the splash-reply handling, after success or after an exception; a saved
	 * name and token that are both non-empty lead to the sign-in request, anything else opens
	 * MainActivity without isOK.
	 */
	private void loadmain() {
		// 开始检查系统通知
		TimerCheckSysNotice();
		if (ManyUtils.isNotEmpty(PreferencesUtil.getUserName(prefs))
				&& ManyUtils.isNotEmpty(PreferencesUtil.getToken(prefs))) {
			// Cancels the timeout alarm. From here on, only the login reply or its failure moves the
			// user on.
			stop(mAlarmManager);
			userValue = PreferencesUtil.getUserName(prefs);
			pwdValue = PreferencesUtil.getToken(prefs);
			type = PreferencesUtil.getLoginType(prefs);
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("username", userValue);
			ajaxParams.put("token", pwdValue);
			ajaxParams.put("type", "auto");
			ajaxParams.put("userSource", ManyUtils.getUmengChannel());
			ajaxParams.put("numVersion", "1.1");
			ajaxParams.put("imei", base.getIMEI());
			ajaxParams.put("isUserReg",
					PreferencesUtil.getIsUserReg(prefs));
			postObj(false, "/njauYouth/idsLogin", ajaxParams);
		} else {
			toMainActivity(false);
		}
	}

	/**
	 * Asks for a system-notice check through a broadcast with action "njauchat_receiver"; this
	 * class only sends the request.
	 */
	private void TimerCheckSysNotice() {
		Intent i = new Intent("njauchat_receiver");
		i.putExtra("njauchat_service", "njausystem_noticeCheck");
		sendBroadcast(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// An EXIT extra set to true closes the screen at once and skips all setup, so prefs, base
		// and the alarm manager stay unset.
		if (this.getIntent().getBooleanExtra("EXIT", false)) {
			defaultFinish();
		} else {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Display display = getWindowManager().getDefaultDisplay();
			PreferencesUtil.setScreenWidth(prefs,
					String.valueOf(display.getWidth()));
			PreferencesUtil.setScreenHeight(prefs,
					String.valueOf(display.getHeight()));
			BaseApplication.RESTART = "ok";
			// The alarm manager must be fetched before init, which arms the timeout through it.
			mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			findview();
			base = (BaseApplication) getApplication();
			init();
		}
	}

	private void init() {
		checkIfNotification();

		if (ManyUtils.checkNetwork(this)) {
			// The timeout is armed before any request, so a splash request that gets no reply
			// still ends in MainActivity through TimeOutReceiver.
			start(mAlarmManager);

			// 判断是不是有推送
			Bundle bd = getIntent().getExtras();// 获取intent消息
			// Each push id missing from the extras is stored as an empty string, so all three are
			// written whenever extras exist.
			if (bd != null) {
				String idPost = "", idActivity = "", subjectId = "";
				if (bd.containsKey("idPost")) {
					idPost = bd.getString("idPost");
				} else {
					idPost = "";
				}
				if (bd.containsKey("idActivity")) {
					idActivity = bd.getString("idActivity");
				} else {
					idActivity = "";
				}
				if (bd.containsKey("idSubject")) {
					subjectId = bd.getString("idSubject");
				} else {
					subjectId = "";
				}

				base.setIdPoast(idPost);
				base.saveData("idActivity", idActivity);
				base.saveData("idSubject", subjectId);
			}

			// 终端注册
			if ("0".equals(PreferencesUtil
					.getIsTermReg(PreferenceManager.getDefaultSharedPreferences(this)))) {
				AjaxParams ajaxParams = new AjaxParams();
				ajaxParams.put("numVersion", "1.1");
				ajaxParams.put("device", base.getDevice());
				ajaxParams.put("imei", base.getIMEI());
				ajaxParams.put("os", "android" + Build.VERSION.RELEASE);
				ajaxParams.put("brand", base.getBrand());
				post("/statistic/regTerminal/", ajaxParams);
			}

			sendRequest();
		} else {
			// Without network there is no alarm, no splash request and no sign-in, and since
			// mOldTimes is still 0 MainActivity opens at once without isOK.
			toMainActivity(false);
		}
	}

	private void checkIfNotification() {
		if (this.getIntent().getExtras() != null) {
			Bundle bd = this.getIntent().getExtras();// 获取intent消息
			// Example: msgidclear 42 saves the timestamp "0" under key "42"; a missing or zero
			// value saves nothing.
			if (bd.getInt("msgidclear", 0) != 0) {
				PreferencesUtil.saveTimeStamp(this,
						String.valueOf(bd.getInt("msgidclear", 0)), "0");
			}
		}
	}

	private void findview() {
		imageBg = (ImageView) findViewById(R.id.splash_act_bg_image);

	}

	private void sendRequest() {
		get("/sid/snsSplashService/vid/getLatestSplash");
	}

	private void start(AlarmManager alarmManager) {
		Calendar calendar = Calendar.getInstance();
		if (ManyUtils.isNotEmpty(PreferencesUtil.getUserName(prefs))
				&& ManyUtils.isNotEmpty(PreferencesUtil.getToken(prefs))) {
			// Saved credentials give 10 seconds, none give 20. Calendar is lenient, so seconds
			// roll over: at 12:00:55, adding 10 sets the alarm for 12:01:05.
			calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + 10);
		} else {
			calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + 20);
		}
		Intent intent = new Intent("atcion.time.out");
		// Request code 0, immutable where Android has the flag (it requires one from Android 12). A
		// second call with the same action reuses the existing PendingIntent.
		mPendingIntent = PendingIntent
				.getBroadcast(this, 0, intent,
						Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		if (alarmManager != null) {
			// RTC_WAKEUP uses wall-clock time and can wake the device.
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(), mPendingIntent);
		}
	}

	private void stop(AlarmManager alarmManager) {
		// Clearing the field makes every call after the first do nothing, so loadmain, the sign-in
		// reply, onStop and the receiver can all call it.
		if (mPendingIntent != null) {
			alarmManager.cancel(mPendingIntent);
			mPendingIntent = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog id 0 offers to retry the splash request or to cancel the timer and close the
		// screen.
		case 0:
			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.network_warning))
					.setMessage(getString(R.string.network_set))
					.setPositiveButton(getString(R.string.retry_again),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									sendRequest();
								}
							})
					.setNegativeButton(getString(R.string.back),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									mTimer.cancel();
									SplashActivity.this.finish();
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(mTimeoutReceiver, new IntentFilter("atcion.time.out"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mTimeoutReceiver);
		// Cancelling on stop means a screen that goes to the background, including when
		// MainActivity covers it, no longer times out.
		stop(mAlarmManager);
	}

	public String getWH() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		// Multiplies pixel counts by density and rounds half up; for example, 720 x 1280 px at
		// density 2.0 gives "1440*2560", which sendSystemLog sends as the resolution.
		int widthDip = (int) (screenWidth * density + 0.5f);
		int heightDip = (int) (screenHeight * density + 0.5f);
		return String.valueOf(widthDip) + "*" + String.valueOf(heightDip);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mTimer.cancel();
			finish();
		}
		// The key event still reaches super after finish.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void DataTransmitResponse(Serializable data, int requestID) {

	}

	// 闪屏图片显示不足2秒时，延迟到满2秒再跳转
	private void startMyActivity(final Intent intent) {
		// After back has cancelled the timer and finished the screen, nothing more opens
		if (isFinishing()) {
			return;
		}
		long waittime = System.currentTimeMillis() - mOldTimes;
		LogUtil.getLogger().d(">>>>>>>>>>>>>>>>>>>>>>>>>>waittime:" + waittime);
		// mOldTimes stays 0 when no splash image was shown, and then the launch is immediate.
		// Example: image shown at t and navigation at t+500 ms gives a delay of 1500 ms.
		if (waittime - 2000 < 0 && mOldTimes != 0) {
			LogUtil.getLogger().d(">>>>>>>>>>>>>>>>>>>>>>>>>>else");
			// The delayed launch runs on the timer's background thread, not the main thread.
			mTimer.schedule(new TimerTask() {
				public void run() {
					SplashActivity.this.startActivityForResult(intent, 0);
					LogUtil.getLogger().d(">>>>>>>>>>>>>>>>>>>>>>>>>go");
				}
			}, 2000 - waittime);
		} else {
			startActivityForResult(intent, 0);
			LogUtil.getLogger().d(">>>>>>>>>>>>>>>>>>>>>>>>>>startActivity");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.getLogger().d("onActivityResult requestCode:" + requestCode);
		// Request code 0 is the one startMyActivity uses, so the splash screen closes once
		// MainActivity finishes.
		if (requestCode == 0) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.getLogger().d("SplashActivitydestory");
		super.onDestroy();
		System.gc();
	}

	/**
	 * Fires only while the screen is started and no sign-in is pending, since loadmain cancels the
	 * alarm before signing in; it opens MainActivity without isOK.
	 */
	class TimeOutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			stop(mAlarmManager);
			toMainActivity(false);
		}
	}

	/**
	 * Set by the splash reply handler when it shows an image; it stays 0 when the reply has no
	 * image path.
	 */
	private long mOldTimes = 0;

	/**
	 * isOk true adds the isOK extra and FLAG_ACTIVITY_CLEAR_TOP; false sends a bare intent.
	 */
	private void toMainActivity(boolean isOk) {
		Intent intents = new Intent();
		if (isOk) {
			intents.putExtra("isOK", true);
			intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		intents.setClass(this, MainActivity.class);
		startMyActivity(intents);
	}

	/**
	 * Posts device statistics after every splash reply, successful or not; its reply matches no
	 * branch in onHttpRequestSuccess.
	 */
	private void sendSystemLog() {
		AjaxParams params = new AjaxParams();
		params.put("numVersion", "1.1");
		params.put("operator", base.getMobile());
		params.put("net", base.getVisitMode());
		params.put("resolution", this.getWH());
		params.put("mobileId", base.getTelNum());
		params.put("device", base.getDevice());
		params.put("imei", base.getIMEI());
		params.put("os", base.getOsType());
		post("/statistic/sysAccess/", params);
	}

	@Override
	protected void onHttpRequestSuccess(Object anthor, String url,
			String isSuccess, String errCode, String returnData, String message) {
		super.onHttpRequestSuccess(anthor, url, isSuccess, errCode, returnData,
				message);
		if (url.equals("/sid/snsSplashService/vid/getLatestSplash")) {
			// Any exception while handling the splash reply, including bad JSON, still reaches
			// loadmain, so startup goes on.
			try {
				if ("0".equals(isSuccess)) {
					if (message.length() > 0) {
					}
				}
				sendSystemLog();
				if ("1".equals(isSuccess)) {
					JSONObject json = new JSONObject(returnData);
					String imagePath = SplashAndMainUtil.splashImagePath(json);
					// An empty path shows nothing and leaves mOldTimes at 0, so no two-second hold
					// applies.
					if (imagePath.length() > 0) {
						imageLoader.displayImage(imagePath, imageBg, -1,
								options);
						mOldTimes = System.currentTimeMillis();
					}
				}
				loadmain();
			} catch (Exception e) {
				e.printStackTrace();
				loadmain();
			}
		} else if (url.equals("/njauYouth/idsLogin")) {
			LogUtil.getLogger().d("request back");
			stop(mAlarmManager);
			if ("1".equals(isSuccess)) {
				// Saves the same name and token that were sent.
				PreferencesUtil.saveUserName(prefs, userValue);
				PreferencesUtil.saveToken(prefs, pwdValue);
				try {
					JSONObject json = new JSONObject(returnData);
					// A missing or null codeUser or key becomes an empty string; a JSON error
					// skips both setters and the steps below still run.
					String userToken = json.isNull("codeUser") ? "" : json
							.getString("codeUser");
					base.setUserToken(userToken);
					String Key = json.isNull("key") ? "" : json
							.getString("key");
					base.setKEY(Key);
					LogUtil.getLogger().d(
							"splash success " + base.getUserToken()
									+ "base.getKEY():" + base.getKEY());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				base.dismissProgressDialog();
				String codeuser = "" ;
				// codeuser comes from the launching intent's extras; whenever extras exist the
				// query message's from-name is set, to "" if the key is absent.
				Bundle bd = getIntent().getExtras();
				if (bd != null) {
					if (bd.containsKey("codeuser")) {
						codeuser = bd.getString("codeuser");
					} else {
						codeuser = "";
					}
					base.getQueryMsg().SetFromName(codeuser);
				}

				// A non-empty codeuser first fetches that user's info, and the lookup's reply or
				// failure then opens MainActivity with isOK; otherwise MainActivity opens
				// directly.
				if (ManyUtils.isNotEmpty(codeuser)) {
					AjaxParams ajaxParams = new AjaxParams();
					ajaxParams.put("codeUser", codeuser);
					post("/sid/findPersonService/vid/userInfo", ajaxParams);
				} else {
					toMainActivity(true);
				}

			} else {
				// 验证失败，清空token
				PreferencesUtil.saveToken(prefs, "");
				base.setKEY("");
				base.dismissProgressDialog();
				toMainActivity(false);
			}
		} else if (url.equals("/sid/findPersonService/vid/userInfo")) {
			// On success it copies the user's sex, name, icon and certify URL into the query
			// message; bad JSON or a refusal clears the from-name instead, and every case opens
			// MainActivity with isOK.
			if ("1".equals(isSuccess)) {
				try {
					JSONObject json = new JSONObject(returnData);
					UserEntity user = DynamicUtil.resolveUser(json);
					base.getQueryMsg().setSex(user.getCodeSex());
					base.getQueryMsg().setTalkName(user.getNameUser());
					base.getQueryMsg().setTalkIconUrl(
							user.getIconUser());
					base.getQueryMsg().setUserCertifyUrl(
							user.getUserCertifyUrl());
				} catch (JSONException e) {
					e.printStackTrace();
					base.getQueryMsg().SetFromName("");
				}
			} else {
				base.getQueryMsg().SetFromName("");
			}
			toMainActivity(true);
		} else if (url.equals("/statistic/regTerminal/")) {
			try {
				if ("1".equals(isSuccess)) {
					JSONObject json = new JSONObject(returnData);
					// An absent or null flag is stored as "0", so terminal registration is sent
					// again on the next launch.
					String isTermReg = json.isNull("isTermReg") ? "0" : json
							.getString("isTermReg");
					String isUserReg = json.isNull("isUserReg") ? "0" : json
							.getString("isUserReg");
					PreferencesUtil.saveIsTermReg(prefs, isTermReg);
					PreferencesUtil.saveIsUserReg(prefs, isUserReg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// The timeout alarm is stopped while the sign-in runs, so a sign-in or user lookup that gets
	// no reply moves the user on itself, as its refusal does
	@Override
	protected void onHttpRequestFailure(Object obj, String url, Throwable t, int errorNo, String strMsg) {
		super.onHttpRequestFailure(obj, url, t, errorNo, strMsg);
		if (url.equals("/njauYouth/idsLogin")) {
			toMainActivity(false);
		} else if (url.equals("/sid/findPersonService/vid/userInfo")) {
			// Same outcome as a refused lookup.
			base.getQueryMsg().SetFromName("");
			toMainActivity(true);
		}
	}
}
