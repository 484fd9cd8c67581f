/*
 * Shows the circles of one category as a list and opens a circle's detail screen on tap. onCreate
 * sets up the title and list, then requests the category's circles. onHttpRequestSuccess parses
 * the reply into circles and attaches a CircleAdapter, which reads its rows straight from that
 * field. The list has no adapter until a successful reply, so the empty view set in onCreate shows
 * until then.
 */
package com.solrifen.njau.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.GroupHomeEntity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The circles of one category ("nameCat" title, "codeCat"; "-1" = 热门圈子, the busiest circles).
 */
public class GroupTypeDetailActivity extends UMActivity {

	/**
	 * Built in onCreate from the category code and kept so onHttpRequestSuccess can tell this
	 * reply from others by exact string equality.
	 */
	private String GET_CIRCLES = "";

	private BaseApplication base;
	private ListView listView;
	/**
	 * Replaced wholesale by the parsed reply, not appended to; the adapter and the click listener
	 * both index into whatever list this field holds at the time.
	 */
	private List<GroupHomeEntity> circles = new ArrayList<GroupHomeEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_type_detail);
		base = (BaseApplication) getApplication();

		String nameCat = getIntent().getStringExtra("nameCat");
		String codeCat = getIntent().getStringExtra("codeCat");
		((TextView) findViewById(R.id.com_title)).setText(nameCat == null ? "" : nameCat);
		Button back = (Button) findViewById(R.id.com_title_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.group_type_list);
		// Shown while the list has no adapter or an empty one, which covers both the wait for the
		// reply and a category with no circles.
		listView.setEmptyView(findViewById(R.id.group_type_empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupTypeDetailActivity.this, GroupDetailActivity.class);
				// The position indexes circles directly because this list has no header rows.
				intent.putExtra("idCircle", circles.get(position).getIdCircle());
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open, R.anim.activity_none);
			}
		});

		// Dismissed in onHttpRequestSuccess, and only when the reply URL matches GET_CIRCLES.
		base.showProgressDialog(this);
		// A missing codeCat becomes an empty query value rather than the text "null".
		GET_CIRCLES = "/sid/circleService/vid/getCircleListByCat?codeCat=" + (codeCat == null ? "" : codeCat);
		get(GET_CIRCLES);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// Replies to other requests made through the base class also arrive here and are ignored.
		if (url.equals(GET_CIRCLES)) {
			base.dismissProgressDialog();
			// Any other state leaves the list without an adapter, so the empty view stays shown.
			if ("1".equals(state)) {
				try {
					circles = new GroupHomeEntity().setAll(new JSONObject(data), "list");
				} catch (Exception e) {
					e.printStackTrace();
					// On a parse failure the empty view is hidden, so the screen shows only the
					// toast rather than the usual no-circles view.
					listView.getEmptyView().setVisibility(View.GONE);
					Toast.makeText(this, "圈子加载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// A new adapter is made for each successful reply and reads the circles field that
				// was just reassigned.
				listView.setAdapter(new CircleAdapter());
			}
		}
	}

	// Rows as in the user's circle list (group_home_list_item)
	private class CircleAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(GroupTypeDetailActivity.this).inflate(R.layout.group_home_list_item, null);
			}
			GroupHomeEntity circle = circles.get(position);
			imageLoader.displayImage(circle.getImageCircle(), (ImageView) convertView.findViewById(R.id.circle_content_info_img),
					R.drawable.circle_ic_defaultavatar_list_100, roundOptions);
			// INVISIBLE rather than GONE, so the apply-count and distance views still take up
			// their space in the shared row layout.
			convertView.findViewById(R.id.groupApplyNo).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.groupDistance).setVisibility(View.INVISIBLE);
			((TextView) convertView.findViewById(R.id.circle_content_info_name)).setText(circle.getNameCircle());
			((TextView) convertView.findViewById(R.id.circle_content_info_detail)).setText(circle.getDescCircle());
			((TextView) convertView.findViewById(R.id.groupTie)).setText(getString(R.string.circle_post_title) + " " + circle.getNumPost());
			((TextView) convertView.findViewById(R.id.groupJinghua)).setText("精华  " + circle.getNumEssence());
			((TextView) convertView.findViewById(R.id.groupChengyuan)).setText(getString(R.string.circle_member_title) + " " + circle.getNumMember());
			return convertView;
		}
	}
}
