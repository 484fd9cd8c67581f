/*
 * Backs the favourited-subjects list with a list that it shares by reference with the caller.
 * addMoreItem appends into that shared list, while addNewItem appends the current items onto the
 * given list and then switches to it. getView reuses row views through the MyView holder, loads
 * each poster image, and chooses a top, middle or bottom background by position.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.R;

import java.util.List;

public class UserCollectSubjectAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<UserSubjectEntity> all;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public UserCollectSubjectAdapter(Context _context, List<UserSubjectEntity> all, ImageLoader imageLoader, DisplayImageOptions options) {
		mInflater = LayoutInflater.from(_context);
		// Kept by reference, so later appends through addMoreItem also change the caller's list.
		this.all = all;
		this.context = _context;
		this.imageLoader = imageLoader;
		this.options = options;
	}
	
	/**
	 * A null or empty list adds nothing.
	 */
	public void addMoreItem(List<UserSubjectEntity> alls) {
		if (alls != null && alls.size() > 0) {
			int size = alls.size();
			for (int i = 0; i < size; i++) {
				this.all.add(alls.get(i));
			}
		}
	}
	
	/**
	 * For example, all [C, B] and newItem [E, D] leave the adapter on [E, D, C, B]. newItem must
	 * not be null, because it is added to and then kept.
	 */
	public void addNewItem(List<UserSubjectEntity> newItem) {
		UserSubjectEntity old;
		if (all != null && all.size() > 0) {
			int size = all.size();
			for (int i = 0; i < size; i++) {
				old = all.get(i);
				newItem.add(old);
			}
		}
		this.all = newItem;
	}
	
	@Override
	public int getCount() {
		return all != null ? all.size() : 0;
	}
	
	@Override
	public Object getItem(int arg0) {
		return all.get(arg0);
	}
	
	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}
	
	/**
	 * Takes a list index, not a ListView position that includes the header row.
	 */
	public String getIdSubject(int position) {
		return all.get(position).getIdSubject();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyView holder;
		// A new row view is inflated only when none is offered for reuse; reused rows keep their
		// holder in the view tag.
		if (convertView == null) {
			holder = new MyView();
			convertView = mInflater.inflate(2130903364, null);
			holder.movementPhoto = (ImageView) convertView.findViewById(R.id.common_movement_icon);
			holder.movementTitle = (TextView) convertView.findViewById(R.id.common_movement_title);
			holder.movementComment = (TextView) convertView.findViewById(R.id.common_movement_content);
			holder.movementCommentNo = (TextView) convertView.findViewById(R.id.common_movement_comment_no);
			convertView.setTag(holder);
		} else {
			holder = (MyView) convertView.getTag();
		}
		imageLoader.displayImage(all.get(position).getPosterUrl(), holder.movementPhoto, R.drawable.user_ic_subject_defaultavatar_list_100, options);
		holder.movementTitle.setText(all.get(position).getTitleSubject());
		holder.movementComment.setText(all.get(position).getDescSubject());
		holder.movementCommentNo.setText("评论数： " + all.get(position).getNumCommet());
		// Position 0 is checked first, so a list with one item uses the top background.
		if (position == 0) {
			convertView.setBackgroundResource(R.drawable.com_list_up);
		} else if (position == all.size() - 1) {
			convertView.setBackgroundResource(R.drawable.com_list_down);
		} else {
			convertView.setBackgroundResource(R.drawable.com_list_middle);
		}
		return convertView;
	}
	
	/**
	 * Caches the four child views of a row so that findViewById runs only when a row is inflated.
	 */
	static class MyView {
		ImageView movementPhoto;
		TextView movementTitle;
		TextView movementComment;
		TextView movementCommentNo;
	}
	
}
