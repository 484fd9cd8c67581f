package com.solrifen.njau.common.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.solrifen.njau.R;

/**
 * Shows the page at "url" in the app; links open in the same view and the back key goes back
 * through them. The title bar shows the page's title; its right button (shown unless
 * "titleRightFlag" is false) reloads the page.
 */
public class WebViewActivity extends UMActivity {

	protected WebView webView;
	protected TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view);

		titleText = (TextView) findViewById(R.id.web_view_title);
		Button back = (Button) findViewById(R.id.web_view_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button reload = (Button) findViewById(R.id.web_view_reload);
		if (getIntent().getBooleanExtra("titleRightFlag", true)) {
			reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.reload();
				}
			});
		} else {
			reload.setVisibility(View.GONE);
		}

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleText.setText(title);
			}
		});
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url == null ? "" : url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
