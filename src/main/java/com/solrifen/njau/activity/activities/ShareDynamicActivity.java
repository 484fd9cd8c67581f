/*
 * Lets the user write a comment of up to 100 counted characters and share an activity, a hot-chat
 * subject or a post through an HTTP call. onCreate reads the ids, the numeric type and shareType
 * from the intent. findView then sets the heading and prefills the text, and setListener wires the
 * buttons. The right button checks the length and sends message 117 to mHandler, which shows a
 * progress dialog, builds the parameters and posts to the service picked by shareType. The reply
 * comes back through onHttpRequestSuccess, which matches it against requestUrl and hands it to
 * sharePost to close the dialog, show the message and finish on success.
 */
package com.solrifen.njau.activity.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.ManyUtils;

import net.tsz.afinal.http.AjaxParams;

public class ShareDynamicActivity extends UMActivity {
	private Button leftBtn;
	private Button rightBtn;
	private TextView middleText;
	
	private String idPost="";//即动态值
	private String idActivity="";//活动值
	private String shareType = "";//分享到动态的判断
	private String idSubject="";//热聊Id
	private TextView shareTitle;
	
	
	private EditText shareContent;
	/**
	 * Shows the remaining character count and, when tapped, opens dialog 0 to clear the text.
	 */
	private Button delContent;//剩余可输入字数
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(0);
		}
	};
	View.OnClickListener leftClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	View.OnClickListener rightClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Over the limit the user only gets a toast; nothing is sent and the text is kept.
			if (ManyUtils.count(shareContent.getText().toString())>100) {
				Constants.showShortToast(ShareDynamicActivity.this, "您输入的内容超过100字");
			}else{
				Message msg = new Message();
				msg.what = 117;
				mHandler.sendMessage(msg);
			}
		}
	};
	TextWatcher tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Recomputed from the whole text on every change: 30 counted characters shows 70, and
			// past the limit the value goes negative, e.g. 104 shows -4.
			delContent.setText(String.valueOf(100-ManyUtils.count(shareContent.getText().toString())));
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private BaseApplication base;
	private int type = 0;
	/**
	 * Set just before each post and kept so the success callback can tell this request's reply
	 * from others.
	 */
	String requestUrl = ""; 
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 117://实现分享
				base.showProgressDialog(ShareDynamicActivity.this);
				AjaxParams params = new AjaxParams();
				// type is sent with every share, whatever the target.
				params.put("type", String.valueOf(type));
				params.put("comments", shareContent.getText().toString());
				// Any shareType other than "activity" or "subject", including the empty default,
				// shares a post by idPost.
				if ("activity".equals(shareType)) {
					params.put("idActivity", idActivity);
					requestUrl = "/sid/activityService"+"/vid/share?";
				}else if ("subject".equals(shareType)) {
					
					params.put("idSubject", idSubject);
					requestUrl = "/sid/subjectService"+"/vid/share";
				}else{
					params.put("idPost", idPost);
					requestUrl = "/sid/postService"+"/vid/share";
				}
				ShareDynamicActivity.this.post(requestUrl, params);
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		base = (BaseApplication)getApplication();
		setContentView(R.layout.dynamic_share);
		idPost = getIntent().getStringExtra("idPost");
		idSubject = getIntent().getStringExtra("idSubject");
		type = getIntent().getIntExtra("type", 0);
		// A missing idActivity or shareType becomes an empty string; idPost and idSubject are kept
		// as received and may be null.
		idActivity = getIntent().getStringExtra("idActivity")==null?"":getIntent().getStringExtra("idActivity");
		shareType = getIntent().getStringExtra("shareType")==null?"":getIntent().getStringExtra("shareType");
		findView();
		setListener();
	}
	
	private void findView() {
		leftBtn = (Button) findViewById(R.id.btn_topbar_left);
		rightBtn = (Button) findViewById(R.id.btn_topbar_right);
		middleText = (TextView) findViewById(R.id.txt_topbar_center);
		
		shareContent = (EditText) findViewById(R.id.share_detail_content);
		delContent = (Button) findViewById(R.id.delContent);
		
		leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
		rightBtn.setBackgroundResource(R.drawable.comment_titlebar_rightbtn);
		middleText.setText("分享");
		delContent.setText(String.valueOf(100));
		//分享到设置
		shareTitle = (TextView)findViewById(R.id.share_title);
		// Values 0 to 3 pick the heading; any other type leaves the layout's own text.
		switch (type) {
		case 0:
			shareTitle.setText("分享到动态");
			break;
		case 1:
			shareTitle.setText("分享到新浪微博");
			break;
		case 2:
			shareTitle.setText("分享到腾讯微博");
			break;
		case 3:
			shareTitle.setText("分享到人人网");
			break;
		default:
			break;
		}
		String content = getIntent().getStringExtra("njaudynamic_details_content_falg");
		if (content!=null&&content.length()>0) {
		// Prefilled text longer than 100 characters is cut to its first 100.
		if (content.length()>100) {
			shareContent.setText(content.substring(0, 100));
		}else{
			shareContent.setText(content);
		}
		}
	}
	private void setListener(){
		shareContent.addTextChangedListener(tw);
		delContent.setOnClickListener(btnClick);
		rightBtn.setOnClickListener(rightClick);
		leftBtn.setOnClickListener(leftClick);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		// The platform's managed-dialog mechanism creates this once and reuses it on later
		// showDialog(0) calls; confirming empties the input, which also resets the counter through
		// the watcher.
		case 0:
			result = new AlertDialog.Builder(this)
			.setMessage(getString(R.string.selected_clear_str))
			.setPositiveButton(getString(R.string.selected_clear_ok_str), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					shareContent.setText("");
				}
			})
			.setNegativeButton(getString(com.solrifen.service.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}
	
	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// Replies to other requests made through the base class are ignored here.
		if (url.equals(requestUrl)) {
			sharePost(state, msg);
		}
	}

	private void sharePost(String state, String msg){
		base.dismissProgressDialog();
		Constants.showLongToast(this, msg);
		// The message is shown whatever the state; only "1" closes the screen, otherwise the user
		// stays and can edit and retry.
		if ("1".equals(state)) {
			finish();
		}
	}
}
