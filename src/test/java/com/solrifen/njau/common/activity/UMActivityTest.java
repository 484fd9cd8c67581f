/*
 * Robolectric tests of the request and notice handling shared by screens built on UMActivity,
 * using UserDetailActivity and UserNameEditActivity as concrete screens. They cover an expired
 * session that reopens login with automatic sign-in and then replays the queued request. They also
 * cover the reply codes in onHttpRequestSuccess that show a toast, stay silent or send the user to
 * login, and the progress dialog closing when the server is down. Finally they check comment
 * notices that pop up a window and open the commented item. shown() and find() locate views by
 * text across every window.
 */
package com.solrifen.njau.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.activities.DynamicDetailsForListActivity;
import com.solrifen.njau.activity.friends.ChatTestSupport;
import com.solrifen.njau.activity.movement.MovementDetailActivity;
import com.solrifen.njau.activity.registerAndlogin.LoginActivity;
import com.solrifen.njau.activity.userdetail.UserDetailActivity;
import com.solrifen.njau.activity.userdetail.UserNameEditActivity;
import com.solrifen.njau.util.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UMActivityTest {

	/**
	 * The server is kept so a test can close a session in its store or stop it entirely.
	 */
	private StubServer server;

	@Before
	public void server() throws Exception {
		server = TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
	}

	@After
	public void quiet() throws Exception {
		// This shuts down chat activity a test may have started with ChatTestSupport.chat(), so it
		// cannot reach later tests.
		ChatTestSupport.quiet();
	}

	private static Intent userPage() {
		return new Intent().putExtra("codeUser", "10002");
	}

	// The first TextView with that text in any window (activities, dialogs, pop-ups)
	static TextView shown(String text) {
		// getWindowViews lists the root of every attached window, so dialogs and pop-ups are
		// searched as well as activities. A match inside a root that is not shown is skipped and
		// the search continues.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			TextView t = find(root, text);
			if (t != null && root.isShown()) {
				return t;
			}
		}
		return null;
	}

	/**
	 * A depth-first search that returns the first TextView whose text matches. contentEquals
	 * compares with the CharSequence directly.
	 */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		// Because instanceof is checked in the loop condition, a view that is not a group ends the
		// loop before any cast.
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			TextView t = find(((ViewGroup) v).getChildAt(k), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void expiredSessionSignsInAgainAndReplaysTheRequest() {
		String oldKey = BaseApplication.getInstance().getKEY();
		// Closing the session on the server makes the page's first request come back as expired.
		server.store().closeSession("10001");
		ActivityController<UserDetailActivity> c = Robolectric.buildActivity(UserDetailActivity.class, userPage()).setup();
		Intent[] login = new Intent[1];
		// The assignment inside the lambda keeps the intent, because getNextStartedActivity
		// removes it from the queue and a second call would return null.
		TestSupport.waitFor("the login screen", () -> (login[0] = shadowOf(c.get()).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
		assertTrue(login[0].getBooleanExtra("auto", false));

		// The saved token signs in by itself
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login[0]).setup().get();
		TestSupport.waitFor("the sign-in", l::isFinishing);
		// A changed key shows that the automatic sign-in obtained a new session.
		assertNotEquals(oldKey, BaseApplication.getInstance().getKEY());

		// Back on the page the queued request goes again
		c.pause().stop().restart().start().resume();
		TestSupport.waitFor("the page", () -> c.get().findViewById(com.solrifen.service.R.id.user_name) != null);
		assertEquals("樱花树下", ((TextView) c.get().findViewById(com.solrifen.service.R.id.user_name)).getText().toString());
	}

	@Test
	public void repliesToastOrSendToLogin() {
		UMActivity a = Robolectric.buildActivity(UserNameEditActivity.class).setup().get();
		// Code "0" with a null flag shows the message as a toast. With false, the next call shows
		// nothing and starts nothing.
		a.onHttpRequestSuccess(null, "/a", "0", "", "", "已删除");
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		a.onHttpRequestSuccess(false, "/b", "0", "", "", "静默");
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Two expired requests open one login screen, "-2" opens it without signing in by itself
		a.onHttpRequestSuccess(null, "/c", "-1", "", "", "过期");
		a.onHttpRequestSuccess(null, "/d", "-1", "", "", "过期");
		// Two expired replies queue only one login intent, and it asks for requests to be resent
		// after login.
		Intent first = shadowOf(a).getNextStartedActivity();
		assertTrue(first.getBooleanExtra("SEND_REQUEST", false));
		assertNull(shadowOf(a).getNextStartedActivity());
		a.onHttpRequestSuccess(null, "/e", "-2", "", "", "请登录");
		// The default for "auto" is true, so reading false shows that code "-2" turns automatic
		// sign-in off.
		assertFalse(shadowOf(a).getNextStartedActivity().getBooleanExtra("auto", true));
		// The three requests that led to login (/c, /d and /e) are queued for replay. The "0"
		// replies are not queued.
		assertEquals(3, a.mUrlQueue.size());
	}

	@Test
	public void failedRequestClosesTheProgressDialog() {
		// With the server stopped the page's request fails, and the progress dialog opened for it
		// must still be dismissed.
		server.stop();
		Robolectric.buildActivity(UserDetailActivity.class, userPage()).setup();
		TestSupport.waitFor("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void commentNoticePopsUpAndOpensItsEvent() {
		UMActivity a = Robolectric.buildActivity(UserNameEditActivity.class).setup().get();
		// type 6 with id 1 makes the pop-up open the event detail screen with idActivity "1", as
		// checked below.
		a.sendBroadcast(new Intent("njauandroid.intent.action.REQUEST_COMMENT_RESULT_ACTION")
				.putExtra("msg", "评论了你的活动").putExtra("nameUser", "樱花树下").putExtra("id", "1").putExtra("type", 6));
		TestSupport.waitFor("the pop-up", () -> shown("评论了你的活动") != null);
		assertTrue(shown("樱花树下") != null);
		shown("评论了你的活动").performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MovementDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("idActivity"));
		// Clicking the notice also removes its pop-up.
		assertNull(shown("评论了你的活动"));
	}

	@Test
	public void commentOnMyPostPopsUpThroughTheChatService() throws Exception {
		ChatTestSupport.chat();
		UMActivity a = Robolectric.buildActivity(UserNameEditActivity.class).setup().get();
		// 樱花树下 (10002) comments on 10001's post 1
		ChatTestSupport.as("10002", "/sid/postService/vid/commentPost", "idPost=1&comments=几点集合？");
		ChatTestSupport.until("the pop-up", () -> shown("评论了你的动态：几点集合？") != null);
		assertTrue(shown("樱花树下") != null);
		shown("评论了你的动态：几点集合？").performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DynamicDetailsForListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("idPost"));
	}
}
