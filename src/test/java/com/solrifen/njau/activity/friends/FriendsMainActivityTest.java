/*
 * One test that follows the unread counter on the friends tab. 10002 sends two messages while the
 * tab is shown, and the conversation row then shows the count 2 and the latest text. Tapping the
 * row opens the chat with the same partner and count. The tab's ActivityController is kept, so
 * pause and resume can stand in for leaving the tab and coming back after the chat has loaded, at
 * which point the counter clears.
 */
package com.solrifen.njau.activity.friends;

import static com.solrifen.njau.activity.friends.ChatTestSupport.as;
import static com.solrifen.njau.activity.friends.ChatTestSupport.chat;
import static com.solrifen.njau.activity.friends.ChatTestSupport.count;
import static com.solrifen.njau.activity.friends.ChatTestSupport.shown;
import static com.solrifen.njau.activity.friends.ChatTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FriendsMainActivityTest {

	@After
	public void quiet() throws Exception {
		ChatTestSupport.quiet();
	}

	@Test
	public void arrivingMessagesCountAsUnreadUntilTheChatOpens() throws Exception {
		TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
		chat();
		// The controller is kept rather than just the activity, so the test can pause and resume
		// the tab later.
		ActivityController<FriendsMainActivity> tab = Robolectric.buildActivity(FriendsMainActivity.class).setup();
		ListView list = ((PullToRefreshListView) tab.get().findViewById(R.id.friends_main_list)).getRefreshableView();
		as("10002", "/sid/imService/vid/sendMessage", "codeFriend=10001&type=1&content=到了吗");
		as("10002", "/sid/imService/vid/sendMessage", "codeFriend=10001&type=1&content=我在门口");
		// row 0 is the paper plane row
		until("the unread messages", () -> count(list) == 2 && "2".equals(shown(list, 1, R.id.friends_main_item_count)));
		assertEquals("樱花树下", shown(list, 1, R.id.friends_main_item_name));
		assertEquals("我在门口", shown(list, 1, R.id.friends_main_item_message));

		// Inner position 2 is adapter row 1, because the pull header takes position 0.
		list.performItemClick(null, 2, 2);
		Intent chat = shadowOf(tab.get()).getNextStartedActivity();
		assertEquals("10002", chat.getStringExtra("talkCode"));
		// The unread count travels to the chat as the int extra "count".
		assertEquals(2, chat.getIntExtra("count", 0));
		// The tab is paused while the chat opens and resumed only after the chat has shown both
		// messages, so the resumed tab reflects the read state.
		tab.pause();
		FriendTalkForListActivity talk = Robolectric.buildActivity(FriendTalkForListActivity.class, chat).setup().get();
		until("the chat", () -> count(FriendTalkForListActivityTest.talk(talk)) == 2);
		tab.resume();
		until("the read conversation", () -> "".equals(shown(list, 1, R.id.friends_main_item_count)));
	}
}
