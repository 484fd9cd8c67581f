/*
 * Puts up to three fixed lead rows ahead of the posts drawn by the inherited feed adapter, and
 * shifts every later position back into the post range before delegating. The header is always
 * first, the comments block second when one is given, and the empty row last when noData is set.
 * With all three, adapter position 3 is post 0 of the superclass. The lead rows are built once,
 * and the same View objects are returned on every call.
 */
package com.solrifen.njau.activity.userdetail;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.activity.activities.DynamicListAdapter;
import com.solrifen.njau.activity.entity.DynamicParentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a user page: the header row, the shared comments row when there is one, a
 * "nothing yet" row over the user's background picture when the user has no posts and no
 * comments, then the user's posts drawn as in the feed.
 */
public class UserDetailListAdapter extends DynamicListAdapter {

	/**
	 * The order of this list fixes the lead positions, and its size does not change after the
	 * constructor.
	 */
	private final List<View> leadRows = new ArrayList<View>();

	public UserDetailListAdapter(Context context, List<DynamicParentEntity> posts,
			UserDetailHeaderView header, UserDetailCommentView comments, ImageLoader imageLoader,
			DisplayImageOptions roundOptions, DisplayImageOptions circularOptions,
			DisplayImageOptions options, boolean noData, String bgImg, SharedPreferences prefs) {
		// The posts are copied into a new list, so later changes to the caller's list do not reach
		// the adapter. A null list becomes empty.
		super(context, posts == null ? new ArrayList<DynamicParentEntity>()
				: new ArrayList<DynamicParentEntity>(posts), imageLoader, roundOptions,
				circularOptions, options, prefs);
		leadRows.add(header);
		if (comments != null) {
			leadRows.add(comments);
		}
		if (noData) {
			leadRows.add(noDataRow(context, bgImg, imageLoader, options));
		}
	}

	private static View noDataRow(Context context, String bgImg, ImageLoader imageLoader,
			DisplayImageOptions options) {
		float density = context.getResources().getDisplayMetrics().density;
		FrameLayout row = new FrameLayout(context);
		// AbsListView.LayoutParams are used because the row sits directly in the list. The height
		// is 200 dp, which is 400 px at density 2.
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (200 * density)));
		// With no background URL, only the centred text is shown on an empty frame.
		if (bgImg != null && bgImg.length() > 0) {
			ImageView background = new ImageView(context);
			background.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(bgImg, background, -1, options);
			row.addView(background, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		TextView text = new TextView(context);
		text.setText("TA还没有发过动态");
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		text.setTextColor(Color.GRAY);
		row.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return row;
	}

	/** Appends a page of older posts. */
	public void addMoreItem(List<DynamicParentEntity> posts) {
		addMore(posts);
	}

	@Override
	public int getCount() {
		// For example, a header, a comments block and 10 posts give 12 rows.
		return leadRows.size() + super.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Lead rows have no item and return null.
		return position < leadRows.size() ? null : super.getItem(position - leadRows.size());
	}

	/** The lead rows are never recycled into post rows. */
	@Override
	public int getItemViewType(int position) {
		return position < leadRows.size() ? IGNORE_ITEM_VIEW_TYPE : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < leadRows.size()) {
			return leadRows.get(position);
		}
		// convertView can only be an old post row here, since lead rows are never recycled.
		return super.getView(position - leadRows.size(), convertView, parent);
	}
}
