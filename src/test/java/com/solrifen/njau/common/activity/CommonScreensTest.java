/*
 * Robolectric tests of shared screens and of the upload image helper. They cover setting a wall
 * photo as the profile background through a crop step, binding an external account, showing a
 * system notice only when the app is in front, and fitting or rotating a bitmap with
 * ImageUploadCutNormalActivity.onProcessImage. server() gives each test a fresh store with account
 * 10001 signed in. Where a screen hands work to another app, the test does that app's part itself,
 * writing the cropped file and returning the result through receiveResult.
 */
package com.solrifen.njau.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;
import stubserver.Upload;

@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {

	private Store store;

	@Before
	public void server() throws Exception {
		store = TestSupport.freshServer().store();
		TestSupport.signIn("2012301001", "123456");
	}

	@Test
	public void wallPhotoBecomesTheBackground() throws Exception {
		// putFile returns the id the store keeps the bytes under, and fileUrl turns that id into
		// the address the screen fetches.
		String id = store.putFile(new Upload("img", "wall.jpg", "image/jpeg", new byte[] { 1, 2, 3 }));
		// As the user centre opens a wall photo
		Intent i = new Intent().putExtra("backgroundurl", store.fileUrl(id)).putExtra("photoId", id);
		BackgroundGalleryActivity a = Robolectric.buildActivity(BackgroundGalleryActivity.class, i).setup().get();
		a.findViewById(R.id.picture_save).performClick();
		// Saving starts the crop activity for a result. The test keeps its intent so it can send
		// the matching result back.
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop app writes its picture to temp.jpg
		new File(Constants.MOBILE_TEMP_IMAGE_PATH).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(Constants.MOBILE_TEMP_IMAGE_PATH, "temp.jpg"))) {
			// The picture's content does not matter, only that temp.jpg decodes as a JPEG the
			// screen can upload after the crop.
			Bitmap.createBitmap(320, 294, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The upload and the profile update run asynchronously, so the test waits for the screen
		// to finish before reading its result.
		TestSupport.waitFor("the new background", a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		String url = shadowOf(a).getResultIntent().getStringExtra("wallpaperUrl");
		// The URL handed back to the caller must equal the one stored as the user's background.
		assertEquals(url, store.user("10001").get("bgImg"));
	}

	@Test
	public void renrenAccountIsBound() {
		// As a post's share screen asks for a Renren binding
		Activity a = Robolectric.buildActivity(RenrenAuthorizeActivity.class, new Intent().putExtra("isAuth", false)).setup().get();
		// With isAuth false the screen binds without user input and finishes by itself.
		TestSupport.waitFor("the binding", a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("ok", shadowOf(a).getResultIntent().getStringExtra("isOK"));
		Map<String, Object> bound = store.list("bounds").get(0);
		assertEquals("10001", bound.get("codeUser"));
		assertEquals("03", bound.get("source"));
	}

	@Test
	public void systemNoticeShowsOnlyOverTheApp() {
		Intent i = new Intent().putExtra("sys_notice_contant", "10月1日至7日放假").putExtra("sys_notice_title", "国庆节放假通知");
		// Another app on top: the notice closes at once
		Activity hidden = Robolectric.buildActivity(SysNoticeActivity.class, i).setup().get();
		// No running tasks have been set yet, so the app is not the top task and the notice
		// finishes during create.
		assertTrue(hidden.isFinishing());

		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.solrifen.njau", SysNoticeActivity.class.getName());
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// A task whose top activity belongs to this package puts the app in front, so the second
		// notice stays open.
		shadowOf(am).setTasks(Collections.singletonList(top));
		Activity a = Robolectric.buildActivity(SysNoticeActivity.class, i).setup().get();
		assertEquals("国庆节放假通知", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
		assertEquals("10月1日至7日放假", ((TextView) a.findViewById(R.id.sysnoteivce_msg)).getText().toString());
		a.findViewById(R.id.sysnoteivce_ok).performClick();
		assertTrue(a.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the most recent broadcast is checked, because the first notice may also have sent
		// broadcasts.
		assertEquals("FROM_SYSNOTIVE_ACTIVITY", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void pictureOverBothBoundsIsFittedWithinThem() {
		// Both sides over the bounds: the farther side is fitted, whatever the orientation
		Bitmap tall = ImageUploadCutNormalActivity.onProcessImage(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888), "tall", 100, 100);
		assertEquals(50, tall.getWidth());
		assertEquals(100, tall.getHeight());
		Bitmap wide = ImageUploadCutNormalActivity.onProcessImage(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888), "wide", 100, 100);
		assertEquals(100, wide.getWidth());
		assertEquals(50, wide.getHeight());
	}

	@Test
	public void uprightCameraPhotoKeepsItsWholePicture() throws Exception {
		// The camera stores a 800x400 picture and marks it to be turned a quarter
		new File(Constants.MOBILE_TEMP_IMAGE_PATH).mkdirs();
		Bitmap taken = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(Constants.MOBILE_TEMP_IMAGE_PATH, "upright.jpg"))) {
			taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(Constants.MOBILE_TEMP_IMAGE_PATH + "upright.jpg");
		// onProcessImage takes the file name along with the bitmap, so the orientation tag is
		// saved to upright.jpg before the call.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// Turning 800x400 by a quarter gives 400x800, which fits into 100x100 as 50x100, so the
		// height must be twice the width.
		Bitmap photo = ImageUploadCutNormalActivity.onProcessImage(taken, "upright.jpg", 100, 100);
		// turned upright and scaled, not cut to the unturned shape
		assertEquals(2 * photo.getWidth(), photo.getHeight());
	}
}
