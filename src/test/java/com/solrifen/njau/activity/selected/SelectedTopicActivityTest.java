/*
 * Exercises the featured topic screen on a freshly seeded server with user 10001 signed in. It
 * covers loading a topic and its related topics, paging comments and posting a new one, toggling
 * the favourite, sharing through a bound account, and the empty state for an unknown topic. Tests
 * add rows to the shared Store before opening a screen and read the server's effects back from its
 * lists afterwards. The open helper waits until the title bar text is filled, so assertions run
 * only on a loaded topic.
 */
package com.solrifen.njau.activity.selected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.solrifen.njau.activity.group.CircleScreensTest.field;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.activities.ActivitiesCommentActivity;
import com.solrifen.njau.activity.activities.ShareDynamicActivity;
import com.solrifen.njau.activity.group.CircleScreensTest;
import com.solrifen.njau.common.widget.CommentContentView;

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

/** A featured topic: its contents, comments, favourite and share against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelectedTopicActivityTest {

	private Store store;

	@Before
	public void server() throws Exception {
		store = TestSupport.freshServer().store();
		// The signed-in account is user 10001 in the store, the code that the stored comment and
		// favourite checks below look for.
		TestSupport.signIn("2012301001", "123456");
	}

	@Test
	public void topicShowsItsContentAndTheOtherTopics() {
		SelectedTopicActivity a = open("1");
		assertEquals("卫岗的银杏黄了", CircleScreensTest.text(a, R.id.com_titlebar_title_tv));
		assertTrue(((ViewGroup) a.findViewById(R.id.content_ll)).getChildAt(0) instanceof WebView);
		// Finds the view showing the other topic's title inside the second content area; its
		// parent is the view that is clicked.
		View other = CircleScreensTest.find(a.findViewById(R.id.content_ll2), "食堂新菜品大盘点");
		((View) other.getParent()).performClick();
		// The related topic's id, 2, must travel in the idSubject extra of the started intent.
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("idSubject"));
	}

	@Test
	public void olderCommentsLoadOnPullUpAndNewOnesAreStored() throws Exception {
		// Twelve comments on topic 1, with timestamps one millisecond apart and ids 91 to 912, so
		// the first page shows ten and the remaining two must come from the next load.
		for (int k = 1; k <= 12; k++) {
			store.list("comments").add(new LinkedHashMap<String, Object>(Map.of("idComments", "9" + k, "idPost", "",
					"idSubject", "1", "codeUser", "10003", "commContent", "评论" + k, "timestamp", String.valueOf(1390000000000L + k))));
		}
		SelectedTopicActivity a = open("1");
		assertEquals("评论（12）", CircleScreensTest.text(a, R.id.selectedtopic_comment_number_tv));
		assertEquals(10, shownComments(a));
		// The false argument is the pull-up that the test name refers to; reaching twelve shown
		// comments means the two older ones were appended, not swapped in.
		CircleScreensTest.pull(a.findViewById(R.id.subjet_scrollview), false);
		TestSupport.waitFor("the older comments", () -> shownComments(a) == 12);
		a.findViewById(R.id.selectedtopic_bottom_letter_btn).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		// The comment screen is built from the captured intent, so it gets whatever topic data the
		// topic screen put in it.
		ActivitiesCommentActivity aca = Robolectric.buildActivity(ActivitiesCommentActivity.class, started).setup().get();
		((EditText) aca.findViewById(R.id.comment_content)).setText("好看");
		aca.findViewById(R.id.rightbtn).performClick();
		TestSupport.waitFor("the comment", aca::isFinishing);
		// The new comment is expected as the last row of the store's comments list, carrying topic
		// 1, the signed-in user and the typed text.
		Map<String, Object> stored = store.list("comments").get(store.list("comments").size() - 1);
		assertEquals(List.of("1", "10001", "好看"), List.of(stored.get("idSubject"), stored.get("codeUser"), stored.get("commContent")));
	}

	@Test
	public void favouriteFlipsOnTheServer() {
		// the seed user has this topic among the favourites
		SelectedTopicActivity a = open("1");
		// The label starts at the cancel wording because the seed favourite exists; each click
		// must flip both the label and the store row, checked after each wait.
		Button collect = (Button) a.findViewById(R.id.selectedtopic_bottom_collect_btn);
		assertEquals("取消收藏", collect.getText().toString());
		collect.performClick();
		TestSupport.waitFor("the cancel", () -> "收藏".equals(collect.getText().toString()));
		assertFalse(favourite());
		collect.performClick();
		TestSupport.waitFor("the favourite", () -> "取消收藏".equals(collect.getText().toString()));
		assertTrue(favourite());
	}

	@Test
	public void shareGoesToTheShareScreenOfABoundAccount() {
		// A bound account row for user 10001 lets the share dialog offer that account; the screen
		// loads bindings asynchronously, so the test waits for its flag field to become "1" before
		// pressing share.
		store.list("bounds").add(new LinkedHashMap<String, Object>(Map.of("codeUser", "10001", "source", "03", "accountId", "renren-1")));
		SelectedTopicActivity a = open("1");
		TestSupport.waitFor("the bound accounts", () -> "1".equals(field(a, "renren")));
		a.findViewById(R.id.selectedtopic_bottom_share_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.api_renren_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareDynamicActivity.class.getName(), share.getComponent().getClassName());
		// The share screen must receive topic id "1", share kind "subject" and an int type of 3.
		assertEquals(List.of("1", "subject", 3), List.of(share.getStringExtra("idSubject"),
				share.getStringExtra("shareType"), share.getIntExtra("type", 0)));
	}

	@Test
	public void unknownTopicShowsTheRetryArea() {
		// The open helper is not used here because it waits for a title that this topic never
		// gets; the wait ends instead when the bottom bar is hidden.
		SelectedTopicActivity a = Robolectric.buildActivity(SelectedTopicActivity.class,
				new Intent().putExtra("idSubject", "99")).setup().get();
		TestSupport.waitFor("the refusal", () -> a.findViewById(R.id.com_bottom_ll).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.selectedtopic_empty_ll).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.selectedtopic_content_ll).getVisibility());
	}

	// --- helpers

	private SelectedTopicActivity open(String idSubject) {
		SelectedTopicActivity a = Robolectric.buildActivity(SelectedTopicActivity.class,
				new Intent().putExtra("idSubject", idSubject)).setup().get();
		TestSupport.waitFor("the topic", () -> !CircleScreensTest.text(a, R.id.com_titlebar_title_tv).isEmpty());
		return a;
	}

	/**
	 * True when any stored favourite links user 10001 to topic 1; the string comparisons fail for
	 * non-string values.
	 */
	private boolean favourite() {
		return store.list("favorites").stream().anyMatch(f -> "10001".equals(f.get("codeUser")) && "1".equals(f.get("idSubject")));
	}

	/**
	 * Counts only CommentContentView children, so other child views in the container are never
	 * taken for comments.
	 */
	private static int shownComments(SelectedTopicActivity a) {
		LinearLayout list = (LinearLayout) a.findViewById(R.id.selectedtopic_comment_content_ll);
		int n = 0;
		for (int k = 0; k < list.getChildCount(); k++) {
			if (list.getChildAt(k) instanceof CommentContentView) {
				n++;
			}
		}
		return n;
	}
}
