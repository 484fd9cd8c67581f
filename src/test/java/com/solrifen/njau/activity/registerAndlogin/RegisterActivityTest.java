/*
 * Follows a first login through RegisterActivity and on to RecommendActenetionActivity and
 * MainActivity. The university's record arrives as intent extras, together with an IntentEntity
 * naming the screen to return to and the requested tab index. The avatar comes from a faked album
 * result carrying a bitmap, and finishing writes the profile to the server's Store. The last step
 * checks that skipping the recommendations leaves the requested tab in the static
 * Constants.currentTab.
 */
package com.solrifen.njau.activity.registerAndlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.main.MainActivity;
import com.solrifen.njau.util.Constants;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Test
	public void firstLoginProfileWithAlbumAvatarIsSaved() throws Exception {
		Store store = TestSupport.freshServer().store();
		// 10003 signs in for the first time after tapping 好友: LoginActivity hands over the
		// university's record with the tab asked for
		TestSupport.signIn("2013309022", "123456");
		// The IntentEntity names MainActivity as the target and travels as the className extra.
		IntentEntity tapped = new IntentEntity();
		tapped.setActivityList(List.of(MainActivity.class));
		Intent i = new Intent().putExtra("nameUser", "王磊").putExtra("schoolYear", "2013年")
				.putExtra("nameDepartment", "信息科技学院").putExtra("codeSex", "1").putExtra("codeDepartment", "09")
				.putExtra("className", tapped).putExtra("ContentTabIndex", 2);
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
		assertEquals("王磊", ((EditText) a.findViewById(R.id.nickName)).getText().toString());

		// The album hands back the cropped picture
		a.findViewById(R.id.photoBtn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// Robolectric records a started activity in two queues, so this drains the plain queue;
		// otherwise the wait below would return the album intent instead of the next screen.
		shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The cropped picture comes back in the data extra as a 200 by 200 bitmap.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		((EditText) a.findViewById(R.id.nickName)).setText("小磊同学");
		// The nickname typed over the prefilled name is what must be saved.
		a.findViewById(R.id.finishBtn).performClick();
		Intent[] next = new Intent[1];
		// Finishing saves the profile and then starts the recommendation screen.
		TestSupport.waitFor("the recommendations", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(RecommendActenetionActivity.class.getName(), next[0].getComponent().getClassName());
		Map<String, Object> u = store.user("10003");
		assertEquals("小磊同学", u.get("nameUser"));
		assertEquals("信息科技学院", u.get("nameDepartment"));
		// The schoolYear extra 2013年 is stored as 2013.
		assertEquals("2013", u.get("schoolYear"));
		// The avatar was uploaded, so its stored URL lies under the server's /files/ path.
		assertTrue(String.valueOf(u.get("iconUser")).startsWith(store.baseUrl() + "/files/"));

		// Skipping the recommendations opens the main screen on the tab tapped
		Constants.currentTab = 0;
		// Built from the intent RegisterActivity started, so whatever it passed on reaches this
		// screen.
		RecommendActenetionActivity r = Robolectric.buildActivity(RecommendActenetionActivity.class, next[0]).setup().get();
		r.findViewById(R.id.recommend_actenetion_skip_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, Constants.currentTab);
	}
}
