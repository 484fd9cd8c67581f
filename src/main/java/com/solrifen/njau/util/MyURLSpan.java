/*
 * A clickable, parcelable text span that opens either an in-app web page or a user page when
 * tapped, and sets the colour and underline of its text. The constructor fixes the URL, the user
 * code, the context and the click flag, and both onClick and updateDrawState read them. Links that
 * start with "http" go to WebViewActivity. Any other link leads to the user's own center when the
 * stored user token equals the span's user code, and otherwise to an ACTION_VIEW intent that
 * carries that code. When the user is not logged in, the intent is handed to the login helper
 * instead of being started.
 */
package com.solrifen.njau.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solrifen.njau.activity.usercenter.UserCenterFHIActivity;
import com.solrifen.njau.activity.userdetail.UserDetailActivity;
import com.solrifen.njau.common.activity.WebViewActivity;

/**
 * 点击超链接 和 点击 at用户 事件
 */
public class MyURLSpan extends ClickableSpan implements ParcelableSpan {

	//点击的url
	private final String mURL;
	//点击获取那个用户的信息
	private final String codeUser;
	//上下文
	private Context context;
	//是否可以点击这个span
	private boolean isClick;

	/**
	 * 构造方法
	 */
	public MyURLSpan(Context con, String url, String codeuser, boolean isClick) {
		mURL = url;
		codeUser = codeuser;
		// For http links this context is cast to Activity after startActivity, so the span must be
		// built with an Activity context.
		context = con;
		this.isClick = isClick;
	}

	@Override
	public int getSpanTypeId() {
		// Fixed type id that goes with writeToParcel below.
		return 11;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the URL is parcelled; codeUser, context and isClick are not written.
		dest.writeString(mURL);
	}

	// Declared by ParcelableSpan on newer SDKs; the same as getSpanTypeId and writeToParcel.
	public int getSpanTypeIdInternal() {
		return getSpanTypeId();
	}

	public void writeToParcelInternal(Parcel dest, int flags) {
		writeToParcel(dest, flags);
	}

	/**
	 * 获取url
	 */
	public String getURL() {
		return mURL;
	}

	/**
	 * 获取点击用户token
	 */
	public String getCodeUser() {
		return codeUser;
	}

	@Override
	public void onClick(View widget) {
		// When isClick is false a tap does nothing, and updateDrawState draws no underline.
		if (isClick) {
			// The prefix test also accepts "https"; any other string is parsed as a URI in the
			// user branch.
			if (getURL().startsWith("http")) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", getURL());
				intent.putExtra("titleRightFlag", false);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(2130968588,
						2130968589);
			} else {
				Uri uri = Uri.parse(getURL());
				// This local variable shadows the field, so the non-http branch uses the tapped
				// view's context, not the one passed to the constructor.
				Context context = widget.getContext();
				boolean isLogin = ManyUtils
						.isLogin(PreferenceManager
								.getDefaultSharedPreferences(context));
				if (isLogin) {
					// Tapping a span whose user code equals the current token means tapping
					// oneself, so the user's own center opens with formTab false.
					if (BaseApplication.getInstance().getUserToken()
							.equals(getCodeUser())) {
						Intent intent = new Intent(context,
								UserCenterFHIActivity.class);
						intent.putExtra("formTab", false);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								2130968588, 2130968589);
					} else {
						// For another user the raw URI is viewed, with the package name and the
						// user code attached as extras.
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.putExtra("com.android.browser.application_id",
								context.getPackageName());
						intent.putExtra("codeUser", getCodeUser());
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								2130968588, 2130968589);
					}
				} else {
					// Not logged in: the same two targets are built, but the intent and target
					// class go to ManyUtils.toLoginActivity instead of startActivity.
					if (BaseApplication.getInstance().getUserToken()
							.equals(getCodeUser())) {
						Intent intent = new Intent(context,
								UserCenterFHIActivity.class);
						intent.putExtra("formTab", false);
						ManyUtils.toLoginActivity(intent, context,
								UserCenterFHIActivity.class);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.putExtra("com.android.browser.application_id",
								context.getPackageName());
						intent.putExtra("codeUser", getCodeUser());
						ManyUtils.toLoginActivity(intent, context,
								UserDetailActivity.class);
					}
				}
			}
		}
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		// The colour is set whether or not the span is clickable; only the underline depends on
		// isClick.
		tp.setColor(context.getResources().getColor(2131492899));
		if (isClick) {
			tp.setUnderlineText(true);
		}
	}

	@Override
	public CharacterStyle getUnderlying() {
		return super.getUnderlying();
	}

}
