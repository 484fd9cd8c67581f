/*
 * Fills this LinearLayout with one TextView per user. Users that have a user code become links
 * that start a screen through DynamicUtil with that code; the others are shown as plain names.
 */
package com.solrifen.njau.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.entity.UserEntity;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;

import java.util.List;

public class PeopleContainer extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private List<UserEntity> userEntities;

	public PeopleContainer(Context context) {
		this(context, null);
	}

	public PeopleContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PeopleContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
	}

	public List<UserEntity> getUserEntities() {
		return this.userEntities;
	}

	/**
	 * Appends views without removing earlier ones, so a second call adds to the views from the
	 * first. The list must be non-null because its size is logged first.
	 */
	public void setUserEntities(List<UserEntity> userEntities) {
		this.userEntities = userEntities;
		LogUtil.getLogger().d("--setUserEntities--:"+userEntities.size());
		for (UserEntity userEntity : userEntities) {
			TextView textView = new TextView(mContext);
			textView.setTextSize(14);
			// A non-empty code becomes the view's tag, with an "@" prefix, a link color and this
			// container as click listener. Users without a code get another color and cannot be
			// tapped.
			if (ManyUtils.isNotEmpty(userEntity.getCodeUser())) {
				textView.setTag(userEntity.getCodeUser());
				textView.setTextColor(0xFF0191D8);
				textView.setText("@" + userEntity.getNameUser());
				textView.setOnClickListener(this);
			} else {
				textView.setTextColor(0xFF949494);
				textView.setText(userEntity.getNameUser());
			}
			// setTextSize(14) uses sp units; this padding is 5 pixels on the left and right.
			textView.setPadding(5, 0, 5, 0);
			this.addView(textView);
		}
	}

	@Override
	public void onClick(View v) {
		// Only tagged views get this listener, so the tag passed on is always a user code.
		DynamicUtil.startActivity(mContext, String.valueOf(v.getTag()));
	}
}
