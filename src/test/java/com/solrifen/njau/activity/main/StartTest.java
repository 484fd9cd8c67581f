/*
 * Follows the app from launch: the splash screen started from the package's launch intent, its
 * sign-in with a saved token, its handling of back and of a lost network, then the main screen's
 * tabs, update offer, system notices and logout. Each test starts a new stub server and reads the
 * shared application object and default preferences, which keep the account, token and timestamps
 * between runs. Helpers wait until the splash starts the next screen, build the current tab's
 * activity under the main screen, and drain the intents an activity started. Replies arrive
 * asynchronously, so assertions wait through TestSupport.waitFor.
 */
package com.solrifen.njau.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.registerAndlogin.LoginActivity;
import com.solrifen.njau.common.activity.SysNoticeActivity;
import com.solrifen.njau.common.versionUpdate.CustomMessageDialog;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.PreferencesUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The server is kept so that a test can stop it partway through.
	 */
	private StubServer server;
	private Store store;
	private BaseApplication base;
	private SharedPreferences prefs;

	@Before
	public void server() throws Exception {
		server = TestSupport.freshServer();
		store = server.store();
		base = BaseApplication.getInstance();
		prefs = PreferenceManager.getDefaultSharedPreferences(base);
		// currentTab is static, so it is reset to the first tab before each test.
		Constants.currentTab = 0;
	}

	// The launcher activity as the device starts it, up to the intent it opens next
	private Intent splash() {
		Intent launch = base.getPackageManager().getLaunchIntentForPackage(base.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		Intent[] next = new Intent[1];
		// A one-slot array lets the polling lambda keep the intent it finds.
		TestSupport.waitFor("the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	// The current tab's activity, hosted under the main screen
	private Activity currentTab(MainActivity main) throws Exception {
		ShadowTabHost tabs = Shadow.extract(main.getTabHost());
		// The tab's content is an intent; its component class is loaded by name so the real tab
		// activity can be built from it.
		Intent i = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
		// The parent is set before setup so that the tab activity sees the main screen during its
		// own creation.
		shadowOf(c.get()).setParent(main);
		return c.setup().get();
	}

	// The screens the activity opened, in order
	private static List<Intent> opened(Activity a) {
		List<Intent> l = new ArrayList<Intent>();
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			// Inserting each intent at the front reverses the order the shadow hands them out in.
			// The activity's started list is emptied, so later getNextStartedActivity calls see
			// only new starts.
			l.add(0, i);
		}
		return l;
	}

	@Test
	public void startShowsTheHomeTabWithItsPosters() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, splash()).setup().get();
		Activity home = currentTab(main);
		assertTrue(home instanceof HomePageActivity);
		TextView caption = (TextView) home.findViewById(R.id.header_view_textView);
		TestSupport.waitFor("the posters", () -> caption.getText().length() > 0);
		// The caption is the title of the first poster in the store.
		assertEquals("秋季校园摄影大赛火热报名中", caption.getText().toString());
		// The start registered the terminal, logged the access and bound the device for pushes
		String imei = base.getIMEI();
		TestSupport.waitFor("the start's records", () -> "1".equals(PreferencesUtil.getIsTermReg(prefs))
				&& store.find("accesses", "imei", imei) != null && store.find("pushBounds", "token", imei.toLowerCase()) != null);
		assertNotNull(store.find("terminals", "imei", imei));
	}

	@Test
	public void savedTokenStartsSignedIn() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		// A new run of the app: only the saved account and token are left
		base.setKEY("");
		Intent next = splash();
		// isOK true tells the main screen the automatic sign-in succeeded.
		assertTrue(next.getBooleanExtra("isOK", false));
		// The splash's new key must be a live session on the server for account 10001.
		assertNotNull(store.sessionUser("10001", base.getKEY()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TestSupport.waitFor("the user's own data", () -> "麦田守望者".equals(base.getUserName()) && PreferencesUtil.recordInfo != null);
		// recordInfo is filled from the server with a value of 30 seconds for this account.
		assertEquals(30, PreferencesUtil.recordInfo.getSeconds());
		currentTab(main);
		TestSupport.waitFor("the daily points", () -> ShadowToast.getLatestToast() != null);
		// Opening the tab awards the daily points, so the stored total becomes "155".
		assertEquals("155", store.user("10001").get("point"));
	}

	// The splash as the device starts it, up to its requests, with no reply handled yet
	private Activity splashWaitingForReplies() {
		Intent launch = base.getPackageManager().getLaunchIntentForPackage(base.getPackageName());
		// Only create() runs, so the activity is never started or resumed.
		return Robolectric.buildActivity(SplashActivity.class, launch).create().get();
	}

	@Test
	public void backOnTheSplashOpensNothingLater() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		// With the splash picture and without it (then the launch is not delayed)
		for (boolean picture : new boolean[] { true, false }) {
			if (!picture) {
				// The second pass runs with no splash picture stored.
				store.list("splashes").clear();
			}
			base.setKEY("");
			Activity splash = splashWaitingForReplies();
			splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// The sign-in answers after the user has left
			TestSupport.waitFor("the sign-in reply", () -> base.getKEY().length() > 0);
			// After back, the sign-in reply must not start the main screen.
			assertNull(shadowOf(splash).getNextStartedActivity());
		}
	}

	@Test
	public void autoSignInWithoutAReplyStillOpensTheMainScreen() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		base.setKEY("");
		// Saves the terminal mark as "1", the value the first test waits for after a start.
		PreferencesUtil.saveIsTermReg(prefs, "1");
		Activity splash;
		// The server holds its replies until the splash has sent its request
		synchronized (store) {
			splash = splashWaitingForReplies();
			// Idling the main looper inside the lock runs the splash's queued work while the
			// server cannot yet answer.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After the lock is released the server's reply posts work to the main looper; the loop
		// sleeps until something is queued.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		// The splash picture came; then the network goes, before the sign-in
		server.stop();
		Intent[] next = new Intent[1];
		TestSupport.waitFor("the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		// The main screen opens signed out but the saved token is kept, unlike a refused token.
		assertFalse(next[0].getBooleanExtra("isOK", false));
		assertFalse(PreferencesUtil.getToken(prefs).isEmpty());
	}

	@Test
	public void staleTokenStartsSignedOut() {
		PreferencesUtil.saveUserName(prefs, "2012301001");
		PreferencesUtil.saveToken(prefs, "stale");
		Intent next = splash();
		assertFalse(next.getBooleanExtra("isOK", false));
		// The server refuses the stale token, so the splash clears it from the preferences.
		assertEquals("", PreferencesUtil.getToken(prefs));
	}

	@Test
	public void newerVersionIsOffered() {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("versionNum", "1.2");
		v.put("versionName", "1.2");
		v.put("upgradeType", "1");
		v.put("upgradeURI", "/files/njau-1.2.apk");
		store.list("versions").add(v);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Moves the main looper's clock on three seconds, so work posted with a delay of up to
		// three seconds runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TestSupport.waitFor("the update offer", () -> ShadowDialog.getLatestDialog() instanceof CustomMessageDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void systemNoticesOpenOnceEach() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The saved timestamp leaves "0" once the first batch of notices has been handled.
		TestSupport.waitFor("the notices", () -> !"0".equals(PreferencesUtil.getTimeStamp(base, "systimestamp")));
		List<Intent> notices = opened(first);
		assertEquals(3, notices.size());
		assertEquals(SysNoticeActivity.class.getName(), notices.get(0).getComponent().getClassName());
		assertEquals("国庆节放假通知", notices.get(0).getStringExtra("sys_notice_title"));
		// The next start shows only what came after
		Map<String, Object> n = new LinkedHashMap<String, Object>();
		n.put("title", "停电通知");
		n.put("content", "周六上午图书馆停电。");
		// A timestamp after the last one saved, so only this notice counts as new.
		n.put("timestamp", "1380600000000");
		store.list("notices").add(n);
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor("the new notice", () -> "1380600000000".equals(PreferencesUtil.getTimeStamp(base, "systimestamp")));
		notices = opened(second);
		// The second start opens only the one new notice.
		assertEquals(1, notices.size());
		assertEquals("停电通知", notices.get(0).getStringExtra("sys_notice_title"));
	}

	@Test
	public void tabsNeedingLoginSendToLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains the notice screens started at launch, so the next intent read is the one the tab
		// click starts.
		opened(main);
		main.getTabHost().getTabWidget().getChildAt(1).findViewById(R.id.mainImage).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("ContentTabIndex", -1));
		// The tab host stays on tab 0 while the login screen is opened.
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	@Test
	public void tappingTheHomeTabAgainRefreshesHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().getTabWidget().getChildAt(0).performClick();
		boolean refreshed = false;
		// Broadcasts are recorded on the application's shadow, so the refresh action is searched
		// for among all of them.
		for (Intent b : shadowOf(base).getBroadcastIntents()) {
			refreshed |= "njauaction_refresh_main_homepage".equals(b.getAction());
		}
		assertTrue(refreshed);
	}

	@Test
	public void logoutFromHomeClosesTheSession() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		// The key is kept so that the session can be looked up after logout.
		String key = base.getKEY();
		Activity home = currentTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		home.findViewById(R.id.title_btn_right).performClick();
		TestSupport.waitFor("the logout", () -> "".equals(PreferencesUtil.getToken(prefs)));
		// Logging out must remove the session on the server and clear the saved and in-memory
		// tokens.
		assertNull(store.sessionUser("10001", key));
		assertEquals("", base.getUserToken());
	}
}
