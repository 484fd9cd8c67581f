/*
 * Tests for the chat screen as 2012301001 (code 10001) sees it when talking to 10002, 樱花树下. They
 * cover loading history from the server, sending text, photos and voice, replying to a paper
 * plane, incoming messages, resending after a failure, deleting messages and leaving the chat.
 * ChatTestSupport supplies the shared steps: as() calls a server path as another user, stored()
 * reads a list from the server's store, and until() waits on a condition. The static helpers open,
 * talk, row, send and message are also used by the other test classes in this package.
 */
package com.solrifen.njau.activity.friends;

import static com.solrifen.njau.activity.friends.ChatTestSupport.as;
import static com.solrifen.njau.activity.friends.ChatTestSupport.chat;
import static com.solrifen.njau.activity.friends.ChatTestSupport.last;
import static com.solrifen.njau.activity.friends.ChatTestSupport.later;
import static com.solrifen.njau.activity.friends.ChatTestSupport.rows;
import static com.solrifen.njau.activity.friends.ChatTestSupport.shown;
import static com.solrifen.njau.activity.friends.ChatTestSupport.stored;
import static com.solrifen.njau.activity.friends.ChatTestSupport.tap;
import static com.solrifen.njau.activity.friends.ChatTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.activity.friends.paperplane.ArrivePaperPlaneActivity;
import com.solrifen.njau.activity.friends.paperplane.ArrivePaperPlaneActivityTest;
import com.solrifen.njau.common.activity.GalleryActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendTalkForListActivityTest {

	/**
	 * Runs ChatTestSupport.quiet after every test, whether the test passed or failed.
	 */
	@After
	public void quiet() throws Exception {
		ChatTestSupport.quiet();
	}

	/**
	 * Each test starts from a fresh server, signed in as 2012301001.
	 */
	@Before
	public void signIn() throws Exception {
		TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
	}

	// The chat with 樱花树下 as the find-friends screen opens it, plus extras
	static FriendTalkForListActivity open(String... extras) {
		// These are the extras the find-friends screen passes. talkCode 10002 selects the partner,
		// and talkName is shown as the title.
		Intent i = new Intent().putExtra("sex", "2").putExtra("talkCode", "10002").putExtra("talkName", "樱花树下");
		// The extras come in key/value pairs. For example, open("message", "晚上一起自习吗") adds one
		// extra. An odd count would throw at extras[k + 1].
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(FriendTalkForListActivity.class, i).setup().get();
	}

	static ListView talk(Activity a) {
		// Returns the inner list of communication_list, where the message adapter and item
		// listeners live.
		return ((PullToRefreshListView) a.findViewById(R.id.communication_list)).getRefreshableView();
	}

	static View row(Activity a, int position) {
		// Builds the view for an adapter position with no recycled view, so it reflects the
		// adapter's current data.
		return rows(talk(a)).getView(position, null, talk(a));
	}

	static void send(Activity a, String text) {
		((EditText) a.findViewById(R.id.talk_input_edt)).setText(text);
		// Sends whatever the input field holds at the moment of the click.
		a.findViewById(R.id.talk_submit_btn).performClick();
	}

	// The stored message with that content, or null
	static Map<String, Object> message(String content) {
		// Returns the first stored message whose content equals the given text, or null. Tests
		// poll this with until() while a send is still in flight.
		return stored("chatMessages").stream().filter(m -> content.equals(m.get("content"))).findFirst().orElse(null);
	}

	@Test
	public void historyComesFromTheServerWhenNothingIsStored() throws Exception {
		// 10002 sends the message before the screen opens, so the store already holds it and the
		// screen has to fetch it as history.
		as("10002", "/sid/imService/vid/sendMessage", "codeFriend=10001&type=1&content=晚上一起自习吗");
		FriendTalkForListActivity a = open("message", "晚上一起自习吗");
		// The received message is shown on the left side of the chat.
		until("the history", () -> ChatTestSupport.count(talk(a)) == 1);
		assertEquals("晚上一起自习吗", shown(talk(a), 0, R.id.talk_message_left));
	}

	@Test
	public void textGoesToThePartnerAndShowsSent() throws Exception {
		chat();
		// Reset first, so the final check proves that sending plain text does not set the flag.
		ArrivePaperPlaneActivity.isCommend = false;
		FriendTalkForListActivity a = open();
		send(a, "明天见[微笑]");
		// The wait ends when the input field has been emptied.
		until("the sent message", () -> ((EditText) a.findViewById(R.id.talk_input_edt)).length() == 0);
		assertEquals("10002", message("明天见[微笑]").get("codeFriend"));
		// A delivered message keeps its resend button hidden.
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.talk_again_btn_right).getVisibility());
		// only a reply to a plane closes the plane's page
		assertFalse(ArrivePaperPlaneActivity.isCommend);
	}

	@Test
	public void photoIsUploadedSentAndOpensLarge() throws Exception {
		chat();
		FriendTalkForListActivity a = open();
		a.findViewById(R.id.communication_option_btn).performClick();
		a.findViewById(R.id.camera_btn).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// the camera writes its picture where it was asked to
		try (FileOutputStream out = new FileOutputStream(Constants.strImgPath)) {
			// Writes a real 40×30 JPEG at quality 90, so the file at that path can be read back as
			// an image.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result intent is empty, so the picture can only come from the file at
		// Constants.strImgPath.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		until("the photo message", () -> stored("chatMessages").size() == 1);
		Map<String, Object> m = stored("chatMessages").get(0);
		// The stored type is "2" for a photo, where "1" is used for text in the calls above.
		assertEquals("2", m.get("type"));
		later(500);
		View photo = row(a, 0).findViewById(R.id.talk_photo_right);
		photo.performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery receives a photo list whose first large URL equals the stored message
		// content.
		assertEquals(m.get("content"), ((List<PhotoList>) gallery.getSerializableExtra("photoList")).get(0).getLargePhotoUrl());
	}

	@Test
	public void voiceIsRecordedUploadedAndSent() throws Exception {
		chat();
		FriendTalkForListActivity a = open();
		a.findViewById(R.id.communication_option_btn).performClick();
		a.findViewById(R.id.record_btn).performClick();
		View hold = a.findViewById(R.id.talk_audio_btn);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// External storage starts out unmounted, so the first press only shows this toast.
		assertEquals("SD不存在，不正常录音！！", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Holds the button down for 2.2 seconds of real time before releasing, so the recording
		// has a length and audioTime below is not empty.
		Thread.sleep(2200);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		until("the voice message", () -> stored("chatMessages").size() == 1);
		// The stored type is "3" for voice.
		assertEquals("3", stored("chatMessages").get(0).get("type"));
		assertFalse("".equals(stored("chatMessages").get(0).get("audioTime")));
	}

	@Test
	public void planeReplyCarriesThePlaneAndRemovesIt() throws Exception {
		chat();
		// 10002 throws a plane. Its id is read from data.idPaperPlane in the reply.
		String plane = as("10002", "/sid/imService/vid/throwPlane", "content=一起看流星雨&flyType=1")
				.getJSONObject("data").getString("idPaperPlane");
		BaseApplication base = BaseApplication.getInstance();
		// Waits until the app has received the plane, which shows as an entity id above 0.
		until("the plane", () -> base.getPaperFlyEntity().getId() > 0);
		Intent i = new Intent().putExtra("pfe", base.getPaperFlyEntity());
		ArrivePaperPlaneActivity arrive = Robolectric.buildActivity(ArrivePaperPlaneActivity.class, i).setup().get();
		later(4000);
		// The reply button starts the chat. That started intent is used to build the chat screen,
		// so the chat carries the plane's extras.
		arrive.findViewById(R.id.commend_btn).performClick();
		Activity a = Robolectric.buildActivity(FriendTalkForListActivity.class, shadowOf(arrive).getNextStartedActivity()).setup().get();
		send(a, "好呀");
		// Waits for both the stored reply and the static flag the reply sets, which tells the
		// plane's page to close.
		until("the reply", () -> message("好呀") != null && ArrivePaperPlaneActivity.isCommend);
		// The reply records extension type 1 with the plane's id and content.
		assertEquals("1", message("好呀").get("extensionType"));
		assertEquals(plane, message("好呀").get("extensionId"));
		assertEquals("一起看流星雨", message("好呀").get("extensionContent"));
		// After the reply, the plane is not kept in the plane history.
		ArrivePaperPlaneActivityTest.historyIsEmpty();
	}

	@Test
	public void incomingMessageOfThisChatIsAppended() throws Exception {
		chat();
		FriendTalkForListActivity a = open();
		as("10002", "/sid/imService/vid/sendMessage", "codeFriend=10001&type=1&content=在吗");
		// 10004 writes to 10001 too, but that message belongs to a different chat.
		as("10004", "/sid/imService/vid/sendMessage", "codeFriend=10001&type=1&content=别人的消息");
		until("the message", () -> ChatTestSupport.count(talk(a)) == 1);
		later(6000);
		// After waiting longer, this chat still shows only the one message from 10002.
		assertEquals(1, ChatTestSupport.count(talk(a)));
		assertEquals("在吗", shown(talk(a), 0, R.id.talk_message_left));
	}

	@Test
	public void failedSendOffersResend() throws Exception {
		chat();
		FriendTalkForListActivity a = open();
		// Saves the key and then blanks it, so the send fails. The key is restored before the
		// resend.
		String key = BaseApplication.getInstance().getKEY();
		BaseApplication.getInstance().setKEY("");
		send(a, "断网时发的");
		until("the failure", () -> "消息发送失败".equals(ShadowToast.getTextOfLatestToast()));
		View again = row(a, 0).findViewById(R.id.talk_again_btn_right);
		// The failed message shows its resend button.
		assertEquals(View.VISIBLE, again.getVisibility());
		BaseApplication.getInstance().setKEY(key);
		again.performClick();
		// The resend asks for confirmation, and the confirm button is found by its label.
		tap(a.getString(R.string.title_activity_confirm));
		until("the resent message", () -> message("断网时发的") != null);
	}

	@Test
	public void deletingEveryMessageClearsTheConversationPreview() throws Exception {
		chat();
		FriendTalkForListActivity a = open();
		send(a, "第一条");
		until("the first", () -> message("第一条") != null);
		send(a, "第二条");
		until("the second", () -> message("第二条") != null);
		later(500);
		// long-press a row (the list's row 0 is the pull header) and delete it: the first, then the other
		for (int k = 0; k < 2; k++) {
			// Always position 1: after the first deletion, the remaining message moves up to that
			// position.
			talk(a).getOnItemLongClickListener().onItemLongClick(talk(a), null, 1, 1);
			// In this dialog, the view with id button_cancel is the one that performs the
			// deletion.
			ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		}
		assertEquals(0, ChatTestSupport.count(talk(a)));
		Activity main = Robolectric.buildActivity(FriendsMainActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.friends_main_list)).getRefreshableView();
		// The friends tab's row 0 is the paper plane row, and row 1 is the conversation with
		// 10002.
		until("the conversation", () -> ChatTestSupport.count(list) == 2);
		assertEquals("樱花树下", shown(list, 1, R.id.friends_main_item_name));
		// With every message deleted, the conversation preview is empty.
		assertEquals("", shown(list, 1, R.id.friends_main_item_message));
	}

	@Test
	public void leavingTellsTheTabTheChatIsRead() {
		FriendTalkForListActivity a = open();
		a.findViewById(R.id.communication_topbar_left_button).performClick();
		assertTrue(a.isFinishing());
		// Leaving sends the no-read broadcast with key_result "0" and clears the talk token.
		// last() returns the latest intent recorded for that action.
		assertEquals("0", last("njauandroid.intent.action.ACTION_FRIEND_MAIN_NO_READ").getStringExtra("key_result"));
		assertEquals("", BaseApplication.getInstance().getTalkToken());
	}
}
