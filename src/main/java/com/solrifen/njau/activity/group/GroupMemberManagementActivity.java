/*
 * Shows a circle's member management as three swipeable tabs (members, blacklist, muted list) and
 * loads their data through app-wide broadcasts. onCreate stores the circle id from the Intent and
 * at once requests the member list and the blacklist by sending broadcasts through myHandler. The
 * two receivers are registered between onStart and onStop; they take the replies, parse them into
 * the members and blackListMembers fields and rebuild the pager. MemberManagementAdapter builds
 * fresh fragments from whatever those fields hold at that moment, so either reply refreshes all
 * three tabs.
 */
package com.solrifen.njau.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 成员管理
 *
 */
public class GroupMemberManagementActivity extends UMActivity {
     
	/**
	 * Circle id from the launching Intent, appended to both request URLs in myHandler.
	 */
	private String idCircle = "";
	/**
	 * Next-page marker from the member-list reply, or "" when the reply has none; handed to the
	 * member fragment each time the tabs are rebuilt.
	 */
	private String nextPage = "";
	private String numMember = "";
	
	/**
	 * Launch extra, stored with "" as the default when the Intent lacks it.
	 */
	private String memberState = "";
	
	private List<GroupMemberEntity> moreMembers = new ArrayList<GroupMemberEntity>();
	/**
	 * Replaced wholesale by each parsed member-list reply; the adapter reads it only when
	 * addFragment runs, so a fragment keeps the list it was built with.
	 */
	private List<GroupMemberEntity> members = new ArrayList<GroupMemberEntity>();
	/**
	 * Replaced wholesale by each parsed blacklist reply and read the same way as members.
	 */
	private List<GroupMemberEntity> blackListMembers = new ArrayList<GroupMemberEntity>();
	
	/**
	 * Created once with the activity and re-registered on every start.
	 */
	private GroupMemberListReceiver gmlr = new GroupMemberListReceiver();
	private GroupBlackListReceiver gblr = new GroupBlackListReceiver();
	
	private Button titleLeft;
    private Button titleRight;
    private TextView title;
    
    private ViewPager pager;
    private TabPageIndicator indicator;
    private MemberManagementAdapter adapter;
    
    private BaseApplication base;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(2130903202);
        
        base = (BaseApplication) getApplicationContext();
        
        // 接收Intent
        Intent intent = getIntent();
        idCircle = intent.getStringExtra("idCircle");
        memberState = intent.getStringExtra("memberState") == null ? "" : intent.getStringExtra("memberState");
        
        // handleMessage is called directly, so both requests go out synchronously here instead of
        // being queued on the handler; what 1 asks for the member list, what 3 for the blacklist
        // behind a progress dialog.
        Message msg = new Message();
		msg.what = 1;
		myHandler.handleMessage(msg);
        
		Message msg2 = new Message();
		msg2.what = 3;
		myHandler.handleMessage(msg2);
		
        findView();
        fillView();
        addListener();
    }
    
    @Override  
    protected void onStart() {  
        super.onStart();  
        /*****************注册广播接收者****************/
        registerReceiver(gmlr, new IntentFilter("njauresult_get_CircleMember_List"));
        registerReceiver(gblr, new IntentFilter("njauresult_get_CircleBlack_List"));
    }  
      
    @Override  
    protected void onStop() {  
        super.onStop();  
        /*****************注销广播接收者****************/
        unregisterReceiver(gmlr);
        unregisterReceiver(gblr);
    }  
    
    /**
     * 获取控件
     */
    private void findView() {
    	titleLeft = (Button) findViewById(R.id.com_title_back);
    	titleRight = (Button) findViewById(R.id.com_title_right);
    	titleRight.setVisibility(View.GONE);
    	title = (TextView) findViewById(R.id.com_title);
    	title.setText(getResources().getString(2131361902));
    	titleLeft.setBackgroundResource(R.drawable.com_ic_back);
    	
    	pager = (ViewPager) findViewById(R.id.pager);
    	indicator = (TabPageIndicator) findViewById(R.id.indicator);
    }
    
    /**
     * 控件填充
     */
    private void fillView() {
    	adapter = new MemberManagementAdapter(this);
    	// The adapter is set before the indicator is bound, since the indicator builds its tabs
    	// from the pager's adapter.
    	pager.setAdapter(adapter);
        indicator.setViewPager(pager);
    }
    
    /**
     * 设置监听事件
     */
    private void addListener() { 
    	// 左上角返回按钮
    	titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }           
        });
    }                          
    
    /**
     * Tab titles read by getPageTitle by position; addFragment always adds three pages, so indices
     * 0 to 2 match.
     */
    private static final String[] CONTENT = new String[] { "成员列表", "黑名单", "禁言名单" };
    
    /**
     * Each case builds a request broadcast in which key_public_nodule_action names the operation;
     * cases 1 and 3 also carry a url with the circle id. Cases 3 and 4 show a progress dialog; the
     * one from case 3 is dismissed in GroupBlackListReceiver.
     */
    private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent("njauaction_to_request_service");
			// setPackage limits delivery to receivers inside this app's package.
			intent.setPackage(GroupMemberManagementActivity.this.getPackageName());
			switch(msg.what) {
				case 1:
					intent.putExtra("key_public_nodule_action", "njauget_CircleMember_List");
					intent.putExtra("url", "/sid/circleService/vid/njauCircleMemberList?idCircle=" + idCircle);
					GroupMemberManagementActivity.this.sendBroadcast(intent);
					break;
				case 2:
					intent.putExtra("key_public_nodule_action", "njauget_Update_CircleMember_List");
					GroupMemberManagementActivity.this.sendBroadcast(intent);
					break;
				case 3:
					base.showProgressDialog(GroupMemberManagementActivity.this);
					intent.putExtra("key_public_nodule_action", "njauget_CircleBlack_List");
					intent.putExtra("url", "/sid/circleService/vid/getCircleBlackList?idCircle=" + idCircle);
					GroupMemberManagementActivity.this.sendBroadcast(intent);
					break;
				case 4:
					base.showProgressDialog(GroupMemberManagementActivity.this);
					intent.putExtra("key_public_nodule_action", "njaugo_to_black");
					GroupMemberManagementActivity.this.sendBroadcast(intent);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
     * 获取圈子黑名单列表
     *
     */
    class GroupBlackListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A key_result of "1" triggers a rebuild, "0" with a non-empty key_message shows that
			// message, and data carries the JSON body.
			String state = intent.getStringExtra("key_result");
			String msg = intent.getStringExtra("key_message");
			String data = intent.getStringExtra("data");
			
			// Dismissed before parsing, so the dialog closes even when the body cannot be parsed.
			base.dismissProgressDialog();
			
			// On a parse failure the exception is only printed and blackListMembers keeps its
			// earlier contents, yet a "1" state still rebuilds the tabs from them.
			try {
				JSONObject json = new JSONObject(data);
				blackListMembers = GroupMemberEntity.setAll(json, "list", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if("0".equals(state) && msg.length() > 0) {
				CustomToast.ShowToast(GroupMemberManagementActivity.this, msg, Gravity.BOTTOM, 0, 50);
			} else if ("1".equals(state)) {
				// Clearing the fragments and the pager's views, then adding three new fragments,
				// gives a full rebuild; because getItemPosition returns POSITION_NONE,
				// notifyDataSetChanged makes the pager drop the old pages.
				adapter.Clear();
				pager.removeAllViews();
				adapter.addFragment();
	    		adapter.notifyDataSetChanged();
	            pager.setCurrentItem(0);
	            indicator.notifyDataSetChanged();
			}
		}
    }
    
    /**
     * 获取圈子成员列表
     *
     */
    class GroupMemberListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("key_result");
			String msg = intent.getStringExtra("key_message");
			String data = intent.getStringExtra("data");
			
			try {
				JSONObject json = new JSONObject(data);
				// isNull is true for a missing key as well as a JSON null, so both become ""
				// instead of throwing.
				nextPage = json.isNull("nextPage") ? "" : json.getString("nextPage");
				numMember = json.isNull("numMember") ? "" : json.getString("numMember");
				members = GroupMemberEntity.setAll(json, "list", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Unlike the blacklist receiver, this one dismisses no progress dialog and uses the
			// four-argument ShowToast.
			if("0".equals(state) && msg.length() > 0) {
				CustomToast.ShowToast(GroupMemberManagementActivity.this, msg, Gravity.BOTTOM, 0);
			} else if ("1".equals(state)) {
				adapter.Clear();
				pager.removeAllViews();
				adapter.addFragment();
	    		adapter.notifyDataSetChanged();
	            pager.setCurrentItem(0);
	            indicator.notifyDataSetChanged();
			}
		}
	}
    
    /**
     * Keeps the three fragment instances in mFragments and hands them out by index; the state
     * pager adapter saves a fragment's state when its page is removed.
     */
    class MemberManagementAdapter extends FragmentStatePagerAdapter {

        public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        
        public List<String> tabs = new ArrayList<String>();

        public MemberManagementAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
        }

        /**
         * Appends three tabs in a fixed order: members (with members and nextPage), blacklist
         * (with blackListMembers) and the muted list. Call Clear first, or the count grows by
         * three on every rebuild.
         */
        public void addFragment() {
        	addTab(new GroupMemberFragment(GroupMemberManagementActivity.this, members, nextPage, imageLoader, roundOptions)); 
        	addTab(new GroupMemberBlackListFragment(GroupMemberManagementActivity.this, blackListMembers, imageLoader, roundOptions));
        	addTab(new GroupMemberNotalkListFragment(GroupMemberManagementActivity.this));
        	
        	tabs.add("成员管理");
        	tabs.add("黑名单");
        	tabs.add("禁言名单");
        }
        
        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of creating one, so positions are valid only
            // after addFragment.
            return mFragments.get(position);
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from CONTENT, not from the tabs list filled in addFragment.
            return CONTENT[position];
        }
        
        @Override
        public int getCount() {
            return mFragments.size();
        }
        
        public void addTab(Fragment fragment) {
            mFragments.add(fragment);
            // Notifies after each single add, so during addFragment the pager sees counts of 1, 2
            // and 3 in turn.
            notifyDataSetChanged();
        }
        
        /**
         * 清空缓存
         */
        public void Clear(){
        	mFragments.clear();
            tabs.clear();
        }
        
        /**
         * 实现修改Viewpager缓存的方法，否则无法修改内容。
         */
        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as changed, so each notifyDataSetChanged destroys the current
            // pages and re-creates them through getItem.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        
    }
}
