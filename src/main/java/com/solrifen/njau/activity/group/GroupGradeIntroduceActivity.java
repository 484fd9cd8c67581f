/*
 * Shows the circle level description passed in the intent and closes on a tap of the root layout.
 */
package com.solrifen.njau.activity.group;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;

/**
 * Explains the circle's level: shows "circleLevelDesc"; a tap anywhere closes it.
 */
public class GroupGradeIntroduceActivity extends UMActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_grade_introduce);

		// A missing extra is shown as an empty string rather than "null".
		String desc = getIntent().getStringExtra("circleLevelDesc");
		((TextView) findViewById(R.id.group_grade_desc)).setText(desc == null ? "" : desc);
		findViewById(R.id.group_grade_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
