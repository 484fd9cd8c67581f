// Stand-in for the Tencent Weibo OAuth2 sign-in screen (a sign-in service). Its callers start it
// for a result and, on RESULT_OK, expect the account to be bound (they re-read boundList), so after
// signing in it binds the account through the backend the way RenrenAuthorizeActivity does. The
// sign-in makes up the account: a random open id and a UUID access token. Back before the bind
// answers leaves RESULT_CANCELED.
package com.tencent.weibo;

import android.os.Bundle;

import com.solrifen.njau.common.activity.UMActivity;

import java.util.UUID;

import net.tsz.afinal.http.AjaxParams;

public class OAuthV2ImplicitGrantActivity extends UMActivity {
	private static final String BIND_URL = "/sid/userCenterService/vid/addBound";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		String accessToken = UUID.randomUUID().toString().replace("-", "");
		AjaxParams params = new AjaxParams();
		// Renren binds as "03"; Tencent takes "02" after the app's share types (1 Sina, 2 Tencent,
		// 3 Renren).
		params.put("source", "02");
		params.put("accountId", openId);
		params.put("accessToken", accessToken);
		params.put("reAccessToken", "");
		params.put("expiresIn", "");
		params.put("tokenSecret", "");
		post(BIND_URL, params);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(BIND_URL)) {
			// "-1" and "-2" (session gone) are sent again by UMActivity after the login, so the
			// screen waits for that answer.
			if ("1".equals(state)) {
				setResult(RESULT_OK);
				finish();
			} else if (!"-1".equals(state) && !"-2".equals(state)) {
				finish();
			}
		}
	}
}
