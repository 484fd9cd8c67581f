/*
 * Drives CreateDynamicActivity through Robolectric against a freshly restarted stub server, signed
 * in as a seed account, and judges each post by what the server's Store recorded. Most tests open
 * the activity with open, fill or tap its views, then call send, which taps the send button, waits
 * on the main looper until the activity finishes and returns the one record the request added. The
 * Store taken in setup is what the server writes to, so a test can seed bound accounts or user
 * fields before opening and read posts, files and shares afterwards. The counts assume the seed
 * data holds two posts.
 */
package com.solrifen.njau.activity.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Writing a post (J1, J2 of the posts inventory) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {

	/**
	 * The server's data for the current test; replaced in each setup because freshServer starts a
	 * new server.
	 */
	private Store store;

	/**
	 * Runs before every test: the restart drops posts left by earlier tests, and signing in stores
	 * the token and key that the activity's requests carry.
	 */
	@Before
	public void server() throws Exception {
		store = TestSupport.freshServer().store();
		TestSupport.signIn("2012301001", "123456");
	}

	@Test
	public void postsIntoTheCirclePicked() {
		CreateDynamicActivity a = open(new Intent());
		a.findViewById(R.id.circle_button).performClick();
		// The circle button starts the picker for a result; the recorded intent is launched by
		// hand on the next line, since Robolectric does not start it.
		Intent pick = shadowOf(a).getNextStartedActivity();
		CircleListActivity circles = Robolectric.buildActivity(CircleListActivity.class, pick).setup().get();
		ListView rows = (ListView) circles.findViewById(R.id.circle_list_view);
		// row 0 is "no circle", then the circles 麦田守望者 created and joined
		TestSupport.waitFor("the circles", () -> rows.getAdapter().getCount() == 3);
		// Position 1 is the first real circle after the "no circle" row; the idCircle 2 asserted
		// below comes from this row.
		rows.performItemClick(null, 1, 1);
		// Hands the picker's result code and intent back to the writer, as the framework would
		// when the picker finishes.
		shadowOf(a).receiveResult(pick, shadowOf(circles).getResultCode(), shadowOf(circles).getResultIntent());
		((EditText) a.findViewById(R.id.dynamic_title_edit)).setText("今晚夜跑");
		((EditText) a.findViewById(R.id.dynamic_intro_edit)).setText("八点东门集合");
		Map<String, Object> p = send(a);
		// Joining the four fields into one string shows all of them at once when any differs;
		// 10001 is the user code the signed-in account is expected to have.
		assertEquals("今晚夜跑|八点东门集合|2|10001", p.get("titlePost") + "|" + p.get("contentPost") + "|" + p.get("idCircle") + "|" + p.get("codeCreator"));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The static flag the feed tab reads on resume to reload after a successful post.
		assertTrue(DynamicMainForListActivity.isCreateDynamic);
	}

	@Test
	public void photoIsUploadedWithThePost() throws Exception {
		// A real 40x30 JPEG on disk, so the activity can open, decode and upload an actual image.
		File jpg = File.createTempFile("pic", ".jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		CreateDynamicActivity a = open(new Intent());
		a.findViewById(R.id.addpic_out_button).performClick();
		// The add-picture button opens a dialog; its cancel_submit button is the one that starts
		// the gallery pick, as the ACTION_GET_CONTENT check confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_submit).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		// The picture counts as attached once its delete button is shown.
		TestSupport.waitFor("the picture", () -> a.findViewById(R.id.del_dynamic_img).getVisibility() == View.VISIBLE);
		// and a recording: both uploads answer before the post is sent, and it is sent once
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two taps start and then stop a recording; the mounted storage state set above lets
		// recording begin.
		a.findViewById(R.id.audiorecord_button).performClick();
		a.findViewById(R.id.audiorecord_button).performClick();
		shadowOf(a.getMainLooper()).idle();
		a.findViewById(R.id.rightbtn).performClick();
		// Two rounds of idling and sleeping give the picture and audio uploads time to answer
		// before the finish is awaited.
		for (int i = 0; i < 2; i++) {
			shadowOf(a.getMainLooper()).idle();
			Thread.sleep(1000);
		}
		TestSupport.waitFor("the post", a::isFinishing);
		// Two seed posts plus exactly one new one: a second send would make this 4.
		assertEquals(3, store.list("posts").size());
		Map<String, Object> p = store.list("posts").get(2);
		assertTrue(String.valueOf(p.get("audioPost")).startsWith(store.baseUrl() + "/files/"));
		List<?> posters = (List<?>) p.get("posters");
		assertEquals(1, posters.size());
		byte[] stored = store.file(String.valueOf(posters.get(0))).bytes;
		// Combines byte 0 as the low byte and byte 1 as the high byte, so it holds only when byte
		// 0 is 0xff and byte 1 is 0xd8, as at the start of the file written above.
		assertEquals(0xd8ff, (stored[0] & 0xff) | (stored[1] & 0xff) << 8);
	}

	@Test
	public void nothingWrittenIsNotSent() {
		CreateDynamicActivity a = open(new Intent());
		a.findViewById(R.id.rightbtn).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertEquals(a.getString(2131362198), ShadowToast.getTextOfLatestToast());
		// No request reached the server: the count is still the two seed posts.
		assertEquals(2, store.list("posts").size());
	}

	/**
	 * Storage is not set to mounted here, so the recording tap only shows a toast, and the post
	 * must still go out with its text.
	 */
	@Test
	public void postsAfterRecordingWasTappedWithoutStorage() {
		CreateDynamicActivity a = open(new Intent());
		a.findViewById(R.id.audiorecord_button).performClick();
		assertEquals("SD不存在，不正常录音！！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.dynamic_intro_edit)).setText("早安");
		assertEquals("早安", send(a).get("contentPost"));
	}

	@Test
	public void mentionsSomeoneTheWriterFollows() {
		CreateDynamicActivity a = open(new Intent());
		EditText content = (EditText) a.findViewById(R.id.dynamic_intro_edit);
		content.requestFocus();
		content.setText("一起去跑步");
		// Five characters, so the caret sits at the end of the text and the chosen name is
		// appended there.
		content.setSelection(5);
		a.findViewById(R.id.at_button).performClick();
		ListView people = (ListView) a.findViewById(R.id.listview);
		// The @ list fills from a server reply, so the adapter may be null or empty at first.
		TestSupport.waitFor("the @ list", () -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
		people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
		// The name is inserted after the caret, followed by a trailing space.
		assertEquals("一起去跑步@樱花树下 ", content.getText().toString());
		assertEquals("一起去跑步@樱花树下 ", send(a).get("contentPost"));
	}

	@Test
	public void syncsToTheBoundSinaAccountChosenLastTime() {
		// A bound account of 10001 with source "01", plus lastSina set on the user, is what should
		// leave the Sina box checked on open.
		Map<String, Object> bound = new LinkedHashMap<String, Object>();
		bound.put("codeUser", "10001");
		bound.put("source", "01");
		store.list("bounds").add(bound);
		store.user("10001").put("lastSina", "1");
		CreateDynamicActivity a = open(new Intent());
		CompoundButton sina = (CompoundButton) a.findViewById(R.id.share_sina);
		TestSupport.waitFor("the bound list", sina::isChecked);
		((EditText) a.findViewById(R.id.dynamic_intro_edit)).setText("早安");
		Map<String, Object> p = send(a);
		Map<String, Object> share = store.list("shares").get(0);
		// The share record must carry type 1 and the id of the post just sent.
		assertEquals("1/" + p.get("idPost"), share.get("type") + "/" + share.get("id"));
	}

	private CreateDynamicActivity open(Intent extras) {
		// An explicit intent to the writer carrying any extras; setup runs it through create,
		// start and resume.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateDynamicActivity.class).putExtras(extras);
		return Robolectric.buildActivity(CreateDynamicActivity.class, i).setup().get();
	}

	// Sends the post and returns what the server stored
	private Map<String, Object> send(CreateDynamicActivity a) {
		// Taken before the tap so the new record's index is known: it is appended at position
		// before.
		int before = store.list("posts").size();
		a.findViewById(R.id.rightbtn).performClick();
		// The activity finishes only after the server answers the post, so finishing marks the
		// reply.
		TestSupport.waitFor("the post", a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(before + 1, store.list("posts").size());
		return store.list("posts").get(before);
	}
}
