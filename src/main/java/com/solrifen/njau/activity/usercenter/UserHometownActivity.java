/*
 * Fetches the district list once on create, with a progress dialog up until the reply comes back,
 * then builds a two-level list: the reply's level "1" districts become the expandable groups and
 * every other district is filed under one of them as a child. Tapping a child writes its code and
 * name into UserInfoActivity's statics and finishes, so the caller reads the pick when it comes
 * back. The adapter field stays null until fillView runs, and the child-click listener is its only
 * reader.
 */
package com.solrifen.njau.activity.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择故乡: provinces with their cities. A picked city goes back through UserInfoActivity's
 * statics codeHometown and nameHometown.
 */
public class UserHometownActivity extends UMActivity {

	/**
	 * onHttpRequestSuccess matches the reply by comparing its url with this same constant, so the
	 * request path and the match always agree.
	 */
	private static final String GET_DISTRICT_LIST = "/sid/userCenterService/vid/getDistrictList";

	private Button titleLeft, titleRight;
	private TextView title;
	private ExpandableListView listView;
	private MyExpandableListAdapter adapter;
	private BaseApplication base;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_hometown);
		acceptCommentShowAble();
		base = (BaseApplication) getApplication();

		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleRight = (Button) findViewById(R.id.titleRight);
		title = (TextView) findViewById(R.id.title);
		listView = (ExpandableListView) findViewById(R.id.user_hometown_list);
		titleLeft.setBackgroundResource(R.drawable.pulish_ic_back_ttb);
		titleRight.setVisibility(View.GONE);
		title.setText("选择故乡");

		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The group and child positions of the tapped row index into the adapter's data. A
				// null answer leaves the screen open, but the click is still reported as handled.
				UserHomeTownEntity city = adapter.getUserHomeTownEntity(groupPosition, childPosition);
				if (city != null) {
					UserInfoActivity.codeHometown = city.getPcode();
					UserInfoActivity.nameHometown = city.getName();
					finish();
				}
				return true;
			}
		});

		// The dialog is closed in onHttpRequestSuccess as soon as the district reply arrives,
		// whatever its state.
		base.showProgressDialog(this);
		get(GET_DISTRICT_LIST);
	}

	/**
	 * Level "1" districts are the groups; every other district is a child of the one its
	 * codeParent names. Each entity's pcode is its own code, which keys its children.
	 */
	private void fillView(List<ProvinceList> districts) {
		// group and child are parallel lists. Entry i of child is a one-key map from group i's
		// code to that group's city list.
		List<UserHomeTownEntity> group = new ArrayList<UserHomeTownEntity>();
		List<Map<String, List<UserHomeTownEntity>>> child = new ArrayList<Map<String, List<UserHomeTownEntity>>>();
		// group code -> its cities; the same lists sit in the adapter's child maps
		Map<String, List<UserHomeTownEntity>> cities = new HashMap<String, List<UserHomeTownEntity>>();
		for (ProvinceList p : districts) {
			// Comparing the string "1" against the level also handles a null level, which is
			// treated as not a group.
			if ("1".equals(p.getLevDistrict())) {
				group.add(entity(p));
				List<UserHomeTownEntity> list = new ArrayList<UserHomeTownEntity>();
				cities.put(p.getCodeDistrict(), list);
				Map<String, List<UserHomeTownEntity>> map = new HashMap<String, List<UserHomeTownEntity>>();
				map.put(p.getCodeDistrict(), list);
				child.add(map);
			}
		}
		// A second pass is needed because a child may come before its group in the reply. A
		// district whose codeParent is not a group's code is dropped, for example one under a
		// level-2 district.
		for (ProvinceList p : districts) {
			List<UserHomeTownEntity> list = cities.get(p.getCodeParent());
			if (!"1".equals(p.getLevDistrict()) && list != null) {
				list.add(entity(p));
			}
		}
		adapter = new MyExpandableListAdapter(this, group, child);
		listView.setAdapter(adapter);
	}

	/**
	 * pcode is set to the district's own code, not its parent's code.
	 */
	private static UserHomeTownEntity entity(ProvinceList p) {
		UserHomeTownEntity e = new UserHomeTownEntity();
		e.setName(p.getNameDistrict());
		e.setPcode(p.getCodeDistrict());
		return e;
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// If the state is not "1", or parsing throws, no adapter is set and the list stays empty.
		if (url.equals(GET_DISTRICT_LIST)) {
			base.dismissProgressDialog();
			if ("1".equals(state)) {
				try {
					fillView(ProvinceList.getProvince(new JSONObject(data)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
