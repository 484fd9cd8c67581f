package com.solrifen.njau.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * The detail page of an event: its description page (descUrl) in a web view.
 */
public class MovementDetailView extends LinearLayout {

	public MovementDetailView(Context context, AttributeSet attrs, String descUrl) {
		super(context, attrs);
		WebView web = new WebView(context);
		// links open in the same view, not in a browser
		web.setWebViewClient(new WebViewClient());
		addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (descUrl != null && descUrl.length() > 0) {
			web.loadUrl(descUrl);
		}
	}
}
