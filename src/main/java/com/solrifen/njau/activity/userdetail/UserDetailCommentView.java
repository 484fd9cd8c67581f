/*
 * Builds the comments block entirely in code when constructed: a heading, then one row per entry
 * of sharedFeedCmtList, each with an avatar beside a name-and-time line and the comment text.
 * Sizes are given in dp and scaled by the screen density, so the 8 dp padding becomes 16 px at
 * density 2. A null list leaves only the heading.
 */
package com.solrifen.njau.activity.userdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicDetailsForListActivity;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.usercenter.UserCommentEntity;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.Time;

/**
 * The shared comments block of a user page (sharedFeedCmtList): per comment the writer's
 * avatar, name, time and text. The avatar opens the writer's page, the row the commented post.
 */
public class UserDetailCommentView extends LinearLayout {

	public UserDetailCommentView(Context context, AttributeSet attrs, UserDetailEntity ude,
			ImageLoader imageLoader, DisplayImageOptions options,
			DisplayImageOptions circularOptions) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (8 * density);
		setPadding(pad, pad, pad, pad);
		addView(text(context, "TA的评论", 15, Color.BLACK));
		// A null list and an empty list both end with just the heading.
		if (ude.getSharedFeedCmtList() == null) {
			return;
		}
		for (final UserCommentEntity comment : ude.getSharedFeedCmtList()) {
			LinearLayout row = new LinearLayout(context);
			row.setPadding(0, pad, 0, 0);
			ImageView avatar = new ImageView(context);
			avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The avatar is a 36 dp square, which is 72 px at density 2.
			int size = (int) (36 * density);
			row.addView(avatar, new LayoutParams(size, size));
			// codeSex "2" picks the girl placeholder. Any other value, including "", picks the boy
			// one. It is passed to displayImage and also shown directly when there is no icon URL.
			int defaultAvatar = "2".equals(comment.getCodeSex())
					? R.drawable.com_ic_defaultavatar_girl : R.drawable.com_ic_defaultavatar_boy;
			if (ManyUtils.isNotEmpty(comment.getIconUser())) {
				imageLoader.displayImage(comment.getIconUser(), avatar, defaultAvatar,
						circularOptions);
			} else {
				avatar.setImageResource(defaultAvatar);
			}
			avatar.setOnClickListener(new View.OnClickListener() {
				// getContext() is the view's own context, resolved when the tap happens.
				public void onClick(View v) {
					DynamicUtil.startActivity(getContext(), comment.getCodeUser());
				}
			});
			LinearLayout body = new LinearLayout(context);
			body.setOrientation(VERTICAL);
			body.setPadding(pad, 0, 0, 0);
			body.addView(text(context, comment.getNameUser() + "  "
					+ Time.compareTime(comment.getTimestamp()), 13, Color.GRAY));
			body.addView(text(context, comment.getCommContent(), 15, Color.DKGRAY));
			// A width of 0 with weight 1 lets the text column take all the width the avatar
			// leaves.
			row.addView(body, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			// Tapping a comment whose idPost is empty does nothing.
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (ManyUtils.isNotEmpty(comment.getIdPost())) {
						Intent intent = new Intent(getContext(),
								DynamicDetailsForListActivity.class);
						intent.putExtra("idPost", comment.getIdPost());
						getContext().startActivity(intent);
					}
				}
			});
			addView(row);
		}
	}

	/**
	 * Sizes are set in sp so the text follows the user's font scale.
	 */
	private static TextView text(Context context, String text, int sp, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		return view;
	}
}
