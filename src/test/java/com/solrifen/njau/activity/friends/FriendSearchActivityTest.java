/*
 * Robolectric tests that drive the friend search screen against a fresh stub server, signed in as
 * 2012301001. They cover the follow list and the schoolmate shortcut in its header row, the
 * nickname suggestions, and the search button, including its toast for a search with no results.
 * Every test first calls follows(), which waits until the follow adapter has been set, because the
 * screen fills it in the background. Rows are built with getView, or clicked through the inner
 * ListView of each pull-to-refresh widget.
 */
package com.solrifen.njau.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.userdetail.UserDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendSearchActivityTest {

	private FriendSearchActivity a;

	/**
	 * The server is reset before signing in, and the activity is built only after sign-in, so the
	 * screen starts with a signed-in account.
	 */
	@Before
	public void open() throws Exception {
		TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
		a = Robolectric.buildActivity(FriendSearchActivity.class).setup().get();
	}

	private ListView list(int id) {
		// The pull-to-refresh widget wraps a ListView. getRefreshableView returns that inner list,
		// which holds the adapter and takes the item clicks.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	// The follow list once loaded: row 0 is the schoolmate/townee header
	private FriendSearchActivity.LAdapter follows() {
		// Polls until aAdapter is non-null. Reading the field before the load finishes would give
		// null.
		TestSupport.waitFor("the follow list", () -> a.aAdapter != null);
		return a.aAdapter;
	}

	@Test
	public void followListOpensChatAndSchoolmates() {
		FriendSearchActivity.LAdapter rows = follows();
		// Adapter position 1 is the first followed user, because position 0 is the header row.
		View row = rows.getView(1, null, list(R.id.id_pull_refresh_a_list));
		assertEquals("樱花树下", ((TextView) row.findViewById(R.id.user_name_entry)).getText().toString());
		row.findViewById(R.id.relative_msg).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(FriendTalkForListActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10002", chat.getStringExtra("talkCode"));

		// The header row's schoolmate image should open FriendByNearActivity with findType 4,
		// which is the value checked below.
		rows.getView(0, null, list(R.id.id_pull_refresh_a_list)).findViewById(R.id.schoolmate_img).performClick();
		Intent near = shadowOf(a).getNextStartedActivity();
		assertEquals(FriendByNearActivity.class.getName(), near.getComponent().getClassName());
		assertEquals(4, near.getIntExtra("findType", 0));
		// the schoolmates: users of the same school
		FriendByNearActivity n = Robolectric.buildActivity(FriendByNearActivity.class, near).setup().get();
		// That screen also nests its rows inside a pull-to-refresh widget.
		ListView mates = ((PullToRefreshListView) n.findViewById(R.id.friend_by_near_list)).getRefreshableView();
		// Waits for exactly one row: 樱花树下 is the only user of the same school in the stub data.
		TestSupport.waitFor("the schoolmates", () -> ChatTestSupport.rows(mates).getCount() == 1);
		assertEquals("樱花树下", ChatTestSupport.shown(mates, 0, R.id.user_name_entry));
	}

	@Test
	public void tappingTheHeaderRowOpensNobody() {
		ListView l = list(R.id.id_pull_refresh_a_list);
		follows();
		// the inner list's row 0 is the pull header, row 1 the schoolmate/townee header
		l.performItemClick(null, 1, 1);
		// Inner position 1 maps to the adapter's header row, so clicking it starts no activity and
		// the next started activity stays null.
		assertNull(shadowOf(a).getNextStartedActivity());
		// Inner position 2 is the first followed user, and its intent carries codeUser 10002.
		l.performItemClick(null, 2, 2);
		assertEquals("10002", shadowOf(a).getNextStartedActivity().getStringExtra("codeUser"));
	}

	@Test
	public void nicknameSuggestionsFilterTheFollows() {
		follows();
		EditText edit = (EditText) a.findViewById(R.id.edit_search);
		ListView suggestions = (ListView) a.findViewById(R.id.action_list);
		edit.setText("樱花");
		// Only one follow nickname contains "樱花", so the suggestion adapter holds one row.
		// follows() must have run first, because the test expects the suggestions to be built from
		// the loaded follows.
		assertEquals(1, suggestions.getAdapter().getCount());
		suggestions.performItemClick(null, 0, 0);
		Intent user = shadowOf(a).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
		// No follow nickname contains "麦田", so the suggestion list empties.
		edit.setText("麦田");
		assertEquals(0, suggestions.getAdapter().getCount());
	}

	@Test
	public void searchListsMatchesAndToastsAnEmptyPage() {
		follows();
		EditText edit = (EditText) a.findViewById(R.id.edit_search);
		edit.setText("樱花");
		a.findViewById(R.id.search_btn).performClick();
		// the result rows are laid out on screen, in the inner list
		ListView results = list(R.id.id_pull_refresh_list);
		// findViewById only finds attached views, so the wait also requires a laid-out row and a
		// shown list, not just an adapter.
		TestSupport.waitFor("the results on screen", () -> a.lAdapter != null && results.isShown()
				&& results.findViewById(R.id.user_name_entry) != null);
		assertEquals("樱花树下", ((TextView) results.findViewById(R.id.user_name_entry)).getText().toString());

		// A nickname that matches nobody. The toast quotes the searched word back inside the
		// message.
		edit.setText("没有这个人");
		a.findViewById(R.id.search_btn).performClick();
		TestSupport.waitFor("the word", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有找到昵称含“没有这个人”的同学", ShadowToast.getTextOfLatestToast());
	}
}
