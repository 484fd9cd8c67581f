/*
 * Shows one circle's details and its post list, and lets the user join, leave, share, report,
 * post, chat and change the circle picture. onCreate requests the details. The HTTP success
 * callback matches each response by comparing its URL with the path last built for that request
 * kind. A successful detail response runs fillView, which builds the header view, the post
 * adapter, the listeners and the floating join button. Three sort tabs each keep a cached list and
 * total count; pull-down refetches the first page, and pull-up appends the page after the last
 * item's timestamp. The static memberState and canOperate decide which menus, toasts and float
 * button appear, and a broadcast receiver plus a local unread query drive the chat red dot.
 */
package com.solrifen.njau.activity.group;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.CreateDynamicActivity;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.activity.entity.GroupHomeEntity;
import com.solrifen.njau.activity.entity.MTalkMsgEntity;
import com.solrifen.njau.activity.entity.MTalkNoReadEntity;
import com.solrifen.njau.activity.mtalk.MTalkForListActivity;
import com.solrifen.njau.activity.usercenter.UserCenterFHIActivity;
import com.solrifen.njau.activity.userdetail.UserDetailActivity;
import com.solrifen.njau.common.activity.ImageUploadCutNormalActivity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.common.data.localstorage.LocalDataEntity;
import com.solrifen.njau.common.data.localstorage.LocalDataManager;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.common.widget.CustomToastLong;
import com.solrifen.njau.common.widget.FloatView;
import com.solrifen.njau.common.widget.GroupDetailView;
import com.solrifen.njau.common.widget.PublicPostAdapter;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;
import com.solrifen.njau.util.ScreenUtil;
import com.solrifen.njau.util.Time;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社团详情界面
 */
public class GroupDetailActivity extends ImageUploadCutNormalActivity implements OnClickListener,DataTransmit{
	
	/**
	 * These request paths belong to each instance and are rebuilt before every request, and the
	 * response routing only matches the most recently built value.
	 */
	private String GET_DETAIL = "";//获取社团详情
	private String JOIN_GROUP = "";//加入社团
	private String EXIT_GROUP = "";//退出社团
	private String GET_POST ="";//获取帖子
	private String SHARE_GROUP = "";//分享
	/**
	 * Unlike the other paths this one is fixed, so every picture upload posts to the same path and
	 * its response is matched against this constant.
	 */
	public static String CONSUMMATE_PHOTO_MSG = "/file/sid/circle/flagTemp/0/";//上传社团头像
	public String EDIT_GROUP = "";//修改社团信息
	public String GET_POST_MORE = "";//加载更多
	/**
	 * Static, so every instance reads the same value. fillView sets it from the details, join,
	 * exit and apply results overwrite it, and onDestroy resets it to "". Its values "1" to "4"
	 * choose the title menu, how the post button reacts and whether the float join button is
	 * shown.
	 */
	public static  String memberState = "";//成员级别
	/**
	 * Also static; "0" together with memberState "2" keeps the float button, blocks posting and
	 * makes a join attempt end in a toast, while "1" lets members post.
	 */
	public static String canOperate = "";//是否可操作
	/**
	 * onRestart only clears this flag.
	 */
	public static boolean refresh = false;
	/**
	 * Set before the edit screen opens; the next onRestart reloads the whole detail and clears it.
	 */
	public static boolean refreshAll = false;


	private BaseApplication base;
	
	private RelativeLayout titleLayout;//标题部分布局
	private TextView title;
	private Button titleLeft;
	private Button titleRight1;
	private RadioButton titleRight2;
	private ImageView titleShadow;
	private Button applyNo;//申请小红点
	private PublicPostAdapter postAdapter;
	
	private SharedPreferences prefs;
		
	/**
	 * Replaced by each detail response; the edit, join, exit, share and report requests read the
	 * circle id and fields from it.
	 */
	private GroupHomeEntity detail = new GroupHomeEntity();//社团详情
	
	/**
	 * Current sort tab: "timeCreate", "commentType" or "best". It picks which cached list, count
	 * and timestamp field the tab clicks, refresh tasks and responses use.
	 */
	private  String action = "timeCreate";
	
	/**
	 * Paging cursor taken by FooterRefreshTask from the last item of the current list; empty means
	 * nothing to page after.
	 */
	private String timestamp = "";
   
	/**
	 * Starts as the circle's image id from the details and is replaced by the uploaded file's id,
	 * which editGroup sends.
	 */
	private String idImage = "";//返回文件id
	
	private GroupDetailView detailView;
	
	/**
	 * Comes from the intent, then fillView overwrites it with the id in the response, which the
	 * help circle needs since it starts empty.
	 */
	private String idCircle = "";
	/**
	 * Cached first-page lists per tab; the tab click handlers show a non-empty one at once instead
	 * of refetching, and load-more appends to them.
	 */
	List<DynamicParentEntity> bestPost = new ArrayList<DynamicParentEntity>();//加精帖子
    List<DynamicParentEntity> commentTypePost = new ArrayList<DynamicParentEntity>();//回复时间帖子
    /**
     * Hold only the latest page of each tab, replaced by each load-more response.
     */
    List<DynamicParentEntity> commentTypePostMore = new ArrayList<DynamicParentEntity>();//回复时间帖子
    List<DynamicParentEntity> bestPostMore = new ArrayList<DynamicParentEntity>();//加精时间帖子
    List<DynamicParentEntity> timeCreatePost = new ArrayList<DynamicParentEntity>();//帖子表更新时间帖子
    List<DynamicParentEntity> timeCreatePostMore = new ArrayList<DynamicParentEntity>();//帖子表更新时间帖子
    
    private PullToRefreshListView mPullToRefreshView;//下拉刷新
    private ListView listView; 
    
    private Button noData;
    private String strImgPath = "";//图片在SD卡中路径
    private Bitmap photo;
    //聊天消息广播接收
    private GetMTalkMsgReceiver gmgr = new GetMTalkMsgReceiver();
    //举报
	public String item = "3";
	/**
	 * Set by the report dialog button just pressed, from 1 to 4, before accuseGroup sends it.
	 */
	public int type = 1;
	public Dialog accuseDialog = null;
	/**
	 * Taken from the details and passed on to the chat list screen.
	 */
	private String canJoin = "";
	/**
	 * When non-empty it replaces the image field of detail before detail goes to the edit screen.
	 */
	private String filePath = "";
	//悬浮加入按钮
	public WindowManager windowManager = null;  
	private LayoutParams windowManagerParams = null; 
	private FloatView floatView = null;
	/**
	 * "0" hides the chat views in fillView, "1" shows them.
	 */
	private String flagChat = ""; //聊天室
	/**
	 * From the intent; empty makes fillView ask local storage, whose first unread value then
	 * replaces it. "0" shows the chat red dot.
	 */
	private String flagNoRead = "";
	private String source = "";
	private String idObject = "";
	/**
	 * Total counts from the totalCount field, kept as strings; empty hides the post count view.
	 */
	private String bestPostSize = "";
	private boolean helpCircle = false;
	/**
	 * True between onPause and onResume, so a detail response that lands while the screen is
	 * hidden does not add the float window.
	 */
	private boolean paused = false;
	/**
	 * The tab the pending load-more was requested for.
	 */
	private String moreAction = "";
	private String commentTypePostSize = "";
    private String timeCreatePostSize = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; calling it after content is added
		// throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题栏
		setContentView(R.layout.activity_group_detail);
		base = (BaseApplication) getApplication();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Matches the default action "timeCreate"; the best tab switches this global to "2".
		Constants.postType = "1";//帖子类型
		findView();

		Intent in = getIntent();
		// Each missing extra becomes "" so later length and equals checks never see null.
		idCircle = in.getStringExtra("idCircle") == null ? "" : in.getStringExtra("idCircle" );
		flagNoRead = in.getStringExtra("flagNoRead") == null ? "" : in.getStringExtra("flagNoRead");
		source = in.getStringExtra("source") == null ? "" : in.getStringExtra("source");
		idObject = in.getStringExtra("idObject") == null ? "" : in.getStringExtra("idObject");
		// When true, getDetail asks for the help circle without sending an id.
		helpCircle = in.getBooleanExtra("helpCircle", false);
		getDetail();//社团详情
		// Tells the chat service with type "101" that this circle is open; onDestroy sends the
		// matching "102". For the help circle idCircle is still "" here, so fillView sends it
		// once the response gives the id.
		if (idCircle.length() > 0) {
			addOrQuit(true);
		}
	}
	/**
	 * Shows the progress dialog, which the detail branch of onHttpRequestSuccess dismisses. Both
	 * branches store the path in GET_DETAIL before the request so the response can be matched; for
	 * example idCircle "12" with empty source and idObject gives
	 * "...getCircleInfo?idCircle=12&source=&idObject=&sortType=1".
	 */
	private void getDetail() {
		base.showProgressDialog(this);
		if (helpCircle) {
			GET_DETAIL = "/sid/circleService/vid/helpCircleInfo";
			get(GET_DETAIL);
	
		} else {
			GET_DETAIL = "/sid/circleService/vid/getCircleInfo?idCircle=" + idCircle + "&source=" + source
					+ "&idObject=" + idObject + "&sortType=1";
			get(GET_DETAIL);
		}
	}
    /**
     * Fetches the first page of the current tab; the GET_POST branch replaces that tab's cached
     * list and count and rebuilds the adapter.
     */
    private void getPost() {
    	GET_POST = "/sid/circleService/vid/getCirclePostList?type="+action+"&idCircle="+detail.getIdCircle();
		get(GET_POST);
	}
    /**
     * Records the tab in moreAction so a response arriving after a tab switch is dropped; the
     * timestamp cursor is filled in by FooterRefreshTask just before.
     */
    private void getPostMore() {
    	moreAction = action;
    	GET_POST_MORE = "/sid/circleService/vid/getCirclePostList?" +
    			"idCircle="+idCircle+"&type="+action+"&timestamp="+timestamp;
		get(GET_POST_MORE);
	}
    
	/**
	 * Called from the confirm button of dialog 0; the EXIT_GROUP branch updates member state on
	 * status "1".
	 */
	private void exitGroup() {	    
		base.showProgressDialog(this);
		EXIT_GROUP = "/sid/circleService/vid/postJoinCircle?action=exit&idCircle="+detail.getIdCircle();
		get(EXIT_GROUP);	
	}
	/**
	 * Posts the whole detail with the current idImage, so an upload changes the picture while the
	 * other fields are resent as the last detail response gave them. It opens no progress dialog;
	 * the one from sendPhoto stays until the EDIT_GROUP branch dismisses it.
	 */
	private void editGroup() {                        //修改社团信息      
		EDIT_GROUP = "/sid/circleService/vid/postEditCircle";
		AjaxParams params = new AjaxParams();
		params.put("idCircle", detail.getIdCircle());
		params.put("idImage", idImage);
		params.put("nameCircle", detail.getNameCircle());
		params.put("rangeCircle", detail.getRangeCircle());
		params.put("idLocation", detail.getIdLocation());
		params.put("descCircle", detail.getDescCircle());
		params.put("codeCircleCat", detail.getCodeCirclecat());
		post(EDIT_GROUP, params);
	}
       
	/**
	 * The path is built before the login check so the logged-out branch can hand it, with the HTTP
	 * callback, to ManyUtils.toLoginActivity; shareGroup follows the same pattern.
	 */
	private void joinGroup() {	        
		JOIN_GROUP = "/sid/circleService/vid/postJoinCircle?action=join&idCircle="+detail.getIdCircle();
		 if(ManyUtils.isLogin(prefs)){
			 base.showProgressDialog(this);
			 get(JOIN_GROUP);
		 }else{
			 ManyUtils.toLoginActivity(null, this, GroupDetailActivity.class, true, JOIN_GROUP,getHttpCallback());
		 }
	}
	private void shareGroup() {
		SHARE_GROUP = "/sid/circleService/vid/postShareCircle?idCircle="+detail.getIdCircle();
		 if(ManyUtils.isLogin(prefs)){
			 base.showProgressDialog(this);
			 get(SHARE_GROUP);
		 }else{
			 ManyUtils.toLoginActivity(null, this, GroupDetailActivity.class, true, SHARE_GROUP,getHttpCallback());
		 }
	}
	/**
	 * Sends the circle id, the fixed item "3" and the type set by the report button. Logged out,
	 * the params and path go to ManyUtils.toLoginActivity with the callback instead. The response
	 * is matched against the literal path, not a field.
	 */
	private void accuseGroup() {	        
		AjaxParams params = new AjaxParams();
		params.put("id", detail.getIdCircle());
		params.put("item", item);
		params.put("type", String.valueOf(type));
		 if(ManyUtils.isLogin(prefs)){
			 base.showProgressDialog(this);
			 post("/sid/accuseService/vid/postAccuse", params);
		 }else{
			 ManyUtils.toLoginActivity(params, this, GroupDetailActivity.class, true, "/sid/accuseService/vid/postAccuse",getHttpCallback());
		 }
	}
    
	@Override
    protected void onStart(){
        super.onStart();
        // Registered in onStart and removed in onStop, so red-dot broadcasts are handled only
        // while the screen is visible; the pair must stay matched, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(gmgr,  new IntentFilter("njaucircle_accept_message_broadcast"));  //消息
    }
     
    @Override
    protected void onStop(){
        super.onStop();
        unregisterReceiver(gmgr);
    }
     
	@Override
	protected void onResume() { //根据成员状态重建悬浮框
		super.onResume();
		LogUtil.getLogger().d("onresume");
		paused = false;
		//删除悬浮框
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
			windowManager = null;
		}
		//添加悬浮框
		if (memberState.equals("4")) {
			createView();
		} else if ("2".equals(memberState)) {
			if ("0".equals(canOperate)) {	
				createView();
			}
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
		LogUtil.getLogger().d("onPause");
		paused = true;
		if(floatView!=null){
			windowManager.removeView(floatView);
			floatView=null;
			windowManager=null;
		}
	}
	/**
	 * Runs before the intent is read; only the back button and the empty-data retry button are
	 * wired here, the rest in addListener once details exist.
	 */
	private void findView() {
		titleLeft = (Button) findViewById(R.id.title_left);
		title = (TextView) findViewById(R.id.title);	
		titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		titleRight1 = (Button) findViewById(R.id.title_right1);
		titleRight2 = (RadioButton) findViewById(R.id.title_right2);
		titleShadow = (ImageView) findViewById(R.id.title_shadow);
		applyNo = (Button) findViewById(R.id.title_right_no);
		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);//下拉刷新
		listView = mPullToRefreshView.getRefreshableView();
		noData = (Button) findViewById(R.id.activity_group_detail_nocontent);
		//标题栏返回按钮
		titleLeft.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		//空数据按钮
		noData.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				getDetail();
			}
			
		});

	}
	

	/**
	 * Runs on every successful detail response, so the header view, adapter and listeners are
	 * rebuilt each time, including after a pull-down on the timeCreate tab.
	 */
	private void fillView() {
		LogUtil.getLogger().d("flagNoRead="+flagNoRead);
		// Keeps the entered id so the "101" announcement is sent here only when onCreate skipped
		// it for an empty id; a circle opened by id is not announced twice.
		String enteredId = idCircle;
		idCircle = detail.getIdCircle();
		if ("".equals(enteredId) && idCircle != null && idCircle.length() > 0) {
			addOrQuit(true);
		}
		//获取小红点
		if(flagNoRead.length()==0){
			MTalkNoReadEntity mnre = new MTalkNoReadEntity();
			List<String> idCircleList = new ArrayList<String>();
			idCircleList.add(idCircle);
			mnre.setCircleIdList(idCircleList);
			LocalDataManager.getInstance(this).getIMtalk().QueryNoReadMTalkData(mnre,142);
		}
		
		//构建社团详情view
		idImage = detail.getIdImage();
		title.setText(detail.getNameCircle());
		memberState = detail.getMemberState();
		canJoin = detail.getCanJoin();
		canOperate = detail.getCanOperate();
		String numApply = detail.getNumApply();
		// The badge shows for any non-empty value other than "0"; for example "3" shows 3, while
		// "" or "0" hides it.
		if(numApply.length()>0&&(!"0".equals(numApply))){
			applyNo.setText(numApply);
			applyNo.setVisibility(View.VISIBLE);
		}else{
			applyNo.setVisibility(View.INVISIBLE);
		}
		// The first page from the details is the timeCreate list, which matches the default
		// action.
		timeCreatePost = detail.getDynamicList();
        timeCreatePostSize = detail.getNumPost();
		detailView = new GroupDetailView(this,null, detail, imageLoader, options);
        
		flagChat = detail.getFlagChat();
		LogUtil.getLogger().d("flagChat="+flagChat);
		// Values other than "0" and "1" leave the chat views as the layout set them.
		if("0".equals(flagChat)){
			detailView.chatBg.setVisibility(View.GONE);
			detailView.chatLayout.setVisibility(View.GONE);
			detailView.chatRoom.setVisibility(View.GONE);
		}else if("1".equals(flagChat)){
			detailView.chatBg.setVisibility(View.VISIBLE);
			detailView.chatLayout.setVisibility(View.VISIBLE);
			detailView.chatRoom.setVisibility(View.VISIBLE);
			
			if("0".equals(flagNoRead)){
				detailView.groupChat.setVisibility(View.VISIBLE);
			}else{
				detailView.groupChat.setVisibility(View.GONE);
			}
		}
		//构建帖子
		postAdapter = new PublicPostAdapter(this, detail.getDynamicList(),detailView,imageLoader, options,  circularOptions,  roundOptions,  prefs);
		listView.setAdapter(postAdapter);
		
		
		titleLayout.setVisibility(View.VISIBLE);
		titleShadow.setVisibility(View.VISIBLE);
		
		//添加监听器
		addListener();
		
		//形成悬浮框
	      //此处删除悬浮框
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
			windowManager = null;
		}
		// A response can arrive after onPause; adding the window then would put the join button
		// over whatever screen is in front.
		if (paused) {
			// onResume adds the float button when the screen returns.
		} else if (memberState.equals("4")) {
			createView();
		} else if ("2".equals(memberState)) {
			if ("0".equals(detail.getCanOperate())) {	
				createView();
			}
		}
	}
	/**
	 * Reuses the FloatView if one exists, makes this activity its click handler (onClick leads to
	 * joining) and adds it through the application's WindowManager. The params object comes from
	 * BaseApplication.getWindowParams and its fields are overwritten on every call. Callers remove
	 * an attached view before calling.
	 */
	private void createView() 
	{		
		LogUtil.getLogger().d("createView");
		if (floatView == null) {
			floatView = new FloatView(getApplicationContext());
			
		}
		floatView.setOnClickListener(this);
		floatView.setImageResource(R.drawable.circle_ic_add);
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);		
		windowManagerParams = ((BaseApplication)getApplication()).getWindowParams();
	    windowManagerParams.type = LayoutParams.TYPE_PHONE; 
	    windowManagerParams.format = PixelFormat.RGBA_8888;
	    windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
	    windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
	    // x is the stored screen width and y sits 55 pixels above half the stored height; a stored
	    // height of "1920" gives 960 - 55 = 905. Integer.parseInt throws NumberFormatException if
	    // either stored string is not a number.
	    windowManagerParams.x = Integer.parseInt(PreferencesUtil.getScreenWidth(prefs));
	    windowManagerParams.y = Integer.parseInt(PreferencesUtil.getScreenHeight(prefs))/2-55;
	    windowManagerParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;  
	    windowManagerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;  
	    windowManager.addView(floatView, windowManagerParams); //增加悬浮框 
	}
	
	//监听器
	private void addListener() {
		//右边按钮
		titleRight2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Only memberState "1" gets the menu with share, applications and edit; every
				// other state gets share and report.
				if(memberState.equals("1")){
					final SelectDialogFour myDialog = new SelectDialogFour(GroupDetailActivity.this, R.style.CustomDialog);
					Window win=myDialog.getWindow();
					int[] location = new int[2];
					titleRight2.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];

					Window window = myDialog.getWindow();
					window.setGravity(Gravity.LEFT | Gravity.TOP );
					LayoutParams params = window.getAttributes();
					// The popup's left edge is the button's center minus 41 dp converted by
					// ScreenUtil.dip2px, and y is 30% down the button; a button at y 40 with
					// height 100 gives (int) (40 + 30.0) = 70.
					params.x = x+titleRight2.getWidth()/2 - ScreenUtil.dip2px(GroupDetailActivity.this,41);
					params.y = (int) (y+titleRight2.getHeight()*0.3);
					win.setAttributes(params);
					myDialog.setCanceledOnTouchOutside(true);//设置点击窗口其他位置，窗口消失监听
					myDialog.show();
					// Unchecks the title radio button on every dismissal, including touches
					// outside the popup.
					myDialog.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							titleRight2.setChecked(false);
						}
					});
					String numApply = detail.getNumApply();
					// Integer.parseInt throws here if numApply is not a number; "0" shows the
					// plain label without a count.
					if(numApply.length()>0&&Integer.parseInt(numApply)!=0){
						myDialog.item2.setText(getResources().getString(R.string.apply_num)+" (" + numApply + ")");
					}else{
						myDialog.item2.setText(getResources().getString(R.string.apply_num));
					}
					myDialog.item3.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) 
						{
							myDialog.dismiss();
							// Marks the screen for a full reload on return, since the edit screen
							// receives the whole detail to change.
							refreshAll = true;
							Intent in = new Intent(GroupDetailActivity.this,GroupCreateActivity.class);
							if(filePath.length()>0){
								detail.setImageCircle(filePath);
							}
							// The entity is passed whole as Serializable, with type "formDetail"
							// telling the edit screen where it came from.
							in.putExtra("GroupDetail", (Serializable)detail);
							in.putExtra("type", "formDetail");
							startActivity(in);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

						}
						
					});
					
					myDialog.item2.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) 
						{
							// Clears the pending count locally so the badge and menu label stay
							// hidden until a newer detail response brings a count.
							detail.setNumApply("");
							applyNo.setVisibility(View.INVISIBLE);
							myDialog.dismiss();
							Intent intent = new Intent(GroupDetailActivity.this,GroupApplyForActivity.class);
							intent.putExtra("idCircle", detail.getIdCircle());
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

						}
						
					});
					myDialog.item1.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) 
						{
							myDialog.dismiss();
							shareGroup();
						}
						
					});
				}else{
					final SelectDialogTwo myDialog = new SelectDialogTwo(GroupDetailActivity.this, R.style.CustomDialog);
					Window win=myDialog.getWindow();
					int[] location = new int[2];
					titleRight2.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];

					Window window = myDialog.getWindow();
					window.setGravity(Gravity.LEFT | Gravity.TOP );
					LayoutParams params = window.getAttributes();
					params.x = x+titleRight2.getWidth()/2 - ScreenUtil.dip2px(GroupDetailActivity.this,41);
					params.y = (int) (y+titleRight2.getHeight()*0.3);
					win.setAttributes(params);
					myDialog.setCanceledOnTouchOutside(true);//设置点击窗口其他位置，窗口消失监听
					myDialog.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							titleRight2.setChecked(false);
						}
					});
					myDialog.show();
					myDialog.item1.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) 
						{
							myDialog.dismiss();
							shareGroup();
						}
						
					});
					
					myDialog.item2.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) 
						{
							myDialog.dismiss();
							// Logged out, login opens for result 9, and onActivityResult shows the
							// report dialog on RESULT_OK.
							if(ManyUtils.isLogin(prefs)){
								createAccuseDialog().show();
							}else{
								Intent intent = new Intent();
								ManyUtils.toLoginActivityForReslut(intent, GroupDetailActivity.this, GroupDetailActivity.class, 9);
							}
						}
						
					});
				}
			}
		});
		
		//标题栏放小提示
		title.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				CustomToastLong.ShowToast(GroupDetailActivity.this, "标题：" + detail.getNameCircle(), Gravity.TOP, 0,
						ScreenUtil.dip2px(50));
			}
			
		});
		//发帖
		titleRight1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Posting opens only when logged in, memberState is "1" or "2" and canOperate is
				// "1"; states "3" and "4" and canOperate "0" get a toast, and any other state does
				// nothing.
				if(ManyUtils.isLogin(prefs)){
					if(memberState.equals("1")||memberState.equals("2")){
						if("0".equals(canOperate)){
							String msg = GroupDetailActivity.this.getString(R.string.can_not_send_post);
							CustomToast.ShowToast(GroupDetailActivity.this, msg, Gravity.BOTTOM, 0, 50);
						}else if("1".equals(canOperate)){
							Intent intent = new Intent(GroupDetailActivity.this,CreateDynamicActivity.class);
							intent.putExtra("idCircle", detail.getIdCircle());
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					}else if(memberState.equals("4")){
						String msg = GroupDetailActivity.this.getString(R.string.be_transmit_point_group);
				       	CustomToast.ShowToast(GroupDetailActivity.this, msg, Gravity.BOTTOM, 0, 50);
					}else if(memberState.equals("3")){
						String msg = GroupDetailActivity.this.getString(R.string.join_group_send_post);
				       	CustomToast.ShowToast(GroupDetailActivity.this, msg, Gravity.BOTTOM, 0, 50);
					}
					
				}else{
					Intent intent = new Intent();
					intent.putExtra("idCircle", detail.getIdCircle());
					// Logged out, the intent with the circle id goes to login with
					// CreateDynamicActivity as the target.
					ManyUtils.toLoginActivity(intent, GroupDetailActivity.this, CreateDynamicActivity.class);
				}
			}
			
		});
		
		detailView.userPhotoLayout.setOnClickListener(new OnClickListener(){//修改社团头像

			@Override
			public void onClick(View v) {
				// Only memberState "1" can open the picture dialog; other states ignore the tap.
				if(memberState.equals("1")){
					square=true;
					getDialog().show();
				}
			}
			
		});
		detailView.groupAdmin.setOnClickListener(new OnClickListener(){//点击创建者进入用户信息页面

			@Override
			public void onClick(View v) {
				String codeUser = detail.getCodeCreator();
				// Only memberState "2" reacts; the creator's code is compared with the user token
				// to choose between the user's own center and another user's page.
				if(memberState.equals("2")){
					if(base.getUserToken().equals(codeUser)){
						Intent intent = new Intent(GroupDetailActivity.this,UserCenterFHIActivity.class);
						intent.putExtra("formTab", false);
						intent.putExtra("codeUser", codeUser);
						if(ManyUtils.isLogin(prefs)){
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}else{
							ManyUtils.toLoginActivity(intent, GroupDetailActivity.this, UserCenterFHIActivity.class);
						}
					}else{
						Intent intent = new Intent(GroupDetailActivity.this,UserDetailActivity.class);
						intent.putExtra("codeUser", codeUser);
						if(ManyUtils.isLogin(prefs)){
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}else{
							ManyUtils.toLoginActivity(intent, GroupDetailActivity.this, UserDetailActivity.class);
						}
					}
				}
			}
			
		});
		detailView.createTime.setOnClickListener(new OnClickListener(){//时间创建

			@Override
			public void onClick(View v)
			{
				// Each tab sets action and Constants.postType first, so getPost, the refresh tasks
				// and the responses all follow the new tab. A non-empty cached list is shown at
				// once; an empty one is fetched.
				action = "timeCreate" ;
				Constants.postType = "1";
				// The timeCreate tab reuses the list from the detail response rather than
				// timeCreatePost.
				if(detail!=null&&detail.getDynamicList().size()!=0){
					base.showProgressDialog(GroupDetailActivity.this);
					listView.setAdapter(null);
					postAdapter = new PublicPostAdapter(GroupDetailActivity.this, detail.getDynamicList(),detailView,imageLoader, options,  circularOptions,  roundOptions,  prefs);
					listView.setAdapter(postAdapter);
					if(timeCreatePostSize.length()>0){
			            detailView.groupPostNo.setText("帖子  "+timeCreatePostSize);
			         }else{
			            detailView.groupPostNo.setVisibility(View.GONE);
			         }
					base.dismissProgressDialog();
				}else{
					getPost();
				}
			}
		});
		detailView.replayTime.setOnClickListener(new OnClickListener(){//回复时间

			@Override
			public void onClick(View v)
			{
				action = "commentType" ;
				Constants.postType = "1";
				if(commentTypePost!=null&&commentTypePost.size()!=0){
					base.showProgressDialog(GroupDetailActivity.this);
					listView.setAdapter(null);
					postAdapter = new PublicPostAdapter(GroupDetailActivity.this, commentTypePost,detailView,imageLoader, options,  circularOptions,  roundOptions,  prefs);
					listView.setAdapter(postAdapter);
					if(commentTypePostSize.length()>0){
			            detailView.groupPostNo.setText("帖子  "+commentTypePostSize);
			         }else{
			            detailView.groupPostNo.setVisibility(View.GONE);
			         }
					base.dismissProgressDialog();
				}else{
					getPost();
				}
			}
		});
		detailView.bestPost.setOnClickListener(new OnClickListener(){//加精帖子
		

			@Override
			public void onClick(View v) {
				action = "best" ;
				Constants.postType = "2";
				if(bestPost!=null&&bestPost.size()!=0){
					base.showProgressDialog(GroupDetailActivity.this);
					listView.setAdapter(null);
					postAdapter = new PublicPostAdapter(GroupDetailActivity.this, bestPost,detailView,imageLoader,options,circularOptions,roundOptions,prefs);
					listView.setAdapter(postAdapter);
					if(bestPostSize.length()>0){
			            detailView.groupPostNo.setText("帖子  "+bestPostSize);
			         }else{
			            detailView.groupPostNo.setVisibility(View.GONE);
			         }
					base.dismissProgressDialog();
				}else{
					getPost();
				}
			}
		});
		
		detailView.chatLayout.setOnClickListener(new OnClickListener() {//进入聊天界面
			
			@Override
			public void onClick(View v) {
				// Broadcasts noReadMiss true for this circle so each registered receiver, this
				// screen's own included, hides the red dot; flagNoRead "1" keeps it hidden when
				// fillView runs again.
				Intent intents = new Intent("njaucircle_accept_message_broadcast");
				intents.putExtra("circle_accept_message_data",idCircle);
				intents.putExtra("noReadMiss",true);
				sendBroadcast(intents);
				detailView.groupChat.setVisibility(View.INVISIBLE);	//消除小红点
				flagNoRead = "1";
				
				Intent intent = new Intent(GroupDetailActivity.this,MTalkForListActivity.class);
				intent.putExtra("idCircle", idCircle);
				intent.putExtra("nameCircle", detail.getNameCircle());
				intent.putExtra("rangeCircle", detail.getRangeCircle());
				intent.putExtra("memberState", memberState);
				intent.putExtra("canOperate", canOperate);
				intent.putExtra("canJoin", canJoin);
				intent.putExtra("flagSchcertify", detail.getFlagSchcertify());
				if(ManyUtils.isLogin(prefs)){
					startActivity(intent);
				}else{
					ManyUtils.toLoginActivity(intent, GroupDetailActivity.this, MTalkForListActivity.class);
				}
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

			
			}
		});
		//下拉刷新
		mPullToRefreshView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The label shows the previous update time; HeaderRefreshTask stores the new time
				// after it runs.
				mPullToRefreshView.setLastUpdatedLabel(Time.getUptateTime(GroupDetailActivity.this));
				new HeaderRefreshTask().execute();
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new FooterRefreshTask().execute();
			}
		});
	}

	/**
	 * The RESULT_OK check outside the switch covers every case. Codes 2, 3 and 4 form the picture
	 * flow, 9 and 10 resume a report or a join after login, and 116 takes the apply screen's
	 * answer.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {// 保存图片路径的地方
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 2:
					if (resultCode == RESULT_OK) {
                        // Code 2: the picture at Constants.strImgPath goes to the crop screen,
                        // whose result returns as code 4.
                        File picture = new File(Constants.strImgPath);
						startPhotoZoom(picture);
					}	
					break;
				case 3:
					if (resultCode == RESULT_OK) {
					if (data != null) {
							// Code 3: a bitmap returned in the "data" extra is saved under a
							// time-based name, reloaded from that file at size 160 through the
							// inherited helpers, and uploaded.
							photo = (Bitmap) data.getParcelableExtra("data");
							if(photo!=null){
								String photoName = saveBitmapToFile(photo);
								try {
									BitmapFactory.Options options = new BitmapFactory.Options();							
									options.inSampleSize=2;									
								    photo =	onProcessImage(GetLocalOrNetBitmap(Constants.MOBILE_TEMP_IMAGE_PATH+photoName+".jpg",160),photoName,160,160);
									strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH+photoName+".jpg";
									sendPhoto();
								} catch (Exception e) 
								{
									e.printStackTrace();
								}
							}
						}
					}
					break;
			   case 4:
				   if(resultCode == RESULT_OK) {
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();							
							options.inSampleSize=2;									
							// Code 4 reads the crop output that startPhotoZoom had written to
							// temp.jpg; an exception while loading only prints its trace, so no
							// upload starts.
							photo= onProcessImage(GetLocalOrNetBitmap(Constants.MOBILE_TEMP_IMAGE_PATH+"temp.jpg",160),"temp",160,160);								
						    strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH+"temp.jpg";
						    sendPhoto();
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
				}
				   break;
				case 9://举报
					if (resultCode == RESULT_OK) {
						createAccuseDialog().show();
					}	
					break;
				case 10://加入
					if (resultCode == RESULT_OK) {
						joinGroupDia();
					}	
					break;
				case 116:
					// ApplyOk "1" sets memberState "3" with canOperate "0" and removes the float
					// join button.
					String applyOk = data.getStringExtra("ApplyOk");
					if("1".equals(applyOk)){
						memberState = "3";
						canOperate = "0";
						//删除悬浮框
						if (floatView != null) {
							windowManager.removeView(floatView);
							floatView = null;
							windowManager = null;
						}
					}
					break;

			
			}
		}
	}
	/**
	 * Names the file by the current time to the second in the pattern yyyyMMddHHmmss, so two saves
	 * in the same second get the same name; the caller reads it back from
	 * Constants.MOBILE_TEMP_IMAGE_PATH with ".jpg" appended.
	 */
	private String saveBitmapToFile(Bitmap bitmap) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = new StringBuilder(sdf.format(new Date())).toString();
		ManyUtils.saveMyBitmap(fileName, bitmap);
		return fileName;
	}
    /**
     * 剪切大图
     * @param picture
     */
    public void startPhotoZoom(File picture) {
    	// Requests a square crop of 800 by 800 pixels written to temp.jpg; with return-data false
    	// the image arrives through that file rather than the result intent, and the result comes
    	// back as code 4.
    	Intent intent = new Intent("com.android.camera.action.CROP");
    	intent.setDataAndType(Uri.fromFile(picture), "image/*");
    	intent.putExtra("crop", "true");
    	// aspectX aspectY 是宽高的比例
    	intent.putExtra("aspectX", 1);
    	intent.putExtra("aspectY", 1);
    	// outputX,outputY 是剪裁图片的宽高
    	intent.putExtra("outputX", 800);
    	intent.putExtra("outputY", 800);
    	intent.putExtra("onFaceDetection", true);
    	intent.putExtra("return-data", false);
    	  intent.putExtra("output", getTempUri());
    	  intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    	startActivityForResult(intent, 4);
    }
    /*保存裁剪之后的图片数据*/
    protected Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }
    /**
     * createNewFile leaves an existing temp.jpg in place; on IOException only a toast is shown and
     * the File is still returned.
     */
    protected File getTempFile() {
        File f = new File(Constants.MOBILE_TEMP_IMAGE_PATH, "temp.jpg");
        try {
            f.createNewFile();
        } catch (IOException e) 
        {
        	Constants.showLongToast(this, "SD临时文件读取错误！");          
        }
        return f;
  }

	
	
	@Override
	public Dialog onCreateDialog(int id) {//加入和退出dialog
		Dialog dialog = null;
		switch (id) {
		case 0:
			CustomDialog.Builder mydl = new CustomDialog.Builder(this);
			mydl.setTitle(getResources().getString(R.string.tip));
			mydl.setMessage(getResources().getString(R.string.exit_group));
			mydl.setPositiveButton(getResources().getString(R.string.str_OK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(0);
							exitGroup();//确定按钮事件
						}
					});

			mydl.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(0);
						}
					});
			dialog = mydl.create();
			break;
		case 1:
			CustomDialog.Builder myd2 = new CustomDialog.Builder(this);
			 myd2.setTitle(getResources().getString(R.string.tip));
			 String message = getResources().getString(R.string.apply_tips);
				 myd2.setMessage(message);
			 myd2.setPositiveButton(getResources().getString(R.string.str_OK), 
					 new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					 dismissDialog(1);
					 Intent intent = new Intent(GroupDetailActivity.this,GroupApplyTextActivity.class);
					 intent.putExtra("idCircle", detail.getIdCircle());
					 intent.putExtra("flagWhich", "0");
					 // onActivityResult reads result 116 to update the member state.
					 startActivityForResult(intent,116);
					 overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					 }
			 });
			 myd2.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel),
			 		 new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					 dismissDialog(1);
					 }
			 });
			 dialog = myd2.create();
			 break;
		case 2:
			CustomDialog.Builder myd3 = new CustomDialog.Builder(this);
			 myd3.setTitle(getResources().getString(R.string.tip));
			 myd3.setMessage(getResources().getString(R.string.join_intro));
			 myd3.setPositiveButton(getResources().getString(R.string.str_OK), 
					 new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					 dismissDialog(2);
					 joinGroup();
					 }
			 });
			 myd3.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel),
			 		 new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					 dismissDialog(2);
					 }
			 });
			 dialog = myd3.create();
			 break;
		}
		return dialog;
	}
	/**
	 * 举报弹出框
	 * @return
	 */
	public Dialog createAccuseDialog() {
		// Built once and kept in accuseDialog, so later calls reuse the same view and listeners.
		if (accuseDialog == null) {
			accuseDialog = new Dialog(this, R.style.CustomDialog);
			View view = LayoutInflater.from(this).inflate(R.layout.accuse_dialog, null);
			Button violateLawBtn = (Button) view.findViewById(R.id.violate_law);//违反国家法律
			violateLawBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					type = 1;
					accuseGroup();
					accuseDialog.dismiss();
				}
			});
			Button wantonADBtn = (Button) view.findViewById(R.id.wanton_advertising);//广告
			wantonADBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					type = 2;
					accuseGroup();
					accuseDialog.dismiss();
				}
			});
			Button wantonPhotoBtn = (Button) view.findViewById(R.id.wanton_photo);//色情
			wantonPhotoBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							type = 3;
							accuseGroup();
							accuseDialog.dismiss();
						}
			 });
			Button othertBtn = (Button) view.findViewById(R.id.other);
			othertBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							type = 4;
							accuseGroup();
							accuseDialog.dismiss();
						}
			 });
			Button canceltBtn = (Button) view.findViewById(R.id.cancel);
			canceltBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					accuseDialog.dismiss();
				}
			});
			accuseDialog.setContentView(view);
		}
		return accuseDialog;
	}

	/********************************************************************
	 * 以下是http请求
	 ********************************************************************/

	
	public void sendPhoto() {// 上传图片		
		// If the file is missing, AjaxParams.put throws FileNotFoundException and the dialog
		// closes with no request sent; on success the response branch chains into editGroup.
		base.showProgressDialog(this); 
		AjaxParams params = new AjaxParams();	
		try {
			params.put("img", new File(strImgPath));
			post(CONSUMMATE_PHOTO_MSG, params);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			base.dismissProgressDialog();
		}

	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs on return from another screen; only refreshAll causes a network reload.
		if(refresh){
			refresh = false;
		}
		if(refreshAll){
			getDetail();
			refreshAll = false;
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.getLogger().d("onDestroy");
		// Sends type "102" for the current idCircle, pairing the "101" sent when the circle
		// opened.
		addOrQuit(false);
		if(floatView!=null){
			windowManager.removeView(floatView);
			floatView=null;
			windowManager=null;
		}
		// Reset because memberState is static and would otherwise carry into the next circle
		// screen.
		memberState = "";
		if(photo!=null){
			// recycle frees the bitmap's pixels; photo is not read again after this.
			photo.recycle();
		}
		System.gc();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Handles taps on the float join button. Logged out, login opens for result 10, after
		// which onActivityResult calls joinGroupDia.
		if(ManyUtils.isLogin(prefs)){
			joinGroupDia();//加入
		}else{
			Intent intent = new Intent();
			ManyUtils.toLoginActivityForReslut(intent, GroupDetailActivity.this, GroupDetailActivity.class, 10);
		}
	}
	private void joinGroupDia(){
		// A memberState "2" user who cannot operate gets a toast and no dialog. A circle whose
		// range is "2" shows the apply dialog 1; any other range shows the join confirmation 2.
		if("2".equals(memberState)){
			if("0".equals(detail.getCanOperate())){
				String msg = getResources().getString(R.string.join_no);
			    CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 50);
			    return;
			}
		}
		if("2".equals(detail.getRangeCircle())){
			showDialog(1);
		 }else{
			 showDialog(2);
		 }
	}


	class GetMTalkMsgReceiver extends BroadcastReceiver 
		{
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Only broadcasts naming this screen's idCircle count: noReadMiss true hides the dot
        	// and false shows it. detailView is checked because a broadcast can come before the
        	// first detail response.
        	String circleId = intent.getStringExtra("circle_accept_message_data");
			boolean noReadMiss = intent.getBooleanExtra("noReadMiss",false);
			LogUtil.getLogger().d("circleId="+circleId);
			if(circleId!=null&&circleId.length()>0&&circleId.equals(idCircle)){
				if(noReadMiss){
					if(detailView!=null){
						detailView.groupChat.setVisibility(View.INVISIBLE);
					}
				}else{
					if(detailView!=null){
						detailView.groupChat.setVisibility(View.VISIBLE);
					}
				}
			}
        }


	}
	@Override
	public void DataTransmitResponse(Serializable data, int requestID) {
		switch(requestID){

			case 142:
				Log.d("GroupDetailActivity", " data : " + data);
				if(data!=null){
					try{
						LocalDataEntity dataEntity = (LocalDataEntity)data;
						List<String> noReadList = dataEntity.getMtne().getCircleNoReadList();
						LogUtil.getLogger().d("flagNoRead from database="+flagNoRead);
						flagNoRead = noReadList.get(0);

						// runOnUiThread keeps the view change on the UI thread whichever thread
						// delivers this callback.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if("0".equals(flagNoRead)){
									detailView.groupChat.setVisibility(View.VISIBLE);
								}else{
									detailView.groupChat.setVisibility(View.INVISIBLE);
								}
							}
						});
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				break;
		}
	}
	private void addOrQuit(boolean b){
		// Broadcasts an MTalkMsgEntity with the current idCircle to the chat service receiver:
		// type "101" when the flag is true, "102" otherwise. It needs idCircle to be known
		// already, which is why onCreate and fillView guard their calls.
		Intent intent = new Intent("njauchat_receiver");
		MTalkMsgEntity quitEntity = new MTalkMsgEntity();
		quitEntity.setIdCircle(idCircle);
		if(b){
			quitEntity.setType("101");
		}else{
			quitEntity.setType("102");
		}
		intent.putExtra("chat_send_data", (Serializable)quitEntity);
		intent.putExtra("njauchat_service", "njau_quit_mtalk_chating");
		sendBroadcast(intent);
	}
	@Override
	protected void onHttpRequestSuccess(Object parser, String url, String status,
			String t, String data, String message) {
		super.onHttpRequestSuccess(parser, url, status, t, data, message);

        // Responses are routed by comparing the URL with the field last built for each
        // request kind. A response reaches its branch only if no newer request of that kind has
        // reassigned the field in the meantime. The accuse path is compared as a literal.
        if (url.equals(GET_DETAIL)) {//获取详情

			try {

				JSONObject json = new JSONObject(data);
				// If parsing fails, detail keeps its previous value, and status still chooses
				// between the empty view and fillView.
				detail = detail.getGoupDetail(json, "circle");
			}catch (Exception e) {
				base.dismissProgressDialog();
				e.printStackTrace();
			}
			
			// Status "0" shows the retry button; any other status besides "1" changes neither
			// view.
			if("0".equals(status)){
				noData.setVisibility(View.VISIBLE);
			} else if("1".equals(status)){
				noData.setVisibility(View.GONE);
					fillView();
			}
			base.dismissProgressDialog();
        } else if (url.equals(GET_POST_MORE)) {//获取更多信息
        	if (!action.equals(moreAction)) {
        		// The sort tab changed while loading; this page belongs to another list.
        		mPullToRefreshView.onRefreshComplete();
        		return;
        	}
        	try {
        		JSONObject json = new JSONObject(data);
        		if("best".equals(action)){
        			// Each page replaces the "More" list, and the list chosen is the one for the
        			// action the page was requested for.
        			bestPostMore = DynamicUtil.resolveDynamicList(json, "list");//解析列表
        		}else if("timeCreate".equals(action)){
        			timeCreatePostMore = DynamicUtil.resolveDynamicList(json, "list");
        		}else if("commentType".equals(action)){
        			commentTypePostMore = DynamicUtil.resolveDynamicList(json, "list");
        		}
        	} catch (Exception e) {
				mPullToRefreshView.onRefreshComplete();
				e.printStackTrace();
			}
			// Pages go to the adapter for display and to the tab's cached list, so the next cursor
			// comes from the newly loaded last item. An empty page appends nothing and the cursor
			// stays where it was.
			if("1".equals(status)){
				if("best".equals(action)&&bestPostMore!=null&&bestPostMore.size()>0){
					 if(postAdapter!=null){
						 postAdapter.addMoreItem(bestPostMore);
						 postAdapter.notifyDataSetChanged();
					 }
					 if(bestPost!=null){
						 int size = bestPostMore.size();
						 for(int i=0;i<size;i++){
							 bestPost.add(bestPostMore.get(i));
						 }
					 }
				}else if("timeCreate".equals(action)&&timeCreatePostMore!=null&&
				timeCreatePostMore.size()>0){
					 if(postAdapter!=null){
						 postAdapter.addMoreItem(timeCreatePostMore);
						 postAdapter.notifyDataSetChanged();
					 }
					 timeCreatePost.addAll(timeCreatePostMore);
					 
				}else if("commentType".equals(action)&&commentTypePostMore!=null&&commentTypePostMore.size()>0){
					 if(postAdapter!=null){
						 postAdapter.addMoreItem(commentTypePostMore);
						 postAdapter.notifyDataSetChanged();
					 }
					 commentTypePost.addAll(commentTypePostMore);
				}
			}
			// The footer closes for every outcome of this branch, including parse failures and
			// empty pages.
			mPullToRefreshView.onRefreshComplete();
        }else if (url.equals(EXIT_GROUP)) {//退出社团
        	base.dismissProgressDialog();
            // The float button is not added here; the next onResume adds it, since memberState is
            // now "4".
            if("1".equals(status)){
            	Constants.refreshCircleHomePage = true;
            	CustomToast.ShowToast(this, message, Gravity.BOTTOM, 0, 50);
            	memberState = "4";
            	canJoin = "1";
            	canOperate = "0";
            }
        }
		else if (url.equals(GET_POST)) {//初始化帖子，解析
        	try {
        		JSONObject json = new JSONObject(data);
        		// Replaces the current tab's list and count with the first page; json.getString
        		// keeps the total as text, so a totalCount of 37 becomes "37".
        		if("best".equals(action)){
        			bestPost = DynamicUtil.resolveDynamicList(json, "list");//解析列表
        			bestPostSize = json.isNull("totalCount") ? "" : json.getString("totalCount");//获取总的帖子条数
        		}else if("commentType".equals(action)){
        			commentTypePost = DynamicUtil.resolveDynamicList(json, "list");//解析列表
        			commentTypePostSize = json.isNull("totalCount") ? "" : json.getString("totalCount");
        		}else if("timeCreate".equals(action)){
        			timeCreatePost = DynamicUtil.resolveDynamicList(json, "list");//解析列表
        			timeCreatePostSize = json.isNull("totalCount") ? "" : json.getString("totalCount");
        		}
        	} catch (Exception e) {
        		base.dismissProgressDialog();
				e.printStackTrace();
			}
			if("1".equals(status)){
				// The adapter is rebuilt only once detailView exists, that is after fillView has
				// run.
				if("best".equals(action)&&bestPost!=null&&detailView!=null){
					if(bestPostSize.length()>0){
			            detailView.groupPostNo.setText("帖子  "+bestPostSize);
			         }else{
			            detailView.groupPostNo.setVisibility(View.GONE);
			         }
					 listView.setAdapter(null);
					 postAdapter = new PublicPostAdapter(GroupDetailActivity.this, bestPost,detailView,imageLoader, options,  circularOptions,  roundOptions,  prefs);
					 listView.setAdapter(postAdapter);
				}else if("commentType".equals(action)&&commentTypePost!=null&&detailView!=null){
					if(commentTypePostSize.length()>0){
			            detailView.groupPostNo.setText("帖子  "+commentTypePostSize);
			         }else{
			            detailView.groupPostNo.setVisibility(View.GONE);
			         }
					listView.setAdapter(null);
					postAdapter = new PublicPostAdapter(GroupDetailActivity.this, commentTypePost,detailView,imageLoader, options,  circularOptions,  roundOptions,  prefs);
					 listView.setAdapter(postAdapter);
				}else if("timeCreate".equals(action)&&timeCreatePost!=null&&detailView!=null){
					if(timeCreatePostSize.length()>0){
			            detailView.groupPostNo.setText("帖子  "+timeCreatePostSize);
			         }else{
			            detailView.groupPostNo.setVisibility(View.GONE);
			         }
					listView.setAdapter(null);
					postAdapter = new PublicPostAdapter(GroupDetailActivity.this, timeCreatePost,detailView,imageLoader,options,circularOptions,roundOptions,prefs);
					 listView.setAdapter(postAdapter);
				}
			}
			base.dismissProgressDialog();
		}else if(url.equals(CONSUMMATE_PHOTO_MSG)){
			try {
				// The upload answer is a JSON array whose first object carries fileId; a parse
				// failure keeps the previous idImage.
				JSONArray jsonarray = new JSONArray(data);
				JSONObject json = jsonarray.getJSONObject(0);
				idImage = json.isNull("fileId") ? "" : json.getString("fileId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	if("1".equals(status)){
        		// Success chains into editGroup, and the progress dialog stays open until its
        		// response.
        		editGroup();
            }else if("0".equals(status)&&message.length()>0){
            	base.dismissProgressDialog();
            }
			// The local upload file is deleted whatever the status.
			File file = new File(strImgPath);
			if (file != null) {
				file.delete();
			}
		} else if (url.equals(JOIN_GROUP)) {
			base.dismissProgressDialog();
			//判断是否加入
			if("0".equals(status)&&message.length()>0){
				try {
					JSONObject json = new JSONObject(data);
					String errorType = json.isNull("errorType") ? "" : json.getString("errorType");
					if(errorType.equals("5")){
						memberState = "2";
						canOperate = "1";
						//删除悬浮框
						if (floatView != null) {
							windowManager.removeView(floatView);
							floatView = null;
							windowManager = null;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if("1".equals(status)){
				// Flags the circle home page for refresh and drops the float join button now that
				// memberState is "2".
				Constants.refreshCircleHomePage = true;
				CustomToast.ShowToast(this, message, Gravity.BOTTOM, 0, 50);
				memberState = "2";
				canOperate = "1";
				//删除悬浮框
				if (floatView != null) {
					windowManager.removeView(floatView);
					floatView = null;
					windowManager = null;
				}
			}
        } else if (url.equals(SHARE_GROUP)) {
			base.dismissProgressDialog();
			if("1".equals(status)){
				if(message.length()>0){
					CustomToast.ShowToast(this, message,Gravity.BOTTOM, 0, 50);
				}
			}
		}else if (url.equals("/sid/accuseService/vid/postAccuse")) {//举报
			
			base.dismissProgressDialog();
			if("1".equals(status)){
				CustomToast.ShowToast(this, message,Gravity.BOTTOM, 0, 50);
			}
		} else if (url.equals(EDIT_GROUP)) {//修改社团信息
			if("1".equals(status)){
				CustomToast.ShowToast(this, message,Gravity.BOTTOM, 0, 50);
				// The new picture is shown only after the edit succeeds, from the bitmap processed
				// in onActivityResult.
				if(photo!=null){
				    	   detailView.userPhoto.setImageBitmap(photo);
				    	   }
				}
			base.dismissProgressDialog();
		         }
			}
	
	/**
	 * After a two-second sleep, timeCreate reloads the whole detail, which rebuilds the view and
	 * adapter, while the other tabs refetch their first page. The pull header closes at once,
	 * before the response arrives, and the update time is saved for the next label.
	 */
	private class HeaderRefreshTask extends AsyncTask<Void, Void, String[]> {
		@Override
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
			if("timeCreate".equals(action)){
				getDetail();
			}else if("best".equals(action)){
				getPost();
			}else if("commentType".equals(action)){
				getPost();
			}
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					mPullToRefreshView.onRefreshComplete();
				}
				
			});
			Time.setUptateTime(GroupDetailActivity.this);
			super.onPostExecute(result);
		}
	}
	/**
	 * Takes the cursor from the last item of the current tab's list: the timestamp for timeCreate,
	 * the essence time for best and the last-speak time for commentType. For an empty list get(-1)
	 * throws, the catch sets the cursor to "", and the footer just closes; otherwise the
	 * GET_POST_MORE branch closes it.
	 */
	private class FooterRefreshTask extends AsyncTask<Void, Void, String[]> {
		@Override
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
			try	{
				if("timeCreate".equals(action)){
					LogUtil.getLogger().d("allPo.size()="+timeCreatePost.size());
					timestamp = String.valueOf(timeCreatePost.get(timeCreatePost.size() - 1).getDynamicMessageEntity().getTimestamp());
				}else if("best".equals(action)){
					LogUtil.getLogger().d("bestPost()"+bestPost.size());
					timestamp = String.valueOf(bestPost.get(bestPost.size() - 1).getDynamicMessageEntity().getTimeEssence());
				}else if("commentType".equals(action)){
					LogUtil.getLogger().d("commentTypePost()"+commentTypePost.size());
					timestamp = String.valueOf(commentTypePost.get(commentTypePost.size() - 1).getDynamicMessageEntity().getTimeLastspeak());
				}
				LogUtil.getLogger().d("timestamp="+timestamp);
			}catch (Exception e){
				timestamp = "";
				e.printStackTrace();
			}
			
			if (timestamp.length() > 0) {
				getPostMore();
			}else{
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						mPullToRefreshView.onRefreshComplete();
					}
					
				});
			}
			super.onPostExecute(result);
		}
	}
}
