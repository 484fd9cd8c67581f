/*
 * Tests for a circle's screens against the stub Store: the circle home with its posts, paging and
 * essence tab, joining, reporting, uploading a picture, posting and chatting as a member or a
 * blacklisted member, the intro page with leaving, the creator's application list, and retrying an
 * unknown circle. Most tests sign in first and then read or edit the store's circles and posts
 * directly. The helpers at the end read private fields by reflection, fire pull listeners and
 * click dialog views by their text. field, text, click, find and pull are public and static for
 * reuse.
 */
package com.solrifen.njau.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.activities.CreateDynamicActivity;
import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.activity.mtalk.MTalkForListActivity;
import com.solrifen.njau.common.widget.GroupDetailView;

import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** A circle's home, its posts and menu, joining and its intro page against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {

	/**
	 * The fresh server's store. Tests read and change its lists directly.
	 */
	private Store store;

	@Before
	public void server() throws Exception {
		store = TestSupport.freshServer().store();
		// memberState is static and keeps its value between tests in the same JVM. Resetting it
		// stops a join in one test from satisfying a wait in another.
		GroupDetailActivity.memberState = "";
	}

	// --- the jobs

	@Test
	public void circleHomeShowsTheCircleAndItsPosts() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		GroupDetailActivity a = home("2");
		assertEquals("晨跑小分队", text(a, R.id.title));
		// The post counter shows two spaces between the word and the number.
		assertEquals("帖子  1", header(a).groupPostNo.getText().toString());
		assertEquals(List.of("周六早上一起晨跑"), titles(a));
		// the creator gets no join button
		assertNull(field(a, "floatView"));
	}

	@Test
	public void postTabsAndOlderPagesComeFromTheStore() throws Exception {
		// Posts 1 to 12 get timestamps that rise by 1 ms each. Every fourth post (4, 8 and 12)
		// gets an essence time, and the rest get "".
		for (int k = 1; k <= 12; k++) {
			post("1", "帖子" + k, 1390000000000L + k, k % 4 == 0 ? String.valueOf(1391000000000L + k) : "");
		}
		GroupDetailActivity a = home("1");
		// The first page holds 10 posts, newest first, so 帖子12 comes first.
		assertEquals(10, titles(a).size());
		assertEquals("帖子12", titles(a).get(0));
		// Pulling up (down = false) loads the older page, which ends with 帖子1 at index 11.
		pull(a.findViewById(R.id.pull_refresh_list), false);
		TestSupport.waitFor("the older posts", () -> titles(a).size() == 12);
		assertEquals("帖子1", titles(a).get(11));
		// The essence tab shows only posts 12, 8 and 4, newest first, and the counter changes to
		// 3.
		header(a).bestPost.performClick();
		TestSupport.waitFor("the essence posts", () -> titles(a).size() == 3);
		assertEquals(List.of("帖子12", "帖子8", "帖子4"), titles(a));
		assertEquals("帖子  3", header(a).groupPostNo.getText().toString());
	}

	@Test
	public void joiningAnOpenCircleMakesTheUserAMember() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		GroupDetailActivity a = home("4");
		((View) field(a, "floatView")).performClick();
		click(ShadowDialog.getLatestDialog(), "确定");
		// The join is complete when the static memberState becomes "2".
		TestSupport.waitFor("the join", () -> "2".equals(GroupDetailActivity.memberState));
		assertTrue(members("4").contains("10001"));
		// After joining, the join button is gone.
		assertNull(field(a, "floatView"));
	}

	@Test
	public void reportFromTheMenuIsStored() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		GroupDetailActivity a = home("1");
		a.findViewById(R.id.title_right2).performClick();
		((SelectDialogTwo) ShadowDialog.getLatestDialog()).item2.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wanton_advertising).performClick();
		TestSupport.waitFor("the report", () -> !store.list("accusations").isEmpty());
		Map<String, Object> report = store.list("accusations").get(0);
		// The report records user 10001, circle 1, reason item 3 and type 2.
		assertEquals(List.of("10001", "1", "3", "2"), List.of(report.get("codeUser"), report.get("id"), report.get("item"), report.get("type")));
	}

	@Test
	public void newCirclePictureIsUploadedAndSaved() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		GroupDetailActivity a = home("2");
		Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		// Calls onActivityResult directly with request code 3 and the bitmap in the "data" extra,
		// without starting a picker.
		a.onActivityResult(3, Activity.RESULT_OK, picked);
		Map<String, Object> c = store.find("circles", "idCircle", "2");
		// The upload is done once the circle has a non-empty idImage.
		TestSupport.waitFor("the edit", () -> c.get("idImage") != null && !c.get("idImage").toString().isEmpty());
		assertNotNull(store.file(String.valueOf(c.get("idImage"))));
		// Changing the picture leaves the circle's name unchanged.
		assertEquals("晨跑小分队", c.get("nameCircle"));
	}

	@Test
	public void membersPostAndChatWhileOthersAreTold() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		GroupDetailActivity a = home("1");
		a.findViewById(R.id.title_right1).performClick();
		Intent composer = shadowOf(a).getNextStartedActivity();
		assertEquals(CreateDynamicActivity.class.getName(), composer.getComponent().getClassName());
		// The composer opens for circle 1.
		assertEquals("1", composer.getStringExtra("idCircle"));
		header(a).chatLayout.performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(MTalkForListActivity.class.getName(), chat.getComponent().getClassName());
		// The chat receives the circle id, the name, memberState "2" and canOperate "1".
		assertEquals(List.of("1", "南农摄影协会", "2", "1"), List.of(chat.getStringExtra("idCircle"),
				chat.getStringExtra("nameCircle"), chat.getStringExtra("memberState"), chat.getStringExtra("canOperate")));
		a.finish();
		// a member the creator shut out may not post
		blackList("1").add("10001");
		// A new home screen is opened so that it reads the updated blacklist.
		GroupDetailActivity shut = home("1");
		shut.findViewById(R.id.title_right1).performClick();
		// A blacklisted member gets a toast, and no composer opens.
		assertNull(shadowOf(shut).getNextStartedActivity());
		assertEquals(shut.getString(R.string.can_not_send_post), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void introShowsTheCircleAndLeavingRemovesTheMember() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		GroupIntroduceActivity a = intro("1");
		assertEquals("南农摄影协会", text(a, R.id.group_name));
		assertEquals("樱花树下", text(a, R.id.groupCreater));
		// Circle 1 has two members in the stub data.
		assertEquals("2", text(a, R.id.groupMemeber));
		a.findViewById(R.id.thridLayout).performClick();
		Intent members = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupMemberManagementActivity.class.getName(), members.getComponent().getClassName());
		assertEquals("1", members.getStringExtra("idCircle"));
		assertEquals("退出圈子", text(a, R.id.groupExit));
		a.findViewById(R.id.groupExit).performClick();
		click(ShadowDialog.getLatestDialog(), "确认");
		// Leaving is done once the button text changes to "加入圈子". The store's member list then no
		// longer holds 10001.
		TestSupport.waitFor("the exit", () -> "加入圈子".equals(text(a, R.id.groupExit)));
		assertTrue(!members("1").contains("10001"));
	}

	@Test
	public void creatorOpensTheApplicationListsOfTheCircle() throws Exception {
		// Signs in as the other account, for which circle 3 shows the creator's edit button.
		TestSupport.signIn("2011305017", "654321");
		GroupIntroduceActivity a = intro("3");
		assertEquals("资料编辑", text(a, R.id.groupExit));
		a.findViewById(R.id.seventhLayout).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals("3", list.getStringExtra("idCircle"));
		// The application list opens with flagWhich "1".
		assertEquals("1", list.getStringExtra("flagWhich"));
	}

	@Test
	public void unknownCircleShowsTheRetryButton() throws Exception {
		// No sign-in is done here, and circle 99 does not exist in the store.
		GroupDetailActivity a = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent().putExtra("idCircle", "99")).setup().get();
		TestSupport.waitFor("the refusal", () -> "该圈子不存在".equals(ShadowToast.getTextOfLatestToast()));
		View retry = a.findViewById(R.id.activity_group_detail_nocontent);
		assertEquals(View.VISIBLE, retry.getVisibility());
		// Copies circle 2 into a new map under id 99, so circle 2 itself is not changed.
		Map<String, Object> c = new LinkedHashMap<String, Object>(store.find("circles", "idCircle", "2"));
		c.put("idCircle", "99");
		store.list("circles").add(c);
		retry.performClick();
		// The retry view hides once the circle loads.
		TestSupport.waitFor("the circle", () -> retry.getVisibility() == View.GONE);
		assertEquals("晨跑小分队", text(a, R.id.title));
	}

	// --- helpers

	private GroupDetailActivity home(String idCircle) {
		GroupDetailActivity a = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent().putExtra("idCircle", idCircle)).setup().get();
		// The circle counts as loaded when the private detailView field has been set.
		TestSupport.waitFor("the circle", () -> field(a, "detailView") != null);
		return a;
	}

	private GroupIntroduceActivity intro(String idCircle) {
		GroupIntroduceActivity a = Robolectric.buildActivity(GroupIntroduceActivity.class,
				new Intent().putExtra("idCircle", idCircle)).setup().get();
		// The intro counts as loaded when its layout is visible.
		TestSupport.waitFor("the intro", () -> a.findViewById(R.id.groupIntroduceLayout).getVisibility() == View.VISIBLE);
		return a;
	}

	private void post(String idCircle, String title, long timestamp, String timeEssence) {
		// Map.of returns an immutable map, so the post is copied into a LinkedHashMap that can be
		// changed later. The id comes from the store's nextId.
		store.list("posts").add(new LinkedHashMap<String, Object>(Map.of("idPost", store.nextId(), "codeCreator", "10002",
				"idCircle", idCircle, "titlePost", title, "timestamp", String.valueOf(timestamp), "timeEssence", timeEssence)));
	}

	@SuppressWarnings("unchecked")
	private List<Object> members(String idCircle) {
		// Returns the store's own member list, so the tests see changes made by the screens.
		return (List<Object>) store.find("circles", "idCircle", idCircle).get("members");
	}

	@SuppressWarnings("unchecked")
	private List<Object> blackList(String idCircle) {
		// Creates an empty blackList in the circle if it has none. The list is stored in the
		// circle map, so items added to it reach the server.
		return (List<Object>) store.find("circles", "idCircle", idCircle).computeIfAbsent("blackList", k -> new ArrayList<Object>());
	}

	private static GroupDetailView header(GroupDetailActivity a) {
		// The header view of the circle home, read by reflection.
		return (GroupDetailView) field(a, "detailView");
	}

	// The titles of the posts the list shows (row 0 is the header)
	private static List<String> titles(GroupDetailActivity a) {
		Adapter ad = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView().getAdapter();
		List<String> list = new ArrayList<String>();
		// Only items that are DynamicParentEntity count as posts. The header row and any other
		// items are skipped.
		for (int k = 0; k < ad.getCount(); k++) {
			if (ad.getItem(k) instanceof DynamicParentEntity) {
				list.add(((DynamicParentEntity) ad.getItem(k)).getDynamicMessageEntity().getTitlePost());
			}
		}
		return list;
	}

	/** Runs the pull listener of a pull-to-refresh view: from the start (down) or the end (up). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void pull(View ptr, boolean down) throws Exception {
		// Uses OnRefreshListener2 when one is set and picks the down or up callback. Otherwise it
		// calls the single listener's onRefresh, whatever the direction.
		Object l2 = field(ptr, "mOnRefreshListener2");
		if (l2 != null) {
			if (down) {
				((PullToRefreshBase.OnRefreshListener2) l2).onPullDownToRefresh((PullToRefreshBase) ptr);
			} else {
				((PullToRefreshBase.OnRefreshListener2) l2).onPullUpToRefresh((PullToRefreshBase) ptr);
			}
		} else {
			((PullToRefreshBase.OnRefreshListener) field(ptr, "mOnRefreshListener")).onRefresh((PullToRefreshBase) ptr);
		}
	}

	public static Object field(Object o, String name) {
		// Walks up from the object's class through its superclasses. The first class that declares
		// the name wins, so a subclass field hides a superclass field with the same name.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				// Turns an access failure into a test failure.
				throw new AssertionError(e);
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new AssertionError("no field " + name);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Clicks the dialog's view that shows the label
	public static void click(Dialog d, String label) {
		// Searches the dialog's whole view tree, and the assert names the missing label.
		View v = find(d.getWindow().getDecorView(), label);
		assertNotNull("no button " + label, v);
		v.performClick();
	}

	public static View find(View v, String label) {
		// Matches on exact text. Buttons are TextViews, so a button's own label is found too.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			// Depth first, child order: the first match in the tree is returned, and null if there
			// is none.
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				View f = find(((ViewGroup) v).getChildAt(k), label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
