/*
 * Login screen that takes a student/staff number or an examinee number plus a password, checks
 * them locally, and posts them to /njauYouth/idsLogin. The reply then decides where the app goes
 * next. onCreate fills the form from saved preferences, and if both a user name and a token are
 * stored it sends an auto login right away. userValue, pwdValue and type are shared state:
 * whichever path starts a login sets them, and sendLogin and loginResponse read them later.
 * isRotation records which of the two flipped panels is showing, and so steers the prompts, the
 * saved number flag and the back handling.
 */
package com.solrifen.njau.activity.registerAndlogin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sina.weibo.android.SinaWeiboAuthorize;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.main.MainActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.common.widget.KeyboardLayout;
import com.solrifen.njau.common.widget.MyEdittext;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;
import com.solrifen.njau.util.ScreenUtil;
import com.solrifen.njau.util.StringStyleCheck;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

//登陆界面
public class LoginActivity extends UMActivity {
	Button leftBtn;//左按钮
	TextView middleText;
	public TextView forgetPwdText;
	/**
	 * The plain pair is the number form, the auth pair is the examinee form shown after flipping;
	 * findView gives both pairs lengths 50 and 15 and marks only the second field of each as a
	 * password.
	 */
	public MyEdittext emailEdit, passwordEdit,authEmailEdit,authPasswordEdit;
	public Button loginBtn,authLoginBtn,rightBtn;
	BaseApplication base;
	int count = 0;
	SinaWeiboAuthorize swa;
	/**
	 * These hold what sendLogin posts. On the auto path pwdValue carries the saved token rather
	 * than a typed password.
	 */
	String userValue = "",pwdValue = "";
	RelativeLayout loginLayout,authenticLayout;
	LinearLayout mainLayout;
	SharedPreferences prefs;
	//键盘布局
	private KeyboardLayout keyboardLayout;
	ScrollView scrollView;
	String URL_ACTIVITY_CALLBACK = "https://api.weibo.com/oauth2/default.html",
	CONSUMER_KEY = "YOUR_WEIBO_APP_KEY",CONSUMER_SECRET = "YOUR_WEIBO_APP_SECRET",
	dialogValue = "";
	boolean isClose = false;
	/**
	 * onCreate also sets "auto". sendLogin posts pwdValue under "token" instead of "password" only
	 * for "auto", and loginResponse keeps the stored number flag for it.
	 */
	String type = "ids";//登陆方式：ids/freshMan
	/**
	 * Pixel offset that the keyboard listener scrolls to when the keyboard opens; it is set at the
	 * end of onCreate.
	 */
	private int scrollToY = 0;
	/**
	 * Launching intent. Its extras auto, hasResult, SEND_REQUEST, className and ContentTabIndex
	 * choose where back and a successful login lead; loginResponse creates one if it is null.
	 */
	Intent mIntent = null;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		base = (BaseApplication) getApplication();
		mIntent = getIntent();
		LogUtil.getLogger().d("----------"+(mIntent == null));
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		findView();
		setListener();
		
		isClose = getIntent().getBooleanExtra("isClose",false);
		
		swa = new SinaWeiboAuthorize(this,URL_ACTIVITY_CALLBACK,CONSUMER_KEY,CONSUMER_SECRET);
		
		// The saved number flag is written from isRotation on a successful login. false sends the
		// saved name and token to the number form, true sends them to the examinee form. The
		// password field gets the stored token.
		if(ManyUtils.isNotEmpty(PreferencesUtil.getUserName(prefs))){
			userValue = PreferencesUtil.getUserName(prefs);
        	pwdValue = PreferencesUtil.getToken(prefs);
			if(!PreferencesUtil.getUserNumber(prefs)){//用户填写的学号
				emailEdit.setText(userValue);
				passwordEdit.setText(pwdValue);
			}else{//用户填写的考生号
				authEmailEdit.setText(userValue);
				authPasswordEdit.setText(pwdValue);
			}
		}
		//再判断用户名和token值是否不为空,如果保存在手机中，则用用户名登陆系统
        if (ManyUtils.isNotEmpty(PreferencesUtil.getUserName(prefs)) && ManyUtils.isNotEmpty(PreferencesUtil.getToken(prefs))) {
        	// Auto-login sends the saved token, as the splash screen does. It runs only when both a
        	// user name and a token are stored.
        	type = "auto";
        	sendLogin();
		}
        
        //每次进入登陆界面清除所有来源
        PreferencesUtil.setUserSource(prefs, "");
        // 130 dp converted to pixels by ScreenUtil for the current screen.
        scrollToY = ScreenUtil.dip2px(this, 130);
	}
	private void findView(){
		leftBtn = (Button) findViewById(R.id.leftBtn);
		rightBtn = (Button) findViewById(R.id.rightBtn);
		
		middleText = (TextView) findViewById(R.id.middleText);
		middleText.setText(getResources().getText(R.string.title_login));
		leftBtn.setBackgroundResource(R.drawable.pulish_ic_back_ttb);
		keyboardLayout = (KeyboardLayout) findViewById(R.id.KeyboardLayout);
		forgetPwdText = (TextView) findViewById(R.id.forgetPwdText);
		
		
		//用户名、密码框
		emailEdit = (MyEdittext) findViewById(R.id.emailEdit);
		passwordEdit = (MyEdittext) findViewById(R.id.passwordEdit);
		authEmailEdit = (MyEdittext) findViewById(R.id.authEmailEdit);
		authPasswordEdit = (MyEdittext) findViewById(R.id.authPasswordEdit);
		authLoginBtn = (Button) findViewById(R.id.authLoginBtn);
		emailEdit.setLength(50);
		passwordEdit.setLength(15);
		emailEdit.setIsPassword(false);//用户名不是密码
		passwordEdit.setIsPassword(true);//密码是密码禁止复制
		emailEdit.setHint(getResources().getString(R.string.login_account_hint1));
		passwordEdit.setHint(getResources().getString(R.string.login_password_hint));
		
		authEmailEdit.setHint(getResources().getString(R.string.login_account_hint2));
		authPasswordEdit.setHint(getResources().getString(R.string.login_password_hint));
		
		loginLayout = (RelativeLayout) findViewById(R.id.loginLayout);
		authenticLayout = (RelativeLayout) findViewById(R.id.authenticLayout);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		
		authEmailEdit.setLength(50);
		authPasswordEdit.setLength(15);
		authEmailEdit.setIsPassword(false);//用户名不是密码
		authPasswordEdit.setIsPassword(true);//密码是密码禁止复制
		loginBtn = (Button) findViewById(R.id.loginBtn);
		scrollView = (ScrollView) findViewById(R.id.main);
	}
	private void setListener(){
		// Keyboard show/hide states arrive here and drive the scroll in keyboardListener.
		keyboardLayout.setOnkbdStateListener(keyboardListener);
		rightBtn.setOnClickListener(rightBtnClick);
		
		forgetPwdText.setOnClickListener(forgetPwdBtnClick);
		loginBtn.setOnClickListener(loginBtnClick);
		leftBtn.setOnClickListener(leftBtnClick);
		
		// Examinee login uses type "freshMan". isRotation is already true here, so a successful
		// login saves the number flag as true.
		authLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userValue = authEmailEdit.getText().toString();
				pwdValue = authPasswordEdit.getText().toString();
				type = "freshMan";
				login();
			}
		});
	}
	/**
	 * Only id 9 builds a dialog, an exit confirmation; any other id returns null. Confirming
	 * dismisses it and exits the app through ManyUtils.exitIbuluo, cancelling only dismisses.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		 case 9:
			 CustomDialog.Builder builder = new CustomDialog.Builder(this);
			 builder.setTitle(getResources().getString(R.string.dialog_text_httpfail_remind));
			 builder.setMessage(getResources().getString(R.string.dialog_text_com_exit));
			 builder.setPositiveButton(getResources().getString(R.string.title_ok),
			         new DialogInterface.OnClickListener() {
		         	public void onClick(DialogInterface dialog, int whichButton) {
		         		//退出程序
		         		dismissDialog(9);
		         		ManyUtils.exitIbuluo(LoginActivity.this);
		         	}
			 });
			 builder.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel),
			         new DialogInterface.OnClickListener() {
		         	public void onClick(DialogInterface dialog, int whichButton) {
		         		dismissDialog(9);
		         	}
			 });
			 dialog = builder.create();
			 break;
		 default:
			break;  
		}
		return dialog;
	}
	/**
	 * Back from the examinee panel flips to the number form and returns false without calling
	 * super, so the activity stays open. Otherwise the extras pick one of three ways out: auto
	 * goes home on tab 0, hasResult returns RESULT_CANCELED, and anything else finishes on tab 0.
	 * super.onKeyDown still runs after the switch.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bRet = false ;
        switch ( keyCode )
        {
            case KeyEvent.KEYCODE_BACK :
            	if (isRotation) {
            		isRotation = false;
            		rotationMain();
            		return bRet;
            	}
            	if(mIntent != null && mIntent.getBooleanExtra("auto", false)){
            		LogUtil.getLogger().d("-----------1----------");
            		Constants.currentTab = 0;
            		ManyUtils. toHome();
            	}else if(mIntent!=null&&mIntent.getBooleanExtra("hasResult", false)){                                                                 
                	LogUtil.getLogger().d("-----------2----------");
            		setRequestResult(false);
            	}else{
            		LogUtil.getLogger().d("-----------3----------");
            		Constants.currentTab = 0;
            		this.finish();
            	}
                break ;
            default:
                break ;
        }
        bRet = super.onKeyDown(keyCode, event) ;
        return bRet ;
    }  
	/**
	 * The title-bar back arrow follows the back key's rules but never calls the superclass
	 * handler.
	 */
	View.OnClickListener leftBtnClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (isRotation) {
				isRotation = false;
				rotationMain();
				return;
			}
			if(mIntent != null && mIntent.getBooleanExtra("auto", false)){
				LogUtil.getLogger().d("-----------11----------");
				Constants.currentTab = 0;
            	ManyUtils. toHome();
            }else if(mIntent!=null&&mIntent.getBooleanExtra("hasResult", false)){
            	setRequestResult(false);
            }else{
            	Constants.currentTab = 0;
            	finish();
            }
		}
	};
	View.OnClickListener rightBtnClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			// isRotation is set before the flip starts, so a login started during the animation
			// already uses the examinee prompts and saved flag.
			isRotation = true;
			rotationFront();
		}
	};
	/**
	 * 忘记密码按钮监听
	 */
	View.OnClickListener forgetPwdBtnClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(LoginActivity.this,FindPasswordActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	/**
	 * 登陆按钮监听
	 */
	View.OnClickListener loginBtnClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			userValue = emailEdit.getText().toString();
			pwdValue = passwordEdit.getText().toString();
			type = "ids";
			login();
		}
	};
	/**
	 * true while the examinee form is up. rightBtn sets it, and back or the left arrow clear it.
	 */
	boolean isRotation = false;
	private void rotationMain() {
		rotationBack();
	}
	/**
	 * The swap happens mid-flip: the first animation plays on mainLayout, and when it ends the
	 * panels and title switch and rotation_front_login finishes the turn.
	 */
	private void rotationFront(){
		keyboardLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		loginLayout.setVisibility(View.VISIBLE);
		
		Animation a = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.rotation_login_front);
		a.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				authenticLayout.setVisibility(View.VISIBLE);
				loginLayout.setVisibility(View.GONE);
				middleText.setText(getResources().getString(R.string.auth_info_title));
				mainLayout.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.rotation_front_login));
			}
		});
		mainLayout.startAnimation(a);
	}
	/**
	 * Mirror of rotationFront with the same two animations. It restores the background drawable,
	 * hides the number form at once and swaps back to it when the first half ends.
	 */
	private void rotationBack(){
		keyboardLayout.setBackgroundResource(R.drawable.com_bg_2);
		loginLayout.setVisibility(View.GONE);
		Animation a = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.rotation_login_front);
		a.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				authenticLayout.setVisibility(View.GONE);
				loginLayout.setVisibility(View.VISIBLE);
				middleText.setText(getResources().getString(R.string.title_login));
				mainLayout.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.rotation_front_login));
			}
		});
		mainLayout.startAnimation(a);
	}
	/**
	 * 跳到另一个activity
	 */
	private void toIntentActivity(){
		// SEND_REQUEST hands off to toresloveGetIntent and skips the activity start below.
		if (mIntent.getBooleanExtra("SEND_REQUEST", false)) {
			LogUtil.getLogger().d("mIntent.getAction()="+mIntent.getAction());
			LogUtil.getLogger().d("Constants.KEY_PUBLIC_MODULE_ACTION========"+mIntent.getStringExtra("key_public_nodule_action"));
			LogUtil.getLogger().d("Constants.REQUEST_URL =="+mIntent.getStringExtra("url"));
			toresloveGetIntent();
		}else{
			// loginResponse calls this only when the className extra is present. The first class
			// in the entity's activity list must exist, as get(0) is read unchecked.
			IntentEntity ie = (IntentEntity)mIntent.getSerializableExtra("className");
			// -1 means no tab was requested, and Constants.currentTab is then left as it was.
			int contentTabIndex = mIntent.getIntExtra("ContentTabIndex", -1);
			LogUtil.getLogger().d("------------ContentTabIndex="+contentTabIndex);
			if (contentTabIndex != -1) {
				Constants.currentTab = contentTabIndex;
			}
			LogUtil.getLogger().d("-ie.getActivityList().get(0).getClass()=="+ie.getActivityList().get(0).getClass().getName());
			// mIntent is reused, so every extra it carries, including className, is passed on to
			// the target activity.
			mIntent.setClass(this, ie.getActivityList().get(0));
			startActivity(mIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
	}
    /**
     * Hides the keyboard and then checks in order: empty name, empty password, and the format of
     * the name. Only a name that passes its pattern reaches sendLogin; every failure shows one
     * short toast and sends nothing.
     */
    private void login(){
    	//隐藏键盘
    	InputMethodManager im = (InputMethodManager) emailEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow( emailEdit.getWindowToken(), 0);
        if(!ManyUtils.isNotEmpty(userValue)){
			// The empty-name prompt names the examinee number on the flipped panel and the
			// student/staff number otherwise.
			if (isRotation) {
				dialogValue = "请输入考生号";
			} else {
				dialogValue = "请输入学号/教工号";
			}
			Constants.showShortToast(LoginActivity.this, dialogValue);
		}else if(!ManyUtils.isNotEmpty(pwdValue)){
			dialogValue = getResources().getString(R.string.login_error_password);
			Constants.showShortToast(LoginActivity.this, dialogValue);
		}else if(userValue.indexOf("@") != -1){
			if(!StringStyleCheck.checkStringStyle(userValue,"^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$")){
				dialogValue = getResources().getString(R.string.login_error_email);
				Constants.showShortToast(LoginActivity.this, dialogValue);
			}else{
				LogUtil.getLogger().d("check ok");
				sendLogin();
			}
		}else if(!StringStyleCheck.checkStringStyle(userValue,"^[\u4e00-\u9fa5a-zA-Z0-9_]+$")){
			dialogValue = getResources().getString(R.string.login_error_number);
			Constants.showShortToast(LoginActivity.this, dialogValue);
		}else{
			LogUtil.getLogger().d("check ok");
			sendLogin();
		}
    }
    /**
     * Opens the progress dialog that loginResponse closes on both the success and failure
     * branches. The reply comes back through onHttpRequestSuccess under the same path string.
     */
    private void sendLogin(){
		base.showProgressDialog(LoginActivity.this);
		String imei = base.getIMEI();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("username", userValue);
		ajaxParams.put("auto".equals(type) ? "token" : "password", pwdValue);
		ajaxParams.put("imei", imei);
		// The device IMEI is stored on every attempt, whatever the outcome.
		PreferencesUtil.saveIMEI(prefs, imei);
		ajaxParams.put("type", type);
		ajaxParams.put("isUserReg",PreferencesUtil.getIsUserReg(prefs));
		ajaxParams.put("userSource", ManyUtils.getUmengChannel());
		ajaxParams.put("numVersion", "1.1");
		post("/njauYouth/idsLogin", ajaxParams);
	}
	private void toresloveGetIntent(){
		IntentEntity intentEntity = (IntentEntity)mIntent.getSerializableExtra("className");
		LogUtil.getLogger().d("--------------- intentEntity=="+ (intentEntity==null));
		LogUtil.getLogger().d("--------------- intentEntity.getParams()=="+ (intentEntity.getParams()==null));
		LogUtil.getLogger().d("--------------- intentEntity.getAjaxCallBack()=="+ (intentEntity.getAjaxCallBack()==null));
		finish();
	}

    @Override
	protected void onHttpRequestSuccess(Object object, String url,
			String state, String status, String data, String msg) {
		LogUtil.getLogger().d("request back");
		super.onHttpRequestSuccess(object, url, state, status, data,
				msg);
		// This string must match the path posted in sendLogin, or the reply is never handled.
		if (url.equals("/njauYouth/idsLogin")) {
			loginResponse(state,data,msg);
		}
	}
	/**
	 * Only state "1" counts as success. The name and login type are saved before the body is
	 * parsed, and a missing or null JSON key becomes "". A parse failure leaves the profile fields
	 * empty, so the routing falls through to the non-registration branch.
	 */
	private void loginResponse(String servicecode,String result, String errorCode){
		if("1".equals(servicecode)){
			//登陆成功
			LogUtil.getLogger().d("----emailValue="+userValue);
			PreferencesUtil.saveUserName(prefs, userValue);
			PreferencesUtil.saveLoginType(prefs, type);
        	String nameUser = "";
    		String schoolYear = "";
    		String nameDepartment = "";
    		String codeSex = "";
    		String codeDepartment = "";
    		
    		
    		JSONObject json;
			try {
				json = new JSONObject(result);
				
				PreferencesUtil.saveToken(prefs,json.isNull("token")?"":json.getString("token"));
				base.setUserToken(json.isNull("codeUser")?"": json.getString("codeUser"));
				//保存用户输入的是学号还是考生号
				PreferencesUtil.saveUserNumber(prefs, "auto".equals(type) ? PreferencesUtil.getUserNumber(prefs) : isRotation);
				base.setKEY(json.isNull("key")?"": json.getString("key"));
				nameUser = json.isNull("nameUser")?"": json.getString("nameUser");
				schoolYear = json.isNull("schoolYear")?"": json.getString("schoolYear");
				nameDepartment = json.isNull("nameDepartment")?"": json.getString("nameDepartment");
				codeSex = json.isNull("codeSex")?"": json.getString("codeSex");
				codeDepartment = json.isNull("codeDepartment")?"": json.getString("codeDepartment");
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
    		
	        // A non-empty nameUser sends the user to RegisterActivity with the profile as extras.
	        // Otherwise the launching intent decides the next screen.
	        if (ManyUtils.isNotEmpty(nameUser)) {
				if (mIntent==null) {
					mIntent = new Intent();
				}
				mIntent.putExtra("nameUser", nameUser);
				if (ManyUtils.isNotEmpty(schoolYear)) {
					// A non-empty year gets the suffix "年", so "2019" becomes "2019年"; an empty
					// year stays empty.
					mIntent.putExtra("schoolYear", schoolYear+"年");
				}else {
					mIntent.putExtra("schoolYear", schoolYear);
				}
				mIntent.putExtra("nameDepartment", nameDepartment);
				mIntent.putExtra("codeSex", codeSex);
				mIntent.putExtra("codeDepartment", codeDepartment);
				mIntent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(mIntent);
				finish();
			}else {
				LogUtil.getLogger().d("----mIntent != null--"+(mIntent != null));
				LogUtil.getLogger().d("----mIntent.getSerializableExtra != null--"+((mIntent.getSerializableExtra("className") != null)));
				// With a className extra, hasResult returns RESULT_OK to the caller; otherwise
				// toIntentActivity opens the target. Without className, MainActivity is opened.
				if(mIntent != null && mIntent.getSerializableExtra("className") != null){
					if(mIntent.getBooleanExtra("hasResult", false)){
						setRequestResult(true);
					}else{
						toIntentActivity();
					}
				}else{
					Intent i = new Intent();
					 // CLEAR_TOP removes any activities above an existing MainActivity in the
					 // task, and isOK tells it the login succeeded.
					 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 i.putExtra("isOK", true);
					 i.setClass(LoginActivity.this,MainActivity.class);
					 startActivity(i);
					 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			     	
				}
			}
	        base.dismissProgressDialog();
		} else {
			base.dismissProgressDialog();
		}
	}
	/**
	 * Sends an empty result intent, so the caller learns only OK or cancelled, and then finishes.
	 * RESULT_OK is sent only after a successful login.
	 */
	private void setRequestResult(boolean isOk){
		Intent i = new Intent();
	   	if(isOk){
			setResult(RESULT_OK,i);
		}else{
			setResult(RESULT_CANCELED,i);
		}
		finish();
    }

	/**
	 * State -2 (keyboard hidden) scrolls back to the top, and -3 (keyboard shown) scrolls down by
	 * scrollToY; other states are ignored. post defers each scroll until queued work such as the
	 * keyboard resize has run.
	 */
	KeyboardLayout.onKybdsChangeListener keyboardListener = new KeyboardLayout.onKybdsChangeListener() {

		public void onKeyBoardStateChange(final int state) {
			switch (state) {
			case -2:
				// 收起键盘
				scrollView.post(new Runnable() {
					public void run() {
						scrollView.scrollTo(0, 0);
					}
				});					
					break;
			case -3:
				// 弹出键盘
				scrollView.post(new Runnable() {

					public void run() {
						int scrollY = scrollToY;
						scrollView.scrollTo(0, scrollY);
					}
				});
				break;
			default:
				break;
			}
		}
	};
}
