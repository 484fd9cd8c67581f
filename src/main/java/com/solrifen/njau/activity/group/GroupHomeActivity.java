/*
 * Shows the user's circles as a grid and keeps it in step with the server. onCreate registers a
 * refresh receiver and starts a local read with DataWorkTask ID 102. That reply, in
 * DataTransmitResponse, fills the grid from the cache and then requests GET_MY_CIRCLES. The server
 * reply numbers each circle by position, replaces circles and saves a copy with ID 101. Later
 * reloads come from onRestart, when Constants.refreshCircleHomePage or fromCreate is set, and from
 * the broadcast.
 */
package com.solrifen.njau.activity.group;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.GroupHomeEntity;
import com.solrifen.njau.common.activity.MenuActivity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.common.data.localstorage.DataWorkTask;
import com.solrifen.njau.common.data.localstorage.LocalDataEntity;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.ManyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 圈子首页 (the "圈子" tab): a grid of the user's circles. The grid is first filled from the local
 * copy (DataWorkTask 102), then from the server, whose list replaces the local copy (101).
 */
public class GroupHomeActivity extends MenuActivity implements DataTransmit {

	private static final String GET_MY_CIRCLES = "/sid/circleService/vid/getMyCircleList";

	/**
	 * Read from the intent. When true, Back opens dialog 9 instead of closing the screen.
	 */
	private boolean isExit = false;
	// Set when the create screen was opened, so the grid reloads on return
	private boolean fromCreate = false;

	private GridView gridView;
	private GridAdapter adapter;
	private List<GroupHomeEntity> circles = new ArrayList<GroupHomeEntity>();
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or
	 * unregistering throws or the receiver leaks.
	 */
	private RefreshReceiver refreshReceiver = new RefreshReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_home);
		isExit = getIntent().getBooleanExtra("isExit", false);

		TextView title = (TextView) findViewById(R.id.com_title);
		title.setText("圈子");
		// INVISIBLE rather than GONE keeps the button's space, so the title stays where the layout
		// puts it.
		findViewById(R.id.com_title_back).setVisibility(View.INVISIBLE);
		Button create = (Button) findViewById(R.id.com_title_right);
		create.setText("创建");
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fromCreate = true;
				Intent intent = new Intent(GroupHomeActivity.this, GroupCreateActivity.class);
				intent.putExtra("type", "formHome");
				startActivity(intent);
			}
		});

		gridView = (GridView) findViewById(R.id.group_home_grid);
		// The empty view shows while circles has no entries, including before the cache reply
		// arrives.
		gridView.setEmptyView(findViewById(R.id.group_home_empty));
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupHomeActivity.this, GroupDetailActivity.class);
				// circles is the same field the adapter reads, so the tapped position maps to the
				// circle shown in that cell.
				intent.putExtra("idCircle", circles.get(position).getIdCircle());
				startActivity(intent);
			}
		});

		// Any broadcast with this action reloads from the server for as long as the activity
		// exists, including while it is stopped.
		registerReceiver(refreshReceiver, new IntentFilter("njauaction_refresh_circle_homepage"));
		// The cached grid first; the server's list follows in DataTransmitResponse
		new DataWorkTask().start(this, null, 102);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Both flags are cleared before the request, so one return triggers one reload.
		if (Constants.refreshCircleHomePage || fromCreate) {
			Constants.refreshCircleHomePage = false;
			fromCreate = false;
			get(GET_MY_CIRCLES);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	public void DataTransmitResponse(Serializable data, int requestID) {
		// Only the cache read (102) is handled here; any other request ID is ignored.
		if (requestID == 102) {
			// A null reply or a missing grid list keeps the current circles. The server request is
			// sent either way, so a first launch with no cache still loads.
			if (data != null && ((LocalDataEntity) data).getGridList() != null) {
				circles = ((LocalDataEntity) data).getGridList();
				adapter.notifyDataSetChanged();
			}
			get(GET_MY_CIRCLES);
		}
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// A state other than "1" or a parse error leaves the grid and the local copy untouched.
		if (url.equals(GET_MY_CIRCLES) && "1".equals(state)) {
			try {
				List<GroupHomeEntity> list = new GroupHomeEntity().setAll(new JSONObject(data), "list");
				// The grid order is kept in the local copy by indexNum
				for (int i = 0; i < list.size(); i++) {
					// For example, three circles in server order get indexNum 0, 1 and 2.
					list.get(i).setIndexNum(i);
				}
				circles = list;
				adapter.notifyDataSetChanged();
				// The save task gets a new ArrayList rather than circles itself, so the list the
				// adapter reads and the one being saved are separate objects.
				new DataWorkTask().start(this, new ArrayList<GroupHomeEntity>(list), 101);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Only dialog 9, the exit prompt, is built here; any other ID returns null.
		if (id != 9) {
			return null;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.tab_system_exit_title));
		builder.setMessage(getResources().getString(R.string.tab_system_exit_content));
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismissDialog(9);
				ManyUtils.exitIbuluo(GroupHomeActivity.this);
			}
		});
		builder.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismissDialog(9);
			}
		});
		return builder.create();
	}

	// As a tab, Back asks before leaving the app
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without isExit, Back goes to the superclass handler as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && isExit) {
			showDialog(9);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			get(GET_MY_CIRCLES);
		}
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return circles.size();
		}

		@Override
		public Object getItem(int position) {
			return circles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cell may be recycled, so image, name and badge are all set again below.
			if (convertView == null) {
				convertView = LayoutInflater.from(GroupHomeActivity.this).inflate(R.layout.activity_group_home_item, null);
			}
			GroupHomeEntity circle = circles.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.group_home_item_img);
			TextView name = (TextView) convertView.findViewById(R.id.group_home_item_name);
			TextView apply = (TextView) convertView.findViewById(R.id.group_home_item_apply);
			imageLoader.displayImage(circle.getImageCircle(), image, R.drawable.circle_ic_defaultavatar_list_100, roundOptions);
			name.setText(circle.getNameCircle());
			// Pending applications, shown to the creator
			String numApply = circle.getNumApply();
			// An empty or "0" count hides the badge with INVISIBLE, so the cell keeps its size.
			// For example, "3" shows 3.
			if (numApply.length() > 0 && !"0".equals(numApply)) {
				apply.setText(numApply);
				apply.setVisibility(View.VISIBLE);
			} else {
				apply.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
}
