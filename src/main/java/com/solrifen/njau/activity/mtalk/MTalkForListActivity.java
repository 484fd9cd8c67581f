/*
 * Runs one group ("circle") chat screen: it loads this circle's stored messages from local
 * storage, shows them in a pull-to-refresh list, and lets the user send text, photos, expressions
 * and voice clips. Text goes straight out as a "njauchat_receiver" broadcast, while photos and
 * audio are first shown as pending rows, uploaded over HTTP, and then broadcast with the server
 * file path from sendFile. Two broadcast receivers feed back incoming messages and send results,
 * and LAdapter matches a result to its row by the row's time string. The fields memberState and
 * canOperate, seeded from the launching intent and changed by join replies and control messages,
 * decide who may post or join. Most UI work after a callback is routed through mHandler message
 * codes so that it runs on the main thread.
 */
package com.solrifen.njau.activity.mtalk;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.activities.ExprossionAdapter;
import com.solrifen.njau.activity.entity.MTalkMsgEntity;
import com.solrifen.njau.activity.entity.MTalkNoReadEntity;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.activity.entity.UserEntity;
import com.solrifen.njau.activity.group.GroupApplyTextActivity;
import com.solrifen.njau.activity.group.GroupDetailActivity;
import com.solrifen.njau.activity.group.GroupMemberManagementActivity;
import com.solrifen.njau.common.activity.GalleryActivity;
import com.solrifen.njau.common.activity.ImageUploadActivity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.common.data.localstorage.LocalDataEntity;
import com.solrifen.njau.common.data.localstorage.LocalDataManager;
import com.solrifen.njau.common.media.EnvironmentShare;
import com.solrifen.njau.common.widget.AudioView;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.common.widget.ExpressionAdapter;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.ExpressionUtil;
import com.solrifen.njau.util.ListViewTool;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;
import com.solrifen.njau.util.ScreenUtil;
import com.solrifen.njau.util.Time;
import com.solrifen.service.utils.MediaPolicy;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class uses members it does not declare: post, get, postObj, loadAsync, imageLoader, options,
 * roundOptions, fileName, GetLocalOrNetBitmap, cameraMethod and photoMethod. These are inherited
 * through ImageUploadActivity. Local storage queries answer through DataTransmitResponse with the
 * request id given when the query was made.
 */
public class MTalkForListActivity extends ImageUploadActivity implements DataTransmit {

	private Button photoBtn,cameraBtn,expressionBtn,recordBtn,leftBtn,rightBtn,optionBtn,submitBtn,audioBtn,joinCircleBtn;
	private EditText msgEdit;
	private RelativeLayout inputLayout,optionLayout,expressionLayout,inputOperateLayout;
	private ViewPager viewPager;
	private LinearLayout commendExprossionPageSelect;
	private List<Map<String, Object>> expressionList;
	private GridView expressionGrid;
	private ExprossionAdapter expressionAdapter;
	/**
	 * curPage is the expression page shown in the ViewPager, and PageCount is how many 24-item
	 * pages addExprossionView built. exprossionClick uses both to turn a grid position into an
	 * index in expressionList.
	 */
	private int curPage = 0,PageCount = 0;
	private PullToRefreshListView refreshList;
	private ListView talkList;
	/**
	 * Static, so the current user's name, sex, icon and badge URL are shared by every instance of
	 * this screen and outlive it. getView reads it for the right-hand (own) bubbles, and the
	 * profile response and onRestart overwrite it.
	 */
	public static  MTalkMsgEntity userFtle=new MTalkMsgEntity();
	/**
	 * Query and context entity for this circle. Its talk code is the user token, and its message
	 * id is idCircle followed by the token. The local-storage load, page and delete calls receive
	 * it as their parameter, so the delete dialog overwrites its id and time fields before each
	 * delete.
	 */
	private MTalkMsgEntity mTalkMsgEntity;
	private TextView middleTextView,soQuickText;
	private RelativeLayout middleLayout;
	private ImageView middleImage;
	private AnimationDrawable animationDrawable;
	/**
	 * Created up front. It is nulled after any recording exception or in onDestroy, and the touch
	 * handler creates a new one when the field is null.
	 */
	private MediaRecorder mediaRecorder = new MediaRecorder(); 
	private File audioFile = null;
	private String strImgPath = "";
	private TimerTask timeTask;
	private Timer timer;
	private LocalDataEntity ftle;
	/**
	 * ftle holds the entity last returned by local storage, and ftme holds its message list.
	 * Handler case 33 and addView read ftme after the first load.
	 */
	private List<MTalkMsgEntity> ftme;
	private LAdapter lAdapter;
	private MessageReceiver mr=new MessageReceiver();
	private String noNet = "暂时无网络";
	private InputMethodManager im=null;
	/**
	 * Tracks whether the soft keyboard is taken to be open (1) or closed (0). The value is also
	 * passed as the flags argument to the InputMethodManager calls.
	 */
	private int keyFlag = 0;
	private SendMsgIsOkReceiver smior = new SendMsgIsOkReceiver();
	/**
	 * Type of the last message given to sendMsg. SendMsgIsOkReceiver clears the text box only when
	 * this is 1 (text), so a photo or audio result leaves typed text in place.
	 */
	private int msgType = 0;
	/**
	 * noDate becomes true once local storage has no older history: either the first load returned
	 * under 20 rows or a page request came back empty. After that a pull-down only closes the
	 * refresh header.
	 */
	private boolean noDate = false,isGet = false;
	/**
	 * delIndex is the adapter index of the row last long-pressed. audioTime counts down the
	 * seconds left in a recording. mAudioTime is the limit: 30 by default, replaced in onCreate by
	 * PreferencesUtil.recordInfo when that is set.
	 */
	private int delIndex =-1,audioTime = 30,mAudioTime = 30;
	/**
	 * Set when sendAudio starts an upload and cleared by sendFile when the audio reply arrives.
	 * While it is true, the release handler (case 2) neither stops the recorder nor sends again.
	 */
	private boolean isSend = false;
	private TextView middleText;
	private Dialog accuseDialog;
	/**
	 * Adapter index of the row whose resend button was pressed. Dialog 8 rebroadcasts that row
	 * while this is not -1.
	 */
	private int againSendIndex = -1;
	private ExpressionUtil eu;
	private SharedPreferences share;
	
	/**
	 * Send-rate lock. At -1 sending is allowed. A send attempt sets it to 0, each one-second timer
	 * tick adds one, and the tick that finds 5 resets it to -1 and hides the notice. That makes
	 * the lock last about six ticks after a send.
	 */
	int countTime = -1;
	Timer countTimer;
	TimerTask countTask;
	
	BaseApplication base;
	private int optionIndex = 0;//0:原始状态，1：选取图片的界面，2.点击录音的界面，3：点击表情的界面
	Button floatView;
	
	String idCircle = "";
	String nameCircle = "";
	String rangeCircle = "";
	String memberState = "";
	String canOperate = "";
	String canJoin = "";
	String flagSchcertify = "";
	
	/**
	 * Computed once in onCreate from the intent values. The camera, photo, record and submit
	 * handlers refuse to post when it is true. isInBlacklist instead reads the current fields,
	 * which receivers and replies may change later.
	 */
	boolean isBackList = false;
	
	private String copyText = "";
	
	
	 /**
	  * Built in handler case 5 for each join request. onHttpRequestSuccess compares the reply URL
	  * against it to recognise the join reply.
	  */
	 String JOIN_GROUP_URL = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.getLogger().d("--------onCreate-----");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_talk_activity);
		base = (BaseApplication) this.getApplication();
		// Calls are inherited from the superclass, and the steps below depend on order. The circle
		// extras must be read before mTalkMsgEntity and findView use them, and findView must run
		// before setListener and the InputMethodManager lookup, which need the views.
		setInstanceStateSaved(true);
		acceptCommentShowDisable();
		mTalkMsgEntity = new MTalkMsgEntity();
		// Any missing extra becomes an empty string, so later equals checks on these fields never
		// see null.
		idCircle = getIntent().getStringExtra("idCircle")==null?"":getIntent().getStringExtra("idCircle");
		nameCircle = getIntent().getStringExtra("nameCircle")==null?"":getIntent().getStringExtra("nameCircle");
		rangeCircle = getIntent().getStringExtra("rangeCircle")==null?"":getIntent().getStringExtra("rangeCircle");
		memberState = getIntent().getStringExtra("memberState")==null?"":getIntent().getStringExtra("memberState");
		canOperate = getIntent().getStringExtra("canOperate")==null?"":getIntent().getStringExtra("canOperate");
		canJoin = getIntent().getStringExtra("canJoin")==null?"":getIntent().getStringExtra("canJoin");
		flagSchcertify = getIntent().getStringExtra("flagSchcertify")==null?"":getIntent().getStringExtra("flagSchcertify");
		// memberState "2" with canOperate "0" marks a member the circle owner has blocked. It
		// fixes isBackList for this screen.
		if("2".equals(memberState)&&"0".equals(canOperate)){
			isBackList = true;
		}
		
		if(PreferencesUtil.recordInfo!=null){
			mAudioTime = PreferencesUtil.recordInfo.getSeconds();
		}
		
		// Starts the countdown at the full limit. For example, with recordInfo giving 60, each
		// recording counts 60, 59, … down.
		audioTime = mAudioTime;
		
		mTalkMsgEntity.setTalkCode(base.getUserToken());
		mTalkMsgEntity.setIdCircle(idCircle);
		mTalkMsgEntity.setTalkName(nameCircle);
		mTalkMsgEntity.setMessageId(mTalkMsgEntity.getIdCircle()+base.getUserToken());
		// Records which circle is open. MessageReceiver drops any broadcast whose idCircle
		// differs, and onDestroy clears it again.
		base.setCircleTalkToken(mTalkMsgEntity.getIdCircle());
		
		userFtle.setTalkCode(base.getUserToken());
		userFtle.setTalkName(base.getUserName());
		LogUtil.getLogger().d("---------base.getUserSex()="+base.getUserSex());
		
		userFtle.setTalkSex(base.getUserSex());
		userFtle.setTalkIcon(base.getUserIcon());
		userFtle.setUserCertifyUrl(base.getUserCertifyUrl());
		
		// Both receivers stay registered until onDestroy unregisters them.
		registerReceiver();
		share = PreferenceManager.getDefaultSharedPreferences(MTalkForListActivity.this);
		findView();
		setListener();
		addExprossionView();
		// Must follow findView, because the service is looked up through msgEdit's context.
		im=(InputMethodManager) msgEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//软件盘
		
		// The icon and badge are cached under "<user token>_headIcon" and "<user
		// token>_userCertifyUrl". When the cached icon is present it is used directly. Otherwise
		// handler case 11 fetches the profile, and the reply refills the cache through init.
		if(ManyUtils.isNotEmpty(share.getString(userFtle.getTalkCode() + "_headIcon", ""))){
			userFtle.setTalkIcon(share.getString(userFtle.getTalkCode() + "_headIcon", ""));
			userFtle.setUserCertifyUrl(share.getString(userFtle.getTalkCode() + "_userCertifyUrl", ""));	
		}else{
			Message msg = new Message();
			msg.what = 11;
			mHandler.sendMessage(msg);
		}
		
		// Code 13 shows the progress dialog and starts the local load (request 143). Its answer
		// arrives in DataTransmitResponse.
		Message msg = new Message();
		msg.what = 13;
		mHandler.sendMessage(msg);
		
		countTimer = new Timer();
		// Runs on the Timer thread, so it only changes the counter and posts code 14. Code 14
		// hides the "too fast" notice on the main thread.
		countTask = new TimerTask() {

			@Override
			public void run() {
				if(countTime==-1){
					Message msg = new Message();
					msg.what = 14;
					mHandler.sendMessage(msg);
				}else if(5==countTime){
					countTime = -1;
					Message msg = new Message();
					msg.what = 14;
					mHandler.sendMessage(msg);
				}else{
					countTime++;
				}	
			}
		};
		
		// First tick one second after start, then one tick per second until onDestroy cancels the
		// timer.
		countTimer.schedule(countTask, 1000, 1000);
		
		// Code 15 stores a no-read record with noRead "1" for this circle (request 144).
		Message msg1 = new Message();
		msg1.what = 15;
		mHandler.sendMessage(msg1);
		
	}
	
	/**
	 * 用户数据
	 * */
	private void init(){
		LogUtil.getLogger().d("--------init-----");
		// Saves the current icon and badge URL under the same keys onCreate reads. It runs after
		// each profile reply, so the next visit can skip the network fetch.
		SharedPreferences.Editor edit = share.edit();
		edit.putString(userFtle.getTalkCode() + "_headIcon", userFtle.getTalkIcon());
		edit.putString(userFtle.getTalkCode() + "_userCertifyUrl", userFtle.getUserCertifyUrl());
		edit.commit();
		LogUtil.getLogger().d("--------init---2--");
	}
	
	private void findView(){
		// Only looks up views and sets their first state. It reads mTalkMsgEntity and memberState,
		// so onCreate must set those first.
		inputOperateLayout = (RelativeLayout)findViewById(R.id.talk_input_operate_layout);
		joinCircleBtn = (Button)findViewById(R.id.talk_circle_join_btn);
		leftBtn = (Button)findViewById(R.id.com_title_bt_left);
		rightBtn = (Button)findViewById(R.id.com_title_bt_right);
		middleText = (TextView)findViewById(R.id.com_title_tv_name);
		
		leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
		rightBtn.setBackgroundResource(R.drawable.circle_bt_member_ttb_btn);
		
		middleText.setText(mTalkMsgEntity.getTalkName());
		
		expressionBtn = (Button)findViewById(R.id.talk_input_expression_btn);
		cameraBtn = (Button)findViewById(R.id.talk_option_camera_btn);
		photoBtn = (Button)findViewById(R.id.talk_option_photo_btn);
		recordBtn = (Button)findViewById(R.id.talk_option_record_btn);
		optionBtn = (Button)findViewById(R.id.talk_input_option_btn);
		submitBtn = (Button)findViewById(R.id.talk_input_submit_btn);
		audioBtn = (Button)findViewById(R.id.talk_input_audio_btn);
		msgEdit = (EditText)findViewById(R.id.talk_msg_edit);
		msgEdit.setHintTextColor(getResources().getColor(R.color.temp_text_color1));
		inputLayout = (RelativeLayout)findViewById(R.id.talk_input_layout);
		optionLayout = (RelativeLayout)findViewById(R.id.com_option_layout);
		viewPager = (ViewPager) findViewById(R.id.talk_expression_view_page);
		expressionLayout = (RelativeLayout) findViewById(R.id.talk_expression_layout);
		commendExprossionPageSelect = (LinearLayout) findViewById(R.id.comment_exprossion_page_select);
		
		expressionLayout.setVisibility(View.GONE);
		optionLayout.setVisibility(View.GONE);
		
		refreshList = (PullToRefreshListView)findViewById(R.id.talk_list_pfPull_list);
		// The ListView inside the pull-to-refresh widget. Listeners and setSelection act on this
		// inner list, and its positions are off by one from adapter indexes, as the long-click
		// handler shows.
		talkList = refreshList.getRefreshableView();
		middleLayout = (RelativeLayout)findViewById(R.id.com_bottom_middle_layout);
		
		middleTextView = (TextView)findViewById(R.id.com_bottom_middle_text);
		middleImage=(ImageView)findViewById(R.id.com_bottom_middle_img);

		middleImage.setBackgroundResource(R.drawable.talk_audio_animation);
		// The animation has to be taken from the background set just above. Handler case 3 starts
		// it and case 2 stops it.
		animationDrawable =(AnimationDrawable)middleImage.getBackground();
		middleTextView.setText("录音中，" + String.valueOf(audioTime) + "秒");
		
		soQuickText = (TextView)findViewById(R.id.talk_quick_send_text);

		// State "3" (application pending) and "4" (not a member) hide the whole input area and
		// show the join button instead. Only "3" gets the disabled join background.
		if(memberState.equals("3")||memberState.equals("4")){
			if(memberState.equals("3"))joinCircleBtn.setBackgroundResource(R.drawable.circle_bt_join_no);
			inputOperateLayout.setVisibility(View.GONE);
			joinCircleBtn.setVisibility(View.VISIBLE);
		}
		
		floatView = (Button)findViewById(R.id.talk_list_float_layout);
		// The jump-to-bottom button starts hidden. showView and removeView change it as the list
		// moves.
		floatView.setVisibility(View.INVISIBLE);
	}
	
	private void setListener(){
		// Attaches every click, touch, scroll and refresh handler. It must run after findView has
		// filled the view fields.
		leftBtn.setOnClickListener(leftBtnClick);
		expressionBtn.setOnClickListener(expressionClick);
		cameraBtn.setOnClickListener(cameraClick);
		photoBtn.setOnClickListener(photoClick);
		recordBtn.setOnClickListener(recordClick);
		optionBtn.setOnClickListener(optionClick);
		submitBtn.setOnClickListener(submitClick);
		audioBtn.setOnTouchListener(audioTouchClick);
		msgEdit.setOnFocusChangeListener(focusListener);
		msgEdit.addTextChangedListener(tw);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				
				// Owners ("1") and members with canOperate "1" open member management. A blocked
				// member gets a notice, a non-member ("4") gets a join dialog, and a pending
				// applicant ("3") is told to wait.
				if("1".equals(memberState)||("2".equals(memberState)&&"1".equals(canOperate))){
					Intent intent = new Intent();
					intent.setClass(MTalkForListActivity.this, GroupMemberManagementActivity.class);
					intent.putExtra("fromIntroduce", false);
					intent.putExtra("memberState", memberState);
					intent.putExtra("idCircle", idCircle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}else if("2".equals(memberState)&&"0".equals(canOperate)){
					Constants.showShortToast(MTalkForListActivity.this, "您已被圈主拉入黑名单，不能查看在线成员！");
				}else if("4".equals(memberState)){
					// rangeCircle "2" means joining needs approval, so dialog 1 opens the
					// application screen. Any other range uses dialog 2, which joins directly.
					if("2".equals(rangeCircle)){
						showDialog(1);//申请加入圈子的弹出框
					}else{
						showDialog(2);//加入圈子的弹出框
					}
				}else if("3".equals(memberState)){
					Constants.showShortToast(MTalkForListActivity.this, "审核中，请耐心等待");
				}
				
			}
		});
		msgEdit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					// A tap on the text box closes the option panel and expression panel and asks
					// for the keyboard. It then scrolls to the newest message 300 ms later through
					// code 99, but only when the jump button is hidden. Otherwise it just
					// refreshes the jump button.
					upUI();
					keyFlag = 1;
					expressionLayout.setVisibility(View.GONE);
					im.showSoftInputFromInputMethod(msgEdit.getWindowToken(), keyFlag);
					if(floatView.getVisibility()== View.INVISIBLE){
						LogUtil.getLogger().d("null == floatView");
						Message msg = new Message();
						msg.what = 99;
						mHandler.sendMessageDelayed(msg, 300);
					}else{
						LogUtil.getLogger().d("null != floatView");
						selectedBottom(false);
					}
					
				
			}
		});
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel(Time.getUptateTime(MTalkForListActivity.this));
				LogUtil.getLogger().d("-------------refreshList.setOnRefreshListener----------noDate="+noDate);
				// The page cursor is the time of the adapter's first (oldest) row, with "" when
				// there is no adapter. The result comes back as request 145 and is put in front of
				// the list.
				if(!noDate){
					LogUtil.getLogger().d("------if-------refreshList.setOnRefreshListener----------noDate="+noDate);
					base.showProgressDialog(MTalkForListActivity.this);
					if(lAdapter != null){
						mTalkMsgEntity.setmTime(lAdapter.getTime());
					}else{
						mTalkMsgEntity.setmTime("");
					}
					LogUtil.getLogger().d("mTalkMsgEntity.setmTime=" + mTalkMsgEntity.getmTime());
					LocalDataManager.getInstance(MTalkForListActivity.this).getIMtalk().
					QueryWhoseMTalkMoreData(mTalkMsgEntity,145);
				}else{
					LogUtil.getLogger().d("---------else----refreshList.setOnRefreshListener----------noDate="+noDate);
					Message msg = new Message();
					msg.what = 16;
					mHandler.sendMessage(msg);
				}
			}

			// Pulling up never loads anything. It only posts code 16 to close the refresh header.
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Message msg = new Message();
				msg.what = 16;
				mHandler.sendMessage(msg);
				refreshList.setLastUpdatedLabel("");
			}
        });
		
		talkList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				// Subtracts one because position 0 of the inner ListView does not map to adapter
				// row 0. For example, a press on position 3 targets adapter row 2. Returning false
				// leaves the event unconsumed.
				delIndex = paramInt-1;
				copyText =  lAdapter.getOneEntity(delIndex).getMessage();
				CopyDialog().show();
				return false;
			}
			
		});
		
		talkList.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the list still gets the touch and scrolls. The call only
				// re-checks whether the jump button should show.
				showView();
				return false;
			}});
		 talkList.setOnScrollListener(new AbsListView.OnScrollListener(){

			 @Override
			 public void onScrollStateChanged(AbsListView arg0, int arg1) {
				 LogUtil.getLogger().d("-----onScrollStateChanged-------onScrollStateChanged---------onScrollStateChanged---");
			  }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				LogUtil.getLogger().d("-----onScroll-------onScroll---------onScroll---");
				// Runs on every scroll callback, so the jump button follows the list as it moves.
				showView();
			}

			});
		 
		 joinCircleBtn.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					// The join button checks the blocked state first, then the circle's approval
					// mode. A pending applicant in an approval circle only gets the wait notice.
					if("2".equals(memberState) && "0".equals(canOperate)){
						String msg = getResources().getString(R.string.QuitCircle);
						CustomToast.ShowToast(MTalkForListActivity.this, msg, Gravity.BOTTOM, 0, 50);
					}else if("2".equals(rangeCircle)){
						if("3".equals(memberState)){
							Constants.showShortToast(MTalkForListActivity.this, "审核中，请耐心等待");
						}else{
							showDialog(1);//申请加入圈子的弹出框
						}
					}else{
						showDialog(2);//加入圈子的弹出框
					}
				}
			});
		 
		 middleText.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					// The title may be cut off, so a tap shows the full circle name in a toast.
					CustomToast.ShowToast(MTalkForListActivity.this, nameCircle, Gravity.TOP, 0, 50);
				}
			});
		 
		 floatView.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					// Hides the button first, then code 99 scrolls to the newest row if the
					// adapter has any.
					floatView.setVisibility(View.INVISIBLE);
					Message msg = new Message();
					msg.what = 99;
					mHandler.sendMessage(msg);
				}
			});
		
	}
	
	public Dialog CopyDialog() {
		// The dialog is built once and reused. It borrows a report-dialog layout, hides every
		// choice except one relabelled "copy", and keeps the cancel button.
		if (accuseDialog == null) {
			accuseDialog = new Dialog(this, R.style.add_dialog);
			View view = LayoutInflater.from(this).inflate(
					R.layout.accuse_select_dialog, null);
			
			Button setBackgroundBtn = (Button) view.findViewById(R.id.accuse_other_bt);
			setBackgroundBtn.setVisibility(View.GONE);
			Button violateLawBtn = (Button) view.findViewById(R.id.violate_law_bt);
			violateLawBtn.setVisibility(View.GONE);
			Button wantonADBtn = (Button) view.findViewById(R.id.wanton_ad_bt);
			wantonADBtn.setVisibility(View.GONE);
			Button wantonPhotoBtn = (Button) view.findViewById(R.id.wanton_photo_bt);
			wantonPhotoBtn.setVisibility(View.GONE);
			Button othertBtn = (Button) view.findViewById(R.id.take_photo_bt);
			othertBtn.setText("复制");
			othertBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
					// Copies the text captured in copyText at long-press time, not any text read
					// when the dialog was built.
					cm.setText(copyText);
					CustomToast.ShowToast(MTalkForListActivity.this, "已复制到剪切板", Gravity.BOTTOM, 0, 100);
					accuseDialog.dismiss();
				}
			});
			 Button canceltBtn = (Button) view.findViewById(R.id.cancel_bt);
		     canceltBtn.setText("取消");
		     canceltBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					 accuseDialog.dismiss();
					
				}
				
			});
			accuseDialog.setContentView(view);
		}
		// Checked on each call, so the copy button only shows when the pressed row had a non-empty
		// message.
		accuseDialog.findViewById(R.id.take_photo_bt).setVisibility(copyText.length()>0?View.VISIBLE:View.GONE);
		return accuseDialog;
	}
	
	public MTalkMsgEntity sendMsg(String message,int mType,String fileId,String localPath,String audioTime){
		// Builds one outgoing message, shows it at once as the user's own row, and returns it.
		// Callers that upload a file keep the returned entity so the upload reply can find the row
		// again.
		optionLayout.setVisibility(View.GONE);
		MTalkMsgEntity sendMsgEntity=new MTalkMsgEntity();
		sendMsgEntity.setMessage(message);
		sendMsgEntity.setSendsuccessflag(false);
		// Text (type 1) starts at send status 2. Photo and audio start at status 1 and keep the
		// local file path, so the row can show the local copy before the upload finishes. getView
		// shows a spinner for either status until a result changes it.
		if(mType == 1){
			sendMsgEntity.setMsgSendStatus(2);
		}else{
			sendMsgEntity.setLocaPath(localPath);
			sendMsgEntity.setMsgSendStatus(1);
		}
		if(fileId != null){
			sendMsgEntity.setIdFile(fileId);
		}
		
		if(audioTime != null){
			// The duration arrives as a string of seconds. It is parsed and then reformatted by
			// talkTro before it is stored.
			sendMsgEntity.setAudioTime(ManyUtils.talkTro(ManyUtils.strToInt(audioTime)));
		}
		sendMsgEntity.setType(String.valueOf(mType));
		// Talk token "101" gets device and location fields and a fixed friend code "101".
		// setHeadImage draws code "101" with the feedback icon. Any other token copies the circle
		// entity's name, icon and sex.
		if(this.base.getTalkToken().equals("101")){
			sendMsgEntity.setLatitude(String.valueOf(Constants.LATITUDE));
			sendMsgEntity.setLongitude(String.valueOf(Constants.LONGITUDE));
			sendMsgEntity.setNumVersion("1.1");
			sendMsgEntity.setOs("android "+ Build.VERSION.RELEASE);
			sendMsgEntity.setPlatform("android");
			sendMsgEntity.setOperator(base.getOperator());
			sendMsgEntity.setTalkIcon("");
			sendMsgEntity.setTalkSex("3");
			sendMsgEntity.setFriendCode("101");
			sendMsgEntity.setUserCertifyUrl("");
		}else{
			sendMsgEntity.setLatitude(String.valueOf(Constants.LATITUDE));
			sendMsgEntity.setLongitude(String.valueOf(Constants.LONGITUDE));
			sendMsgEntity.setTalkName(mTalkMsgEntity.getTalkName());
			sendMsgEntity.setTalkIcon(mTalkMsgEntity.getTalkIcon());
			sendMsgEntity.setTalkSex(mTalkMsgEntity.getTalkSex());
			sendMsgEntity.setFriendCode(mTalkMsgEntity.getTalkCode());
			sendMsgEntity.setUserCertifyUrl("");
		}
		
		sendMsgEntity.setIdCircle(idCircle);
		sendMsgEntity.setTalkCode(base.getUserToken());
		base.setTalkToken(mTalkMsgEntity.getTalkCode());
		sendMsgEntity.setIsUser(1);
		Date date = new Date();  
		// timestamp and time get the same millisecond value. Send results look rows up by time,
		// while sendFile passes the entity's timestamp, so both lookups hit the same row.
		sendMsgEntity.setTimestamp(String.valueOf(date.getTime()));
		sendMsgEntity.setTime(String.valueOf(date.getTime()));
		msgType = mType;
		// Only text is broadcast here. Photos and audio are broadcast later from setSendSucces,
		// once the upload returns a file path and id.
		if(mType == 1){
			Intent intent = new Intent("njauchat_receiver");
			intent.putExtra("chat_send_data", sendMsgEntity);
			intent.putExtra("njauchat_service", "njau_mtalk_chating");
			sendBroadcast(intent);
		}
		
		// Appends the row and jumps to it, or creates the first adapter when the list is still
		// empty. removeView then hides the jump button, since the newest row is now in view.
		if(lAdapter != null){
			lAdapter.addMore(sendMsgEntity);
			lAdapter.notifyDataSetChanged();
			talkList.setSelection(lAdapter.getCount()-1);
		}else{
			List<MTalkMsgEntity> fte = new ArrayList<MTalkMsgEntity>();
			fte.add(sendMsgEntity);
			lAdapter = new LAdapter(fte, MTalkForListActivity.this);
			talkList.setAdapter(lAdapter);
		}
		removeView();
		return sendMsgEntity;
	}
	
	View.OnClickListener leftBtnClick = new View.OnClickListener(){

		public void onClick(View v) {
			finishActivity();
		}
	};
	
	View.OnClickListener expressionClick= new View.OnClickListener(){

		public void onClick(View v) {
			
			// Closes the keyboard only when keyFlag says it is open, and resets the flag. The
			// expression grid then replaces the option panel, and the option button shows a
			// keyboard icon so a tap can return to typing.
			if(keyFlag==1){
				keyFlag = 0;
				im.hideSoftInputFromWindow(msgEdit.getWindowToken(), keyFlag);
			}
			
			optionIndex = 3;
			optionBtn.setBackgroundResource(R.drawable.friends_bt_keyboard);
			optionLayout.setVisibility(View.GONE);
			expressionLayout.setVisibility(View.VISIBLE);
			expressionBtn.setSelected(true);
			cameraBtn.setSelected(false);
			photoBtn.setSelected(false);
			recordBtn.setSelected(false);
		}
	};
	
	View.OnClickListener cameraClick= new View.OnClickListener(){

		public void onClick(View v) {
			
			// Picking the camera resets the option panel to its first state. The capture only
			// starts after a network check and when the user was not blocked when the screen
			// opened.
			optionIndex = 0;
			optionBtn.setBackgroundResource(R.drawable.friends_bt_option);
			optionLayout.setVisibility(View.GONE);
			expressionBtn.setSelected(false);
			cameraBtn.setSelected(true);
			photoBtn.setSelected(false);
			recordBtn.setSelected(false);
			if(ManyUtils.checkNetwork(MTalkForListActivity.this)){
				if(isBackList){
					Constants.showShortToast(MTalkForListActivity.this, "您已被圈主拉入黑名单，不能发言！");
				}else if(!isInBlacklist()){
					cameraMethod();
				}else{
					cameraMethod();
				}
			}else{
				Constants.showShortToast(MTalkForListActivity.this, noNet);
			}
		}
	};
	
	View.OnClickListener photoClick= new View.OnClickListener(){

		public void onClick(View v) {
			
			optionIndex = 0;
			optionBtn.setBackgroundResource(R.drawable.friends_bt_option);
			optionLayout.setVisibility(View.GONE);
			expressionBtn.setSelected(false);
			cameraBtn.setSelected(false);
			photoBtn.setSelected(true);
			recordBtn.setSelected(false);
			if(ManyUtils.checkNetwork(MTalkForListActivity.this)){
				if(isBackList){
					Constants.showShortToast(MTalkForListActivity.this, "您已被圈主拉入黑名单，不能发言！");
				}else if(!isInBlacklist()){
					photoMethod();
				}else{
					photoMethod();
				}
			}else{
				Constants.showShortToast(MTalkForListActivity.this, noNet);
			}
		}
	};
	
	View.OnClickListener recordClick= new View.OnClickListener(){

		public void onClick(View v) {
			optionLayout.setVisibility(View.GONE);
			if(ManyUtils.checkNetwork(MTalkForListActivity.this)){
				if(isBackList){
					Constants.showShortToast(MTalkForListActivity.this, "您已被圈主拉入黑名单，不能发言！");
				}else if(!isInBlacklist()){
					// Recording mode swaps the text field for the hold-to-record button.
					// optionIndex 2 lets the option button swap them back.
					optionIndex = 2;
					inputLayout.setVisibility(View.GONE);
					audioBtn.setVisibility(View.VISIBLE);
					optionBtn.setBackgroundResource(R.drawable.friends_bt_word);
					expressionBtn.setSelected(false);
					cameraBtn.setSelected(false);
					photoBtn.setSelected(false);
					recordBtn.setSelected(true);
				}else{
					optionIndex = 2;
					inputLayout.setVisibility(View.GONE);
					audioBtn.setVisibility(View.VISIBLE);
					optionBtn.setBackgroundResource(R.drawable.friends_bt_word);
					expressionBtn.setSelected(false);
					cameraBtn.setSelected(false);
					photoBtn.setSelected(false);
					recordBtn.setSelected(true);
				}
			}else{
				Constants.showShortToast(MTalkForListActivity.this, noNet);
			}			
		}
	};
	
	View.OnClickListener optionClick= new View.OnClickListener(){

		public void onClick(View v) {
			expressionLayout.setVisibility(View.GONE);
			expressionBtn.setSelected(false);
			cameraBtn.setSelected(false);
			photoBtn.setSelected(false);
			recordBtn.setSelected(false);
			// Each tap moves between panel states. Case 0 opens the option panel and case 1 closes
			// it. Case 2 returns from recording to the text field. Case 3 closes the expression
			// grid, toggles the keyboard and scrolls to the newest row. Every case except 0 ends
			// in state 0.
			switch(optionIndex){
			case 0:
				optionIndex = 1;
				optionLayout.setVisibility(View.VISIBLE);
				optionBtn.setBackgroundResource(R.drawable.friends_bt_keyboard);
				break;
			case 1:
				optionIndex = 0;
				optionLayout.setVisibility(View.GONE);
				optionBtn.setBackgroundResource(R.drawable.friends_bt_option);
				break;
			case 2:
				optionIndex = 0;
				inputLayout.setVisibility(View.VISIBLE);
				audioBtn.setVisibility(View.GONE);
				optionBtn.setBackgroundResource(R.drawable.friends_bt_option);
				break;
			case 3:
				optionIndex = 0;
				optionLayout.setVisibility(View.GONE);
				optionBtn.setBackgroundResource(R.drawable.friends_bt_option);
				if(keyFlag==0){
					keyFlag = 1;
				}
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
				selectedBottom(true);
				break;
			}
		}
	};
	
	
	View.OnClickListener submitClick= new View.OnClickListener(){

		public void onClick(View v) {
			
			// The keyboard is hidden on every tap, even when nothing is sent.
			im.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
			
			// While the lock runs (countTime from 0 to 5) a tap only shows the "too fast" notice.
			// Empty text does nothing at all.
			if(countTime>-1){
				soQuickText.setText("发送太快，休息5秒试试");
				soQuickText.setVisibility(View.VISIBLE);
			}else if(msgEdit.getText().toString().length()>0){
				// The lock starts before the network and block checks, so a failed attempt also
				// blocks sending for the next few seconds.
				countTime = 0;
				if(ManyUtils.checkNetwork(MTalkForListActivity.this)){
					if(isBackList){
						Constants.showShortToast(MTalkForListActivity.this, "您已被圈主拉入黑名单，不能发言！");
					}else if(!isInBlacklist()){
						if(msgEdit.getText().toString().length()>0){
							// The text box is not cleared here. SendMsgIsOkReceiver clears it when
							// the service reports success.
							sendMsg(msgEdit.getText().toString(),1,null,null,null);
						}
					}else{
						if(msgEdit.getText().toString().length()>0){
							sendMsg(msgEdit.getText().toString(),1,null,null,null);
						}
					}
				}else{
					Constants.showShortToast(MTalkForListActivity.this, noNet);
				}
			}
		}
	};

	/**
	 * Set by the first local load (request 143). Case 33 only fills the list once it is true.
	 */
	boolean isDB = false;
	
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
				case 1:
					middleTextView.setText("录音中，" + String.valueOf(audioTime) + "秒");
					// On the tick that reaches zero, the clip is stopped and sent without waiting
					// for release. With a 30-second limit, that happens on the 30th tick and sends
					// a 30-second clip.
					if (audioTime==0){
						try{
							if(null != timer){
								timer.cancel();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						audioBtn.setText("长按录音");
						mediaRecorder.stop();
						middleLayout.setVisibility(View.GONE);
						sendAudio();

					}
					break;
				case 2:
					try{
						if(null != timer){
							timer.cancel();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					audioBtn.setText("长按录音");
					middleLayout.setVisibility(View.GONE);
					try {
						animationDrawable.stop();
						// When the zero tick has already sent the clip, isSend is true and this
						// release skips stop and send. A release before the first tick reaches
						// sendAudio with audioTime still equal to mAudioTime, so nothing is sent.
						if(!isSend){
							mediaRecorder.stop();
							sendAudio();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					animationDrawable.start();
					break;
			
				case 5:{
					base.showProgressDialog(MTalkForListActivity.this);
					
					// The URL is kept in a field so onHttpRequestSuccess can recognise this reply
					// by comparing strings.
					JOIN_GROUP_URL = "/sid/circleService/vid/postJoinCircle?action=join"+"&idCircle="+idCircle;
					
					get(JOIN_GROUP_URL);
				}
					break;
				
				case 11:
					base.showProgressDialog(MTalkForListActivity.this);
					AjaxParams params = new AjaxParams();
					// Asks for the current user's profile. The reply either refreshes userFtle and
					// the pref cache, or, for another user, the title.
					params.put("codeUser", base.getUserToken());
				
					MTalkForListActivity.this.post("/sid/findPersonService/vid/userInfo", params);
					
					break;
					
				case 13:
					base.showProgressDialog(MTalkForListActivity.this);
					queryAllByToken();
					
					break;
					
				case 14:
					soQuickText.setVisibility(View.GONE);
					
					break;	
					
				case 15:	
					MTalkNoReadEntity mnre = new MTalkNoReadEntity();
					mnre.setNoRead("1");
					mnre.setIdCircle(idCircle);
					
					LocalDataManager.getInstance(MTalkForListActivity.this).getIMtalk().
					InsertNoReadMTalkData(mnre, 144);
				break;
				
				case 16:
					base.dismissProgressDialog();
					refreshList.onRefreshComplete();
					break;
				case 17:
					sendPhoto();
					break;
				case 33:
					LogUtil.getLogger().d("--------ADD_VIEW-----");
					// Runs after the first local load. Stored rows go through addView. With no
					// rows, an empty adapter is attached, or an existing one is merged with the
					// empty list and scrolled, but only under the listed conditions. The progress
					// dialog is closed in every branch.
					if(isDB){
						if(ftme!=null&&ftme.size()>0){
							addView();
						}else if(ftle==null||!ftle.getDeleteChatFlag().equals("0")||isGet||(lAdapter!=null&&lAdapter.getCount()!=0)){
							if(lAdapter==null){
								List<MTalkMsgEntity> mtme = new ArrayList<MTalkMsgEntity>();
								lAdapter = new LAdapter(mtme,MTalkForListActivity.this);
								talkList.setAdapter(lAdapter);
							}else{
								lAdapter.addHead1(ftme);
								selectedBottom(true);
							}
						}
						base.dismissProgressDialog();
					}else{
						base.dismissProgressDialog();
					}
					LogUtil.getLogger().d("--------ADD_VIEW--end---");

					break;
				case 99:
					try{
						LogUtil.getLogger().d("---------case 99:--------");
						// Scrolls only when the list and a non-empty adapter exist. The try block
						// keeps any error from escaping the handler.
						if(talkList != null){
							if(lAdapter != null){
								if(lAdapter.getCount() > 0){
									selectedBottom(true);
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
			}
		}
		
	};
	
	public void addExprossionView(){
		
		// Builds one 8-column grid per 24 expressions (three rows) and pages the grids in the
		// ViewPager. For example, 50 expressions give 50/24 = 2 with 2 left over, so 3 pages.
		ArrayList<View> mViews = new ArrayList<View>();
		eu = new ExpressionUtil();
		expressionList = eu.buildExpressionsList(MTalkForListActivity.this);
		
		if(expressionList.size()%24 == 0){
			PageCount = expressionList.size()/24;
		}else{
			PageCount = expressionList.size()/24 + 1;
		}
		
		// Page dots are drawn only when there is more than one page. onPageSelected redraws them
		// later.
		if(PageCount > 1){
			setCurPage(0);
		}
		
		for (int i = 0; i < PageCount; i++){		
			expressionGrid = new GridView(MTalkForListActivity.this);
			// Each grid gets the whole list plus its page number. The adapter is expected to show
			// only that page's 24 items.
			expressionAdapter = new ExprossionAdapter(MTalkForListActivity.this, expressionList, i);
			expressionGrid.setAdapter(expressionAdapter);
			expressionGrid.setNumColumns(8);
			expressionGrid.setHorizontalSpacing(ScreenUtil.dip2px(this, 4.0F));
			expressionGrid.setVerticalSpacing(ScreenUtil.dip2px(this, 15.0F));
			expressionGrid.setOnItemClickListener(exprossionClick);
			mViews.add(expressionGrid);
		}
		
		ExpressionAdapter mAdapter = new ExpressionAdapter(mViews);		
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int pos) {				
			    curPage=pos;
			    setCurPage(curPage);
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {			
			}
			
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	public void setCurPage(int page){
		
		// All dots are rebuilt on each call. Each dot's view id is its page number, so the dot
		// whose id equals page gets the selected image.
		commendExprossionPageSelect.removeAllViews();
		
		for (int i = 0; i < PageCount; i++){
			
			ImageView imgCur=new ImageView(MTalkForListActivity.this);
			
			imgCur.setMaxHeight(ScreenUtil.dip2px(this, 6.0F));
			imgCur.setMaxWidth(ScreenUtil.dip2px(this, 6.0F));
			
			imgCur.setImageResource(R.drawable.expression_dot_normal);
			imgCur.setPadding(ScreenUtil.dip2px(this, 6.0F), 0, ScreenUtil.dip2px(this, 6.0F), 0);
			imgCur.setId(i);
			
			if(imgCur.getId()==page){
				imgCur.setImageResource(R.drawable.expression_dot_select);
			}
			
			commendExprossionPageSelect.addView(imgCur);
		}
	}
	
	AdapterView.OnItemClickListener exprossionClick = new AdapterView.OnItemClickListener(){

		public void onItemClick(AdapterView<?> paramAdapterView,View paramView, int paramInt, long paramLong) {
			
			// Maps the grid position to the whole list through the current page. For example, item
			// 5 on page 1 is index 1*24+5 = 29.
			String drawableId = (String) expressionList.get((curPage * 24) + paramInt).get("drawableId");
			String expressionStr =ExpressionUtil.drawableIdToFaceName.get(drawableId);
			expressionStr = "[" + expressionStr + "]";
			// Inserts "[name]" at the cursor, then decorates every bracketed code in the text (1–4
			// CJK, letter or digit characters) as an image. The cursor moves to the end of the
			// text, not just after the inserted face.
			String contentText=msgEdit.getText().toString().substring(0, msgEdit.getSelectionStart()) + expressionStr + msgEdit.getText().toString().substring(msgEdit.getSelectionStart());
			
			SpannableString spannable = new SpannableString(contentText);
			//对包含表情的输入框表情解析显示str
			spannable = ExpressionUtil.decorateFaceInStrChat(spannable, ExpressionUtil.getStartAndEndIndex(contentText, Pattern.compile("\\[[一-龥a-zA-Z0-9]{1,4}\\]")), MTalkForListActivity.this.getResources(),MTalkForListActivity.this);
			msgEdit.setText(spannable);
			if(spannable.length()>0){
				msgEdit.setSelection(spannable.length());
			}
			
		}
	};
	
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener(){

		public void onFocusChange(View v, boolean hasFocus) {
			
			// Shows the active send image when the box gains focus with text in it, and the
			// inactive image when it is empty.
			if(v.hasFocus()){
				if(msgEdit.getText().toString().length()>0){
					submitBtn.setBackgroundResource(R.drawable.friends_bt_send_tab_btn);
				}else{
					submitBtn.setBackgroundResource(R.drawable.friends_bt_send_tab_no);
				}
			}
		}
	};
	
	View.OnTouchListener audioTouchClick = new View.OnTouchListener(){

		public boolean onTouch(View v, MotionEvent event) {
			try {
				// Press starts a recording and release ends it. Each press sets up the recorder
				// again (mic, default container, AMR narrowband) writing to a new "record_*.amr"
				// temp file. This works because a stopped MediaRecorder returns to its initial
				// state and needs full setup again.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Without external storage no recording starts, and audioFile keeps its old
					// value.
					if (!EnvironmentShare.haveSdCard()) {
						Constants.showLongToast(MTalkForListActivity.this,"SD不存在，不正常录音！！");
					} else {
						Message msgs = new Message();
						msgs.what = 3;
						mHandler.sendMessage(msgs);
						if (mediaRecorder == null){
							mediaRecorder = new MediaRecorder();
						}
						mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
						mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						audioFile = File.createTempFile("record_", ".amr", EnvironmentShare.getAudioRecordDir());
						LogUtil.getLogger().d("Record==>"+String.valueOf(audioFile));
						mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
						mediaRecorder.prepare();
						mediaRecorder.start();
						timer = new Timer();
						// Ticks on the Timer thread each second and only decrements the counter.
						// Handler case 1 updates the label and stops the clip at zero.
						timeTask = new TimerTask(){

							@Override
							public void run() {
								audioTime--;
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}							
						};		
						timer.schedule(timeTask, 1000,1000);

						middleLayout.setVisibility(View.VISIBLE);
						audioBtn.setText("松开发送");
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					audioBtn.setText("长按录音");

					// Release is only handled when a recording file exists. audioFile goes back to
					// null once the audio upload reply arrives.
					if(audioFile != null){
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}

			} catch (Exception e) {
				// Any failure while starting or stopping waits 200 ms and then releases the
				// recorder. The field becomes null, so the next press creates a fresh one.
				e.printStackTrace();
			    try {
			          Thread.sleep(200);
			     } catch (Exception e1) {
			    	 e1.printStackTrace();
			      }
			      mediaRecorder.reset();
			      mediaRecorder.release();
			      mediaRecorder = null;
		    }
			// Returns false so the button still gets its normal touch handling.
			return false;
		}
		
	};
	
	TextWatcher tw = new TextWatcher(){

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the send button image in step with whether the box holds any text.
			if(msgEdit.getText().toString().length()>0){
				submitBtn.setBackgroundResource(R.drawable.friends_bt_send_tab_btn);
			}else{
				submitBtn.setBackgroundResource(R.drawable.friends_bt_send_tab_no);
			}
		}
	};
	
	private void addView(){
		// Shows the first batch from local storage. A new adapter takes the rows as they are. An
		// existing one merges them with addHead1, which drops rows it already shows. Either way
		// the list scrolls to the newest row.
		if (lAdapter == null) {
			lAdapter = new LAdapter(ftme, MTalkForListActivity.this);
			talkList.setAdapter(lAdapter);
			selectedBottom(true);
		} else {
			lAdapter.addHead1(ftme);
			selectedBottom(true);
		}
		base.dismissProgressDialog();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result before the request code is checked.
		base.setTalkToken(mTalkMsgEntity.getTalkCode());
		switch (requestCode) {
			case 2:// 拍照
				if (resultCode == RESULT_OK) {
					if(Constants.strImgPath!=null){
						try {
							// Camera capture: the picture is at Constants.strImgPath. The name is
							// a second-level timestamp such as "20240101093000". loadAsync
							// processes the image, and notifyLoadFinished then sends it under that
							// name.
							fileName = new SimpleDateFormat("yyyyMMddHHmmss")
									.format(new Date());
							loadAsync(fileName, Constants.strImgPath, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 3:
				// 调用相册返回
				if (resultCode == RESULT_OK) {
					Uri uriImage = data.getData();
					LogUtil.getLogger().d(uriImage.toString());
					Cursor cursor = getContentResolver().query(uriImage, null, null,
							null, null);
					if (cursor != null) {
						// Only the first cursor row is read (note the break). The file path comes
						// from its "_data" column.
						while (cursor.moveToNext()) {
							int column = cursor
									.getColumnIndex("_data");
							strImgPath = cursor.getString(column);
							fileName = new SimpleDateFormat("yyyyMMddHHmmss")
									.format(new Date());
							if (strImgPath != null) {
								try {
									loadAsync(fileName, strImgPath, null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						}
						cursor.close();
					}
				}
				break;
			case 116:
				// The application screen (request 116) returns "ApplyOk" = "1" on success. The
				// screen then treats the user as pending and unable to post.
				String applyOk = data==null?null:data.getStringExtra("ApplyOk");
				if("1".equals(applyOk)){
					memberState = "3";
					canOperate = "0";
					joinCircleBtn.setBackgroundResource(R.drawable.circle_bt_join_no);
				}
				break;
		}
	}
	
	public void sendPhoto(){
		// Shows the pending photo row, then uploads the file as field "img". The entity travels
		// with the request, so sendFile can find the row by its timestamp.
		MTalkMsgEntity mte = sendMsg("",2,null,strImgPath,null);
		try {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("img", new File(strImgPath));

			postObj(mte,ManyUtils.getUploadFileUrl("message"), ajaxParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 录音
	 * 
	 * **/
	public void sendAudio(){
		if(audioFile != null ){
			// Sends only when at least one tick has passed. The duration is the limit minus the
			// seconds left, for example 30 − 22 = 8 seconds.
			if(audioFile.getPath().length() > 0 && audioTime < mAudioTime){
				isSend = true;
				MTalkMsgEntity mte = sendMsg("",3,null,audioFile.getPath(),String.valueOf((mAudioTime-audioTime)));

				try {
					AjaxParams ajaxParams = new AjaxParams();
					ajaxParams.put("img", audioFile);
					postObj(mte,ManyUtils.getUploadFileUrl("message"), ajaxParams);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Resets the countdown and label for the next recording. The upload itself
				// completes in sendFile.
				audioTime = mAudioTime;
				middleTextView.setText("录音中，" + String.valueOf(audioTime) + "秒");
			}
		}
	}
	
	private void registerReceiver(){
		// One action carries incoming circle messages and the other carries send results. Both are
		// unregistered in onDestroy.
		registerReceiver(mr, new IntentFilter("njaumtalk_accept_message_broadcast"));
		registerReceiver(smior, new IntentFilter("njausend_mtalk_message_broadcast"));
	}
	
	public void sendExitActivity(){
		// Clears the talk token and broadcasts "key_result" = "0" on the in-friend-talk action.
		// onDestroy calls it when the screen closes.
		base.setTalkToken("");
	    Intent intent = new Intent("njauandroid.intent.action.ACTION_IS_IN_FRIEND_TALK");
	    intent.putExtra("key_result", "0");
	    sendBroadcast(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the circle token first, so a broadcast still in flight no longer matches, then
		// unregisters both receivers. Exceptions while releasing the recorder are swallowed,
		// because the field may already be null after a failed recording.
		base.setCircleTalkToken("");
		unregisterReceiver(mr);
		unregisterReceiver(smior);
		sendExitActivity();
		try{
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		  }catch(Exception e){
			  e.printStackTrace();
		  }
		ftme = null;
		MediaPolicy.getInstance(this).stop();
		if(countTimer!=null){
			countTimer.cancel();
			countTimer = null;
		}
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		
		LogUtil.getLogger().d("-------null != countTimer="+(null != countTimer)
				+"-----------null != timer="+(null != timer));
		super.onDestroy();
	}
	
	private void queryAllByToken(){
		LogUtil.getLogger().d("--------queryAllByToken-----");
		base.showProgressDialog(MTalkForListActivity.this);
		// Asks for this circle's stored messages as request 143. DataTransmitResponse answers.
		LocalDataManager.getInstance(MTalkForListActivity.this).getIMtalk().
		QueryWhoseMTalkData(mTalkMsgEntity,143);
		
	}
	
	@Override
	public void DataTransmitResponse(Serializable data, int requestID) {
		// Handles two request ids. 143 is the first load and 145 is an older page. Each hands UI
		// work to mHandler or runOnUiThread. If anything throws, the progress dialog is closed and
		// the refresh header is ended.
		try{
			LogUtil.getLogger().d("--------DataTransmitResponse-----");
			LogUtil.getLogger().d("requestID = " + requestID);
			if(requestID == 143){
				ftle = (LocalDataEntity)data;
				isDB = true;
				// A null result becomes an empty entity, and a null list becomes an empty list.
				// Case 33 can then check sizes without null checks.
				if(ftle == null){
					ftle = new LocalDataEntity();
				}
				if(ftle.getLmtle() == null){
					ftme = new ArrayList<MTalkMsgEntity>();
				}else{
					ftme = ftle.getLmtle();
				}
				
				// A first batch under 20 rows means history is exhausted, so later pull-downs skip
				// the storage query.
				if(ftme.size()<20){
					noDate = true;
				}
				Message msg = new Message();
				msg.what = 33;
				mHandler.sendMessage(msg);
			}
			if(requestID == 145){
				ftle = (LocalDataEntity)data;
				// A non-empty page is put in front of the list without removing duplicates
				// (addHead2). An empty or null page marks history as exhausted. Code 16 closes the
				// refresh in both cases.
				if(ftle != null && ftle.getLmtle() != null && ftle.getLmtle().size() > 0){
					ftme = ftle.getLmtle();
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							if(lAdapter != null){
								lAdapter.addHead2(ftme);
								lAdapter.notifyDataSetChanged();
							}else{
								lAdapter = new LAdapter(ftme,MTalkForListActivity.this);
								talkList.setAdapter(lAdapter);
							}
						}
					});
					
				}else{
					noDate = true;
				}
				Message msg = new Message();
				msg.what = 16;
				mHandler.sendMessage(msg);
			}
		}catch(Exception e){
			base.dismissProgressDialog();
			Message msg = new Message();
			msg.what = 16;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 deletes one record with this circle's entity (request 121), 1 starts an
		// application, 2 joins directly, 3 deletes the pressed message, 8 resends a failed
		// message.
		switch(id){
			case 0:{
				CustomDialog.Builder mydl=new CustomDialog.Builder(MTalkForListActivity.this);
				mydl.setTitle(getString(R.string.delete_one_title));
				mydl.setMessage(getString(R.string.delete_one_message));
				mydl.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {										
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog(0);
						
						LocalDataManager.getInstance(MTalkForListActivity.this).getIMtalk().
						DeleteWhoseOneMTalkData(mTalkMsgEntity,121);
						
					}
				});
				mydl.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel), new DialogInterface.OnClickListener() {										
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog(0);
					}
				});
				return mydl.create();
			}
			case 1:
				CustomDialog.Builder myd2=new CustomDialog.Builder(MTalkForListActivity.this);
				myd2.setTitle(getResources().getString(R.string.nojoin_tip_text));
				String message = getResources().getString(R.string.join_ok_tip_text);
				myd2.setMessage(message);
				myd2.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {										
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog(1);
                        Intent intent = new Intent(MTalkForListActivity.this,GroupApplyTextActivity.class);
                        intent.putExtra("idCircle", idCircle);
                        intent.putExtra("flagWhich", "0");
                        // Launches with request code 116. onActivityResult reads the "ApplyOk"
                        // reply.
                        startActivityForResult(intent, 116);
                        overridePendingTransition(R.anim.push_right_in,
    							R.anim.push_right_out);
						
					}
				});
				myd2.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel), new DialogInterface.OnClickListener() {										
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog(1);
					}
				});
				return myd2.create();
			case 2:
				CustomDialog.Builder myd3=new CustomDialog.Builder(MTalkForListActivity.this);
				myd3.setTitle(getResources().getString(R.string.nojoin_tip_text));
				myd3.setMessage(getResources().getString(R.string.join_tip_text));
				myd3.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {										
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog(2);
						
						Message msg = new Message();
						msg.what = 5;
						mHandler.sendMessage(msg);
						
					}
				});
				
				myd3.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel), new DialogInterface.OnClickListener() {										
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog(2);
					}
				});
				
				return myd3.create();
			case 3:
				CustomDialog.Builder mydl3=new CustomDialog.Builder(MTalkForListActivity.this);
				mydl3.setTitle("删除聊天记录");
				mydl3.setMessage("您确定要删除这条聊天记录吗？");
				mydl3.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {										
					public void onClick(DialogInterface dialog, int whichButton) {

						// Copies the pressed row's id, time and timestamp, plus the next row's
						// text when there is one, into the query entity. The row is deleted
						// locally (request 141) and then removed from the adapter.
						mTalkMsgEntity.setMessageId(lAdapter.getOneEntity(delIndex).getMessageId());
						mTalkMsgEntity.setmTime(lAdapter.getOneEntity(delIndex).getTime());
						mTalkMsgEntity.setTimestamp(lAdapter.getOneEntity(delIndex).getTimestamp());
						if((delIndex+1) < lAdapter.getCount()){
							mTalkMsgEntity.setNextMessage(lAdapter.getOneEntity(delIndex + 1).getMessage());
						}
						LocalDataManager.getInstance(MTalkForListActivity.this).getIMtalk().
						DeleteWhoseOneMTalkData(mTalkMsgEntity,141);
						lAdapter.removeOneMsg(delIndex);
						lAdapter.notifyDataSetChanged();
						// removeDialog, not dismissDialog, so the dialog is built again the next
						// time it is shown.
						removeDialog(3);
					}
				});
				mydl3.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel), new DialogInterface.OnClickListener() {										
					public void onClick(DialogInterface dialog, int whichButton) {
						removeDialog(3);
					}
				});
			
				return mydl3.create();
			case 8:
				CustomDialog.Builder mydl2=new CustomDialog.Builder(MTalkForListActivity.this);
				mydl2.setTitle("重新发送消息");
				mydl2.setMessage("重新发送消息");
				mydl2.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {		 								
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog(8);
						if(againSendIndex != -1){
							Intent intent = new Intent("njauchat_receiver");
							// Rebroadcasts the stored entity unchanged. The send service then
							// handles it as a new text send.
							intent.putExtra("chat_send_data", (MTalkMsgEntity) lAdapter.getItem(againSendIndex));
							intent.putExtra("njauchat_service", "njau_mtalk_chating");
							sendBroadcast(intent);
						}
					}
				});
				
				mydl2.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel), new DialogInterface.OnClickListener() {										
					public void onClick(DialogInterface dialog, int whichButton) {
						againSendIndex = -1;
						dismissDialog(8);
					}
				});
				
				return mydl2.create();
			
		   }
		return super.onCreateDialog(id);
	}
	
	class MessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, android.content.Intent intent) {
			// Drops any message for another circle. Types 103 and 104 block and unblock posting,
			// and 105 makes the user a non-member again. Every other message is appended.
			MTalkMsgEntity mtme = (MTalkMsgEntity)intent.getSerializableExtra("njauaccept_message_data");
			LogUtil.getLogger().d(mtme.getMessage());
			
			if(base.getCircleTalkToken().equals(mtme.getIdCircle())){
				if(mtme.getType().equals("103")){
					canOperate = "0";
					Constants.showShortToast(MTalkForListActivity.this, "您已被圈主拉入黑名单，别人将看不见你的发言！");
				}else if(mtme.getType().equals("104")){
					canOperate = "1";
					Constants.showShortToast(MTalkForListActivity.this, "聊天中被取消拉黑");
				}else if(mtme.getType().equals("105")){
					Constants.showShortToast(MTalkForListActivity.this, "您已不是圈子成员，请重新加入圈子");
					memberState = "4";
					canOperate = "0";
				}else{
					if(lAdapter == null){
						List<MTalkMsgEntity> lmtme = new ArrayList<MTalkMsgEntity>();
			    		lmtme.add(mtme);
						lAdapter = new LAdapter(lmtme,MTalkForListActivity.this);
						talkList.setAdapter(lAdapter);
					}else{
						// Keeps the user's place when reading older rows. The list only jumps to
						// the new row when its last row was already visible.
						lAdapter.addMore(mtme);
						lAdapter.notifyDataSetChanged();
						if(isOnDown()){
							selectedBottom(true);
						}
					}
				}
			}
			
		}
		
	}
	
	private Bitmap locaBitmap(String locaPath){
		// Loads the local image scaled to 100 dp, converted to pixels, through the inherited
		// loader.
		return GetLocalOrNetBitmap(locaPath,ScreenUtil.dip2px(this, 100.0F));
	}
	
	public void showBigPhoto(MTalkMsgEntity ft){
		
    	   Intent intent=new Intent(MTalkForListActivity.this,GalleryActivity.class);
    	   // Opens the gallery with one photo. The message text, which holds the image URL, is
    	   // used as the large URL, the thumbnail URL and the id.
    	   List<PhotoList> lpl = new ArrayList<PhotoList>();
    	   PhotoList pl = new PhotoList();
    	   pl.setLargePhotoUrl(ft.getMessage());
    	   pl.setPhotoUrl(ft.getMessage());
		   pl.setPhotoId(ft.getMessage());
		   lpl.add(pl);
		   intent.putExtra("photoList", (Serializable)lpl);
		   startActivity(intent);
		   overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
	   }
	
	class LAdapter extends BaseAdapter{

		LayoutInflater mInflater;
	    Context mContext;
		List<MTalkMsgEntity> talkMsgList = new ArrayList<MTalkMsgEntity>();
		public LAdapter(List<MTalkMsgEntity> fte,Context c){
			mContext = c;
			// Copies the rows one by one, so later changes to the caller's list do not reach the
			// adapter. A null list gives an empty adapter.
			if(fte != null){
				for(int i = 0,j = fte.size(); i < j; i++){
					talkMsgList.add(fte.get(i));
				}
			}
			mInflater = LayoutInflater.from(mContext);
		}
		
		public int getCount() {
			return talkMsgList!=null?talkMsgList.size():0;
		}
		
		public String getTime(){
			// The first row is the oldest, because pages are put in front. Its time is the cursor
			// for the next pull-down, and an empty list gives "".
			return (talkMsgList!=null&&talkMsgList.size()>0)?talkMsgList.get(0).getTime():"";
		}

		public Object getItem(int position) {
			return talkMsgList.get(position);
		}
		
		public MTalkMsgEntity getOneEntity(int position) {
			return talkMsgList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void addMore(MTalkMsgEntity ftme){
			try{
				// Caps the list at 100 rows. It trims from the front until 99 are left, then
				// appends. For example, 120 rows lose 21, and the append brings the total back to
				// 100.
				if(talkMsgList.size() > 99){
					int i = 0,size = talkMsgList.size();
					while(size > 99){
						LogUtil.getLogger().d("size="+size+"-i="+i);
						talkMsgList.remove(0);
						i++;
						size--;
					}
				}							
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				talkMsgList.add(ftme);
			}
			
		}
		
		public void addHead1(List<MTalkMsgEntity> lfte){
			// Puts the given rows first, then keeps each existing row whose time and message do
			// not both match one of the given rows. A row that has been reloaded therefore appears
			// once, in its new position.
			try{
				List<MTalkMsgEntity> lf = new ArrayList<MTalkMsgEntity>();
				int i,size;
				for(i = 0, size = lfte.size(); i < size; i++){
					lf.add(lfte.get(i));
				}
				for(int j = 0;j < talkMsgList.size(); j++){
					MTalkMsgEntity mmtm1 = talkMsgList.get(j);
					int size1;
					boolean dup = false;
					for(i = 0, size1 = lfte.size(); i < size1; i++){
						MTalkMsgEntity mmtm2 = lfte.get(i);
						if(mmtm1.getTime().equals(mmtm2.getTime())&&mmtm1.getMessage().equals(mmtm2.getMessage())){//去掉时间重复的，还有消息重复的
							dup = true;
							break;
						}
					}
					if(!dup){
						lf.add(mmtm1);
					}
				}
		
				talkMsgList = lf;
			}catch(Exception e){
				e.printStackTrace();
			}	
			
		}
		
		public void addHead2(List<MTalkMsgEntity> lfte){
			// Puts the given rows in front of the existing rows with no duplicate check. It is
			// used for older pages, which should not overlap the rows already shown.
			try{
				List<MTalkMsgEntity> lf = new ArrayList<MTalkMsgEntity>();
				for(int i = 0, size = lfte.size(); i < size; i++){
					lf.add(lfte.get(i));
				}
				for(int i = 0, size = talkMsgList.size(); i < size; i++){
					lf.add(talkMsgList.get(i));
				}

				talkMsgList = lf;
			}catch(Exception e){
				e.printStackTrace();
			}	
			
		}
		
		/**
		 * Removes by adapter index and refreshes. A bad index is only logged.
		 */
		public void removeOneMsg(int position){
			try{
				talkMsgList.remove(position);
				notifyDataSetChanged();		
			}catch(Exception e){
				e.printStackTrace();
			}		
		}
		
		public void setSendSucces(String timestamp,boolean b,String filePath,String fileId,boolean isOk){
			LogUtil.getLogger().d("----------setSendSucces--timestamp="+timestamp);
			try{
				// Finds the first row whose time equals the given timestamp and updates only that
				// row. A null or empty timestamp changes nothing.
				if(ManyUtils.isNotEmpty(timestamp)){
					for(int i = 0, j = talkMsgList.size(); i < j; i++){
						if(timestamp.equals(talkMsgList.get(i).getTime())){
							talkMsgList.get(i).setSendsuccessflag(b);
							// Success sets status 0, which hides spinner and resend. Failure with
							// isOk (the upload worked but the message is not confirmed yet) sets
							// status 2 and keeps the spinner. Other failure sets status 3, which
							// shows the resend button.
							if (b) {
								talkMsgList.get(i).setMsgSendStatus(0);
							}else{
								if (isOk) {
									talkMsgList.get(i).setMsgSendStatus(2);
								}else{
									talkMsgList.get(i).setMsgSendStatus(3);
								}
							}
							// When an upload gives both a path and an id, the row's message
							// becomes the server path and the row is broadcast to the chat
							// service. That is the second step of a photo or audio send.
							if(ManyUtils.isNotEmpty(filePath)&&ManyUtils.isNotEmpty(fileId)){
								talkMsgList.get(i).setMessage(filePath);
								talkMsgList.get(i).setIdFile(fileId);
								Intent intent = new Intent("njauchat_receiver");
								intent.putExtra("chat_send_data", talkMsgList.get(i));
								intent.putExtra("njauchat_service", "njau_mtalk_chating");
								sendBroadcast(intent);
							}
							// Saves the new status to local storage (request 148) so it survives
							// reloading.
							updateMsgStatus(talkMsgList.get(i));
							break;
						}
					}
					notifyDataSetChanged();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Listeners created below look up talkMsgList.get(index) when they fire, not when the
			// row is bound.
			final int index = position;
			ViewHolder holder;
			// Inflates a row that holds both a left and a right layout once, then reuses it. Each
			// bind shows one side and sets the visibility of every child it uses, because a
			// recycled view keeps the state of its last row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mtalk_chat_item, null);
				holder = new ViewHolder();
				
				holder.talkMsgLeft=(TextView) convertView.findViewById(R.id.chat_left_talk_msg);
				holder.talkPhotoLeft=(ImageView) convertView.findViewById(R.id.chat_left_talk_photo);
				holder.talkVLeft=(ImageView) convertView.findViewById(R.id.chat_left_talk_v);
				holder.headImageLeft=(ImageView) convertView.findViewById(R.id.chat_left_talk_img);
				holder.talkNameLeft=(TextView) convertView.findViewById(R.id.chat_left_talk_name);
				holder.talkTimeLeft=(TextView) convertView.findViewById(R.id.chat_left_talk_time);
				holder.audioLayoutLeft=(LinearLayout)convertView.findViewById(R.id.chat_left_audio_layout);
				holder.leftLoadingBar=(ProgressBar)convertView.findViewById(R.id.left_loading_bar);
				holder.rightLoadingBar=(ProgressBar)convertView.findViewById(R.id.right_loading_bar);
				
				holder.talkMsgRight=(TextView) convertView.findViewById(R.id.chat_right_talk_msg);
				holder.talkPhotoRight=(ImageView) convertView.findViewById(R.id.chat_right_talk_photo);
				holder.talkVRight=(ImageView) convertView.findViewById(R.id.chat_right_talk_v);
				holder.headImageRight=(ImageView) convertView.findViewById(R.id.chat_right_talk_img);
				holder.talkNameRight=(TextView) convertView.findViewById(R.id.chat_right_talk_name);
				holder.talkTimeRight=(TextView) convertView.findViewById(R.id.chat_right_talk_time);
				holder.audioLayoutRight = (LinearLayout)convertView.findViewById(R.id.chat_right_audio_layout);
				holder.sendAgainRightBtn = (Button)convertView.findViewById(R.id.fx_talk_again_send_btn);
				holder.msgSendingBar = (ProgressBar)convertView.findViewById(R.id.fx_talk_loading_bar);
				holder.leftLayout = (RelativeLayout)convertView.findViewById(R.id.relativelayout_leftitem);
				holder.rightLayout = (RelativeLayout)convertView.findViewById(R.id.relativelayout_rightitem);
				convertView.setTag(holder);
			} else {
				holder=(ViewHolder)convertView.getTag();
			}
			
			if(talkMsgList.get(position).getIsUser()!=1){
				holder.leftLayout.setVisibility(View.VISIBLE);
				holder.rightLayout.setVisibility(View.GONE);
				
				setHeadImage(holder.headImageLeft,holder.talkVLeft,0,talkMsgList.get(position),talkMsgList.get(position).getTalkIcon(),talkMsgList.get(position).getUserCertifyUrl());
				holder.talkNameLeft.setText(talkMsgList.get(position).getTalkName());
				holder.talkTimeLeft.setText(Time.compareFriendTime(talkMsgList.get(position).getTimestamp()));
				
				// The circle owner's name ("1") is drawn in a different color from other members'
				// names.
				if(talkMsgList.get(position).getIsCircleOwner().equals("1")){
					holder.talkNameLeft.setTextColor(getResources().getColor(R.color.main_circle_content));
				}else{
					holder.talkNameLeft.setTextColor(getResources().getColor(R.color.temp_text_color2));
				}
				
				if(talkMsgList.get(position).getType().equals("1")){
					holder.leftLoadingBar.setVisibility(View.GONE);
					// Text rows are drawn with their links highlighted and made clickable.
					holder.talkMsgLeft.setText(ListViewTool.getJustHighLightLinks(mContext, talkMsgList.get(position).getMessage(), null, true));
					ListViewTool.addLinks(mContext,holder.talkMsgLeft,null,true);
					
					holder.talkMsgLeft.setVisibility(View.VISIBLE);
					holder.talkPhotoLeft.setVisibility(View.GONE);
					holder.audioLayoutLeft.setVisibility(View.GONE);
					
					holder.talkMsgLeft.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View arg0) {
							
							copyText =  talkMsgList.get(index).getMessage();
							CopyDialog().show();
							
							return false;
						}
					});
				}else if(talkMsgList.get(position).getType().equals("2")){
					holder.talkMsgLeft.setVisibility(View.GONE);
					holder.talkPhotoLeft.setVisibility(View.VISIBLE);
					holder.audioLayoutLeft.setVisibility(View.GONE);
					// Others' photos load in WIFI visit mode or once the row is marked loaded.
					// Otherwise a tap-to-load placeholder is shown until the image view is
					// clicked.
					if(base.getVisitMode().equals("WIFI")||talkMsgList.get(index).isLoadImg()){
						talkMsgList.get(index).setLoadImg(true);
						// A local file is tried first, at 100 dp. When it cannot be decoded, an
						// unsent row shows the broken-image icon and a sent row loads the message
						// URL.
						if(talkMsgList.get(position).getLocaPath() != null && talkMsgList.get(position).getLocaPath().length() > 0){
							Bitmap bp = locaBitmap(talkMsgList.get(position).getLocaPath());
							if(bp != null){
								holder.talkPhotoLeft.setImageBitmap(bp);
							}else{
								if(!talkMsgList.get(position).isSendsuccessflag()){
									holder.talkPhotoLeft.setBackgroundResource(R.drawable.friends_ic_crack);
								}else{
									imageLoader.displayImage(talkMsgList.get(position).getMessage(), holder.talkPhotoLeft, R.drawable.com_addpicture_big, options,new SimpleImageLoadingListener(){

										@Override
										public void onLoadingStarted(String imageUri, View view) {
											talkMsgList.get(index).setLoadImg(true);
											holder.leftLoadingBar.setVisibility(View.VISIBLE);
										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											talkMsgList.get(index).setLoadImg(true);
											holder.leftLoadingBar.setVisibility(View.GONE);
										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											talkMsgList.get(index).setLoadImg(true);
											holder.leftLoadingBar.setVisibility(View.GONE);
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {
											holder.leftLoadingBar.setVisibility(View.GONE);
											talkMsgList.get(index).setLoadImg(true);
										}
									});
								}
							}
						}else{
							// Remote thumbnails ask the server for a 100×120 dp size by adding &w=
							// and &h= to the message URL.
							imageLoader.displayImage(talkMsgList.get(position).getMessage() + "&w=" + ScreenUtil.dip2px(mContext, 100.0F) + "&h=" + ScreenUtil.dip2px(mContext, 120.0F), holder.talkPhotoLeft, R.drawable.com_addpicture_big, options,new SimpleImageLoadingListener(){

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									talkMsgList.get(index).setLoadImg(true);
									holder.leftLoadingBar.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									talkMsgList.get(index).setLoadImg(true);
									holder.leftLoadingBar.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									talkMsgList.get(index).setLoadImg(true);
									holder.leftLoadingBar.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									talkMsgList.get(index).setLoadImg(true);
									holder.leftLoadingBar.setVisibility(View.GONE);
								}
							});
						}
					}else{
						imageLoader.displayImage("", holder.talkPhotoLeft, R.drawable.com_clickpicture, options);
						talkMsgList.get(index).setLoadImg(false);
					}
					
					holder.talkPhotoLeft.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							LogUtil.getLogger().d("base.getVisitMode()="+base.getVisitMode());
							LogUtil.getLogger().d("talkMsgList.get(index).isLoadImg()="+talkMsgList.get(index).isLoadImg());
							// A tap opens the gallery when the image may already be loaded.
							// Otherwise it marks the row loaded and fetches the thumbnail, so the
							// next tap opens the gallery.
							if(base.getVisitMode().equals("WIFI")||talkMsgList.get(index).isLoadImg()){
								showBigPhoto(talkMsgList.get(index));
							}else{
								talkMsgList.get(index).setLoadImg(true);
								imageLoader.displayImage(talkMsgList.get(index).getMessage() + "&w=" + ScreenUtil.dip2px(mContext, 100.0F) + "&h=" + ScreenUtil.dip2px(mContext, 120.0F), holder.talkPhotoLeft, R.drawable.com_addpicture_big, options,new SimpleImageLoadingListener(){

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										holder.leftLoadingBar.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										holder.leftLoadingBar.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										holder.leftLoadingBar.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										holder.leftLoadingBar.setVisibility(View.GONE);
									}
								});
							}
						}
					});
				}else if(talkMsgList.get(position).getType().equals("3")){
					holder.leftLoadingBar.setVisibility(View.GONE);
					// Builds a new AudioView on each bind and replaces the layout's old child, so
					// a recycled row never plays the previous clip.
					AudioView audioView = new AudioView(mContext, null,talkMsgList.get(index).getMessage(), talkMsgList.get(index).getAudioTime(),"","","",true);
					holder.audioLayoutLeft.removeAllViews();
					holder.audioLayoutLeft.addView(audioView);
					
					holder.talkMsgLeft.setVisibility(View.GONE);
					holder.talkPhotoLeft.setVisibility(View.GONE);
					holder.audioLayoutLeft.setVisibility(View.VISIBLE);
				}
				final String mUserCode = talkMsgList.get(index).getTalkCode();
				holder.headImageLeft.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View paramView) {
						// Codes "100" and "101" are the system and feedback senders and have no
						// profile to open.
						if(mUserCode!=null&&!mUserCode.equals("100")&&!mUserCode.equals("101")){
							DynamicUtil.startActivity(mContext, mUserCode);
						}
					}
				});
			}else{
				holder.leftLayout.setVisibility(View.GONE);
				holder.rightLayout.setVisibility(View.VISIBLE);
				
				holder.sendAgainRightBtn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Remembers which row to resend and asks for confirmation with dialog 8.
						againSendIndex = index;
						showDialog(8);
					}
				});
				
				// The user's own rows always take icon and badge from userFtle, not from the
				// message, so a profile change shows on old rows too.
				setHeadImage(holder.headImageRight,holder.talkVRight,1,talkMsgList.get(position),userFtle.getTalkIcon(),userFtle.getUserCertifyUrl());
				holder.talkNameRight.setText("我");
				holder.talkTimeRight.setText(Time.compareFriendTime(talkMsgList.get(position).getTimestamp()));
				holder.headImageRight.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View paramView) {
						DynamicUtil.startActivity(mContext, base.getUserToken());
					}
				});
				if(talkMsgList.get(position).getType().equals("1")){
					holder.rightLoadingBar.setVisibility(View.GONE);
					holder.talkMsgRight.setText(ListViewTool.getJustHighLightLinks(mContext, talkMsgList.get(position).getMessage(), null, true));
					ListViewTool.addLinks(mContext,holder.talkMsgRight,null,true);
					
					holder.talkMsgRight.setVisibility(View.VISIBLE);
					holder.talkPhotoRight.setVisibility(View.GONE);
					holder.audioLayoutRight.setVisibility(View.GONE);
					
					holder.talkMsgRight.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View arg0) {
							
							copyText =  talkMsgList.get(index).getMessage();
							CopyDialog().show();
							
							return false;
						}
					});
					
					holder.talkMsgRight.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							System.out.println("-------------holder.talkMsgRight.setOnClickListene-----------");
						}
					});
				}else if(talkMsgList.get(position).getType().equals("2")){
					holder.talkMsgRight.setVisibility(View.GONE);
					holder.talkPhotoRight.setVisibility(View.VISIBLE);
					holder.audioLayoutRight.setVisibility(View.GONE);
					// Own photos prefer the local file path set at send time, so the picture shows
					// before the upload finishes.
					if(talkMsgList.get(position).getLocaPath() != null && talkMsgList.get(position).getLocaPath().length() > 0){
						Bitmap bp = locaBitmap(talkMsgList.get(position).getLocaPath());
						if(bp != null){
							talkMsgList.get(index).setLoadImg(true);
							holder.talkPhotoRight.setImageBitmap(bp);
						}else{
							if(base.getVisitMode().equals("WIFI")||talkMsgList.get(index).isLoadImg()){
								talkMsgList.get(index).setLoadImg(true);
								if(!talkMsgList.get(position).isSendsuccessflag()){
									getOneEntity(position).setSendsuccessflag(true);
									holder.talkPhotoRight.setBackgroundResource(R.drawable.friends_ic_crack);
								}else{
									imageLoader.displayImage(talkMsgList.get(position).getMessage() + "&w=" + ScreenUtil.dip2px(mContext, 100.0F) + "&h=" + ScreenUtil.dip2px(mContext, 120.0F), holder.talkPhotoRight, R.drawable.com_addpicture_big, options,new SimpleImageLoadingListener(){

										@Override
										public void onLoadingStarted(String imageUri, View view) {
											talkMsgList.get(index).setLoadImg(true);
											holder.rightLoadingBar.setVisibility(View.VISIBLE);
										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											talkMsgList.get(index).setLoadImg(true);
										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											talkMsgList.get(index).setLoadImg(true);
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {
											talkMsgList.get(index).setLoadImg(true);
										}
									});
								}
							}else{
								imageLoader.displayImage("", holder.talkPhotoRight, R.drawable.com_clickpicture, options);
								talkMsgList.get(index).setLoadImg(false);
							}
						}
					}else{
						if(base.getVisitMode().equals("WIFI")||talkMsgList.get(index).isLoadImg()){
							talkMsgList.get(index).setLoadImg(true);
							if(!talkMsgList.get(position).isSendsuccessflag()){
								getOneEntity(position).setSendsuccessflag(true);
								holder.talkPhotoRight.setBackgroundResource(R.drawable.friends_ic_crack);
							}else{
								imageLoader.displayImage(talkMsgList.get(position).getMessage() + "&w=" + ScreenUtil.dip2px(mContext, 100.0F) + "&h=" + ScreenUtil.dip2px(mContext, 120.0F), holder.talkPhotoRight, R.drawable.com_addpicture_big, options,new SimpleImageLoadingListener(){

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										talkMsgList.get(index).setLoadImg(true);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										talkMsgList.get(index).setLoadImg(true);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										talkMsgList.get(index).setLoadImg(true);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										talkMsgList.get(index).setLoadImg(true);
									}
								});
							}
						}else{
							imageLoader.displayImage("", holder.talkPhotoRight, R.drawable.com_clickpicture, options);
							talkMsgList.get(index).setLoadImg(false);
						}
					}
					holder.talkPhotoRight.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							if(base.getVisitMode().equals("WIFI")||talkMsgList.get(index).isLoadImg()){
								showBigPhoto(talkMsgList.get(index));
							}else{
								talkMsgList.get(index).setLoadImg(true);
								imageLoader.displayImage(talkMsgList.get(index).getMessage() + "&w=" + ScreenUtil.dip2px(mContext, 100.0F) + "&h=" + ScreenUtil.dip2px(mContext, 120.0F), holder.talkPhotoRight, R.drawable.com_addpicture_big, options);
							}
						}
					});
				}else if(talkMsgList.get(position).getType().equals("3")){
					holder.rightLoadingBar.setVisibility(View.GONE);
					AudioView audioView = new AudioView(mContext, null,talkMsgList.get(index).getMessage(), talkMsgList.get(index).getAudioTime(),"","","",true);
					holder.audioLayoutRight.removeAllViews();
					holder.audioLayoutRight.addView(audioView);
					
					holder.talkMsgRight.setVisibility(View.GONE);
					holder.talkPhotoRight.setVisibility(View.GONE);
					holder.audioLayoutRight.setVisibility(View.VISIBLE);
				}
				// An unconfirmed row shows a spinner while its status is 1 or 2 (in progress), and
				// the resend button for status 3 or any other value. A confirmed row shows
				// neither.
				if(!talkMsgList.get(position).isSendsuccessflag()){
					if(talkMsgList.get(position).getMsgSendStatus() == 1 || talkMsgList.get(position).getMsgSendStatus() == 2){
						holder.sendAgainRightBtn.setVisibility(View.GONE);
						holder.msgSendingBar.setVisibility(View.VISIBLE);
					}else 
						if(talkMsgList.get(position).getMsgSendStatus() == 3){
							holder.sendAgainRightBtn.setVisibility(View.VISIBLE);
							holder.msgSendingBar.setVisibility(View.GONE);
					}else{
						holder.sendAgainRightBtn.setVisibility(View.VISIBLE);
						holder.msgSendingBar.setVisibility(View.GONE);
					}
				}else{
					holder.sendAgainRightBtn.setVisibility(View.GONE);
					holder.msgSendingBar.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
		
	}
	
	class ViewHolder{
		/**
		 * Holds the views of both bubble layouts so getView only looks them up once for each
		 * inflated row.
		 */
		private TextView talkMsgLeft,talkNameLeft,talkTimeLeft;
		private ImageView talkPhotoLeft,headImageLeft,talkVLeft;
		private LinearLayout audioLayoutLeft;
		
		private TextView talkMsgRight,talkNameRight,talkTimeRight;
		private ImageView talkPhotoRight,headImageRight,talkVRight;
		private LinearLayout audioLayoutRight;
		
		private Button sendAgainRightBtn;
		private ProgressBar msgSendingBar;
		private ProgressBar leftLoadingBar,rightLoadingBar;
		
		private RelativeLayout leftLayout;
		private RelativeLayout rightLayout;
	}
	
	class SendMsgIsOkReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, android.content.Intent intent) {

			// A send result can arrive before any adapter exists, so an empty one is made here. It
			// is not attached to the list.
			if(lAdapter == null){
				List<MTalkMsgEntity> mtme = new ArrayList<MTalkMsgEntity>();
				lAdapter = new LAdapter(mtme,MTalkForListActivity.this);
			}
			// Only broadcasts that carry "key_data" are handled. A missing success flag counts as
			// success.
			if(intent.getStringExtra("key_data") != null){
				boolean isSuccess = true;
				if(intent.getBooleanExtra("send_message_data_flag" ,true)){
					switch(msgType){
					case 1:
						msgEdit.setText("");
						break;
					}
					selectedBottom(true);
				}else{
					isSuccess = false;
					Constants.showShortToast(MTalkForListActivity.this, "消息发送失败");
				}
				// The row is matched by "msg_sort_timestamp", which equals the row's time value
				// set in sendMsg.
				lAdapter.setSendSucces(intent.getStringExtra("msg_sort_timestamp"),intent.getBooleanExtra("send_message_data_flag" ,true),null,null,isSuccess);
				talkList.setSelection(lAdapter.getCount()-1);
			}
		}
		
	}
	
	@Override
	protected void notifyLoadFinished(ImageView imageview, Bitmap bitmap,
			File file) {
		// Called when the inherited loader has finished the picked or captured image. The send
		// path is built from the temp folder, the name chosen in onActivityResult and ".jpg", and
		// then sendPhoto uploads it.
		if(file != null ){
			LogUtil.getLogger().d("------file.getPath()=========="+file.getPath());
			strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH+fileName+".jpg";
			if(strImgPath != null && strImgPath.length() > 0){
				sendPhoto();
			}
		}
	}
	
	private boolean isInBlacklist() {
		// Reads the current fields, so it reflects block changes that arrived after the screen
		// opened.
		return memberState.equals("2")
				&& canOperate.equals("0");
	}
	
	@Override
	protected void onHttpRequestSuccess(Object obj,String url,String state,String status,String data,String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		
		if(url.equals("/sid/findPersonService/vid/userInfo")){
			base.dismissProgressDialog();
			
			LogUtil.getLogger().d("--------GetUserMsgReceiver-----");
			if("1".equals(state)){
				JSONObject json;
				try {
					json = new JSONObject(data);
					UserEntity user = DynamicUtil.resolveUser(json);
					LogUtil.getLogger().d("user.getCodeUser() = " + user.getCodeUser());
					LogUtil.getLogger().d("base.getUserToken() = " + base.getUserToken());
					LogUtil.getLogger().d(user.getUserCertifyUrl());
					// A profile for the current user refreshes userFtle, the application-wide user
					// fields and the pref cache. A profile for anyone else only changes the title
					// and the circle entity.
					if(user.getCodeUser().equals(base.getUserToken())){
						userFtle.setTalkIcon(user.getIconUser());
						userFtle.setTalkName(user.getNameUser());
						userFtle.setTalkSex(user.getCodeSex());
						userFtle.setUserCertifyUrl(user.getUserCertifyUrl());
					
						base.setUserSex(user.getCodeSex());
						base.setUserIcon(user.getIconUser());
						base.setUserName(user.getNameUser());
						base.setUserCertifyUrl(user.getUserCertifyUrl());
						
						SharedPreferences.Editor edit = share.edit();
						edit.putString(userFtle.getTalkCode() + "_headIcon", userFtle.getTalkIcon());
						edit.putString(userFtle.getTalkCode() + "_userCertifyUrl", userFtle.getUserCertifyUrl());
						edit.commit();
					}else{
						middleText.setText(user.getNameUser());
						
						mTalkMsgEntity.setTalkIcon(user.getIconUser());
						mTalkMsgEntity.setTalkName(user.getNameUser());
						mTalkMsgEntity.setTalkSex(user.getCodeSex());
						mTalkMsgEntity.setUserCertifyUrl(user.getUserCertifyUrl());
						
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			LogUtil.getLogger().d("--------GetUserMsgReceiver--end---");
			// Runs after every profile reply, even a failed one, and saves whatever userFtle holds
			// at that moment.
			init();
		}else if(url.equals(JOIN_GROUP_URL)){
			base.dismissProgressDialog();
			// The condition holds exactly when state is "1". Any other state leaves the membership
			// fields unchanged.
			if((!"0".equals(state)||msg.length()<=0)&&"1".equals(state)){
				// An approval circle makes the user a pending applicant. An open circle makes them
				// a posting member right away and shows the input area.
				if(rangeCircle.equals("2")){
					memberState = "3";
					joinCircleBtn.setText("审核中，请耐心等待");
					joinCircleBtn.setTextColor(getResources().getColor(2131492885));
					joinCircleBtn.setBackgroundResource(R.drawable.circle_bt_join_no);
				}else{
					
					memberState = "2";
					canOperate = "1";
					joinCircleBtn.setVisibility(View.GONE);
					inputOperateLayout.setVisibility(View.VISIBLE);
				}
				
			}
		}else if(url.equals(ManyUtils.getUploadFileUrl("message"))){
			// The upload request carried the pending message entity as obj, which lets sendFile
			// find its row.
			sendFile(obj,state,data);
		}
		
	}
	
	private void sendFile(Object obj,String state,String data){
		// The timestamp defaults to "0" and is replaced by the entity's own timestamp.
		// setSendSucces uses it to find the row.
		String timestamp = "0";
		MTalkMsgEntity mme = null;
		try{
			mme = (MTalkMsgEntity)obj;
			timestamp=mme.getTimestamp();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Photo replies clear strImgPath. Audio replies clear isSend and audioFile, so the next
		// release and recording start clean.
		if("2".equals(mme.getType())){
			if("1".equals(state)){
				try {
					JSONArray json = new JSONArray(data);
					// The reply data is a JSON array, and only its first object's filePath and
					// fileId are read. Either may be missing, in which case it becomes "".
					JSONObject temp = json.getJSONObject(0);
					String filePath = "";
					String fileId = "";
					if(!temp.isNull("filePath")){
						filePath = temp.getString("filePath");
					}

					if(!temp.isNull("fileId")){
						fileId = temp.getString("fileId");
					}
					
					//添加到表中
					lAdapter.setSendSucces(timestamp,false,filePath,fileId,true);
					
				} catch (Exception e) {
					e.printStackTrace();
				}													
			}else{
				// A failed upload marks the row with status 3, so it shows the resend button.
				lAdapter.setSendSucces(timestamp,false,"","",false);
			}
			strImgPath = "";
		}else if("3".equals(mme.getType())){
			isSend = false;
			if("1".equals(state)){
				
				try {
					JSONArray json = new JSONArray(data);
					JSONObject temp = json.getJSONObject(0);
					
					String filePath = temp.isNull("filePath")?"":temp.getString("filePath");
					String fileId = temp.isNull("fileId")?"":temp.getString("fileId");		
					
					//添加到表中
					lAdapter.setSendSucces(timestamp,false,filePath,fileId,true);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}										
			}else{
				lAdapter.setSendSucces(timestamp,false,null,null,false);
			}
			audioFile = null;
		}
		
	}
	
	/**
	 * 设置头像
	 */
	public void setHeadImage(ImageView headImg,ImageView headV,int mType,MTalkMsgEntity talkMsg,String talkIcon,String userCertifyUrl){
		
		// Codes "101" and "100" get fixed feedback and system icons. Other senders get their icon,
		// or a default avatar chosen by sex ("2" uses the girl default), with the badge shown only
		// when a badge URL is present.
		if(talkMsg.getTalkCode().equals("101")){
			headImg.setImageResource(R.drawable.friends_ic_feedback);
		}else if(talkMsg.getTalkCode().equals("100")){
			headImg.setImageResource(R.drawable.friends_ic_systemmessages);
		}else{
			// mType 0 uses the sender's icon and badge passed in. mType 1 ignores those arguments
			// and draws the current user from userFtle.
			if(mType == 0){
				if(talkMsg.getTalkSex() != null && talkMsg.getTalkSex().equals("2")){
					if(talkIcon != null && talkIcon.length() >0){
						imageLoader.displayImage(talkIcon, headImg,R.drawable.com_ic_defaultavatar_girl,roundOptions);
					}else{
						headImg.setImageResource(R.drawable.com_ic_defaultavatar_girl);
					}
				}else{
					if(talkIcon != null && talkIcon.length() >0){
						imageLoader.displayImage(talkIcon, headImg,R.drawable.com_ic_defaultavatar_boy,roundOptions);
					}else{
						headImg.setImageResource(R.drawable.com_ic_defaultavatar_boy);
					}
				}
				
				if(ManyUtils.isNotEmpty(userCertifyUrl)){
					LogUtil.getLogger().d(userCertifyUrl);
					if(userCertifyUrl.length()>0){
						headV.setVisibility(View.VISIBLE);
						imageLoader.displayImage(userCertifyUrl,headV,-1,options);
					}else{
						headV.setVisibility(View.INVISIBLE);
					}
				}else{
					headV.setVisibility(View.INVISIBLE);
				}
			}else{

				LogUtil.getLogger().d("-------------talkMsg.getTalkSex(="+userFtle.getTalkSex());
				if(userFtle.getTalkSex() != null && userFtle.getTalkSex().equals("2")){
					if(userFtle.getTalkIcon() != null && userFtle.getTalkIcon().length() >0){
						imageLoader.displayImage(userFtle.getTalkIcon(), headImg,R.drawable.com_ic_defaultavatar_girl,roundOptions);
					}else{
						headImg.setImageResource(R.drawable.com_ic_defaultavatar_girl);
					}
				}else{
					if(userFtle.getTalkIcon() != null && userFtle.getTalkIcon().length() >0){
						imageLoader.displayImage(userFtle.getTalkIcon(), headImg,R.drawable.com_ic_defaultavatar_boy,roundOptions);
					}else{
						headImg.setImageResource(R.drawable.com_ic_defaultavatar_boy);
					}
				}
				
				if(ManyUtils.isNotEmpty(userFtle.getUserCertifyUrl())){
					LogUtil.getLogger().d(userFtle.getUserCertifyUrl());
					if(userFtle.getUserCertifyUrl().length()>0){
						headV.setVisibility(View.VISIBLE);
						imageLoader.displayImage(userFtle.getUserCertifyUrl(),headV,-1,options);
					}else{
						headV.setVisibility(View.INVISIBLE);
					}
				}else{
					headV.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	/**
	 * 回传圈子成员状态并关闭界面
	 * */
	private void finishActivity(){
		LogUtil.getLogger().d("this.memberState="+memberState+"---this.canOperate="+canOperate);
		// Writes the latest membership into GroupDetailActivity's static fields, so the detail
		// screen sees joins and blocks made here. It then broadcasts a no-read refresh and closes.
		GroupDetailActivity.memberState = memberState;
		GroupDetailActivity.canOperate = canOperate;
		Intent intent = new Intent("njauandroid.intent.action.ACTION_FRIEND_MAIN_NO_READ");
		intent.putExtra("key_result", "0");
		sendBroadcast(intent);
		finish();
	}
	
	private void upUI(){
		// Posted through runOnUiThread. It resets the option panel to its first state.
		runOnUiThread(new Runnable(){
			public void run() {
				optionIndex = 0;
				optionBtn.setBackgroundResource(R.drawable.friends_bt_option);
				optionLayout.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first closes an open expression grid and stays on the screen. Only a second
			// back hands membership back and closes.
			if(expressionLayout.getVisibility() == View.VISIBLE){
				optionIndex = 0;
				expressionLayout.setVisibility(View.GONE);
				optionBtn.setBackgroundResource(R.drawable.friends_bt_option);
				return false;
			}else{
				LogUtil.getLogger().d("this.memberState="+memberState+"---this.canOperate="+canOperate);
				GroupDetailActivity.memberState = memberState;
				GroupDetailActivity.canOperate = canOperate;
				finishActivity();
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);	
	}
	
	private boolean isOnDown(){
		LogUtil.getLogger().d("talkList.getLastVisiblePosition()===="+talkList.getLastVisiblePosition());
		LogUtil.getLogger().d(" lAdapter.getCount()="+ lAdapter.getCount());
		// The list counts as scrolled down when its last visible position reaches the adapter's
		// last row. In that case the jump button is also hidden.
		if(talkList.getLastVisiblePosition() >= lAdapter.getCount()-1){
			removeView();
			return true;
		}
		return false;
	}
	
	private void removeView(){
		floatView.setVisibility(View.INVISIBLE);
	}
	
	public void showView(){
		// The jump button is shown while the last visible position is below the row count, and
		// hidden when the list or adapter is missing.
		if(talkList != null && lAdapter != null && talkList.getLastVisiblePosition() < lAdapter.getCount()){
			floatView.setVisibility(View.VISIBLE);
		}else{
			floatView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.getLogger().d("-------------onRestart-----------");
		// Another screen may have changed the user's icon through Constants.USERIMAGEHEADURL. A
		// changed value replaces userFtle's icon and the cached pref, and visible rows are
		// redrawn.
		if(Constants.USERIMAGEHEADURL.length() > 0){
			if(!userFtle.getTalkIcon().equals(Constants.USERIMAGEHEADURL)){
				LogUtil.getLogger().d("Constants.USERIMAGEHEADURL="+Constants.USERIMAGEHEADURL);
				LogUtil.getLogger().d("userFtle.getTalkIcon()="+userFtle.getTalkIcon());
				userFtle.setTalkIcon(Constants.USERIMAGEHEADURL);
				SharedPreferences.Editor edit = share.edit();
				edit.putString(userFtle.getTalkCode() + "_headIcon", userFtle.getTalkIcon());
				edit.commit();
				if(lAdapter!=null&&lAdapter.getCount()>0){
					lAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	
	/**
	 * 选中底部最新一条消息
	 * */
	private void selectedBottom(boolean b){
		// true scrolls the inner list with setSelection using its getBottom value. false only
		// re-checks the jump button.
		if(b){
			if(talkList != null){
				LogUtil.getLogger().d("talkList.getBottom()=========="+talkList.getBottom());
				talkList.setSelection(talkList.getBottom());
			}
			
		}else{
			showView();
		}
		
	}
	
	private void updateMsgStatus(MTalkMsgEntity ftmf){
		LogUtil.getLogger().d("-------------------updateMsgStatus---------------------------------------------");
		// Saves the given row, with its new status and file fields, to local storage under request
		// 148.
		LocalDataManager.getInstance(MTalkForListActivity.this).getIMtalk().UpdateMTalkData(ftmf,148);
	}
	
}
