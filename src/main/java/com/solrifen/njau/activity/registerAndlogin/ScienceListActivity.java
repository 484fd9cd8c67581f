/*
 * Fetches the department list once on start, shows the names, and returns the tapped row's code
 * and name. codes and names are filled in step from the same JSON entries, so one row position
 * indexes both, and the click handler relies on that.
 */
package com.solrifen.njau.activity.registerAndlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择学院: lists the departments of the user's school. A tap returns RESULT_OK with
 * scienceCode and scienceName; back returns nothing.
 */
public class ScienceListActivity extends UMActivity {

	private static final String DEPARTMENT_LIST_URL = "/sid/schoolService/vid/getDepartmentList";

	private BaseApplication base;
	private ListView scienceList;
	private final List<String> codes = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_science_list);
		base = (BaseApplication) getApplication();

		Button leftBtn = (Button) findViewById(R.id.science_list_left_btn);
		leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scienceList = (ListView) findViewById(R.id.science_list_view);
		scienceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("scienceCode", codes.get(position));
				data.putExtra("scienceName", names.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		base.showProgressDialog(this);
		get(DEPARTMENT_LIST_URL);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// Matched by URL because UMActivity delivers every request's answer here.
		if (url.equals(DEPARTMENT_LIST_URL)) {
			base.dismissProgressDialog();
			if ("1".equals(state)) {
				try {
					// The lists are cleared only once the "list" array has been read, so an answer
					// without that array leaves any earlier rows in place.
					JSONArray list = new JSONObject(data).getJSONArray("list");
					codes.clear();
					names.clear();
					for (int i = 0; i < list.length(); i++) {
						JSONObject jo = list.getJSONObject(i);
						// A null or missing field becomes an empty string, which keeps both lists
						// the same length; an empty code is returned as it is.
						codes.add(jo.isNull("codeDepartment") ? "" : jo.getString("codeDepartment"));
						names.add(jo.isNull("nameDepartment") ? "" : jo.getString("nameDepartment"));
					}
					// A new adapter over names shows the refreshed rows; the click handler reads
					// the same names list.
					scienceList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
