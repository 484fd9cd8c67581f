/*
 * Checks the paged campus event list in MovementListActivity and the joined-events list in
 * UserMovementActivity, each against a new server Store per test. titles() unwraps the
 * pull-to-refresh ListView's adapter, skipping any header wrapper, and reads each MovementEntity's
 * title so that order can be asserted. The first test seeds nine copies of event 3 with newer
 * creation times to fill the first page. The second changes event members directly in the Store
 * and sets UserMovementActivity.quit between pause and resume to make the list reload.
 */
package com.solrifen.njau.activity.movement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.entity.MovementEntity;
import com.solrifen.njau.activity.group.CircleScreensTest;
import com.solrifen.njau.activity.usercenter.UserMovementActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** The campus events list and the user's own events (我的活动) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MovementListActivityTest {

	private Store store;

	@Before
	public void server() throws Exception {
		store = TestSupport.freshServer().store();
		TestSupport.signIn("2012301001", "123456");
	}

	private static ListView list(Activity a) {
		// The list's id is the pull-to-refresh wrapper; the ListView inside it holds the adapter
		// and the item clicks.
		return ((PullToRefreshListView) a.findViewById(R.id.movement_list)).getRefreshableView();
	}

	// The event titles the list shows, in order
	private static List<String> titles(Activity a) {
		// Header views make ListView wrap the adapter, so items are read from the wrapped adapter
		// and positions match the events, not the headers.
		ListAdapter ad = list(a).getAdapter();
		if (ad instanceof HeaderViewListAdapter) {
			ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		}
		List<String> t = new ArrayList<String>();
		// A null adapter before the first load gives an empty list, which lets waitFor keep
		// polling.
		for (int k = 0; ad != null && k < ad.getCount(); k++) {
			t.add(((MovementEntity) ad.getItem(k)).getTitleActivity());
		}
		return t;
	}

	@SuppressWarnings("unchecked")
	private List<Object> members(String idActivity) {
		// Returns the live member list from the Store, so adding to it changes membership without
		// any request.
		return (List<Object>) store.find("activities", "idActivity", idActivity).get("members");
	}

	@Test
	public void eventsNewestFirstWithOlderOnPullUpAndOpenOne() throws Exception {
		for (int k = 1; k <= 9; k++) {
			// Each copy starts from event 3's record, drops its members and gets a new id, a title
			// and a creation time 1379700000000 + k, newer than the seeded events, so copy 9 sorts
			// first.
			Map<String, Object> e = new LinkedHashMap<String, Object>(store.find("activities", "idActivity", "3"));
			e.remove("members");
			e.put("idActivity", "10" + k);
			e.put("titleActivity", "讲座" + k);
			e.put("timeCreate", String.valueOf(1379700000000L + k));
			store.list("activities").add(e);
		}
		// Opened from the home page, without a type
		MovementListActivity a = Robolectric.buildActivity(MovementListActivity.class).setup().get();
		// Opened without a type, the page uses the general title 活动.
		assertEquals("活动", ((TextView) a.findViewById(R.id.com_title)).getText().toString());
		// The first page holds ten: the nine copies, newest first, then the newest seeded event.
		TestSupport.waitFor("the events", () -> titles(a).size() == 10);
		assertEquals("讲座9", titles(a).get(0));
		assertEquals("新生迎新晚会", titles(a).get(9));
		// pull(..., false) pulls up for the older page, which adds the remaining two seeded
		// events, with event 3 last.
		CircleScreensTest.pull(a.findViewById(R.id.movement_list), false);
		TestSupport.waitFor("the older ones", () -> titles(a).size() == 12);
		assertEquals("校园志愿者长期招募", titles(a).get(11));
		ListView l = list(a);
		// Item positions include header views, so the header count is added to reach index 11,
		// event 3.
		l.performItemClick(null, l.getHeaderViewsCount() + 11, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MovementDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("idActivity"));
	}

	// 我的活动: only the joined events, reloaded when the detail page changed them
	@Test
	public void ownEventsReloadAfterAJoinElsewhere() {
		// Makes 10001 a member of event 3 only, so the joined list starts with that one event.
		members("3").add("10001");
		ActivityController<UserMovementActivity> c = Robolectric.buildActivity(UserMovementActivity.class).setup();
		UserMovementActivity a = c.get();
		assertEquals("我的活动", ((TextView) a.findViewById(R.id.com_title)).getText().toString());
		TestSupport.waitFor("the own events", () -> titles(a).equals(List.of("校园志愿者长期招募")));
		// While the page is paused, 10001 joins event 2 in the Store and the static quit flag is
		// set, as another page would after changing membership; the test expects the resume to
		// reload.
		c.pause();
		members("2").add("10001");
		UserMovementActivity.quit = true;
		c.resume();
		// Both joined events, with event 2's title listed first.
		TestSupport.waitFor("the reload", () -> titles(a).equals(List.of("新生迎新晚会", "校园志愿者长期招募")));
	}
}
