/*
 * Tests for a paper plane arriving on 10001. Before each test, 10002 throws a plane through the
 * chat service, and setup waits until the app counts one new plane and holds its entity. open()
 * builds the arrival page the way the pop-up does. The tests check that the page shows the thrower
 * and marks the plane read, that throwing the plane on sends it back into flight, and that binning
 * it removes it. historyIsEmpty is public and static so that FriendTalkForListActivityTest can
 * reuse it.
 */
package com.solrifen.njau.activity.friends.paperplane;

import static com.solrifen.njau.activity.friends.ChatTestSupport.as;
import static com.solrifen.njau.activity.friends.ChatTestSupport.chat;
import static com.solrifen.njau.activity.friends.ChatTestSupport.later;
import static com.solrifen.njau.activity.friends.ChatTestSupport.stored;
import static com.solrifen.njau.activity.friends.ChatTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.friends.ChatTestSupport;
import com.solrifen.njau.util.BaseApplication;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArrivePaperPlaneActivityTest {

	/**
	 * Runs ChatTestSupport.quiet after every test, whether the test passed or failed.
	 */
	@After
	public void quiet() throws Exception {
		ChatTestSupport.quiet();
	}

	/**
	 * The application singleton. It holds the arrived plane entity and the count of new planes.
	 */
	private BaseApplication base;

	// 樱花树下 throws a plane and the chat service brings it to 10001
	@Before
	public void planeArrives() throws Exception {
		TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
		base = BaseApplication.getInstance();
		chat();
		as("10002", "/sid/imService/vid/throwPlane", "content=周末去紫金山吗&flyType=1");
		// Both conditions are needed: the count alone could be set before the entity has an id.
		until("the plane", () -> base.getNewPaperFlyCount() == 1 && base.getPaperFlyEntity().getId() > 0);
	}

	// The arrival page as the pop-up opens it, once the plane has flown in
	private ArrivePaperPlaneActivity open() {
		// isOptionDB true matches the extras the pop-up passes along with the plane entity.
		Intent i = new Intent().putExtra("pfe", base.getPaperFlyEntity()).putExtra("isOptionDB", true);
		ArrivePaperPlaneActivity a = Robolectric.buildActivity(ArrivePaperPlaneActivity.class, i).setup().get();
		// Every test here inspects the page only after later(4000) has run.
		later(4000);
		return a;
	}

	// The plane history screen shows no plane
	public static void historyIsEmpty() {
		PaperPlaneHistoryActivity h = Robolectric.buildActivity(PaperPlaneHistoryActivity.class).setup().get();
		// The history counts as empty when its empty-text view is visible.
		until("the empty history", () -> h.findViewById(R.id.paper_plane_history_empty_text).getVisibility() == View.VISIBLE);
	}

	@Test
	public void arrivedPlaneShowsItsThrowerAndIsRead() {
		ArrivePaperPlaneActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.content_layout).getVisibility());
		assertEquals("樱花树下", ((TextView) a.findViewById(R.id.nick)).getText().toString());
		assertEquals("南京农业大学", ((TextView) a.findViewById(R.id.school)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.edit_text)).getText().toString().startsWith("周末去紫金山吗"));
		// Opening the page brings the new-plane count back to 0.
		assertEquals(0, base.getNewPaperFlyCount());
	}

	@Test
	public void thrownOnPlaneLeavesThePhone() {
		ArrivePaperPlaneActivity a = open();
		a.findViewById(R.id.throw_other_btn).performClick();
		until("the page to close", () -> a.isFinishing());
		// nobody else can take it yet: it flies on, held by nobody
		until("the throw", () -> "0".equals(stored("paperPlanes").get(0).get("landed")));
		// The thrown-on plane has no catcher, and 10001 is recorded in its passed list.
		Map<String, Object> plane = stored("paperPlanes").get(0);
		assertEquals("", plane.get("catcher"));
		assertTrue(((List<?>) plane.get("passed")).contains("10001"));
		// A plane passed on is not kept in this account's history.
		historyIsEmpty();
	}

	@Test
	public void binnedPlaneIsGone() {
		ArrivePaperPlaneActivity a = open();
		// The bin button closes the page, and nothing is added to the history.
		a.findViewById(R.id.throw_rubbish_btn).performClick();
		until("the page to close", () -> a.isFinishing());
		historyIsEmpty();
	}
}
