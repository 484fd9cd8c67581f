// Stand-in for the app maker's changed afinal library (not published): written from the app's calls.
package net.tsz.afinal.http;

/**
 * Receives the steps of one request, always on the main thread. The tag is the object given
 * with the request (or null), the url the string the caller passed.
 */
public abstract class AjaxCallBack<T> {

	public void onStart(Object tag, String url) {
	}

	public void onLoading(Object tag, String url, long count, long current) {
	}

	// The raw reply body (a String), or the downloaded File
	public void onSuccess(Object tag, String url, T t) {
	}

	// The reply envelope: data is the JSON text of the data value ("" when null)
	public void onSuccess(Object tag, String url, String state, String status, String data, String msg) {
	}

	// errorNo is the HTTP status code, or 0 when no reply came
	public void onFailure(Object tag, String url, Throwable t, int errorNo, String strMsg) {
	}
}
