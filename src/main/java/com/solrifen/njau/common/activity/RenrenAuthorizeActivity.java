/*
 * Signs the user in to Renren, then sends the resulting uid and access token to the app's server,
 * either as a login or as a binding to an account already signed in, chosen by the isAuth extra.
 * onCreate posts to mHandler, which builds the Renren client and starts authorization. The
 * listener's onComplete stores the token and uid and posts to myHandler, which sends one of two
 * requests. Server replies return through onHttpRequestSuccess and are routed by URL. A login may
 * first push profile data before opening the next screen, while a bind returns a result to the
 * caller; a rejected login or bind logs out of Renren and finishes.
 */
package com.solrifen.njau.common.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.users.UserInfo;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.main.MainActivity;
import com.solrifen.njau.activity.registerAndlogin.RecommendActenetionActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 人人网授权主Activity
 * 
 */
public class RenrenAuthorizeActivity extends UMActivity {
	private BaseApplication base;
	private LinearLayout mMainLayout;
	private Renren mRenren;// 人人网入口类
	
	/**
	 * Set only in onComplete, so it stays 0 until authorization succeeds; it is sent as the
	 * accountId string.
	 */
	private long renrenCurrentId = 0;// 登录人人网的id
	/**
	 * Of these four, only accesstToken is assigned (in onComplete); the other three are sent as
	 * they stand, empty.
	 */
	private String accesstToken = "";
	private String reAccessToken = "";
	private String expiresIn = "";
	private String tokenSecret = "";
	/**
	 * Read from the isAuth extra, default true: true leads to the login request, false to the bind
	 * request.
	 */
	private boolean mIsAuth = true;
	/**
	 * Authorization runs from this message, so it starts only after onCreate has returned and the
	 * layout is set.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initRenren();// 授权登陆
				break;
			default:
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
	    String version = GetSystemVersion();
	    // Keeps at most the first three characters, so "4.4.2" becomes 4.4 and passes, while
	    // "2.3.6" becomes 2.3 and skips the policy change.
	    float fv = Float.valueOf(version.substring(0, Math.min(3, version.length())).trim());
	    if (fv > 2.3){
	        // Permits network calls on this thread without StrictMode raising; it is set before
	        // super.onCreate so it is in place for everything after.
	        StrictMode.setThreadPolicy(
	            new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
	    }
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.renrenauthactivity);
		
		mIsAuth = getIntent().getBooleanExtra("isAuth", true);
		base = (BaseApplication) this.getApplication();
		mMainLayout = (LinearLayout) this.findViewById(R.id.renrenmainlayoutid);
		mMainLayout.setVisibility(View.INVISIBLE);
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sends the Renren identity with device IMEI and channel; the reply comes back to
	 * thirdPatyAuth through onHttpRequestSuccess.
	 */
	public void renrenLoginFromLogin(){
		LogUtil.getLogger().d("renrenCurrentId="+String.valueOf(renrenCurrentId));
		AjaxParams params = new AjaxParams();
		params.put("source", "03");
		params.put("accountId", renrenCurrentId+"");
		params.put("accessToken", accesstToken);
		params.put("reAccessToken", reAccessToken);
		params.put("expiresIn", expiresIn);
		params.put("tokenSecret", tokenSecret);
		params.put("numVersion", "1.1");
		params.put("imei", base.getIMEI());
		params.put("isUserReg", "0");
		params.put("userSource", ManyUtils.getUmengChannel());
		post("/sns/oauth/login", params);
	}
	
	/**
	 * Links the Renren identity to the current account; the reply is handled by thirdPatyBound.
	 */
	private void renrenLoginFromOther(){
		AjaxParams params = new AjaxParams();
		params.put("source", "03");
		params.put("accountId", renrenCurrentId+"");
		params.put("accessToken", accesstToken);
		params.put("reAccessToken", reAccessToken);
		params.put("expiresIn", expiresIn);
		params.put("tokenSecret", tokenSecret);
		post("/sid/userCenterService/vid/addBound", params);
	}
	
	final RenrenAuthListener listener = new RenrenAuthListener() {
		public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
			// Posts to myHandler so the toast and finish run on the thread that owns that handler,
			// not on the listener's callback thread.
			myHandler.post(new Runnable() {
				public void run() {
					Constants.showShortToast(RenrenAuthorizeActivity.this, "授权失败请稍后再试！");
					RenrenAuthorizeActivity.this.finish();
				}
			});
		}

		public void onComplete(Bundle values) {
			accesstToken = mRenren.getAccessToken();
			renrenCurrentId = mRenren.getCurrentUid();
			LogUtil.getLogger().d("renrenCurrentId="+renrenCurrentId);
			// Message 0 makes myHandler send the login request and 1 the bind request, following
			// mIsAuth.
			Message mess = myHandler.obtainMessage();
			if(mIsAuth){
				mess.what = 0;
			}else{
				mess.what = 1;
			}
			myHandler.sendMessage(mess);
		}

		public void onCancelLogin() {
			RenrenAuthorizeActivity.this.finish();
		}

		public void onCancelAuth(Bundle values) {
			RenrenAuthorizeActivity.this.finish();
		}
	};
	
	/**
	 * Fetches the profile with a synchronous SDK call and forwards nickname and sex to the server.
	 * If no user info comes back, both stay empty but the update is still sent. Any Exception or
	 * Throwable skips the request and opens RecommendActenetionActivity directly, the same screen
	 * a successful update leads to.
	 */
	private void senUserInfo2Server(){
		String sex="";
		String nickname="";
		try {
			UsersGetInfoRequestParam param = new UsersGetInfoRequestParam(null);
			UsersGetInfoResponseBean bean = mRenren.getUsersInfo(param);
			List<UserInfo> infos = bean.getUsersInfo();
			if(infos != null && infos.size() > 0){
				final UserInfo info = infos.get(0);
				sex = info.getSex()+"";
				nickname = info.getName();
			}	
			AjaxParams params = new AjaxParams();
			params.put("source", "03");
			params.put("accountId", renrenCurrentId+"");
			params.put("nickBound", nickname);
			params.put("mail", "");
			params.put("sex", sex);
			params.put("fileId", "");
			post("/sns/oauth/updateUser", params);
			
		} catch (Exception e) {
			e.printStackTrace();
			Intent i = new Intent();
			i.setClass(RenrenAuthorizeActivity.this , RecommendActenetionActivity.class);
			i.putExtra("isOK", true);
			startActivity(i);
			overridePendingTransition(R.anim.custom_left_in, R.anim.custom_right_out);
		}catch (Throwable e) {
			e.printStackTrace();
			Intent i = new Intent();
			i.setClass(RenrenAuthorizeActivity.this , RecommendActenetionActivity.class);
			i.putExtra("isOK", true);
			startActivity(i);
			overridePendingTransition(R.anim.custom_left_in, R.anim.custom_right_out);
		}
	}
	
	public static String GetSystemVersion() {  
        return Build.VERSION.RELEASE;  
    } 
	
	public void initRenren(){
		// The client is created here, only once the handler message arrives, and every later call
		// uses mRenren, so none may run before this.
		mRenren = new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID", this);
		mRenren.authorize(this, listener);
	}
	
	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// Only these three URLs are acted on; any other reply is left to the superclass.
		if (url.equals("/sns/oauth/login")) {//renren登录
			thirdPatyAuth(state, msg, data);
		} else if (url.equals("/sns/oauth/updateUser")) {//修改用户信息
			thirdConsummateUser(state, msg);
		} else if (url.equals("/sid/userCenterService/vid/addBound")) {//绑定第三方与已登录平台
			thirdPatyBound(state, msg);
		}
	}
	
	/**
	 * State "1" returns RESULT_OK with isOK as the string "ok" to the caller; any other state logs
	 * out of Renren so no half-bound session remains.
	 */
	private void thirdPatyBound(String state, String msg){
		if ("1".equals(state)) {
			Intent intents = new Intent();
			intents.putExtra("isOK", "ok");
			this.setResult(RESULT_OK, intents);
			this.finish();
		}else{
			mRenren.logout(this);
			this.finish();
		}
	}
	
	/**
	 * On state "1" marks the application as authorized before opening the recommendation screen;
	 * otherwise just closes.
	 */
	private void thirdConsummateUser(String state, String msg){
		if ("1".equals(state)) {
			base.setAuthState(true);
			Intent i = new Intent();
			i.setClass(RenrenAuthorizeActivity.this , RecommendActenetionActivity.class);
			i.putExtra("isOK", true);
			startActivity(i);
			overridePendingTransition(R.anim.custom_left_in, R.anim.custom_right_out);
		} else {
			this.finish();
		}
	}

	/**
	 * Stores the server's codeUser and key, using empty strings when absent, then reads needInfo
	 * (default "0"): "1" sends profile data first, anything else opens MainActivity.
	 */
	private void thirdPatyAuth(String state, String msg, String data){
		String needInfo = "0";
		if ("1".equals(state)) {
			try {
				JSONObject json = new JSONObject(data);
				base.setUserToken(json.isNull("codeUser") ? "" : json.getString("codeUser"));
				base.setKEY(json.isNull("key") ? "" : json.getString("key"));
				needInfo = json.isNull("needInfo") ? "0" : json.getString("needInfo");
				if("1".equals(needInfo)){
					senUserInfo2Server();				
				}else{
					Intent i = new Intent();
					i.setClass(RenrenAuthorizeActivity.this , MainActivity.class);
					i.putExtra("isOK", true);
					startActivity(i);
					overridePendingTransition(R.anim.custom_left_in, R.anim.custom_right_out);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// needInfo holds whatever was parsed before the failure; if, say, reading "key"
				// throws, it is still "0" and MainActivity opens.
				if("1".equals(needInfo)){
					Intent i = new Intent();
					i.setClass(RenrenAuthorizeActivity.this , RecommendActenetionActivity.class);
					i.putExtra("isOK", true);
					startActivity(i);
					overridePendingTransition(R.anim.custom_left_in, R.anim.custom_right_out);				
				}else{
					Intent i = new Intent();
					i.setClass(RenrenAuthorizeActivity.this , MainActivity.class);
					i.putExtra("isOK", true);
					startActivity(i);
					overridePendingTransition(R.anim.custom_left_in, R.anim.custom_right_out);
				}
			}
		} else {
			mRenren.logout(this);
			this.finish();
		}
	}
	
	/**
	 * Created at field initialization on the thread that builds the activity, so the requests it
	 * starts are issued from that thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: 
				renrenLoginFromLogin();
				break;
			case 1: 
				renrenLoginFromOther();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
