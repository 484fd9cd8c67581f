// Stand-in for the Renren sign-in SDK's entry class (a sign-in service). authorize() signs in at
// once, without a dialog, as an account made up by the stand-in: a random uid and a UUID access
// token, handed to the listener on the main thread. getUsersInfo() answers with that account's
// made-up profile.
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renren.api.connect.android.users.UserInfo;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Renren {
	private String mAccessToken = null;
	private long mUid = 0;

	public Renren(String apiKey, String secret, String appId, Context context) {
	}

	public void authorize(Activity activity, final RenrenAuthListener listener) {
		mUid = 100000000L + new Random().nextInt(900000000);
		mAccessToken = UUID.randomUUID().toString();
		final Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getCurrentUid() {
		return mUid;
	}

	// Only the signed-in account is known; before sign-in the list is empty.
	public UsersGetInfoResponseBean getUsersInfo(UsersGetInfoRequestParam param) {
		List<UserInfo> infos = new ArrayList<UserInfo>();
		if (mAccessToken != null) {
			infos.add(new UserInfo("人人用户" + mUid, 1));
		}
		return new UsersGetInfoResponseBean(infos);
	}

	public void logout(Context context) {
		mAccessToken = null;
		mUid = 0;
	}
}
