/*
 * Adapts its own copy of a list of events to rows built entirely in code. getView builds a row of
 * a poster and four text lines once, keeps those views in a Holder tag, and refills them whenever
 * the row is reused. addNewItem and addMoreItem change only the list, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.solrifen.njau.activity.movement;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.activity.entity.MovementEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of events: poster, title, time, place and state per row. Pages of newer events go in
 * front (addNewItem), older ones at the end (addMoreItem).
 */
public class MovementHotAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * The constructor copies the given entries into this list, so later changes to the caller's
	 * list do not reach the adapter.
	 */
	private final List<MovementEntity> movements = new ArrayList<MovementEntity>();
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;

	public MovementHotAdapter(Context context, List<MovementEntity> movements,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		// A null list gives an empty adapter.
		if (movements != null) {
			this.movements.addAll(movements);
		}
		this.imageLoader = imageLoader;
		this.options = options;
	}

	/**
	 * The position is a row of this adapter, without the ListView's header rows, so callers
	 * subtract those first.
	 */
	public String getIdActivity(int position) {
		return movements.get(position).getIdActivity();
	}

	public void addNewItem(List<MovementEntity> page) {
		if (page != null) {
			// Inserting at index 0 keeps the page's own order, so its first entry becomes row 0.
			movements.addAll(0, page);
		}
	}

	public void addMoreItem(List<MovementEntity> page) {
		if (page != null) {
			movements.addAll(page);
		}
	}

	@Override
	public int getCount() {
		return movements.size();
	}

	@Override
	public Object getItem(int position) {
		return movements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs shift for every row after addNewItem.
		return position;
	}

	private static class Holder {
		ImageView poster;
		TextView title, time, place, state;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Built only when no recycled row is passed in; the Holder avoids looking the five
			// views up again on reuse.
			holder = new Holder();
			float density = context.getResources().getDisplayMetrics().density;
			// Sizes are dp converted with the density; at density 2.0 the padding is 16 px and the
			// poster 160 by 120 px.
			int pad = (int) (8 * density);
			LinearLayout row = new LinearLayout(context);
			row.setPadding(pad, pad, pad, pad);
			holder.poster = new ImageView(context);
			holder.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(holder.poster, new LinearLayout.LayoutParams((int) (80 * density),
					(int) (60 * density)));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(pad, 0, 0, 0);
			holder.title = text(texts, 16, Color.BLACK);
			holder.time = text(texts, 12, Color.GRAY);
			holder.place = text(texts, 12, Color.GRAY);
			holder.state = text(texts, 12, 0xFF7FBD37);
			row.addView(texts, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MovementEntity me = movements.get(position);
		holder.title.setText(me.getTitleActivity());
		holder.time.setText(me.getTimeBeginShow() + " ~ " + me.getTimeEndShow());
		holder.place.setText(me.getNameLocation());
		// 0: about to start, 1: running, 2: over
		String state = me.getState();
		// Any other value, including null, leaves the state line empty.
		holder.state.setText("0".equals(state) ? "将开始" : "1".equals(state) ? "进行中"
				: "2".equals(state) ? "已结束" : "");
		String poster = me.getImagePoster();
		if (poster != null && poster.length() > 0) {
			imageLoader.displayImage(poster, holder.poster, -1, options);
		} else {
			// Cleared so a recycled row does not keep the previous event's poster when this event
			// has none.
			holder.poster.setImageDrawable(null);
		}
		return convertView;
	}

	private TextView text(LinearLayout parent, int sp, int color) {
		TextView view = new TextView(context);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		// One line with an end ellipsis, so long titles or places are cut short and every text
		// line stays one line tall.
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);
		parent.addView(view);
		return view;
	}
}
