/*
 * Loads the circle categories from the server and returns the one the user taps. onCreate sets
 * single-choice mode and the click listener, then requests GET_CATS. onHttpRequestSuccess fills
 * the parallel names and codes lists, attaches an ArrayAdapter over names and checks the entry
 * matching the groupType extra.
 */
package com.solrifen.njau.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks a circle category. In: "groupType" (the current category name, checked). Out: "nameCat",
 * "codeCat".
 */
public class GroupSortActivity extends UMActivity {

	private static final String GET_CATS = "/sid/circleService/vid/getCircleCatList";

	private BaseApplication base;
	private ListView listView;
	/**
	 * names and codes are parallel lists: index i of each comes from the same "list" element, so
	 * one position picks a matching name and code.
	 */
	private List<String> names = new ArrayList<String>();
	private List<String> codes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_sort);
		base = (BaseApplication) getApplication();

		((TextView) findViewById(R.id.com_title)).setText("圈子分类");
		Button back = (Button) findViewById(R.id.com_title_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.group_sort_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("nameCat", names.get(position));
				intent.putExtra("codeCat", codes.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		base.showProgressDialog(this);
		get(GET_CATS);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(GET_CATS)) {
			base.dismissProgressDialog();
			// On any other state the dialog closes and no adapter is set, so the list stays empty
			// and cannot be tapped.
			if ("1".equals(state)) {
				try {
					JSONArray list = new JSONObject(data).getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject cat = list.getJSONObject(i);
						// optString gives "" for a missing key, so both lists always grow together
						// and stay the same length.
						names.add(cat.optString("nameCat"));
						codes.add(cat.optString("codeCat"));
					}
				} catch (Exception e) {
					// A parse error part way keeps the categories already read; the adapter below
					// is still attached with them.
					e.printStackTrace();
					Toast.makeText(this, "分类加载失败", Toast.LENGTH_SHORT).show();
				}
				listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
				// The category the create form has now
				int current = names.indexOf(getIntent().getStringExtra("groupType"));
				// indexOf returns -1 when the extra is missing or matches no name, and then
				// nothing is checked. With duplicate names, the first match is checked.
				if (current >= 0) {
					listView.setItemChecked(current, true);
				}
			}
		}
	}
}
