package com.solrifen.njau.activity.live;

import android.os.Bundle;

import com.solrifen.njau.common.activity.WebViewActivity;

/**
 * A live broadcast: its page ("url") in the app's web view, titled 直播 until the page names
 * itself.
 */
public class LiveDetailActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText("直播");
	}
}
