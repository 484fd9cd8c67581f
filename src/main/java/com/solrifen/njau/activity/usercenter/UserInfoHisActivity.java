/*
 * Shows another user's profile. onCreate binds the views, reads the "codeUser" extra and requests
 * the user detail service with it. onHttpRequestSuccess parses the reply into the UserInfoEntity
 * held in ui and calls fillView when state is "1". fillView chooses between showing the real name,
 * an alias note or the edit button, and wires the note and the button to beizhu, which opens
 * UserNameEditActivity with request code 1. onActivityResult for code 1 reads the static nameEdit
 * to update those same two views.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.userdetail.UserNameEditActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 他人基本信息
 */
public class UserInfoHisActivity extends UMActivity{

	private Button titleLeft,titleRight,edit;
	private TextView title,
			userName,userAuth,userIntroduce,beizhu
			,userSchool,userObject,userHome,userYear,userAge,userSex
			,userStart,userQQ,userEmail,userPhone;
	private ImageView userPhoto,userV;
	private BaseApplication base;
	private String codeUser;
	/**
	 * Public and static, so it is shared by every instance and can be assigned from outside this
	 * class; fillView stores the real name here, and onActivityResult shows whatever it holds when
	 * it is non-blank, then resets it to "".
	 */
	public static String nameEdit="";
	/**
	 * Stays null until a reply has been parsed; fillView and the edit button's listener both
	 * dereference it.
	 */
	private UserInfoEntity ui;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_his);
		
		// Views are bound before addListener runs, because addListener sets a listener on
		// titleLeft.
		findView();
		base=(BaseApplication) getApplication();
		// Identifies whose profile to load; it is sent as the request parameter and also forwarded
		// to the alias editor by beizhu.
		codeUser=getIntent().getStringExtra("codeUser");
		getData();
		addListener();
	}
	
	/**
	 * The reply arrives in onHttpRequestSuccess, which recognises it by the same path string, and
	 * that handler also dismisses the dialog shown here.
	 */
	private void getData(){
		base.showProgressDialog(this);
		AjaxParams params=new AjaxParams();
		params.put("codeUser", codeUser);
		get("/sid/userDetailService/vid/getUserDetail", params);
	}
	
	private void findView(){
		titleLeft = (Button) findViewById(R.id.tv_title_left);
		titleRight = (Button) findViewById(R.id.tv_title_right);
		title = (TextView) findViewById(R.id.tv_title);
		titleLeft.setBackgroundResource(R.drawable.pulish_ic_back_ttb);
		
		userPhoto=(ImageView) findViewById(R.id.iv_user_info_photo);
		userName=(TextView) findViewById(R.id.tv_user_info_name);
		edit=(Button) findViewById(R.id.btn_user_info_edit);
		beizhu=(TextView) findViewById(R.id.tv_user_info_beizhu);
		userIntroduce=(TextView) findViewById(R.id.tv_user_info_introduce);
		userV=(ImageView) findViewById(R.id.iv_user_info_v);
		userAuth=(TextView) findViewById(R.id.tv_user_identify);
		userSchool=(TextView) findViewById(R.id.tv_user_info_school);
		userObject=(TextView) findViewById(R.id.tv_user_info_object);
		userHome=(TextView) findViewById(R.id.tv_user_info_home);
		userYear=(TextView) findViewById(R.id.tv_user_info_year);
		userAge=(TextView) findViewById(R.id.tv_user_info_age);
		userSex=(TextView) findViewById(R.id.tv_user_info_sex);
		userStart=(TextView) findViewById(R.id.tv_user_star);
		userQQ=(TextView) findViewById(R.id.tv_user_printer_qq);
		userEmail=(TextView) findViewById(R.id.tv_user_printer_email);
		userPhone=(TextView) findViewById(R.id.tv_user_printer_phone);
		
		titleRight.setVisibility(View.GONE);
		title.setText(getString(R.string.str_infomation));
	}
	
	/**
	 * Requires ui to be non-null and its string getters to return non-null values, since lengths
	 * are taken directly.
	 */
	private void fillView(){
		userPhoto.setTag(ui.getPhotoUser());
		userName.setText(ui.getNameUser());
		// The badge is shown and loaded only when a certification image URL is present; INVISIBLE
		// rather than GONE keeps its slot in the layout.
		if(ui.getUserCertifyUrl().length()>0){ 
			userV.setVisibility(View.VISIBLE);
			imageLoader.displayImage(ui.getUserCertifyUrl(), userV, -1, options);
		}else{
			userV.setVisibility(View.INVISIBLE);
		}
		userAuth.setText(ui.getUsercertifyinfo());//个人认证信息
		userIntroduce.setText(ui.getIntroduce());
		userSchool.setText(ui.getNameDepartment());
		userObject.setText(ui.getSpecial());
		userHome.setText(ui.getNameHometown());
		// The year gets the 年 suffix only when it is non-empty; otherwise the layout's text is
		// left unchanged.
		if(!TextUtils.isEmpty(ui.getSchoolYear())){
			userYear.setText(ui.getSchoolYear()+"年");
		}
		userAge.setText(ui.getAge());
		String sex=ui.getCodeSex();
		// Code "1" selects the boy text and placeholder, and "2" the girl ones; any other code
		// leaves the sex text untouched and falls back to the boy placeholder. An empty photo URL
		// sets the placeholder directly instead of loading the image.
		if("1".equals(sex)){
			userSex.setText(getString(R.string.boy));
			if(ui.getPhotoUser().length()>0){
				imageLoader.displayImage(ui.getPhotoUser(),userPhoto,R.drawable.com_ic_defaultavatar_boy,options);
			}else{
				userPhoto.setImageResource(R.drawable.com_ic_defaultavatar_boy);
			}
		}else if("2".equals(sex)){
			userSex.setText(getString(R.string.girl));
			if(ui.getPhotoUser().length()>0){
				imageLoader.displayImage(ui.getPhotoUser(),userPhoto,R.drawable.com_ic_defaultavatar_girl,options);
			}else{
				userPhoto.setImageResource(R.drawable.com_ic_defaultavatar_girl);
			}
		}else{
			if(ui.getPhotoUser().length()>0){
				imageLoader.displayImage(ui.getPhotoUser(),userPhoto,R.drawable.com_ic_defaultavatar_boy,options);
			}else{
				userPhoto.setImageResource(R.drawable.com_ic_defaultavatar_boy);
			}
		}
		
		// A real name takes priority: it is shown with its compound drawables cleared, and no
		// click listeners are attached, so neither the note nor the edit button opens the editor.
		String realName=ui.getNameSchUser();
		nameEdit=realName;
		if(!TextUtils.isEmpty(realName)){
			beizhu.setText(realName);
			beizhu.setVisibility(View.VISIBLE);
			beizhu.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}else{
			// Without a real name, "0" (not following) shows only the edit button, and "1" shows
			// the alias if one is set, otherwise the edit button; other values leave both views as
			// laid out. Listeners are attached in each of these cases.
			String isAttention=ui.getIsAttention();
			if("0".equals(isAttention)){
				beizhu.setVisibility(View.GONE);
				edit.setVisibility(View.VISIBLE);
			}else if("1".equals(isAttention)){
				String aliasAttention=ui.getAliasAttention();
				if(aliasAttention.length()>0){
					beizhu.setText(aliasAttention);
					beizhu.setVisibility(View.VISIBLE);
					beizhu.setPadding(0, 0, 15, 0);
					edit.setVisibility(View.GONE);
				}else{
					beizhu.setVisibility(View.GONE);
					edit.setVisibility(View.VISIBLE);
				}
			}
			beizhuClickListener();
		}
		userStart.setText(ui.getConstellation());
		userQQ.setText(ui.getQq());
		userEmail.setText(ui.getEmail());
		userPhone.setText(ui.getMoblie());
	}
	
	/**
	 * Tapping the note always opens the editor. The edit button opens it only for "1" and shows a
	 * hint toast for "0".
	 */
	private void beizhuClickListener(){
		beizhu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				beizhu();
			}
		});
		edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String isAttention=ui.getIsAttention();
				if("0".equals(isAttention)){
					CustomToast.ShowToast(UserInfoHisActivity.this, "要先关注才能设置备注哦", Gravity.BOTTOM, 0, 50);
				}else if("1".equals(isAttention)){
					beizhu();
				}
			}
		});
	}
	
	private void addListener(){
		titleLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * Sends the current note text as "aliasAttention" (empty when there is none) together with
	 * codeUser, and starts the editor with request code 1, which onActivityResult matches.
	 */
	private void beizhu(){
		Intent intent=new Intent(this,UserNameEditActivity.class);
		if(beizhu.getText().toString().length()>0){
			intent.putExtra("aliasAttention", beizhu.getText().toString());
			intent.putExtra("codeUser", codeUser);
		}else{
			intent.putExtra("aliasAttention", "");
			intent.putExtra("codeUser", codeUser);
		}
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.add_credit_up_and_appear, R.anim.add_credit_exit);
	}
	
	/**
	 * Ignores resultCode and the returned intent. For code 1, a non-blank nameEdit becomes the
	 * shown note and is cleared; otherwise the note is emptied and hidden, and the edit button is
	 * shown.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent arg2){
		super.onActivityResult(requestCode, resultCode, arg2);
		switch(requestCode){
		case 1:
			if(nameEdit.trim().length()>0){
				beizhu.setText(nameEdit);
				nameEdit="";
				beizhu.setVisibility(View.VISIBLE);
				beizhu.setPadding(0, 0, 15, 0);
				edit.setVisibility(View.GONE);
			}else{
				beizhu.setText("");
				beizhu.setVisibility(View.GONE);
				edit.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// If parsing fails, the dialog is dismissed and ui is left as it was. fillView runs only
		// for state "1" with a parsed ui, and state "0" with a message does nothing here.
		if(url.equals("/sid/userDetailService/vid/getUserDetail")){
			try {
				JSONObject json=new JSONObject(data);
				UserInfoEntity info=new UserInfoEntity();
				ui=info.getUserInfo(json);
			} catch (Exception e) {
				base.dismissProgressDialog();
				e.printStackTrace();
			}
			if("0".equals(state) && msg.length() > 0){
				
			}else if("1".equals(state) && ui!=null){
	    		fillView();
			}
			base.dismissProgressDialog();
		}
	}
}
