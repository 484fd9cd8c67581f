// Stand-in for the Sina Weibo sign-in SDK's SinaWeiboAuthorize. The caller only builds it and
// calls nothing on it, so there is nothing more here.
package com.sina.weibo.android;

import android.app.Activity;

public class SinaWeiboAuthorize {
	public SinaWeiboAuthorize(Activity activity, String redirectUrl, String appKey, String appSecret) {
	}
}
