package com.solrifen.njau.activity.friends;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.njau.common.chat.chatService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * What the chat and paper plane tests share: the chat service, the other user's requests, the
 * server's stored records, and waiting while the clock runs (the screens use delayed messages).
 */
public final class ChatTestSupport {

	private ChatTestSupport() {
	}

	/** A running chat service for the signed-in user (a connection left by an earlier test is dropped). */
	public static chatService chat() {
		chatService.mXmppManager = null;
		return Robolectric.buildService(chatService.class).create().get();
	}

	/** Runs the main looper with the clock moving until the condition holds, 10 s of real time at most. */
	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

	/** Lets the clock run for ms. */
	public static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A request of another user (a session of its own), form-encoded; the reply envelope. */
	public static JSONObject as(String codeUser, String path, String form) throws Exception {
		StubServer s = StubServer.start(StubServer.DEFAULT_PORT);
		String key = s.store().openSession(codeUser);
		HttpURLConnection c = (HttpURLConnection) new URL(s.store().baseUrl() + path).openConnection();
		c.setRequestProperty("codeUser", codeUser);
		c.setRequestProperty("key", key);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		return new JSONObject(body.toString("UTF-8"));
	}

	/** The server's stored records under key. */
	public static List<Map<String, Object>> stored(String key) {
		StubServer s;
		try {
			s = StubServer.start(StubServer.DEFAULT_PORT);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		synchronized (s.store()) {
			return new ArrayList<Map<String, Object>>(s.store().list(key));
		}
	}

	/** The list's own adapter (without the pull-to-refresh header). */
	public static Adapter rows(ListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text a row shows in the views ids (left and right bubbles), joined. */
	public static String shown(ListView list, int position, int... ids) {
		View row = rows(list).getView(position, null, (ViewGroup) list);
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(((TextView) row.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** Taps the button labelled label in the dialog shown last. */
	public static void tap(String label) {
		if (!clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label)) {
			fail("no button " + label);
		}
	}

	private static boolean clickText(View v, String label) {
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				if (clickText(((ViewGroup) v).getChildAt(k), label)) {
					return true;
				}
			}
		}
		return false;
	}
}
