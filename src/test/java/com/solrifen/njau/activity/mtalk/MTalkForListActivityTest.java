/*
 * Exercises the circle chat screen MTalkForListActivity: paging older messages, the send rate
 * limit, blacklist refusals, copying a received message, the members button and joining from
 * outside. Each test starts a new server and signs in as 10001. Tests that send or receive
 * messages call ChatTestSupport.chat() first, and ChatTestSupport.quiet() runs after every test.
 * Incoming messages come from say(), which posts to the server as user 10002. Results are read
 * from the pull-to-refresh list through shown() or from the server records through stored().
 */
package com.solrifen.njau.activity.mtalk;

import static com.solrifen.njau.activity.friends.ChatTestSupport.as;
import static com.solrifen.njau.activity.friends.ChatTestSupport.chat;
import static com.solrifen.njau.activity.friends.ChatTestSupport.later;
import static com.solrifen.njau.activity.friends.ChatTestSupport.pullDown;
import static com.solrifen.njau.activity.friends.ChatTestSupport.shown;
import static com.solrifen.njau.activity.friends.ChatTestSupport.stored;
import static com.solrifen.njau.activity.friends.ChatTestSupport.tap;
import static com.solrifen.njau.activity.friends.ChatTestSupport.told;
import static com.solrifen.njau.activity.friends.ChatTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.friends.ChatTestSupport;
import com.solrifen.njau.activity.group.GroupDetailActivity;
import com.solrifen.njau.activity.group.GroupMemberManagementActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MTalkForListActivityTest {

	@After
	public void quiet() throws Exception {
		ChatTestSupport.quiet();
	}

	@Before
	public void signIn() throws Exception {
		TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
	}

	// The circle chat as the circle page opens it
	private static MTalkForListActivity open(String idCircle, String name, String range, String memberState, String canOperate) {
		// The extras copy what the circle page passes; the tests vary the role values memberState
		// and canOperate, while canJoin and flagSchcertify stay fixed.
		Intent i = new Intent().putExtra("idCircle", idCircle).putExtra("nameCircle", name).putExtra("rangeCircle", range)
				.putExtra("memberState", memberState).putExtra("canOperate", canOperate).putExtra("canJoin", "1")
				.putExtra("flagSchcertify", "0");
		return Robolectric.buildActivity(MTalkForListActivity.class, i).setup().get();
	}

	// 南农摄影协会, where 10001 is a member
	private static MTalkForListActivity photoClub() {
		return open("1", "南农摄影协会", "1", "2", "1");
	}

	private static ListView talk(MTalkForListActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.talk_list_pfPull_list)).getRefreshableView();
	}

	private static int count(MTalkForListActivity a) {
		// Counts message rows through ChatTestSupport on the ListView inside the pull-to-refresh
		// wrapper.
		return ChatTestSupport.count(talk(a));
	}

	private static String text(MTalkForListActivity a, int position) {
		// Reads the text from whichever of the left or right bubble views the row at that position
		// has, so it works for both sent and received messages.
		return shown(talk(a), position, R.id.chat_left_talk_msg, R.id.chat_right_talk_msg);
	}

	private static void send(MTalkForListActivity a, String text) {
		((EditText) a.findViewById(R.id.talk_msg_edit)).setText(text);
		a.findViewById(R.id.talk_input_submit_btn).performClick();
	}

	private static void say(String text) throws Exception {
		// Posts to circle 1 through the server's sendCircleMessage path as user 10002, with type 1
		// and the given text as content.
		as("10002", "/sid/imService/vid/sendCircleMessage", "idCircle=1&type=1&content=" + text);
	}

	@Test
	public void olderMessagesComeOnPullDown() throws Exception {
		chat();
		for (int k = 1; k <= 22; k++) {
			say("第" + k + "条");
		}
		// Waits until the circle-message broadcast has fired 22 times, so every message was
		// delivered before the page opens.
		until("the messages", () -> told("njaucircle_accept_message_broadcast") == 22);
		later(500);
		MTalkForListActivity a = photoClub();
		// Only the newest twenty load at first, messages 3 to 22, with the oldest at the top.
		until("the newest page", () -> count(a) == 20);
		assertEquals("第3条", text(a, 0));
		assertEquals("第22条", text(a, 19));
		// Pulling down fetches the two older messages and puts them above, so message 1 is now
		// first and message 3 third.
		pullDown((PullToRefreshListView) a.findViewById(R.id.talk_list_pfPull_list));
		until("the older page", () -> count(a) == 22);
		assertEquals("第1条", text(a, 0));
		assertEquals("第3条", text(a, 2));
	}

	@Test
	public void textReachesTheCircleAndQuickRepeatsWait() {
		chat();
		MTalkForListActivity a = photoClub();
		send(a, "我也去");
		// The first send reaches the server and is stored under the signed-in user 10001.
		until("the message", () -> stored("circleMessages").size() == 1);
		assertEquals("10001", stored("circleMessages").get(0).get("codeUser"));
		// A second send straight after is held back: the quick-send notice appears and the Store
		// still holds one message.
		send(a, "再说一句");
		TextView quick = (TextView) a.findViewById(R.id.talk_quick_send_text);
		assertEquals(View.VISIBLE, quick.getVisibility());
		assertEquals("发送太快，休息5秒试试", quick.getText().toString());
		assertEquals(1, stored("circleMessages").size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void blacklistedMemberCannotSpeak() {
		// With canOperate 0 the send is refused on the device with the blacklist toast, and no row
		// is added.
		MTalkForListActivity a = open("1", "南农摄影协会", "1", "2", "0");
		send(a, "还能说话吗");
		assertEquals("您已被圈主拉入黑名单，不能发言！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(a));

		// Shut out after the page opened: the server refuses the message
		((List<Object>) stored("circles").get(0).computeIfAbsent("blackList", k -> new ArrayList<Object>())).add("10001");
		// After 10001 is added to circle 1's blacklist in the Store, a page opened with canOperate
		// 1 passes the local check, so only the server's refusal can stop the send, which shows
		// the failure toast and stores nothing.
		chat();
		send(photoClub(), "那现在呢");
		until("the refusal", () -> "消息发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(stored("circleMessages").isEmpty());
	}

	@Test
	public void incomingMessageIsAppendedAndCanBeCopied() throws Exception {
		chat();
		MTalkForListActivity a = photoClub();
		say("明早六点出发");
		// The message arrives while the page is open and is appended as its only row.
		until("the message", () -> count(a) == 1);
		assertEquals("明早六点出发", text(a, 0));
		// The long-click is called with position 1 for that single message; the dialog's
		// take_photo_bt button is the one that copies, as the clipboard check shows.
		talk(a).getOnItemLongClickListener().onItemLongClick(talk(a), null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_bt).performClick();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明早六点出发", clip.getText().toString());
	}

	@Test
	public void ownerOpensTheMembers() {
		// As owner of circle 2 (memberState 1, canOperate 1), the right title button opens member
		// management for that circle and passes memberState on.
		MTalkForListActivity a = open("2", "晨跑小分队", "1", "1", "1");
		a.findViewById(R.id.com_title_bt_right).performClick();
		Intent members = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupMemberManagementActivity.class.getName(), members.getComponent().getClassName());
		assertEquals("2", members.getStringExtra("idCircle"));
		assertEquals("1", members.getStringExtra("memberState"));
	}

	@Test
	public void outsiderJoinsAndTheCirclePageHearsOfIt() throws Exception {
		// Signs in as 10002, who is not in circle 2 and therefore sees the join button.
		TestSupport.signIn("2011305017", "654321");
		MTalkForListActivity a = open("2", "晨跑小分队", "1", "4", "0");
		assertEquals(View.VISIBLE, a.findViewById(R.id.talk_circle_join_btn).getVisibility());
		a.findViewById(R.id.talk_circle_join_btn).performClick();
		// Confirms the join dialog through its button labelled with the app's OK string.
		tap(a.getString(R.string.ok));
		// Once the join succeeds the input area appears, and the Store lists 10002 among circle
		// 2's members.
		until("the input", () -> a.findViewById(R.id.talk_input_operate_layout).getVisibility() == View.VISIBLE);
		assertTrue(((List<?>) stored("circles").get(1).get("members")).contains("10002"));
		// Leaving with the left title button finishes the page and leaves memberState 2 and
		// canOperate 1 in GroupDetailActivity's static fields, so the circle page sees the join.
		a.findViewById(R.id.com_title_bt_left).performClick();
		assertTrue(a.isFinishing());
		assertEquals("2", GroupDetailActivity.memberState);
		assertEquals("1", GroupDetailActivity.canOperate);
	}
}
