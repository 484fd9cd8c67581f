package com.solrifen.njau.activity.registerAndlogin;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;

/**
 * 用户协议: the terms the registration form asks the user to accept. The text is in the layout.
 */
public class AgreementContentActivity extends UMActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agreement_content);
		Button leftBtn = (Button) findViewById(R.id.agreement_content_left_btn);
		leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
