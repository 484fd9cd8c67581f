/*
 * Runs the @-mention search. onCreate fills the box from the intent and searches at once; each
 * search sends the trimmed box text as "key" to the atFind service, and each successful reply
 * replaces the list's adapter. The back button finishes without setting a result.
 */
package com.solrifen.njau.activity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.AtListEntity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.SearchEdittext;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Finds someone to @-mention by name ("key" prefills the search, which runs at once). A tap
 * returns the name as "atName"; leaving without a tap returns no data.
 */
public class AtSearchActivity extends UMActivity {

	/**
	 * This is both the request path and the string that onHttpRequestSuccess compares the reply
	 * url against, so the two uses must stay the same string.
	 */
	private static final String AT_FIND = "/sid/atService/vid/atFind?key=";

	private SearchEdittext keyEdit;
	private ListView listView;
	private AtListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_at_search);

		Button back = (Button) findViewById(R.id.at_search_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		keyEdit = (SearchEdittext) findViewById(R.id.at_search_key);
		String key = getIntent().getStringExtra("key");
		// A missing extra becomes an empty box, so the first search sends an empty key.
		keyEdit.setText(key == null ? "" : key);
		findViewById(R.id.at_search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		listView = (ListView) findViewById(R.id.at_search_list);
		listView.setEmptyView(findViewById(R.id.at_search_empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// adapter is always set here, because rows to tap exist only after a reply has
				// installed it.
				data.putExtra("atName", adapter.getAtName(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Searches right away with whatever key the intent gave.
		search();
	}

	private void search() {
		AjaxParams params = new AjaxParams();
		// Surrounding spaces are cut, so " ann " and "ann" search alike.
		params.put("key", keyEdit.getText().trim());
		get(AT_FIND, params);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// Only a state of "1" counts as a usable reply; any other state leaves the list as it was.
		if (url.equals(AT_FIND) && "1".equals(state)) {
			try {
				adapter = new AtListAdapter(this, AtListEntity.getAllAtList(new JSONObject(data), "list"));
				listView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
