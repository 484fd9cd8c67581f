/*
 * Feeds an ExpandableListView from two parallel lists. Position i selects both the group entity
 * and the map at index i of child, and the list stored in that map under the group's pcode
 * supplies the children. getChildrenCount, getChild and getChildView all resolve children through
 * that lookup. Both view methods reuse recycled rows through holders kept as view tags.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solrifen.njau.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	List<UserHomeTownEntity> group;
	/**
	 * Indexed in step with group, so entry i must hold a list under the key
	 * group.get(i).getPcode().
	 */
	List<Map<String, List<UserHomeTownEntity>>> child;
	private Context context;
	private LayoutInflater mInflater;

	public MyExpandableListAdapter(Context context,
			List<UserHomeTownEntity> group,
			List<Map<String, List<UserHomeTownEntity>>> child) {
		this.group = group;
		this.child = child;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getUserHomeTownEntity(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Map<String,List<UserHomeTownEntity>> map = child.get(groupPosition);
		// Requires a list under the group's pcode in that group's map, and the count is that
		// list's size; for example, a list of 3 entities gives 3 child rows.
		return map.get(group.get(groupPosition).getPcode()).size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildView holder = null;
		if (convertView == null) {
			holder = new ChildView();
			// The holder is built only on first inflation and stored as the tag, so later calls
			// with a recycled row skip findViewById.
			convertView = mInflater.inflate(R.layout.activity_refelctandcomment_list_expandablegroup_item2, null);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			convertView.setTag(holder);
		} else {
			holder = (ChildView) convertView.getTag();
		}

		// The text is set only when the lookup finds an entity, and the lookup runs a second time
		// to read the name.
		if (getUserHomeTownEntity(groupPosition, childPosition) != null) {
			holder.tv1.setText(getUserHomeTownEntity(groupPosition,
					childPosition).getName());
		}

		convertView.setTag(holder);
		return convertView;
	}
	/**
	 * Returns null instead of throwing when the group's map has no list for its pcode or
	 * childPosition is past the list's end; for example, position 5 in a 5-item list gives null.
	 */
	public UserHomeTownEntity getUserHomeTownEntity(int groupPosition,int childPosition){
		UserHomeTownEntity parentEntity = group.get(groupPosition);
		Map<String, List<UserHomeTownEntity>> map = child.get(groupPosition);
		List<UserHomeTownEntity> childList = new ArrayList<UserHomeTownEntity>();
		childList = map.get(parentEntity.getPcode());
		UserHomeTownEntity entity = null; 
		if (childList!=null && childList.size()>childPosition) {
			entity = childList.get(childPosition);
		}
		return entity;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded ,
			 View convertView, ViewGroup parent) {

		ParentView holder = null;

		if (convertView == null) {
			holder = new ParentView();

			convertView = mInflater.inflate(R.layout.activity_refelctandcomment_list_expandablegroup_item1, null);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);

			convertView.setTag(holder);
		} else {
			holder = (ParentView) convertView.getTag();
		}
		
		// Only the first group gets the top-bar background and every later group uses the second
		// drawable. The background is set on every bind because rows are recycled across
		// positions.
		if (groupPosition == 0) {
			convertView.setBackgroundResource(R.drawable.com_list_1_topbar);
		} else {
			convertView.setBackgroundResource(R.drawable.com_list_2_topbar);
		}

		holder.tv1.setText(group.get(groupPosition).getName());
		
		convertView.setTag(holder);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	private static class ParentView {
		private TextView tv1;
	}

	private static class ChildView {
		private TextView tv1;
	}
}
