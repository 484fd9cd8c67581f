package com.solrifen.njau.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.activity.activities.DynamicListAdapter;
import com.solrifen.njau.activity.entity.DynamicParentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The post list of a circle page: the circle's header view as row 0, then the posts as in the
 * feed. The posts are copied, so the caller's own list can grow apart from the adapter's.
 */
public class PublicPostAdapter extends DynamicListAdapter {

	private final View header;

	public PublicPostAdapter(Context context, List<DynamicParentEntity> posts, View header,
			ImageLoader imageLoader, DisplayImageOptions options,
			DisplayImageOptions circularOptions, DisplayImageOptions roundOptions,
			SharedPreferences prefs) {
		super(context, posts == null ? new ArrayList<DynamicParentEntity>()
				: new ArrayList<DynamicParentEntity>(posts), imageLoader, roundOptions,
				circularOptions, options, prefs);
		this.header = header;
	}

	/** Appends a page of older posts. */
	public void addMoreItem(List<DynamicParentEntity> posts) {
		addMore(posts);
	}

	@Override
	public int getCount() {
		return super.getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : super.getItem(position - 1);
	}

	/** The header is never recycled into a post row. */
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? IGNORE_ITEM_VIEW_TYPE : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return header;
		}
		return super.getView(position - 1, convertView, parent);
	}
}
