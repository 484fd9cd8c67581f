package com.solrifen.njau.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrifen.njau.util.BaseApplication;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Answers the "njauaction_to_request_service" broadcasts of the member screens: fetches the "url"
 * extra and broadcasts the reply on "njauresult_" + the "key_public_nodule_action" extra without its
 * "njau" prefix, with key_result (state), key_message (msg) and data. A request without url is not
 * answered.
 */
public class RequestServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getStringExtra("key_public_nodule_action");
		String url = intent.getStringExtra("url");
		if (action == null || !action.startsWith("njau") || url == null || url.length() == 0) {
			return;
		}
		final Context app = context.getApplicationContext();
		final PendingResult pending = goAsync();
		FinalHttp.create(((BaseApplication) app).getHttpConfig()).get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object tag, String url, String state, String status, String data, String msg) {
				reply(app, action, state, msg, data);
				pending.finish();
			}

			@Override
			public void onFailure(Object tag, String url, Throwable t, int errorNo, String strMsg) {
				reply(app, action, "0", "网络连接失败，请稍后再试", "");
				pending.finish();
			}
		});
	}

	private static void reply(Context app, String action, String state, String msg, String data) {
		Intent result = new Intent("njauresult_" + action.substring(4));
		result.setPackage(app.getPackageName());
		result.putExtra("key_result", state);
		result.putExtra("key_message", msg);
		result.putExtra("data", data);
		app.sendBroadcast(result);
	}
}
