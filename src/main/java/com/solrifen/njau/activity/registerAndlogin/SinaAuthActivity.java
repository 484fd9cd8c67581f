package com.solrifen.njau.activity.registerAndlogin;

import android.os.Bundle;

import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;

import java.util.UUID;

import net.tsz.afinal.http.AjaxParams;

/**
 * 新浪微博授权: signs in to Sina Weibo and binds that account to the signed-in user, so the
 * caller can share to it. RESULT_OK once the bind is stored; back before that leaves
 * RESULT_CANCELED. Callers pass isAuth true (sign in first), the only way this screen
 * works. The Sina sign-in service cannot be reached: as with the other sign-in
 * stand-ins, the signed-in account is made up here (a random uid and a UUID access token).
 */
public class SinaAuthActivity extends UMActivity {

	private static final String BIND_URL = "/sid/userCenterService/vid/addBound";

	private BaseApplication base;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base = (BaseApplication) getApplication();
		String uid = String.valueOf(1000000000L + (long) (Math.random() * 9000000000L));
		String accessToken = UUID.randomUUID().toString().replace("-", "");
		AjaxParams params = new AjaxParams();
		// Share types: 1 Sina ("01"), 2 Tencent ("02"), 3 Renren ("03")
		params.put("source", "01");
		params.put("accountId", uid);
		params.put("accessToken", accessToken);
		params.put("reAccessToken", "");
		params.put("expiresIn", "");
		params.put("tokenSecret", "");
		base.showProgressDialog(this);
		post(BIND_URL, params);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(BIND_URL)) {
			base.dismissProgressDialog();
			// "-1"/"-2" (session gone) are sent again by UMActivity after the login
			if ("1".equals(state)) {
				setResult(RESULT_OK);
				finish();
			} else if (!"-1".equals(state) && !"-2".equals(state)) {
				finish();
			}
		}
	}

	@Override
	protected void onHttpRequestFailure(Object obj, String url, Throwable t, int errorNo, String strMsg) {
		super.onHttpRequestFailure(obj, url, t, errorNo, strMsg);
		base.dismissProgressDialog();
		finish();
	}
}
