/*
 * Shows the members of a group in a pull-to-refresh list and pages in more members through
 * broadcasts. The list comes from the constructor or from saved state, and onStart binds it to a
 * fresh adapter and registers the update receiver that onStop removes. A pull runs a short
 * background task. When a next-page address is held, the task posts a message to the handler,
 * which broadcasts a service request with that address. The update receiver then appends the
 * parsed page to the shared member list and redraws it, while the adapter draws each row with
 * portrait, sex and identity icons and opens a profile on a portrait tap.
 */
package com.solrifen.njau.activity.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.usercenter.UserCenterFHIActivity;
import com.solrifen.njau.activity.userdetail.UserDetailActivity;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.common.widget.ExpandAnimation;
import com.solrifen.njau.util.BaseApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Built through the five-argument constructor; the no-argument one serves the fragment manager,
 * and onCreate then fills in the missing activity, application and image loader.
 */
public final class GroupMemberFragment extends Fragment {
	
	private BaseApplication base;
	private Activity activity;
	private View view;
	private PullToRefreshListView mPullToRefreshView ;
	private GroupMemberFragmentAdapter myAdapter;
	private EditText edit;
	private Button search;
	/**
	 * Holds the last page parsed by the update receiver until it is appended to members.
	 */
	private List<GroupMemberEntity> moreMembers = new ArrayList<GroupMemberEntity>();
	/**
	 * The list the adapter shows; pages are appended to this same object in place, so the adapter
	 * built by fillView sees them without being rebuilt.
	 */
	private List<GroupMemberEntity> members = new ArrayList<GroupMemberEntity>();
    private List<GroupMemberEntity> blackListMembers = new ArrayList<GroupMemberEntity>();
	private GroupMemberListReceiver gmlr = new GroupMemberListReceiver();
	private GroupMemberListUpdateReceiver gmlur = new GroupMemberListUpdateReceiver();
	private GroupGoBlackReceiver gglr = new GroupGoBlackReceiver();
	private ImageLoader imageLoader;
	private DisplayImageOptions roundOptions;
	/**
	 * Address of the next member page; an empty string means there are no more pages, so a pull
	 * only ends the refresh.
	 */
	private String nextPage = "";
	private static String idCircle = "";
	private String numMember = "";
	private String memberState = "";
	
	public GroupMemberFragment() {
	}
	
	/**
	 * The activity must not be null, since its application context is cast to BaseApplication at
	 * once; the members list is kept by reference, so later appends change the caller's list too.
	 */
	public GroupMemberFragment(Activity activity,List<GroupMemberEntity> members,String nextPage,ImageLoader mimageLoader,DisplayImageOptions mroundOptions){
		super();
		this.activity=activity;
		this.members=members;
		this.imageLoader=mimageLoader;
		this.roundOptions=mroundOptions;
		this.nextPage=nextPage;
		this.base = (BaseApplication) this.activity.getApplicationContext();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made again by the fragment manager (no-argument constructor) when the activity is recreated
		if (activity == null) {
			activity = getActivity();
			base = (BaseApplication) activity.getApplicationContext();
			imageLoader = ImageLoader.getInstance();
		}
		// Reads back the list under the same key onSaveInstanceState writes, replacing whatever
		// the constructor supplied.
		if (savedInstanceState != null && savedInstanceState.containsKey("TestFragment:Content")) {
			members = (List<GroupMemberEntity>) savedInstanceState.getSerializable("TestFragment:Content");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// With a null root the layout is inflated unattached; the returned view is attached by the
		// fragment manager.
		view = LayoutInflater.from(activity).inflate(R.layout.circle_group_fragment1, null);
		edit = (EditText) view.findViewById(R.id.circle_et_detail_search);
		search = (Button) view.findViewById(R.id.circle_bt_detail_search);
		search.setBackgroundResource(R.drawable.circle_bt_search);
		mPullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.listView);

		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast needs the list object to implement Serializable, as ArrayList does, and its
		// entries are written along with it.
		outState.putSerializable("TestFragment:Content", (Serializable) members);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so page results only arrive while the fragment is
		// started; unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		activity.registerReceiver(gmlur, new IntentFilter("njauresult_get_Update_CircleMember_List"));
		// Each start wraps the current members list in a new adapter, so results received earlier
		// are shown.
		fillView(members);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		activity.unregisterReceiver(gmlur);
	}
	
	private void fillView(List<GroupMemberEntity> members){
		myAdapter = new GroupMemberFragmentAdapter(members,1);
		mPullToRefreshView.setAdapter(myAdapter);
		mPullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,long id) {
				// A tap animates the row's toolbar, which getView leaves hidden with a bottom
				// margin of -50.
				View toolbar = view.findViewById(R.id.circle_toolbar);
				ExpandAnimation expandAni = new ExpandAnimation(toolbar, 500);
				toolbar.startAnimation(expandAni);
			}
		});
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A new task is made for each refresh because an AsyncTask instance can be
				// executed only once.
				new FooterRefreshTask().execute();
			}
		});
	}
	
	/**
	 * The background result is always null; only onPostExecute acts, on the main thread after the
	 * two-second wait.
	 */
	private class FooterRefreshTask extends AsyncTask<Void, Void, String[]> {
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
	
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			// With nextPage "" the refresh indicator is closed at once; with a non-empty address a
			// what=2 message is sent, and the indicator stays until the update receiver calls
			// onRefreshComplete.
			if (nextPage.length() > 0) {
				Message msg = new Message();
				msg.what = 2;
				myHandler.sendMessage(msg);
			}else{
				// onPostExecute already runs on the main thread, so runOnUiThread runs this at
				// once.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.onRefreshComplete();
					}
				});
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The message code picks the request: 2 asks for the next member page and 4 shows a progress
	 * dialog and sends the black-list request; any other code only reaches the base handler.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The action string and the key_public_nodule_action extra tell the receiving side
			// which operation to carry out.
			Intent intent = new Intent("njauaction_to_request_service");
			// A receiver in the manifest gets the request only when it names this app, as the member
			// screen does
			intent.setPackage(activity.getPackageName());
			switch (msg.what) {
			case 2:
				intent.putExtra("key_public_nodule_action", "njauget_Update_CircleMember_List");
				// The page address goes out as "url", and the answer comes back on the action the
				// update receiver is registered for.
				intent.putExtra("url", nextPage);
				activity.sendBroadcast(intent);
				break;
			case 4:
				// The dialog shown here is dismissed by GroupGoBlackReceiver when the result
				// arrives.
				base.showProgressDialog(activity);
				intent.putExtra("key_public_nodule_action", "njaugo_to_black");
				activity.sendBroadcast(intent);
				break;
			}
				super.handleMessage(msg);
			}
		};

	/**
	 * Handles a full list load by replacing members and rebuilding the adapter; if parsing fails
	 * the old list stays, and a "1" state still redraws it.
	 */
	class GroupMemberListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("key_result");
			String msg = intent.getStringExtra("key_message");
			String data = intent.getStringExtra("data");
			try {
				JSONObject json = new JSONObject(data);
				// isNull is true for a missing key as well as for JSON null, so either case stores
				// an empty string and ends paging.
				nextPage = json.isNull("nextPage") ? "" : json.getString("nextPage");
				numMember = json.isNull("numMember") ? "" : json.getString("numMember");
				members = GroupMemberEntity.setAll(json, "list", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// State "0" with a non-empty message shows a toast, state "1" redraws, and any other
			// state does nothing visible.
			if ("0".equals(state) && msg.length() > 0) {
				CustomToast.ShowToast(activity, msg, Gravity.BOTTOM, Toast.LENGTH_SHORT);
			} else if ("1".equals(state)) {
				fillView(members);
			}
		}
	}
	
	/**
	 * Handles a further page: on state "1" the parsed entries are appended to the shown list and
	 * the adapter is told to redraw.
	 */
	class GroupMemberListUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("key_result");
			String msg = intent.getStringExtra("key_message");
			String data = intent.getStringExtra("data");
			try {
				JSONObject json = new JSONObject(data);
				nextPage = json.isNull("nextPage") ? "" : json.getString("nextPage");
				numMember = json.isNull("numMember") ? "" : json.getString("numMember");
				// If parsing fails, moreMembers is emptied and the refresh is
				// ended.
				moreMembers = GroupMemberEntity.setAll(json, "list", true);
			} catch (Exception e) {
				moreMembers = new ArrayList<GroupMemberEntity>();
				mPullToRefreshView.onRefreshComplete();
				e.printStackTrace();
			}
			if ("0".equals(state) && msg.length() > 0) {
				CustomToast.ShowToast(activity, msg, Gravity.BOTTOM, Toast.LENGTH_SHORT);
			} else if ("1".equals(state)) {
				// Appending into the adapter's own list object is what makes notifyDataSetChanged
				// show the new rows.
				members.addAll(moreMembers);
				myAdapter.notifyDataSetChanged();
			}
			// Runs for every outcome, including the toast case, so the refresh indicator never
			// stays open after a reply.
			mPullToRefreshView.onRefreshComplete();
		}
	}
	
	class GroupGoBlackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("key_result");
			String msg = intent.getStringExtra("key_message");
			// The dialog is dismissed before the state is checked, so it closes on failure as well
			// as on success.
			base.dismissProgressDialog();
			if ("0".equals(state) && msg.length() > 0) {
				CustomToast.ShowToast(activity, msg,
						Gravity.BOTTOM, Toast.LENGTH_SHORT, 50);
			} else if ("1".equals(state)) {
				// Both accepted memberState values only redraw the list; any other value leaves it
				// as it is.
				if ("3".equals(memberState)) {
					myAdapter.notifyDataSetChanged();
				} else if ("1".equals(memberState)) {
					myAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 群成员的列表适配器
	 */
	public class GroupMemberFragmentAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		/**
		 * The same list object passed in, so appends made outside the adapter appear after
		 * notifyDataSetChanged.
		 */
		private List<GroupMemberEntity> all;
		private int type;
		
		public GroupMemberFragmentAdapter(List<GroupMemberEntity> all, int type) {
			mInflater = LayoutInflater.from(activity);
			this.all = all;
			this.type = type;
		}

		@Override
		public int getCount() {
			// If all is null the exception is caught and the count stays 0, giving an empty list.
			int count = 0;
			try {
				count = all.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return all.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart by position, as the click handlers
			// do.
			return 0;
		}
		
		public String getCodeUser(int position) {
			return all.get(position).getCodeUser();
		}
		


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView holder;
			// A final copy lets the listeners below capture the position this row was bound for.
			final int point = position;
			// Recycled rows reuse the holder kept in the view's tag, so the findViewById calls run
			// only once per inflated row.
			if (convertView == null) {
				holder = new MyView();
				holder.flag = position;
				convertView = mInflater.inflate(R.layout.circle_member_item2, null);
				holder.bg = (RelativeLayout) convertView.findViewById(R.id.circle_rl_item_bg);
				holder.img = (ImageView) convertView.findViewById(R.id.com_iv_user_portrait);
				holder.userAdmin = (ImageView) convertView.findViewById(R.id.iv_msg);
				holder.userSex = (ImageView) convertView.findViewById(R.id.iv_user_sex);
				holder.userV = (ImageView) convertView.findViewById(R.id.iv_user_v);
				holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.userInfo = (TextView) convertView.findViewById(R.id.tv_user_info);
				holder.button = (Button) convertView.findViewById(R.id.circle_bt_guanzhu);
				holder.sixin = (Button) convertView.findViewById(R.id.circle_bt_sixin);
				holder.doSometing1 = (Button) convertView.findViewById(R.id.circle_bt_doSomething1);
				holder.doSometing2 = (Button) convertView.findViewById(R.id.circle_bt_doSomething2);
				holder.doSometing3 = (Button) convertView.findViewById(R.id.circle_bt_doSomething3);
				convertView.setTag(holder);
			} else {
				holder = (MyView) convertView.getTag();
			}

			//设置用户头像
			String userSex = all.get(point).getCodeSex();
			// Codes "0" and "1" both use the boy icons and "2" the girl icons. Any other code
			// clears the sex icon and uses the boy default portrait.
			if ("1".equals(userSex) || "0".equals(userSex)) {
				holder.userSex.setImageResource(R.drawable.circle_ic_boy);
				if (all.get(point).getImageUser().length() > 0) {
					imageLoader.displayImage(all.get(point).getImageUser(), holder.img, R.drawable.com_ic_defaultavatar_boy, roundOptions);
				} else {
					holder.img.setImageResource(R.drawable.com_ic_defaultavatar_boy);
				}
			} else if ("2".equals(userSex)) {
				holder.userSex.setImageResource(R.drawable.circle_ic_girl);
				if (all.get(point).getImageUser().length() > 0) {
					imageLoader.displayImage(all.get(point).getImageUser(), holder.img, R.drawable.com_ic_defaultavatar_girl, roundOptions);
				} else {
					holder.img.setImageResource(R.drawable.com_ic_defaultavatar_girl);
				}
			} else {
				holder.userSex.setImageDrawable(null);
				if (all.get(point).getImageUser().length() > 0) {
					imageLoader.displayImage(all.get(point).getImageUser(), holder.img, R.drawable.com_ic_defaultavatar_boy, roundOptions);
				} else {
					holder.img.setImageResource(R.drawable.com_ic_defaultavatar_boy);
				}
			}
			//设置用户信息
			holder.userName.setText(all.get(point).getNameUser());
			holder.userInfo.setText(all.get(point).getNameDepartment());
			// This local shadows the field of the same name; a value of "1" shows the identity
			// icon and clears the message button's arrow.
			final String memberState = all.get(point).getIsCircleCreator();
			
			/**
			 * 控制站内信和关注按钮的显示情况
			 */
			holder.sixin.setVisibility(View.VISIBLE);
			// For every row the message button is shown and the follow button is hidden.
			holder.button.setVisibility(View.GONE);
			String isOnline=all.get(point).getIsOnline();
			
			/**
			 * 设置群成员身份图标
			 */
			if ("1".equals(memberState)) {
				holder.userV.setVisibility(View.VISIBLE);
				// Clearing the drawables matters because a recycled view may still carry the arrow
				// from another member's row.
				holder.sixin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
			}else{
				holder.userV.setVisibility(View.INVISIBLE);
				//滑动按钮下拉
				if("1".equals(isOnline)){
					// Online codes "1" and "0" both get the down arrow; any other code leaves
					// whatever drawable the recycled view already had.
					holder.sixin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,R.drawable.com_arrows_down);
				}else if("0".equals(isOnline)){
					holder.sixin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,R.drawable.com_arrows_down);
				}
				//站内信点击事件
				holder.sixin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// TODO 站内信
					}
				});
			}
			
			/**
			 * 点击头像进入详情
			 */
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String codeUser = getCodeUser(point);
					// If the signed-in user's token equals this member's code, the user's own
					// centre opens with formTab false; any other member opens the detail screen
					// with that code.
					if(base.getUserToken().equals(all.get(point).getCodeUser())){
						Intent intent = new Intent(activity, UserCenterFHIActivity.class);	
						intent.putExtra("formTab", false);
						startActivity(intent);
						activity.overridePendingTransition(R.anim.com_slide_right_in, R.anim.com_slide_left_out);
					}else{
						Intent intent = new Intent(activity, UserDetailActivity.class);	
						intent.putExtra("codeUser", codeUser);
						startActivity(intent);
						activity.overridePendingTransition(R.anim.com_slide_right_in, R.anim.com_slide_left_out);
					}				
				}
			});
			
			holder.doSometing1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}
			});
				
				holder.doSometing1.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				holder.doSometing1.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
			

			// Chooses rounded top, bottom or middle pieces; with a single member position 0
			// matches first, so it gets the top piece.
			if (position == 0) {
				holder.bg.setBackgroundResource(R.drawable.com_list_up);
			} else if (position == all.size() - 1) {
				holder.bg.setBackgroundResource(R.drawable.com_list_down);
			} else {
				holder.bg.setBackgroundResource(R.drawable.com_list_middle);
			}

			// Each bind hides the toolbar and sets its bottom margin to -50, so a recycled row
			// never shows a toolbar left expanded for another member.
			View toolbar = convertView.findViewById(R.id.circle_toolbar);
			RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) toolbar.getLayoutParams());
			params.bottomMargin = -50;
			toolbar.setVisibility(View.GONE);
			
			return convertView;
		}

		/**
		 * Holds one row's views so they are looked up once and reused on every later bind.
		 */
		class MyView {
			RelativeLayout bg;
			ImageView img;// 用户头像
			ImageView userAdmin;// 管理员
			ImageView userSex;// 用户性别
			ImageView userV;// 用户认证
			TextView userName;// 用户名
			TextView userInfo; // 用户所在院系
			Button button;// 关注按钮
			Button sixin; // 私信
			Button doSometing1;
			Button doSometing2;
			Button doSometing3;
			/**
			 * Starts at -1 and is set only to the position the row was first inflated for; reuse
			 * does not update it.
			 */
			int flag = -1;
		}

	}

}
