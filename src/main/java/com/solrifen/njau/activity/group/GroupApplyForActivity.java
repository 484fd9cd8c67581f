/*
 * Shows one circle's join applications and, for waiting ones, sends agree or refuse. onCreate
 * builds the list path from idCircle and the mode and requests it. onHttpRequestSuccess tells
 * replies apart by comparing the url with the two path fields: it either fills applies from "list"
 * or removes the handled row. ApplyAdapter draws straight from applies, and its buttons call
 * check, which stores the row in checking so the reply can remove it.
 */
package com.solrifen.njau.activity.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The applications to join a circle, for its creator. In: "idCircle"; "flagWhich" "2" lists the
 * handled applications, otherwise the waiting ones, each with agree and refuse.
 */
public class GroupApplyForActivity extends UMActivity {

	/**
	 * These paths carry query parameters built at run time, so they are fields rather than
	 * constants. Both start empty, so no reply url matches before a request is sent.
	 */
	private String GET_APPLIES = "";
	private String CHECK_APPLY = "";

	private BaseApplication base;
	/**
	 * True only when "flagWhich" is "2". It is fixed for the activity's life and decides both the
	 * type sent (2 or 1) and whether rows show a result or buttons.
	 */
	private boolean record;
	private ListView listView;
	/**
	 * Created at field initialisation. That works because it reads applies and record only when
	 * the list asks for rows.
	 */
	private ApplyAdapter adapter = new ApplyAdapter();
	private List<JSONObject> applies = new ArrayList<JSONObject>();
	// The row whose agree/refuse is on its way
	private JSONObject checking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_apply_for);
		base = (BaseApplication) getApplication();
		record = "2".equals(getIntent().getStringExtra("flagWhich"));
		String idCircle = getIntent().getStringExtra("idCircle");

		((TextView) findViewById(R.id.com_title)).setText(record ? "申请审核记录" : "申请列表");
		Button back = (Button) findViewById(R.id.com_title_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.group_apply_list);
		// The empty view stays visible while applies has no rows, including while the first
		// request is still pending.
		listView.setEmptyView(findViewById(R.id.group_apply_empty));
		listView.setAdapter(adapter);

		base.showProgressDialog(this);
		// A missing idCircle is sent as an empty value rather than "null". For example, idCircle
		// "12" in waiting mode gives ...getCircleApplyList?idCircle=12&type=1.
		GET_APPLIES = "/sid/circleService/vid/getCircleApplyList?idCircle=" + (idCircle == null ? "" : idCircle)
				+ "&type=" + (record ? "2" : "1");
		get(GET_APPLIES);
	}

	private void check(JSONObject apply, String action) {
		checking = apply;
		base.showProgressDialog(this);
		// The path carries the row's idApply and the action. For example, idApply "7" with agree
		// gives ...postCheckApply?idApply=7&action=agree, and the reply is matched against this
		// exact string.
		CHECK_APPLY = "/sid/circleService/vid/postCheckApply?idApply=" + apply.optString("idApply") + "&action=" + action;
		get(CHECK_APPLY);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(GET_APPLIES)) {
			base.dismissProgressDialog();
			// On a state other than "1", the dialog still closes and the list stays as it was.
			if ("1".equals(state)) {
				try {
					// Rows are appended one by one. A parse error part way keeps the rows already
					// added, and the adapter is notified either way.
					JSONArray list = new JSONObject(data).getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						applies.add(list.getJSONObject(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		} else if (url.equals(CHECK_APPLY)) {
			base.dismissProgressDialog();
			if ("1".equals(state)) {
				// Handled: off the waiting list, and the circle home shows the new counts
				applies.remove(checking);
				adapter.notifyDataSetChanged();
				// GroupHomeActivity.onRestart reads this shared flag, clears it and reloads its
				// grid from the server.
				Constants.refreshCircleHomePage = true;
			}
		}
	}

	private class ApplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return applies.size();
		}

		@Override
		public Object getItem(int position) {
			return applies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(GroupApplyForActivity.this).inflate(R.layout.activity_group_apply_for_item, null);
			}
			final JSONObject apply = applies.get(position);
			imageLoader.displayImage(apply.optString("iconUser"), (ImageView) convertView.findViewById(R.id.group_apply_item_icon),
					R.drawable.circle_ic_defaultavatar_list_100, circularOptions);
			((TextView) convertView.findViewById(R.id.group_apply_item_name)).setText(apply.optString("nameUser"));
			((TextView) convertView.findViewById(R.id.group_apply_item_text)).setText(apply.optString("applyText"));
			TextView result = (TextView) convertView.findViewById(R.id.group_apply_item_state);
			Button agree = (Button) convertView.findViewById(R.id.group_apply_item_agree);
			Button refuse = (Button) convertView.findViewById(R.id.group_apply_item_refuse);
			// In record mode, state "1" reads as agreed and any other value as refused; the agree
			// and refuse buttons are hidden.
			if (record) {
				result.setText("1".equals(apply.optString("state")) ? "已同意" : "已拒绝");
				result.setVisibility(View.VISIBLE);
				agree.setVisibility(View.GONE);
				refuse.setVisibility(View.GONE);
			} else {
				// Listeners are attached again on every call because the row may be recycled. Each
				// listener captures this row's own JSONObject, and remove(checking) later finds
				// that same object by identity, since JSONObject does not override equals.
				result.setVisibility(View.GONE);
				agree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						check(apply, "agree");
					}
				});
				refuse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						check(apply, "refuse");
					}
				});
			}
			return convertView;
		}
	}
}
