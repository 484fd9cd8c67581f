package com.solrifen.njau.activity.friends;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solrifen.njau.common.chat.chatService;
import com.solrifen.njau.util.BaseApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/**
 * What the chat and paper plane tests share: the chat service, the other users' requests, the
 * server's records, the screens' lists, and waiting while the clock runs (the screens use delayed
 * messages).
 */
public final class ChatTestSupport {

	private ChatTestSupport() {
	}

	/** A running chat service for the signed-in user (a connection left by an earlier test is dropped). */
	public static chatService chat() {
		chatService.mXmppManager = null;
		return Robolectric.buildService(chatService.class).create().get();
	}

	/** After a test: stops the chat service's fetching and lets replies still on their way arrive. */
	public static void quiet() throws InterruptedException {
		if (chatService.mXmppManager != null) {
			chatService.mXmppManager.close();
		}
		for (int k = 0; k < 15; k++) {
			later(100);
			Thread.sleep(20);
		}
	}

	/** Runs the main looper with the clock moving until the condition holds, 10 s of real time at most. */
	public static void until(String what, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			later(100);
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

	public static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Store store() {
		try {
			return StubServer.start(StubServer.DEFAULT_PORT).store();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A form request of another user (with a session of its own); the reply envelope. */
	public static JSONObject as(String codeUser, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(store().baseUrl() + path).openConnection();
		c.setRequestProperty("codeUser", codeUser);
		synchronized (store()) {
			c.setRequestProperty("key", store().openSession(codeUser));
		}
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The server's records under key. */
	public static List<Map<String, Object>> stored(String key) {
		synchronized (store()) {
			return new ArrayList<Map<String, Object>>(store().list(key));
		}
	}

	/** How many broadcasts of the action went out. */
	public static long told(String action) {
		return shadowOf(BaseApplication.getInstance()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
	}

	/** The last broadcast of the action. */
	public static Intent last(String action) {
		Intent last = null;
		for (Intent i : shadowOf(BaseApplication.getInstance()).getBroadcastIntents()) {
			last = action.equals(i.getAction()) ? i : last;
		}
		return last;
	}

	/** The list's own adapter (without the pull-to-refresh header). */
	public static Adapter rows(ListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	public static int count(ListView list) {
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	/** The text a row shows in the views ids (left and right bubbles), joined. */
	public static String shown(ListView list, int position, int... ids) {
		View row = rows(list).getView(position, null, list);
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(((TextView) row.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** The user pulls the list down (the library calls its listener only from a touch drag). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void pullDown(PullToRefreshBase view) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(view)).onPullDownToRefresh(view);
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
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			if (clickText(((ViewGroup) v).getChildAt(k), label)) {
				return true;
			}
		}
		return false;
	}
}
