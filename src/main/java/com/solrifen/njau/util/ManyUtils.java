/*
 * Collects static helpers shared across the app: network checks, string-to-number and length
 * conversions, a seconds-to-clock formatter, saving a Bitmap as JPEG, reading a file size, and
 * screen navigation. Several helpers work on the shared Constants.activityList. toHome and
 * removeActivityByContext prune it but never touch the home-type screens, and exitIbuluo finishes
 * and clears all of it before ending the process. The login helpers all send LoginActivity an
 * IntentEntity holding the screen to resume. toActivity maps a numeric item-type string to the
 * detail screen to open.
 */
package com.solrifen.njau.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.solrifen.njau.activity.activities.DynamicDetailsForListActivity;
import com.solrifen.njau.activity.activities.DynamicMainForListActivity;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.friends.FriendsMainActivity;
import com.solrifen.njau.activity.group.GroupDetailActivity;
import com.solrifen.njau.activity.group.GroupHomeActivity;
import com.solrifen.njau.activity.live.LiveDetailActivity;
import com.solrifen.njau.activity.main.HomePageActivity;
import com.solrifen.njau.activity.main.MainActivity;
import com.solrifen.njau.activity.main.SplashActivity;
import com.solrifen.njau.activity.movement.MovementDetailActivity;
import com.solrifen.njau.activity.registerAndlogin.IntentEntity;
import com.solrifen.njau.activity.registerAndlogin.LoginActivity;
import com.solrifen.njau.activity.selected.SelectedAlbumActivity;
import com.solrifen.njau.activity.selected.SelectedTopicActivity;
import com.solrifen.njau.activity.usercenter.UserCenterActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.activity.WebViewActivity;
import com.solrifen.njau.common.chat.chatService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ManyUtils {
	/**
	 * 检查网络是否可用
	 * 
	 * @return true 有网络连接
	 */
	public static boolean checkNetwork(Context contex) {
		// Stays false for a null context, for no active network, or for any exception while
		// querying; unlike hasNetWork it does not check the CONNECTED state.
		boolean isHave = false;
		if (contex != null) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) contex
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager.getActiveNetworkInfo() != null) {
					isHave = connectivityManager.getActiveNetworkInfo()
							.isAvailable();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				return isHave;
			}
		}
		LogUtil.getLogger().d("checkNetwork:" + isHave);
		return isHave;
	}

	/**
	 * 网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as offline.
		if (cm == null) {
			return false;
		} else {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// The network must be both available and in the CONNECTED state; a network that is
			// still connecting returns false.
			if (info != null && info.isAvailable()) {
				return info.getState() == NetworkInfo.State.CONNECTED;
			} else {
				return false;
			}
		}
	}

	/**
	 * 判断是否为非空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNotEmpty(String str) {
		LogUtil.getLogger().d("-----str=" + str);
		// The literal text "null" and blank strings such as "  " count as empty, so a value
		// stringified from null fails too.
		return (str != null)
				&& (!"null".equals(str))
				&& (!"".equals(str.trim()));
	}

	/**
	 * 回到主页
	 */
	public static void toHome() {
		int i = 0;
		// Home-type screens are kept; every other tracked activity is finished and dropped from
		// the list.
		while (i < Constants.activityList.size()) {
			if (Constants.activityList.get(i) != null) {
				if (!(Constants.activityList.get(i) instanceof MainActivity)
						&& !(Constants.activityList.get(i) instanceof DynamicMainForListActivity)
						&& !(Constants.activityList.get(i) instanceof FriendsMainActivity)
						&& !(Constants.activityList.get(i) instanceof GroupHomeActivity)
						&& !(Constants.activityList.get(i) instanceof UserCenterActivity)
						&& !(Constants.activityList.get(i) instanceof HomePageActivity)) {
					LogUtil.getLogger().d(Constants.activityList.get(i).toString());
					Constants.activityList.get(i).finish();
					Constants.activityList.remove(i);
					// After a removal the next entry shifts into index i. Stepping back one, or
					// staying at 0, means no entry is skipped, at the cost of rechecking a kept
					// one.
					if (i > 0) {
						i--;
					}
					continue;
				}

			}
			i++;
		}
	}

	/**
	 * 从列表中移除c（主页类activity除外）
	 * 
	 * @param c
	 */
	public static void removeActivityByContext(Context c) {
		// Walks backwards so that removing an entry does not shift the ones still to visit. The
		// matching activity is only dropped from the list, not finished, and a home-type screen is
		// never removed.
		for (int i = Constants.activityList.size() - 1; i >= 0; i--) {
			if (Constants.activityList.get(i) != null) {
				if (!(Constants.activityList.get(i) instanceof MainActivity)
						&& !(Constants.activityList.get(i) instanceof DynamicMainForListActivity)
						&& !(Constants.activityList.get(i) instanceof FriendsMainActivity)
						&& !(Constants.activityList.get(i) instanceof GroupHomeActivity)
						&& !(Constants.activityList.get(i) instanceof UserCenterActivity)
						&& !(Constants.activityList.get(i) instanceof HomePageActivity)) {
					if (Constants.activityList.get(i) == c) {
						Constants.activityList.remove(i);
					}
				}

			}
		}
	}

	/**
	 * 转换string字符串为long型
	 * 
	 * @param str
	 * @return 返回类型long
	 */
	public static long strToLong(String str) {
		long timeLong = 0;
		try {
			// Bad input such as "12a", or null, yields 0.
			timeLong = Long.parseLong(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return timeLong;
	}

	public static boolean isTopActivity(Activity activity) {
		boolean isTop = false;
		ActivityManager am = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = "com.solrifen.njau";
		// Only the single most recent task is requested; the result is true when its top activity
		// belongs to this app's package.
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				isTop = true;
			}
		}
		return isTop;
	}

	/**
	 * 计算字符串的长度,汉字为1,英文和数字为半个(向上取整)
	 * 
	 * @param s
	 * @return
	 */
	public static int count(String s) {
		int singleC = 0;
		int doubleC = 0;
		// Any char above 0xff, such as a CJK character, counts as one; the rest count as half,
		// rounded up. E.g. "ab中c": doubleC 1, singleC 3, giving 1 + (3+1)/2 = 3.
		String regEx = "[^\\x00-\\xff]"; // 双字节
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(s);
		while (m.find()) {
			doubleC++;
		}
		singleC = s.length() - doubleC;
		if (singleC % 2 != 0) {
			doubleC = doubleC + (singleC + 1) / 2;
		} else {
			doubleC = doubleC + singleC / 2;
		}
		LogUtil.getLogger().d("doubleC=" + String.valueOf(doubleC));
		return doubleC;
	}

	/**
	 * 计算字符串的长度,英文和数字为1,汉字为2
	 * 
	 * @param s
	 * @param len
	 * @return int
	 */
	public static int count(String s, int len) {
		int count = 0;
		try {
			String chinese = "[^\\x00-\\xff]";
			int singleC = 0;
			int doubleC = 0;
			String regEx = chinese; // 双字节
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(s);
			while (m.find()) {
				doubleC++;
			}
			singleC = s.length() - doubleC;
			// Chars above 0xff weigh 2 and the rest weigh 1; e.g. "ab中" gives 2 + 2 = 4.
			doubleC = 2 * doubleC;
			count = singleC + doubleC;
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 保存bitmap到文件，文件已存在时返回false
	 * 
	 * @param filename
	 * @param mBitmap
	 * @return
	 */
	public static boolean saveMyBitmap(String filename, Bitmap mBitmap) {
		boolean isSucess = false;
		// The directory path is joined to the file name by plain concatenation below, so it acts
		// as a prefix.
		if (!new File(Constants.MOBILE_TEMP_IMAGE_PATH).exists()) {
			new File(Constants.MOBILE_TEMP_IMAGE_PATH).mkdirs();
		}// 如果筛选图片缓存文件不存在就创建
		// Names are forced to end in a single ".jpg": "a" becomes "a.jpg" and "a.jpg.jpg" becomes
		// "a.jpg".
		if (filename.endsWith(".jpg")) {
			if (filename.endsWith(".jpg.jpg")) {
				filename = filename.replaceAll(".jpg.jpg", ".jpg");
			}
		} else {
			filename = filename + ".jpg";
		}
		File f = new File(Constants.MOBILE_TEMP_IMAGE_PATH + filename);
		// An existing file is left untouched and false is returned; a compress or I/O failure also
		// leaves false.
		if (!f.isFile()) {
			FileOutputStream fOut = null;
			try {
				f.createNewFile();
				fOut = new FileOutputStream(f);
				// Quality 100 is the highest JPEG setting; the stream is flushed before success is
				// recorded and is closed in finally either way.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				isSucess = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return isSucess;
	}

	/**
	 * 退出
	 */
	public static void exitIbuluo(Activity context) {

		// CLEAR_TOP with the EXIT extra brings the splash screen forward before the tracked
		// activities are finished.
		Intent intent = new Intent(context, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXIT", true);
		context.startActivity(intent);
		int size = Constants.activityList.size();
		// The size is read once and null entries are skipped; the whole list is then cleared.
		for (int i = 0; i < size; i++) {
			if (Constants.activityList.get(i) != null) {
				Constants.activityList.get(i).finish();
			}
		}
		Constants.activityList.clear();
		// 开启一个新线程退出app
		new Thread(new Runnable() {
			@Override
			public void run() {
				exitXmpp();
				/** 杀死该应用进程 **/
				System.exit(0);
			}
		}).start();
	}

	/**
	 * 终结xmpp连接
	 */
	public static void exitXmpp() {
		// The API level is only logged; it does not change the shutdown.
		int version = Build.VERSION.SDK_INT;
		LogUtil.getLogger().d("-----------android.os.Build.VERSION.SDK_INT==" + String.valueOf(version));
		if (chatService.mXmppManager != null) {

			// Disconnects and closes, then nulls the shared static reference so that a later call
			// takes the else branch.
			chatService.mXmppManager.disconnectSync();

			chatService.mXmppManager.close();
			chatService.mXmppManager = null;
			LogUtil.getLogger().d("chatService.mConnection.isConnected()=======true");
		} else {
			LogUtil.getLogger().d("chatService.mConnection.isConnected()=======false");
		}

	}

	/**
	 * 判断图片是否为gif格式
	 * 
	 * @param urlStr
	 * @return
	 */
	public static boolean isGif(String urlStr) {
		// Only the part from "file/" up to "/?" is checked, so ".../file/x.gif/?w=1" counts as a
		// gif; a URL lacking either marker returns false.
		int start = urlStr.indexOf("file/");
		int end = urlStr.indexOf("/?");
		if (start != -1 && end != -1) {
			String str = urlStr.substring(start, end);
			if (str.endsWith(".gif")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 转换为Double值
	 * 
	 * @param str
	 * @return
	 */
	public static double strToDouble(String str) {
		double lat = 0;
		try {
			// Any failure, including null input, gives 0.
			lat = Double.parseDouble(str);
		} catch (Exception e) {
		}
		return lat;
	}

	/**
	 * int转string
	 * 
	 * @param value
	 * @return
	 */
	public static String intToStr(int value) {
		String str = "0";
		try {
			str = String.valueOf(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 转换为Int值
	 * 
	 * @param str
	 * @return
	 */
	public static int strToInt(String str) {
		int lat = 0;
		try {
			// Any failure, including null or out-of-range input, gives 0.
			lat = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return lat;
	}

	/**
	 * 秒转为分钟和秒
	 * 
	 * @param audioTime
	 * @return
	 */
	public static String talkTro(int audioTime) {
		LogUtil.getLogger().d("audioTime=====================" + audioTime);
		// Formats seconds as mm:ss with zero padding: 605 gives "10:05", 75 gives "01:15", 7 gives
		// "00:07" and a negative value gives "00:00". From 6000 seconds on, the minutes grow to
		// three digits, e.g. "100:00".
		String ssString = "";
		// 当大于59的时候
		if (audioTime > 59) {
			// 当audioTime大于等于600的时候
			if (audioTime / 60 > 9) {
				// 当余数大于9的时候
				if (audioTime % 60 > 9) {
					ssString = String.valueOf(audioTime / 60) + ":"
							+ String.valueOf(audioTime % 60);
				}
				// 当余数大于0而小于等于9时候
				else if (audioTime % 60 > 0 && audioTime % 60 <= 9) {
					ssString = String.valueOf(audioTime / 60) + ":0"
							+ String.valueOf(audioTime % 60);
				}
				// 当余数等于0时候
				else {
					// A whole number of minutes, e.g. 660 seconds, gives "11:00".
					ssString = String.valueOf(audioTime / 60) + ":00";
				}

			}
			// 当audioTime大于等于60而小于600的时候
			else if (audioTime / 60 > 0 && audioTime / 60 <= 9) {
				// 当余数大于9的时候
				if (audioTime % 60 > 9) {
					// Under 600 seconds the minutes get a leading zero.
					ssString = "0" + String.valueOf(audioTime / 60) + ":"
							+ String.valueOf(audioTime % 60);

				}
				// 当余数大于0而小于等于9时候
				else if (audioTime % 60 > 0 && audioTime % 60 <= 9) {
					ssString = "0" + String.valueOf(audioTime / 60) + ":0"
							+ String.valueOf(audioTime % 60);
				}
				// 当余数等于0时候
				else {
					ssString = "0" + String.valueOf(audioTime / 60) + ":00";
				}
			}

		}

		// 当秒数大于9而且小于60时候
		else if (audioTime > 9) {

			// 10 to 59 seconds need no padding, e.g. 42 gives "00:42".
			ssString = "00:" + String.valueOf(audioTime);
		}
		// 当秒数大于等于0而且小于等于9时候
		else if (audioTime <= 9 && audioTime >= 0) {

			ssString = "00:0" + String.valueOf(audioTime);
		}
		// 当小于0时候
		else {
			ssString = "00:00";
		}

		return ssString;
	}

	/**
	 * 获取友盟配置的channel
	 */
	public static String getUmengChannel() {
		// Falls back to "ibuluo" when the package info cannot be read.
		String channel = "ibuluo";
		try {
			ApplicationInfo applicationInfo = BaseApplication.getInstance()
					.getPackageManager()
					.getApplicationInfo("com.solrifen.njau",
							PackageManager.GET_META_DATA);
			// String.valueOf on a missing key yields the text "null" rather than the default; only
			// a NameNotFoundException restores "ibuluo".
			channel = String.valueOf(applicationInfo.metaData
					.get("UMENG_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			channel = "ibuluo";
			e.printStackTrace();
		}
		LogUtil.getLogger().d("UMENG_CHANNEL=" + channel);
		return channel;
	}

	/**
	 * 取得文件大小
	 * 
	 * @param path
	 * @return
	 */
	public static long getFileSize(String path) {
		long fileS = 0;
		try {
			File f = new File(path);
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				try {
					// The byte count reported by available() is taken as the file's size.
					fileS = fis.available();
				} finally {
					fis.close();
				}
			} else {
				System.out.println("文件不存在");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Bytes become whole kilobytes by integer division: 2560 bytes gives 2, and a file under
		// 1024 bytes gives 0, the same as a missing file.
		if (fileS > 0) {
			LogUtil.getLogger().d("---------------fileSize=" + fileS / 1024 + "kb");
			fileS = fileS / 1024;
		}
		return fileS;
	}

	/**
	 * 是否已登录
	 * 
	 * @param prefs
	 * @return
	 */
	public static boolean isLogin(SharedPreferences prefs) {
		LogUtil.getLogger().d("--------prefs==null----------"
				+ (prefs == null));
		if (prefs != null) {
			LogUtil.getLogger().d("--------PreferencesUtil.getUserName(prefs)----------"
							+ PreferencesUtil.getUserName(prefs));
			LogUtil.getLogger().d("--------PreferencesUtil.getUserPwd(prefs)----------"
					+ (PreferencesUtil.getToken(prefs) != null));
		}
		// Logged in means both the user name and the token pass isNotEmpty; the token itself is
		// only logged as present or absent.
		if (prefs != null
				&& ManyUtils.isNotEmpty(PreferencesUtil.getUserName(prefs))
				&& ManyUtils.isNotEmpty(PreferencesUtil.getToken(prefs))) {
			return true;
		}
		return false;
	}

	/**
	 * 跳到登录界面
	 * 
	 * @param intent
	 * @param context
	 * @param mClass
	 */
	public static void toLoginActivity(Intent intent, Context context,
			Class mClass) {
		// The screen to resume after login travels inside an IntentEntity under "className". The
		// caller's intent is reused, so any extras it already holds go along.
		intent.setClass(context, LoginActivity.class);
		IntentEntity ie = new IntentEntity();
		List<Class> la = new ArrayList<Class>();
		la.add(mClass);
		ie.setActivityList(la);
		intent.putExtra("className", ie);
		context.startActivity(intent);
	}

	/**
	 * 跳到登录界面
	 * 
	 * @param intent
	 * @param context
	 * @param mClass
	 */
	public static void toLoginActivityForReslut(Intent intent, Context context,
			Class mClass, int requestCode) {
		intent.setClass(context, LoginActivity.class);
		IntentEntity ie = new IntentEntity();
		List<Class> la = new ArrayList<Class>();
		la.add(mClass);
		ie.setActivityList(la);
		intent.putExtra("className", ie);
		// The context must be an Activity here, because startActivityForResult is called on it;
		// hasResult and requestCode are also put as extras.
		intent.putExtra("hasResult", true);
		intent.putExtra("requestCode", requestCode);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * 
	 * @param params
	 *            请求参数
	 * @param context
	 *            跳转activity
	 * @param mClass
	 *            目标activity
	 * @param request
	 *            true 目标activity需要发送请求，false不需要发送请求
	 * @param requestUrl
	 *            请求url
	 * @param ajaxCallBack
	 *            请求回调
	 */
	public static void toLoginActivity(AjaxParams params, UMActivity context,
			Class mClass, boolean request, String requestUrl,
			AjaxCallBack<String> ajaxCallBack) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		IntentEntity ie = new IntentEntity();
		List<Class> la = new ArrayList<Class>();
		la.add(mClass);
		ie.setActivityList(la);
		// The pending request URL and params are saved on the calling UMActivity before the login
		// screen opens.
		context.saveRequest(requestUrl, params);
		intent.putExtra("className", ie);
		intent.putExtra("SEND_REQUEST", request);
		context.startActivity(intent);

	}

	/**
	 * 
	 * @param context
	 *            跳转activity
	 * @param mClass
	 *            目标activity
	 * @param request
	 *            true 目标activity需要发送请求，false不需要发送请求
	 * @param auto
	 */
	public static void toLoginActivity(FinalActivity context, Class mClass,
			boolean request, boolean auto) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		IntentEntity ie = new IntentEntity();
		List<Class> la = new ArrayList<Class>();
		la.add(mClass);
		ie.setActivityList(la);
		intent.putExtra("className", ie);
		intent.putExtra("SEND_REQUEST", request);
		// Uses the same IntentEntity hand-off as the other overloads, plus an auto flag; nothing
		// is saved for a later request.
		intent.putExtra("auto", auto);
		context.startActivity(intent);

	}

	/**
	 * 组装上传url
	 * 
	 * @param sid
	 * @return
	 */
	public static String getUploadFileUrl(String sid) {
		String sync = "0";

		// E.g. sid "abc" gives "/file/sid/abc/flagTemp/0/"; the flag segment is always 0.
		return "/file/sid/" + sid + "/flagTemp/" + sync + "/";
	}

	/**
	 * Opens the screen for an item type: "1" post details, "2" movement details, "3" topic, "4"
	 * album, "5" group, "6" handed to DynamicUtil, "7" live details, "9" a WebView; any other
	 * value does nothing. In the intent-based branches, resource is put under itemURL and again
	 * under a branch-specific key such as idPost or idCircle, with recordType as idObject.
	 */
	public static void toActivity(String itemType, Context context,
			String recordType, String resource) {
		Intent intent = new Intent();
		intent.putExtra("itemURL", resource);
		if ("1".equals(itemType)) {
			intent.setClass(context, DynamicDetailsForListActivity.class);
			intent.putExtra("idObject", recordType);
			intent.putExtra("source", "1");
			intent.putExtra("idName", "idPost");
			intent.putExtra("idPost", resource);
			intent.putExtra("isCricle", true);
			context.startActivity(intent);

			// The context must be an Activity; when it is embedded as a child, the transition is
			// applied to its parent instead.
			if (((Activity) context).isChild()) {
				((Activity) context)
						.getParent()
						.overridePendingTransition(2130968588,
								2130968589);
			} else {
				((Activity) context).overridePendingTransition(
						2130968588, 2130968589);
			}

		} else if ("2".equals(itemType)) {
			intent.putExtra("idObject", recordType);
			intent.putExtra("source", "1");
			intent.setClass(context, MovementDetailActivity.class);
			intent.putExtra("idActivity", resource);
			context.startActivity(intent);

			if (((Activity) context).isChild()) {
				((Activity) context)
						.getParent()
						.overridePendingTransition(2130968588,
								2130968589);
			} else {
				((Activity) context).overridePendingTransition(
						2130968588, 2130968589);
			}
		} else if ("3".equals(itemType)) {
			intent.putExtra("idObject", recordType);
			intent.putExtra("source", "1");
			intent.putExtra("idSubject", resource);
			intent.setClass(context, SelectedTopicActivity.class);
			context.startActivity(intent);

			if (((Activity) context).isChild()) {
				((Activity) context)
						.getParent()
						.overridePendingTransition(2130968588,
								2130968589);
			} else {
				((Activity) context).overridePendingTransition(
						2130968588, 2130968589);
			}

		} else if ("4".equals(itemType)) {
			intent.putExtra("idObject", recordType);
			intent.putExtra("source", "1");
			intent.putExtra("idAlbum", resource);
			intent.setClass(context, SelectedAlbumActivity.class);
			context.startActivity(intent);

			if (((Activity) context).isChild()) {
				((Activity) context)
						.getParent()
						.overridePendingTransition(2130968588,
								2130968589);
			} else {
				((Activity) context).overridePendingTransition(
						2130968588, 2130968589);
			}

		} else if ("5".equals(itemType)) {
			intent.putExtra("idObject", recordType);
			intent.putExtra("idCircle", resource);
			intent.putExtra("source", "1");
			intent.setClass(context, GroupDetailActivity.class);
			context.startActivity(intent);

			if (((Activity) context).isChild()) {
				((Activity) context)
						.getParent()
						.overridePendingTransition(2130968588,
								2130968589);
			} else {
				((Activity) context).overridePendingTransition(
						2130968588, 2130968589);
			}
		} else if ("6".equals(itemType)) {
			// This branch starts no intent of its own and plays no transition here, so the itemURL
			// extra set above goes unused.
			DynamicUtil.startActivity(context, resource, "1",
					recordType);
		} else if ("9".equals(itemType)) {
			intent.putExtra("idObject", recordType);
			intent.putExtra("source", "1");
			intent.putExtra("url", resource);
			intent.setClass(context, WebViewActivity.class);
			context.startActivity(intent);

			if (((Activity) context).isChild()) {
				((Activity) context)
						.getParent()
						.overridePendingTransition(2130968588,
								2130968589);
			} else {
				((Activity) context).overridePendingTransition(
						2130968588, 2130968589);
			}
		} else if ("7".equals(itemType)) {
			// Unlike the other intent-based branches, no source extra is put for live details.
			intent.putExtra("idObject", recordType);
			intent.putExtra("url", resource);
			intent.setClass(context, LiveDetailActivity.class);
			context.startActivity(intent);
			if (((Activity) context).isChild()) {
				((Activity) context)
						.getParent()
						.overridePendingTransition(2130968588,
								2130968589);
			} else {
				((Activity) context).overridePendingTransition(
						2130968588, 2130968589);
			}
		}

	}
}
