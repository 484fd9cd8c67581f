/*
 * Covers three small sign-up screens: the agreement page, password recovery and the department
 * picker. The agreement test runs without a server. Password recovery starts a new server and
 * checks both the masked address shown and the reset record in the Store. The picker test checks
 * the result intent the screen returns to the form that started it.
 */
package com.solrifen.njau.activity.registerAndlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SignUpScreensTest {

	@Test
	public void agreementShowsTheTermsAndBackCloses() {
		AgreementContentActivity a = Robolectric.buildActivity(AgreementContentActivity.class).setup().get();
		ArrayList<View> title = new ArrayList<View>();
		// Searches the whole window by text, so the title is found whichever view holds it;
		// exactly one match is required.
		a.getWindow().getDecorView().findViewsWithText(title, "用户协议", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, title.size());
		a.findViewById(R.id.agreement_content_left_btn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void findPasswordMailsTheResetAndSaysWhere() throws Exception {
		Store store = TestSupport.freshServer().store();
		FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		((EditText) a.findViewById(R.id.find_password_account_edit)).setText(" 2012301001 ");
		// The spaces around the account test that the lookup trims them before matching user
		// 10001.
		a.findViewById(R.id.find_password_submit_btn).performClick();
		TextView result = a.findViewById(R.id.find_password_result_text);
		TestSupport.waitFor("the reset", () -> result.getVisibility() == View.VISIBLE);
		// Only the first two characters of the mail's local part stay visible; the rest is shown
		// as ***.
		assertEquals("重置密码的邮件已发送至20***@njau.edu.cn，请查收。", result.getText().toString());
		Map<String, Object> reset = store.list("passwordResets").get(0);
		assertEquals("10001", reset.get("codeUser"));
		assertEquals("2012301001@njau.edu.cn", reset.get("mail"));
	}

	@Test
	public void aPickedDepartmentGoesBackToTheForm() throws Exception {
		TestSupport.freshServer();
		TestSupport.signIn("2013309022", "123456");
		ScienceListActivity a = Robolectric.buildActivity(ScienceListActivity.class).setup().get();
		ListView list = a.findViewById(R.id.science_list_view);
		// The departments load asynchronously and the adapter stays null until then, so both the
		// null check and the count of twelve are polled.
		TestSupport.waitFor("the departments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		assertEquals("信息科技学院", list.getAdapter().getItem(8));
		// Choosing position 8 finishes the picker with RESULT_OK and returns both the department's
		// code 09 and its name.
		list.performItemClick(null, 8, 8);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent data = shadowOf(a).getResultIntent();
		assertEquals("09", data.getStringExtra("scienceCode"));
		assertEquals("信息科技学院", data.getStringExtra("scienceName"));
	}
}
