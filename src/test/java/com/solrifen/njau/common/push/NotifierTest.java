/*
 * Checks, end to end against a fresh test server, that actions by user 10002 reach the signed-in
 * user 10001 as system notifications. Before each test the user signs in and
 * ChatTestSupport.chat() is started; the tests then act as 10002 through as(), poll with until()
 * and read the Robolectric shadow of NotificationManager. Each notification must carry the
 * expected title and a content intent that opens SplashActivity with the ID of the thing it is
 * about. A new follower is checked through the last new-fans broadcast instead of a notification.
 */
package com.solrifen.njau.common.push;

import static com.solrifen.njau.activity.friends.ChatTestSupport.as;
import static com.solrifen.njau.activity.friends.ChatTestSupport.chat;
import static com.solrifen.njau.activity.friends.ChatTestSupport.last;
import static com.solrifen.njau.activity.friends.ChatTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.friends.ChatTestSupport;
import com.solrifen.njau.activity.main.SplashActivity;
import com.solrifen.njau.util.BaseApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

	/**
	 * Robolectric's record of every notification posted in this test.
	 */
	private ShadowNotificationManager notices;

	// Signed in, with the chat service fetching what reaches the user
	@Before
	public void signIn() throws Exception {
		TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
		chat();
		notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void quiet() throws Exception {
		// JUnit runs this after every test, including a failed one.
		ChatTestSupport.quiet();
	}

	@Test
	public void aMessageFromAClosedChatIsNotifiedAndOpensThroughTheStart() throws Exception {
		// The private message arrives while no chat screen is open.
		as("10002", "/sid/imService/vid/sendMessage", "codeFriend=10001&type=1&content=在吗");
		until("the notification", () -> notices.size() == 1);
		Notification n = notices.getAllNotifications().get(0);
		assertEquals("私信消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The tap intent goes through SplashActivity and carries the sender's code under
		// "codeuser".
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("10002", open.getStringExtra("codeuser"));

		// The start signs in with the saved token, then takes the chat partner from the notification
		Robolectric.buildActivity(SplashActivity.class, open).setup();
		// Passes once the application's query message names 10002 as the sender.
		until("the chat partner", () -> "10002".equals(BaseApplication.getInstance().getQueryMsg().getFromName()));
	}

	@Test
	public void commentsMentionsAndFollowersReachTheUser() throws Exception {
		// What 2011305017 does: path, form, then the notification's title, extra and id
		String[][] kinds = {
				{ "/sid/postService/vid/commentPost", "idPost=1&comments=不错", "评论消息", "idPost", "1" },
				{ "/sid/postService/vid/commentPost", "idPost=2&comments=@麦田守望者 你看", "评论@消息", "idPost", "2" },
				{ "/sid/activityService/vid/postActivityComment", "idActivity=2&comments=报名", "活动@消息", "idActivity", "2" },
				{ "/sid/subjectService/vid/comment", "idSubject=1&comments=@麦田守望者 看看", "专题@消息", "idSubject", "1" },
				{ "/sid/postService/vid/topicPost", "content=@麦田守望者 晚上自习", "发贴@消息", "idPost", null } };
		for (String[] k : kinds) {
			// The new post's id comes with the reply
			JSONObject data = as("10002", k[0], k[1]).optJSONObject("data");
			// optJSONObject returns null when the reply has no "data" object, and the table's ID
			// is then used.
			String id = data == null ? k[4] : data.getString("idPost");
			// A one-element array lets the lambda store the notification it found.
			Notification[] n = new Notification[1];
			// Notifications pile up across the loop, so each title is searched for among all of
			// them.
			until(k[2], () -> (n[0] = notices.getAllNotifications().stream()
					.filter(o -> k[2].equals(o.extras.getCharSequence(Notification.EXTRA_TITLE).toString())).findFirst().orElse(null)) != null);
			Intent open = shadowOf(n[0].contentIntent).getSavedIntent();
			assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(id, open.getStringExtra(k[3]));
		}

		// A new follower: the new-fans mark with the fan count
		as("10002", "/sid/userCenterService/vid/removeAttention", "codeUser=10001");
		// Removing the follow first makes the add a new follow; the broadcast then reports a fan
		// count of "2".
		as("10002", "/sid/userCenterService/vid/addAttention", "codeUser=10001");
		until("the new fans", () -> last("njauaccept_new_fans_message_broadcast") != null);
		assertEquals("2", last("njauaccept_new_fans_message_broadcast")
				.getStringExtra("njauandroid.intent.action.COMMENT_NEW_FANS_COUNT_ACTION"));
	}
}
