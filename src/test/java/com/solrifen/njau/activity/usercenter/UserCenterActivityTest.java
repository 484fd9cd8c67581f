/*
 * Tests the signed-in user's own centre, both as the tab that MainActivity hosts and as
 * UserCenterFHIActivity opened from a page. Each test starts a fresh server, signs in as user
 * 10001 and keeps that user's store map, so avatar, wall and background changes can be read back
 * once the screen's uploads finish. Picture flows run through dialogs found with ShadowDialog and
 * through intents captured by the shadow. Results are fed back with receiveResult, and JPEG files
 * are first written where the screen expects camera or crop output.
 */
package com.solrifen.njau.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.main.MainActivity;
import com.solrifen.njau.activity.userdetail.UserDetailActivity;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.PreferencesUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.Upload;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

	private Store store;
	/**
	 * Map of user 10001 in the store; tests wait on it for the server's changes, and storedPhoto
	 * edits it before a screen loads.
	 */
	private Map<String, Object> me;

	@Before
	public void server() throws Exception {
		StubServer s = TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
		store = s.store();
		me = store.user("10001");
		// a new start asks again (other tests clear it)
		Constants.noteAgain = true;
	}

	// The "我的" tab as MainActivity hosts it, with the index loaded
	private UserCenterActivity center() {
		// MainActivity is only built, not set up, so it exists as a parent without running its own
		// lifecycle.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		Intent tab = new Intent(main, UserCenterActivity.class).putExtra("isExit", true);
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class, tab).setup().get();
		// The parent link is attached after setup, so it is absent while the tab's onCreate runs.
		shadowOf(a).setParent(main);
		android.widget.AdapterView<?> visitors = a.findViewById(R.id.listview);
		// The visitor list gets an adapter only once the index reply is handled, so a non-null
		// adapter marks the load as done.
		TestSupport.waitFor("the index", () -> visitors.getAdapter() != null);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Counts rows of a store list whose given field is user 10001; String.valueOf lets numeric and
	 * string codes match alike.
	 */
	private int count(String key, String field) {
		return (int) store.list(key).stream().filter(m -> "10001".equals(String.valueOf(m.get(field)))).count();
	}

	// A wall photo stored on the server, a real picture
	private String storedPhoto() throws Exception {
		// Encodes a blank 40 by 40 bitmap as JPEG so the stored file is a decodable picture.
		java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		// putFile returns the id that the wall entry and both URLs refer to; the entry then
		// becomes the user's only wall photo, replacing any earlier list.
		String id = store.putFile(new Upload("img", "wall.jpg", "image/jpeg", jpg.toByteArray()));
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("photoId", id);
		p.put("photoUrl", store.fileUrl(id));
		p.put("largePhotoUrl", store.fileUrl(id));
		List<Object> wall = new ArrayList<Object>();
		wall.add(p);
		me.put("photos", wall);
		return id;
	}

	/**
	 * Writes a 60 by 60 JPEG to the path; try-with-resources closes the stream before the screen
	 * is told to read the file.
	 */
	private static void writePicture(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	// The button with this text in the latest dialog
	private static void clickInDialog(String label) {
		// Searches the whole decor view of the latest dialog, so buttons are matched by their text
		// whatever their id; if no button matches, find returns null and the click throws
		// NullPointerException.
		Dialog d = ShadowDialog.getLatestDialog();
		View b = find(d.getWindow().getDecorView(), label);
		b.performClick();
	}

	/**
	 * Depth-first search returning the first match in child order; only Button views are compared,
	 * so a TextView showing the label is passed over.
	 */
	private static View find(View v, String label) {
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				View f = find(((ViewGroup) v).getChildAt(k), label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void showsTheStoredProfileCountsAndVisitors() {
		UserCenterActivity a = center();
		assertEquals("麦田守望者", text(a, R.id.user_info_item_3_user_name));
		// Each expected count comes from the store by the field the screen is expected to count,
		// so the test follows the seed data rather than fixed numbers.
		assertEquals(String.valueOf(count("posts", "codeCreator")), text(a, R.id.guanzhu_sum));
		assertEquals(String.valueOf(count("favorites", "codeUser")), text(a, R.id.shoucang_sum));
		assertEquals(String.valueOf(count("comments", "codeUser")), text(a, R.id.quanzi_sum));
		assertEquals("我的粉丝 (" + count("attentions", "codeAttention") + ")", text(a, R.id.myfensi));
		assertEquals("LV:2", text(a, R.id.user_info_item_3_user_lv));
		// The seed index holds one visitor row.
		assertEquals(1, ((android.widget.AdapterView<?>) a.findViewById(R.id.listview)).getAdapter().getCount());
		// No personal ID yet: the prompt to set one
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void opensTheScreensBehindIt() {
		UserCenterActivity a = center();
		// Each pair is a view id and the screen its click must start; both fan labels open
		// UserFansActivity.
		Object[][] taps = { { R.id.guanzhu_layout, UserPostActivity.class }, { R.id.fensi_layout, UserMovementActivity.class },
				{ R.id.shoucang_layout, UserCollectMainActivity.class }, { R.id.quanzi_layout, UserCommentActivity.class },
				{ R.id.myfensi, UserFansActivity.class }, { R.id.myguanzhu, UserFansActivity.class }, { R.id.set, UserSettingActivity.class } };
		for (Object[] t : taps) {
			a.findViewById((Integer) t[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each loop turn sees only
			// its own click.
			assertEquals(((Class<?>) t[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		((android.widget.AdapterView<?>) a.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		Intent visitor = shadowOf(a).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), visitor.getComponent().getClassName());
		// The first visitor row leads to user 10002.
		assertEquals("10002", visitor.getStringExtra("codeUser"));
		a.findViewById(R.id.user_info_item_3_user_lv).performClick();
		Intent grade = shadowOf(a).getNextStartedActivity();
		assertEquals("2", grade.getStringExtra("grade"));
		// Feeding back grade 3 must move the label from LV:2 to LV:3 without a reload.
		shadowOf(a).receiveResult(grade, Activity.RESULT_OK, new Intent().putExtra("grade", "3"));
		assertEquals("LV:3", text(a, R.id.user_info_item_3_user_lv));
	}

	// Avatar, album, a square picture: uploaded and made the avatar
	private void changeAvatar(UserCenterActivity a) {
		a.findViewById(R.id.user_info_item_1_user_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.accuse_wantonad).performClick();
		// The captured intent is answered with a 160 by 160 bitmap in the data extra, the square
		// picture the result carries.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
		// The wait ends once the stored icon is non-empty and equals Constants.USERIMAGEHEADURL,
		// so server and app agree on the new avatar.
		TestSupport.waitFor("the new avatar", () -> !"".equals(me.get("iconUser")) && me.get("iconUser").equals(Constants.USERIMAGEHEADURL));
	}

	// Back on the tab asks before leaving the app; "cancel" stays
	@Test
	public void backAsksBeforeLeaving() {
		UserCenterActivity a = center();
		// onKeyDown is called directly with a back key-down event.
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The cancel label comes from the service module's strings, so that R class is used.
		clickInDialog(a.getString(com.solrifen.service.R.string.cancel));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !a.isFinishing());
	}

	@Test
	public void changesTheAvatarWithAnAlbumPicture() {
		changeAvatar(center());
		// Strips everything up to the last slash of the icon URL to get the file id, then checks
		// the store holds that file.
		assertTrue(store.file(String.valueOf(me.get("iconUser")).replaceAll(".*/", "")) != null);
	}

	// The camera picture goes to the wall (newUpdatePhoto), also after an avatar change
	@Test
	public void addsACameraPictureToTheWall() throws Exception {
		UserCenterActivity a = center();
		changeAvatar(a);
		// Kept to show that the wall upload below leaves the avatar unchanged.
		Object avatar = me.get("iconUser");

		GridView wall = a.findViewById(com.solrifen.service.R.id.gridview);
		// On an empty wall the only cell is the add cell; the dialog button then takes the camera
		// route.
		wall.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.accuse_violatelaw).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		// The camera result carries no data, so the picture file is written first at the path
		// saved in preferences, where the screen reads it.
		writePicture(PreferencesUtil.getImgPath(android.preference.PreferenceManager.getDefaultSharedPreferences(a)));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		TestSupport.waitFor("the wall photo", () -> me.get("photos") instanceof List && ((List<?>) me.get("photos")).size() == 1);
		assertEquals(avatar, me.get("iconUser"));
		// The photo and a new "add" cell
		TestSupport.waitFor("the wall", () -> wall.getAdapter().getCount() == 2);
	}

	@Test
	public void deletesAWallPhoto() throws Exception {
		// With one stored photo the grid shows it plus the add cell, two cells in all.
		storedPhoto();
		UserCenterActivity a = center();
		GridView wall = a.findViewById(com.solrifen.service.R.id.gridview);
		assertEquals(2, wall.getAdapter().getCount());
		wall.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.user_camera_dialog).performClick();
		// Confirms the deletion in the second dialog by its yes label.
		clickInDialog(a.getString(R.string.yes));
		TestSupport.waitFor("the deletion", () -> ((List<?>) me.get("photos")).isEmpty());
		TestSupport.waitFor("the wall", () -> wall.getAdapter().getCount() == 1);
	}

	@Test
	public void setsAWallPhotoAsTheBackground() throws Exception {
		String photo = storedPhoto();
		UserCenterActivity a = center();
		((GridView) a.findViewById(com.solrifen.service.R.id.gridview)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(2131165393).performClick();
		Intent[] crop = new Intent[1];
		// The crop intent is started asynchronously, so it is polled; the array lets the lambda
		// store the captured intent.
		TestSupport.waitFor("the crop", () -> (crop[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals("com.android.camera.action.CROP", crop[0].getAction());
		// The crop result carries no data, so temp.jpg is written first under
		// Constants.MOBILE_TEMP_IMAGE_PATH.
		writePicture(Constants.MOBILE_TEMP_IMAGE_PATH + "temp.jpg");
		shadowOf(a).receiveResult(crop[0], Activity.RESULT_OK, null);
		TestSupport.waitFor("the background", () -> me.get("bgImg") != null);
		// The background must be a new upload of the cropped picture, not the wall photo's own
		// URL.
		assertTrue(!me.get("bgImg").equals(store.fileUrl(photo)));

		// "View large" hands the photo to the viewer, which returns the wallpaper it set
		((GridView) a.findViewById(com.solrifen.service.R.id.gridview)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.user_camera_dialog_btn_photo).performClick();
		Intent large = shadowOf(a).getNextStartedActivity();
		// The viewer gets the wall photo's id in the photoId extra.
		assertEquals(photo, large.getStringExtra("photoId"));
	}

	// Setting a background given up at the crop: a new camera picture then replaces the wall photo
	@Test
	public void cancelledBackgroundCropLeavesTheNextPictureForTheWall() throws Exception {
		String photo = storedPhoto();
		// formTab false opens the centre as a page rather than as a tab.
		UserCenterFHIActivity a = Robolectric.buildActivity(UserCenterFHIActivity.class,
				new Intent().putExtra("formTab", false)).setup().get();
		// The shown user name marks the index as loaded.
		TestSupport.waitFor("the index", () -> text(a, R.id.userName).equals("麦田守望者"));
		GridView wall = a.findViewById(com.solrifen.service.R.id.gridview);
		wall.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.assist).performClick();
		Intent[] crop = new Intent[1];
		TestSupport.waitFor("the crop", () -> (crop[0] = shadowOf(a).getNextStartedActivity()) != null);
		shadowOf(a).receiveResult(crop[0], Activity.RESULT_CANCELED, null);
		wall.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.power_on).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		writePicture(PreferencesUtil.getImgPath(android.preference.PreferenceManager.getDefaultSharedPreferences(a)));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// A changed first wall id shows the camera picture replaced the stored photo; a null bgImg
		// shows no background was set.
		TestSupport.waitFor("the new wall photo", () -> !photo.equals(((Map<?, ?>) ((List<?>) me.get("photos")).get(0)).get("photoId")));
		assertEquals(null, me.get("bgImg"));
	}

	// Opened from a page (formTab false): a back button, the main tab stays, the wall sheet's labels
	@Test
	public void ownCentreOpenedFromAPage() throws Exception {
		storedPhoto();
		// currentTab is set first so the test can show that opening the page leaves it at 1.
		Constants.currentTab = 1;
		UserCenterFHIActivity a = Robolectric.buildActivity(UserCenterFHIActivity.class,
				new Intent().putExtra("formTab", false)).setup().get();
		TestSupport.waitFor("the index", () -> text(a, R.id.userName).equals("麦田守望者"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.back).getVisibility());
		assertEquals(1, Constants.currentTab);
		((GridView) a.findViewById(com.solrifen.service.R.id.gridview)).performItemClick(null, 0, 0);
		// In this screen's wall dialog the off_line button carries the album label.
		assertEquals(a.getString(R.string.select_img_from_photo_album),
				((Button) ShadowDialog.getLatestDialog().findViewById(R.id.off_line)).getText().toString());
	}
}
