/*
 * Runs the feed tab, DynamicMainForListActivity, under Robolectric against a freshly restarted
 * stub server, hosted as MainActivity hosts it, and checks the rows it builds from the server's
 * replies and its cache. The tab keeps its state in static fields, so setup resets them before
 * every test. settle drives the main looper with the clock advancing, which the tab's delayed
 * cache reads need, while the helpers types, row and bind read back the adapter: types lists the
 * feed type of each entry, and bind binds an entry into a given or fresh row view. Tests seed
 * extra posts, comments, shares and circles straight into the server's store, always while holding
 * the store's monitor.
 */
package com.solrifen.njau.activity.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.activity.main.MainActivity;
import com.solrifen.njau.activity.movement.MovementDetailActivity;
import com.solrifen.njau.activity.selected.SelectedTopicActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DynamicMainForListActivityTest {

	/**
	 * Kept so tests can seed its store and stop it to force the tab onto its cache.
	 */
	private StubServer server;
	/**
	 * The controller of the last tab built by feedTab; backFromANewPostReloadsTheFeed pauses and
	 * resumes it.
	 */
	private ActivityController<DynamicMainForListActivity> tab;

	/**
	 * Static tab state would otherwise leak between tests run in one JVM. With scope 1 and action
	 * 0 the first request is fourFeedList?scope=1&...&action=refresh, as DynamicUtilTest shows.
	 */
	@Before
	public void server() throws Exception {
		server = TestSupport.freshServer();
		// The tab's state is static: as at a fresh start
		DynamicMainForListActivity.scope = 1;
		DynamicMainForListActivity.action = 0;
		DynamicMainForListActivity.isCreateDynamic = false;
		MainActivity.showNewDynamic = false;
	}

	// The feed tab as MainActivity hosts it (its tab intent, MainActivity as the parent)
	private DynamicMainForListActivity feedTab() {
		// Only constructed, not set up: it serves as the parent the tab sees through getParent().
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		Intent tab = new Intent(main, DynamicMainForListActivity.class).putExtra("isHot", false);
		this.tab = Robolectric.buildActivity(DynamicMainForListActivity.class, tab).setup();
		// Set after setup, so the parent is in place for the taps and callbacks that follow.
		shadowOf(this.tab.get()).setParent(main);
		return this.tab.get();
	}

	// Waits with the clock running: the tab reads its cache 500 ms after the start and after saving
	private static void settle(String what, BooleanSupplier condition) {
		// idleFor moves the looper clock 100 ms per round, so tasks posted with a delay, such as
		// the 500 ms cache read, come due; a plain idle would never reach them.
		TestSupport.waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private static ListView list(DynamicMainForListActivity feed) {
		// The pull-to-refresh widget wraps a ListView; the adapter and header views belong to that
		// inner list.
		return ((PullToRefreshListView) feed.findViewById(R.id.dynamic_mainfor_alldynamic_list_pulltorefresh)).getRefreshableView();
	}

	// The feed types of the rows, top down
	private static String types(DynamicMainForListActivity feed) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = list(feed).getAdapter();
		// Header rows and any other non-feed entries are skipped; with no adapter or no feed
		// entries the result is "", which tests use both as "not loaded yet" and as "empty tab".
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof DynamicParentEntity) {
				sb.append(sb.length() > 0 ? " " : "").append(((DynamicParentEntity) a.getItem(i)).getFeedType());
			}
		}
		return sb.toString();
	}

	// The row of the first item of that feed type, bound as the list binds it
	private static View row(DynamicMainForListActivity feed, int feedType) {
		// A fresh view for the first entry of that type, any post.
		return bind(feed, feedType, null, null);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void feedShowsTheDoingsOfTheUserAndTheFollowed() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		DynamicMainForListActivity feed = feedTab();
		settle("the feed", () -> types(feed).length() > 0);
		// Newest first: a comment shared to the feed (not the reply kept off it), own post, a
		// friend's vote post, events, a friend's follows, circles
		assertTrue(types(feed), types(feed).matches("302 206 106 208 108 112( 10[1-3]| 20[1-3])+"));
		View vote = row(feed, 106);
		assertEquals("期末复习周，图书馆几点闭馆比较好？", text(vote, R.id.dynamic_list_item_messageTitleText));
		assertEquals("100%(1)", text(vote, R.id.dynamic_list_item_votePointText1));
		assertEquals("我也去！顺便带上相机拍日出。", text(row(feed, 302), R.id.dynamic_list_item_nestShareContentText));
		// The refresh button shows once a load has finished.
		assertEquals(View.VISIBLE, feed.findViewById(R.id.dynamic_mainfor_left_btn).getVisibility());
	}

	@Test
	public void cachedFeedShowsWithoutTheServer() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		DynamicMainForListActivity first = feedTab();
		settle("the feed", () -> types(first).length() > 0);
		// With the server down, the second tab can only fill from what the first one cached.
		server.stop();
		DynamicMainForListActivity again = feedTab();
		settle("the cached feed", () -> types(again).length() > 0);
		// The cached list must come back in the same order as the live one.
		assertEquals(types(first), types(again));
	}

	@Test
	public void tabsShowMineAndMyCirclesPostsAndCloseThePanel() throws Exception {
		// A second seed account, whose own posts and circles differ from the first account's.
		TestSupport.signIn("2011305017", "654321");
		DynamicMainForListActivity feed = feedTab();
		settle("the feed", () -> types(feed).contains("206"));
		View panel = feed.findViewById(R.id.dynamic_mainfor_options_layout);
		feed.findViewById(R.id.dynamic_mainfor_options_minedynamic_btn).performClick();
		// The "mine" tab holds only this account's one post, type 206.
		settle("my posts", () -> types(feed).equals("206"));
		assertEquals(feed.getString(R.string.dynamic_main_title_mine_dynamic), text(feed.getWindow().getDecorView(), R.id.dynamic_mainfor_middle_textbtn));
		// Picking a tab closes the options panel.
		assertEquals(View.GONE, panel.getVisibility());
		// The title opens the panel again at the first tap
		feed.findViewById(R.id.dynamic_mainfor_middle_btn).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// My circles: none of 10002's circles holds a post yet (post 1 is in circle 2, not theirs)
		feed.findViewById(R.id.dynamic_mainfor_options_frienddynamic_btn).performClick();
		settle("my circles' posts", () -> types(feed).isEmpty());
		// Post 3 in circle 1, which this account's circles include, so a refresh of the circles
		// tab must now show it.
		addPost("3", "10002", "1", "1380900000000");
		feed.findViewById(R.id.dynamic_mainfor_left_btn).performClick();
		settle("the circle post", () -> types(feed).equals("206"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pullUpLoadsTheNextOlderPage() throws Exception {
		TestSupport.signIn("2011305017", "654321");
		// Twelve own posts spaced one second apart, k = 0..11, all newer than the seed post;
		// together they exceed one page.
		for (int k = 0; k < 12; k++) {
			addPost(String.valueOf(500 + k), "10002", "", String.valueOf(1381000000000L + k * 1000));
		}
		DynamicMainForListActivity feed = feedTab();
		settle("the feed", () -> types(feed).length() > 0);
		feed.findViewById(R.id.dynamic_mainfor_options_minedynamic_btn).performClick();
		View refresh = feed.findViewById(R.id.dynamic_mainfor_left_btn);
		settle("the first page", () -> refresh.getVisibility() == View.VISIBLE);
		// The first page holds ten rows, leaving two new posts and the seed post for the next
		// page.
		assertEquals(10, types(feed).split(" ").length);
		// What releasing a pull from the end of the list calls
		PullToRefreshListView ptr = feed.findViewById(R.id.dynamic_mainfor_alldynamic_list_pulltorefresh);
		// A release can't be simulated on the widget, so its registered OnRefreshListener2 is read
		// through reflection and called directly.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
		// 12 new posts and the seed post 2
		settle("the older page", () -> types(feed).split(" ").length == 13);
		// Skipping the header rows, index 12 is the thirteenth and oldest row.
		DynamicParentEntity last = (DynamicParentEntity) list(feed).getAdapter().getItem(list(feed).getHeaderViewsCount() + 12);
		assertEquals("2", last.getDynamicMessageEntity().getIdPost());
	}

	@Test
	public void backFromANewPostReloadsTheFeed() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		DynamicMainForListActivity feed = feedTab();
		settle("the feed", () -> types(feed).length() > 0);
		// Timestamp 1390000000000 is newer than anything in the seed data, so the post must head
		// the list after the reload.
		addPost("9", "10001", "", "1390000000000");
		// What CreateDynamicActivity does on success, then the tab comes back
		DynamicMainForListActivity.isCreateDynamic = true;
		// Pausing and resuming runs onResume, which reads the flag set just above.
		tab.pause().resume();
		// The new post (206) first, then the newest earlier row, the shared comment (302).
		settle("the new post", () -> types(feed).startsWith("206 302"));
	}

	@Test
	public void adBannerOpensItsEventAndCloses() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		DynamicMainForListActivity feed = feedTab();
		View banner = feed.findViewById(R.id.dynamic_list_ad_layout);
		// The banner shows only once the ad reply has been bound.
		settle("the ad", () -> banner.getVisibility() == View.VISIBLE);
		feed.findViewById(R.id.dynamic_list_ad_image).performClick();
		Intent next = shadowOf(feed).getNextStartedActivity();
		assertEquals(MovementDetailActivity.class.getName(), next.getComponent().getClassName());
		// The ad points at event 1, passed under the idActivity extra.
		assertEquals("1", next.getStringExtra("idActivity"));
		feed.findViewById(R.id.dynamic_list_ad_delete_btn).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		// The same ad stays closed at the next start
		DynamicMainForListActivity again = feedTab();
		// The image's tag is set when the ad reply is bound; visibility can't be awaited because a
		// closed ad stays GONE.
		settle("the ad reply", () -> again.findViewById(R.id.dynamic_list_ad_image).getTag() != null);
		assertEquals(View.GONE, again.findViewById(R.id.dynamic_list_ad_layout).getVisibility());
	}

	@Test
	public void postCardOpensThePost() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		DynamicMainForListActivity feed = feedTab();
		settle("the feed", () -> types(feed).contains("106"));
		// com_bg_btn is the card's clickable background; on the vote card of post 2 it opens the
		// post.
		row(feed, 106).findViewById(R.id.com_bg_btn).performClick();
		Intent next = shadowOf(feed).getNextStartedActivity();
		assertEquals(DynamicDetailsForListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("idPost"));
		// The static flag is set as the post opens.
		assertTrue(DynamicMainForListActivity.isHideLabel);
	}

	@Test
	public void recommendCardListsTheCommonFriends() throws Exception {
		// 10003 follows 10001, who follows 10002: 10002 is recommended
		TestSupport.signIn("2013309022", "123456");
		DynamicMainForListActivity feed = feedTab();
		settle("the feed", () -> types(feed).contains("104"));
		View card = row(feed, 104);
		assertEquals("樱花树下", text(card, R.id.dynamic_list_item_cfNameText));
		assertEquals("麦田守望者", text(card, R.id.dynamic_list_item_commonFriendOneBtn));
		// The "more" button opens DynamicEntrantActivity, titled by the title extra, to list
		// everyone in common.
		card.findViewById(R.id.dynamic_list_item_commonFriendMoreBtn).performClick();
		Intent next = shadowOf(feed).getNextStartedActivity();
		assertEquals("共同好友", next.getStringExtra("title"));
		DynamicEntrantActivity people = Robolectric.buildActivity(DynamicEntrantActivity.class, next).setup().get();
		ListView rows = people.findViewById(R.id.dynamic_entrant_list);
		// The list fills from a server reply; exactly one common friend is expected.
		settle("the common friends", () -> rows.getAdapter().getCount() == 1);
		assertEquals("麦田守望者", text(rows.getAdapter().getView(0, null, rows), R.id.selected_item_title));
	}

	@Test
	public void recycledRowsShowTheirOwnContent() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		// Seeding is done while holding the store's monitor, as every helper here does.
		synchronized (server.store()) {
			// Image paths give the circle and event cards logos to load.
			server.store().find("circles", "idCircle", "2").put("imageCircle", "/files/c2");
			server.store().find("activities", "idActivity", "1").put("imagePoster", "/files/a1");
			// Comment 9 on post 2 is shared to the feed with empty text, adding a second 302 row
			// that has no share text.
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("idComments", "9");
			c.put("idPost", "2");
			c.put("codeUser", "10001");
			c.put("commContent", "");
			c.put("isShareToFeed", "1");
			c.put("timestamp", "1380740000000");
			server.store().list("comments").add(c);
		}
		DynamicMainForListActivity feed = feedTab();
		settle("the feed", () -> types(feed).length() > 0);
		// One row view bound again and again, as the list reuses it
		View v = bind(feed, 302, "2", null);
		assertEquals(View.GONE, v.findViewById(R.id.dynamic_list_item_nestShareContentText).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.dynamic_list_item_nestVoteLayout).getVisibility());
		// Rebinding the same view to the comment on post 1 must reset both visibilities instead of
		// keeping those of the last bind.
		bind(feed, 302, "1", v);
		assertEquals(View.VISIBLE, v.findViewById(R.id.dynamic_list_item_nestShareContentText).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.dynamic_list_item_nestVoteLayout).getVisibility());
		// Types 101 and 201 differ in the circle logo, checked in both directions on one reused
		// view.
		bind(feed, 101, null, v);
		assertEquals(View.GONE, v.findViewById(R.id.dynamic_list_item_circleLogoImage).getVisibility());
		bind(feed, 201, null, v);
		assertEquals(View.VISIBLE, v.findViewById(R.id.dynamic_list_item_circleLogoImage).getVisibility());
		bind(feed, 302, "2", v);
		assertEquals(View.VISIBLE, v.findViewById(R.id.dynamic_list_item_nestVoteLayout).getVisibility());
		// The department text must follow each rebind rather than keep the previous value.
		assertEquals("农学院", text(v, R.id.com_department_left));
		// Types 208 and 108 differ likewise in the event logo.
		bind(feed, 208, null, v);
		assertEquals(View.GONE, v.findViewById(R.id.dynamic_list_item_movementLogoImage).getVisibility());
		bind(feed, 108, null, v);
		assertEquals(View.VISIBLE, v.findViewById(R.id.dynamic_list_item_movementLogoImage).getVisibility());
		assertEquals("园艺学院", text(v, R.id.com_department_left));
	}

	@Test
	public void sharesJoinsAndMentionsShowTheirCards() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		// The followed 10002 shares post 1 and joins a circle of 10003; 10001 shares post 2; 10001
		// is named in a post of 10003 (not followed) and in 10002's comments on a post, an event, a topic
		add("shares", "codeUser", "10002", "target", "post", "id", "1", "comments", "早起的人有早饭", "timestamp", "1390000001000");
		add("shares", "codeUser", "10001", "target", "post", "id", "2", "comments", "", "timestamp", "1390000002000");
		// A mutable list, so the circle's members can still change after seeding.
		add("circles", "idCircle", "9", "nameCircle", "羽毛球社", "codeCreator", "10003", "timeCreate", "1390000003000")
				.put("members", new ArrayList<Object>(List.of("10003", "10002")));
		add("posts", "idPost", "7", "codeCreator", "10003", "titlePost", "", "contentPost", "@麦田守望者 明天见", "timestamp", "1390000004000");
		add("comments", "idPost", "2", "codeUser", "10002", "commContent", "@麦田守望者 来投一票", "timestamp", "1390000005000");
		add("comments", "idPost", "", "idActivity", "1", "codeUser", "10002", "commContent", "@麦田守望者 一起报名", "timestamp", "1390000006000");
		add("comments", "idPost", "", "idSubject", "1", "codeUser", "10002", "commContent", "@麦田守望者 快看", "timestamp", "1390000007000");
		DynamicMainForListActivity feed = feedTab();
		// The topic comment is the newest item, so 404 heads the list once the reply is in.
		settle("the feed", () -> types(feed).startsWith("404"));
		// The @ post and @ comment stand in for their 106 / 302
		assertEquals("404 403 402 401 113 205 105 302 206 106", types(feed));
		assertEquals("早起的人有早饭", text(row(feed, 105), R.id.dynamic_list_item_nestShareContentText));
		assertEquals("羽毛球社", text(row(feed, 113), R.id.dynamic_list_item_addCircelText1));
		assertEquals("秋季校园摄影大赛", text(row(feed, 403), R.id.dynamic_list_item_atTitleContent));
		row(feed, 404).findViewById(R.id.com_bg_btn).performClick();
		Intent next = shadowOf(feed).getNextStartedActivity();
		assertEquals(SelectedTopicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("idSubject"));
	}

	// A record of the list, from key/value pairs
	private Map<String, Object> add(String list, String... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Keys and values alternate, so kv must have even length; an odd one throws on kv[k + 1].
		for (int k = 0; k < kv.length; k += 2) {
			m.put(kv[k], kv[k + 1]);
		}
		synchronized (server.store()) {
			server.store().list(list).add(m);
		}
		// Returned so the caller can add fields that aren't strings, such as a member list.
		return m;
	}

	// Binds the first item of the type (for 302: on that post) into the row view
	private static View bind(DynamicMainForListActivity feed, int feedType, String idPost, View row) {
		ListView list = list(feed);
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof DynamicParentEntity) {
				DynamicParentEntity d = (DynamicParentEntity) a.getItem(i);
				// For 302 the entry is also matched on the post its comment belongs to; a null
				// idPost accepts any post.
				if (d.getFeedType() == feedType && (idPost == null || idPost.equals(d.getDynamicCommentEntity().getIdPost()))) {
					// Passing row as the convertView makes the adapter rebind that same view, as a
					// scrolling list does.
					return a.getView(i, row, list);
				}
			}
		}
		// The message lists the types that were present, to show what the feed held.
		throw new AssertionError("no row of type " + feedType + " in " + types(feed));
	}

	// A post as PostRoutes keeps it
	private void addPost(String id, String creator, String idCircle, String timestamp) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("idPost", id);
		p.put("codeCreator", creator);
		// An empty idCircle means a post in no circle.
		p.put("idCircle", idCircle);
		p.put("titlePost", "帖子" + id);
		p.put("contentPost", "");
		p.put("timestamp", timestamp);
		synchronized (server.store()) {
			server.store().list("posts").add(p);
		}
	}
}
