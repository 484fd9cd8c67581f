/*
 * Tests for the paper plane editor against a fresh stub server as 2012301001. They cover the
 * question shown when the account has refused planes, a throw that reaches a shown catcher, a
 * throw that fails, the length limit, and intercepting a plane and then seeing it in the history.
 * The StubServer is kept so tests can set user 10001's flagPaperplane directly in its store.
 */
package com.solrifen.njau.activity.friends.paperplane;

import static com.solrifen.njau.activity.friends.ChatTestSupport.as;
import static com.solrifen.njau.activity.friends.ChatTestSupport.chat;
import static com.solrifen.njau.activity.friends.ChatTestSupport.later;
import static com.solrifen.njau.activity.friends.ChatTestSupport.count;
import static com.solrifen.njau.activity.friends.ChatTestSupport.shown;
import static com.solrifen.njau.activity.friends.ChatTestSupport.stored;
import static com.solrifen.njau.activity.friends.ChatTestSupport.tap;
import static com.solrifen.njau.activity.friends.ChatTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.friends.ChatTestSupport;
import com.solrifen.njau.activity.entity.PaperFlyEntity;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.util.BaseApplication;

import java.util.Map;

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
public class CreatePaperPlaneActivityTest {

	@After
	public void quiet() throws Exception {
		ChatTestSupport.quiet();
	}

	/**
	 * The fresh server from setup, kept so tests can edit its store.
	 */
	private StubServer server;

	@Before
	public void signIn() throws Exception {
		server = TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
	}

	// The editor as the main screen's menu opens it
	private CreatePaperPlaneActivity editor() {
		Intent i = new Intent().putExtra("isSendPaper", true);
		return Robolectric.buildActivity(CreatePaperPlaneActivity.class, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void planesOf10001(String flag) {
		// Writes while holding the store's lock, so the change does not interleave with other code
		// that synchronizes on the store.
		synchronized (server.store()) {
			server.store().user("10001").put("flagPaperplane", flag);
		}
	}

	@Test
	public void refusedPlanesCanBeTakenAgain() {
		// With the flag at "0", opening the screen without isSendPaper leads to a yes/no question
		// after the settings request. Answering "是" sets the flag to "1".
		planesOf10001("0");
		Robolectric.buildActivity(CreatePaperPlaneActivity.class).setup();
		// after the progress dialog of the settings request
		until("the question", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		tap("是");
		until("the setting", () -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", server.store().user("10001").get("flagPaperplane"));
	}

	@Test
	public void thrownPlaneReachesAUserWhoIsShown() {
		chat();
		// a screen left earlier must not make the next throw a blown one
		ActivityController<CreatePaperPlaneActivity> before = Robolectric.buildActivity(CreatePaperPlaneActivity.class).setup();
		// Runs the earlier screen through to destroy before the editor used for the throw is
		// built.
		before.pause().stop().destroy();
		CreatePaperPlaneActivity a = editor();
		((EditText) a.findViewById(R.id.paper_plane_edit)).setText("今晚的月亮很圆");
		a.findViewById(R.id.right_send_btn).performClick();
		// The catcher's nick becomes visible only once the throw has been answered.
		until("the catcher", () -> a.findViewById(R.id.feed_back_user_nick).getVisibility() == View.VISIBLE);
		assertEquals("樱花树下", text(a, R.id.feed_back_user_nick));
		assertEquals("园艺学院", text(a, R.id.feed_back_user_school));
		Map<String, Object> plane = stored("paperPlanes").get(0);
		assertEquals("今晚的月亮很圆", plane.get("content"));
		assertEquals("10002", plane.get("catcher"));
		// The stored plane records the text and catcher 10002, with an empty flyTime.
		assertEquals("", plane.get("flyTime"));
	}

	@Test
	public void failedThrowIsToldAndNothingFlies() {
		chat();
		CreatePaperPlaneActivity a = editor();
		// The key is blanked after the editor is built, so only the throw fails.
		BaseApplication.getInstance().setKEY("");
		((EditText) a.findViewById(R.id.paper_plane_edit)).setText("飞不出去的飞机");
		a.findViewById(R.id.right_send_btn).performClick();
		until("the failure", () -> "发送失败,请检查网络或重试。".equals(ShadowToast.getTextOfLatestToast()));
		// The failed throw leaves no plane in the store.
		assertEquals(0, stored("paperPlanes").size());
	}

	@Test
	public void tooLongPlaneIsNotThrown() {
		CreatePaperPlaneActivity a = editor();
		((EditText) a.findViewById(R.id.paper_plane_edit)).setText(new String(new char[201]).replace('\0', '长'));
		// 201 characters is one more than the allowed 200.
		a.findViewById(R.id.right_send_btn).performClick();
		// The toast appears at once, because the check happens on the click itself.
		assertEquals("纸飞机内容为1～200个字符。", ShadowToast.getTextOfLatestToast());
		later(4000);
		// Even after later(4000), nothing was thrown.
		assertEquals(0, stored("paperPlanes").size());
	}

	@Test
	public void interceptedPlaneOpensAndIsKept() throws Exception {
		// The flag is "0" while 10002 throws, and it is set back to "1" before the editor opens.
		planesOf10001("0");
		as("10002", "/sid/imService/vid/throwPlane", "content=有人吗&flyType=1");
		planesOf10001("1");
		CreatePaperPlaneActivity a = Robolectric.buildActivity(CreatePaperPlaneActivity.class).setup().get();
		a.findViewById(R.id.intercept_paper_plane_btn).performClick();
		// A one-element array holds the intent, because the lambda cannot assign a local variable.
		// The wait ends once an intent has been captured.
		Intent[] arrive = new Intent[1];
		until("the plane", () -> (arrive[0] = shadowOf(a).getNextStartedActivity()) != null);
		PaperFlyEntity pfe = (PaperFlyEntity) arrive[0].getSerializableExtra("pfe");
		assertEquals("有人吗", pfe.getMessage());
		assertEquals("樱花树下", pfe.getNameUser());
		// Intercepting makes 10001 the plane's catcher in the store.
		assertEquals("10001", stored("paperPlanes").get(0).get("catcher"));

		a.findViewById(R.id.log_paper_plane_btn).performClick();
		Intent history = shadowOf(a).getNextStartedActivity();
		PaperPlaneHistoryActivity h = Robolectric.buildActivity(PaperPlaneHistoryActivity.class, history).setup().get();
		ListView list = (ListView) h.findViewById(R.id.paper_plane_history_list);
		// The history list has no pull wrapper, so position 0 is the intercepted plane.
		until("the kept plane", () -> count(list) == 1);
		assertEquals("有人吗", shown(list, 0, R.id.paper_plane_history_item_message));
	}
}
