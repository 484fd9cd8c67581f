/*
 * Lets the user set a new password, optionally entering the old one, checks the two new entries
 * locally and posts them to the account service. When the intent extra "hasPassword" is exactly
 * "0", findView hides the old-password field. The OK listener reads the three fields, runs its
 * checks in order and calls updatePassWord only when all of them pass. onHttpRequestSuccess
 * handles the reply, clearing the stored token and closing the screen on success.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.PreferencesUtil;
import com.solrifen.njau.util.StringStyleCheck;

import net.tsz.afinal.http.AjaxParams;

/*
 * 用户密码信息Activity
 */

public class UserPasswordSettingActivity extends UMActivity {

	private Button okButton;
	private Button cancelButton;
	
	private EditText edit1;
	private EditText edit2;
	private EditText edit3;	
	/**
	 * Read from edit1 on OK even when edit1 is hidden.
	 */
	private String oldPassword = "";
	private String newPassword = "";
	
	private BaseApplication base;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercenter_ps_setting_view);
		acceptCommentShowDisable();
		
		base = (BaseApplication)getApplication();
		findView();
		addListener();
	}
//网络请求service/vid/saveAccountInfo
	private void updatePassWord(){
		// Dismissed in onHttpRequestSuccess when the save reply arrives.
		base.showProgressDialog(this);
		AjaxParams params = new AjaxParams();
		params.put("password",oldPassword);
		params.put("passwordNew",newPassword);
		post("/sid/userCenterService/vid/saveAccountInfo",params);
	}
	private void findView() {
		
		edit1 = (EditText) findViewById(R.id.pwd_editText_1);
		edit2 = (EditText) findViewById(R.id.pwd_editText_2);
		edit3 = (EditText) findViewById(R.id.pwd_editText_3);
		okButton = (Button) findViewById(R.id.logo_button_ok);
		cancelButton = (Button) findViewById(R.id.logo_button_cancel);
		
		Intent intent = getIntent();
		// A missing extra becomes "", which keeps edit1 visible; only "0" hides it.
		String hasPassword = intent.getStringExtra("hasPassword") == null ? "" : intent.getStringExtra("hasPassword");
		if("0".equals(hasPassword)){
			edit1.setVisibility(View.GONE);
		}
	}

	private void addListener() {
		edit1.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		edit2.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		edit3.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Values are trimmed before any check, so "  abc123  " is validated and sent as
				// "abc123".
				oldPassword = edit1.getText().toString().trim();
				newPassword = edit2.getText().toString().trim();
				String newPasswordAgain = edit3.getText().toString().trim();			
				
				// Checks run in this order: both entries non-empty, letters and digits only,
				// equal, at least 6 characters. The first failure shows its toast and sends
				// nothing. Example: "abc12" entered twice passes the first three checks and fails
				// the length check with user_password_style_3.
				if(newPassword.length() != 0 && newPasswordAgain.length() != 0 ){
					if(StringStyleCheck.checkStringStyle(newPassword, "^[a-zA-Z0-9]+$")
							&& StringStyleCheck.checkStringStyle(newPasswordAgain, "^[a-zA-Z0-9]+$")){
						if(newPassword.equals(newPasswordAgain)){
							if(newPassword.length() >= 6){
								
								updatePassWord();
							}else{
								String message = UserPasswordSettingActivity.this.getString(R.string.user_password_style_3);
								// 80 is the value of Gravity.BOTTOM, the gravity passed explicitly
								// in the reply handler.
								CustomToast.ShowToast(UserPasswordSettingActivity.this, 
										message, 80, 0, 50);
							}
						}else{
							if(newPasswordAgain.length() == 0){
								String message = UserPasswordSettingActivity.this.getString(R.string.user_password_style_1);
								CustomToast.ShowToast(UserPasswordSettingActivity.this, 
										message, 80, 0, 50);
							}
							// The two new entries differ.
							String message = UserPasswordSettingActivity.this.getString(R.string.user_password_style_0);
							CustomToast.ShowToast(UserPasswordSettingActivity.this, 
									message, 80, 0, 50);
						}
					}else{
						String message = UserPasswordSettingActivity.this.getString(R.string.user_password_style_2);
						CustomToast.ShowToast(UserPasswordSettingActivity.this, 
								message, 80, 0, 50);
					}
				}else{
					// Reached when either new entry is empty; an empty new password is reported
					// before an empty confirmation.
					String message = "";
					if(newPassword.length() == 0){
						message = UserPasswordSettingActivity.this.getString(R.string.user_password_style_4);
					}else if(newPasswordAgain.length() == 0){
						message = UserPasswordSettingActivity.this.getString(R.string.user_password_style_1);
					}
					CustomToast.ShowToast(UserPasswordSettingActivity.this, 
							message, 80, 0, 50);
				}						
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				UserPasswordSettingActivity.this.finish();				
			}
		});	
		
	}

	@Override
	protected void onHttpRequestSuccess(Object t, String strUrl,
			String strReturnValue, String strReturnCode, String strResult,
			String strErrorMsg) {
		super.onHttpRequestSuccess(t, strUrl, strReturnValue, strReturnCode, strResult,
								strErrorMsg);
		if(strUrl.equals("/sid/userCenterService/vid/saveAccountInfo")){
			base.dismissProgressDialog();
			// 错误提示
			if ("0".equals(strReturnValue) && strErrorMsg.length() > 0) {
				// A failure with a message ends handling silently and leaves the form open for
				// another attempt.
				return;
			}
			if ("1".equals(strReturnValue)){
				//重新登陆
				SharedPreferences openPrefs = PreferenceManager.getDefaultSharedPreferences(this);	
				PreferencesUtil.saveToken(openPrefs, "");//清空token值
				String message = strErrorMsg;
				// The server message is shown only if it is non-empty; the screen closes either
				// way.
				if (strErrorMsg.length() > 0) {
					CustomToast.ShowToast(this, message, Gravity.BOTTOM, 0, 50);
				}
				UserPasswordSettingActivity.this.finish();	
			}
		}
	}
}
