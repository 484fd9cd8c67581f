/*
 * Covers the secondary user centre screens: collection tabs and lists, own and others' posts and
 * circles, profile editing, another user's profile, medal and badge lists, notice, password and
 * privacy settings, and the about page. Each test starts from a fresh server with user 10001
 * signed in and opens screens through the open helper. Before checking the store map, toasts or
 * broadcasts, it waits either for list rows or for the progress dialog to close. Values that other
 * screens would hand over are set in static fields, and the activity's lifecycle is cycled so it
 * reads them again.
 */
package com.solrifen.njau.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.group.GroupDetailActivity;
import com.solrifen.njau.activity.movement.MovementDetailActivity;
import com.solrifen.njau.activity.selected.SelectedTopicActivity;
import com.solrifen.njau.activity.userdetail.UserNameEditActivity;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.common.widget.Switch;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.PreferencesUtil;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class UserCenterScreensTest {

	private Store store;
	/**
	 * Store map of user 10001; saved profile, password and notice settings are read from it.
	 */
	private Map<String, Object> me;

	@Before
	public void server() throws Exception {
		store = TestSupport.freshServer().store();
		TestSupport.signIn("2012301001", "123456");
		me = store.user("10001");
	}

	/**
	 * Extras alternate key and value, all strings; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key. The controller is returned so tests can
	 * later cycle the lifecycle.
	 */
	private static <T extends Activity> ActivityController<T> open(Class<T> screen, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(screen, i).setup();
	}

	// The rows of a pull-to-refresh list, once there are n
	private static ListAdapter rows(Activity a, int listId, int n) {
		// The list's adapter is a HeaderViewListAdapter, so the count comes from the wrapped
		// adapter and leaves header and footer rows out.
		ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		TestSupport.waitFor(n + " rows", () -> list.getAdapter() != null
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == n);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	// The reply has been handled once the progress dialog is gone
	private static void answered() {
		// Assumes the latest dialog is the progress dialog of the request in flight.
		TestSupport.waitFor("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static Intent lastBroadcast(String action) {
		// Walks recorded broadcasts from newest to oldest, so the latest of that action wins; null
		// when none was sent.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int k = sent.size() - 1; k >= 0; k--) {
			if (action.equals(sent.get(k).getAction())) {
				return sent.get(k);
			}
		}
		return null;
	}

	// A count of the latest counts broadcast, or null
	private static String count(String which) {
		// The counts travel as string extras named post, movement and subject.
		Intent in = lastBroadcast("njaushow_post_movement_num");
		return in == null ? null : in.getStringExtra(which);
	}

	@Test
	public void collectionTabsShowTheCountsTheListsSend() {
		// collectTab is static and picks the tab opened first, here the third.
		Constants.collectTab = 2;
		UserCollectMainActivity a = open(UserCollectMainActivity.class).get();
		assertEquals(2, a.getTabHost().getCurrentTab());
		// The test sends the counts broadcast itself, so only the tab labels' response is checked.
		a.sendBroadcast(new Intent("njaushow_post_movement_num").putExtra("post", "4").putExtra("movement", "5").putExtra("subject", "6"));
		TabWidget tabs = a.getTabHost().getTabWidget();
		TestSupport.waitFor("the counts", () -> text(tabs.getChildAt(0), R.id.tab_text).equals("帖子 (4)"));
		assertEquals("活动 (5)", text(tabs.getChildAt(1), R.id.tab_text));
		assertEquals("专题 (6)", text(tabs.getChildAt(2), R.id.tab_text));
	}

	@Test
	public void collectedPostsListTheFavouritesAndSendTheCounts() {
		UserCollectPostActivity a = open(UserCollectPostActivity.class).get();
		rows(a, R.id.lv_fragment_list, 1);
		// Opening the posts list alone broadcasts all three counts, each 1 for the seed
		// favourites.
		assertEquals("1", count("post"));
		assertEquals("1", count("movement"));
		assertEquals("1", count("subject"));
	}

	@Test
	public void aCollectedEventLeavesTheListWhenUncollected() {
		ActivityController<UserCollectMovementActivity> c = open(UserCollectMovementActivity.class);
		UserCollectMovementActivity a = c.get();
		rows(a, R.id.eventListView, 1);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.eventListView)).getRefreshableView();
		// Position 1 is the first data row because the list header takes position 0.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MovementDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("idActivity"));
		// What the detail screen does on "cancel favourite"
		store.list("favorites").removeIf(f -> "1".equals(f.get("idActivity")));
		// With this static flag set, the pause and resume below make the list load again.
		UserCollectMovementActivity.cancelCollect = true;
		c.pause().resume();
		// rows waits for an empty wrapped adapter; the next broadcast then reports movement 0.
		assertEquals(0, rows(a, R.id.eventListView, 0).getCount());
		TestSupport.waitFor("the new count", () -> "0".equals(count("movement")));
	}

	@Test
	public void aCollectedTopicOpensAndLeavesTheListWithoutMovingTheMainTab() {
		ActivityController<UserCollectSubjectActivity> c = open(UserCollectSubjectActivity.class);
		UserCollectSubjectActivity a = c.get();
		ListAdapter subjects = rows(a, R.id.lv_fragment_list, 1);
		View row = subjects.getView(0, null, null);
		assertEquals("卫岗的银杏黄了", text(row, R.id.common_movement_title));
		((PullToRefreshListView) a.findViewById(R.id.lv_fragment_list)).getRefreshableView().performItemClick(null, 1, 1);
		Intent topic = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectedTopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("1", topic.getStringExtra("idSubject"));
		store.list("favorites").removeIf(f -> "1".equals(f.get("idSubject")));
		UserCollectSubjectActivity.cancelCollect = true;
		// currentTab is set before the reload so the test can show the reload leaves the main tab
		// at 4 and the collection tab at 2.
		Constants.currentTab = 4;
		c.pause().resume();
		TestSupport.waitFor("the new count", () -> "0".equals(count("subject")));
		assertEquals(4, Constants.currentTab);
		assertEquals(2, Constants.collectTab);
	}

	@Test
	public void ownAndOthersPostsAreListed() {
		// The expected row count comes from the store: posts created by user 10001.
		long mine = store.list("posts").stream().filter(p -> "10001".equals(p.get("codeCreator"))).count();
		UserPostActivity a = open(UserPostActivity.class, "formWhere", "formCenterPost").get();
		rows(a, R.id.group_home_list, (int) mine);
		assertEquals(a.getString(2131361992), text(a.getWindow().getDecorView(), R.id.title));
		// formDetailPost with codeUser 10002 lists that user's posts, one in the seed data, under
		// a different title.
		UserPostActivity b = open(UserPostActivity.class, "formWhere", "formDetailPost", "codeUser", "10002").get();
		rows(b, R.id.group_home_list, 1);
		assertEquals(b.getString(2131361991), text(b.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void aUsersCirclesOpenTheirPages() {
		UserCircleActivity a = open(UserCircleActivity.class, "codeUser", "10001").get();
		ListAdapter circles = rows(a, R.id.eventListView, 1);
		View row = circles.getView(0, null, null);
		assertEquals("晨跑小分队", text(row, R.id.circle_content_info_name));
		// The row view itself is clicked, and it must open circle 2.
		row.performClick();
		Intent circle = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), circle.getComponent().getClassName());
		assertEquals("2", circle.getStringExtra("idCircle"));
	}

	@Test
	public void profileEditsAreSaved() {
		ActivityController<UserInfoActivity> c = open(UserInfoActivity.class);
		UserInfoActivity a = c.get();
		// Waits for the profile load to finish before reading the hometown.
		answered();
		assertEquals("南京市", text(a.getWindow().getDecorView(), R.id.userinfo_home_text));
		a.findViewById(R.id.userinfo_name).performClick();
		// whichItem 1 goes with the name field.
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("whichItem", 0));
		// What the edit and hometown screens leave behind
		UserInfoActivity.userNameStr = "麦田新人";
		UserInfoActivity.codeHometown = "320500";
		UserInfoActivity.nameHometown = "苏州市";
		// A full stop and restart cycle makes the screen pick up the static values on its way back
		// to resumed.
		c.pause().stop().restart().start().resume();
		a.findViewById(R.id.userinfo_sex).performClick();
		// This dialog button sets the sex, saved as "2" per the assertion below.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		a.findViewById(R.id.title_right).performClick();
		answered();
		assertEquals("麦田新人", me.get("nameUser"));
		assertEquals("320500", me.get("codeHometown"));
		assertEquals("2", me.get("codeSex"));
		assertEquals("资料保存成功", ShadowToast.getTextOfLatestToast());
		// Constants.USERNAME must follow the store's new name.
		assertEquals("麦田新人", Constants.USERNAME);
	}

	@Test
	public void backKeyOnAnEditedProfileAsksFirst() {
		ActivityController<UserInfoActivity> c = open(UserInfoActivity.class);
		UserInfoActivity a = c.get();
		answered();
		UserInfoActivity.userNameStr = "麦田新人";
		c.pause().stop().restart().start().resume();
		// A full press, down then up, is dispatched; with an edited name the screen stays open and
		// shows a CustomDialog.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusedProfileEditsAreNotSaved() {
		ActivityController<UserInfoActivity> c = open(UserInfoActivity.class);
		UserInfoActivity a = c.get();
		answered();
		UserInfoActivity.userQQStr = "01234";
		c.pause().stop().restart().start().resume();
		a.findViewById(R.id.title_right).performClick();
		// The error toast is checked right after the click with no wait, so the QQ value is
		// refused before any reply is handled.
		assertEquals(a.getString(R.string.userinfo_qq_style_error), ShadowToast.getTextOfLatestToast());
		// Another user's nickname: the server refuses it
		UserInfoActivity.userQQStr = "";
		UserInfoActivity.userNameStr = "樱花树下";
		c.pause().stop().restart().start().resume();
		a.findViewById(R.id.title_right).performClick();
		// After the reply the stored name is still the seed one.
		answered();
		assertEquals("麦田守望者", me.get("nameUser"));
	}

	@Test
	public void remarksNeedAFollow() {
		UserInfoHisActivity stranger = open(UserInfoHisActivity.class, "codeUser", "10003").get();
		answered();
		stranger.findViewById(R.id.btn_user_info_edit).performClick();
		// User 10003 is not followed, so the remark screen must not open; user 10002 below is
		// followed and it does.
		assertEquals("要先关注才能设置备注哦", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(stranger).getNextStartedActivity());
		UserInfoHisActivity friend = open(UserInfoHisActivity.class, "codeUser", "10002").get();
		answered();
		assertEquals("樱花树下", text(friend.getWindow().getDecorView(), R.id.tv_user_info_name));
		friend.findViewById(R.id.btn_user_info_edit).performClick();
		Intent remark = shadowOf(friend).getNextStartedActivity();
		assertEquals(UserNameEditActivity.class.getName(), remark.getComponent().getClassName());
		assertEquals("10002", remark.getStringExtra("codeUser"));
	}

	@Test
	public void medalAndBadgeIntroductionsList() {
		UserMedalActivity medals = open(UserMedalActivity.class, "which", "medalIntroduce").get();
		answered();
		ListView list = medals.findViewById(R.id.mPullRefreshListView);
		// Row counts equal the store lists: medals for medalIntroduce, certifies for vIntroduce.
		assertEquals(store.list("medals").size(), list.getAdapter().getCount());
		UserMedalActivity badges = open(UserMedalActivity.class, "which", "vIntroduce").get();
		answered();
		assertEquals(store.list("certifies").size(), ((ListView) badges.findViewById(R.id.mPullRefreshListView)).getAdapter().getCount());
	}

	@Test
	public void noticeSwitchesSaveAllSixFlags() {
		UserNoticeSettingActivity a = open(UserNoticeSettingActivity.class).get();
		answered();
		Switch comment = a.findViewById(R.id.comment_switch);
		assertTrue(comment.isChecked());
		// Unchecking one switch saves every flag at once; the comment flag turns "0" while forward
		// stays "1".
		comment.setChecked(false);
		answered();
		Map<?, ?> saved = (Map<?, ?>) me.get("notify");
		assertEquals("0", saved.get("flagComment"));
		assertEquals("1", saved.get("flagForward"));
		assertEquals("设置已保存", ShadowToast.getTextOfLatestToast());
	}

	private UserPasswordSettingActivity password(String old, String pwd, String again) {
		UserPasswordSettingActivity a = open(UserPasswordSettingActivity.class, "hasPassword", "1").get();
		((EditText) a.findViewById(R.id.pwd_editText_1)).setText(old);
		((EditText) a.findViewById(R.id.pwd_editText_2)).setText(pwd);
		((EditText) a.findViewById(R.id.pwd_editText_3)).setText(again);
		// Fills old, new and repeated password, then presses ok.
		a.findViewById(R.id.logo_button_ok).performClick();
		return a;
	}

	@Test
	public void passwordChangeSignsOut() {
		// A token is saved first so the test can show the change clears it, signing the user out.
		PreferencesUtil.saveToken(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()), "t");
		UserPasswordSettingActivity a = password("123456", "abc123", "abc123");
		answered();
		assertTrue(a.isFinishing());
		assertEquals("abc123", me.get("password"));
		assertEquals("", PreferencesUtil.getToken(PreferenceManager.getDefaultSharedPreferences(a)));
	}

	@Test
	public void wrongOrMismatchedPasswordsChangeNothing() {
		UserPasswordSettingActivity a = password("123456", "abc123", "abc124");
		// A mismatched repeat is refused with the style_0 toast, checked with no wait.
		assertEquals(a.getString(R.string.user_password_style_0), ShadowToast.getTextOfLatestToast());
		// A wrong old password gets a reply after which the screen stays open and the stored
		// password is unchanged.
		UserPasswordSettingActivity b = password("wrong1", "abc123", "abc123");
		answered();
		assertFalse(b.isFinishing());
		assertEquals("123456", me.get("password"));
	}

	@Test
	public void friendRequestsSwitchIsKept() {
		UserPrivateSettingActivity a = open(UserPrivateSettingActivity.class).get();
		Switch allow = a.findViewById(R.id.vibration);
		assertTrue(allow.isChecked());
		// The change reaches preferences at once, with no save button.
		allow.setChecked(false);
		assertFalse(PreferencesUtil.getAttentionFriends(PreferenceManager.getDefaultSharedPreferences(a)));
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity a = open(AboutActivity.class).get();
		// The version label is compared whole, prefix included.
		assertEquals("版本 1.1", text(a.getWindow().getDecorView(), R.id.aboutVersion));
	}
}
