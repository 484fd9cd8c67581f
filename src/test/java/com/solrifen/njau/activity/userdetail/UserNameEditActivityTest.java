/*
 * Robolectric test of the remark editor for a followed user. It opens the screen as
 * UserInfoHisActivity would, saves a remark, and checks that the value reaches four places: the
 * activity result, two static fields that other screens read, and the aliasAttention of the follow
 * record from 10001 to 10002 in the store.
 */
package com.solrifen.njau.activity.userdetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.usercenter.UserInfoHisActivity;
import com.solrifen.njau.util.Constants;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class UserNameEditActivityTest {

	@Test
	public void savedRemarkIsStoredOnTheFollowAndReturned() throws Exception {
		Store store = TestSupport.freshServer().store();
		TestSupport.signIn("2012301001", "123456");
		// As UserInfoHisActivity opens it for a user one follows
		Intent i = new Intent().putExtra("aliasAttention", "").putExtra("codeUser", "10002");
		UserNameEditActivity a = Robolectric.buildActivity(UserNameEditActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.editText3)).setText("小樱 学姐");
		a.findViewById(R.id.ok).performClick();
		// The screen finishes only after the server accepts the remark, so waiting on isFinishing
		// also waits for the store write.
		TestSupport.waitFor("the saved remark", a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("小樱 学姐", UserInfoHisActivity.nameEdit);
		assertEquals("小樱 学姐", Constants.USERNAMEREMARK);
		Object alias = null;
		for (Map<String, Object> f : store.list("attentions")) {
			if ("10001".equals(f.get("codeUser")) && "10002".equals(f.get("codeAttention"))) {
				alias = f.get("aliasAttention");
			}
		}
		assertEquals("小樱 学姐", alias);
	}
}
