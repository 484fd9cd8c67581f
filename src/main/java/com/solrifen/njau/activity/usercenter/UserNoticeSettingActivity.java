/*
 * Shows six notification switches, loads their current "0"/"1" values from the user-center service
 * on start, and saves all six values whenever one switch is toggled. onCreate runs findView,
 * addListener and getData in that order, so the listeners are attached before the load reply calls
 * fillView. The six flag strings are the shared state. A listener flips one flag, records which
 * one in bound and the direction in flag, then posts the whole set. The save reply either confirms
 * the change or restores it through revertToggle. bound and flag hold a single field, so only the
 * latest toggle is tracked.
 */
package com.solrifen.njau.activity.usercenter;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.common.widget.Switch;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.ManyUtils;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/*
 * 消息接收设置Activity
 */

public class UserNoticeSettingActivity extends UMActivity {
	private Button titleLeft;
	private Button titleRight;
	private TextView title;
	
	private Switch comment;
	private Switch at;
	private Switch forward;
	private Switch group_dynamic;
	private Switch group_post;
	private Switch group_recommend;
	/**
	 * Each flag holds "1" (on), "0" (off), or "" before loading or when the server returns null;
	 * "" matches neither listener test, so toggling a switch whose flag is "" sends no save.
	 */
	private String flagComment = "";
	private String flagAt = "";
	private String flagForward = "";
	private String flagCircleFeed = "";
	private String flagCircleAnnounce = "";
	private String flagNewPost = "";
	/**
	 * Name of the flag changed by the latest toggle, matched by name in revertToggle and in the
	 * save reply handler.
	 */
	private String bound = "";
	/**
	 * Direction of the pending toggle: 1 switched on, 2 switched off, 0 nothing pending; set by
	 * the listeners and cleared by the save reply or revertToggle.
	 */
	private int flag = 0;
	private BaseApplication base;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercenter_notice_view);
		acceptCommentShowAble();

		base = (BaseApplication) getApplication();
		findView();
		addListener();
		// Runs after addListener, so fillView's setChecked calls reach the listeners; the flags
		// already match, so those calls post nothing.
		getData();
	}
	//网络请求获取消息接收设置
		private void getData(){
			// Dismissed in onHttpRequestSuccess when the reply for this URL arrives.
			base.showProgressDialog(this);
			get("/sid/userCenterService/vid/getNotifyrecInfo");
		}
		private void getDataUpdate(){
			base.showProgressDialog(this);
			// All six flags are posted, not only the toggled one, so the server receives the new
			// value together with the others as last loaded.
			AjaxParams params = new AjaxParams();
			params.put("flagComment",flagComment);
			params.put("flagAt",flagAt);
			params.put("flagForward",flagForward);
			params.put("flagCircleFeed",flagCircleFeed);
			params.put("flagCircleAnnounce",flagCircleAnnounce);
			params.put("flagNewPost",flagNewPost);
			post("/sid/userCenterService/vid/saveNotifyrecSet",params);
		}
	private void findView() {
		titleLeft = (Button) findViewById(R.id.title_left);
		titleRight = (Button) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);

		comment= (Switch) findViewById(R.id.comment_switch);
		at= (Switch) findViewById(R.id.at_switch);
		forward= (Switch) findViewById(R.id.forward_switch);
		group_dynamic= (Switch) findViewById(R.id.dynamic_switch);
		group_post= (Switch) findViewById(R.id.group_post_switch);
		group_recommend= (Switch) findViewById(R.id.group_recommend_switch);
		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		titleRight.setBackgroundResource(R.drawable.com_ic_home_ttb_btn);
		title.setText(this.getString(R.string.notice_setting_title));
	}
	/**
	 * 数值填充
	 */
	private void fillView() {
		// "0" unchecks and "1" checks; any other value, including "", leaves the switch in its
		// current state.
		if("0".equals(flagComment)){
			comment.setChecked(false);
		}else if("1".equals(flagComment)){
			comment.setChecked(true);
		}

		if("0".equals(flagAt)){
			at.setChecked(false);
		}else if("1".equals(flagAt)){
			at.setChecked(true);
		}

		if("0".equals(flagForward)){
			forward.setChecked(false);
		}else if("1".equals(flagForward)){
			forward.setChecked(true);
		}

		if("0".equals(flagCircleFeed)){
			group_dynamic.setChecked(false);
		}else if("1".equals(flagCircleFeed)){
			group_dynamic.setChecked(true);
		}

		if("0".equals(flagCircleAnnounce)){
			group_post.setChecked(false);
		}else if("1".equals(flagCircleAnnounce)){
			group_post.setChecked(true);
		}

		if("0".equals(flagNewPost)){
			group_recommend.setChecked(false);
		}else if("1".equals(flagNewPost)){
			group_recommend.setChecked(true);
		}
	}

	/**
	 * Restores the flag of the last toggle when the server keeps the old value, and fillView
	 * turns its switch back. The flag is set first, so the switch's listener sees no change and
	 * sends no save.
	 */
	private void revertToggle() {
		// 0 means no toggle is pending, for example when a listener saw no change, so there is
		// nothing to restore.
		if (flag == 0) {
			return;
		}
		// flag 1 means the switch was turned on, so the old value is "0"; flag 2 restores "1".
		String old = flag == 1 ? "0" : "1";
		flag = 0;
		if ("flagComment".equals(bound)) {
			flagComment = old;
		} else if ("flagAt".equals(bound)) {
			flagAt = old;
		} else if ("flagForward".equals(bound)) {
			flagForward = old;
		} else if ("flagCircleFeed".equals(bound)) {
			flagCircleFeed = old;
		} else if ("flagCircleAnnounce".equals(bound)) {
			flagCircleAnnounce = old;
		} else if ("flagNewPost".equals(bound)) {
			flagNewPost = old;
		}
		fillView();
	}

	private void addListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserNoticeSettingActivity.this.finish();
			}
		});

		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManyUtils.toHome();
			}
		});

		// Each listener follows this pattern: it posts only when the stored flag is the opposite
		// of the new state. Example: checking the switch while flagComment is "0" sets flagComment
		// to "1", flag to 1, and posts; setChecked(true) while it is already "1" does nothing.
		comment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// bound is assigned even when no save follows, so it always names the switch
				// touched last.
				bound = "flagComment";
				if(isChecked){
					if("0".equals(flagComment)){
						flagComment = "1";
						flag = 1;
						getDataUpdate();
					}
				}else{
					if("1".equals(flagComment)){
						flagComment = "0";
						flag = 2;
						getDataUpdate();
					}
				}
			}
		});
		// Same pattern as the comment switch, for flagAt.
		at.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bound = "flagAt";
				if(isChecked){
					if("0".equals(flagAt)){
						flagAt = "1";
						flag = 1;
						getDataUpdate();
					}
				}else{
					if("1".equals(flagAt)){
						flagAt = "0";
						flag = 2;
						getDataUpdate();
					}
				}
			}
		});
		// Same pattern, for flagForward.
		forward.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bound = "flagForward";
				if(isChecked){
					if("0".equals(flagForward)){
						flagForward = "1";
						flag = 1;
						getDataUpdate();
					}
				}else{
					if("1".equals(flagForward)){
						flagForward = "0";
						flag = 2;
						getDataUpdate();
					}
				}
			}
		});
		// Same pattern, for flagCircleFeed.
		group_dynamic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bound = "flagCircleFeed";
				if(isChecked){
					if("0".equals(flagCircleFeed)){
						flagCircleFeed = "1";
						flag = 1;
						getDataUpdate();
					}
				}else{
					if("1".equals(flagCircleFeed)){
						flagCircleFeed = "0";
						flag = 2;
						getDataUpdate();
					}
				}
			}
		});
		// Same pattern, for flagCircleAnnounce.
		group_post.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bound = "flagCircleAnnounce";
				if(isChecked){
					if("0".equals(flagCircleAnnounce)){
						flagCircleAnnounce = "1";
						flag = 1;
						getDataUpdate();
					}
				}else{
					if("1".equals(flagCircleAnnounce)){
						flagCircleAnnounce = "0";
						flag = 2;
						getDataUpdate();
					}
				}
			}
		});
		// Same pattern, for flagNewPost.
		group_recommend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bound = "flagNewPost";
				if(isChecked){
					if("0".equals(flagNewPost)){
						flagNewPost = "1";
						flag = 1;
						getDataUpdate();
					}
				}else{
					if("1".equals(flagNewPost)){
						flagNewPost = "0";
						flag = 2;
						getDataUpdate();
					}
				}
			}
		});
	}

	@Override
	protected void onHttpRequestSuccess(Object t, String strUrl,
			String strReturnValue, String strReturnCode, String strResult,
			String strErrorMsg) {
		super.onHttpRequestSuccess(t, strUrl, strReturnValue, strReturnCode, strResult,
								strErrorMsg);
		// Load reply: a missing or null field becomes "". If parsing fails, the error is printed
		// and any flags already assigned keep their new values.
		if(strUrl.equals("/sid/userCenterService/vid/getNotifyrecInfo")){
			base.dismissProgressDialog();
			//数据解析
			JSONObject json;
			try {
				json = new JSONObject(strResult);
				flagComment = json.isNull("flagComment") ? "" : json.getString("flagComment");
				flagAt = json.isNull("flagAt") ? "" : json.getString("flagAt");
				flagForward = json.isNull("flagForward") ? "" : json.getString("flagForward");
				flagCircleFeed = json.isNull("flagCircleFeed") ? "" : json.getString("flagCircleFeed");
				flagCircleAnnounce = json.isNull("flagCircleAnnounce") ? "" : json.getString("flagCircleAnnounce");
				flagNewPost = json.isNull("flagNewPost") ? "" : json.getString("flagNewPost");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 无数据提示
			if ("0".equals(strReturnValue) && strErrorMsg.length() > 0) {
				// 失败时不做提示
			}else if ("1".equals(strReturnValue)) {
				//数值填充
				fillView();
			}

		}
		// Save reply: return value "0" with a message reverts the toggled flag and its switch; "1"
		// confirms it. Any other result leaves flag pending.
		if(strUrl.equals("/sid/userCenterService/vid/saveNotifyrecSet")){
			base.dismissProgressDialog();
			// 错误提示
			if ("0".equals(strReturnValue) && strErrorMsg.length() > 0) {
				// 失败时不做提示
				revertToggle();
			}else if ("1".equals(strReturnValue)){
				// The server's message is shown even on success, at the bottom with a vertical
				// offset of 50.
				CustomToast.ShowToast(this, strErrorMsg, Gravity.BOTTOM, 0, 50);
				// Writes the flag again from flag and clears flag, so a later revertToggle finds
				// nothing to undo. Example: bound "flagAt" with flag 2 gives flagAt "0" and flag
				// 0.
				if("flagComment".equals(bound)){
					if(flag == 1){
						flagComment = "1";
					}else if(flag == 2){
						flagComment = "0";
					}
					flag = 0;
				}else if("flagAt".equals(bound)){
					if(flag == 1){
						flagAt = "1";
					}else if(flag == 2){
						flagAt = "0";
					}
					flag = 0;
				}else if("flagForward".equals(bound)){
					if(flag == 1){
						flagForward = "1";
					}else if(flag == 2){
						flagForward = "0";
					}
					flag = 0;
				}else if("flagCircleFeed".equals(bound)){
					if(flag == 1){
						flagCircleFeed = "1";
					}else if(flag == 2){
						flagCircleFeed = "0";
					}
					flag = 0;
				}else if("flagCircleAnnounce".equals(bound)){
					if(flag == 1){
						flagCircleAnnounce = "1";
					}else if(flag == 2){
						flagCircleAnnounce = "0";
					}
					flag = 0;
				}else if("flagNewPost".equals(bound)){
					if(flag == 1){
						flagNewPost = "1";
					}else if(flag == 2){
						flagNewPost = "0";
					}
					flag = 0;
				}
			}
		}
	}
}
