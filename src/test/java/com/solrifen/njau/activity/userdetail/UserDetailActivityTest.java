/*
 * Robolectric tests of another user's detail page against the server Store: the header and follow
 * button, a greeting to an online user, and paging through older posts. Each test starts from a
 * fresh store with account 10001 signed in, and opens the page with the extras its usual caller
 * passes. It then waits for the header, which loads asynchronously, before clicking and checking
 * both views and store lists. The helpers find the follow button, look up a follow record in the
 * store, and click a view by its text, which is how a dialog button without a known id is pressed.
 */
package com.solrifen.njau.activity.userdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.usercenter.UserInfoHisActivity;

import java.lang.reflect.Field;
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

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

	/**
	 * This is the store of the server started in server(). Tests read and change its lists
	 * directly, and changes made before page() is called are what the page loads.
	 */
	private Store store;

	@Before
	public void server() throws Exception {
		store = TestSupport.freshServer().store();
		// 10001 follows 10002 in the seed
		TestSupport.signIn("2012301001", "123456");
	}

	// Another user's page as DynamicUtil.startActivity opens it
	private UserDetailActivity page(String codeUser) {
		Intent i = new Intent().putExtra("codeUser", codeUser).putExtra("source", "1").putExtra("idObject", "");
		UserDetailActivity a = Robolectric.buildActivity(UserDetailActivity.class, i).setup().get();
		// The follow button exists only after the page's first request returns, so page() blocks
		// until it appears. Callers can then read header views straight away.
		TestSupport.waitFor("the header", () -> a.findViewById(com.solrifen.service.R.id.guanzhu) != null);
		return a;
	}

	private static Button follow(UserDetailActivity a) {
		return (Button) a.findViewById(com.solrifen.service.R.id.guanzhu);
	}

	/**
	 * Scans attentions for a record in which follower follows followed. A null result means no
	 * such follow exists, which is how the unfollow is checked.
	 */
	private Map<String, Object> follow(String follower, String followed) {
		for (Map<String, Object> f : store.list("attentions")) {
			if (follower.equals(f.get("codeUser")) && followed.equals(f.get("codeAttention"))) {
				return f;
			}
		}
		return null;
	}

	/**
	 * A depth-first walk that clicks every TextView whose text matches, not just the first one.
	 */
	static void clickText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				clickText(((ViewGroup) v).getChildAt(k), text);
			}
		}
	}

	@Test
	public void pageShowsTheUserAndFollowingFlips() {
		UserDetailActivity a = page("10002");
		assertEquals("樱花树下", ((TextView) a.findViewById(com.solrifen.service.R.id.user_name)).getText().toString());
		assertEquals("2", ((TextView) a.findViewById(com.solrifen.service.R.id.fensi_no)).getText().toString());
		assertEquals("取消关注", follow(a).getText().toString());
		// Opening the page must record exactly one visit from 10001 to 10002.
		assertEquals(1, store.list("visits").stream().filter(v -> "10001".equals(v.get("codeUser")) && "10002".equals(v.get("codeVisited"))).count());

		// Unfollow asks first
		follow(a).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.attention_sure));
		// The button text changes only after the server confirms, so the test polls for it. It
		// then checks that the follow record is gone from the store.
		TestSupport.waitFor("the unfollow", () -> "关注".equals(follow(a).getText().toString()));
		assertNull(follow("10001", "10002"));

		// Following again needs no confirmation dialog, unlike unfollowing.
		follow(a).performClick();
		TestSupport.waitFor("the follow", () -> "取消关注".equals(follow(a).getText().toString()));
		assertEquals("1", follow("10001", "10002").get("isRecommend"));

		// Tapping the name opens the full profile screen, passing the same user code.
		a.findViewById(com.solrifen.service.R.id.user_name).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoHisActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10002", next.getStringExtra("codeUser"));
	}

	@Test
	public void sayHelloToAnOnlineUserSendsTheGreeting() {
		// Setting timeOnline to the current time makes 10002 count as online, which is when the
		// say-hello button is shown.
		store.user("10002").put("timeOnline", String.valueOf(System.currentTimeMillis()));
		UserDetailActivity a = page("10002");
		View hello = a.findViewById(R.id.say_hello);
		assertEquals(View.VISIBLE, hello.getVisibility());
		hello.performClick();
		// The button is hidden once the greeting is sent, so GONE marks that the message has
		// reached the store.
		TestSupport.waitFor("the greeting", () -> hello.getVisibility() == View.GONE);
		Map<String, Object> sent = store.list("chatMessages").get(0);
		assertEquals("10002", sent.get("codeFriend"));
		assertEquals("你好，我是麦田守望者，很高兴认识你！", sent.get("content"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pullingLoadsTheOlderPosts() throws Exception {
		List<Map<String, Object>> posts = store.list("posts");
		// These twelve posts by 10002, with rising timestamps, are more than one page holds, so a
		// pull has older posts to fetch.
		for (int k = 1; k <= 12; k++) {
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("idPost", String.valueOf(k));
			p.put("codeCreator", "10002");
			p.put("contentPost", "第" + k + "条");
			p.put("timestamp", String.valueOf(1380000000000L + k * 1000));
			posts.add(p);
		}
		UserDetailActivity a = page("10002");
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.details_content);
		ListView list = pull.getRefreshableView();
		int shown = list.getAdapter().getCount();
		// The user's pull hands the list to its refresh listener
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(pull)).onRefresh(pull);
		// The first page holds ten posts, the pull brings the rest of them
		long all = posts.stream().filter(p -> "10002".equals(p.get("codeCreator"))).count();
		// For example, if the seed holds no other posts by 10002, all is 12, the first page shows
		// 10, and the pull must add the remaining 2.
		TestSupport.waitFor("the older posts", () -> list.getAdapter().getCount() == shown + all - 10);
	}
}
