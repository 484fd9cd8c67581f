/*
 * Drives one screen that switches between an operation view (intercept a plane, open the history,
 * throw again, with a card for the latest reply) and an edit view for writing a paper-plane
 * message of up to 200 characters. Sending runs as a timed chain of handler messages: the zouni
 * launch animation, then the broadcast of the message, a small-plane flight and, if the recording
 * thread reported a blow, a longer large-plane flight. Replies arrive by broadcast and are drawn
 * only once both the reply and the end of the flight have happened, which is coordinated through
 * the shared fields pfe, ANIM_IS_OVER and IS_BLOW. On start the screen also asks the server
 * whether receiving planes is switched off and, if so, offers to switch it back on.
 */
package com.solrifen.njau.activity.friends.paperplane;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.anim.FlyContainer;
import com.solrifen.njau.activity.anim.PaperPlane;
import com.solrifen.njau.activity.entity.PaperFlyEntity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.common.data.localstorage.LocalDataManager;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class CreatePaperPlaneActivity extends UMActivity implements DataTransmit{
	private RelativeLayout feedBackLayout;
	private ImageView feedBackUserImg;
	private TextView feedBackUserNick;
	private TextView feedBackUserSchool;
	private TextView feedBackUserDis;
	private TextView feedBackUserMsg;
	private Button throwAgainBtn;
	private Button interceptBtn;
	private Button historyBtn;
	private RelativeLayout zouniLayout;
	/**
	 * Handler message codes. The send chain runs in a fixed order: SEND_PLANE_FLY, then
	 * ZOUNI_STYLE, then FLY_PLANE, then FLY_SENIOR_PLANE only when a blow was detected.
	 */
	public final int FLY_PLANE = 105;//小飞机飞行动画结束
	public final int FLY_SENIOR_PLANE = 106;//大飞机飞行动画结束
	public final int ZOUNI_STYLE = 108;
	public final int SEND_PLANE_FLY = 109;
	public final int SHOW_PAPER_PLANE_NOTICE = 110; // 显示纸飞机接收设置dialog
	public final int UPDATE_PAPER_RECEIVE     = 111; // 修改纸飞机接收设置
	/**
	 * Set on the first attempt to load the launch animation drawable, so it is loaded at most once
	 * per activity even if that attempt failed.
	 */
	private boolean is_add_anim = false;
	private AnimationDrawable zouniAnim = null;
	/**
	 * Delays in milliseconds for the small-plane flight, the large-plane flight and the launch
	 * animation. With no blow, a tap on send reaches the result after 300 + 3000 + 2400 = 5700 ms;
	 * a blow adds the 3000 ms large flight, for 8700 ms.
	 */
	private int bottomAnimTime = 2400;
	private int topAnimTime = 3000;
	private int zouni = 3000;
	/**
	 * Maximum message length; the counter button shows contextSize minus the current length.
	 */
	private int contextSize = 200;
	/**
	 * Static, so its value outlives this instance; sendPlaneFly resets it to false before each
	 * recording thread starts, and MyHandler sets it to true when that thread posts a message.
	 */
	public static boolean IS_BLOW = false;
	private SendIsOkReceiver sendIsOkReceiver = new SendIsOkReceiver();
	private FeedBackReceiver feedBackReceiver = new FeedBackReceiver();
	/**
	 * True while the operation view is showing; it makes the right title button go home instead of
	 * sending.
	 */
	boolean isFeedBack = false;
	boolean isUP = false;
	/**
	 * Reply plane delivered by FeedBackReceiver; null until a reply comes, and cleared when a new
	 * throw begins or when a failed reply is shown.
	 */
	PaperFlyEntity pfe = null;
	//飞行动画结束
	boolean ANIM_IS_OVER = false;
	InterceptPaperPlaneReceiver interceptPaperPlaneReceiver = new InterceptPaperPlaneReceiver();
	PaperPlaneReceiver paperPlaneReceiver = new PaperPlaneReceiver();
	boolean isBack = false;
	/**
	 * False while a send is queued or the planes are flying; the title buttons and the back key do
	 * nothing until FLY_PLANE or FLY_SENIOR_PLANE sets it back to true.
	 */
	boolean isOperation = true;
	private MediaPlayer mSoundPaperFly;
	private SharedPreferences sharedPrefs;
	private BaseApplication base;
	/**
	 * True when the intent asked to open straight into the edit view; the left button then closes
	 * the activity instead of returning to the operation view, until the first send clears it.
	 */
	private boolean isFromMain = false;
	
	private TextView serverMsgText;
	private RelativeLayout msgLayout;
	
	/**
	 * Both paths are compared with the url passed to onHttpRequestSuccess to route the replies.
	 * The save request, with flagPaperplane=1, is sent after the user accepts the prompt in dialog
	 * 2.
	 */
	private String paperPlaneSetUrl = "/sid/userCenterService/vid/savePaperplaneSet?flagPaperplane=1"; // 设置用户接收设置
	private String userCenterSetInfoUrl = "/sid/userCenterService/vid/getNoticeSetInfo";
	/**
	 * Views must be bound before setListener and before the input method manager is taken from
	 * paperPlaneEdit's context, and the receivers are registered before any send can start. The
	 * settings query is then started through handler case 112.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paperplane_send);
		base = (BaseApplication) getApplication();
		acceptCommentShowAble();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this); 
		findView();
		setListener();
		inputMethodManager = (InputMethodManager) paperPlaneEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		register();
		mHandler.sendEmptyMessage(112);
		isFromMain = getIntent().getBooleanExtra("isSendPaper", false); // 是否主界面发起请求，是：直接出“扔纸飞机的界面”
		if (isFromMain) {
			throwPaper();
		}
	}
	
	/**
	 * 注册广播
	 */
	private void register(){
		// Each of these four receivers is unregistered in onDestroy, so a receiver added here
		// needs a matching unregister there.
		registerReceiver(feedBackReceiver, new IntentFilter("njauandroid.intent.action.ACTION_PAPER_PLANE_FEEDBACK"));
		registerReceiver(sendIsOkReceiver, new IntentFilter("njausend_paperfly_broadcast"));
		registerReceiver(interceptPaperPlaneReceiver, new IntentFilter("njauandroid.intent.action.INTERCEPT_PAPER_PLANE_RESULT_ACTION"));
		registerReceiver(paperPlaneReceiver, new IntentFilter("njauandroid.intent.action.REQUEST_PUBLIC_PAPERFLY_RESULT_ACTION"));
	}
	
	private Button leftBtn;
	private Button rightBtn;
	private TextView middleText;
	private RelativeLayout titleLayout;
	private RelativeLayout editLayout;
	private RelativeLayout planeLayout;
	private FlyContainer topAnimImg;
	private FlyContainer bottomAnimImg;
	private EditText paperPlaneEdit;
	private Button delCountBtn;
	private ImageView zouniAnimImg;
	/**
	 * Binds the views and leaves the screen in the operation view: the edit area, plane area and
	 * launch animation are hidden, and the reply card is visible but its sender fields stay
	 * invisible until a reply fills them. The unread-plane badge is drawn from the application's
	 * current count.
	 */
	private void findView(){
		serverMsgText = (TextView) findViewById(R.id.server_msg);
		msgLayout = (RelativeLayout) findViewById(R.id.feed_back_user_server_msg_layout);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		leftBtn = (Button) findViewById(R.id.left_back_btn);
		rightBtn = (Button) findViewById(R.id.right_send_btn);
		middleText = (TextView) findViewById(R.id.title_text);
		paperPlaneEdit = (EditText) findViewById(R.id.paper_plane_edit);
		editLayout = (RelativeLayout) findViewById(R.id.send_edit_layout);
		planeLayout = (RelativeLayout) findViewById(R.id.plane_layout);
		topAnimImg = (FlyContainer) findViewById(R.id.top_anim_img);
		bottomAnimImg = (FlyContainer) findViewById(R.id.bottom_anim_img);
		delCountBtn = (Button)findViewById(R.id.del_count_btn);
		delCountBtn.setText(String.valueOf(contextSize));
		middleText.setText(getResources().getString(R.string.paper_plane));
		zouniAnimImg = (ImageView) findViewById(R.id.zouni_img);
		zouniLayout = (RelativeLayout) findViewById(R.id.zouni_layout);
		zouniLayout.setVisibility(View.GONE);
		
		feedBackLayout = (RelativeLayout) findViewById(R.id.feedback_item_firend_layout);
		feedBackUserImg = (ImageView) findViewById(R.id.feed_back_user_img);
		feedBackUserNick = (TextView) findViewById(R.id.feed_back_user_nick);
		feedBackUserSchool = (TextView) findViewById(R.id.feed_back_user_school);
		feedBackUserDis = (TextView) findViewById(R.id.feed_back_user_distance);
		feedBackUserMsg = (TextView) findViewById(R.id.feed_back_user_server_msg);
		throwAgainBtn = (Button) findViewById(R.id.throw_again_btn);
		interceptBtn = (Button) findViewById(R.id.intercept_paper_plane_btn);
		historyBtn = (Button) findViewById(R.id.log_paper_plane_btn);
		countText = (TextView) findViewById(R.id.paper_plane_count);
		showPaperPlaneCount(base.getNewPaperFlyCount());
		isFeedBack = true;
		middleText.setText(getResources().getString(R.string.paper_plane_operation));
		editLayout.setVisibility(View.GONE);
		rightBtn.setBackgroundResource(R.drawable.user_ic_home_ttb);
		leftBtn.setBackgroundResource(R.drawable.user_ic_back_ttb);
		titleLayout.setBackgroundResource(R.drawable.user_ttb_bg);
		planeLayout.setVisibility(View.GONE);
		zouniLayout.setVisibility(View.GONE);
		feedBackUserNick.setVisibility(View.INVISIBLE);
		feedBackUserSchool.setVisibility(View.INVISIBLE);
		feedBackUserDis.setVisibility(View.INVISIBLE);
		msgLayout.setVisibility(View.INVISIBLE);
		feedBackLayout.setVisibility(View.VISIBLE);
	}
	
	private InputMethodManager inputMethodManager;
	/**
	 * Routes each HTTP success by its request path. For the settings query, a missing or null
	 * flagPaperplane counts as "1" and only "0" opens dialog 2; a JSON error is printed and no
	 * dialog is shown. The save request toasts only when state is "1".
	 */
	@Override  
	protected void onHttpRequestSuccess(Object obj, String url, String state,  
	        String status, String data, String msg) {  
	    super.onHttpRequestSuccess(obj, url, state, status, data, msg);  
	    if (url.equals(paperPlaneSetUrl)) {  
	    	base.dismissProgressDialog();
	        if (null != state && state.equals("1")) {  
	            Constants.showShortToast(this, "设置成功！");  
	        }  
	    } else if(url.equals(userCenterSetInfoUrl)){
	    	base.dismissProgressDialog();
	    	try {
	    		JSONObject json = new JSONObject(data);
	    		String flagPaperplane = json.isNull("flagPaperplane") ? "1" : json.getString("flagPaperplane");
	    		if ("0".equals(flagPaperplane)) {
	    			showDialog(2);
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    } else if (url.equals("/sid/imService/vid/interceptPlane")) {
	        interceptPaperPlane(state, data);
	    }
	}
     
	/**
	 * Handles the intercept reply; the progress dialog is dismissed whatever the state, and only
	 * state "1" goes further. Every absent or null JSON field becomes "", and the plane is marked
	 * flyType "2" with flag 0 and a sort time of the current epoch milliseconds. It is then stored
	 * through LocalDataManager and handed to ArrivePaperPlaneActivity as the "pfe" extra.
	 */
	private void interceptPaperPlane(String state, String data) {  
	    base.dismissProgressDialog();  
	    if ("1".equals(state)) {  
	    	// This local entity shadows the field pfe, so intercepting a plane leaves the reply
	    	// card untouched.
	    	PaperFlyEntity pfe = new PaperFlyEntity();
	    	try {
	    		JSONObject obj = new JSONObject(data);
	    		pfe.setPaperPlaneId(obj.isNull("idPaperPlane") ? "" : obj.getString("idPaperPlane")); 
	    		pfe.setCodeUser(obj.isNull("codeUser") ? "" : obj.getString("codeUser"));   
	    		pfe.setNameUser(obj.isNull("nameUser") ? "" : obj.getString("nameUser"));  
	    		pfe.setIconUser(obj.isNull("iconUser") ? "" : obj.getString("iconUser"));  
	    		pfe.setCodeSex(obj.isNull("codeSex") ? "" : obj.getString("codeSex"));  
	    		pfe.setMessage(obj.isNull("content") ? "" : obj.getString("content"));  
	    		pfe.setNameSchool(obj.isNull("nameSchool") ? "" : obj.getString("nameSchool"));  
	    		pfe.setNameDepartment(obj.isNull("nameDepartment") ? "" : obj.getString("nameDepartment")); 
	    		pfe.setDistance(obj.isNull("distance") ? "" : obj.getString("distance"));  
	    		pfe.setAcceptTime(obj.isNull("timestamp") ? "" : obj.getString("timestamp"));
	    		pfe.setFlag(0); 
	    		pfe.setFlyType("2");
	    		Date date = new Date();
				pfe.setSortTime(String.valueOf(date.getTime()));
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}	 
	    	LocalDataManager.getInstance(this).getPaperFly().
			InsertPaperFlyData(pfe, 134);
	    	Intent intents = new Intent();
			intents.putExtra("pfe", pfe);
	        intents.setClass(this, ArrivePaperPlaneActivity.class);
	        startActivity(intents);
	        overridePendingTransition(2130968588, 2130968589);
	    }
	} 
	
	/**
	 * Applies the outcome of a throw on the UI thread; it is called both when the flight ends and
	 * when a reply broadcast arrives. On success it acts only when ANIM_IS_OVER is true, so
	 * whichever of the two events comes second draws the result. If the reply arrives mid-flight,
	 * pfe is kept and drawn when FLY_PLANE or FLY_SENIOR_PLANE calls back; if the flight ends
	 * first, the else branch shows the empty operation view and the later reply draws the card.
	 */
	private void upFeedBackUI(final boolean success){
		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					inputMethodManager.hideSoftInputFromWindow(paperPlaneEdit.getWindowToken(), 0);
					LogUtil.getLogger().d("-------upFeedBackUI------"+success);
					if (success) {
						IS_BLOW = false;
						if (ANIM_IS_OVER) {
							isFeedBack = true;
							middleText.setText(getResources().getString(R.string.paper_plane_operation));
							editLayout.setVisibility(View.GONE);
							rightBtn.setBackgroundResource(R.drawable.user_ic_home_ttb);
							leftBtn.setBackgroundResource(R.drawable.user_ic_back_ttb);
							planeLayout.setVisibility(View.GONE);
							zouniLayout.setVisibility(View.GONE);
							if (!isBack) {
								feedBackLayout.setVisibility(View.INVISIBLE);
							}
							// Clearing ANIM_IS_OVER after drawing means a further reply for the
							// same throw is not drawn over this one.
							if (pfe != null && ANIM_IS_OVER) {
								ANIM_IS_OVER = false;
								acceptCommentShowAble();
								feedBackLayout.setVisibility(View.VISIBLE);
								if (ManyUtils.isNotEmpty(pfe.getCodeUser())) {
									// Sex code "2" selects the girl default avatar and badge; any
									// other value, including "", selects the boy ones.
									if (pfe.getCodeSex().equals("2")) {
										imageLoader.displayImage(pfe.getIconUser(), feedBackUserImg, R.drawable.com_ic_defaultavatar_girl);
										feedBackUserNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_ic_girl, 0);
									}else {
										imageLoader.displayImage(pfe.getIconUser(), feedBackUserImg, R.drawable.com_ic_defaultavatar_boy);
										feedBackUserNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_ic_boy, 0);
									}
									feedBackUserNick.setVisibility(View.VISIBLE);
									feedBackUserSchool.setVisibility(View.VISIBLE);
									feedBackUserDis.setVisibility(View.VISIBLE);
									msgLayout.setVisibility(View.VISIBLE);
									feedBackUserNick.setText(pfe.getNameUser());
									feedBackUserSchool.setText(pfe.getNameDepartment());
									// An empty distance hides the distance field rather than
									// showing a blank one.
									if (ManyUtils.isNotEmpty(pfe.getDistance())) {
										feedBackUserDis.setText(pfe.getDistance());
									}else {
										feedBackUserDis.setVisibility(View.INVISIBLE);
									}
									feedBackUserMsg.setText(pfe.getMessage());
									feedBackUserMsg.setVisibility(View.VISIBLE);
									// The listener reads the field pfe at click time, so it opens
									// the profile of whichever reply is held at that moment.
									feedBackUserImg.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											if (ManyUtils.isNotEmpty(pfe.getCodeUser())) {
												DynamicUtil.startActivity(CreatePaperPlaneActivity.this, pfe.getCodeUser());
												
											}
										}
									});
								}else {
									// An empty codeUser is treated as an anonymous sender: only
									// the message is shown, beside the default head portrait.
									feedBackUserImg.setImageResource(R.drawable.friends_icbg_headportrait);
									feedBackUserNick.setVisibility(View.INVISIBLE);
									feedBackUserSchool.setVisibility(View.INVISIBLE);
									feedBackUserDis.setVisibility(View.INVISIBLE);
									msgLayout.setVisibility(View.INVISIBLE);
									feedBackUserMsg.setText(pfe.getMessage());
									feedBackUserMsg.setVisibility(View.VISIBLE);
								}
								
							}else {
								// The flight finished with no reply yet, so pfe is cleared and the
								// operation view is shown; a later reply still finds ANIM_IS_OVER
								// true and is drawn then.
								pfe = null;
								feedBackUserMsg.setText("");
								feedBackUserMsg.setVisibility(View.INVISIBLE);
								isFeedBack = true;
								middleText.setText(getResources().getString(R.string.paper_plane_operation));
								rightBtn.setBackgroundResource(R.drawable.user_ic_home_ttb);
								leftBtn.setBackgroundResource(R.drawable.user_ic_back_ttb);
								editLayout.setVisibility(View.GONE);
								planeLayout.setVisibility(View.GONE);
								zouniLayout.setVisibility(View.GONE);
								feedBackUserNick.setVisibility(View.INVISIBLE);
								feedBackUserSchool.setVisibility(View.INVISIBLE);
								feedBackUserDis.setVisibility(View.INVISIBLE);
								msgLayout.setVisibility(View.INVISIBLE);
								feedBackLayout.setVisibility(View.VISIBLE);
							}
						}
					}else {
						// Failure path: shows the fixed server text in place of a reply and
						// returns to the operation view.
						serverMsgText.setVisibility(View.VISIBLE);
						serverMsgText.setText("让飞机飞一会");
						feedBackUserMsg.setText("");
						feedBackUserMsg.setVisibility(View.INVISIBLE);
						isFeedBack = true;
						middleText.setText(getResources().getString(R.string.paper_plane_operation));
						rightBtn.setBackgroundResource(R.drawable.user_ic_home_ttb);
						leftBtn.setBackgroundResource(R.drawable.user_ic_back_ttb);
						editLayout.setVisibility(View.GONE);
						planeLayout.setVisibility(View.GONE);
						zouniLayout.setVisibility(View.GONE);
						feedBackUserNick.setVisibility(View.INVISIBLE);
						feedBackUserSchool.setVisibility(View.INVISIBLE);
						feedBackUserDis.setVisibility(View.INVISIBLE);
						msgLayout.setVisibility(View.INVISIBLE);
						feedBackLayout.setVisibility(View.VISIBLE);
					}
				}
			});
	}
	
	/**
	 * Enters the edit view for a new throw: clears the previous reply and isBack, empties the
	 * text, and focuses the field with the soft keyboard shown. Setting isFeedBack to false makes
	 * the right button act as send.
	 */
	private void throwPaper(){
		feedBackUserMsg.setText("");
		feedBackUserMsg.setVisibility(View.INVISIBLE);
		acceptCommentShowDisable();
		planeLayout.setVisibility(View.GONE);
		feedBackLayout.setVisibility(View.GONE);
		editLayout.setVisibility(View.VISIBLE);
		titleLayout.setBackgroundResource(R.drawable.com_ttb_bg);
		isFeedBack = false;
		isBack = false;
		pfe = null;
		middleText.setText(getResources().getString(R.string.paper_plane));
		paperPlaneEdit.setText("");
		paperPlaneEdit.requestFocus();
		rightBtn.setBackgroundResource(R.drawable.com_ic_release_ttb_no);
		leftBtn.setBackgroundResource(R.drawable.pulish_ic_back_ttb);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(paperPlaneEdit, 0);
	}
	
	private void setListener() {
		throwAgainBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				throwPaper();
			}
		});
		leftBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The title text tells which view is showing; a match with this literal
						// title means the edit view.
						if(middleText.getText().toString().equals("扔纸飞机")){
							if(isOperation){
								if (isFromMain) {
									finish();
								} else {
									// With text typed, dialog 0 asks before the text is discarded;
									// with none, the operation view comes back at once.
									if (paperPlaneEdit.getText().toString().length() > 0) {
										showDialog(0);
									} else {
										inputMethodManager.hideSoftInputFromWindow(paperPlaneEdit.getWindowToken(), 0);
										isFeedBack = true;
										middleText.setText(getResources().getString(R.string.paper_plane_operation));
										rightBtn.setBackgroundResource(R.drawable.user_ic_home_ttb);
										leftBtn.setBackgroundResource(R.drawable.user_ic_back_ttb);
										editLayout.setVisibility(View.GONE);
										planeLayout.setVisibility(View.GONE);
										zouniLayout.setVisibility(View.GONE);
										feedBackUserNick.setVisibility(View.INVISIBLE);
										feedBackUserSchool.setVisibility(View.INVISIBLE);
										feedBackUserDis.setVisibility(View.INVISIBLE);
										msgLayout.setVisibility(View.INVISIBLE);
										feedBackLayout.setVisibility(View.VISIBLE);
									}
								}
							}
						}else {
							LogUtil.getLogger().d("------isOperation==true="+isOperation);
							if(isOperation){
								CreatePaperPlaneActivity.this.finish();
							}
						}
					}
				});
		rightBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isUP = false;
						inputMethodManager.hideSoftInputFromWindow(paperPlaneEdit.getWindowToken(), 0);
						// When isOperation is false a send is already under way, so the tap is
						// ignored in both views.
						if(isOperation){
							if(isFeedBack){
								LogUtil.getLogger().d("------isOperation==true="+isOperation);
								if(isOperation){
									ManyUtils.toHome();
								}
							}else {
								if (ManyUtils.checkNetwork(CreatePaperPlaneActivity.this)) {
									// Text of 1 to 200 characters locks the buttons and schedules
									// SEND_PLANE_FLY after 300 ms; 201 characters only shows a
									// toast, and an empty field does nothing.
									if (ManyUtils.isNotEmpty(paperPlaneEdit.getText().toString()) && paperPlaneEdit.getText().toString().length() <= 200) {
										isFromMain = false;
										isOperation = false;
										Message msg = new Message();
										msg.what = SEND_PLANE_FLY;
										mHandler.sendMessageDelayed(msg, 300);
									}else if (paperPlaneEdit.getText().toString().length() > 200) {
										Constants.showShortToast(CreatePaperPlaneActivity.this, "纸飞机内容为1～200个字符。");
									}
								}else {
									Constants.showShortToast(CreatePaperPlaneActivity.this, "暂时无网络");
								}
							}
						}
					}
				});
		paperPlaneEdit.addTextChangedListener(textWatcher);
		delCountBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CreatePaperPlaneActivity.this.showDialog(1);
					}
				});
		//拦截纸飞机
		interceptBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				base.showProgressDialog(CreatePaperPlaneActivity.this);
				CreatePaperPlaneActivity.this.get("/sid/imService/vid/interceptPlane");
			}
		});
		//纸飞机记录
		historyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CreatePaperPlaneActivity.this, PaperPlaneHistoryActivity.class);
				startActivity(intent);
				overridePendingTransition(2130968588, 2130968589);
			}
		});
	}
	
	/**
	 * Keeps the counter at contextSize minus the length, so 35 characters show 165. It also
	 * switches the send button between its enabled and disabled backgrounds as the field becomes
	 * non-empty or empty.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			delCountBtn.setText(String.valueOf(contextSize - paperPlaneEdit.getText().length()));
			if (paperPlaneEdit.getText().length() > 0) {
				rightBtn.setBackgroundResource(R.drawable.comment_titlebar_rightbtn);
			}else {
				rightBtn.setBackgroundResource(R.drawable.com_ic_release_ttb_no);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	
	/**
	 * Runs the send chain on the main thread, each step posting the next with a delay.
	 * SEND_PLANE_FLY starts the launch animation and the recording thread; ZOUNI_STYLE sends the
	 * plane and starts the small flight; FLY_PLANE either goes on to the large flight or ends;
	 * FLY_SENIOR_PLANE ends. Case 112 starts the settings query and UPDATE_PAPER_RECEIVE saves the
	 * receive setting.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case ZOUNI_STYLE://走你发射...
				if(zouniAnim != null){
					zouniAnim.stop();
				}
				// The message is broadcast only here, after the launch delay, so a blow detected
				// during those 3000 ms sets the fly time in sendPlane.
				sendPlane();
				editLayout.setVisibility(View.GONE);
				planeLayout.setVisibility(View.VISIBLE);
				zouniLayout.setVisibility(View.GONE);
				feedBackLayout.setVisibility(View.GONE);
				titleLayout.setBackgroundResource(R.drawable.user_ttb_bg);
				rightBtn.setBackgroundResource(R.drawable.user_ic_home_ttb);
				leftBtn.setBackgroundResource(R.drawable.user_ic_back_ttb);
				//飞机动画
				PaperPlane.getInstance(CreatePaperPlaneActivity.this).fly(bottomAnimImg);
				bottomAnimImg.setVisibility(View.VISIBLE);
				//飞机音乐
				if (null != mSoundPaperFly) {
					mSoundPaperFly.release();
					mSoundPaperFly = null;
				}
				mSoundPaperFly = MediaPlayer.create(CreatePaperPlaneActivity.this, R.raw.paper_fly);
				// The sound plays only when the user's sound preference is on; MediaPlayer.create
				// returns null when it fails, and that case is only logged.
				if (PreferencesUtil.getSound(sharedPrefs)) {
					if (null != mSoundPaperFly) {
						LogUtil.getLogger().d("--null != mSoundPaperFly--mSoundPaperFly-----");
						mSoundPaperFly.start();
					}else {
						LogUtil.getLogger().d("--null == mSoundPaperFly--mSoundPaperFly-----");
					}
				}
				isOperation = false;
				Message msg3 = new Message();
				msg3.what = FLY_PLANE;
				mHandler.sendMessageDelayed(msg3, bottomAnimTime);
				break;
			case FLY_PLANE://小飞机飞行动画结束，吹过气则开始大飞机动画
				// A blow recorded at any time before this point sends the plane on to the large
				// flight; IS_BLOW is reset so the next check starts from false.
				if(IS_BLOW){
					IS_BLOW = false;
					PaperPlane.getInstance(CreatePaperPlaneActivity.this).stop(bottomAnimImg);
					bottomAnimImg.setVisibility(View.INVISIBLE);
					topAnimImg.setVisibility(View.VISIBLE);
					PaperPlane.getInstance(CreatePaperPlaneActivity.this).fly(topAnimImg);
					Message msgs = new Message();
					msgs.what = FLY_SENIOR_PLANE;
					mHandler.sendMessageDelayed(msgs, topAnimTime);
				}else {
					// Without a blow the flight ends here. Setting ANIM_IS_OVER before calling
					// upFeedBackUI is what lets a reply that already arrived be drawn.
					ANIM_IS_OVER = true;
					isOperation = true;
					PaperPlane.getInstance(CreatePaperPlaneActivity.this).stop(bottomAnimImg);
					bottomAnimImg.setVisibility(View.INVISIBLE);
					upFeedBackUI(true);
				}
				break;
			case FLY_SENIOR_PLANE://大飞机飞行动画结束显示结果
				// Same ending as the no-blow case, reached 3000 ms later.
				ANIM_IS_OVER = true;
				topAnimImg.setVisibility(View.INVISIBLE);
				PaperPlane.getInstance(CreatePaperPlaneActivity.this).stop(topAnimImg);
				isOperation = true;
				upFeedBackUI(true);
				break;
			case SEND_PLANE_FLY:
				sendPlaneFly();
				break;
			case SHOW_PAPER_PLANE_NOTICE:
				showDialog(2);
				break;
			case UPDATE_PAPER_RECEIVE:
				base.showProgressDialog(CreatePaperPlaneActivity.this);
				get(paperPlaneSetUrl);
				break;
			// Sent once from onCreate; it asks the server for the notice settings, and that reply
			// may open dialog 2.
			case 112:
				base.showProgressDialog(CreatePaperPlaneActivity.this);
				get(userCenterSetInfoUrl);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Receives the messages posted by the recording thread; any message, whatever its content,
	 * sets the static IS_BLOW flag.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.getLogger().d("-----------mHandlers-------------"+IS_BLOW);
			IS_BLOW = true;
		}
	}
	
	MyHandler mHandlers = new MyHandler();
	/**
	 * Handles the broadcast carrying the send result. A missing flag counts as false, and on
	 * failure the edit view comes back with the text still in it so it can be sent again.
	 */
	class SendIsOkReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isSendOk = intent.getBooleanExtra("send_message_data_flag", false);
			if (!isSendOk) {
				planeLayout.setVisibility(View.GONE);
				editLayout.setVisibility(View.VISIBLE);
				Constants.showShortToast(CreatePaperPlaneActivity.this, "发送失败,请检查网络或重试。");
			}
		}
	}
	class FeedBackReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			isBack = true;
			// A missing isFeedBackOk extra counts as success.
			boolean isOk = intent.getBooleanExtra("isFeedBackOk", true);
			if(isOk){
				try {
					// Stopping a player in the wrong state throws IllegalStateException; it is
					// caught so the reply is still handled.
					if (null != mSoundPaperFly) {
						mSoundPaperFly.stop();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace(); 
				}
				isUP = true;
				pfe = (PaperFlyEntity) intent.getSerializableExtra("njauandroid.intent.key.KEY_PAPER_PLANE_FEEDBACK");
				upFeedBackUI(true);
			}else {
				// On failure the delivered entity's message is shown as the server text, and pfe
				// is then cleared so upFeedBackUI will not draw it.
				pfe = (PaperFlyEntity) intent.getSerializableExtra("njauandroid.intent.key.KEY_PAPER_PLANE_FEEDBACK");
				serverMsgText.setVisibility(View.VISIBLE);
				serverMsgText.setText(pfe.getMessage());
				feedBackUserMsg.setText("");
				feedBackUserMsg.setVisibility(View.INVISIBLE);
				pfe = null;
				isFeedBack = true;
				middleText.setText(getResources().getString(R.string.paper_plane_operation));
				rightBtn.setBackgroundResource(R.drawable.user_ic_home_ttb);
				leftBtn.setBackgroundResource(R.drawable.user_ic_back_ttb);
				editLayout.setVisibility(View.GONE);
				planeLayout.setVisibility(View.GONE);
				zouniLayout.setVisibility(View.GONE);
				feedBackUserNick.setVisibility(View.INVISIBLE);
				feedBackUserSchool.setVisibility(View.INVISIBLE);
				feedBackUserDis.setVisibility(View.INVISIBLE);
				msgLayout.setVisibility(View.INVISIBLE);
				feedBackLayout.setVisibility(View.VISIBLE);
				acceptCommentShowAble();
			}
		}
	}
	
	class InterceptPaperPlaneReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	/**
	 * Refreshes the unread badge from the application's count whenever the public plane result
	 * broadcast arrives.
	 */
	class PaperPlaneReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int paperPlaneCount = base.getNewPaperFlyCount();
			showPaperPlaneCount(paperPlaneCount);
		}
	}
	
	/**
	 * Starts a throw: loads the launch animation on first use, starts a new recording thread bound
	 * to mHandlers, and schedules ZOUNI_STYLE after zouni ms.
	 */
	private void sendPlaneFly(){
		//加载走你飞行的动画
		if (!is_add_anim) {
			is_add_anim = true;
			try {
				if(zouniAnim == null){
					zouniAnimImg.setBackgroundResource(R.drawable.paper_plane_zouni_anim);
					zouniAnim = (AnimationDrawable)zouniAnimImg.getBackground();
				}
			} catch (Exception e) {
				e.printStackTrace();
				zouniAnim = null;
			} catch (OutOfMemoryError e) {
				zouniAnim = null;
				e.printStackTrace();
			}
		}
		//发送纸飞机时启动录音线程，用于判断是不是吹了气
		recordThread = null;
		// Cleared before the thread starts, so a true left over from an earlier throw or from
		// onDestroy does not count as a blow.
		IS_BLOW = false;
		recordThread = new RecordThread(mHandlers);
		recordThread.start();		
		if (null != zouniAnim) {
			zouniLayout.setVisibility(View.VISIBLE);
			zouniAnim.start();
		}
		Message msg = new Message();
		msg.what = ZOUNI_STYLE;
		mHandler.sendMessageDelayed(msg, zouni);
	}
	
	private RecordThread recordThread;
    // 发送纸飞机
	private void sendPlane(){
		// Builds the outgoing plane from the current text, the coordinates in Constants, the
		// current time and the user token, with the sender's name, sex and icon left blank, and
		// broadcasts it within this package. The local pfe shadows the field, so the reply card is
		// untouched.
		middleText.setText(getResources().getString(R.string.paper_plane_operation));
		PaperFlyEntity pfe = new PaperFlyEntity();
		java.util.Date date = new java.util.Date();
		pfe.setMessage(paperPlaneEdit.getText().toString());
		pfe.setLatitude(String.valueOf(Constants.LATITUDE));
		pfe.setLongitude(String.valueOf(Constants.LONGITUDE));
		pfe.setSortTime(String.valueOf(date.getTime()));
		pfe.setCodeUser(base.getUserToken());
		
		pfe.setCodeSex("");    
		pfe.setIconUser("");
		pfe.setNameUser("");

		// Fly time "6" is sent only when a blow was detected before this call; a blow that comes
		// later still lengthens the animation but does not change this value.
		if (IS_BLOW) {
			pfe.setFlyTime("6");
		} else {
			pfe.setFlyTime("");
		}
		// flyType "1" marks a thrown plane; intercepted planes are stored with "2".
		pfe.setFlyType("1");
		Intent intent = new Intent("njauchat_receiver");
		intent.setPackage(getPackageName());
		intent.putExtra("njauchat_service", "njaupaperfly");
		intent.putExtra("paperfly_send_data", pfe);
		sendBroadcast(intent);
	}
	
	/**
	 * Handles the back key much like the left button, except that in the edit view it does not
	 * finish, even when the screen was opened from the main screen, and it does not hide the
	 * keyboard. While isOperation is false the back key is consumed and ignored.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK){
			LogUtil.getLogger().d("middleText.getText().toString() = " + middleText.getText().toString());
			if(middleText.getText().toString().equals("扔纸飞机")){
				if(isOperation){
						if(paperPlaneEdit.getText().toString().length() > 0){
							showDialog(0);
						}else {
							isFeedBack = true;
							middleText.setText(getResources().getString(R.string.paper_plane_operation));
							rightBtn.setBackgroundResource(R.drawable.user_ic_home_ttb);
							leftBtn.setBackgroundResource(R.drawable.user_ic_back_ttb);
							editLayout.setVisibility(View.GONE);
							planeLayout.setVisibility(View.GONE);
							zouniLayout.setVisibility(View.GONE);
							feedBackUserNick.setVisibility(View.INVISIBLE);
							feedBackUserSchool.setVisibility(View.INVISIBLE);
							feedBackUserDis.setVisibility(View.INVISIBLE);
							msgLayout.setVisibility(View.INVISIBLE);
							feedBackLayout.setVisibility(View.VISIBLE);
						}
					}
			}else {
				LogUtil.getLogger().d("------isOperation==true="+isOperation);
				if(isOperation){
					this.finish();
					return super.onKeyDown(keyCode, event);
				}
			}
			// Returning false without calling the superclass skips the default back handling in
			// every branch above except the one that finishes.
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Dialog 0 confirms leaving the edit view, dialog 1 confirms clearing the text, and dialog 2
	 * offers to switch receiving back on. The activity keeps dialogs 0 and 1 after they are first
	 * created; dialog 2 is removed on either button, so it is rebuilt each time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(CreatePaperPlaneActivity.this)
			.setTitle(getString(R.string.prompt)).setMessage(getString(R.string.exit_alert))
			.setPositiveButton(getString(R.string.yes_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					inputMethodManager.hideSoftInputFromWindow(paperPlaneEdit.getWindowToken(), 0);
					isFeedBack = true;
					middleText.setText(getResources().getString(R.string.paper_plane_operation));
					rightBtn.setBackgroundResource(R.drawable.user_ic_home_ttb);
					leftBtn.setBackgroundResource(R.drawable.user_ic_back_ttb);
					editLayout.setVisibility(View.GONE);
					planeLayout.setVisibility(View.GONE);
					zouniLayout.setVisibility(View.GONE);
					feedBackUserNick.setVisibility(View.INVISIBLE);
					feedBackUserSchool.setVisibility(View.INVISIBLE);
					feedBackUserDis.setVisibility(View.INVISIBLE);
					msgLayout.setVisibility(View.INVISIBLE);
					feedBackLayout.setVisibility(View.VISIBLE);
				}
			}).setNegativeButton(getString(com.solrifen.service.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
			}
			}).create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
			.setMessage(getString(R.string.del_alert)).setPositiveButton(getString(R.string.yes_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					paperPlaneEdit.setText("");
				}
			}).setNegativeButton(getString(com.solrifen.service.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
				}
				}).create();
			break;
		case 2:
			CustomDialog.Builder updateNickBuilder= new CustomDialog.Builder(this);
			updateNickBuilder.setTitle("提醒");
			updateNickBuilder.setMessage("亲，您设置了不再接收纸飞机，是否现在解除该设置？");
			updateNickBuilder.setPositiveButton(getResources().getString(R.string.yes_text),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Posting UPDATE_PAPER_RECEIVE lets the handler show the progress
							// dialog and send the save request.
							mHandler.sendEmptyMessage(UPDATE_PAPER_RECEIVE);
							removeDialog(2);
						}
					});
			updateNickBuilder.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							removeDialog(2);
						}
					});
			dialog = updateNickBuilder.create();
			break;
		default:
				dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Unregisters the four receivers added in register and releases the player. IS_BLOW is left
	 * true; because it is static it outlives this instance, and sendPlaneFly clears it before the
	 * next recording.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(sendIsOkReceiver);
		unregisterReceiver(feedBackReceiver);
		unregisterReceiver(interceptPaperPlaneReceiver);
		unregisterReceiver(paperPlaneReceiver);
		if (null != mSoundPaperFly) {
			mSoundPaperFly.release();
			mSoundPaperFly = null;
		}
		IS_BLOW = true;
		super.onDestroy();
		
	}
	private TextView countText;
	private void showPaperPlaneCount(final int count){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (count > 0) {
					countText.setVisibility(View.VISIBLE);
					// Counts above 99 show as "99+", so 150 shows "99+"; a count of zero or below
					// hides the badge.
					if (count > 99) {
						countText.setText("99+");
					}else {
						countText.setText(String.valueOf(count));
					}
				}else {
					countText.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	public void DataTransmitResponse(Serializable data, int currentFlag) {
		
	}
	
}
