package com.solrifen.njau.activity.usercenter;

import android.os.Bundle;

import com.solrifen.njau.activity.movement.MovementListActivity;

/**
 * 我的活动: the activities the user has joined, listed as MovementListActivity lists the campus ones.
 */
public class UserMovementActivity extends MovementListActivity {

	/**
	 * Set by MovementDetailActivity when the user joins or quits an activity; the list is then
	 * reloaded on return.
	 */
	public static boolean quit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		acceptCommentShowAble();
		quit = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (quit) {
			quit = false;
			get(getMovementList);
		}
	}

	@Override
	protected String title() {
		return "我的活动";
	}

	@Override
	protected String listUrl(String pageType) {
		return "/sid/activityService/vid/getMyActivityList?pageType=" + pageType;
	}
}
