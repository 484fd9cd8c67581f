/*
 * Shows a single-choice list whose first row means no circle and whose other rows are the user's
 * circles, with the row matching "circleId" checked. The list is drawn at once from an empty
 * circle list and redrawn when getMyCircleList answers. A tap, the back button and the back key
 * all end through pick, which sets the result and finishes.
 */
package com.solrifen.njau.activity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.GroupHomeEntity;
import com.solrifen.njau.common.activity.UMActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Picks the circle a new post goes to: none or one of the user's circles, "circleId" checked.
 * Always answers with "schoolCode" = the circle id ("" = none); leaving keeps "circleId".
 */
public class CircleListActivity extends UMActivity {

	private static final String GET_MY_CIRCLES = "/sid/circleService/vid/getMyCircleList";

	/**
	 * Never null after onCreate: a missing extra becomes "", the same value that means no circle.
	 */
	private String circleId;
	private ListView listView;
	/**
	 * Starts empty, so the first draw shows only the no-circle row.
	 */
	private List<GroupHomeEntity> circles = new ArrayList<GroupHomeEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_circle_list);
		circleId = getIntent().getStringExtra("circleId") == null ? "" : getIntent().getStringExtra("circleId");

		Button back = (Button) findViewById(R.id.circle_list_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pick(circleId);
			}
		});
		listView = (ListView) findViewById(R.id.circle_list_view);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are shifted by one for the no-circle row, so row 2 is circles.get(1).
				pick(position == 0 ? "" : circles.get(position - 1).getIdCircle());
			}
		});
		showCircles();
		get(GET_MY_CIRCLES);
	}

	// Row 0 is "no circle"
	private void showCircles() {
		List<String> names = new ArrayList<String>();
		names.add("不发到圈子");
		// Worked case: circles A and B, with circleId equal to B's id, give three rows and checked
		// 2. With no match, row 0 stays checked.
		int checked = 0;
		for (GroupHomeEntity c : circles) {
			names.add(c.getNameCircle());
			// If two circles share the id, the later one ends up checked.
			if (c.getIdCircle().equals(circleId)) {
				checked = names.size() - 1;
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		listView.setItemChecked(checked, true);
	}

	private void pick(String idCircle) {
		Intent data = new Intent();
		data.putExtra("schoolCode", idCircle);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(GET_MY_CIRCLES) && "1".equals(state)) {
			try {
				// A reply that fails to parse is only logged and the earlier circles stay; the
				// list is redrawn either way.
				circles = new GroupHomeEntity().setAll(new JSONObject(data), "list");
			} catch (Exception e) {
				e.printStackTrace();
			}
			showCircles();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pick(circleId);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
