/*
 * Drives the circle create and edit form, the nearby-place picker and the member-management tabs
 * under Robolectric, then reads the stub server's store to check what each screen sent. Before
 * every test a new server is started and a fixed latitude and longitude are set, and each test
 * signs in as a seed account. Screens load their data asynchronously, so TestSupport.waitFor polls
 * a condition until it holds. Results that pickers would return are fed in through
 * onActivityResult or receiveResult. The helpers build activities with the extras the app passes
 * and read private fields through CircleScreensTest.field to see what has loaded.
 */
package com.solrifen.njau.activity.group;

import static com.solrifen.njau.activity.group.CircleScreensTest.click;
import static com.solrifen.njau.activity.group.CircleScreensTest.field;
import static com.solrifen.njau.activity.group.CircleScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Creating and editing a circle, its place and its member lists against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CircleSettingsTest {

	/**
	 * Backing data of the fresh server: tests read circles and locations from it, and also change
	 * it directly to set up a case before a screen loads.
	 */
	private Store store;

	@Before
	public void server() throws Exception {
		// A new server per test keeps circles and members created in one test out of the next.
		store = TestSupport.freshServer().store();
		// These are static fields, so they stay set across tests. Fixing them keeps the prefilled
		// address and the nearest-first place order from depending on a real position.
		Constants.LATITUDE = 32.0262;
		Constants.LONGITUDE = 118.8466;
	}

	@Test
	public void newCircleIsStoredWithItsCreatorAsMember() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		GroupCreateActivity a = create();
		// With quota left the save button is shown; userWithoutQuotaGetsNoForm checks the opposite
		// case.
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_right_button).getVisibility());
		// The address field is already filled before any place result is delivered.
		assertEquals("南京农业大学卫岗校区", text(a, R.id.group_adress));
		((EditText) a.findViewById(R.id.group_name)).setText("读书会");
		// Results are handed straight to onActivityResult instead of coming from the picker
		// screens. The request code and the extra names must match what the activity reads, or the
		// category and place stay unset.
		a.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("nameCat", "学习交流").putExtra("codeCat", "4"));
		a.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("nameLocation", "南农图书馆").putExtra("idLocation", "3"));
		// the place picker opens on the chosen place
		a.findViewById(R.id.group_adress).performClick();
		// The picker is started with the name of the place chosen just above, under nameAddress.
		assertEquals("南农图书馆", shadowOf(a).getNextStartedActivity().getStringExtra("nameAddress"));
		a.findViewById(R.id.title_right_button).performClick();
		TestSupport.waitFor("the new circle", a::isFinishing);
		Map<String, Object> c = store.find("circles", "nameCircle", "读书会");
		// The expected values are the signed-in account's code, the category name and place id
		// from the results above, and a range stored as "1".
		assertEquals(List.of("10001", "学习交流", "1", "3"), List.of(c.get("codeCreator"), c.get("nameCirclecat"),
				c.get("rangeCircle"), c.get("idLocation")));
		// The members list holds exactly one code, the creator's, so creating a circle also adds
		// its creator.
		assertEquals(List.of("10001"), c.get("members"));
	}

	@Test
	public void retryAfterARefusedNameKeepsThePicture() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		GroupCreateActivity a = create();
		// The picture result comes before the first save, so its upload happens before the name is
		// refused.
		a.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		a.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("nameCat", "学习交流").putExtra("codeCat", "4"));
		// the name is taken: the circle is refused after the picture went up
		((EditText) a.findViewById(R.id.group_name)).setText("南农摄影协会");
		a.findViewById(R.id.title_right_button).performClick();
		TestSupport.waitFor("the refusal", () -> "该圈子名称已被使用".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.group_name)).setText("读书会");
		a.findViewById(R.id.title_right_button).performClick();
		TestSupport.waitFor("the new circle", a::isFinishing);
		// The circle saved on the retry must still point to a stored file, so the picture sent
		// before the refusal is kept for the second save.
		assertNotNull(store.file(String.valueOf(store.find("circles", "nameCircle", "读书会").get("idImage"))));
	}

	@Test
	public void userWithoutQuotaGetsNoForm() throws Exception {
		// the seed user already created three circles
		TestSupport.signIn("2011305017", "654321");
		// This account has no quota left, so the form shows the quota notice and hides the save
		// button.
		GroupCreateActivity a = create();
		assertEquals(View.VISIBLE, a.findViewById(R.id.associated_circle_size_orange).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.title_right_button).getVisibility());
	}

	@Test
	public void editingFromTheIntroSavesTheCircleAndBackAsksFirst() throws Exception {
		TestSupport.signIn("2011305017", "654321");
		GroupIntroduceActivity intro = Robolectric.buildActivity(GroupIntroduceActivity.class,
				new Intent().putExtra("idCircle", "1")).setup().get();
		// The intro's button shows the edit label only after the circle has loaded for this
		// account.
		TestSupport.waitFor("the intro", () -> "资料编辑".equals(text(intro, R.id.groupExit)));
		intro.findViewById(R.id.groupExit).performClick();
		// The intent the intro started is replayed to build the form, so the form opens on circle
		// 1's current data.
		GroupCreateActivity a = Robolectric.buildActivity(GroupCreateActivity.class,
				shadowOf(intro).getNextStartedActivity()).setup().get();
		assertEquals("南农摄影协会", text(a, R.id.group_name));
		((EditText) a.findViewById(R.id.group_introduce)).setText("每周六外拍，欢迎新人");
		// A full back press, down then up. The introduction has been changed, so the form must
		// show a dialog instead of finishing.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		// Cancelling the dialog keeps the form open, so the save below can still run.
		click(ShadowDialog.getLatestDialog(), "取消");
		a.findViewById(R.id.title_right_button).performClick();
		TestSupport.waitFor("the edit", a::isFinishing);
		assertEquals("每周六外拍，欢迎新人", store.find("circles", "idCircle", "1").get("descCircle"));
	}

	@Test
	public void placesAreListedNearestFirstAndANewOneIsCreated() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		GroupNearAddressActivity a = Robolectric.buildActivity(GroupNearAddressActivity.class,
				new Intent().putExtra("nameAddress", "南农体育场")).setup().get();
		ListView list = (ListView) a.findViewById(R.id.near_address_list);
		// Waits for at least two rows so that the order of the places can be checked.
		TestSupport.waitFor("the places", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Row 0 must be the place nearest to the position fixed in server().
		assertEquals("南京农业大学卫岗校区", ((GroupNearAddress) list.getAdapter().getItem(0)).getNameLocation());
		EditText edit = (EditText) a.findViewById(R.id.circle_search_edit);
		edit.setText("南农食堂");
		// Typing updates the create row to echo the text; the spacing in the label is part of the
		// expected string.
		assertEquals("创建   南农食堂", text(a, R.id.create_address));
		// Pressing done on the keyboard starts the place-creating screen for a result instead of
		// picking a listed place.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2, started.requestCode);
		// The creating screen is built from the started intent, so it receives the typed name.
		GroupCreateAddressActivity create = Robolectric.buildActivity(GroupCreateAddressActivity.class, started.intent).setup().get();
		create.findViewById(R.id.com_title_right).performClick();
		TestSupport.waitFor("the new place", create::isFinishing);
		// The creating screen's result is handed back to the picker by hand. The picker then
		// finishes and passes the place on to its own caller.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		assertTrue(a.isFinishing());
		Intent chosen = shadowOf(a).getResultIntent();
		assertEquals("南农食堂", chosen.getStringExtra("nameLocation"));
		// The returned id must equal the id the store gave the new place.
		assertEquals(chosen.getStringExtra("idLocation"), store.find("locations", "nameLocation", "南农食堂").get("idLocation"));
	}

	@Test
	public void memberListsComeThroughTheRequestService() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		// Set up in the store before the screen opens: 10003 is both black-listed and a member,
		// and twenty more codes are added, "20" through "29" and then "210" through "219".
		circle("1").put("blackList", new ArrayList<Object>(List.of("10003")));
		members("1").add("10003");
		for (int k = 0; k < 20; k++) {
			members("1").add("2" + k);
		}
		GroupMemberManagementActivity a = management("1");
		// Three tabs must exist, and the second must hold its one name, so the black list has
		// loaded too.
		TestSupport.waitFor("the lists", () -> fragments(a).size() == 3 && names(fragments(a).get(1)).size() == 1);
		List<String> first = names(fragments(a).get(0));
		// The first tab shows one page of 20 names, although more members exist; the rest come
		// with the next page.
		assertEquals(20, first.size());
		assertEquals(List.of("樱花树下", "麦田守望者"), first.subList(0, 2));
		assertEquals(List.of("王磊"), names(fragments(a).get(1)));
		Fragment members = fragments(a).get(0);
		// the own avatar opens the user centre as a screen of its own
		View own = ((BaseAdapter) field(members, "myAdapter")).getView(1, null, new ListView(a));
		own.findViewById(R.id.com_iv_user_portrait).performClick();
		// The default here is true, so a missing formTab extra makes this assertion fail.
		assertFalse(shadowOf(a).getNextStartedActivity().getBooleanExtra("formTab", true));
		CircleScreensTest.pull((View) field(members, "mPullToRefreshView"), false);
		// After the pull the first tab holds 23 names, 20 from the first page plus the rest.
		TestSupport.waitFor("the next page", () -> names(members).size() == 23);
	}

	@Test
	public void memberTabsComeBackWhenTheScreenIsRecreated() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		ActivityController<GroupMemberManagementActivity> c = Robolectric.buildActivity(GroupMemberManagementActivity.class,
				new Intent().putExtra("idCircle", "1").putExtra("memberState", "2")).setup();
		TestSupport.waitFor("the lists", () -> fragments(c.get()).size() == 3);
		// on the third tab when the screen turns
		((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(2);
		// recreate() destroys the activity and builds a new one from saved state. The new instance
		// must rebuild all three tabs and load the first tab's two names.
		c.recreate();
		TestSupport.waitFor("the lists again", () -> fragments(c.get()).size() == 3 && names(fragments(c.get()).get(0)).size() == 2);
	}

	@Test
	public void nonMembersAreNotShownTheMembers() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		// The signed-in account is not a member of circle 3, so the screen must refuse with a
		// toast.
		management("3");
		TestSupport.waitFor("the refusal", () -> "只有加入圈子才可查看成员".equals(ShadowToast.getTextOfLatestToast()));
	}

	// --- helpers

	private GroupCreateActivity create() {
		GroupCreateActivity a = Robolectric.buildActivity(GroupCreateActivity.class,
				new Intent().putExtra("type", "formHome")).setup().get();
		// Waits for the form's private title field to be set before any test touches the form.
		TestSupport.waitFor("the form", () -> field(a, "title") != null);
		return a;
	}

	private GroupMemberManagementActivity management(String idCircle) {
		return Robolectric.buildActivity(GroupMemberManagementActivity.class,
				new Intent().putExtra("idCircle", idCircle).putExtra("memberState", "2")).setup().get();
	}

	private Map<String, Object> circle(String idCircle) {
		return store.find("circles", "idCircle", idCircle);
	}

	@SuppressWarnings("unchecked")
	private List<Object> members(String idCircle) {
		// Returns the stored list itself, so adding to it changes the circle the server will
		// serve.
		return (List<Object>) circle(idCircle).get("members");
	}

	@SuppressWarnings("unchecked")
	private static List<Fragment> fragments(GroupMemberManagementActivity a) {
		// Reads the private fragment list of the pager adapter. It is short until the activity has
		// built its tabs, so callers wait on its size.
		return (List<Fragment>) field(field(a, "adapter"), "mFragments");
	}

	// The names in a member tab's list
	@SuppressWarnings("unchecked")
	private static List<String> names(Fragment f) {
		List<String> names = new ArrayList<String>();
		// Reads each tab's private member list directly, so it shows what has loaded even for rows
		// the list never drew.
		for (GroupMemberEntity m : (List<GroupMemberEntity>) field(f, "members")) {
			names.add(m.getNameUser());
		}
		return names;
	}
}
