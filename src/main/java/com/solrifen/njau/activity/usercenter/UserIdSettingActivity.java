/*
 * Lets the user type a personal ID, checks it on the device against a pattern, and posts it only
 * when it passes, with a progress dialog covering the request. On a state "1" reply it shows the
 * server's message if there is one, clears Constants.noteAgain, asks the user centre to reload its
 * home page and closes. Any other state only closes the dialog and leaves the screen open for
 * another try.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.StringStyleCheck;

import net.tsz.afinal.http.AjaxParams;

/**
 * 设置个人ID: opened from the user centre's prompt while the profile is unfinished
 * (flagFinish "0"). The ID is set once.
 */
public class UserIdSettingActivity extends UMActivity {

	private static final String SAVE_USER_ID = "/sid/userCenterService/vid/saveUserId";

	private Button titleLeft, titleRight;
	private TextView title;
	private EditText idEdit;
	private BaseApplication base;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_id_setting);
		acceptCommentShowAble();
		base = (BaseApplication) getApplication();

		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleRight = (Button) findViewById(R.id.titleRight);
		title = (TextView) findViewById(R.id.title);
		idEdit = (EditText) findViewById(R.id.user_id_edit);
		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		titleRight.setBackgroundResource(R.drawable.user_ic_save_ttb);
		title.setText("设置个人ID");

		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// The text is trimmed before the check, so outer spaces do not count toward the 4 to 16.
		// For example, " ab_1 " is sent as "ab_1".
		String id = idEdit.getText().toString().trim();
		// 4 to 16 letters, digits or underscores
		if (!StringStyleCheck.checkStringStyle(id, "^[a-zA-Z0-9_]{4,16}$")) {
			CustomToast.ShowToast(this, "个人ID须为4-16位字母、数字或下划线", Gravity.BOTTOM, 0, 50);
			return;
		}
		// The dialog is dismissed when the SAVE_USER_ID reply arrives, before its state is looked
		// at.
		base.showProgressDialog(this);
		AjaxParams params = new AjaxParams();
		params.put("idUser", id);
		post(SAVE_USER_ID, params);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(SAVE_USER_ID)) {
			base.dismissProgressDialog();
			if ("1".equals(state)) {
				// An empty server message shows no toast. The screen still closes.
				if (msg.length() > 0) {
					CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 50);
				}
				// No more prompts; the user centre reloads its index (flagFinish)
				Constants.noteAgain = false;
				sendBroadcast(new Intent("njauaction_refresh_usercenter_homepage"));
				finish();
			}
		}
	}
}
