/*
 * Lists the users returned by the server path given as "requestUrl", under the title given as
 * "title". onCreate builds the list over an empty users field, shows the progress dialog and sends
 * the request. The reply for that path dismisses the dialog; when its state is "1", it swaps in
 * the parsed users and refreshes the adapter, which reads the field on every call.
 */
package com.solrifen.njau.activity.activities;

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

import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.UserEntity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The people behind a feed card's or a post's "more" tile: the users the server path
 * "requestUrl" lists ("title", default 参与者). A tap opens the user's page.
 */
public class DynamicEntrantActivity extends UMActivity {

	/**
	 * Also serves as the key that onHttpRequestSuccess matches reply urls against, so replies to
	 * other requests are ignored.
	 */
	private String requestUrl;
	private BaseApplication base;
	/**
	 * Starts empty, so the list shows no rows until the reply arrives.
	 */
	private List<UserEntity> users = new ArrayList<UserEntity>();
	private UserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dynamic_entrant);
		// The cast throws ClassCastException unless the app's Application object is a
		// BaseApplication.
		base = (BaseApplication) getApplication();

		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.dynamic_entrant_title)).setText(title == null ? "参与者" : title);
		Button back = (Button) findViewById(R.id.dynamic_entrant_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.dynamic_entrant_list);
		adapter = new UserAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DynamicUtil.startActivity(DynamicEntrantActivity.this, users.get(position).getCodeUser());
			}
		});

		requestUrl = getIntent().getStringExtra("requestUrl");
		// The dialog is dismissed by the reply to requestUrl, whatever its state, or by any
		// request failure.
		base.showProgressDialog(this);
		get(requestUrl);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(requestUrl)) {
			base.dismissProgressDialog();
			if ("1".equals(state)) {
				try {
					// On a parse failure the exception is only logged and the old users stay; the
					// refresh below runs either way.
					users = DynamicUtil.resolveAllUser(new JSONObject(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onHttpRequestFailure(Object obj, String url, Throwable t, int errorNo, String strMsg) {
		super.onHttpRequestFailure(obj, url, t, errorNo, strMsg);
		// Dismisses the dialog on any failing request, not only the one to requestUrl.
		base.dismissProgressDialog();
	}

	// Avatar and name (rows of the home board columns)
	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the outer users field on each call, so a reassignment shows once
			// notifyDataSetChanged runs.
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DynamicEntrantActivity.this).inflate(R.layout.activity_selected_item, null);
				// Hidden once when the row is made; recycled rows keep it hidden.
				convertView.findViewById(R.id.selected_item_desc).setVisibility(View.GONE);
			}
			UserEntity user = users.get(position);
			// A codeSex of "2" picks the girl placeholder avatar; any other value, "" included,
			// picks the boy one.
			imageLoader.displayImage(user.getIconUser(), (ImageView) convertView.findViewById(R.id.selected_item_img),
					"2".equals(user.getCodeSex()) ? R.drawable.com_ic_defaultavatar_girl : R.drawable.com_ic_defaultavatar_boy, roundOptions);
			((TextView) convertView.findViewById(R.id.selected_item_title)).setText(user.getNameUser());
			return convertView;
		}
	}
}
