/*
 * Builds its avatar and name children in code, so a layout that inflates it needs no inner views.
 * initData fills those children from a UserEntity and stores the user code, and the click listener
 * set in the constructor reads that stored code when tapped, so a tap only does something after
 * initData has run.
 */
package com.solrifen.njau.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.entity.UserEntity;

/**
 * One recommended user of the feed's follow card: avatar over name. A tap opens that user's
 * page, where the user can be followed.
 */
public class ActentionView extends LinearLayout {

	private final ImageView mAvatar;
	private final TextView mName;
	/**
	 * "" until initData runs, which makes a tap before then do nothing.
	 */
	private String mCodeUser = "";

	public ActentionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		float density = context.getResources().getDisplayMetrics().density;
		mAvatar = new ImageView(context);
		mAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// 48 dip turned into pixels, e.g. 96 px square on a density-2 screen.
		int size = (int) (48 * density);
		addView(mAvatar, new LayoutParams(size, size));
		mName = new TextView(context);
		mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mName.setTextColor(Color.DKGRAY);
		mName.setSingleLine(true);
		mName.setEllipsize(TextUtils.TruncateAt.END);
		mName.setGravity(Gravity.CENTER);
		addView(mName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCodeUser.length() > 0) {
					DynamicUtil.startActivity(getContext(), mCodeUser);
				}
			}
		});
	}

	/** Shows user; the avatar is loaded by loader, with the default avatar of the user's sex. */
	public void initData(UserEntity user, Context context, ImageLoader loader,
			DisplayImageOptions options) {
		// A null code is stored as "", so the tap check can be a plain length test.
		mCodeUser = user.getCodeUser() == null ? "" : user.getCodeUser();
		mName.setText(user.getNameUser());
		// Sex code "2" picks the girl default; any other value, null included, picks the boy one.
		int avatar = "2".equals(user.getCodeSex()) ? R.drawable.com_ic_defaultavatar_girl
				: R.drawable.com_ic_defaultavatar_boy;
		String icon = user.getIconUser();
		// A null or empty icon url skips the loader and sets the default avatar straight away.
		if (icon != null && icon.length() > 0) {
			loader.displayImage(icon, mAvatar, avatar, options);
		} else {
			mAvatar.setImageResource(avatar);
		}
	}
}
