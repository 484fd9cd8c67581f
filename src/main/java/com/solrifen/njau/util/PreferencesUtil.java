/*
 * Static helpers that read and write fixed keys in a SharedPreferences object the caller supplies,
 * with each setter saving through commit(). Each getter has its own default for a missing key: an
 * empty string, "0", true or false, "480"/"320", or 0. File timestamps go to a separate
 * "sharepredata" file that is opened from a Context. Version-check data is saved as a group of
 * keys and rebuilt into a new VersionEntity by getCheckVersion. The class also holds one
 * RecordInfoEntity in a static field, only in memory.
 */
package com.solrifen.njau.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solrifen.njau.activity.main.VersionEntity;
import com.solrifen.njau.common.data.entity.RecordInfoEntity;

/**
 * PreferencesUtil.java定义了一些SharePreferences的简单操作
 */
public class PreferencesUtil {
	/**
	 * Shared by the whole process and null until setRecordInfoInstance is called; it is kept only
	 * in memory.
	 */
	public static RecordInfoEntity recordInfo = null;

	public static String getIMEI(SharedPreferences prefs) {
		// Returns an empty string when no IMEI has been saved.
		return prefs.getString("imei", "");
	}

	public static void saveIMEI(SharedPreferences prefs, String mImei) {
		Editor edit = prefs.edit();
		edit.putString("imei", mImei);
		// commit() writes synchronously and returns a success flag, which this setter and every
		// other one here ignores.
		edit.commit();
	}

	/**
	 * @param prefs
	 * @return sound
	 */
	public static boolean getSound(SharedPreferences prefs) {
		// Sound defaults to on when never saved, while vibration below defaults to off.
		return prefs.getBoolean("sound", true);
	}

	public static void saveSound(SharedPreferences prefs, boolean flag) {
		Editor edit = prefs.edit();
		edit.putBoolean("sound", flag);
		edit.commit();
	}

	/**
	 * @param prefs
	 * @return 是否振动
	 */
	public static boolean getVibration(SharedPreferences prefs) {
		return prefs.getBoolean("vibration", false);
	}

	public static void saveVibration(SharedPreferences prefs, boolean flag) {
		Editor edit = prefs.edit();
		edit.putBoolean("vibration", flag);
		edit.commit();
	}

	/**
	 * @param prefs
	 * @return 用户名
	 */
	public static String getUserName(SharedPreferences prefs) {
		return prefs.getString("userName", "");
	}

	public static void saveUserName(SharedPreferences prefs, String mUserName) {
		Editor edit = prefs.edit();
		edit.putString("userName", mUserName);
		edit.commit();
	}

	/**
	 * @param prefs
	 * @return token
	 */
	public static String getToken(SharedPreferences prefs) {
		// The token is stored under the key "userPwd", so saveToken and getToken must keep using
		// that same key.
		return prefs.getString("userPwd", "");
	}

	public static void saveToken(SharedPreferences prefs, String mUserPwd) {
		Editor edit = prefs.edit();
		edit.putString("userPwd", mUserPwd);
		edit.commit();
	}

	/**
	 * @param prefs
	 * @return login type
	 */
	public static String getLoginType(SharedPreferences prefs) {
		return prefs.getString("login_type", "");
	}

	public static void saveLoginType(SharedPreferences prefs, String login_type) {
		Editor edit = prefs.edit();
		edit.putString("login_type", login_type);
		edit.commit();
	}

	/**
	 * 
	 * @param prefs
	 * @return 是否注册校园
	 */
	public static String getIsTermReg(SharedPreferences prefs) {
		// The default is the string "0", not an empty string; saveIsTermReg stores whatever string
		// it is given.
		return prefs.getString("isTermReg", "0");
	}

	public static void saveIsTermReg(SharedPreferences prefs, String isTermReg) {
		Editor edit = prefs.edit();
		edit.putString("isTermReg", isTermReg);
		edit.commit();
	}

	/**
	 * 
	 * @param prefs
	 * @return 是否注册用户
	 */
	public static String getIsUserReg(SharedPreferences prefs) {
		// Like isTermReg, this is a string flag that defaults to "0" when missing.
		return prefs.getString("isUserReg", "0");
	}

	public static void saveIsUserReg(SharedPreferences prefs, String isUserReg) {
		Editor edit = prefs.edit();
		edit.putString("isUserReg", isUserReg);
		edit.commit();
	}

	public static void saveGroupType(SharedPreferences prefs, int groupType) {
		Editor edit = prefs.edit();
		// Stored as an int under "groupType".
		edit.putInt("groupType", groupType);
		edit.commit();
	}

	/**
	 * 跳转页保存跳转 路径
	 * 
	 * @param prefs
	 * @param ADPath
	 */
	public static void saveADPath(SharedPreferences prefs, String ADPath) {
		Editor edit = prefs.edit();
		edit.putString("ADPath", ADPath);
		edit.commit();
	}

	/**
	 * 获取跳转路径
	 */
	public static String getADPath(SharedPreferences prefs) {
		return prefs.getString("ADPath", "");
	}

	/**
	 * 记录是否直接关闭
	 * 
	 * @param prefs
	 * @param isCloseAD
	 */
	public static void isCloseAD(SharedPreferences prefs, String isCloseAD) {
		// Despite its name this method writes the value under "AD_IS_CLOSE"; getIsCloseAD reads it
		// back and returns "" when it is unset.
		Editor edit = prefs.edit();
		edit.putString("AD_IS_CLOSE", isCloseAD);
		edit.commit();
	}

	/**
	 * 获取是否直接关闭
	 */
	public static String getIsCloseAD(SharedPreferences prefs) {
		return prefs.getString("AD_IS_CLOSE", "");
	}

	public static void saveUserNumber(SharedPreferences settings, boolean value) {
		// Logs the value before writing it.
		LogUtil.getLogger().d("saveUserNumber----------"+value);
		SharedPreferences.Editor editor = settings.edit();
		// The key "new_login_btn" differs from the method name; getUserNumber reads the same key
		// and returns false when it is missing.
		editor.putBoolean("new_login_btn", value); //true代表新登陆按钮的文字
		editor.commit();
	}

	public static boolean getUserNumber(SharedPreferences settings) {
		return settings.getBoolean("new_login_btn", false);
	}

	public static void setMovementUserName(SharedPreferences prefs,
			String userName) {
		Editor edit = prefs.edit();
		edit.putString("join_movement_user_name", userName);
		edit.commit();
	}

	public static String getMovementUserName(SharedPreferences prefs) {
		return prefs.getString("join_movement_user_name", "");
	}

	public static void setMovementTel(SharedPreferences prefs, String tel) {
		Editor edit = prefs.edit();
		edit.putString("join_movement_tel", tel);
		edit.commit();
	}

	public static String getMovementTel(SharedPreferences prefs) {
		return prefs.getString("join_movement_tel", "");
	}

	public static void setMovementQQ(SharedPreferences prefs, String qq) {
		Editor edit = prefs.edit();
		edit.putString("join_movement_qq", qq);
		edit.commit();
	}

	public static void setMovementEmail(SharedPreferences prefs, String email) {
		Editor edit = prefs.edit();
		edit.putString("join_movement_email", email);
		edit.commit();
	}

	public static void setMovementAddress(SharedPreferences prefs,
			String address) {
		Editor edit = prefs.edit();
		edit.putString("join_movement_address", address);
		edit.commit();
	}

	public static String getMovementAddress(SharedPreferences prefs) {
		return prefs.getString("join_movement_address", "");
	}

	public static void setScreenHeight(SharedPreferences prefs, String height) {
		Editor edit = prefs.edit();
		edit.putString("screen_height", height);
		edit.commit();
	}

	public static String getScreenHeight(SharedPreferences prefs) {
		// Screen size is kept as strings, and a missing key returns "480" for height and "320" for
		// width, so callers must parse the result.
		return prefs.getString("screen_height", "480");
	}

	public static void setScreenWidth(SharedPreferences prefs, String width) {
		Editor edit = prefs.edit();
		edit.putString("screen_width", width);
		edit.commit();
	}

	public static String getScreenWidth(SharedPreferences prefs) {
		return prefs.getString("screen_width", "320");
	}

	public static boolean getAttentionFriends(SharedPreferences prefs) {
		// Defaults to true when it was never set.
		return prefs.getBoolean("attention_friends", true);
	}

	public static void setAttentionFriends(SharedPreferences prefs,
			boolean shareFriends) {
		Editor edit = prefs.edit();
		edit.putBoolean("attention_friends", shareFriends);
		edit.commit();
	}

	public static void setUserSource(SharedPreferences prefs, String userSource) {
		Editor edit = prefs.edit();
		edit.putString("user_source", userSource);
		edit.commit();
	}
	public static int getNewDynamic(SharedPreferences prefs){
		// Counters default to 0 when nothing is stored, and the paper-fly count below does the
		// same.
		return prefs.getInt("user_dynamic", 0);
	}
	public static void setNewDynamic(SharedPreferences prefs, int userDynamic) {
		Editor edit = prefs.edit();
		edit.putInt("user_dynamic", userDynamic);
		edit.commit();
	}
	
	public static int getNewPaperFly(SharedPreferences prefs){
		return prefs.getInt("user_paperfly", 0);
	}
	public static void setNewPaperFly(SharedPreferences prefs, int userPaperfly) {
		Editor edit = prefs.edit();
		edit.putInt("user_paperfly", userPaperfly);
		edit.commit();
	}
	
	public static void setPostFlipe(SharedPreferences prefs, boolean postFlipe){
		Editor edit = prefs.edit();
		edit.putBoolean("post_flipe", postFlipe);
		edit.commit();
	}
	
	public static void setRecordInfoInstance(RecordInfoEntity mrie,SharedPreferences prefs){
		// Only the static field is set, so the entity lasts as long as the process and is not
		// written to preferences.
		recordInfo = mrie;
	}
	/**
	 * 保存图片设置的link
	 * @param prefs
	 * @param ADPath
	 */
	public static void saveImgPath(SharedPreferences prefs, String ADPath) {
		Editor edit = prefs.edit();
		edit.putString("ImgPath", ADPath);
		edit.commit();
	}
	//获取图片路径
	public static String getImgPath(SharedPreferences prefs) {
		return prefs.getString("ImgPath", "");
	}
	
	//保存文件时间戳
	public static void saveTimeStamp(Context co, String key, String value) {
		// Mode 0 is Context.MODE_PRIVATE; the caller picks the key inside the "sharepredata" file.
		SharedPreferences settings = co.getSharedPreferences("sharepredata", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	//获取文件时间戳
	public static String getTimeStamp(Context co, String key) {
		SharedPreferences settings = co.getSharedPreferences("sharepredata", 0);
		// Returns the string "0" when no timestamp has been saved under this key.
		return settings.getString(key, "0");
	}
	
	//保存版本更新信息
	public static void setCheckVersion(SharedPreferences prefs, VersionEntity ve) {
		Editor edit = prefs.edit();
		// An upgradeType of "0" clears the five strings to "" and sets isNewVersion to 0; any
		// other value copies the entity's fields and sets isNewVersion to 1.
		if (ve.getUpgradeType().equals("0")) {
			edit.putString("upgradeType", "");
			edit.putString("versionName", "");
			edit.putString("apkSize", "");
			edit.putString("upgradeURI", "");
			edit.putString("upgradeDesc", "");
			edit.putInt("isNewVersion", 0);
		} else {
			edit.putString("upgradeType", ve.getUpgradeType());
			edit.putString("versionName", ve.getVersionName());
			edit.putString("apkSize", ve.getApkSize());
			edit.putString("upgradeURI", ve.getUpgradeURI());
			edit.putString("upgradeDesc", ve.getUpgradeDesc());
			edit.putInt("isNewVersion", 1);
		}
		// All the version keys are saved in one commit, so they are stored together.
		edit.commit();
	}
	
	//获取版本更新信息
	public static VersionEntity getCheckVersion(SharedPreferences prefs) {
		// After a "0" save, the rebuilt entity has upgradeType "" (not "0") and isNewVersion 0.
		VersionEntity ve = new VersionEntity();
		ve.setApkSize(prefs.getString("apkSize", ""));
		ve.setIsNewVersion(prefs.getInt("isNewVersion", 0));
		ve.setUpgradeDesc(prefs.getString("upgradeDesc", ""));
		ve.setUpgradeType(prefs.getString("upgradeType", ""));
		ve.setUpgradeURI(prefs.getString("upgradeURI", ""));
		ve.setVersionName(prefs.getString("versionName", ""));
		return ve;
	}
}
