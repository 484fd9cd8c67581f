package com.solrifen.njau.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.registerAndlogin.IntentEntity;
import com.solrifen.njau.activity.registerAndlogin.LoginActivity;
import com.solrifen.njau.activity.usercenter.UserCenterFHIActivity;
import com.solrifen.njau.activity.userdetail.UserDetailActivity;
import com.solrifen.njau.common.activity.WebViewActivity;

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
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void linksOpenThePageTheyName() throws Exception {
		TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();

		Intent web = tap(a, "http://www.njau.edu.cn", "");
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertFalse(web.getBooleanExtra("titleRightFlag", true));

		// An @-mention of someone else goes through the app's own scheme to their page
		Intent other = tap(a, "com.solrifen.njau://樱花树下", "10002");
		assertEquals("10002", other.getStringExtra("codeUser"));
		ResolveInfo target = a.getPackageManager().resolveActivity(other, 0);
		assertEquals(UserDetailActivity.class.getName(), target.activityInfo.name);

		assertEquals(UserCenterFHIActivity.class.getName(), tap(a, "com.solrifen.njau://麦田守望者", "10001").getComponent().getClassName());

		// Signed out: the sign-in comes first, then the page
		PreferencesUtil.saveToken(PreferenceManager.getDefaultSharedPreferences(a), "");
		Intent login = tap(a, "com.solrifen.njau://樱花树下", "10002");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(UserDetailActivity.class, ((IntentEntity) login.getSerializableExtra("className")).getActivityList().get(0));
	}
}
