/*
 * Robolectric test of the home tab's options menu. The menu appears as a pop-up grid, and its
 * feedback cell opens a chat with talk code 101 and closes the pop-up. HomePageActivity gets an
 * unstarted MainActivity as its parent, as when the tab host runs it, and the pop-up is found by
 * its text across all windows through UMActivityTest.shown.
 */
package com.solrifen.njau.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.friends.FriendTalkForListActivity;
import com.solrifen.njau.activity.main.HomePageActivity;
import com.solrifen.njau.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@Test
	public void menuKeyShowsTheMenuAndFeedbackOpensTheChat() throws Exception {
		TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
		// The home tab as MainActivity hosts it
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("isExit", true)).setup().get();
		shadowOf(home).setParent(main);

		// The menu call is made directly with a null menu. The pop-up it opens lives in its own
		// window, so the test finds it by text.
		home.onCreateOptionsMenu(null);
		TestSupport.waitFor("the menu", () -> UMActivityTest.shown("意见反馈") != null);
		View feedback = UMActivityTest.shown("意见反馈");
		// The label's parent is its grid cell, and performItemClick needs that cell and its
		// position, which is 1 for feedback.
		View cell = (View) feedback.getParent();
		((GridView) cell.getParent()).performItemClick(cell, 1, 1);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(FriendTalkForListActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("101", chat.getStringExtra("talkCode"));
		assertEquals("意见反馈", chat.getStringExtra("talkName"));
		assertNull(UMActivityTest.shown("意见反馈"));
	}
}
