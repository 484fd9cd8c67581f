/*
 * Shows one switch bound to the attention-friends flag in the default shared preferences. fillView
 * sets the switch from the stored value before addListener attaches the change listener, so that
 * initial set writes nothing back. Each later toggle stores the new state through PreferencesUtil.
 * In the title bar, the left button closes the screen and the right one goes home.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.Switch;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;

public class UserPrivateSettingActivity extends UMActivity {

	private Button titleLeft, titleRight;
	private TextView title;
	private Switch vibration;

	private SharedPreferences prefs;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2130903362);
		acceptCommentShowAble();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		findView();
		fillView();
		addListener();
	}

	private void findView() {
		titleLeft = (Button) findViewById(R.id.left_button);
		titleRight = (Button) findViewById(R.id.right_button01);
		title = (TextView) findViewById(R.id.title);
		vibration = (Switch) findViewById(R.id.vibration);

		titleLeft.setBackgroundResource(R.drawable.pulish_ic_back_ttb);
		titleRight.setBackgroundResource(R.drawable.pulish_ic_home_ttb);
		title.setText(getString(2131362003));
	}

	/**
	 * Only a stored true changes the switch; otherwise it keeps its state from the layout.
	 */
	private void fillView() {
		if (PreferencesUtil.getAttentionFriends(prefs)) {
			vibration.setChecked(true);
		}
	}

	private void addListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ManyUtils.toHome();
			}
		});

		// 是否允许加为好友
		vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Each toggle is saved at once, so leaving the screen needs no save step.
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					PreferencesUtil.setAttentionFriends(prefs, true);
				} else {
					PreferencesUtil.setAttentionFriends(prefs, false);
				}
			}
		});
	}

}
