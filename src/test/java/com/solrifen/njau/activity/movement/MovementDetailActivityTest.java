/*
 * Drives MovementDetailActivity under Robolectric against a new test server for each test, whose
 * Store the tests both seed and check directly. Before each test the server is rebuilt and the
 * account that the server maps to user 10001 signs in. open() builds the page for an event id and
 * waits for the introduction view, because the event loads asynchronously. Taps go through real
 * view clicks, and confirmation dialogs are answered with CircleScreensTest.click.
 * TestSupport.waitFor then polls until a button label or a Store record shows the server's answer.
 */
package com.solrifen.njau.activity.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.solrifen.njau.activity.group.CircleScreensTest.field;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.activities.ActivitiesCommentActivity;
import com.solrifen.njau.activity.activities.LocationOverlay;
import com.solrifen.njau.activity.activities.ShareDynamicActivity;
import com.solrifen.njau.activity.entity.MovementEntity;
import com.solrifen.njau.activity.group.CircleScreensTest;
import com.solrifen.njau.common.widget.MovementInterduceView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** An event's detail page: sign-up, favourite, comments and share against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MovementDetailActivityTest {

	/**
	 * The server's records for the current test; the tests append to its lists and assert on them,
	 * so the field is replaced in every setup.
	 */
	private Store store;

	@Before
	public void server() throws Exception {
		// A new server per test resets event members, favourites and comments, so a join or
		// favourite made in one test cannot change the next one's expected lists.
		store = TestSupport.freshServer().store();
		// The default account; the assertions expecting member 10001 on event 3 depend on signing
		// in with it.
		TestSupport.signIn("2012301001", "123456");
	}

	@Test
	public void detailShowsTheEvent() {
		// Event 3 is ongoing and starts with no members, so its join button reads 参加.
		MovementDetailActivity a = open("3");
		MovementInterduceView v = (MovementInterduceView) field(a, "interduce");
		assertEquals("校园志愿者长期招募", ((TextView) v.findViewById(R.id.movementTitle)).getText().toString());
		assertEquals("活动状态：进行中", ((TextView) v.findViewById(R.id.movementState)).getText().toString());
		assertEquals("参加", button(a, R.id.movement_join));
		// Tapping the address starts LocationOverlay and passes latitude, longitude and place name
		// as string extras.
		v.findViewById(R.id.movementAddressLayout).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(LocationOverlay.class.getName(), map.getComponent().getClassName());
		assertEquals(List.of("32.0270", "118.8455", "南农图书馆"), List.of(map.getStringExtra("lat"), map.getStringExtra("lon"), map.getStringExtra("title")));
	}

	@Test
	public void joinAndQuitChangeTheEventsMembers() {
		MovementDetailActivity a = open("3");
		a.findViewById(R.id.movement_join).performClick();
		// The label changes only after the server answers, so the test polls instead of asserting
		// right after the click.
		TestSupport.waitFor("the sign-up", () -> "取消参加".equals(button(a, R.id.movement_join)));
		assertEquals(List.of("10001"), store.find("activities", "idActivity", "3").get("members"));
		// Unlike joining, a second tap on the now-joined button opens a confirmation dialog, and
		// nothing is sent until 确定 is clicked.
		a.findViewById(R.id.movement_join).performClick();
		CircleScreensTest.click(ShadowDialog.getLatestDialog(), "确定");
		TestSupport.waitFor("the quit", () -> "参加".equals(button(a, R.id.movement_join)));
		assertEquals(List.of(), store.find("activities", "idActivity", "3").get("members"));
	}

	// A member comes back to an event that is over: the button still quits it
	@Test
	public void aMemberComingBackCanStillQuit() throws Exception {
		// Switches to the account that is the only member (10002) of event 1, which is over.
		TestSupport.signIn("2011305017", "654321");
		ActivityController<MovementDetailActivity> c = Robolectric.buildActivity(MovementDetailActivity.class,
				new Intent().putExtra("idActivity", "1")).setup();
		MovementDetailActivity a = c.get();
		TestSupport.waitFor("the event", () -> "取消参加".equals(button(a, R.id.movement_join)));
		// A full pause, stop, restart, start and resume cycle runs the page's return path; the
		// button must still be clickable afterwards and the quit must still reach the server
		// although the event is over.
		c.pause().stop().restart().start().resume();
		assertTrue(a.findViewById(R.id.movement_join).isClickable());
		a.findViewById(R.id.movement_join).performClick();
		CircleScreensTest.click(ShadowDialog.getLatestDialog(), "确定");
		// The quit is judged by the Store's member list for event 1 going empty, not by a label.
		TestSupport.waitFor("the quit", () -> List.of().equals(store.find("activities", "idActivity", "1").get("members")));
	}

	@Test
	public void eventsWithTheFormOrOverDoNotSignUpDirectly() {
		// Event 2 needs a sign-up form, so the click starts MovementJoinSureActivity with the
		// event id and the user's real name instead of sending a request.
		MovementDetailActivity a = open("2");
		a.findViewById(R.id.movement_join).performClick();
		Intent form = shadowOf(a).getNextStartedActivity();
		assertEquals(MovementJoinSureActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(List.of("2", "张明"), List.of(form.getStringExtra("idActivity"), form.getStringExtra("realName")));
		// Event 1 is over; here the click only shows the ended toast, and its member list stays as
		// seeded.
		MovementDetailActivity over = open("1");
		over.findViewById(R.id.movement_join).performClick();
		assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("10002"), store.find("activities", "idActivity", "1").get("members"));
	}

	@Test
	public void favouriteIsStoredAndCancelled() {
		MovementDetailActivity a = open("3");
		a.findViewById(R.id.movement_collection).performClick();
		TestSupport.waitFor("the favourite", () -> "取消收藏".equals(button(a, R.id.movement_collection)));
		// favourite() scans the Store's favorites list, so this checks the server record rather
		// than the button label.
		assertTrue(favourite("10001", "3"));
		a.findViewById(R.id.movement_collection).performClick();
		TestSupport.waitFor("the cancel", () -> "收藏".equals(button(a, R.id.movement_collection)));
		assertFalse(favourite("10001", "3"));
	}

	// Favoured, then a comment refreshes the page: the next tap cancels the favourite
	@Test
	public void favouriteIsCancelledAfterCommenting() {
		MovementDetailActivity a = open("3");
		a.findViewById(R.id.movement_collection).performClick();
		TestSupport.waitFor("the favourite", () -> "取消收藏".equals(button(a, R.id.movement_collection)));
		a.findViewById(R.id.movement_comm).performClick();
		store.list("comments").add(new LinkedHashMap<String, Object>(Map.of("idComments", "90", "idPost", "",
				"idActivity", "3", "codeUser", "10001", "commContent", "我也来", "timestamp", "1390000000000")));
		// The comment screen is never built here: the comment is put straight into the Store, and
		// a RESULT_OK carrying movementCommentResult is returned for the intent the comment button
		// started, which makes the page reload.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("movementCommentResult", "1"));
		// Two comments means event 3's seeded one plus the inserted one, so the reload has
		// finished before the favourite is tapped again.
		TestSupport.waitFor("the newer comments", () -> comments(a).getCount() == 2);
		// The reloaded page must still treat the event as favoured, so this tap is expected to
		// cancel and leave no favourite of 10001 on event 3.
		a.findViewById(R.id.movement_collection).performClick();
		TestSupport.waitFor("the cancel", () -> "收藏".equals(button(a, R.id.movement_collection)));
		assertFalse(favourite("10001", "3"));
	}

	@Test
	public void newCommentIsStoredAndShownAboveTheOlderOnes() {
		MovementDetailActivity a = open("3");
		// Event 3 starts with exactly one seeded comment.
		assertEquals(1, comments(a).getCount());
		// An older comment comes in while the page shows none
		store.list("comments").add(new LinkedHashMap<String, Object>(Map.of("idComments", "90", "idPost", "",
				"idActivity", "3", "codeUser", "10003", "commContent", "报名了", "timestamp", "1390000000000")));
		// The inserted comment is not shown yet; the page only learns of it through the reload
		// that follows the new comment.
		a.findViewById(R.id.movement_comm).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The comment screen is built from the very intent the detail page started, so it gets the
		// event id that the detail page passed.
		ActivitiesCommentActivity aca = Robolectric.buildActivity(ActivitiesCommentActivity.class, started.intent).setup().get();
		((EditText) aca.findViewById(R.id.comment_content)).setText("我也来");
		aca.findViewById(R.id.rightbtn).performClick();
		// The comment screen finishes only after its post is done, so isFinishing marks that the
		// Store write has happened.
		TestSupport.waitFor("the comment", aca::isFinishing);
		Map<String, Object> stored = store.list("comments").get(store.list("comments").size() - 1);
		assertEquals(List.of("3", "10001", "我也来"), List.of(stored.get("idActivity"), stored.get("codeUser"), stored.get("commContent")));
		// Hands the comment screen's own result intent back, so the detail page decides from that
		// screen's actual output whether to reload.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(aca).getResultIntent());
		// Three comments: the seeded one, the inserted older one and the new one. The new one must
		// come first in the entity's list, although it was stored after the inserted one.
		TestSupport.waitFor("the newer comments", () -> comments(a).getCount() == 3);
		assertEquals("我也来", ((MovementEntity) field(a, "me")).getComments().get(0).getCommContent());
	}

	@Test
	public void shareOpensTheShareScreenOfABoundAccount() {
		// Seeding the binding before the page opens lets the bound-account lookup made on load set
		// isBoundSina, which the share dialog needs.
		store.list("bounds").add(new LinkedHashMap<String, Object>(Map.of("codeUser", "10001", "source", "01", "accountId", "sina-1")));
		MovementDetailActivity a = open("3");
		TestSupport.waitFor("the bound accounts", () -> (Boolean) field(a, "isBoundSina"));
		a.findViewById(R.id.movement_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sina).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareDynamicActivity.class.getName(), share.getComponent().getClassName());
		// The share screen receives the event id, the share type string "activity" and the int
		// type 1.
		assertEquals(List.of("3", "activity", 1), List.of(share.getStringExtra("idActivity"),
				share.getStringExtra("shareType"), share.getIntExtra("type", 0)));
	}

	// --- helpers

	private MovementDetailActivity open(String idActivity) {
		// setup() runs create, start and resume; the event details arrive later, so the helper
		// waits until the interduce field is filled before handing back the page.
		MovementDetailActivity a = Robolectric.buildActivity(MovementDetailActivity.class,
				new Intent().putExtra("idActivity", idActivity)).setup().get();
		TestSupport.waitFor("the event", () -> field(a, "interduce") != null);
		return a;
	}

	private boolean favourite(String codeUser, String idActivity) {
		// True when any favourite record matches both codes; several matching records still give a
		// single true.
		return store.list("favorites").stream().anyMatch(f -> codeUser.equals(f.get("codeUser")) && idActivity.equals(f.get("idActivity")));
	}

	private static MovementDetailActivity.PublicCommentAdapter comments(MovementDetailActivity a) {
		// Reads the adapter held by the page's commentView field, so counts reflect the list's
		// data rather than the rows drawn.
		return ((MovementDetailActivity.MovementCommentView) field(a, "commentView")).adapter;
	}

	private static String button(MovementDetailActivity a, int id) {
		// The button label is the main sign of join and favourite state in these tests.
		return ((Button) a.findViewById(id)).getText().toString();
	}
}
