package com.solrifen.njau.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.solrifen.njau.activity.registerAndlogin.IAdapter;
import com.solrifen.njau.common.gallery.ToastUtil;
import com.solrifen.njau.common.widget.ScoureToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide values shared between screens, and small toast and dialog helpers.
 */
public class Constants {
	// Folder for pictures taken, cropped or scaled before upload; ends with "/"
	public static final String MOBILE_TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/njau/temp/";
	// Full path of the last picture handed to the camera; null until one is taken
	public static String strImgPath = null;

	// Every open activity, oldest first
	public static List<Activity> activityList = new ArrayList<Activity>();

	// Tabs last shown
	public static int currentTab = 0;
	public static int collectTab = 0;
	public static int movementType = 1;

	// Counters of the logged-in user's page
	public static int COLLECT_NO = 0;
	public static int MOVEMENT_NO = 0;
	public static int COMMENT_NO = 0;
	public static int fansNum = 0;
	public static int attentionNum = 0;

	// Last known position and its address
	public static double LATITUDE = 0;
	public static double LONGITUDE = 0;
	public static String NOW_ADDRESS = "";

	// The logged-in user's profile as last shown
	public static String USERIMAGEHEADURL = "";
	public static String USERNOTE = "";
	public static String USERSEX = "";
	public static String USERSCHOOL = "";
	public static String USERNAME = "";
	// Remark given to the user whose page is open
	public static String USERNAMEREMARK = "";

	public static String postType = "";
	// Collection counts, as the server sends them
	public static String numFavoriteSubject = "";
	public static String numFavoritePost = "";
	public static String activityCount = "";

	// Reload requests between screens
	public static boolean refreshCircleHomePage = false;
	public static boolean refreshLive = false;
	// Ask again for the unfinished profile until the user says later
	public static boolean noteAgain = true;
	// True until the main screen has opened once since login
	public static boolean isFirst = true;

	public static void showShortToast(Context context, String msg) {
		ToastUtil.showShortToast(context, msg);
	}

	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Points toast after a comment: the message in the score toast's highlighted part.
	 * context must be an Activity.
	 */
	public static void showCommentToast(Context context, String msg) {
		new ScoureToast(context, "", msg, "");
		ScoureToast.ShowToast(context, "", Gravity.CENTER_VERTICAL, 0);
	}

	/**
	 * A dialog with a list of the adapter's rows; a row click goes to listener.
	 */
	public static Dialog getInstituteDialog(Context context, OnItemClickListener listener, IAdapter adapter) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		dialog.setContentView(listView);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
