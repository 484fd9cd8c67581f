/*
 * Checks the circles tab, a category's circle list, the creator's application list, the level note
 * and the category picker. Each screen is built under Robolectric against a new stub server, and
 * every test runs signed in as account 10001. TestSupport.waitFor polls until a screen's
 * asynchronous load is visible in its adapter. Tests change the store directly, for example adding
 * a waiting application or removing a member, and then check both the screen and the stored
 * records. The static refreshCircleHomePage flag is shared between the screens: the approval test
 * expects it to be set, and the tab test sets it to force a reload.
 */
package com.solrifen.njau.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.main.MainActivity;
import com.solrifen.njau.util.Constants;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;

/** The circles tab, a category's circles, the creator's applications, the level note and the category picker. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

	/**
	 * Data behind the fresh server; tests add to it and read back what the screens changed.
	 */
	private Store store;

	@Before
	public void server() throws Exception {
		store = TestSupport.freshServer().store();
		TestSupport.signIn("2012301001", "123456");
		// The flag is static, so it is cleared before each test; otherwise a value left by another
		// test could cause a reload nobody asked for.
		Constants.refreshCircleHomePage = false;
	}

	// 樱花树下 (10002) waits to join 晨跑小分队, which 10001 created
	private Map<String, Object> waitingApplication() {
		// An application record with a fresh id, state "0" and the current time, added to the
		// stored list so the next request returns it.
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("idApply", store.nextId());
		a.put("idCircle", "2");
		a.put("codeUser", "10002");
		a.put("applyText", "我也想晨跑");
		a.put("state", "0");
		a.put("timeCreate", String.valueOf(System.currentTimeMillis()));
		store.list("circleApplies").add(a);
		return a;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void circlesTabShowsTheUsersCirclesAndReloadsAfterAChange() {
		waitingApplication();
		// MainActivity is only built, not set up, so it can act as the parent of the tab activity
		// without running its own start.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		ActivityController<GroupHomeActivity> c = Robolectric.buildActivity(GroupHomeActivity.class,
				new Intent(main, GroupHomeActivity.class).putExtra("isExit", true)).setup();
		GroupHomeActivity a = c.get();
		// The tab activity is given the main screen as parent, the way it runs inside the tab
		// host.
		shadowOf(a).setParent(main);
		AdapterView<?> grid = a.findViewById(R.id.group_home_grid);
		// Two circles are expected: the one created by the account and the one it joined.
		TestSupport.waitFor("the circles", () -> grid.getAdapter().getCount() == 2);
		// The created circle first, with its waiting application counted
		View own = grid.getAdapter().getView(0, null, grid);
		assertEquals("晨跑小分队", text(own, R.id.group_home_item_name));
		// The count shows the one waiting application added at the start of this test.
		assertEquals("1", text(own, R.id.group_home_item_apply));
		View joined = grid.getAdapter().getView(1, null, grid);
		assertEquals("南农摄影协会", text(joined, R.id.group_home_item_name));
		// The joined circle has no applications, so its count is hidden but still takes up space.
		assertEquals(View.INVISIBLE, joined.findViewById(R.id.group_home_item_apply).getVisibility());
		// Position 1 is the joined circle, which has id "1".
		grid.performItemClick(null, 1, 1);
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("idCircle"));

		// Left 南农摄影协会 elsewhere: back on the tab the grid reloads
		((List<?>) store.find("circles", "idCircle", "1").get("members")).remove("10001");
		Constants.refreshCircleHomePage = true;
		// Pause through resume acts out leaving the tab and coming back.
		c.pause().stop().restart().start().resume();
		TestSupport.waitFor("the reload", () -> grid.getAdapter().getCount() == 1);
	}

	@Test
	public void hotCirclesListTheBusiestFirstAndOpenOne() {
		GroupTypeDetailActivity a = Robolectric.buildActivity(GroupTypeDetailActivity.class,
				new Intent().putExtra("nameCat", "热门圈子").putExtra("codeCat", "-1")).setup().get();
		assertEquals("热门圈子", text(a.getWindow().getDecorView(), R.id.com_title));
		ListView list = a.findViewById(R.id.group_type_list);
		TestSupport.waitFor("the circles", () -> list.getAdapter() != null);
		// Four circles are listed; the top one has the most members.
		assertEquals(4, list.getAdapter().getCount());
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("南农摄影协会", text(top, R.id.circle_content_info_name));
		// The member count is the last part of the label.
		assertTrue(text(top, R.id.groupChengyuan).endsWith(" 2"));
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("idCircle"));
	}

	@Test
	public void creatorAgreesAndTheApplicantBecomesAMember() {
		Map<String, Object> application = waitingApplication();
		GroupApplyForActivity a = Robolectric.buildActivity(GroupApplyForActivity.class,
				new Intent().putExtra("idCircle", "2")).setup().get();
		ListView list = a.findViewById(R.id.group_apply_list);
		TestSupport.waitFor("the applications", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("樱花树下", text(row, R.id.group_apply_item_name));
		assertEquals("我也想晨跑", text(row, R.id.group_apply_item_text));
		// Agreeing must remove the row, mark the stored application as "1", add the applicant to
		// circle 2 and set the home refresh flag.
		row.findViewById(R.id.group_apply_item_agree).performClick();
		TestSupport.waitFor("the approval", () -> list.getAdapter().getCount() == 0);
		assertEquals("1", application.get("state"));
		assertTrue(((List<?>) store.find("circles", "idCircle", "2").get("members")).contains("10002"));
		assertTrue(Constants.refreshCircleHomePage);

		// The record of handled ones shows it agreed, without buttons
		GroupApplyForActivity done = Robolectric.buildActivity(GroupApplyForActivity.class,
				new Intent().putExtra("idCircle", "2").putExtra("flagWhich", "2")).setup().get();
		ListView handled = done.findViewById(R.id.group_apply_list);
		TestSupport.waitFor("the record", () -> handled.getAdapter().getCount() == 1);
		View record = handled.getAdapter().getView(0, null, handled);
		assertEquals("已同意", text(record, R.id.group_apply_item_state));
		// Handled rows show their state and hide the agree button.
		assertEquals(View.GONE, record.findViewById(R.id.group_apply_item_agree).getVisibility());
	}

	@Test
	public void levelNoteShowsTheTextAndClosesOnATap() {
		GroupGradeIntroduceActivity a = Robolectric.buildActivity(GroupGradeIntroduceActivity.class,
				new Intent().putExtra("circleLevelDesc", "发帖越多，等级越高")).setup().get();
		assertEquals("发帖越多，等级越高", text(a.getWindow().getDecorView(), R.id.group_grade_desc));
		// A tap anywhere on the note's layout finishes the activity.
		a.findViewById(R.id.group_grade_layout).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void categoryPickerMarksTheCurrentOneAndReturnsTheChosen() {
		GroupSortActivity a = Robolectric.buildActivity(GroupSortActivity.class,
				new Intent().putExtra("groupType", "运动健身")).setup().get();
		ListView list = a.findViewById(R.id.group_sort_list);
		TestSupport.waitFor("the categories", () -> list.getAdapter() != null);
		Adapter cats = list.getAdapter();
		assertEquals(5, cats.getCount());
		// The passed category is checked at position 2.
		assertEquals(2, list.getCheckedItemPosition());
		// Position 3 returns the category with code "4" and finishes with RESULT_OK.
		list.performItemClick(null, 3, 3);
		ShadowActivity s = shadowOf(a);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals("学习交流", s.getResultIntent().getStringExtra("nameCat"));
		assertEquals("4", s.getResultIntent().getStringExtra("codeCat"));
		assertTrue(a.isFinishing());
	}
}
