/*
 * Drives the post detail screen under Robolectric against a fresh server from TestSupport, whose
 * Store the tests seed beforehand and read afterwards to see what the screen sent. Each test signs
 * in or not, opens a post through open(), which waits until the screen has built its adapter, then
 * clicks views or dialog buttons and waits for the records or the screen to change. row() draws
 * rows straight from the adapter, so position 0 is the post head and later positions are its
 * comments. A reload is detected by the adapter object being replaced. The pull-up refresh is
 * fired by calling the library's private listener through reflection.
 */
package com.solrifen.njau.activity.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.group.GroupApplyTextActivity;
import com.solrifen.njau.activity.registerAndlogin.SinaAuthActivity;
import com.solrifen.njau.common.widget.DynamicDetailsMoreDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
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

/** The post screen (J3-J12 of the posts inventory) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailsTest {

	/**
	 * Replaced before every test; tests edit it to shape a case and read it to confirm what the
	 * screen sent.
	 */
	private Store store;

	@Before
	public void server() throws Exception {
		// A fresh server per test keeps records added or deleted by one test out of the next.
		store = TestSupport.freshServer().store();
	}

	// --- the jobs

	@Test
	public void showsThePostWithItsComments() throws Exception {
		// Later tests show this account is stored under user code 10002.
		TestSupport.signIn("2011305017", "654321");
		DynamicDetailsForListActivity a = open("1").get();
		View head = row(a, 0);
		assertEquals("周六早上一起晨跑", text(head, R.id.dynamic_detail_title_text));
		assertEquals("晨跑小分队", text(head, R.id.circle_name));
		assertEquals("立即加入", text(head, R.id.circle_join));
		// The head takes a position, so 3 means the post plus two comments.
		assertEquals(3, a.ddAdapter.getCount());
		// Only the start is compared, so whatever the row shows after the reply text does not
		// matter.
		assertTrue(text(row(a, 1), R.id.dynamic_item_details_left_tip).startsWith("回复  樱花树下 : 好呀"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.dynamic_accuse_id).getVisibility());
	}

	@Test
	public void pullingUpLoadsOlderComments() throws Exception {
		// Eleven copies of comment 1, with ids 3 to 13 and a distinct timestamp each, bring the
		// post to 13 comments.
		for (int k = 3; k <= 13; k++) {
			// The copy goes into a new map so that changing its id and timestamp leaves the stored
			// comment 1 as it was.
			Map<String, Object> c = new HashMap<String, Object>(store.find("comments", "idComments", "1"));
			c.put("idComments", String.valueOf(k));
			c.put("timestamp", String.valueOf(1380730000000L + k));
			store.list("comments").add(c);
		}
		DynamicDetailsForListActivity a = open("1").get();
		// 11 is the head plus 10 comments, which fits a first page of ten; the pull-up then
		// fetches the other three, making 14.
		assertEquals(11, a.ddAdapter.getCount());
		// Calls the registered listener directly, just as a finished pull-up gesture would.
		pullUp((PullToRefreshListView) a.findViewById(R.id.dynamic_comment_list));
		TestSupport.waitFor("the older comments", () -> a.ddAdapter.getCount() == 14);
		// Row 13, the last one, carries the text copied from comment 1.
		assertEquals("我也去！顺便带上相机拍日出。", text(row(a, 13), R.id.dynamic_item_details_left_tip));
	}

	@Test
	public void commentIsStoredAndShownOnReturn() throws Exception {
		TestSupport.signIn("2011305017", "654321");
		// The controller is kept so the screen's lifecycle can be replayed afterwards.
		ActivityController<DynamicDetailsForListActivity> c = open("1");
		DynamicDetailsForListActivity a = c.get();
		a.findViewById(R.id.dynamic_commend_id).performClick();
		// The click starts the comment screen, and comment() fills it in and sends it.
		comment(shadowOf(a).getNextStartedActivity(), "我六点就到");
		Map<String, Object> stored = last("comments");
		assertEquals("10002", stored.get("codeUser"));
		assertEquals("1", stored.get("idPost"));
		assertEquals("我六点就到", stored.get("commContent"));
		// The adapter is replaced on reload, so comparing object identity shows when the reload
		// has happened.
		DynamicDetailsAdapter before = a.ddAdapter;
		// Leaving the screen and coming back to it, as after writing a comment, makes it load the
		// post again.
		c.pause().stop().restart().start().resume();
		TestSupport.waitFor("the reload", () -> a.ddAdapter != before);
		// The new comment comes directly after the head.
		assertEquals("我六点就到", text(row(a, 1), R.id.dynamic_item_details_left_tip));
	}

	@Test
	public void replyNamesTheCommentAnswered() throws Exception {
		TestSupport.signIn("2011305017", "654321");
		DynamicDetailsForListActivity a = open("1").get();
		// row 1 is 麦田守望者's comment
		row(a, 1).findViewById(R.id.dynamic_comment_item_commend).performClick();
		// Replying from a row passes that row's comment id to the comment screen.
		Intent reply = shadowOf(a).getNextStartedActivity();
		assertEquals("2", reply.getStringExtra("idComments"));
		comment(reply, "好的");
		// The stored reply names the author of the answered comment, user code 10001.
		assertEquals("10001", last("comments").get("replyCodeUser"));
	}

	@Test
	public void backAsksBeforeDroppingAWrittenComment() throws Exception {
		TestSupport.signIn("2011305017", "654321");
		DynamicDetailsForListActivity a = open("1").get();
		a.findViewById(R.id.dynamic_commend_id).performClick();
		ActivitiesCommentActivity aca = Robolectric.buildActivity(ActivitiesCommentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) aca.findViewById(R.id.comment_content)).setText("我六点就到");
		// A full press, down then up, goes through dispatchKeyEvent as the system would send it.
		aca.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		aca.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Because text has been written, back keeps the screen open and shows a confirm dialog.
		assertFalse(aca.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void commentGoesAfterPickingAPictureThatHasNoFilePath() throws Exception {
		TestSupport.signIn("2011305017", "654321");
		Robolectric.setupContentProvider(NoPathPictures.class, "nopath");
		DynamicDetailsForListActivity a = open("1").get();
		a.findViewById(R.id.dynamic_commend_id).performClick();
		ActivitiesCommentActivity aca = Robolectric.buildActivity(ActivitiesCommentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		aca.findViewById(R.id.user_img).performClick();
		// The picture button opens a dialog, and its cancel_submit button is the one that starts
		// the picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_submit).performClick();
		Intent pick = shadowOf(aca).getNextStartedActivity();
		// The picked picture is returned as a content URI with no file path behind it.
		shadowOf(aca).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nopath/1")));
		((EditText) aca.findViewById(R.id.comment_content)).setText("我六点就到");
		aca.findViewById(R.id.rightbtn).performClick();
		// Passes only if sending does not stop on the missing path and the screen finishes.
		TestSupport.waitFor("the comment", aca::isFinishing);
		assertEquals("我六点就到", last("comments").get("commContent"));
	}

	@Test
	public void voteIsCountedAndShownAsGiven() throws Exception {
		// This account is stored under user code 10001, as the voters list below shows.
		TestSupport.signIn("2012301001", "123456");
		DynamicDetailsForListActivity a = open("2").get();
		View head = row(a, 0);
		// Selects the option at index 1 before pressing vote.
		voteRow(head, 1).performClick();
		DynamicDetailsAdapter before = a.ddAdapter;
		head.findViewById(R.id.dynamic_detail_vote_btn).performClick();
		TestSupport.waitFor("the reload", () -> a.ddAdapter != before);
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
		assertEquals("您投给了\"晚上十一点\"", text(row(a, 0), R.id.dynamic_vote_title));
		// The voters of option 1 now hold the signed-in user's code.
		assertEquals("[10001]", voteItem("2", 1).get("voters").toString());
	}

	@Test
	public void uncheckedOptionStaysUncheckedAfterAReload() throws Exception {
		// Turns post 2 into a multi-choice vote, the same value the vote list screen sends for its
		// multi button.
		store.find("posts", "idPost", "2").put("voteType", "2");
		TestSupport.signIn("2012301001", "123456");
		ActivityController<DynamicDetailsForListActivity> c = open("2");
		DynamicDetailsForListActivity a = c.get();
		View option = voteRow(row(a, 0), 0);
		option.performClick();
		// The second click unchecks the option that the first click checked.
		option.performClick();
		// coming back from a new comment reloads the post
		DynamicDetailsForListActivity.isRequestAgain = true;
		DynamicDetailsAdapter before = a.ddAdapter;
		c.pause().stop().restart().start().resume();
		TestSupport.waitFor("the reload", () -> a.ddAdapter != before);
		// The row is drawn again from the new adapter, so a selection left over from before the
		// reload would show here.
		assertFalse(voteRow(row(a, 0), 0).findViewById(R.id.dynamic_listitem_details_vote_checkBox).isSelected());
	}

	@Test
	public void favouriteTogglesTheButton() throws Exception {
		TestSupport.signIn("2011305017", "654321");
		DynamicDetailsForListActivity a = open("1").get();
		Button collect = (Button) a.findViewById(R.id.dynamic_collect_id);
		collect.performClick();
		// The button text changes once the server confirms, so the test waits on the label.
		TestSupport.waitFor("the favourite", () -> "取消收藏".equals(collect.getText().toString()));
		// find returns the first favourite record of user 10002, and it points at post 1.
		assertEquals("1", store.find("favorites", "codeUser", "10002").get("idPost"));
		collect.performClick();
		TestSupport.waitFor("the cancel", () -> "收藏".equals(collect.getText().toString()));
		// Cancelling removes the record, so no favourite of that user is left.
		assertNull(store.find("favorites", "codeUser", "10002"));
	}

	@Test
	public void reportsThePostAndSomeoneElsesComment() throws Exception {
		TestSupport.signIn("2011305017", "654321");
		DynamicDetailsForListActivity a = open("1").get();
		a.findViewById(R.id.dynamic_accuse_id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.violate_law_btn).performClick();
		// The first report comes from the post's report button.
		TestSupport.waitFor("the report", () -> store.list("accusations").size() == 1);
		// a long press on 麦田守望者's comment reports it as an advert
		row(a, 1).performLongClick();
		// Runs the main looper's pending tasks so that the long-press dialog is showing before the
		// latest dialog is read.
		shadowOf(a.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.wanton_ad_btn).performClick();
		TestSupport.waitFor("the second report", () -> store.list("accusations").size() == 2);
		// In the form item/id/type: the post report is 1/1/1 (post 1), and the advert report on
		// comment 2 is 2/2/2.
		assertEquals("1/1/1", report(0));
		assertEquals("2/2/2", report(1));
	}

	@Test
	public void deletesOwnComment() throws Exception {
		TestSupport.signIn("2012301001", "123456");
		DynamicDetailsForListActivity a = open("1").get();
		// User 10001 wrote comment 2, so the long press offers to delete it.
		row(a, 1).performLongClick();
		click("删除");
		// The count falls from 3 to 2 once the comment is gone.
		TestSupport.waitFor("the delete", () -> a.ddAdapter.getCount() == 2);
		assertNull(store.find("comments", "idComments", "2"));
	}

	@Test
	public void circleCreatorMarksEssenceAndDeletes() throws Exception {
		// This user created post 1's circle, which brings the essence and delete items into the
		// more dialog.
		TestSupport.signIn("2012301001", "123456");
		DynamicDetailsForListActivity a = open("1").get();
		a.findViewById(R.id.dynamic_more_id).performClick();
		((DynamicDetailsMoreDialog) ShadowDialog.getLatestDialog()).item1.performClick();
		TestSupport.waitFor("the essence", () -> "设置精华成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", store.find("posts", "idPost", "1").get("isEssence"));
		a.findViewById(R.id.dynamic_more_id).performClick();
		// Once the post is marked, the same item offers to remove the mark.
		assertEquals("取消精华", ((DynamicDetailsMoreDialog) ShadowDialog.getLatestDialog()).item1.getText().toString());
		((DynamicDetailsMoreDialog) ShadowDialog.getLatestDialog()).item3.performClick();
		click("删除");
		// Deleting the post finishes the screen.
		TestSupport.waitFor("the delete", a::isFinishing);
		assertNull(store.find("posts", "idPost", "1"));
	}

	@Test
	public void authorOutsideACircleDeletesOwnPost() throws Exception {
		TestSupport.signIn("2011305017", "654321");
		// Post 2 has no circle, so only its author's own delete is offered.
		DynamicDetailsForListActivity a = open("2").get();
		a.findViewById(R.id.dynamic_more_id).performClick();
		click("删除");
		TestSupport.waitFor("the delete", a::isFinishing);
		assertNull(store.find("posts", "idPost", "2"));
	}

	@Test
	public void joinsThePostsCircle() throws Exception {
		TestSupport.signIn("2011305017", "654321");
		DynamicDetailsForListActivity a = open("1").get();
		// Post 1 belongs to circle 2, whose join needs only a confirm.
		row(a, 0).findViewById(R.id.circle_join).performClick();
		click("申请");
		// The head is redrawn after the join, so its label is read afresh.
		TestSupport.waitFor("the join", () -> "已加入".equals(text(row(a, 0), R.id.circle_join)));
		assertTrue(((List<?>) store.find("circles", "idCircle", "2").get("members")).contains("10002"));
	}

	@Test
	public void circleNeedingApprovalOpensTheApplicationForm() throws Exception {
		// Moves post 2 into circle 3, which takes applications instead of direct joins.
		store.find("posts", "idPost", "2").put("idCircle", "3");
		TestSupport.signIn("2012301001", "123456");
		DynamicDetailsForListActivity a = open("2").get();
		row(a, 0).findViewById(R.id.circle_join).performClick();
		Intent apply = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupApplyTextActivity.class.getName(), apply.getComponent().getClassName());
		// The application screen is opened with flagWhich "0".
		assertEquals("0", apply.getStringExtra("flagWhich"));
		// A sent application shows as pending
		shadowOf(a).receiveResult(apply, Activity.RESULT_OK, new Intent().putExtra("ApplyOk", "1"));
		TestSupport.waitFor("the pending state", () -> "审核中".equals(text(row(a, 0), R.id.circle_join)));
	}

	@Test
	public void sharesToSinaOnceAfterBindingIt() throws Exception {
		TestSupport.signIn("2011305017", "654321");
		DynamicDetailsForListActivity a = open("1").get();
		a.findViewById(R.id.dynamic_share_id).performClick();
		// The account is not yet bound to Sina, so sharing there first opens the auth screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
		Intent auth = shadowOf(a).getNextStartedActivity();
		assertEquals(SinaAuthActivity.class.getName(), auth.getComponent().getClassName());
		SinaAuthActivity sina = Robolectric.buildActivity(SinaAuthActivity.class, auth).setup().get();
		// The auth screen finishes by itself once the bind is done.
		TestSupport.waitFor("the bind", sina::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sina).getResultCode());
		shadowOf(a).receiveResult(auth, Activity.RESULT_OK, null);
		// The first started activity after the result is the share screen.
		Intent share = shadowOf(a).getNextStartedActivity();
		// the bind-list reply that follows must not open the share screen a second time
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(a.getMainLooper()).idle();
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		ShareDynamicActivity sda = Robolectric.buildActivity(ShareDynamicActivity.class, share).setup().get();
		// The share text begins with the post title between # signs, followed by the start of the
		// post content.
		assertTrue(text(sda.getWindow().getDecorView(), R.id.share_detail_content).startsWith("#周六早上一起晨跑#体育场"));
		sda.findViewById(R.id.btn_topbar_right).performClick();
		TestSupport.waitFor("the share", sda::isFinishing);
		Map<String, Object> shared = last("shares");
		// The share record reads type 1, target post, id 1.
		assertEquals("1/post/1", shared.get("type") + "/" + shared.get("target") + "/" + shared.get("id"));
	}

	@Test
	public void copiesThePostText() throws Exception {
		// No one is signed in, which shows copying works signed out too.
		DynamicDetailsForListActivity a = open("1").get();
		row(a, 0).findViewById(R.id.dynamic_detail_content_text).performLongClick();
		// other_btn in the long-press dialog copies the content text.
		ShadowDialog.getLatestDialog().findViewById(R.id.other_btn).performClick();
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("体育场六点半集合，跑完一起去三食堂吃早饭，欢迎@樱花树下 一起来！", cm.getText().toString());
		// Copying also closes the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// --- helpers

	// A picture picker whose rows carry no file path
	public static class NoPathPictures extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A single path column, the one picture lookups read.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// Every query, whatever its uri or projection, returns this one row with a null path.
			c.addRow(new Object[] {null});
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; the write methods below change
			// nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// Opens the post as the feed does and waits for it
	private ActivityController<DynamicDetailsForListActivity> open(String idPost) {
		// Only idPost is passed, the same extra the feed sends.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailsForListActivity.class).putExtra("idPost", idPost);
		ActivityController<DynamicDetailsForListActivity> c = Robolectric.buildActivity(DynamicDetailsForListActivity.class, i).setup();
		// The screen builds its adapter once the post has loaded, so its presence means the screen
		// is ready.
		TestSupport.waitFor("the post", () -> c.get().ddAdapter != null);
		return c;
	}

	// Writes the comment on the screen the intent starts and sends it
	private void comment(Intent intent, String words) {
		// Checks that the click really started the comment screen before filling it in.
		assertEquals(ActivitiesCommentActivity.class.getName(), intent.getComponent().getClassName());
		ActivitiesCommentActivity aca = Robolectric.buildActivity(ActivitiesCommentActivity.class, intent).setup().get();
		((EditText) aca.findViewById(R.id.comment_content)).setText(words);
		aca.findViewById(R.id.rightbtn).performClick();
		TestSupport.waitFor("the comment", aca::isFinishing);
		// The comment screen hands back "1" under movementCommentResult when the send succeeds.
		assertEquals("1", shadowOf(aca).getResultIntent().getStringExtra("movementCommentResult"));
	}

	// The list row as the list draws it, in a parent of its own (a long press needs one)
	private static View row(DynamicDetailsForListActivity a, int position) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.dynamic_comment_list)).getRefreshableView();
		// A null convertView makes each call build a fresh view, so after a reload tests draw rows
		// again rather than reuse old ones.
		View v = a.ddAdapter.getView(position, null, list);
		new FrameLayout(a).addView(v);
		return v;
	}

	// What the list hears when the user pulls it up and lets go
	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView list) throws Exception {
		// Reads the listener the screen registered, which the library otherwise calls only from a
		// touch gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(list)).onRefresh(list);
	}

	private static View voteRow(View head, int index) {
		// Vote options are the children of the head's vote container, in option order.
		return ((LinearLayout) head.findViewById(R.id.dynamic_detail_vote_content)).getChildAt(index);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	// Clicks the button that shows the text on the dialog the screen has just opened
	private static void click(String label) {
		// Idles the main looper so the dialog opened by the last click is showing before it is
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
		// The failure message names the label that was not found.
		assertTrue("no button " + label, b != null);
		b.performClick();
	}

	/**
	 * Depth first, children in order; returns the first Button whose text equals the label, or
	 * null when none matches.
	 */
	private static View find(View v, String label) {
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				View f = find(((ViewGroup) v).getChildAt(k), label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private Map<String, Object> last(String key) {
		List<Map<String, Object>> l = store.list(key);
		// The newest record is the one appended last; an empty list makes get throw.
		return l.get(l.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> voteItem(String idPost, int index) {
		// The post's voteList holds one map per option, at the option's index.
		return (Map<String, Object>) ((List<?>) store.find("posts", "idPost", idPost).get("voteList")).get(index);
	}

	private String report(int index) {
		Map<String, Object> r = store.list("accusations").get(index);
		// Joins item, id and type with slashes, as report assertions compare them.
		return r.get("item") + "/" + r.get("id") + "/" + r.get("type");
	}
}
