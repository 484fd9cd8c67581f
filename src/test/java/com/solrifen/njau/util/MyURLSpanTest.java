/*
 * Checks where a tap on a MyURLSpan leads and that mention highlighting turns each @-name into
 * such a span. The helper tap builds a span with the given URL and user code, clicks it on a
 * throwaway TextView, and takes the activity that Robolectric recorded as started. A web URL opens
 * WebViewActivity. A link in the app's own scheme with another user's code becomes an intent that
 * is resolved through the manifest to UserDetailActivity, while code 10001 opens
 * UserCenterFHIActivity directly. With an empty saved token the tap starts LoginActivity and
 * carries the target page along.
 */
package com.solrifen.njau.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.widget.TextView;

import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.entity.AtListEntity;
import com.solrifen.njau.activity.registerAndlogin.IntentEntity;
import com.solrifen.njau.activity.registerAndlogin.LoginActivity;
import com.solrifen.njau.activity.usercenter.UserCenterFHIActivity;
import com.solrifen.njau.activity.userdetail.UserDetailActivity;
import com.solrifen.njau.common.activity.WebViewActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyURLSpanTest {

	// The screen a tap on the link starts
	private static Intent tap(Activity a, String url, String codeUser) {
		TextView text = new TextView(a);
		new MyURLSpan(a, url, codeUser, true).onClick(text);
		// getNextStartedActivity removes the intent it returns, so each tap only sees the activity
		// that it started.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void linksOpenThePageTheyName() throws Exception {
		TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();

		Intent web = tap(a, "http://www.njau.edu.cn", "");
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// Defaults to true, so reading false shows the span really set the extra to false.
		assertFalse(web.getBooleanExtra("titleRightFlag", true));

		// An @-mention of someone else goes through the app's own scheme to their page
		Intent other = tap(a, "com.solrifen.njau://樱花树下", "10002");
		assertEquals("10002", other.getStringExtra("codeUser"));
		// This intent names no component; resolveActivity picks the target from the manifest's
		// intent filters.
		ResolveInfo target = a.getPackageManager().resolveActivity(other, 0);
		assertEquals(UserDetailActivity.class.getName(), target.activityInfo.name);

		assertEquals(UserCenterFHIActivity.class.getName(), tap(a, "com.solrifen.njau://麦田守望者", "10001").getComponent().getClassName());

		// Signed out: the sign-in comes first, then the page
		PreferencesUtil.saveToken(PreferenceManager.getDefaultSharedPreferences(a), "");
		Intent login = tap(a, "com.solrifen.njau://樱花树下", "10002");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// After sign-in, the first class in the IntentEntity's activity list is the page to open.
		assertEquals(UserDetailActivity.class, ((IntentEntity) login.getSerializableExtra("className")).getActivityList().get(0));
	}

	@Test
	public void everyMentionInATextIsALink() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<AtListEntity> at = AtListEntity.getAtList(new JSONObject(
				"{\"atList\":[{\"codeUser\":\"10002\",\"nameUser\":\"樱花树下\"},{\"codeUser\":\"10001\",\"nameUser\":\"麦田守望者\"}]}"), "atList");
		// Two entries in the at-list and two @-names in the text give exactly two link spans.
		SpannableString s = ListViewTool.getJustHighLightLinks(a, "@樱花树下 @麦田守望者 周末一起去拍照", at, true);
		MyURLSpan[] links = s.getSpans(0, s.length(), MyURLSpan.class);
		assertEquals(2, links.length);
	}
}
