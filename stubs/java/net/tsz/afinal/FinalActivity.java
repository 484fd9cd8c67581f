// Stand-in for the app maker's changed afinal library (not published): written from the app's calls.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base activity that sends requests through FinalHttp and hands the replies to the
 * onHttpRequest* hooks, on the main thread, with the url exactly as the caller passed it.
 */
public class FinalActivity extends FragmentActivity {

	private FinalHttp.HttpConfig mHttpConfig;
	// -1: the config's timeout
	private int mTimeout = -1;

	private final AjaxCallBack<String> mHttpCallback = new AjaxCallBack<String>() {
		@Override
		public void onStart(Object obj, String url) {
			onHttpRequestStart(obj, url);
		}

		@Override
		public void onLoading(Object obj, String url, long count, long current) {
			onHttpRequestLoading(obj, url, count, current);
		}

		@Override
		public void onSuccess(Object obj, String url, String state, String status, String data, String msg) {
			onHttpRequestSuccess(obj, url, state, status, data, msg);
		}

		@Override
		public void onFailure(Object obj, String url, Throwable t, int errorNo, String strMsg) {
			onHttpRequestFailure(obj, url, t, errorNo, strMsg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHttpConfig = onHttpConfig();
		if (mHttpConfig == null) {
			mHttpConfig = new FinalHttp.HttpConfig("");
		}
	}

	// Where this screen's requests go; null means a config without base url
	protected FinalHttp.HttpConfig onHttpConfig() {
		return null;
	}

	protected void onHttpRequestStart(Object obj, String url) {
	}

	protected void onHttpRequestLoading(Object obj, String url, long count, long current) {
	}

	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
	}

	// No reply, a non-2xx reply or a reply that is not the JSON envelope
	protected void onHttpRequestFailure(Object obj, String url, Throwable t, int errorNo, String strMsg) {
	}

	// The callback that routes to the hooks above
	public AjaxCallBack<String> getHttpCallback() {
		return mHttpCallback;
	}

	public void configTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void configTimeoutDefault() {
		mTimeout = -1;
	}

	public void post(String url, AjaxParams params) {
		post(url, params, null);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> ajaxCallBack) {
		send(null, true, url, params, ajaxCallBack);
	}

	public void postObj(Object obj, String url, AjaxParams params) {
		postObj(obj, url, params, null);
	}

	public void postObj(Object obj, String url, AjaxParams params, AjaxCallBack<String> ajaxCallBack) {
		send(obj, true, url, params, ajaxCallBack);
	}

	public void get(String url) {
		get(url, null);
	}

	public void get(String url, AjaxParams params) {
		get(url, params, null);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<String> ajaxCallBack) {
		send(null, false, url, params, ajaxCallBack);
	}

	public void getObj(Object obj, String url, AjaxParams params, AjaxCallBack<String> ajaxCallBack) {
		send(obj, false, url, params, ajaxCallBack);
	}

	private void send(Object obj, boolean post, String url, AjaxParams params, AjaxCallBack<String> ajaxCallBack) {
		FinalHttp http = FinalHttp.create(mHttpConfig);
		if (mTimeout > 0) {
			http.configTimeout(mTimeout);
		}
		http.send(obj, post, url, params, ajaxCallBack != null ? ajaxCallBack : mHttpCallback);
	}
}
