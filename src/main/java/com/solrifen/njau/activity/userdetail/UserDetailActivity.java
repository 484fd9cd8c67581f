/*
 * Shows one user's profile page. It requests the user's info and, on success, builds a
 * pull-to-refresh list with header and comment views from the reply. From there the viewer can
 * follow or unfollow, send a greeting, open a chat, or pull up to load older feed items keyed by
 * the last item's timestamp. Every request goes through the inherited get call, and replies are
 * handled in onHttpRequestSuccess, which branches on the request path. The steps share state
 * through fields: the parsed entity ude, flagMessage, the paging timestamp and isRecommend.
 * fillView runs only after a successful info reply, and the header listeners are attached there.
 */
package com.solrifen.njau.activity.userdetail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.activity.entity.FriendTalkMsgEntity;
import com.solrifen.njau.activity.friends.FriendTalkForListActivity;
import com.solrifen.njau.activity.friends.FriendsMainActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.data.chat.ChatListHeadEntity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.common.data.localstorage.LocalDataManager;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: UserDetailActivity
 * @Description: 个人主页
 *
 */
public class UserDetailActivity extends UMActivity implements DataTransmit{

	/**标题上的两个按钮,还有个人信息整体布局*/
	private Button back, homePage;
    private RelativeLayout titleLayout;
    private PullToRefreshListView mPullToRefreshView;
    private ListView listView;
    
    private Button noData;
    
    private BaseApplication base;
    
    /**
     * Taken from the entity in fillView and refreshed from every follow or unfollow reply. When
     * the user is not followed, a value of "0" blocks opening the chat.
     */
    private String flagMessage="";
    
    /**
     * Created once and filled in place by setAll, so a retry from the no-data button re-parses
     * into the same object.
     */
    private UserDetailEntity ude=new UserDetailEntity();
    
    private UserDetailHeaderView detailHeader;
    private UserDetailCommentView detailComment;
    private UserDetailListAdapter dynamicListAdapter;
    
    private ImageView sayHello;
    
    /**
     * Recomputed from the last loaded feed item before each pull. If it is empty, no load-more
     * request is sent.
     */
    private String timestamp="";//上次加载的最后一条数据的时间戳
    private String codeUser="";//用户的code
    private String source="";//数据来源
    private String idObject="";
    
    private SharedPreferences prefs;
    
    public static boolean isExit=false;
    public static boolean refreshName=false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_view);
		base = (BaseApplication) this.getApplication();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Intent intent=getIntent();
		// Unlike source and idObject, this is not defaulted to an empty string, so a missing extra
		// leaves it null.
		codeUser=intent.getStringExtra("codeUser");
		source=intent.getStringExtra("source")==null?"":intent.getStringExtra("source");
		idObject=intent.getStringExtra("idObject")==null?"":intent.getStringExtra("idObject");
		findView();
		getData();
	}
	
	/**
	 * The progress dialog shown here is dismissed in the getUserInfo branch of
	 * onHttpRequestSuccess. The no-data button also calls this to retry.
	 */
	private void getData() {
		//显示加载提示
		base.showProgressDialog(this);
		AjaxParams params=new AjaxParams();
		params.put("codeUser", codeUser);
		params.put("source", source);
		params.put("idObject", idObject);
		//http,获取用户信息
		get("/sid/userDetailService/vid/getUserInfo",params);
	}
	
	//加载更多动态
	private void getDataMore(){
		
		// Sends the timestamp of the last loaded item so the server can return the feed items that
		// follow it. The reply is handled in the getUserFeedList branch.
		AjaxParams params=new AjaxParams();
		params.put("codeUser", codeUser);
		params.put("timestamp", timestamp);
		//http,获取用户动态列表
		get("/sid/userDetailService/vid/getUserFeedList",params);
		
	}
	
	/**
	 * Set to "1" or "0" just before each addAttention call, either from the stored preference or
	 * from the buttons of dialog 1.
	 */
	private String isRecommend;
	/**
	 * 
	 * @Title: addAttention 
	 * @Description: 添加关注 
	 */
	private void addAttention() {
		// Nothing in the UI changes here. The follow state flips only when the reply reports state
		// "1".
		AjaxParams params=new AjaxParams();
		params.put("codeUser", codeUser);
		params.put("isRecommend", isRecommend);
		//http,设置关注
		get("/sid/userCenterService/vid/addAttention",params);
	}
	
	/**
	 * 
	 * @Title: removeAttention 
	 * @Description: 取消关注 
	 */
	private void removeAttention() {
		
			AjaxParams params=new AjaxParams();
			params.put("codeUser", codeUser);
			//http,取消关注
			get("/sid/userCenterService/vid/removeAttention",params);
		
	}
	
	/**
	 * 
	 * @Title: sayHello 
	 * @Description: 打招呼 
	 */
	private void sayHello(){
		// The click handler disables the button before this request. A failing reply that carries
		// a message enables it again, and a successful reply hides it.
		AjaxParams params=new AjaxParams();
		params.put("codeUser", codeUser);
		//http,打招呼
		get("/sid/userDetailService/vid/sayHello",params);
	}
	
	/**
	 * 
	 * @Title: findView 
	 * @Description: 所有view的初始化都在这里 
	 */
	private void findView(){
		// Binds only views and listeners that do not depend on reply data. The header's buttons do
		// not exist until fillView, so their listeners are attached later in addListener.
		titleLayout=(RelativeLayout)findViewById(R.id.head_common_layout);
		titleLayout.setBackgroundResource(R.drawable.user_ttb_bg);
		
		back=(Button)findViewById(R.id.back);
		homePage=(Button)findViewById(R.id.right_btn);
		back.setBackgroundResource(R.drawable.user_ic_back_ttb);
		homePage.setBackgroundResource(R.drawable.user_ic_home_ttb);
		
		mPullToRefreshView=(PullToRefreshListView)findViewById(R.id.details_content);
		// The inner ListView that receives the adapter in fillView.
		listView=mPullToRefreshView.getRefreshableView();
		sayHello=(ImageView)findViewById(R.id.say_hello);
		
		noData=(Button)findViewById(R.id.no_data);	
		noData.setOnClickListener(new  OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		homePage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ManyUtils.toHome();
			}
		});
		
	}
	
	/**
	 * 
	 * @Title: fillView 
	 * @Description: 加载数据时用 
	 */
	private void fillView(){
		// Builds a new header and a new adapter on each call, replacing the previous ones.
		// detailComment is created only when the shared-comment list is non-empty, otherwise it
		// keeps its old value, which is null the first time. For example, a null comment list
		// together with an empty feed list makes nodata true.
		flagMessage=ude.getFlagMessage();
		detailHeader=new UserDetailHeaderView(this, null, ude, imageLoader,options); 
		
		if(ude.getSharedFeedCmtList()!=null&&ude.getSharedFeedCmtList().size()>0){
			detailComment=new UserDetailCommentView(this, null, ude, imageLoader, options, circularOptions);
		}
		boolean nodata=false;
		if((ude.getSharedFeedCmtList()==null|| ude.getSharedFeedCmtList().size()==0)
				&&(ude.getDynamicList()==null||ude.getDynamicList().size()==0)){
			nodata=true;
		}
		dynamicListAdapter=new UserDetailListAdapter(this, ude.getDynamicList(),detailHeader,detailComment,imageLoader, roundOptions,circularOptions,options,nodata,ude.getBgImg(),prefs);
		listView.setAdapter(dynamicListAdapter);
		
		//用户不在线，或者用户不允许打招呼时隐藏打招呼按钮
		if("0".equals(ude.getIsOnline())||"0".equals(ude.getCanSayHello())){
			sayHello.setVisibility(View.GONE);
		} else if("1".equals(ude.getIsOnline())&&"1".equals(ude.getCanSayHello())){
			sayHello.setVisibility(View.VISIBLE);
			
		}

		
		// Runs on every fillView, so the listeners are attached to the newly created header each
		// time.
		addListener();
	}
	
	/**
	 * 
	 * @Title: addListener 
	 * @Description: pulltorefresh及设置消息的监听放到这，方便管理，不用到处找
	 */
	private void addListener(){
		//跳转到聊天界面
		detailHeader.sixin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.getLogger().d("isAttention="+ude.getIsAttention());
				LogUtil.getLogger().d("flagMessage="+flagMessage);
				// Chat is blocked only when both values are "0". For example, isAttention "0" with
				// flagMessage "1" still opens the chat.
				if("0".equals(ude.getIsAttention())&&"0".equals(flagMessage)){
					String msg=getString(R.string.can_not_send_msg);
					CustomToast.ShowToast(UserDetailActivity.this, msg, Gravity.BOTTOM,0, 50);
					
				} else {
					Intent intent=new Intent();
					intent.setClass(UserDetailActivity.this,FriendTalkForListActivity.class);
					intent.putExtra("sex",ude.getCodeSex());
					intent.putExtra("talkCode",ude.getCodeUser());
					intent.putExtra("talkName",ude.getNameUser());
					intent.putExtra("talkIcon",ude.getPhotoUser());
					intent.putExtra("userCertifyUrl",ude.getUserCertifyUrl());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
				
			}
		});
		
		mPullToRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The task does no work in the background. Its onPostExecute runs on the UI thread
				// and carries out the load-more step.
				FooterRefreshTask task=new FooterRefreshTask();
				task.execute();
			}
		});
		//添加关注
		detailHeader.guanzhu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If isAttention is "1", dialog 0 asks the user to confirm the unfollow. If it is
				// "0", the user is followed at once with isRecommend "1" when the stored
				// preference is on; otherwise dialog 1 lets the user choose.
				if(ude!=null){
					if(ude.getIsAttention().equals("1")){
						showDialog(0);
				 }else if(ude.getIsAttention().equals("0")){
					if(PreferencesUtil.getAttentionFriends(prefs)){
						isRecommend="1";
						addAttention();
						
					}else{
						showDialog(1);
					}
				}
				}
			}
		});
		sayHello.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 sayHello();
				 // Stays unclickable until the sayHello reply decides whether it comes back.
				 sayHello.setClickable(false);
			}
		});
		
	}

	 /**
     * 
     * @Title: onCreateDialog 
     * @Description: 对话框
     */
    @Override
    public Dialog onCreateDialog(int id) {  
        // Builds the dialog for the id passed to showDialog. Activity keeps created dialogs per
        // id, so each builder normally runs once per id. An unknown id returns null.
        Dialog dialog = null;  
        switch(id) {  
          case 0:  
        	CustomDialog.Builder mydl = new CustomDialog.Builder(this);
           mydl.setTitle(this.getResources().getString(R.string.cancle_guanzhu));
           mydl.setMessage(this.getResources().getString(R.string.sure_to_cancle_guanzhu));
           mydl.setPositiveButton(this.getResources().getString(R.string.attention_sure),
                        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              UserDetailActivity.this.dismissDialog(0);
              removeAttention();
            }
          });
        mydl.setNegativeButton(this.getResources().getString(com.solrifen.service.R.string.cancel),
                        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              UserDetailActivity.this.dismissDialog(0);
            }
          });
         dialog = mydl.create();  
          break;  
          case 1:
       	   CustomDialog.Builder myd2 = new CustomDialog.Builder(this);
           myd2.setTitle(this.getResources().getString(R.string.attention_person));
           myd2.setMessage(this.getResources().getString(R.string.attention_manager));
           myd2.setPositiveButton(this.getResources().getString(R.string.allow_receive_tip),
                        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              UserDetailActivity.this.dismissDialog(1);
              // Both buttons of this dialog follow the user. Only the isRecommend value differs:
              // "1" here and "0" on the other button.
              isRecommend="1";
              addAttention();
            }
          });
        myd2.setNegativeButton(this.getResources().getString(R.string.not_allow_tip),
                        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              UserDetailActivity.this.dismissDialog(1);
              isRecommend="0";
              addAttention();
            }
          });
         dialog = myd2.create();  
          break;  
        }  
        return dialog;  
      }  
    
    @Override
    	protected void onRestart() {
    		super.onRestart();
    		// detailHeader stays null until the first successful info reply. After that, the name
    		// is shown again with the global remark in parentheses when the remark is non-empty;
    		// for example, name "Li" and remark "Tom" give "Li(Tom)".
    		if(null!=detailHeader){
    			LogUtil.getLogger().d("-----------null != detailHeader--------------");
    			if(Constants.USERNAMEREMARK.length()>0){
    				detailHeader.userName.setText(new StringBuilder().append(ude.getNameUser()).append("(").append(Constants.USERNAMEREMARK).append(")").toString());
    			}else{
    				detailHeader.userName.setText(ude.getNameUser());
    			}
    		}else{
    			LogUtil.getLogger().d("-----------null == detailHeader--------------");
    		}
    	}
    
    
    /**
     * 
     * @ClassName FooterRefreshTask
     * @Description: 上拉加载更多时，根据最后一条动态的时间戳请求更多数据
     * 
     */
    private class FooterRefreshTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Returns null. onPostExecute receives that null and only passes it to super.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			
			try{
				// If the feed list is null or empty, this throws. For example, with 0 items
				// get(-1) throws, the catch sets timestamp to "", and the refresh is closed
				// without a request.
				timestamp =DynamicUtil.timestamp(ude.getDynamicList().get(ude.getDynamicList().size()-1));
				LogUtil.getLogger().d("timestamp="+timestamp);
			}catch (Exception e) {
				e.printStackTrace();
				timestamp="";
			}
			if (timestamp.length()>0) {
				getDataMore();
			} else {
				// onPostExecute already runs on the UI thread, so runOnUiThread executes this at
				// once.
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
	public void DataTransmitResponse(Serializable dataStr, int requestID) {

	}

	
	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if(url.equals("/sid/userDetailService/vid/getUserInfo")){
			try {
				JSONObject json=new JSONObject(data);
				// If parsing fails, the progress dialog is dismissed but the state check still
				// runs. With state "1", fillView then runs on a partly filled entity.
				ude.setAll(json);
				ude.setCodeUser(codeUser);
			} catch (Exception e) {
				base.dismissProgressDialog();
				e.printStackTrace();
			}
			
			// State "0" with a message shows the retry button. State "0" with an empty message
			// changes nothing.
			if("0".equals(state)&&msg.length()>0){
				noData.setVisibility(View.VISIBLE);
				
			}else if("1".equals(state)){
				noData.setVisibility(View.GONE);
				fillView();
			}
			base.dismissProgressDialog();
		
		} else if(url.equals("/sid/userDetailService/vid/getUserFeedList")){
			List<DynamicParentEntity> udeMore=new ArrayList<DynamicParentEntity>();
			if("1".equals(state)){
				try {
					udeMore=DynamicUtil.resolveDynamicList(new JSONObject(data),"feedList");
					LogUtil.getLogger().d("udeMore.size"+udeMore.size());
					// Normally the adapter already exists from fillView. If it does not, the new
					// items become the list and the page is built from them.
					if(dynamicListAdapter!=null){
						dynamicListAdapter.addMoreItem(udeMore);
						dynamicListAdapter.notifyDataSetChanged();
					} else {
						ude.setDynamicList(udeMore);
						fillView();
					}
					//要加更多的数据添加到原来的数据中
					ude.getDynamicList().addAll(udeMore);
				} catch (Exception e) {
					mPullToRefreshView.onRefreshComplete();
					e.printStackTrace();
				}
				
			} else if("0".equals(state)){
				
			} 
			// Runs for every reply state, including "0", so the pull indicator always closes.
			mPullToRefreshView.onRefreshComplete();
		} else if(url.equals("/sid/userCenterService/vid/addAttention")||url.equals("/sid/userCenterService/vid/removeAttention")){
			try {
				JSONObject json=new JSONObject(data);
				// Both follow and unfollow replies refresh flagMessage, which then decides whether
				// chat is allowed.
				flagMessage=json.isNull("flagMessage")?"":json.getString("flagMessage");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(state.equals("1")){
				if(msg.length()>0){
					CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 50);
				}
				// The reply does not say which action it answers. The code infers it from the
				// current state: "1" means an unfollow just succeeded. The global count is
				// decremented but not below 0, so 0 stays 0. A follow increments it with no upper
				// limit.
				if(ude.getIsAttention().equals("1")){
                    if (Constants.attentionNum > 0) {
                        Constants.attentionNum--;
                    }
					ude.setIsAttention("0");//取消关注时
					detailHeader.guanzhu.setText(getString(R.string.attention));
				}else{
                    Constants.attentionNum++;
					ude.setIsAttention("1");//关注成功
					detailHeader.guanzhu.setText(new StringBuilder().append(getString(com.solrifen.service.R.string.cancel))
							.append(getString(R.string.attention)).toString());
				}
			} else if("0".equals(state)){
				if(msg.length()>0){
				}
			}
		} else if(url.equals("/sid/userDetailService/vid/sayHello")){
			// State "0" with a message enables the button again. State "0" with an empty message
			// leaves it disabled.
			if("0".equals(state)&&msg.length()>0){
				sayHello.setClickable(true);
			} else if("1".equals(state)){
				CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 50);
				sayHello.setVisibility(View.GONE);
				try {
					// On success, the greeting is stored as a locally sent chat message so it
					// shows in the chat history, and the static isRefresh flag of
					// FriendsMainActivity is set.
					JSONObject json=new JSONObject(data);
					FriendTalkMsgEntity sendMsgEntity=new FriendTalkMsgEntity();
					sendMsgEntity.setType("1");
					sendMsgEntity.setMessage(json.isNull("greetContent")?"":json.getString("greetContent"));
					LogUtil.getLogger().d("sendMsgEntity.getMessage()======"+sendMsgEntity.getMessage());
					sendMsgEntity.setTalkCode(base.getUserToken());
					base.setTalkToken(codeUser);
					sendMsgEntity.setIsUser(1);//代表这句话是自己说的	
					// A single Date feeds both the timestamp and the extension time, so the two
					// values match.
					Date date = new Date();
					sendMsgEntity.setTimestamp(String.valueOf(date.getTime()));
					sendMsgEntity.setExtensionContent(sendMsgEntity.getMessage());
					sendMsgEntity.setExtensionId("");
					sendMsgEntity.setExtensionTime(String.valueOf(date.getTime()));
					sendMsgEntity.setExtensionType("2");
					sendMsgEntity.setLatitude(String.valueOf(Constants.LATITUDE));
					sendMsgEntity.setLongitude(String.valueOf(Constants.LONGITUDE));
					sendMsgEntity.setTalkName(ude.getNameUser());
					sendMsgEntity.setTalkIcon(ude.getPhotoUser());
					sendMsgEntity.setSex(ude.getCodeSex());//性别
					sendMsgEntity.setFriendCode(ude.getCodeUser());
					sendMsgEntity.setUserCertifyUrl(ude.getUserCertifyUrl());	
					// The talk token holds codeUser only while this entity is constructed, and it
					// is cleared before the insert.
					ChatListHeadEntity clhe=new ChatListHeadEntity(ude.getCodeUser(), base.getUserToken(), true);	 //消息列表
					base.setTalkToken("");
					LocalDataManager.getInstance(this).getChat().InsertChatSendData(sendMsgEntity,clhe,220);//保存到本地聊天记录
					FriendsMainActivity.isRefresh=true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
	}


}
