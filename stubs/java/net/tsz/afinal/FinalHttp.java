// Stand-in for the app maker's changed afinal library (not published): written from the app's calls.
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

/**
 * HTTP client: requests run on a small pool of background threads, callbacks come on the main
 * looper. Relative urls go to the config's base url. Replies are the JSON envelope
 * {"state","status","data","msg"}.
 */
public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	private final HttpConfig mConfig;
	private int mTimeout;

	private FinalHttp(HttpConfig config) {
		mConfig = config != null ? config : new HttpConfig("");
		mTimeout = mConfig.getTimeout();
	}

	public static FinalHttp create(HttpConfig config) {
		return new FinalHttp(config);
	}

	// Timeout in ms for the requests of this instance only
	void configTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void get(String url, AjaxCallBack<Object> callBack) {
		send(null, false, url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
		send(null, true, url, params, callBack);
	}

	/**
	 * Sends a GET (params as query) or POST and hands the reply to the callback.
	 */
	void send(final Object tag, final boolean post, final String url, final AjaxParams params,
			final AjaxCallBack<? super String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart(tag, url);
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					String target = resolve(url);
					if (!post) {
						target = appendQuery(target, params);
					}
					conn = open(target);
					if (post) {
						writeBody(conn, params);
					}
					int code = conn.getResponseCode();
					if (code < 200 || code >= 300) {
						fail(main, callBack, tag, url, new IOException("HTTP " + code), code, conn.getResponseMessage());
						return;
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(conn.getInputStream(), out, conn.getContentLength(), main, callBack, tag, url);
					final String body = new String(out.toByteArray(), "UTF-8");
					JSONObject json = new JSONObject(body);
					final String state = json.optString("state", "");
					final String status = json.optString("status", "");
					final String msg = json.optString("msg", "");
					final String data = dataText(json.opt("data"));
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(tag, url, body);
							callBack.onSuccess(tag, url, state, status, data, msg);
						}
					});
				} catch (Exception e) {
					fail(main, callBack, tag, url, e, 0, e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * Downloads url into the file at target; the callback gets that File.
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart(null, url);
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				final File file = new File(target);
				try {
					conn = open(resolve(url));
					int code = conn.getResponseCode();
					if (code < 200 || code >= 300) {
						fail(main, callBack, null, url, new IOException("HTTP " + code), code, conn.getResponseMessage());
						return;
					}
					File dir = file.getParentFile();
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					OutputStream out = new FileOutputStream(file);
					try {
						copy(conn.getInputStream(), out, conn.getContentLength(), main, callBack, null, url);
					} finally {
						out.close();
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(null, url, file);
						}
					});
				} catch (Exception e) {
					file.delete();
					fail(main, callBack, null, url, e, 0, e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static void fail(Handler main, final AjaxCallBack<?> callBack, final Object tag, final String url,
			final Throwable t, final int code, final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(tag, url, t, code, msg);
			}
		});
	}

	// The data value as text: objects and arrays as JSON, null as ""
	private static String dataText(Object data) {
		if (data == null || data == JSONObject.NULL) {
			return "";
		}
		if (data instanceof JSONObject || data instanceof JSONArray) {
			return data.toString();
		}
		return String.valueOf(data);
	}

	private String resolve(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		String base = mConfig.getBaseUrl() == null ? "" : mConfig.getBaseUrl();
		if (base.endsWith("/") && url.startsWith("/")) {
			return base + url.substring(1);
		}
		if (!base.endsWith("/") && !url.startsWith("/")) {
			return base + "/" + url;
		}
		return base + url;
	}

	private static String appendQuery(String url, AjaxParams params) throws IOException {
		String query = params == null ? "" : encode(params.getStringParams());
		if (query.length() == 0) {
			return url;
		}
		if (!url.contains("?")) {
			return url + "?" + query;
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + "&" + query;
	}

	private static String encode(Map<String, String> values) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
		conn.setConnectTimeout(mTimeout);
		conn.setReadTimeout(mTimeout);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		// The session travels in two headers
		if (mConfig.getToken() != null && mConfig.getToken().length() > 0) {
			conn.setRequestProperty("codeUser", mConfig.getToken());
		}
		if (mConfig.getKey() != null && mConfig.getKey().length() > 0) {
			conn.setRequestProperty("key", mConfig.getKey());
		}
		return conn;
	}

	// As the platform's client does: spaces and non-ASCII characters in a url go percent-encoded
	private static String escape(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f || c == '"' || c == '<' || c == '>') {
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	// Form-encoded body, or multipart when a file is among the params
	private static void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (params == null || !params.hasFiles()) {
			byte[] body = (params == null ? "" : encode(params.getStringParams())).getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return;
		}
		String boundary = "----FinalHttp" + UUID.randomUUID().toString().replace("-", "");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(8192);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : params.getStringParams().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write(e.getValue().getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
			File file = e.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
					+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	// Copies the reply and reports progress at most every 200 ms
	private static void copy(InputStream in, OutputStream out, final long total, Handler main,
			final AjaxCallBack<?> callBack, final Object tag, final String url) throws IOException {
		try {
			byte[] buf = new byte[8192];
			long done = 0;
			long last = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				long now = System.currentTimeMillis();
				if (now - last >= 200) {
					last = now;
					final long current = done;
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(tag, url, total, current);
						}
					});
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Where and how requests go: the base url for relative paths, the timeout in ms and the
	 * session (user code and key) sent with every request.
	 */
	public static class HttpConfig {
		private final String mBaseUrl;
		private int mTimeout = 30000;
		private String mToken;
		private String mKey;

		public HttpConfig(String baseUrl) {
			mBaseUrl = baseUrl;
		}

		public String getBaseUrl() {
			return mBaseUrl;
		}

		public int getTimeout() {
			return mTimeout;
		}

		public void setTimeout(int timeout) {
			mTimeout = timeout;
		}

		public String getToken() {
			return mToken;
		}

		public void setToken(String token) {
			mToken = token;
		}

		public String getKey() {
			return mKey;
		}

		public void setKey(String key) {
			mKey = key;
		}
	}
}
