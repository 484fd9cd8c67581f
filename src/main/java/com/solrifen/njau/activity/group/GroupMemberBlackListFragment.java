/*
 * Shows a group's members in a pull-to-refresh list, one row per GroupMemberEntity, with avatar,
 * sex icon, name, department and per-row buttons. The member list, image loader and round display
 * options come in through the four-argument constructor. When the fragment is built with the
 * no-argument constructor, onCreate fills in the activity, application and shared ImageLoader
 * instead. onCreateView inflates the layout and finds the list view, and onStart then wraps the
 * members in a GroupMemberFragmentAdapter of type 1 and sets it on that list, so onCreateView must
 * have run before onStart.
 */
package com.solrifen.njau.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.friends.FriendTalkForListActivity;
import com.solrifen.njau.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public final class GroupMemberBlackListFragment extends  Fragment{
	private View view;
	private EditText edit;
	private Button search;
	/**
	 * Starts as an empty list, so a fragment built with the no-argument constructor shows no rows.
	 */
	private List<GroupMemberEntity> members = new ArrayList<GroupMemberEntity>();
	private PullToRefreshListView mPullToRefreshView;
	private GroupMemberFragmentAdapter myAdapter;
	private BaseApplication base;
	/**
	 * Passed to every displayImage call in the adapter.
	 */
	private DisplayImageOptions roundOptions;
	private ImageLoader imageLoader;
	/**
	 * Written to the saved state under "TestFragment:Content" and read back in onCreate when that
	 * key is present.
	 */
	private String mContent = "???";
	private Activity activity;

	public GroupMemberBlackListFragment() {
	}

	/**
	 * The application context is cast to BaseApplication, so the app's Application class must be a
	 * BaseApplication or this throws ClassCastException.
	 */
	public GroupMemberBlackListFragment(Activity act,
			List<GroupMemberEntity> mmembers, ImageLoader mimageLoader,
			DisplayImageOptions mroundOptions) {
		super();
		activity = act;
		members = mmembers;
		imageLoader = mimageLoader;
		roundOptions = mroundOptions;
		base = (BaseApplication) act.getApplicationContext();
	}

	/**
	 * Initialise the fragment
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made again by the fragment manager (no-argument constructor) when the activity is recreated
		if (activity == null) {
			// getActivity is non-null here because onCreate runs after the fragment is attached.
			activity = getActivity();
			base = (BaseApplication) activity.getApplicationContext();
			imageLoader = ImageLoader.getInstance();
		}

		if (savedInstanceState != null
				&& savedInstanceState.containsKey("TestFragment:Content")) {
			mContent = savedInstanceState.getString("TestFragment:Content");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with the activity's inflater and a null parent, so the container passed in is
		// not used and the layout root gets no layout params from it.
		view = LayoutInflater.from(activity).inflate(
				R.layout.com_groupmember, null);

		edit = (EditText) view.findViewById(R.id.acc_briefEdit);
		search = (Button) view.findViewById(R.id.user_button_search);
		search.setBackgroundResource(R.drawable.circle_bt_search);
		mPullToRefreshView = (PullToRefreshListView) view
				.findViewById(R.id.listView_activity);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("TestFragment:Content", mContent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the adapter is rebuilt and the list shows the current contents
		// of members each time the fragment becomes visible.
		fillView(members);
	}

	private void fillView(List<GroupMemberEntity> members) {
		// Type 1 is the mode in which only the sixin button is shown.
		myAdapter = new GroupMemberFragmentAdapter(members, 1);
		mPullToRefreshView.setAdapter(myAdapter);
	}

	/**
	 * Binds one member per row, and type picks the row mode. Type 1 shows sixin with creator and
	 * online icons. Type 2 adds a private-message icon that opens a chat, except on the current
	 * user's own row. Type 3 shows the manage button instead of sixin.
	 */
	public class GroupMemberFragmentAdapter extends BaseAdapter {
		/**
		 * Holder for the row's child views, found once when a row is inflated and kept as the
		 * row's tag so recycled rows skip findViewById.
		 */
		class MyView {
			ImageView img;
			ImageView userAdmin;
			TextView userName;
			TextView userInfo;
			ImageView userSex;
			ImageView userV;
			Button button;
			Button sixin;
			/**
			 * Set to the position only when the row is first inflated and not updated when the row
			 * is reused for another position.
			 */
			int flag = -1;
		}

		private LayoutInflater mInflater = null;
		private Context context;
		private List<GroupMemberEntity> all;
		private int type;

		public GroupMemberFragmentAdapter(List<GroupMemberEntity> mall, int mtype) {
			this.mInflater = LayoutInflater.from(activity);
			this.all = mall;
			this.type = mtype;
		}

		/**
		 * Returns 0 if all is null, because the exception from size() is caught and printed.
		 */
		public int getCount() {
			int count = 0;
			try {
				count = all.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		/**
		 * Gets an item pertaining to the "all" data payload
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int position) {
			return all.get(position);
		}

		/**
		 * Always returns 0
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Used by type 2 to tell whether a row is the current user's own entry.
		 */
		public String getCodeUser(int position) {
			return all.get(position).getCodeUser();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyView holder;
			// Final copy of the position for the click listeners below, which read the member when
			// clicked.
			final int point = position;
			// Rows are recycled, so any view property the branches below leave unset keeps the
			// value from the member the row showed before.
			if (convertView == null) {
				holder = new MyView();
				holder.flag = position;
				convertView = mInflater.inflate(
						R.layout.com_list_groupmember_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.user_img_userIcon);
				holder.userAdmin = (ImageView) convertView
						.findViewById(R.id.user_img_userAdmin);
				holder.userSex = (ImageView) convertView
						.findViewById(R.id.user_img_userSex);
				holder.userV = (ImageView) convertView
						.findViewById(R.id.user_img_multi);
				holder.userName = (TextView) convertView
						.findViewById(R.id.user_text_name);
				holder.userInfo = (TextView) convertView
						.findViewById(R.id.user_text_info);
				holder.button = (Button) convertView
						.findViewById(R.id.user_button_manage);
				holder.sixin = (Button) convertView
						.findViewById(R.id.user_button_sixin);
				convertView.setTag(holder);
			} else {
				holder = (MyView) convertView.getTag();
			}
			String userSex = all.get(point).getCodeSex();
			// "0" and "1" both select the boy images and "2" the girl ones. Any other value, such
			// as the empty string setAll stores for a missing codeSex, clears the sex icon and
			// shows the avatar with the default image.
			if ("1".equals(userSex) || "0".equals(userSex)) {
				holder.userSex.setImageResource(R.drawable.circle_ic_boy);
				// A non-empty avatar URL is loaded with the default avatar as placeholder; an
				// empty one sets the default avatar directly.
				if (all.get(point).getImageUser().length() > 0)
					imageLoader.displayImage(all.get(point).getImageUser(),
							holder.img,
							R.drawable.com_ic_defaultavatar_boy, roundOptions);
				else
					holder.img
							.setImageResource(R.drawable.com_ic_defaultavatar_boy);
			} else if ("2".equals(userSex)) {
				holder.userSex.setImageResource(R.drawable.circle_ic_girl);
				if (all.get(point).getImageUser().length() > 0)
					imageLoader.displayImage(all.get(point).getImageUser(),
							holder.img,
							R.drawable.com_ic_defaultavatar_girl, roundOptions);
				else
					holder.img
							.setImageResource(R.drawable.com_ic_defaultavatar_girl);
			} else {
				holder.userSex.setImageDrawable(null);
				if (all.get(point).getImageUser().length() > 0)
					imageLoader.displayImage(all.get(point).getImageUser(),
							holder.img,
							R.drawable.com_ic_defaultavatar_boy, roundOptions);
				else
					holder.img
							.setImageResource(R.drawable.com_ic_defaultavatar_boy);
			}
			holder.userName.setText(all.get(point).getNameUser());
			holder.userInfo.setText(all.get(point).getNameDepartment());

			// Manage the buttons displayed in the list
			String userStatus = all.get(point).getIsCircleCreator();
			// A creator ("1" in isCircleCreator) shows userV and only the top member icon.
			// Otherwise isOnline "1" or "0" picks member_1 or member_2 on top and the blacklist
			// drawable at the bottom, and any other isOnline value leaves the drawables as they
			// were.
			if (type == 1) {
				holder.sixin.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.GONE);
				String isOnline = all.get(point).getIsOnline();
				if (("1").equals(userStatus)) {
					holder.userV.setVisibility(View.VISIBLE);
					holder.sixin.setCompoundDrawablesWithIntrinsicBounds(0, 
							R.drawable.circle_ic_member_1, 0, 0);
				} else {
					holder.userV.setVisibility(View.INVISIBLE);
					if (("1").equals(isOnline)) {
						holder.sixin.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.circle_ic_member_1, 0,
								R.drawable.circle_bt_blacklist);
					} else if (("0").equals(isOnline)) {
						holder.sixin.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.circle_ic_member_2, 0,
								R.drawable.circle_bt_blacklist);
					}
					holder.sixin.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

						}
					});
				}
			} else if (type == 2) {
				holder.sixin.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.GONE);
				// No private message button for the current user's own entry
				if (base.getUserToken().equals(getCodeUser(position))) {
					holder.sixin.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.circle_ic_member_1, 0, 0);
				} else {
					// Creator rows get the userV badge; others hide it but keep its space
					// (INVISIBLE, not GONE).
					if (("1").equals(userStatus)) {
						holder.userV.setVisibility(View.VISIBLE);
					} else {
						holder.userV.setVisibility(View.INVISIBLE);
					}
					String isOnline = all.get(point).getIsOnline();
					// "1" and "0" pick the online or offline member icon, each with the
					// private-message drawable at the bottom; other values leave the drawables
					// unchanged.
					if (("1").equals(isOnline)) {
						holder.sixin.setCompoundDrawablesWithIntrinsicBounds(
								0, R.drawable.circle_ic_member_1, 0,
								R.drawable.circle_ic_privatemessage);
					} else if (("0").equals(isOnline)) {
						holder.sixin.setCompoundDrawablesWithIntrinsicBounds(
								0, R.drawable.circle_ic_member_2, 0,
								R.drawable.circle_ic_privatemessage);
					}
					// Passes the member's sex, code, name, icon URL and certify URL as extras to
					// the chat screen, then plays the right-to-left slide.
					holder.sixin.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context, FriendTalkForListActivity.class);
							intent.putExtra("sex", all.get(point).getCodeSex());
							intent.putExtra("talkCode", all.get(point).getCodeUser());
							intent.putExtra("talkName", all.get(point).getNameUser());
							intent.putExtra("talkIcon", all.get(point).getImageUser());
							intent.putExtra("userCertifyUrl", all.get(point).getUserCertifyUrl());
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.set_out_right_to_left, R.anim.set_in_right_to_left);
						}
					});
				}
			} else if (type == 3) {
				// "0" labels the manage button "解除"; "1" shows the admin icon and hides the
				// button; other values change neither.
				if (("0").equals(userStatus)) {
					holder.button.setText("解除");
				} else if (("1").equals(userStatus)) {
					holder.userAdmin.setVisibility(View.VISIBLE);
					holder.button.setVisibility(View.GONE);
				}
				holder.sixin.setVisibility(View.GONE);
				// Clears any compound drawables and applies the green background, whatever the
				// creator value.
				holder.button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.button.setBackgroundResource(R.drawable.circle_bt_green);
				holder.button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
			}
			holder.img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!base.getUserToken().equals(
							all.get(point).getCodeUser())) {
						
					}
				}
			});
			// Background depends on the row's position in the list
			if (position == 0) {
				// With three rows, position 0 gets com_list_up, 1 com_list_middle and 2
				// com_list_down. With a single row, position 0 is also the last, but the first
				// check wins, so it gets com_list_up.
				convertView.setBackgroundResource(R.drawable.com_list_up);
			} else if (position == all.size() - 1) {
				convertView.setBackgroundResource(R.drawable.com_list_down);
			} else {
				convertView.setBackgroundResource(R.drawable.com_list_middle);
			}
			return convertView;
		}
	}

}
