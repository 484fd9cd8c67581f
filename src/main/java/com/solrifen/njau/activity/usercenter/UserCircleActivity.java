/*
 * Shows the circles created by the user whose code arrives in the "codeUser" extra, one page at a
 * time. onCreate binds the title bar and list, requests the first page and wires the listeners.
 * onHttpRequestSuccess tells a first-page response from a next-page response by its url. The first
 * page builds GroupHomeMineAdapter over the parsed list; each pull waits two seconds in
 * FooterRefreshTask, then requests the url the server gave as nextPage and appends those rows to
 * the adapter. Tapping a row opens GroupDetailActivity for that circle.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.GroupHomeEntity;
import com.solrifen.njau.activity.group.GroupDetailActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UserCircleActivity extends UMActivity {

	private Button titleLeft;
	private Button titleRight;
	private TextView title;
	
	private PullToRefreshListView mPullToRefreshView;
	private ListView listView;
	
	private GroupHomeMineAdapter myAdapter;
	
	private BaseApplication base;
	
	/**
	 * Used only to call setAll, whose result replaces groupList on every response.
	 */
	private GroupHomeEntity group = new GroupHomeEntity();
	private String codeUser = "";
	
	private List<GroupHomeEntity> groupList = new ArrayList<GroupHomeEntity>();
	/**
	 * Holds the last next-page URL requested, so onHttpRequestSuccess can tell that response from
	 * the first-page one. Each instance has its own.
	 */
	private String GET_POST_LIST_MORE = "";
	/**
	 * Next-page url from the last parsed response, or empty when the server sent none; an empty
	 * value makes a pull end at once without a request.
	 */
	private String nextPage = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_user_center_list);
		base = (BaseApplication) getApplication();
		
		// findView runs first so listView exists before fillView or the listeners use it.
		findView();
		getPostList();
		addListener();
	}

	/**
	 * 获取圈子列表
	 */
	private void getPostList(){
		
		base.showProgressDialog(UserCircleActivity.this);
		
		// The user code is read from the launching intent on every call and sent as the only
		// request parameter.
		codeUser = getIntent().getStringExtra("codeUser");
		AjaxParams params = new AjaxParams();
		params.put("codeUser", codeUser);
		get("/sid/circleService/vid/getCreateCircleList", params);
	}
	
	private void findView(){
		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleRight = (Button)findViewById(R.id.titleRight);
		title = (TextView) findViewById(R.id.title);
		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.eventListView);
		listView = mPullToRefreshView.getRefreshableView();
		
		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		titleRight.setVisibility(View.GONE);
		title.setText(getString(R.string.circle_mine));
	}
	
	private void fillView(){
		// With a null or empty list no adapter is set, so myAdapter stays null and the next-page
		// branch calls fillView again instead of appending.
		if(groupList != null&&groupList.size() > 0){
			myAdapter = new GroupHomeMineAdapter(UserCircleActivity.this,groupList);
			listView.setAdapter(myAdapter);
		}
	}
	
	private void addListener(){
		titleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel("");
				// Every pull goes through FooterRefreshTask, which decides whether there is a next
				// page to fetch.
				new FooterRefreshTask().execute();
			}
		});
	}
	
	/**
	 * Sleeps two seconds off the main thread, then in onPostExecute on the main thread either
	 * requests nextPage or closes the refresh indicator.
	 */
	private class FooterRefreshTask extends
			AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			
			if(nextPage.length() > 0){
				// The url is stored before the call so its response can be matched against it in
				// onHttpRequestSuccess.
				GET_POST_LIST_MORE = nextPage;
				UserCircleActivity.this.get(GET_POST_LIST_MORE);
			}else{
				// onPostExecute already runs on the main thread, so runOnUiThread runs this at
				// once; it ends the pull when nextPage is empty.
				runOnUiThread(new Runnable() {
					public void run() {
						mPullToRefreshView.onRefreshComplete();
					}
				});
			}
			
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if(url.equals("/sid/circleService/vid/getCreateCircleList")){
			
			try {
				JSONObject jsonObject = new JSONObject(data);
				groupList = group.setAll(jsonObject, "list");
				// A null or missing nextPage becomes "", which marks the last page.
				nextPage = jsonObject.isNull("nextPage")?"":jsonObject.getString("nextPage");
			} catch (Exception e) {
				// On a parse error groupList and nextPage keep their earlier values and the dialog
				// is closed; it is closed again below, after the state test.
				base.dismissProgressDialog();
				e.printStackTrace();
			}
			// Together the two tests fill the list only when state is "1"; any other state leaves
			// the screen as it was.
			if(!"0".equals(state)||msg.length()<=0){
				if("1".equals(state)){
					fillView();
				}
			}
			base.dismissProgressDialog();
		}else if(url.equals(GET_POST_LIST_MORE)){
			
			try {
				JSONObject jsonObject = new JSONObject(data);
				// groupList now holds only this page; the adapter keeps the list it was built with
				// and grows it through addMoreItem.
				groupList = group.setAll(jsonObject, "list");
				nextPage = jsonObject.isNull("nextPage")?"":jsonObject.getString("nextPage");
			} catch (Exception e) {
				mPullToRefreshView.onRefreshComplete();
				// A null list is handled below: fillView skips it and addMoreItem ignores null or
				// empty input.
				groupList = null;
				e.printStackTrace();
			}
			if(!"0".equals(state)||msg.length()<=0){
				if("1".equals(state)){
					// If the first page was empty there is no adapter yet, so this page becomes
					// the first one shown.
					if(myAdapter == null){
						fillView();
					}else{
						myAdapter.addMoreItem(groupList);
						myAdapter.notifyDataSetChanged();
					}
				}
			}
			// Ends the pull in every outcome of this branch, including after a parse error that
			// already ended it.
			mPullToRefreshView.onRefreshComplete();
		}
	}
	
	/**
	 * Binds circle rows from the list it was built with; addMoreItem appends to that same list, so
	 * notifyDataSetChanged must follow each append.
	 */
	public class GroupHomeMineAdapter extends BaseAdapter {

		private List<GroupHomeEntity> all = null;
		private LayoutInflater mInflater = null;
		
		public GroupHomeMineAdapter(Context context, List<GroupHomeEntity> all) {
			mInflater = LayoutInflater.from(context);
			this.all = all;
		}

		/**
		 * Adds each item in order, e.g. 10 rows shown plus a page of 5 gives getCount 15; null or
		 * empty input changes nothing.
		 */
		public void addMoreItem(List<GroupHomeEntity> all){
			if(all!=null&&all.size()>0){
				for(int i=0,j=all.size();i<j;i++){
					this.all.add(all.get(i));
				}
			}
		}
		
		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public Object getItem(int pos) {
			return all.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// The row position doubles as the id.
			return pos;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up once per new row and kept in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.group_home_list_item, null);
				
				holder.iv = (ImageView) convertView
						.findViewById(R.id.circle_content_info_img);
				
				holder.groupApplyNo = (Button) convertView
						.findViewById(R.id.groupApplyNo);
				
				holder.groupName = (TextView) convertView
						.findViewById(R.id.circle_content_info_name);
				holder.groupIntroduce = (TextView) convertView
						.findViewById(R.id.circle_content_info_detail);
				holder.groupTie = (TextView) convertView
						.findViewById(R.id.groupTie);
				holder.groupJinghua = (TextView) convertView
						.findViewById(R.id.groupJinghua);
				holder.groupChengyuan = (TextView) convertView
						.findViewById(R.id.groupChengyuan);
				
				holder.distance = (Button) convertView
						.findViewById(R.id.groupDistance);
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// An empty image url shows the default avatar; every bind sets the image, so a
			// recycled row never keeps the previous circle's picture.
			if(all.get(position).getImageCircle().length()>0){
				imageLoader.displayImage(
						all.get(position).getImageCircle(),
						holder.iv,
						R.drawable.circle_ic_defaultavatar_list_100,
						roundOptions);
			}else{
				holder.iv.setImageResource(R.drawable.circle_ic_defaultavatar_list_100);
			}
			
			final int point = position;
			
			String numApply = all.get(position).getNumApply();
			// The badge shows only a non-empty count other than "0": "3" is shown, while "0" or ""
			// hides it but keeps its space.
			if(numApply.length()>0&&!"0".equals(numApply)){
				holder.groupApplyNo.setText(numApply);
				holder.groupApplyNo.setVisibility(View.VISIBLE);
			}else{
				holder.groupApplyNo.setVisibility(View.INVISIBLE);
			}
			holder.distance.setVisibility(View.INVISIBLE);
			
			holder.groupName.setText(all.get(position).getNameCircle());
			holder.groupIntroduce.setText(all.get(position).getDescCircle());
			holder.groupTie.setText(getString(R.string.circle_post_title) + " " + all.get(position).getNumPost());
			holder.groupJinghua.setText("精华  " + all.get(position).getNumEssence());
			holder.groupChengyuan.setText(getString(R.string.circle_member_title) + " " + all.get(position).getNumMember());
			
			// A new listener is set on each bind so a recycled row opens the circle now at its
			// position, read from all by the captured index.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					String codeMain = all.get(point).getIdCircle();
					Intent intent = new Intent(UserCircleActivity.this,GroupDetailActivity.class);
					intent.putExtra("idCircle",codeMain);
					UserCircleActivity.this.startActivity(intent);       
					overridePendingTransition(R.anim.activity_open, R.anim.activity_none);
				}
			});
			// Picks the background by place in the list: with three rows, 0 gets the top shape, 1
			// the middle and 2 the bottom; a single row gets only the top shape.
			if(position == 0){
				convertView.setBackgroundResource(R.drawable.com_list_up);
			}else if(position == all.size() - 1){
				convertView.setBackgroundResource(R.drawable.com_list_down);
			}else{
				convertView.setBackgroundResource(R.drawable.com_list_middle);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			
			int flag = -1;

			ImageView iv; // 主图标
			Button groupApplyNo; // 代表申请数量
			TextView groupName; // 名称
			TextView groupIntroduce; // 介绍
			TextView groupTie; // 帖子
			TextView groupJinghua; // 精华
			TextView groupChengyuan; // 成员
			Button distance; // 距离
		}
	}
}
