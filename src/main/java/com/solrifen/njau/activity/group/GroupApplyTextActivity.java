/*
 * Either forwards to the application list or lets the user write and post a join application. With
 * flagWhich "1" or "2", onCreate starts GroupApplyForActivity with the same extras and finishes
 * before any layout is set. Otherwise it builds the form, and the send button posts idCircle and
 * the trimmed text to APPLY. On state "1", onHttpRequestSuccess shows the server's message,
 * returns ApplyOk and closes.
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

import net.tsz.afinal.http.AjaxParams;

/**
 * The application to join a circle that needs approval. In: "idCircle", "flagWhich" ("0" or none:
 * write and send the application, result "ApplyOk" = "1"; "1" the circle's applications, "2" the
 * handled ones: both are the list of GroupApplyForActivity, which this hands over to).
 */
public class GroupApplyTextActivity extends UMActivity {

	private static final String APPLY = "/sid/circleService/vid/postApplyCircle";

	private BaseApplication base;
	private String idCircle = "";
	private EditText applyEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing idCircle becomes "", so the post sends an empty value rather than null.
		idCircle = getIntent().getStringExtra("idCircle") == null ? "" : getIntent().getStringExtra("idCircle");
		String flagWhich = getIntent().getStringExtra("flagWhich");
		if ("1".equals(flagWhich) || "2".equals(flagWhich)) {
			Intent intent = new Intent(this, GroupApplyForActivity.class);
			intent.putExtra("idCircle", idCircle);
			intent.putExtra("flagWhich", flagWhich);
			startActivity(intent);
			defaultFinish();
			// Returning here skips the window feature, the layout and the listeners, none of which
			// a forwarding launch needs.
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_apply_text);
		base = (BaseApplication) getApplication();
		// Leaving unsent still hands back an Intent (GroupIntroduceActivity reads it unchecked)
		setResult(RESULT_CANCELED, new Intent());

		((TextView) findViewById(R.id.com_title)).setText("申请加入");
		Button back = (Button) findViewById(R.id.com_title_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		applyEdit = (EditText) findViewById(R.id.group_apply_text_edit);

		Button send = (Button) findViewById(R.id.com_title_right);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = applyEdit.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces counts as empty and no
				// request is sent.
				if (text.length() == 0) {
					CustomToast.ShowToast(GroupApplyTextActivity.this, "请填写申请理由", Gravity.BOTTOM, 0, 50);
					return;
				}
				// This dialog is dismissed in onHttpRequestSuccess when the APPLY reply arrives.
				base.showProgressDialog(GroupApplyTextActivity.this);
				AjaxParams params = new AjaxParams();
				params.put("idCircle", idCircle);
				params.put("applyText", text);
				post(APPLY, params);
			}
		});
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(APPLY)) {
			base.dismissProgressDialog();
			// On any other state the dialog closes but the form stays with its text, so the user
			// can send again; the result stays RESULT_CANCELED.
			if ("1".equals(state)) {
				// The server's message is toasted only when it is non-empty.
				if (msg.length() > 0) {
					CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 50);
				}
				Intent intent = new Intent();
				intent.putExtra("ApplyOk", "1");
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
