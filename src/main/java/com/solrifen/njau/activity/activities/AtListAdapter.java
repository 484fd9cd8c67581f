/*
 * Shows one plain TextView row per AtListEntity, with its nameUser as the text. Rows are built in
 * code rather than inflated, and the holder kept in each row's tag lets a recycled row skip the
 * styling; AtSearchActivity reads a tapped row's name back through getAtName.
 */
package com.solrifen.njau.activity.activities;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrifen.njau.activity.entity.AtListEntity;

import java.util.List;

/**
 * The list of people to @-mention: one name per row.
 */
public class AtListAdapter extends BaseAdapter {

	private final Context context;
	private final List<AtListEntity> atList;

	public AtListAdapter(Context context, List<AtListEntity> atList) {
		this.context = context;
		this.atList = atList;
	}

	/** Name of the person in the given row. */
	public String getAtName(int position) {
		return atList.get(position).getNameUser();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows.
		return atList == null ? 0 : atList.size();
	}

	@Override
	public Object getItem(int position) {
		return atList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView holder;
		if (convertView == null) {
			holder = new MyView();
			TextView name = new TextView(context);
			// 12dp is turned into pixels and truncated: density 1.5 gives 18 px and 2.75 gives 33
			// px, on all four sides.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			name.setPadding(pad, pad, pad, pad);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			name.setTextColor(Color.BLACK);
			holder.atName = name;
			convertView = name;
			convertView.setTag(holder);
		} else {
			// Recycled rows come back with their holder in the tag, so only the text below
			// changes.
			holder = (MyView) convertView.getTag();
		}
		holder.atName.setText(getAtName(position));
		return convertView;
	}
}
