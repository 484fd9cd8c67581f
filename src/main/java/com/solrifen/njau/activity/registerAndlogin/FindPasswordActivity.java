/*
 * Sends the account number the user typed to the password-reset endpoint and shows where the reset
 * mail went. The submit click checks the input and connectivity, shows the shared progress dialog
 * and posts the request. UMActivity then routes the answer to onHttpRequestSuccess, which matches
 * it by URL, dismisses the dialog and fills the result text. The result line is hidden before each
 * request so an earlier answer does not linger while a new one is pending.
 */
package com.solrifen.njau.activity.registerAndlogin;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.ManyUtils;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 找回密码: asks the university sign-in service to send a password reset for a
 * student/staff number or a freshman's exam number.
 */
public class FindPasswordActivity extends UMActivity {

	/**
	 * Relative path that is also the key the success callback uses to recognise this request's
	 * answer, so both uses must stay identical.
	 */
	private static final String FIND_PASSWORD_URL = "/njauYouth/findPassword";

	private BaseApplication base;
	private EditText accountEdit;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_password);
		base = (BaseApplication) getApplication();

		Button leftBtn = (Button) findViewById(R.id.find_password_left_btn);
		leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
		accountEdit = (EditText) findViewById(R.id.find_password_account_edit);
		resultText = (TextView) findViewById(R.id.find_password_result_text);
		Button submitBtn = (Button) findViewById(R.id.find_password_submit_btn);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so an input of only spaces counts as empty and is refused before any
				// request is sent.
				String account = accountEdit.getText().toString().trim();
				if (account.length() == 0) {
					Constants.showShortToast(FindPasswordActivity.this, "请输入学号/教工号或考生号");
					return;
				}
				if (!ManyUtils.hasNetWork(FindPasswordActivity.this)) {
					Constants.showShortToast(FindPasswordActivity.this, "暂时无网络");
					return;
				}
				resultText.setVisibility(View.GONE);
				base.showProgressDialog(FindPasswordActivity.this);
				AjaxParams params = new AjaxParams();
				params.put("username", account);
				post(FIND_PASSWORD_URL, params);
			}
		});
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// Answers to every request made through UMActivity arrive here; only the one for this URL
		// is handled.
		if (url.equals(FIND_PASSWORD_URL)) {
			base.dismissProgressDialog();
			// A refusal is toasted by UMActivity; on success the service says where the reset went
			if ("1".equals(state)) {
				try {
					JSONObject json = new JSONObject(data);
					// JSONObject.isNull is true for a missing key as well as a null value, so
					// either case falls back to the generic wording 你的邮箱; otherwise the sentence
					// names the returned address.
					resultText.setText("重置密码的邮件已发送至" + (json.isNull("mail") ? "你的邮箱" : json.getString("mail")) + "，请查收。");
					resultText.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
