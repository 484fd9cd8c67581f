/*
 * Lets the user name a new place and creates it on the server at the position held in Constants.
 * The name field is prefilled from the intent. The confirm button posts the trimmed name with the
 * coordinates, and onHttpRequestSuccess copies the returned place's fields into the result and
 * finishes.
 */
package com.solrifen.njau.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Creates a new place at the current position. In: "nameLocation" (the name typed on the nearby
 * places screen). Out: "nameLocation", "idLocation", "latitude", "longitude".
 */
public class GroupCreateAddressActivity extends UMActivity {

	private static final String CREATE_POSITION = "/sid/locationService/vid/postCreatePosition";

	private BaseApplication base;
	private EditText nameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_create_address);
		base = (BaseApplication) getApplication();

		((TextView) findViewById(R.id.com_title)).setText("创建地点");
		Button back = (Button) findViewById(R.id.com_title_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nameEdit = (EditText) findViewById(R.id.create_address_name);
		String name = getIntent().getStringExtra("nameLocation");
		// A missing extra leaves the field empty instead of showing "null".
		nameEdit.setText(name == null ? "" : name);

		Button ok = (Button) findViewById(R.id.com_title_right);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nameLocation = nameEdit.getText().toString().trim();
				// The name is trimmed, so spaces alone are rejected with a toast and nothing is
				// posted.
				if (nameLocation.length() == 0) {
					CustomToast.ShowToast(GroupCreateAddressActivity.this, "请输入地点名称", Gravity.BOTTOM, 0, 50);
					return;
				}
				base.showProgressDialog(GroupCreateAddressActivity.this);
				AjaxParams params = new AjaxParams();
				params.put("nameLocation", nameLocation);
				// The coordinates are read from Constants when the button is tapped, not when the
				// screen opened, and are sent as decimal text.
				params.put("latitude", String.valueOf(Constants.LATITUDE));
				params.put("longitude", String.valueOf(Constants.LONGITUDE));
				post(CREATE_POSITION, params);
			}
		});
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(CREATE_POSITION)) {
			base.dismissProgressDialog();
			// On any other state the dialog closes and the screen stays open with no result set.
			// Backing out then gives the caller Android's default RESULT_CANCELED.
			if ("1".equals(state)) {
				try {
					JSONObject json = new JSONObject(data);
					Intent intent = new Intent();
					// optString returns "" for a missing key, so absent fields come back as empty
					// strings. latitude and longitude are returned as strings, not numbers.
					intent.putExtra("nameLocation", json.optString("nameLocation"));
					intent.putExtra("idLocation", json.optString("idLocation"));
					intent.putExtra("latitude", json.optString("latitude"));
					intent.putExtra("longitude", json.optString("longitude"));
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					// If data is not valid JSON, the error is printed and the screen stays open
					// with no result.
					e.printStackTrace();
				}
			}
		}
	}
}
