/*
 * Builds each screen with the extras its caller would send, drives it through clicks, and reads
 * the result code and intent it finished with. The @ search test needs a fresh server and a
 * signed-in user, and it waits until the list of followed people has loaded. The vote test needs
 * no server and passes the options as a serialized list.
 */
package com.solrifen.njau.activity.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The screens a new post opens for a result: the @ search and the vote options. */
@RunWith(RobolectricTestRunner.class)
public class PostHelperScreensTest {

	@Test
	public void atSearchReturnsThePickedName() throws Exception {
		// A fresh server gives a known list of people the user follows.
		TestSupport.freshServer();
		TestSupport.signIn("2012301001", "123456");
		// an empty key (as CreateDynamicActivity sends it) lists the people the user follows
		AtSearchActivity a = Robolectric.buildActivity(AtSearchActivity.class, new Intent().putExtra("key", "")).setup().get();
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.at_search_list);
		// The adapter arrives once the reply is in, and this user follows exactly one person.
		TestSupport.waitFor("the followed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		// A null view at position 0 is enough to reach the screen's item listener for the first
		// row.
		list.performItemClick(null, 0, 0);
		ShadowActivity sa = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		assertEquals("樱花树下", sa.getResultIntent().getStringExtra("atName"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void voteListReturnsTheFilledOptionsAndKind() {
		VoteEntity red = new VoteEntity();
		red.setVoteItem("红");
		// The options are passed as an ArrayList, which is Serializable.
		ArrayList<VoteEntity> given = new ArrayList<VoteEntity>(List.of(red));
		Intent in = new Intent().putExtra("voteItem", (Serializable) given).putExtra("voteType", "2");
		DynamicVoteListActivity a = Robolectric.buildActivity(DynamicVoteListActivity.class, in).setup().get();
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.vote_list_items);
		// One given option yields two rows.
		assertEquals(2, rows.getChildCount());
		assertTrue(((RadioButton) a.findViewById(R.id.vote_list_multi)).isChecked());

		a.findViewById(R.id.vote_list_add).performClick();
		((EditText) rows.getChildAt(2).findViewById(R.id.mEditText)).setText("蓝");
		a.findViewById(R.id.vote_list_single).performClick();
		a.findViewById(R.id.vote_list_done).performClick();

		Intent out = shadowOf(a).getResultIntent();
		List<String> options = new ArrayList<String>();
		for (VoteEntity ve : (List<VoteEntity>) out.getSerializableExtra("voteItem")) {
			options.add(ve.getVoteItem());
		}
		// Only the two filled options come back, so the row left blank is dropped.
		assertEquals(List.of("红", "蓝"), options);
		// Pressing single turns the kind from "2" into "1".
		assertEquals("1", out.getStringExtra("voteType"));
		assertTrue(a.isFinishing());
	}
}
