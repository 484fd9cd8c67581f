/*
 * Keeps voteLve and the option rows in step: each VoteEntity, given or added, gets one MyEdittext
 * row bound to it, so typing edits that entity. done filters voteLve and returns it with the
 * chosen kind. The done button, the back button and the back key all lead there.
 */
package com.solrifen.njau.activity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.MyEdittext;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the options of a vote ("voteItem", a List of VoteEntity) and its kind ("voteType": "1"
 * single, "2" multiple choice). Every way out answers with both; empty options are dropped.
 */
public class DynamicVoteListActivity extends UMActivity {

	private final List<VoteEntity> voteLve = new ArrayList<VoteEntity>();
	private LinearLayout itemsLayout;
	private RadioGroup typeGroup;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dynamic_vote_list);

		List<VoteEntity> given = (List<VoteEntity>) getIntent().getSerializableExtra("voteItem");
		if (given != null) {
			// Copies the references into voteLve, which is final and is the only list the rows are
			// bound to.
			voteLve.addAll(given);
		}
		// A vote needs at least two options
		while (voteLve.size() < 2) {
			// Pads with blank options: a missing extra yields two, and a single given option gets
			// one more.
			voteLve.add(new VoteEntity());
		}
		itemsLayout = (LinearLayout) findViewById(R.id.vote_list_items);
		for (VoteEntity ve : voteLve) {
			addRow(ve);
		}
		typeGroup = (RadioGroup) findViewById(R.id.vote_list_type);
		// Any voteType other than "2", null included, selects single choice.
		typeGroup.check("2".equals(getIntent().getStringExtra("voteType")) ? R.id.vote_list_multi : R.id.vote_list_single);

		findViewById(R.id.vote_list_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entity and its row are added together so voteLve and the rows stay aligned.
				VoteEntity ve = new VoteEntity();
				voteLve.add(ve);
				addRow(ve);
			}
		});
		View.OnClickListener done = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		};
		Button back = (Button) findViewById(R.id.vote_list_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(done);
		findViewById(R.id.vote_list_done).setOnClickListener(done);
	}

	// The row's text goes straight into its VoteEntity
	private void addRow(VoteEntity ve) {
		MyEdittext row = (MyEdittext) getLayoutInflater().inflate(R.layout.activity_dynamic_vote_list_item, itemsLayout, false);
		// Numbers the hint from the rows already shown, so the third row's hint ends in 3.
		row.setHint("选项" + (itemsLayout.getChildCount() + 1));
		row.setText(ve.getVoteItem() == null ? "" : ve.getVoteItem());
		row.setVoteEntity(ve);
		itemsLayout.addView(row);
	}

	private void done() {
		ArrayList<VoteEntity> filled = new ArrayList<VoteEntity>();
		for (VoteEntity ve : voteLve) {
			// Blank and whitespace-only options are dropped, and kept ones keep their untrimmed
			// text. For example, "A", " " and "" leave only "A", so the result can hold fewer than
			// two options.
			if (ve.getVoteItem() != null && ve.getVoteItem().trim().length() > 0) {
				filled.add(ve);
			}
		}
		Intent data = new Intent();
		// ArrayList is Serializable, so the list goes in as a Serializable extra.
		data.putExtra("voteItem", filled);
		data.putExtra("voteType", typeGroup.getCheckedRadioButtonId() == R.id.vote_list_multi ? "2" : "1");
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			done();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
