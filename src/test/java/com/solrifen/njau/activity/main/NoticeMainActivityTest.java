/*
 * Opens the notice list against a new stub server and checks that unread notices show in bold,
 * that a tap opens the notice screen with its title and text, and that the read mark survives into
 * a new instance of the list. The title and bold helpers build the adapter's row views directly,
 * so the check does not depend on which rows the list has drawn.
 */
package com.solrifen.njau.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.common.activity.SysNoticeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 公告: the school's notices, newest first; a read one stays read the next time. */
@RunWith(RobolectricTestRunner.class)
public class NoticeMainActivityTest {

	@Test
	public void noticeOpensAndStaysRead() throws Exception {
		TestSupport.freshServer();
		NoticeMainActivity a = Robolectric.buildActivity(NoticeMainActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.notice_main_list);
		// Three notices come from the server; the newest is row 0.
		TestSupport.waitFor("the notices", () -> list.getAdapter().getCount() == 3);
		assertEquals("客户端更新说明", title(list).getText().toString());
		// An unread notice title is shown in bold.
		assertTrue(bold(title(list)));

		list.performItemClick(null, 0, 0);
		Intent shown = shadowOf(a).getNextStartedActivity();
		assertEquals(SysNoticeActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(List.of("客户端更新说明", "新版本修复了若干问题，欢迎反馈意见。"),
				List.of(shown.getStringExtra("sys_notice_title"), shown.getStringExtra("sys_notice_contant")));

		// opened again: the notice read before comes back read from the local store
		NoticeMainActivity again = Robolectric.buildActivity(NoticeMainActivity.class).setup().get();
		// A second instance of the screen uses the same local store, so row 0 must come back not
		// bold, while row 1, never opened, stays bold.
		ListView list2 = (ListView) again.findViewById(R.id.notice_main_list);
		TestSupport.waitFor("the read notice", () -> list2.getAdapter().getCount() == 3 && !bold(title(list2)));
		assertTrue(bold((TextView) list2.getAdapter().getView(1, null, list2).findViewById(android.R.id.text1)));
	}

	private static TextView title(ListView list) {
		return (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
	}

	private static boolean bold(TextView t) {
		// The typeface can be null for default text, which counts as not bold; otherwise the BOLD
		// bit of the style is tested.
		return t.getTypeface() != null && (t.getTypeface().getStyle() & Typeface.BOLD) != 0;
	}
}
