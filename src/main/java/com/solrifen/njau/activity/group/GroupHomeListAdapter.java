package com.solrifen.njau.activity.group;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.activity.activities.DynamicListAdapter;
import com.solrifen.njau.activity.entity.DynamicParentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of posts drawn as in the feed (by a DynamicListAdapter). The callers keep the whole
 * list themselves and hand it over after each page, so addNewItem and addMoreItem replace the
 * rows with that list.
 */
public class GroupHomeListAdapter extends BaseAdapter {

	private final Context context;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options, circularOptions, roundOptions;
	private final SharedPreferences prefs;
	private DynamicListAdapter rows;

	public GroupHomeListAdapter(Context context, List<DynamicParentEntity> posts,
			ImageLoader imageLoader, DisplayImageOptions options,
			DisplayImageOptions circularOptions, DisplayImageOptions roundOptions,
			SharedPreferences prefs) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
		this.circularOptions = circularOptions;
		this.roundOptions = roundOptions;
		this.prefs = prefs;
		setPosts(posts);
	}

	/** The whole list after newer posts were put in front. */
	public void addNewItem(List<DynamicParentEntity> posts) {
		setPosts(posts);
	}

	/** The whole list after older posts were appended. */
	public void addMoreItem(List<DynamicParentEntity> posts) {
		setPosts(posts);
	}

	private void setPosts(List<DynamicParentEntity> posts) {
		rows = new DynamicListAdapter(context, posts == null ? new ArrayList<DynamicParentEntity>()
				: new ArrayList<DynamicParentEntity>(posts), imageLoader, roundOptions,
				circularOptions, options, prefs);
	}

	@Override
	public int getCount() {
		return rows.getCount();
	}

	@Override
	public Object getItem(int position) {
		return rows.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return rows.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return rows.getView(position, convertView, parent);
	}
}
