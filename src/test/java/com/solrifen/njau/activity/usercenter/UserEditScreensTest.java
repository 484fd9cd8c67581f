/*
 * Robolectric tests for four profile-editing screens. Each test builds an activity with the extras
 * or static fields its caller would set, performs a click, and checks what the screen leaves
 * behind: its activity result, static fields on UserInfoActivity or Constants, or the user record
 * in the server Store. The hometown and personal-ID tests first call freshServer and sign in,
 * because those screens load or save over the network. Static fields are shared between tests, so
 * each test sets the ones it reads before opening its screen.
 */
package com.solrifen.njau.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class UserEditScreensTest {

	/**
	 * buildActivity needs the intent's component, which setClass fills in. setup() runs create,
	 * start and resume, so the returned activity's views are already laid out.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent i) {
		return Robolectric.buildActivity(screen, i.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/**
	 * The cast means the id must name a TextView or a subclass such as EditText or Button.
	 * Converting to String lets assertEquals compare plain text.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void gradeShowsTheLevelAndHandsItBack() {
		// What the user centre's level button puts
		UserGradeActivity a = open(UserGradeActivity.class, new Intent().putExtra("point", "120").putExtra("grade", "3")
				.putExtra("nextPoint", "200").putExtra("gradeIntro", "等级按积分升级").putExtra("pointIntro", "发帖加2分"));
		assertEquals("LV:3", text(a, R.id.user_grade_level));
		assertEquals("当前积分：120", text(a, R.id.user_grade_point));
		assertEquals("升级所需积分：200", text(a, R.id.user_grade_next));
		assertEquals("发帖加2分", text(a, R.id.user_grade_point_intro));
		// The left title button finishes the screen and returns RESULT_OK with the grade it was
		// given, so the caller gets "3" back unchanged.
		a.findViewById(R.id.titleLeft).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("3", shadowOf(a).getResultIntent().getStringExtra("grade"));
	}

	@Test
	public void aPickedCityBecomesTheHometown() throws Exception {
		TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
		// The screen reads the current hometown from these static fields and writes the picked
		// city back into them, and the final assertions read them.
		UserInfoActivity.codeHometown = "320100";
		UserInfoActivity.nameHometown = "南京市";
		UserHometownActivity a = open(UserHometownActivity.class, new Intent());
		ExpandableListView list = a.findViewById(R.id.user_hometown_list);
		// The provinces arrive asynchronously, so the test polls until the list has an adapter
		// before counting groups.
		TestSupport.waitFor("the provinces", () -> list.getExpandableListAdapter() != null);
		assertEquals(7, list.getExpandableListAdapter().getGroupCount());
		assertEquals(7, list.getExpandableListAdapter().getChildrenCount(0));
		// performItemClick takes a flat position, so expanding group 0 first makes position 5 a
		// child row rather than another province.
		list.expandGroup(0);
		// Row 0 is 江苏省, rows 1.. its cities: 苏州市 is row 5
		list.performItemClick(null, 5, 5);
		assertTrue(a.isFinishing());
		assertEquals("320500", UserInfoActivity.codeHometown);
		assertEquals("苏州市", UserInfoActivity.nameHometown);
	}

	@Test
	public void personalIdIsSetOnTheServerAndThePromptStops() throws Exception {
		Store store = TestSupport.freshServer().store();
		TestSupport.signIn("2012301001", "123456");
		// Starting from true shows that saving is what cleared the flag.
		Constants.noteAgain = true;
		UserIdSettingActivity a = open(UserIdSettingActivity.class, new Intent());
		((EditText) a.findViewById(R.id.user_id_edit)).setText("maitian_01");
		a.findViewById(R.id.titleRight).performClick();
		// The screen finishes only after the server replies, so waiting on isFinishing also waits
		// for the store update.
		TestSupport.waitFor("the saved ID", a::isFinishing);
		assertEquals("maitian_01", store.user("10001").get("idUser"));
		assertFalse(Constants.noteAgain);
		// getBroadcastIntents holds every broadcast sent in this test, so any match means the
		// home-page refresh action was sent.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "njauaction_refresh_usercenter_homepage".equals(i.getAction())));
	}

	@Test
	public void anEditedItemGoesBackToTheProfile() {
		UserInfoActivity.userQQStr = "12345";
		// What UserInfoActivity's QQ row puts
		UserInfoEditActivity a = open(UserInfoEditActivity.class, new Intent().putExtra("whichItem", 4));
		assertEquals("QQ", text(a, R.id.title));
		EditText edit = a.findViewById(R.id.user_info_edit_text);
		assertEquals("12345", edit.getText().toString());
		// The surrounding spaces check trimming: " 987654 " is saved as "987654".
		edit.setText(" 987654 ");
		a.findViewById(R.id.titleRight).performClick();
		assertTrue(a.isFinishing());
		assertEquals("987654", UserInfoActivity.userQQStr);
	}
}
