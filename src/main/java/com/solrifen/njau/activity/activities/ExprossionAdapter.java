/*
 * Shows one fixed page of an emoticon list in a grid. The page number sets a start offset, and
 * each cell is a 32dp square ImageView whose picture is looked up from its entry's "drawableId".
 */
package com.solrifen.njau.activity.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * One page of the emoticon grid: the page's 24 emoticons out of the whole list. Each entry's
 * "drawableId" names its picture, as a resource id number or a drawable name.
 */
public class ExprossionAdapter extends BaseAdapter {

	private static final int PAGE_SIZE = 24;

	private final Context context;
	private final List<Map<String, Object>> expressions;
	private final int start;

	public ExprossionAdapter(Context context, List<Map<String, Object>> expressions, int page) {
		this.context = context;
		this.expressions = expressions;
		// Page 0 starts at entry 0, and page 2 starts at entry 48.
		this.start = page * PAGE_SIZE;
	}

	@Override
	public int getCount() {
		// Counts the entries left after start, capped at 24 and never negative: with 50 entries,
		// page 2 shows 2 and page 3 shows 0.
		return Math.max(0, Math.min(PAGE_SIZE, expressions.size() - start));
	}

	@Override
	public Object getItem(int position) {
		return expressions.get(start + position);
	}

	@Override
	public long getItemId(int position) {
		return start + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			// 32dp is turned into pixels and truncated for both sides; at density 2 that is 64 px.
			int size = (int) (32 * context.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// A missing "drawableId" becomes the string "null" through String.valueOf.
		image.setImageResource(drawable(String.valueOf(expressions.get(start + position).get(
				"drawableId"))));
		return image;
	}

	private int drawable(String drawableId) {
		try {
			// A numeric string is taken as the resource id itself. Anything else is looked up by
			// name among this package's drawables, which gives 0 when no such drawable exists.
			return Integer.parseInt(drawableId);
		} catch (NumberFormatException e) {
			return context.getResources().getIdentifier(drawableId, "drawable",
					context.getPackageName());
		}
	}
}
