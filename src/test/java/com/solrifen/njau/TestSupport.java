package com.solrifen.njau;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import stubserver.StubServer;

/**
 * What the job tests share: a fresh backend stand-in on the server_url port, a seed account signed
 * in the way LoginActivity stores it, and waiting on the main looper for replies.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the backend stand-in with the seed data only. */
	public static StubServer freshServer() throws Exception {
		StubServer s = StubServer.start(StubServer.DEFAULT_PORT);
		s.stop();
		return StubServer.start(StubServer.DEFAULT_PORT);
	}

	/** Signs in through /njauYouth/idsLogin and keeps the session as LoginActivity does. */
	public static void signIn(String userName, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT
				+ "/njauYouth/idsLogin").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("type=ids&username=" + URLEncoder.encode(userName, "UTF-8") + "&password="
					+ URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		JSONObject reply = new JSONObject(body.toString("UTF-8"));
		if (!"1".equals(reply.getString("state"))) {
			fail("sign-in refused: " + reply.getString("msg"));
		}
		JSONObject data = reply.getJSONObject("data");
		BaseApplication base = BaseApplication.getInstance();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
		PreferencesUtil.saveUserName(prefs, userName);
		PreferencesUtil.saveLoginType(prefs, "ids");
		PreferencesUtil.saveToken(prefs, data.getString("token"));
		base.setUserToken(data.getString("codeUser"));
		base.setKEY(data.getString("key"));
	}

	/** Runs the main looper until the condition holds (requests answer on it), 10 s at most. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}
}
