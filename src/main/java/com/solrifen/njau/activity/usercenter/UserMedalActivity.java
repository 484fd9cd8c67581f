/*
 * Lists either medal descriptions or certification descriptions, depending on whether the "which"
 * extra is "medalIntroduce" or "vIntroduce". getData stores the matching service path in
 * GET_USER_MEDAL and requests it, and findView sets the matching title and the back and home
 * buttons. fillView attaches an adapter over ude. When the reply for that path arrives,
 * onHttpRequestSuccess replaces ude with the list parsed under "list" or "certifyList" and calls
 * fillView again, which builds a new adapter over the new list.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.ManyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 勋章说明
 */
public class UserMedalActivity extends UMActivity{

	private Button titleLeft,titleRight;
	private TextView title;
	private ListView mPullToRefreshView;
	private BaseApplication base;
	private UserMedalAdapter adapter;
	/**
	 * Starts empty, so the first fillView in onCreate shows an empty list. The reply assigns a new
	 * list rather than filling this one, so fillView has to run again before the new entries
	 * appear.
	 */
	private List<UserMedalEntity> ude=new ArrayList<UserMedalEntity>();
	/**
	 * Set per instance by getData from which. onHttpRequestSuccess uses it to recognise its own
	 * reply.
	 */
	private String GET_USER_MEDAL="";
	/**
	 * A null extra becomes "", so the equals checks stay valid. For any value other than the two
	 * known ones, no request is made and no title is set.
	 */
	private String which="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_medal);
		
		base=(BaseApplication) getApplication();
		which=getIntent().getStringExtra("which")==null?"":getIntent().getStringExtra("which");
		getData();
		findView();
		fillView();
	}
	
	private void getData(){
		base.showProgressDialog(this);
		if("medalIntroduce".equals(which)){
			GET_USER_MEDAL="/sid/medalService/vid/medalIntro";
			get(GET_USER_MEDAL);
		}else if("vIntroduce".equals(which)){
			GET_USER_MEDAL="/sid/certifyService/vid/certifyIntro";
			get(GET_USER_MEDAL);
		}
	}
	
	private void findView(){
		titleLeft = (Button) findViewById(R.id.tv_title_left);
		titleRight = (Button) findViewById(R.id.tv_title_right);
		title = (TextView) findViewById(R.id.tv_title);
		mPullToRefreshView=(ListView) findViewById(R.id.mPullRefreshListView);
		
		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		titleRight.setBackgroundResource(R.drawable.com_ic_home_ttb_btn);
		if("medalIntroduce".equals(which)){
			title.setText(getString(R.string.str_medal));
		}else if("vIntroduce".equals(which)){
			title.setText(getString(R.string.str_verified));
		}
		
		titleLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ManyUtils.toHome();
			}
		});
	}
	
	/**
	 * Builds a new adapter bound to whichever list ude references at call time. The adapter keeps
	 * that reference, so a later reassignment of ude is not seen until this runs again.
	 */
	private void fillView(){
		adapter=new UserMedalAdapter(this,ude);
		mPullToRefreshView.setAdapter(adapter);
	}
	
	public class UserMedalAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private List<UserMedalEntity> all;
		
		public UserMedalAdapter(Context context,List<UserMedalEntity> uns){
			this.mInflater = LayoutInflater.from(context);
			all=uns;
		}

		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public Object getItem(int arg0) {
			return all.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Rows are reused through the MyView holder stored as the view tag. Each text field is
		 * hidden with GONE when empty, which relies on the fields being non-null, as
		 * UserMedalEntity.getData guarantees by turning missing or null values into "".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			MyView holder = null;
			if (convertView == null) {
				holder = new MyView();
				convertView = mInflater.inflate(R.layout.user_medal_item, null);
				holder.img=(ImageView) convertView.findViewById(R.id.iv_user_medal_item_img);
				holder.medalName=(TextView) convertView.findViewById(R.id.tv_user_medal_item_name);
				holder.medalInfo=(TextView) convertView.findViewById(R.id.tv_user_medal_item_info);
				holder.medalGet=(TextView) convertView.findViewById(R.id.tv_user_medal_item_get);
				convertView.setTag(holder);
			} else {
				holder = (MyView) convertView.getTag();
			}
			
			imageLoader.displayImage(all.get(position).getUrl(), holder.img, -1, options);
			if(all.get(position).getName().length()>0){
				holder.medalName.setText(all.get(position).getName());
				holder.medalName.setVisibility(View.VISIBLE);
			}else{
				holder.medalName.setVisibility(View.GONE);
			}
			if(all.get(position).getDesc().length()>0){
				holder.medalInfo.setText(all.get(position).getDesc());
				holder.medalInfo.setVisibility(View.VISIBLE);
			}else{
				holder.medalInfo.setVisibility(View.GONE);
			}
			if(all.get(position).getDescGetmethod().length()>0){
				holder.medalGet.setText(all.get(position).getDescGetmethod());
				holder.medalGet.setVisibility(View.VISIBLE);
			}else{
				holder.medalGet.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class MyView{
			ImageView img;
			TextView medalName,medalInfo,medalGet;
		}

	}
	
	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// Both services share this handler: the stored path filters the reply, and which picks the
		// array key. Empty data skips parsing and leaves ude as it was, and a parse error
		// dismisses the dialog without changing ude.
		if(url.equals(GET_USER_MEDAL)){
			try {
				if(data.length()>0){
					JSONObject json=new JSONObject(data);
					if("medalIntroduce".equals(which)){
						ude=UserMedalEntity.getData(json,"list");
					}else if("vIntroduce".equals(which)){
						ude=UserMedalEntity.getData(json,"certifyList");
					}
				}
			} catch (Exception e) {
				base.dismissProgressDialog();
				e.printStackTrace();
			}
			if("0".equals(state) && msg.length() > 0){
				
			}else if("1".equals(state)){
				fillView();
			}
			base.dismissProgressDialog();
		}
	}
}
