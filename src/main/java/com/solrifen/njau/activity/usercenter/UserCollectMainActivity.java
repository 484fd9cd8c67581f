/*
 * Hosts three tabs for the user's saved posts, activities and topics, and each tab label shows a
 * count in parentheses. Counts arrive in a broadcast with the action "njaushow_post_movement_num".
 * NumReceiver catches it while the screen is started, stores the counts and rebuilds every tab.
 * The tab to open is read from Constants.collectTab, and both the title-bar back button and the
 * back key reset it to 0.
 */
package com.solrifen.njau.activity.usercenter;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.util.Constants;

import java.lang.reflect.Field;

public class UserCollectMainActivity extends TabActivity{

	private Button titleLeft;
	private Button titleRight;
	private TextView title; // 标题名称
	
	TabHost tabHost;
	
	// 收藏帖子数量/收藏活动数量/收藏专题数量
	private String post = "";
	private String movement = "";
	private String subject = "";
	
	private NumReceiver nr = new NumReceiver();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercenter_collect);
		tabHost = this.getTabHost();
		
		findView();
		setTabHostView();
		addListener();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(nr);
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter("njaushow_post_movement_num");
		registerReceiver(nr, filter);
	}
	
	
	private void   addListener(){
		titleLeft.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Resetting the shared tab index makes the next opening of this screen start on
				// the first tab.
				Constants.collectTab = 0;
				finish();
			}
		});
	}
	
	private void  findView(){
		titleLeft = (Button)findViewById(R.id.titleLeft);
		titleRight = (Button)findViewById(R.id.titleRight);
		title = (TextView)findViewById(R.id.title);
		
		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		title.setText(getString(R.string.usercenter_collect));
		titleRight.setVisibility(View.GONE);
	}
	
	public void setTabHostView(){
		// Rebuilds all three tabs from scratch so new counts show; called from onCreate and after
		// each count broadcast.
		this.tabHost.clearAllTabs();
		int tadid = Constants.collectTab;
		try {
			 // Sets TabHost's private current-tab field to -2 through reflection while the tabs
			 // are added; a reflection error is only printed, and the tabs are still built.
			 Field idcurrent = tabHost.getClass().getDeclaredField("mCurrentTab");
			 idcurrent.setAccessible(true);
			 idcurrent.setInt(tabHost, -2);
			 } catch (SecurityException e) {
			 e.printStackTrace();
			 } catch (IllegalArgumentException e) {
			 e.printStackTrace();
			 } catch (NoSuchFieldException e) {
			 e.printStackTrace();
			 } catch (IllegalAccessException e) {
			 e.printStackTrace();
		}
		// Each label is the title plus the stored count, e.g. a count of "4" gives the title
		// followed by " (4)"; before any broadcast the count is empty, giving " ()".
		View v = View.inflate(this, R.layout.common_tabview, null);
		((TextView) v.findViewById(2131166324)).setText(getString(R.string.circle_post_title) + " (" + post + ")");
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		TabHost.TabSpec ts = tabHost.newTabSpec("帖子").setIndicator(v).setContent(new Intent(this, UserCollectPostActivity.class));
		this.tabHost.addTab(ts);
		
		View v1 = View.inflate(this, R.layout.common_tabview, null);
		((TextView) v1.findViewById(2131166324)).setText(getString(R.string.movement_hot)+ " (" + movement + ")");
		 TabHost.TabSpec ts1 = tabHost.newTabSpec("活动").setIndicator(v1)
				.setContent(new Intent(this, UserCollectMovementActivity.class));
		this.tabHost.addTab(ts1);
		
		View v2 = View.inflate(this, R.layout.common_tabview, null);
		((TextView) v2.findViewById(2131166324)).setText("专题 " + "(" + subject + ")");
		TabHost.TabSpec ts2 = tabHost.newTabSpec("专题").setIndicator(v2)
				.setContent(new Intent(this, UserCollectSubjectActivity.class));
		this.tabHost.addTab(ts2);

		
		  try {
		  Field idcurrent = tabHost.getClass().getDeclaredField("mCurrentTab");
		  idcurrent.setAccessible(true); 
			
			 
			 // The field is set to a tab other than the target so the final setCurrentTab sees a
			 // change: target 0 stores 1, and targets 1 and 2 store 0.
			 if(tadid==0){
				 idcurrent.setInt(tabHost, 1);
			 }else{
				 idcurrent.setInt(tabHost, 0);
			 }
			 						

		  } catch (Exception e) { e.printStackTrace(); }
		 
		// Opens the tab named by Constants.collectTab: 0 for posts, 1 for activities, 2 for
		// topics.
		tabHost.setCurrentTab(tadid);
	}
	
	
	public void updateUi(){
		// setTabHostView touches views, so it is posted to the main thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setTabHostView();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Constants.collectTab = 0;
		}
		return super.onKeyDown(keyCode, event);
	}

	class NumReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// An extra missing from the intent leaves its count null, and string concatenation
			// then shows it as "null" in the label.
			post = intent.getStringExtra("post");
			movement = intent.getStringExtra("movement");
			subject = intent.getStringExtra("subject");
			updateUi();
		}
		
	}
}
