/*
 * Supplies the avatar cells for a list of visitors, inflating man_line rows and recycling them
 * through a holder stored as the row's tag. Each cell picks its default avatar from the visitor's
 * sex code and shows a certification badge when the visitor has a certificate URL. The adapter
 * keeps a reference to the caller's list rather than a copy, so its count and its rows follow that
 * list.
 */
package com.solrifen.njau.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.UserEntity;

import java.util.List;

public class GroupHomeVisitorAdapter extends BaseAdapter {

	private ImageLoader imageLoader ;
	private DisplayImageOptions roundOptions; 
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	private Context mContext;
	private List<UserEntity> visitors;

	public GroupHomeVisitorAdapter(Context context,
			List<UserEntity> visitorList,ImageLoader imageLoader,DisplayImageOptions options,DisplayImageOptions roundOptions) {
		this.mContext = context;
		this.imageLoader = imageLoader;
		this.roundOptions = roundOptions;
		this.options = options;
		mInflater = LayoutInflater.from(mContext);
		visitors = visitorList;
	}

	@Override
	public int getCount() {
		return this.visitors.size();
	}

	@Override
	public Object getItem(int position) {
		return this.visitors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they are stable only while the list order stays the
		// same.
		return position;
	}

	/**
	 * Maps a position, such as a clicked cell, back to that visitor's user code.
	 */
	public String getVisitorId(int position)
	{
		return visitors.get(position).getCodeUser();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 重用view
		MyView2 holder;
		// Only a new row is inflated and searched for its child views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new MyView2();
			convertView = mInflater.inflate(R.layout.man_line, null);

			holder.iv = (ImageView) convertView.findViewById(R.id.man_line_avatar);
			holder.userV=(ImageView)convertView.findViewById(R.id.group_member_item_v);
			convertView.setTag(holder);
		} else{
			holder = (MyView2) convertView.getTag();
		}

		
		// A "more" entry loads an empty URL, so only its fixed image shows. Code "2" falls back to
		// the girl default avatar, while "1" and any other code fall back to the boy default
		// avatar.
		if ("more".equals(this.visitors.get(position).getCodeSex())) {
			imageLoader.displayImage("", holder.iv,R.drawable.dynamic_avatar_more_normal, roundOptions);
		} else if("1".equals(this.visitors.get(position).getCodeSex())) {
			imageLoader.displayImage(visitors.get(position).getIconUser(), holder.iv,R.drawable.com_ic_defaultavatar_boy, roundOptions);
		} else if("2".equals(this.visitors.get(position).getCodeSex())){
			imageLoader.displayImage(visitors.get(position).getIconUser(), holder.iv,R.drawable.com_ic_defaultavatar_girl, roundOptions);
		} 
		else
		{
			imageLoader.displayImage(visitors.get(position).getIconUser(), holder.iv,R.drawable.com_ic_defaultavatar_boy, roundOptions);	
		}

		// Visibility is set in both branches because a recycled row may still carry the previous
		// visitor's badge; INVISIBLE keeps the badge's space in the row.
		if(this.visitors.get(position).getUserCertifyUrl().length()>0)
		{
			holder.userV.setVisibility(View.VISIBLE);
			imageLoader.displayImage(visitors.get(position).getUserCertifyUrl(), holder.userV,-1, options);
		}
		else
		{
			holder.userV.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Caches the avatar view and the badge view of one row, so getView avoids repeated
	 * findViewById calls.
	 */
	class MyView2 {
		ImageView iv;
		ImageView userV;
	}

}
