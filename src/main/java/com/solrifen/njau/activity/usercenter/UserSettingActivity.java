/*
 * Builds the settings menu. Each row is wired through open to start its screen with a slide-in
 * transition, and the account info is requested once on create. The reply fills hasPassword. The
 * password row reads it when tapped, not when wired, so a tap before the reply arrives passes "".
 * The right title button leaves for the home screen through ManyUtils.toHome.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.ManyUtils;

import org.json.JSONObject;

/**
 * 设置：the user centre's settings menu. Each row opens one settings screen.
 */
public class UserSettingActivity extends UMActivity {

	private static final String GET_ACCOUNT_INFO = "/sid/userCenterService/vid/getAccountInfo";

	private Button titleLeft, titleRight;
	private TextView title;
	/**
	 * "0" when the account has no password yet (the password screen then hides the old-password
	 * field); "" until the account info has answered.
	 */
	private String hasPassword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_setting);
		acceptCommentShowAble();

		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleRight = (Button) findViewById(R.id.titleRight);
		title = (TextView) findViewById(R.id.title);
		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		titleRight.setBackgroundResource(R.drawable.com_ic_home_ttb_btn);
		title.setText("设置");

		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManyUtils.toHome();
			}
		});
		open(R.id.user_setting_notice, UserNoticeSettingActivity.class, null);
		open(R.id.user_setting_private, UserPrivateSettingActivity.class, null);
		open(R.id.user_setting_password, UserPasswordSettingActivity.class, null);
		// Both of these rows open UserMedalActivity. Only the "which" extra, "medalIntroduce" or
		// "vIntroduce", tells that screen which introduction to show.
		open(R.id.user_setting_medal, UserMedalActivity.class, "medalIntroduce");
		open(R.id.user_setting_certify, UserMedalActivity.class, "vIntroduce");
		open(R.id.user_setting_about, AboutActivity.class, null);

		get(GET_ACCOUNT_INFO);
	}

	// A row that starts the screen; which is the medal screen's "which" extra
	private void open(int rowId, final Class<?> screen, final String which) {
		// screen and which are final so the anonymous listener can capture them. Each row gets its
		// own listener holding its own pair.
		findViewById(rowId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingActivity.this, screen);
				if (which != null) {
					intent.putExtra("which", which);
				}
				// Class objects are compared by identity, which holds here because a class has one
				// Class object in the app's loader. Other screens never receive hasPassword.
				if (screen == UserPasswordSettingActivity.class) {
					intent.putExtra("hasPassword", hasPassword);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// Replies for other urls or with another state leave hasPassword as it was. A missing or
		// null key sets it to "".
		if (url.equals(GET_ACCOUNT_INFO) && "1".equals(state)) {
			try {
				JSONObject json = new JSONObject(data);
				hasPassword = json.isNull("hasPassword") ? "" : json.getString("hasPassword");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
