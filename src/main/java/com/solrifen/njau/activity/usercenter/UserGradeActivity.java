/*
 * Shows the level, current points, points needed for the next level and two explanation texts,
 * each read as a string extra from the starting intent. The result is set at once, so whichever
 * way the user leaves, the caller gets RESULT_OK with the same grade back. The left title button
 * closes the page and the right one goes home.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.ManyUtils;

/**
 * 等级说明：shows the level and points handed over by the user centre.
 */
public class UserGradeActivity extends UMActivity {

	private Button titleLeft, titleRight;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_grade);
		acceptCommentShowAble();

		Intent intent = getIntent();
		// Read once because it is both shown and returned in the result.
		String grade = extra(intent, "grade");

		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleRight = (Button) findViewById(R.id.titleRight);
		title = (TextView) findViewById(R.id.title);
		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		titleRight.setBackgroundResource(R.drawable.com_ic_home_ttb_btn);
		title.setText("我的等级");

		((TextView) findViewById(R.id.user_grade_level)).setText("LV:" + grade);
		((TextView) findViewById(R.id.user_grade_point)).setText("当前积分：" + extra(intent, "point"));
		((TextView) findViewById(R.id.user_grade_next)).setText("升级所需积分：" + extra(intent, "nextPoint"));
		((TextView) findViewById(R.id.user_grade_intro)).setText(extra(intent, "gradeIntro"));
		((TextView) findViewById(R.id.user_grade_point_intro)).setText(extra(intent, "pointIntro"));

		// The user centre relabels its level button with this on return (request 118)
		setResult(RESULT_OK, new Intent().putExtra("grade", grade));

		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManyUtils.toHome();
			}
		});
	}

	/**
	 * A missing extra becomes "", so a label shows "LV:" with nothing after it rather than
	 * "LV:null".
	 */
	private static String extra(Intent intent, String name) {
		return intent.getStringExtra(name) == null ? "" : intent.getStringExtra(name);
	}
}
