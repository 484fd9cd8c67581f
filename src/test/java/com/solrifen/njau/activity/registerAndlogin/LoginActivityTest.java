/*
 * Checks LoginActivity against a new server. login() builds the screen, fills in the account and
 * password and taps the button. One test waits for MainActivity to start and checks that
 * BaseApplication now holds the token 10001; the other waits for the latest dialog to close and
 * checks that no screen started and the token stayed empty.
 */
package com.solrifen.njau.activity.registerAndlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.solrifen.njau.common.widget.MyEdittext;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.main.MainActivity;
import com.solrifen.njau.util.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void server() throws Exception {
		TestSupport.freshServer();
	}

	private LoginActivity login(String user, String password) {
		// setup() shows the screen before the fields are filled, so the click uses the typed
		// values.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((MyEdittext) a.findViewById(R.id.emailEdit)).setText(user);
		((MyEdittext) a.findViewById(R.id.passwordEdit)).setText(password);
		a.findViewById(R.id.loginBtn).performClick();
		return a;
	}

	@Test
	public void signInOpensTheMainScreenWithTheSession() {
		LoginActivity a = login("2012301001", "123456");
		Intent[] next = new Intent[1];
		// The one-element array keeps the intent the lambda polled, because getNextStartedActivity
		// removes it from Robolectric's queue.
		TestSupport.waitFor("the main screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("10001", BaseApplication.getInstance().getUserToken());
	}

	@Test
	public void wrongPasswordStaysOnLogin() throws Exception {
		LoginActivity a = login("2012301001", "wrong");
		// The latest dialog closing marks the end of the refused request.
		TestSupport.waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		// An empty token means no session was kept after the refusal.
		assertEquals("", BaseApplication.getInstance().getUserToken());
	}
}
