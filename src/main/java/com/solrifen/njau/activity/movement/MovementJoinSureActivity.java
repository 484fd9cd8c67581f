/*
 * Collects one user's sign-up details for an event and submits them. onCreate fills the fields
 * from the intent; name, phone and address fall back to values saved by an earlier successful
 * submit. submit checks the two required fields and posts the form, and onHttpRequestSuccess saves
 * all five fields and updates static fields of other screens before closing.
 */
package com.solrifen.njau.activity.movement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.usercenter.UserMovementActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.PreferencesUtil;

import net.tsz.afinal.http.AjaxParams;

/**
 * The sign-up form of an event that asks for the joiner's details (methodJoin "2"). In:
 * "idActivity", "realName", "tel", "address", "coast" (the fee), "qq", "email".
 */
public class MovementJoinSureActivity extends UMActivity {

	private static final String JOIN = "/sid/activityService/vid/postJoinActivityInfo";

	private BaseApplication base;
	private SharedPreferences prefs;
	private String idActivity = "";
	private EditText realName, tel, address, qq, email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_movement_join_sure);
		base = (BaseApplication) getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// extra never returns null, which the length checks below rely on.
		idActivity = extra("idActivity");

		((TextView) findViewById(R.id.com_title)).setText("报名信息");
		Button back = (Button) findViewById(R.id.com_title_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		realName = (EditText) findViewById(R.id.join_sure_name);
		tel = (EditText) findViewById(R.id.join_sure_tel);
		address = (EditText) findViewById(R.id.join_sure_address);
		qq = (EditText) findViewById(R.id.join_sure_qq);
		email = (EditText) findViewById(R.id.join_sure_email);
		// The details the server has, else those last typed here
		realName.setText(orSaved(extra("realName"), PreferencesUtil.getMovementUserName(prefs)));
		tel.setText(orSaved(extra("tel"), PreferencesUtil.getMovementTel(prefs)));
		address.setText(orSaved(extra("address"), PreferencesUtil.getMovementAddress(prefs)));
		// QQ and email come only from the intent; the values saved on success are not read back
		// here.
		qq.setText(extra("qq"));
		email.setText(extra("email"));
		String cost = extra("coast");
		((TextView) findViewById(R.id.join_sure_cost)).setText("费用：" + (cost.length() == 0 || "0".equals(cost) ? "免费" : cost + "元"));

		findViewById(R.id.join_sure_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private String extra(String name) {
		String v = getIntent().getStringExtra(name);
		return v == null ? "" : v;
	}

	private static String orSaved(String given, String saved) {
		// Keeps the intent value unless it is empty, e.g. an empty "tel" extra with a saved number
		// shows the saved one.
		return given.length() > 0 ? given : saved;
	}

	private void submit() {
		// Name and phone must be non-blank after trimming; address, QQ and email may be empty.
		if (realName.getText().toString().trim().length() == 0) {
			CustomToast.ShowToast(this, "请填写真实姓名", Gravity.BOTTOM, 0, 50);
			return;
		}
		if (tel.getText().toString().trim().length() == 0) {
			CustomToast.ShowToast(this, "请填写联系电话", Gravity.BOTTOM, 0, 50);
			return;
		}
		// Shown only once validation passes, so a rejected form opens no dialog.
		base.showProgressDialog(this);
		AjaxParams params = new AjaxParams();
		params.put("idActivity", idActivity);
		// Each field is trimmed before sending, the same way it is trimmed before being saved on
		// success.
		params.put("realName", realName.getText().toString().trim());
		params.put("tel", tel.getText().toString().trim());
		params.put("address", address.getText().toString().trim());
		params.put("qq", qq.getText().toString().trim());
		params.put("email", email.getText().toString().trim());
		post(JOIN, params);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(JOIN)) {
			base.dismissProgressDialog();
			// For any other state the dialog closes but the form stays open with its text, so the
			// user can submit again.
			if ("1".equals(state)) {
				// The server's message is shown only when it is non-empty.
				if (msg.length() > 0) {
					CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 50);
				}
				// Kept for the next form
				PreferencesUtil.setMovementUserName(prefs, realName.getText().toString().trim());
				PreferencesUtil.setMovementTel(prefs, tel.getText().toString().trim());
				PreferencesUtil.setMovementAddress(prefs, address.getText().toString().trim());
				PreferencesUtil.setMovementQQ(prefs, qq.getText().toString().trim());
				PreferencesUtil.setMovementEmail(prefs, email.getText().toString().trim());
				// As after a plain join: the detail screen redraws from isJoin when it comes back
				MovementDetailActivity.isJoin = "1";
				Constants.MOVEMENT_NO++;
				UserMovementActivity.quit = true;
				finish();
			}
		}
	}
}
