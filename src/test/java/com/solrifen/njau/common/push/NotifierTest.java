package com.solrifen.njau.common.push;

import static com.solrifen.njau.activity.friends.ChatTestSupport.as;
import static com.solrifen.njau.activity.friends.ChatTestSupport.chat;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

	@After
	public void quiet() throws Exception {
		ChatTestSupport.quiet();
	}

	@Test
	public void aMessageFromAClosedChatIsNotifiedAndOpensThroughTheStart() throws Exception {
		TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
		chat();
		ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		as("10002", "/sid/imService/vid/sendMessage", "codeFriend=10001&type=1&content=在吗");
		until("the notification", () -> notices.size() == 1);
		Notification n = notices.getAllNotifications().get(0);
		assertEquals("私信消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("10002", open.getStringExtra("codeuser"));

		// The start signs in with the saved token, then takes the chat partner from the notification
		Robolectric.buildActivity(SplashActivity.class, open).setup();
		until("the chat partner", () -> "10002".equals(BaseApplication.getInstance().getQueryMsg().getFromName()));
	}
}
