/*
 * Builds a post or a vote from a title, body text with bracketed expression codes and @-mentions,
 * up to three images, one recorded audio clip, the current location, an optional circle and three
 * share switches, then sends it to the server. Button taps, timer ticks and location callbacks all
 * post Message codes to mHandler, which runs on the UI thread and is the only place that starts
 * requests or updates the audio labels. createDynamic checks the input and queues the image and
 * audio uploads. Each upload reply goes from onHttpRequestSuccess to sendFile, which collects the
 * returned file ids and posts SEND_POST again. The post request itself is built only once the
 * isSendPhoto and isSendAudio flags are both true. Location comes from a LocationClient fix, whose
 * coordinates go into Constants and then through a reverse geocode to UPUI. The static isRemoveImg
 * flags and the Constants fields carry state to and from other screens.
 */
package com.solrifen.njau.activity.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.tencent.weibo.OAuthV2ImplicitGrantActivity;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.AtListEntity;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.activity.registerAndlogin.SinaAuthActivity;
import com.solrifen.njau.common.activity.GalleryActivity;
import com.solrifen.njau.common.activity.ImageUploadActivity;
import com.solrifen.njau.common.activity.RenrenAuthorizeActivity;
import com.solrifen.njau.common.media.EnvironmentShare;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.common.widget.ExpressionAdapter;
import com.solrifen.njau.common.widget.Switch;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.ExpressionUtil;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;
import com.solrifen.njau.util.ScreenUtil;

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
 * The request, upload, image-loading and timeout helpers it calls (post, get, postObj, loadAsync,
 * getDialog, imageLoader, configTimeout) are inherited, and so are the onHttpRequestSuccess and
 * notifyLoadFinished callbacks it overrides. The fields are declared throughout the body rather
 * than only at the top.
 */
public class CreateDynamicActivity extends ImageUploadActivity{
	/**
	 * Activity UI相关变量定义
	 */
	//是否分享新浪微博，初始化为否
	public static boolean isSina = false;
	
	//所在位置名称
	public static String nameLocation="";
	//所在位置id
	public static String idLocation="";
	//是否移除对应的图片
	public static boolean isRemoveImg1 = false;
	/**
	 * These flags are public and static, so they outlive this instance and can be set from outside
	 * the class. onRestart reads and clears each one, emptying the matching image slot. onResume
	 * skips its bound-list refresh while any of the three is still set.
	 */
	public static boolean isRemoveImg3 = false;
	public static boolean isRemoveImg2 = false;
	
	/**
	 * The SEND_POST branch sets this to the vote path or the topic path just before sending.
	 * onHttpRequestSuccess compares each reply URL against it to send the post reply to
	 * createResult.
	 */
	private String createDynamicUrl="";
	/**
	 * The AT_LIST branch appends the key field to this path. The result is kept in atFindUrl so
	 * that getAtList can recognise the reply.
	 */
	private final static String ATFIND = "/sid/atService/vid/atFind?key=";
	/**
	 * This holds the last mention-list URL requested. onHttpRequestSuccess needs the exact same
	 * string to route the reply.
	 */
	private String atFindUrl="";
	private Button leftBtn,rightBtn;
	private TextView	middleText;
	
	private RelativeLayout atLayout;
	private ListView atListView;
	private EditText atInput;
	private TextView search;
	private RelativeLayout wholeLayout;
	
	//发布动态内容EditText
	private EditText dynamicContent;
	//显示剩余可输入字数，点击清空内容
	private Button delContent;
	
	//位置选择
	private TextView locationBtn;
	private RelativeLayout	locationCountLayout;
	
	//发布动态的标题
	private EditText dynamicTitle;
	//显示选择的图片
	private ImageView	imageView,imageView2,imageView3;
	//删除图片
	private Button	delImgBtn,delImgBtn2,delImgBtn3;
	/**
	 * Each string is the local file path of one of the three image slots, and an empty string
	 * marks an empty slot. upPhotoNum, sendPhoto, sendFile and the quit and empty-post checks all
	 * test these paths for emptiness.
	 */
	private String strImgPath1="",strImgPath2="",strImgPath3="";
	//录音按钮及删除录音
	private Button imageAudio,delAudioBtn;
	
	private ViewPager viewPager;
	public LinearLayout dynamicExprossionPageSelect;
	
	private InputMethodManager inputMethodManager;
	/**
	 * This is the caret position in dynamicContent, saved when the @ panel opens, and it is where
	 * a chosen mention is inserted. If the content has since become shorter than this index, the
	 * insert code falls back to the current selection start so that substring stays in range.
	 */
	private int focusIndex = 0;

	private Button expressionBtn,photoBtn,audioBtn,shareBtn,atBtn,voteItemBtn;
	private Switch sinaBtn,tencentBtn,renrenBtn;
	private ImageView voteItemLine;
	private RelativeLayout expressionLayout,audioLayout;
	private LinearLayout photoLayout,shareLayout;
	private TextView	audioTimeText,photoNumText;
	private TextView	audioInstructionsText;
	private Button circleBtn;
	
	//当前选择的图片序号
	private int imageIndex = 0;
	/**
	 * upPhotoNum recounts this from the three path strings, so it never has to be adjusted step by
	 * step.
	 */
	private int photoNum = 0;

	LocationClient mLocClient;
	/**
	 * This is false while a recording or a playback is running. When it is false, createDynamic
	 * does nothing at all and shows no toast. The audio handler branches and the imageAudio
	 * listener flip it.
	 */
	boolean isOK = true;
	/**
	 * The vote editor returns this. A value of "2" labels voteItemBtn as multiple choice and "1"
	 * as single choice. SEND_POST sends it unchanged as voteType.
	 */
	private String voteType ="1";
	/**
	 * One listener instance is kept and registered with every new LocationClient that getLocation
	 * creates.
	 */
	public MyLocationListenner mLocationListener = new MyLocationListenner();
	/**
	 * Each location fix replaces this with a fresh search object before starting a reverse
	 * geocode.
	 */
	private MKSearch mMKSearch;
	
	/**
	 * Activity逻辑变量定义
	 */
	SharedPreferences prefs;

	/**
	 * 图片、音频的上传状态，以及上传完成后返回的文件ID
	 */
	private boolean isSendPhoto =true;
	/**
	 * This works as a pair with isSendPhoto. A true value means nothing of that kind is waiting
	 * for an upload reply. createDynamic sets a flag to false before it queues an upload,
	 * sendHandler or sendFile sets it back to true, and SEND_POST only builds the request while
	 * both flags are true.
	 */
	private boolean isSendAudio =true;
	/**
	 * This holds the file id from the audio upload reply and is sent as the audio parameter when
	 * it is not empty.
	 */
	private String audioId = "";
	/**
	 * This holds the image file ids joined by commas in the order the upload replies arrive.
	 * createDynamic clears it before each send.
	 */
	private String imageId = "";

	//下方如果显示表情则为true，默认为false
	private boolean isExpression = false;
	/**
	 * This is the full mention list returned by the atFind request. The atInput watcher filters it
	 * into a fresh adapter but never changes it.
	 */
	private List<AtListEntity> atList = new ArrayList<AtListEntity>();
	private AtListAdapter atAdapter;
	
	/**
	 * This is appended to ATFIND for the mention-list request. Within this class it is only ever
	 * assigned the empty string.
	 */
	private String key = "";
	
	/**
	 * onCreate replaces this with base.checkNetworkState(). It is the target size passed to
	 * GetLocalOrNetBitmap and onProcessImage when a gif is scaled down.
	 */
	private int	photoSize = 500;
	/*
	 * 投票相关变量
	 */
	List<VoteEntity> voteLve;

	/**
	 * Activity UI点击事件
	 */

	private BaseApplication base;
	
	/**
	 * This is the recording limit in seconds. The default is 30, and
	 * PreferencesUtil.recordInfo.getSeconds() overrides it in onCreate. The recording timer stops
	 * at this value, and AUDIO_RECORD_OK caps timeSecond to it.
	 */
	private int audioTime = 30;

	/**
	 * delContent shows the remaining character count. Tapping it opens the ALERT_CLEAN_CONTENT
	 * dialog, whose positive button empties the body text.
	 */
	private View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(ALERT_CLEAN_CONTENT);
		}
	};
	
	/**
	 * The title-bar back button uses the same content test as onKeyDown, so either way out asks
	 * for confirmation before discarding a draft.
	 */
	private OnClickListener leftBtnClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Any non-empty image slot, title, body text or recorded file counts as unsaved input.
			if(ManyUtils.isNotEmpty(strImgPath1)||
					ManyUtils.isNotEmpty(strImgPath2)||
					ManyUtils.isNotEmpty(strImgPath3)||
				ManyUtils.isNotEmpty(dynamicTitle.getText().toString())||
				ManyUtils.isNotEmpty(dynamicContent.getText().toString())||
				(audioFile!=null&&audioFile.getPath().length()>0)){
				showDialog(ALERT_CLEAN_QUITE);
			}else{
				finish();
			}
			
		}

	};
	
	/**
	 * The send button calls createDynamic, which does its own recording and emptiness checks.
	 */
	private OnClickListener rightBtnClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// In vote mode the send is refused until the vote editor has returned at least two
			// items. This also guarantees that voteLve is not null when SEND_POST builds the
			// voteItem array.
			if(isVote){
				if(voteLve!=null&&voteLve.size()>=2){
					createDynamic();
				}else {
					Constants.showLongToast(CreateDynamicActivity.this, "请至少编辑两个投票选项");
				}
			}else{
				createDynamic();
			}
		}
		
	};
	
	//是否同步到人人、新浪、腾讯
	private OnCheckedChangeListener renrenClick = new OnCheckedChangeListener(){

		// Authorisation only starts when the switch is turned on while getBandList reports the
		// account as unbound ("0"). Turning it off does nothing more. The result comes back as
		// RESULT_RENREN, and on RESULT_OK onActivityResult posts GET_VOTE to reload the binding
		// states.
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			if(arg1&&renren.equals("0")){
				Intent intent = new Intent();
				intent.putExtra("isAuth", false);
				intent.setClass(CreateDynamicActivity.this,
						RenrenAuthorizeActivity.class);
				startActivityForResult(intent, RESULT_RENREN);
				overridePendingTransition(2130968588,
						2130968589);
			}
		}
		
	};
	/**
	 * Unlike the other two switches, this one starts its auth screen without asking for a result.
	 * The binding state is refreshed by the GET_VOTE request that onResume sends when this screen
	 * comes back.
	 */
	private OnCheckedChangeListener sinaClick = new OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			if(arg1&&sina.equals("0")){
				Intent intent = new Intent();
				intent.putExtra("isAuth", true);
				intent.setClass(CreateDynamicActivity.this, SinaAuthActivity.class);
				startActivity(intent);
				overridePendingTransition(2130968588,
						2130968589);
			}
		}
		
	};
	/**
	 * The result comes back as RESULT_TENCENT, and on RESULT_OK the binding list is reloaded the
	 * same way as for renren.
	 */
	private OnCheckedChangeListener tencentClick = new OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			if(arg1&&tencent.equals("0")){
				Intent intent = new Intent();
				intent.setClass(CreateDynamicActivity.this,
						OAuthV2ImplicitGrantActivity.class);
				startActivityForResult(intent, RESULT_TENCENT);
				overridePendingTransition(2130968588,
						2130968589);
			}
		}
		
	};
	
	/**
	 * The clip moves through these states: DEFAULT, then RECORD, then OK, then back and forth
	 * between OK and PLAY. delAudioBtn returns it to DEFAULT. The imageAudio listener switches on
	 * audioState, and the catch block compares it with the state the tap started from.
	 */
	private static final int AUDIO_STATE_DEFAULT = 0;
	private static final int AUDIO_STATE_RECORD = 1;
	private static final int AUDIO_STATE_OK = 2;
	private static final int AUDIO_STATE_PLAY = 3;
	/**
	 * This holds one of the AUDIO_STATE constants.
	 */
	private int	audioState=0;
	
	/**
	 * One recorder is created with the activity and reused for every new recording. stop() and
	 * reset() both return a MediaRecorder to its initial state, where it can be configured again.
	 * onDestroy releases it.
	 */
	private MediaRecorder mediaRecorder = new MediaRecorder();
	
	/**
	 * A new player is created for each playback, and any earlier one is released first.
	 */
	private MediaPlayer mediaPlayer = null;
	
	/**
	 * When this is not null, a recording exists. The quit checks, createDynamic and sendAudio all
	 * use it, and sendFile compares its path with the tag of an upload reply.
	 */
	private File audioFile = null;
	
	/**
	 * The GET_VOTE and GET_LOCATION messages sent here are handled only after onCreate returns,
	 * because mHandler runs on this same UI thread. That means findView has already set up the
	 * views their replies update.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtil.getLogger().d("------CreateDynamicActivity onCreate------");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2130903069);
		acceptCommentShowDisable();

		base = (BaseApplication)getApplication();
		// The result sets the target size for scaling gif images later in onActivityResult.
		photoSize = base.checkNetworkState();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// GET_VOTE requests the share-binding list. getBandList then sets the three share switches
		// from the reply.
		Message	msg = new Message();
		msg.what = GET_VOTE;
		mHandler.sendMessage(msg);
		
		// The extras are read before findView, because findView hides circleBtn when idCircle is
		// set and changes the title and the vote controls when isVote is set.
		try {
			idCircle = getIntent().getStringExtra("idCircle")==null?"":getIntent()
					.getStringExtra("idCircle");
		
			isVote = getIntent().getBooleanExtra("isVote", false);
		} catch (Exception e) {
			e.printStackTrace();
			idCircle = "";
		}
		
		// It posts the current shared coordinates to getRecentPosition. The reply fills idLocation
		// and nameLocation.
		Message	msg2 = new Message();
		msg2.what = GET_LOCATION;
		mHandler.sendMessage(msg2);
		
		/**
		 * 获取界面所有控件
		 */
		findView();
		// This has to come after findView, because it gets the system service through
		// dynamicTitle's context.
		inputMethodManager = (InputMethodManager) dynamicTitle.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		/*
		 * 初始化底下的ViewPage
		 */
		addExprossionView();
		/*
		 * 为界面控件设置相关监听事件
		 */
		setListener();
		
		//获取自己位置
		getLocation();
		
		// recordInfo can replace the recording limit and the hint texts. findView has already
		// written the default limit into audioTimeText, and here only a non-empty prompt replaces
		// that text.
		if(PreferencesUtil.recordInfo!=null){
			audioTime = PreferencesUtil.recordInfo.getSeconds();
			LogUtil.getLogger().d("------getGrade------"+PreferencesUtil.recordInfo.getGrade());
			LogUtil.getLogger().d("-------getInstructions-----"+PreferencesUtil.recordInfo.getInstructions());
			LogUtil.getLogger().d("------getPrompt------"+PreferencesUtil.recordInfo.getPrompt());
			LogUtil.getLogger().d("------getSeconds------"+PreferencesUtil.recordInfo.getSeconds());
			// The prompt is shown with its own colour in place of the "can record N seconds" text.
			// delAudioBtn restores the same prompt whenever the clip is deleted.
			if(ManyUtils.isNotEmpty(PreferencesUtil.recordInfo.getPrompt())){
				audioTimeText.setText(PreferencesUtil.recordInfo.getPrompt());
				audioTimeText.setTextColor(getResources().getColor(2131492927));
			}
			if(ManyUtils.isNotEmpty(PreferencesUtil.recordInfo.getInstructions())){
				audioInstructionsText.setText(PreferencesUtil.recordInfo.getInstructions());
    		}else{
    			audioInstructionsText.setVisibility(View.GONE);
    		}
		}
	}

	/**
	 * This looks up every view and sets the first texts and visibility. It reads idCircle, isVote,
	 * audioTime and Constants.NOW_ADDRESS, so it needs the Intent extras to be parsed first.
	 */
	private void findView() {
		leftBtn = (Button) findViewById(R.id.leftbtn);
		rightBtn = (Button) findViewById(R.id.rightbtn);
		middleText = (TextView) findViewById(R.id.middle);
		
		atLayout = (RelativeLayout) findViewById(R.id.at_layout);
		atListView = (ListView) findViewById(R.id.listview);
		atInput = (EditText) findViewById(R.id.at_input);
		search = (TextView) findViewById(R.id.search);
		wholeLayout = (RelativeLayout) findViewById(R.id.whole_layout);
		
		dynamicContent = (EditText) findViewById(R.id.dynamic_intro_edit);
		delContent = (Button) findViewById(R.id.del_content);
		
		locationBtn = (TextView) findViewById(R.id.location_out_button);
		locationCountLayout = (RelativeLayout) findViewById(R.id.location_count_layout);

		imageView = (ImageView) findViewById(R.id.addpic_out_button);
		delImgBtn = (Button) findViewById(R.id.del_dynamic_img);
		delImgBtn2 = (Button) findViewById(R.id.del_dynamic_img2);
		delImgBtn3 = (Button) findViewById(R.id.del_dynamic_img3);
		//隐藏删除按钮
		delImgBtn.setVisibility(View.INVISIBLE);
		// The delete buttons stay hidden until a slot gets an image. notifyLoadFinished or the gif
		// path in onActivityResult reveals them.
		delImgBtn2.setVisibility(View.INVISIBLE);
		delImgBtn3.setVisibility(View.INVISIBLE);
		
		imageAudio = (Button) findViewById(R.id.audiorecord_button);
		delAudioBtn = (Button) findViewById(R.id.del_dynamic_audio);
		imageView2 = (ImageView) findViewById(R.id.addpic_out_button2);
		imageView3 = (ImageView) findViewById(R.id.addpic_out_button3);
	
		leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
		rightBtn.setBackgroundResource(R.drawable.comment_titlebar_rightbtn);
		middleText.setText(getResources().getString(2131362150));
		
		//设置剩余可输入字数
		delContent.setText(String.valueOf(MAX_DYNAMIC_TEXT_COUNT));

		viewPager = (ViewPager) findViewById(R.id.expression_viewpage);
		dynamicExprossionPageSelect = (LinearLayout) findViewById(R.id.expression_page_select);
		atBtn = (Button) findViewById(R.id.at_button);
		
		imageAudio.setBackgroundResource(R.drawable.com_bt_record);
		delAudioBtn.setVisibility(View.INVISIBLE);
		
		sinaBtn = (Switch) findViewById(R.id.share_sina);
		tencentBtn = (Switch) findViewById(R.id.share_tencent);
		renrenBtn = (Switch) findViewById(R.id.share_renren);
		
		// Constants.NOW_ADDRESS may already hold an address from an earlier fix, and then it is
		// shown at once. The button text also works as state: the location click listener and UPUI
		// treat the three placeholder strings differently from a real address.
		if(Constants.NOW_ADDRESS.length()>0){
			locationBtn.setText(Constants.NOW_ADDRESS);
			locationBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.com_ic_fault_location, 0, 0, 0);
		}else {
			locationBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.com_ic_refresh_location, 0, 0, 0);
			locationBtn.setText("获取位置");
		}

		dynamicTitle = (EditText) findViewById(R.id.dynamic_title_edit);
		//表情按钮
		expressionBtn = (Button) findViewById(R.id.expression_button);
		photoBtn = (Button) findViewById(R.id.photo_button);
		audioBtn = (Button) findViewById(R.id.audio_button);
		shareBtn = (Button) findViewById(R.id.share_button);
		
		expressionLayout = (RelativeLayout) findViewById(R.id.dynamic_expression_layout);
		audioLayout = (RelativeLayout) findViewById(R.id.audio_layout);
		photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		
		audioTimeText = (TextView) findViewById(R.id.audiorecord_text);
		audioTimeText.setText("可以录制"+String.valueOf(audioTime)+"秒");
		circleBtn = (Button) findViewById(R.id.circle_button);
		
		photoNumText = (TextView) findViewById(R.id.photo_num_video);
		// A circle id from the Intent means the post already belongs to that circle, so the circle
		// picker is hidden.
		if(idCircle!=null&&idCircle.length()>0){
			circleBtn.setVisibility(View.INVISIBLE);
		}
		
		audioInstructionsText = (TextView) findViewById(R.id.audiorecord_instructions_text);
		
		voteItemBtn = (Button) findViewById(R.id.file_button);
		voteItemLine = (ImageView) findViewById(R.id.vote_line);
		
		// Vote mode shows the vote-item editor entry and changes the title. Otherwise those views
		// are removed from the layout.
		if(isVote){
			middleText.setText("发投票");
			voteItemBtn.setVisibility(View.VISIBLE);
			voteItemLine.setVisibility(View.VISIBLE);
		}else {
			voteItemBtn.setVisibility(View.GONE);
			voteItemLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A custom request timeout applies while the screen is started, set through the inherited
	 * configTimeout. onStop puts back the default.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		configTimeout(6000000);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		configTimeoutDefault();
	}
	
	/**
	 * This wires every control. Most taps end in layoutOperation, which decides which bottom panel
	 * is open and whether the soft keyboard shows.
	 */
	private void setListener(){
		// The current items and type go to the vote editor, and its result returns under request
		// code 60. voteLve is only attached when it is not null, because the cast to Serializable
		// needs a list.
		voteItemBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				if(voteLve!=null) intent.putExtra("voteItem", (Serializable) voteLve);
				intent.putExtra("voteType", voteType);
				intent.setClass(CreateDynamicActivity.this, DynamicVoteListActivity.class);
				startActivityForResult(intent, 60);
			}
			
		});
		leftBtn.setOnClickListener(leftBtnClick);

		rightBtn.setOnClickListener(rightBtnClick);
		
		dynamicContent.addTextChangedListener(textWatcher);
		delContent.setOnClickListener(btnClick);
		
		//同步分享
		sinaBtn.setOnCheckedChangeListener(sinaClick);
		renrenBtn.setOnCheckedChangeListener(renrenClick);
		tencentBtn.setOnCheckedChangeListener(tencentClick);
		
		// Section 5 shows the keyboard for the body text and section 6 for the title. Both first
		// close any open bottom panel.
		dynamicContent.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				LogUtil.getLogger().d("\tdynamicContent.getSelectionStart()========="+dynamicContent.getSelectionStart());
				LogUtil.getLogger().d("\tdynamicContent.getSelectionEnd()========="+dynamicContent.getSelectionEnd());
				if (dynamicContent.isFocused()) {
					layoutOperation(5);
				} else {
					layoutOperation(6);
				}
			}
			
		});
		// Returning false lets the EditText go on with its own touch handling, such as placing the
		// caret and taking focus.
		dynamicContent.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				LogUtil.getLogger().d(dynamicContent.isFocused());
				if (dynamicContent.isFocused()) {
					layoutOperation(5);
				} else {
					layoutOperation(6);
				}
				return false;
			}
		});
		// The focus listener only logs; panel changes come from the click and touch listeners.
		dynamicContent.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				LogUtil.getLogger().d("get focus");
			}
			
		});
		// This touch listener runs before the EditText handles the tap itself.
		// dynamicContent.isFocused() therefore still reports the field that had focus before this
		// tap.
		dynamicTitle.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if (dynamicContent.isFocused()) {
					layoutOperation(5);
				} else {
					layoutOperation(6);
				}
				return false;
			}
		});
		dynamicTitle.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (dynamicContent.isFocused()) {
					layoutOperation(5);
				} else {
					layoutOperation(6);
				}
			}
			
		});

		// The first tap opens the expression panel. A second tap closes it and brings the keyboard
		// back for whichever field has focus.
		expressionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isExpression) {
					layoutOperation(1);
				} else if (dynamicContent.isFocused()) {
					layoutOperation(5);
				} else {
					layoutOperation(6);
				}
			}

		});
		
		photoBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				layoutOperation(2);
			}
			
		});
		
		audioBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				layoutOperation(3);
			}
			
		});
		
		shareBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				layoutOperation(4);
			}
			
		});
		
		// Section 0 hides the keyboard and closes every panel, and only marks atBtn. Mentions are
		// allowed only in the body text, so with the title focused the user just gets a hint.
		atBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				layoutOperation(0);
				if (dynamicTitle.isFocused()) {
					CustomToast.ShowToast(CreateDynamicActivity.this, "內容才可以@哦", Gravity.BOTTOM, 0, 50);
				} else {
					// The caret is saved before atInput is reset, because clearing atInput fires
					// its afterTextChanged, which moves the content caret to the end.
					focusIndex = dynamicContent.getSelectionStart();
					// Clearing and then appending seeds the placeholder. The two setSelection
					// calls put the caret at the end and then select the five characters after
					// '@', so typing replaces them and the '@' stays.
					atInput.setText("");
					atInput.append("@请输入昵称");
					atInput.setSelection(6);
					atInput.setSelection(1, 6);
					atInput.setHighlightColor(getResources().getColor(2131492901));
	        		// The panel is made visible only after atInput is seeded, because the empty
	        		// setText above runs afterTextChanged, which hides the panel again.
	        		atLayout.setVisibility(View.VISIBLE);
	        		wholeLayout.setVisibility(View.GONE);
	        		// The mention list is fetched only once. Later opens rebuild the adapter from
	        		// the cached atList.
	        		if(atList==null||atList.size()==0){
	        			Message	msg = new Message();
					    msg.what = AT_LIST;
					    mHandler.sendMessage(msg);
	        		}else {
	        			atAdapter = new AtListAdapter(CreateDynamicActivity.this, atList);
		        		atListView.setAdapter(atAdapter);
	        		}
	        		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        		imm.showSoftInput(atInput, 0);
				}
			}
			
		});
		// Tapping the input inserts its text followed by a space at focusIndex. For example, body
		// text "hi there" with focusIndex 2 and input "@amy" becomes "hi@amy  there". The panel
		// then closes and the caret goes to the end.
		atInput.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String atInputStr = atInput.getText().toString();
				// The saved index is clamped when the body has become shorter, so the substring
				// calls below cannot go out of range.
				if(focusIndex>dynamicContent.getText().toString().length()){
					focusIndex = dynamicContent.getSelectionStart();
				}
				String contentText = dynamicContent.getText().toString()
						.substring(0, focusIndex)
						+ atInputStr+ " "+ dynamicContent.getText().toString()
						.substring(focusIndex);

				SpannableString spannable = new SpannableString(contentText);

				// The new SpannableString is built from plain text, so it carries no image spans.
				// Every expression code in the text has to be matched and rendered again, or the
				// existing faces would show as raw bracket codes.
				spannable = ExpressionUtil.decorateFaceInStr(
						spannable,
						ExpressionUtil.getStartAndEndIndex(
								contentText, 
								Pattern.compile(EXPRESSION_PATTERN)),
						getResources());

				dynamicContent.setText(spannable);
				
				atLayout.setVisibility(View.GONE);
        		wholeLayout.setVisibility(View.VISIBLE);
        		dynamicContent.requestFocus();
        		if(dynamicContent.getText().toString().length()>0){
        			dynamicContent.setSelection(dynamicContent.getText().toString().length());
        		}
			}
			
		});
		// The search button strips every '@' and trims the input, then asks AtSearchActivity. The
		// chosen name comes back under AT_SEARCH_EVENT and is appended to the end of the body
		// text.
		search.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String	key = atInput.getText().toString().replace("@", "").trim();
				Intent intent = new Intent(CreateDynamicActivity.this, AtSearchActivity.class);
				intent.putExtra("key", key);
				CreateDynamicActivity.this.startActivityForResult(intent, AT_SEARCH_EVENT);
				CreateDynamicActivity.this.overridePendingTransition(2130968588,
						2130968589);
			}
			
		});
		// A tapped row replaces the input with "@" and the name, then inserts it the same way a
		// tap on the input does.
		atListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The name is read before setText, because setText runs the atInput watcher, which
				// replaces atAdapter with a newly filtered adapter.
				String	key = atAdapter.getAtName(arg2);
				atInput.setText("@"+key);
				
				String atInputStr = atInput.getText().toString();
				if(focusIndex>dynamicContent.getText().toString().length()){
					focusIndex = dynamicContent.getSelectionStart();
				}
				String contentText = dynamicContent.getText().toString()
						.substring(0, focusIndex)
						+ atInputStr+ " "+ dynamicContent.getText().toString()
						.substring(focusIndex);

				SpannableString spannable = new SpannableString(contentText);

				spannable = ExpressionUtil.decorateFaceInStr(
						spannable,
						ExpressionUtil.getStartAndEndIndex(
								contentText, 
								Pattern.compile(EXPRESSION_PATTERN)),
						getResources());

				dynamicContent.setText(spannable);
				
				atLayout.setVisibility(View.GONE);
        		wholeLayout.setVisibility(View.VISIBLE);
        		dynamicContent.requestFocus();
        		if(dynamicContent.getText().toString().length()>0){
        			dynamicContent.setSelection(dynamicContent.getText().toString().length());
        		}
			}
				
			});
		// Each change filters the cached atList by substring. For example, "@li" becomes the
		// search text "li" and keeps every name containing "li". Typing also reveals the server
		// search button. When the search text is empty, the full list comes back and the search
		// button is hidden.
		atInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String	atSearch = atInput.getText().toString().replace("@", "").trim();
				if(atSearch.length()!=0){
					List<AtListEntity>	searchAt = new ArrayList<AtListEntity>();
					int size = atList.size();
					for(int i = 0; i < size; i++) {
						if (atList.get(i).getNameUser().contains(atSearch)) {
							searchAt.add(atList.get(i));
						}
					}
					atListView.setAdapter(null);
					atAdapter = new AtListAdapter(CreateDynamicActivity.this, searchAt);
					search.setVisibility(View.VISIBLE);
				}else {
					atListView.setAdapter(null);
					atAdapter = new AtListAdapter(CreateDynamicActivity.this, atList);
					search.setVisibility(View.GONE);
				}
				atListView.setAdapter(atAdapter);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Deleting everything, including the '@', closes the panel and returns focus to
				// the body with the caret at the end.
				if(atInput.getText().toString().length()==0){
					atLayout.setVisibility(View.GONE);
	        		wholeLayout.setVisibility(View.VISIBLE);
	        		dynamicContent.requestFocus();
	        		if(dynamicContent.getText().toString().length()>0){
	        			dynamicContent.setSelection(dynamicContent.getText().toString().length());
	        		}
				}
			}
			});
		atInput.setOnEditorActionListener(new OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done inserts the typed text the same way a click does. Every action is consumed.
				switch (actionId){
					case EditorInfo.IME_ACTION_DONE:
						String atInputStr = atInput.getText().toString();
						if(focusIndex>dynamicContent.getText().toString().length()){
							focusIndex = dynamicContent.getSelectionStart();
						}
						String contentText = dynamicContent.getText().toString()
								.substring(0, focusIndex)
								+ atInputStr+ " " + dynamicContent.getText().toString()
										.substring(focusIndex);
			
						SpannableString spannable = new SpannableString(contentText);
			
						spannable = ExpressionUtil.decorateFaceInStr(
										spannable,
										ExpressionUtil.getStartAndEndIndex(
												contentText, 
												Pattern.compile(EXPRESSION_PATTERN)),
										getResources());
						dynamicContent.setText(spannable);
	
						atLayout.setVisibility(View.GONE);
		        		wholeLayout.setVisibility(View.VISIBLE);
		        		dynamicContent.requestFocus();
		        		if(dynamicContent.getText().toString().length()>0){
		        			dynamicContent.setSelection(dynamicContent.getText().toString().length());
		        		}
						break;
					default:
						break;
				}
				return true;
			}
			
		});
		
		// The location row area only moves the keyboard and panels, the same way the text fields
		// do.
		locationCountLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if (dynamicContent.isFocused()) {
					layoutOperation(5);
				} else {
					layoutOperation(6);
				}
			}
			
		});
		locationCountLayout.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if (dynamicContent.isFocused()) {
					layoutOperation(5);
				} else {
					layoutOperation(6);
				}
				return false;
			}
		});
		// The button text decides the action. The locating, failed and "get location" placeholders
		// start a new fix. Any other text is taken as a shown address, and tapping it withdraws
		// the location.
		locationBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String	location = locationBtn.getText().toString();
				// The same three placeholder strings are what UPUI gives the refresh icon.
				if ("正在定位中…".equals(location)||"获取位置失败".equals(location)||"获取位置".equals(location)){
					UPUI("正在定位中…");
					getLocation();
				}else{
					// Withdrawing clears the static location fields and sets isPubLocation to "0".
					// SEND_POST still sends Constants.NOW_ADDRESS and the coordinates, with that
					// flag.
					nameLocation = "";
					idLocation="";
					isPubLocation = "0";
					locationBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.com_ic_refresh_location, 0, 0, 0);
					locationBtn.setText("获取位置");
				}
			}
			
		});
		
	  	// Deleting a slot only resets its preview, delete button and path. upPhotoNum then
	  	// recounts the badge.
	  	delImgBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
						imageView.setImageResource(R.drawable.com_addpicture_normal);
						delImgBtn.setVisibility(View.INVISIBLE);
						strImgPath1="";
						upPhotoNum();
				}
	  	});
	  	
	  	delImgBtn2.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
						imageView2.setImageResource(R.drawable.com_addpicture_normal);
						delImgBtn2.setVisibility(View.INVISIBLE);
						strImgPath2="";
						upPhotoNum();
				}
	  	});
	  	
	  	delImgBtn3.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
							imageView3.setImageResource(R.drawable.com_addpicture_normal);
							delImgBtn3.setVisibility(View.INVISIBLE);
							strImgPath3="";
							upPhotoNum();
					}
		  	});
		
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageIndex = 1;
				if (strImgPath1.length() > 0) {
					Intent intent = new Intent(CreateDynamicActivity.this, GalleryActivity.class);
					List<PhotoList> lpl = new ArrayList<PhotoList>();
					PhotoList pl = new PhotoList();
					pl.setLargePhotoUrl("file://"+strImgPath1);
					pl.setPhotoUrl("file://"+strImgPath1);
					pl.setPhotoId("file://"+strImgPath1);
					lpl.add(pl);
					intent.putExtra("photoList", (Serializable) lpl);
					CreateDynamicActivity.this.startActivity(intent);
					CreateDynamicActivity.this.overridePendingTransition(2130968588, 2130968589);
				} else {
					Dialog localDialog = getDialog(prefs);
					localDialog.show();
				}

			}
		});
		
		imageView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageIndex = 2;
				if (strImgPath2.length() > 0) {
					Intent intent = new Intent(CreateDynamicActivity.this, GalleryActivity.class);
					List<PhotoList> lpl = new ArrayList<PhotoList>();
					PhotoList pl = new PhotoList();
					pl.setLargePhotoUrl("file://"+strImgPath2);
					pl.setPhotoUrl("file://"+strImgPath2);
					pl.setPhotoId("file://"+strImgPath2);
					lpl.add(pl);
					intent.putExtra("photoList", (Serializable) lpl);
					CreateDynamicActivity.this.startActivity(intent);
					CreateDynamicActivity.this.overridePendingTransition(2130968588, 2130968589);
				} else {
					Dialog localDialog = getDialog(prefs);
					localDialog.show();
				}

			}
		});
		
		imageView3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageIndex = 3;
				if (strImgPath3.length() > 0) {
					Intent intent = new Intent(CreateDynamicActivity.this, GalleryActivity.class);
					List<PhotoList> lpl = new ArrayList<PhotoList>();
					PhotoList pl = new PhotoList();
					pl.setLargePhotoUrl("file://"+strImgPath3);
					pl.setPhotoUrl("file://"+strImgPath3);
					pl.setPhotoId("file://"+strImgPath3);
					lpl.add(pl);
					intent.putExtra("photoList", (Serializable) lpl);
					CreateDynamicActivity.this.startActivity(intent);
						
					CreateDynamicActivity.this.overridePendingTransition(2130968588, 2130968589);
				} else {
					Dialog localDialog = getDialog(prefs);
					localDialog.show();
				}

			}
		});
		
		// This resets the clip to the starting state. timeSecond goes back to 1, its starting
		// value for the recording timer, and audioFile is dropped so later checks see no
		// recording.
		delAudioBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				audioInstructionsText.setVisibility(View.VISIBLE);
				timeSecond=1;
				audioFile = null;
				audioState = AUDIO_STATE_DEFAULT;
				imageAudio.setBackgroundResource(R.drawable.com_bt_record);
				imageAudio.setText(getResources().getString(2131362216));
				imageAudio.setTextColor(getResources().getColor(2131492911));
			    audioTimeText.setText("可以录制"+String.valueOf(audioTime)+"秒");
			    delAudioBtn.setVisibility(View.INVISIBLE);
			    if(PreferencesUtil.recordInfo!=null){
          			if(ManyUtils.isNotEmpty(PreferencesUtil.recordInfo.getPrompt())){
    					audioTimeText.setText(PreferencesUtil.recordInfo.getPrompt());
    					audioTimeText.setTextColor(getResources().getColor(2131492927));
    				}
          		}
			}
			
		});
		
		// The current circle id is passed to the picker. The reply's schoolCode extra becomes
		// idCircle and changes circleBtn's background.
		circleBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(CreateDynamicActivity.this,
							CircleListActivity.class);
					intent.putExtra("circleId", idCircle);
					startActivityForResult(intent, RESULT_CIRCLE_LIST);
					overridePendingTransition(2130968588,
							2130968589);
			}
			
		});
		
		// Each tap moves the clip one step in the audio state machine. startState keeps the state
		// from before the tap so the catch block can tell that a start attempt failed.
		imageAudio.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				int startState = audioState;
				try {
					audioTimeText.setTextColor(getResources().getColor(2131492926));
					switch (audioState) {
					case AUDIO_STATE_DEFAULT:
						// isOK is set false before the SD card check and set back to true when
						// there is no card, so posting stays possible.
						isOK = false;
						if(!EnvironmentShare.haveSdCard()){
						   Constants.showLongToast(CreateDynamicActivity.this, "SD不存在，不正常录音！！");
						   isOK = true;
						}else{
							audioState = AUDIO_STATE_RECORD;
							imageAudio.setBackgroundResource(R.drawable.com_bt_recording);
						    imageAudio.setText(getResources().getString(2131362219));
						    
						    imageAudio.setTextColor(getResources().getColor(2131492911));
						    imageAudio.setSelected(true);
					        // The recorder is configured in the order MediaRecorder needs: source,
					        // output format, sampling rate and encoder, then output file, then
					        // prepare and start. It records 8000 Hz AMR-NB into a new temporary
					        // .amr file in the record directory.
					        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
					        mediaRecorder.setAudioSamplingRate(8000);
					        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					        audioFile = File.createTempFile("record_", ".amr", EnvironmentShare.getAudioRecordDir());
					        mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
					        mediaRecorder.prepare();
					        mediaRecorder.start();
					        timeTask =null;
					        // A new Timer is made for each recording. Its task runs on the timer
					        // thread, so it only posts messages and leaves the views to mHandler.
					        timer = new Timer();
					        timeTask = new TimerTask() {
			                    public void run() {
			                    	if(timeSecond>=audioTime){
			                    		Message	msg = new Message();
										msg.what = AUDIO_RECORD_OK;
										mHandler.sendMessage(msg);
			                    	}else {
				                        timeSecond++;
				                        Message	msg = new Message();
										msg.what = AUDIO_RECORD_ING;
										mHandler.sendMessage(msg);
			                    	}
			                    }
			                };
			                // The task first runs after one second and then every second. With a
			                // 30-second limit, timeSecond starts at 1, so the label starts at 29.
			                // Each tick adds one, and the tick that finds timeSecond at 30 posts
			                // AUDIO_RECORD_OK.
			                timer.schedule(timeTask, 1000,1000);
			                audioTimeText.setText("录音中，"+(audioTime - timeSecond)+"秒");
						}
						break;
					// A tap while recording ends it early. The AUDIO_RECORD_OK branch stops the
					// recorder, cancels the timer and moves to AUDIO_STATE_OK. The button already
					// shows play here.
					case AUDIO_STATE_RECORD:
						audioInstructionsText.setVisibility(View.GONE);
						isOK = true;
						imageAudio.setBackgroundResource(R.drawable.com_bt_play);
						imageAudio.setText(getResources().getString(2131362217));
					    imageAudio.setTextColor(getResources().getColor(2131492908));
						if(audioFile!=null){
							Message	msg = new Message();
							msg.what = AUDIO_RECORD_OK;
							mHandler.sendMessage(msg);
						}
						break;
					// A tap with a finished clip starts playback. mTimeSecond counts up to
					// timeSecond on its own timer, while the completion listener resets the button
					// when the player actually finishes.
					case AUDIO_STATE_OK:
						delAudioBtn.setVisibility(View.INVISIBLE);
						audioInstructionsText.setVisibility(View.GONE);
						isOK = false;
						if(audioFile!=null){
							mTimeSecond = 0;
							imageAudio.setBackgroundResource(R.drawable.com_bt_stop);
							imageAudio.setText(getResources().getString(2131362218));
							imageAudio.setTextColor(getResources().getColor(2131492911));
							audioState = AUDIO_STATE_PLAY;
							// Any earlier player is released before a new one is made, so only one
							// player is held at a time.
							if(mediaPlayer!=null) mediaPlayer.release();
							mediaPlayer = new MediaPlayer();
						    playTimerTask =null;
						    playTimer = new Timer();
						    // The playback timer posts AUDIO_TIME_PALY each second until
						    // mTimeSecond reaches the clip length, and then posts
						    // AUDIO_TIME_PLAY_STOP.
						    playTimerTask = new TimerTask() {
			                    public void run() {
			                    	if(mTimeSecond>=timeSecond){
			                    		Message	msg = new Message();
										msg.what = AUDIO_TIME_PLAY_STOP;
										mHandler.sendMessage(msg);
			                    	}else {
			                    		mTimeSecond++;
				                        Message	msg = new Message();
										msg.what = AUDIO_TIME_PALY;
										mHandler.sendMessage(msg);
			                    	}
			                    }
			                };
			                playTimer.schedule(playTimerTask, 1000,1000);
			                // The player is set up in the required order: data source, then
			                // prepare, then start. The listener is attached before start so that a
			                // short clip cannot finish before it is in place.
			                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
			                mediaPlayer.setOnCompletionListener(new OnCompletionListener(){

								// When playback finishes, this goes back to the OK state and shows
								// the play button and the clip length again.
								public void onCompletion(MediaPlayer mp) {
									audioTimeText.setText(timeSecond+"秒");
									delAudioBtn.setVisibility(View.VISIBLE);
									audioState = AUDIO_STATE_OK;
									mediaPlayer.stop();
									imageAudio.setBackgroundResource(R.drawable.com_bt_play);
								    imageAudio.setText(getResources().getString(2131362217));
								    imageAudio.setTextColor(getResources().getColor(2131492908));
								}
			            	
			                });
			                mediaPlayer.prepare();
							mediaPlayer.start();
						}
						break;
					// A tap while playing stops early. AUDIO_TIME_PLAY_STOP cancels the playback
					// timer, and the state returns to OK.
					case AUDIO_STATE_PLAY:
						delAudioBtn.setVisibility(View.VISIBLE);
						audioInstructionsText.setVisibility(View.GONE);
						isOK = true;
						if(mediaPlayer!=null){
							Message	msg = new Message();
							msg.what = AUDIO_TIME_PLAY_STOP;
							mHandler.sendMessage(msg);
							imageAudio.setBackgroundResource(R.drawable.com_bt_play);
						    imageAudio.setText(getResources().getString(2131362217));
						    imageAudio.setTextColor(getResources().getColor(2131492908));
							audioState = AUDIO_STATE_OK;
							audioTimeText.setText(timeSecond+"秒");
							mediaPlayer.stop();
						}
						break;
				}
			} catch(Exception e){
				e.printStackTrace();
				// Only a failure while starting a recording is rolled back, since by then
				// audioState has already changed to RECORD in this same tap. Resetting the
				// recorder makes it usable again, and audioFile is dropped. Failures in the other
				// states are only printed.
				if(startState == AUDIO_STATE_DEFAULT && audioState == AUDIO_STATE_RECORD){
					mediaRecorder.reset();
					audioFile = null;
					audioState = AUDIO_STATE_DEFAULT;
					isOK = true;
					imageAudio.setSelected(false);
					imageAudio.setBackgroundResource(R.drawable.com_bt_record);
					imageAudio.setText(getResources().getString(2131362216));
					imageAudio.setTextColor(getResources().getColor(2131492911));
				}
			}
			}
			
		});
	}
	
	/**
	 * timer drives recording and playTimer drives playback. Each new Timer replaces the last one,
	 * the handler cancels it when its run ends, and onDestroy cancels both.
	 */
	private Timer timer;
	private TimerTask timeTask;
	private Timer playTimer;
	private TimerTask playTimerTask;
	/**
	 * During recording this is the elapsed-second counter, starting at 1. Afterwards it holds the
	 * clip length that is shown and used as the playback target, capped at audioTime by
	 * AUDIO_RECORD_OK.
	 */
	private int timeSecond = 1;
	
	/**
	 * This counts elapsed playback seconds from 0. AUDIO_TIME_PALY shows timeSecond minus this
	 * value as the time left.
	 */
	private int mTimeSecond = 0;
	private String idCircle = "";
	//是否公开位置
	private String isPubLocation = "1";

	/**
	 * These are the dialog ids passed to showDialog and built in onCreateDialog.
	 */
	private static final int ALERT_CLEAN_CONTENT = 0;
	private static final int ALERT_LOCATION_NO_REFFRESH = 1;
	private static final int ALERT_NO_TEXT_OR_IMAGE = 2;
	private static final int ALERT_CLEAN_QUITE = 3;
	/**
	 * These are Message.what codes for mHandler. They are a separate number space from the
	 * startActivityForResult request codes further down, so SEND_POST and AT_SEARCH_EVENT can both
	 * be 117.
	 */
	private static final int GET_LOCATION = 22;
	private static final int	AT_LIST = 115;
	private static final int AUDIO_RECORD_OK = 118;
	private static final int AUDIO_RECORD_ING = 25;
	
	private static final int SEND_POSTER = 120;
	private static final int SEND_AUDIO = 119;
	private static final int SEND_POST = 117;
	private static final int GET_VOTE = 121;

	private static final int AUDIO_TIME_PALY = 26;
	private static final int AUDIO_TIME_PLAY_STOP = 27;

	/**
	 * This handler is created during construction on the UI thread, so handleMessage runs there.
	 * The timer threads and location callbacks post to it instead of touching views themselves.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_LOCATION:
				AjaxParams paramsLocation = new AjaxParams();
				paramsLocation.put("longitude",String.valueOf(Constants.LONGITUDE));
				paramsLocation.put("latitude",String.valueOf(Constants.LATITUDE));
				CreateDynamicActivity.this.post("/sid/locationService/vid/getRecentPosition?",paramsLocation);
				break;
			case SEND_POST:
				/**
				 * 创建动态
				 */
				LogUtil.getLogger().d("ImageUpload send post start");
				// This message is posted several times: directly when there is nothing to upload,
				// and again after each upload finishes. The request is built only once both flags
				// are true again, with every file id collected; the copies still queued then are
				// dropped, so the post goes out once even when both uploads answered first.
				if(isSendPhoto&&isSendAudio){
					removeMessages(SEND_POST);
					AjaxParams paramsPost = new AjaxParams();
					
				    // The title, content, posters and audio fields are added only when non-empty.
				    // The location, share and circle fields are always sent.
				    if (dynamicTitle.getText().toString().length() > 0) {
			    	    paramsPost.put("title", dynamicTitle.getText().toString());
		            }
				    if (dynamicContent.getText().toString().length() > 0) {
						paramsPost.put("content", dynamicContent.getText().toString());
					}
				    
				    if (imageId.length() > 0) {
						paramsPost.put("posters", imageId);
					}
		            if(audioId.length()>0){
		       			paramsPost.put("audio", audioId);
					}
					// The address sent is the reverse-geocoded Constants.NOW_ADDRESS, not
					// nameLocation.
					paramsPost.put("nameLocation", Constants.NOW_ADDRESS);
				    paramsPost.put("longitude", String.valueOf(Constants.LONGITUDE));
				    paramsPost.put("latitude", String.valueOf(Constants.LATITUDE));
					paramsPost.put("isPubLocation", isPubLocation);
					paramsPost.put("idCircle", idCircle);

					// Each switch is sent as "1" or "0" depending on whether it is checked.
					if(renrenBtn.isChecked()){
						paramsPost.put("shareRenRen", "1");	
					}else {
						paramsPost.put("shareRenRen", "0");	
					}
					if(sinaBtn.isChecked()){
						paramsPost.put("shareSina", "1");	
					}else {
						paramsPost.put("shareSina", "0");	
					}
					if(tencentBtn.isChecked()){
						paramsPost.put("shareTencent", "1");	
					}else {
						paramsPost.put("shareTencent", "0");	
					}
					
					// The vote items are joined into a JSON-style array of quoted strings, with
					// commas between them but not after the last one. For example, items A and B
					// give ["A","B"].
					if(isVote){
						paramsPost.put("voteType", voteType);
						
						StringBuffer voteItem=new StringBuffer();
						voteItem.append("[");
						int size=voteLve.size();
						int	max = voteLve.size()-1;
						for(int i=0;i<size;i++){
							voteItem.append("\"");
							voteItem.append(voteLve.get(i).getVoteItem());
							voteItem.append("\"");
							if(i!= max)
								voteItem.append(",");
						}
						voteItem.append("]");
						LogUtil.getLogger().d("voteItem.toString()===="+voteItem.toString());
						
						paramsPost.put("voteItem", voteItem.toString());
						// Vote mode and a normal post use different endpoints. The choice is saved
						// in createDynamicUrl so the reply can be matched.
						createDynamicUrl = "/sid/postService/vid/createVotePost";
					}else {
						createDynamicUrl = "/sid/postService/vid/topicPost";
					}
					CreateDynamicActivity.this.post(createDynamicUrl,paramsPost);
				}
				break;
			case SEND_POSTER:
				sendPhoto();
				break;
			case SEND_AUDIO:
				sendAudio();
				break;
			case AT_LIST:
				// The full URL is saved so onHttpRequestSuccess can pick out this reply.
				atFindUrl = ATFIND+key;
				get(atFindUrl);
				break;
			case AUDIO_RECORD_OK:
				// This is reached from the recording timer at the limit or from a manual stop. It
				// cancels the timer, stops the recorder and moves to AUDIO_STATE_OK.
				isOK = true;
				if (timer!=null)
					timer.cancel();
				// MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
				// for example when it is called right after start. That exception is caught so the
				// UI can still move on.
				if(audioFile!=null){
					try {
						mediaRecorder.stop();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
				imageAudio.setBackgroundResource(R.drawable.com_bt_play);
				imageAudio.setText(getResources().getString(2131362217));
				imageAudio.setTextColor(getResources().getColor(2131492908));
				
				// The cap keeps the shown length within the limit. A manual stop when timeSecond
				// is 7 shows "7秒".
				if(timeSecond>audioTime) timeSecond=audioTime;
			    audioTimeText.setText(timeSecond+"秒");
			    audioState = AUDIO_STATE_OK;
			    delAudioBtn.setVisibility(View.VISIBLE);
				audioInstructionsText.setVisibility(View.GONE);
				break;
			// This reloads the share-binding states. It is posted from onCreate, onResume and the
			// renren and tencent auth results.
			case GET_VOTE:
				get("/sid/postService/vid/boundList");
				break;
			case AUDIO_RECORD_ING:
				isOK = false;
				// The remaining time shown is audioTime minus timeSecond, so it counts down from
				// the limit.
				audioTimeText.setText("录音中,"+(audioTime - timeSecond)+"秒");
				break;
			case AUDIO_TIME_PALY:
				isOK = false;
				// This shows the playback time left. For example, a 7-second clip with mTimeSecond
				// at 3 shows 4.
				audioTimeText.setText("播放中,"+(timeSecond - mTimeSecond)+"秒");
				// When the counters meet, the timer is stopped here as well, in case the stop
				// message has not come yet.
				if(timeSecond==mTimeSecond){
					isOK = true;
					if (playTimer!=null)
						playTimer.cancel();
					audioTimeText.setText(timeSecond+"秒");
				}
				break;
			case AUDIO_TIME_PLAY_STOP:
				// This is shared by the timer reaching the end and by a manual stop tap. It only
				// touches the label and the playback timer.
				isOK = true;
				if (playTimer!=null)
					playTimer.cancel();
				audioTimeText.setText(timeSecond+"秒");
				break;

			}
		}
	};

	/**
	 * These are managed dialogs: the activity calls this the first time showDialog asks for an id
	 * and reuses the built dialog after that.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The positive button clears only the body text. The title, images and audio stay as they
		// are.
		case ALERT_CLEAN_CONTENT:
			dialog = new AlertDialog.Builder(CreateDynamicActivity.this)
					.setMessage(getString(2131362108))
					.setPositiveButton(
							getString(2131362109),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dynamicContent.setText("");
								}
							})
					.setNegativeButton(getString(com.solrifen.service.R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							})

			.create();
			break;
		// Confirming withdraws the location the same way the second branch of the location button
		// does.
		case ALERT_LOCATION_NO_REFFRESH:
			dialog = new AlertDialog.Builder(CreateDynamicActivity.this).setMessage(getString(2131362157))
				.setPositiveButton(getString(2131362158),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								nameLocation = "";
								idLocation="";
								isPubLocation = "0";
									locationBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.com_ic_refresh_location, 0, 0, 0);
							locationBtn.setText("获取位置");
							}
						})
				.setNegativeButton(getString(com.solrifen.service.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								return;
							}
						})
				.create();
			break;
		// This is an information dialog with no buttons.
		case ALERT_NO_TEXT_OR_IMAGE:
				dialog = new AlertDialog.Builder(CreateDynamicActivity.this)
						.setTitle(getString(2131362120))
						
						.setMessage(getString(2131362198)).create();
				break;
		// Confirming discards the draft by finishing the activity. Cancel leaves everything as it
		// was.
		case ALERT_CLEAN_QUITE:	
			dialog = new AlertDialog.Builder(CreateDynamicActivity.this)
			.setTitle(getString(2131362120))
			.setMessage(getString(2131362199))
			.setPositiveButton(
					getString(2131362109),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							CreateDynamicActivity.this.finish();
						}
					})
			.setNegativeButton(getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					})

	.create();
	break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Results are routed by request code. The circle and vote branches read data without checking
	 * resultCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.getLogger().d("-----onActivityResult-----requestCode="+requestCode);
		LogUtil.getLogger().d("-----onActivityResult-----resultCode="+resultCode);
		switch(requestCode) {
		case RESULT_CIRCLE_LIST:
			// The circle picker returns its choice in the schoolCode extra. An empty value puts
			// back the unselected background.
			idCircle = data.getStringExtra("schoolCode");
			if(ManyUtils.isNotEmpty(idCircle)){
				circleBtn.setBackgroundResource(R.drawable.com_bt_circle_ed);
			}else {
				circleBtn.setBackgroundResource(R.drawable.com_bt_circle);
			}
			break;
		// Request code 60 is the vote editor started from voteItemBtn. The button label shows the
		// number of items and the vote type.
		case 60:
			voteLve = (List<VoteEntity>) data.getSerializableExtra("voteItem");
			LogUtil.getLogger().d("data.getStringExtra(voteType)="+data.getStringExtra("voteType"));
			voteType = data.getStringExtra("voteType");
			if(voteLve!=null&&voteLve.size()>0){
				if(voteType.equals("2")){
					voteItemBtn.setText("投票选项编辑            已编辑"+voteLve.size()+"项      多选");
				}else if (voteType.equals("1")) {
					voteItemBtn.setText("投票选项编辑            已编辑"+voteLve.size()+"项      单选");
				}
			}
			
			break;
		// The camera path is read back through PreferencesUtil.getImgPath. fileName is the path
		// with the temporary directory prefix removed, so a file named x.jpg in
		// MOBILE_TEMP_IMAGE_PATH gives fileName x.jpg.
		case RESULT_CAPTURE_IMAGE:
			LogUtil.getLogger().d("-----Constants.RESULT_CAPTURE_IMAGE-----resultCode="+resultCode);
			if (resultCode == Activity.RESULT_OK) {
				Constants.strImgPath = PreferencesUtil.getImgPath(prefs);
				LogUtil.getLogger().d("Constants.strImgPath="+Constants.strImgPath+
						"=============fileName="+fileName+
						"=======Constants.MOBILE_TEMP_IMAGE_PATH="+Constants.MOBILE_TEMP_IMAGE_PATH);
			    fileName = Constants.strImgPath.replace(Constants.MOBILE_TEMP_IMAGE_PATH, "");

				if (Constants.strImgPath != null) {
					try {
						switch(imageIndex){
						case 1:
							// 根据SD卡url的图片路径显示图片
							loadAsync(fileName, Constants.strImgPath, imageView);
							strImgPath1 = Constants.strImgPath;
							LogUtil.getLogger().d("---------strImgPath1="+strImgPath1);
							break;
						case 2:
							loadAsync(fileName, Constants.strImgPath, imageView2);
							strImgPath2 = Constants.strImgPath;
							LogUtil.getLogger().d("---------strImgPath2="+strImgPath2);
							break;
						case 3:
							loadAsync(fileName, Constants.strImgPath, imageView3);
							strImgPath3 = Constants.strImgPath;
							LogUtil.getLogger().d("---------strImgPath3="+strImgPath3);
							break;
						}
					} catch (Exception localIOException1) {
						localIOException1.printStackTrace();
					}
				}
				upPhotoNum();
			}
			break;
		// The picked image's path is taken from the _data column of the first cursor row. When the
		// query finds no row, the Uri's own path is used instead.
		case RESULT_IMAGE_STORE:
			if (resultCode == Activity.RESULT_OK) {
				Uri uriImage = data.getData();
				LogUtil.getLogger().d("uri="+uriImage.toString());
				Cursor cursor = getContentResolver().query(uriImage, null, null, null, null);
				LogUtil.getLogger().d("-----onActivityResult-----imageIndex="+imageIndex);
				if (cursor != null && cursor.moveToNext()) {
					LogUtil.getLogger().d("-----onActivityResult---1--imageIndex="+imageIndex);
					int idx = cursor.getColumnIndex("_data");
					
					switch(imageIndex){
					case 1:
						strImgPath1 = cursor.getString(idx);
						break;
					case 2:
						strImgPath2 = cursor.getString(idx);
						break;
					case 3:
						strImgPath3 = cursor.getString(idx);
						break;
					}
				} else {
					switch(imageIndex){
					case 1:
						strImgPath1 = uriImage.getPath();
						break;
					case 2:
						strImgPath2 = uriImage.getPath();
						break;
					case 3:
						strImgPath3 = uriImage.getPath();
						break;
					}
				}

				if (cursor != null) {
					cursor.close();
				}
				
				// 以当前时间命名上传文件
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				// Non-gif images are loaded under a timestamp name of 14 digits plus ".jpg".
				// notifyLoadFinished later points the slot at that name inside
				// MOBILE_TEMP_IMAGE_PATH.
				String dateTime = dateFormat.format(new Date());
				fileName = dateTime + ".jpg";

				// A gif is decoded and scaled right here and shown directly, so the delete button
				// is revealed in this branch. Other formats go through loadAsync, which leads to
				// notifyLoadFinished.
				Bitmap bitmap = null;
				switch(imageIndex){
				case 1:
					if(strImgPath1!=null){
						try {
							// This gif branch works the same way for all three slots.
							if(strImgPath1.endsWith(".gif")){
								LogUtil.getLogger().d("ManyUtils.getFileSize(strImgPath1)==="+ManyUtils.getFileSize(strImgPath1));
								// An oversized gif empties the slot. The break leaves the switch,
								// so nothing is shown, and upPhotoNum still runs.
								if(ManyUtils.getFileSize(strImgPath1)>500){
									strImgPath1 = "";
									break;
								}
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inSampleSize = 2;
								bitmap=GetLocalOrNetBitmap(strImgPath1,photoSize);
								bitmap = onProcessImage(bitmap, fileName, photoSize, photoSize);
								if (bitmap != null) {
									imageView.setImageDrawable(new BitmapDrawable(bitmap));
									delImgBtn.setVisibility(View.VISIBLE);
								}
								
							}else{
								// 根据SD卡url的图片路径显示图片
								loadAsync(fileName, strImgPath1, imageView);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 2:
					if(strImgPath2!=null){
						try {
							if(strImgPath2.endsWith(".gif")){
								
								LogUtil.getLogger().d("ManyUtils.getFileSize(strImgPath2)==="+ManyUtils.getFileSize(strImgPath2));
								
								if(ManyUtils.getFileSize(strImgPath2)>500){
									strImgPath2 = "";
									break;
								}
								
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inSampleSize = 2;
								bitmap=GetLocalOrNetBitmap(strImgPath2,photoSize);
								bitmap = onProcessImage(bitmap, fileName, photoSize, photoSize);
								if (bitmap != null) {
									imageView2.setImageDrawable(new BitmapDrawable(bitmap));
									delImgBtn2.setVisibility(View.VISIBLE);
								} 
							}else{
								// 根据SD卡url的图片路径显示图片
								loadAsync(fileName, strImgPath2, imageView2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 3:
					if(strImgPath3!=null){
						try {
							if(strImgPath3.endsWith(".gif")){
								
								LogUtil.getLogger().d("ManyUtils.getFileSize(strImgPath3)==="+ManyUtils.getFileSize(strImgPath3));
								
								if(ManyUtils.getFileSize(strImgPath3)>500){
									strImgPath3 = "";
									break;
								}
								
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inSampleSize = 2;
								bitmap=GetLocalOrNetBitmap(strImgPath3,photoSize);
								bitmap = onProcessImage(bitmap, fileName, photoSize, photoSize);
								if (bitmap != null) {
									imageView3.setImageDrawable(new BitmapDrawable(bitmap));
									delImgBtn3.setVisibility(View.VISIBLE);
								}
							}else{
								// 根据SD卡url的图片路径显示图片
								loadAsync(fileName, strImgPath3, imageView3);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				// This recounts the badge after any slot change, including a gif that was refused.
				upPhotoNum();
			}
			break;
		
		// key is cleared on every return. A cancelled search comes back with null data, which is
		// skipped. A chosen name is appended at the end, not at focusIndex.
		case AT_SEARCH_EVENT:
			key = "";
			if(data!=null){
				String	atName = (data.getStringExtra("atName")==null?"":data.getStringExtra("atName"));
				if(atName.length()>0){
					// append keeps the existing spans, so the expression codes do not have to be
					// rendered again here.
					dynamicContent.append("@"+atName+" ");
					atLayout.setVisibility(View.GONE);
	        		wholeLayout.setVisibility(View.VISIBLE);
	        		dynamicContent.requestFocus();
	        		if(dynamicContent.getText().toString().length()>0){
	        			dynamicContent.setSelection(dynamicContent.getText().toString().length());
	        		}
				}
			}
			break;
		// An expression picked on another screen is appended and the whole body text is rendered
		// again. This call passes the activity as an extra last argument.
		case RESULT_EXPRESSION_CODE:
			if (resultCode == Activity.RESULT_OK) {
				String	expres = data.getStringExtra("express");
				String contentText = dynamicContent.getText().toString()
						+ expres;
				
				SpannableString spannable = new SpannableString(contentText);

				spannable = ExpressionUtil.decorateFaceInStr(
						spannable,
						ExpressionUtil.getStartAndEndIndex(
								contentText, 
								Pattern.compile(EXPRESSION_PATTERN)),
						getResources(),this);

				dynamicContent.setText(spannable);
				if(spannable.length()>0){
					dynamicContent.setSelection(spannable.length());
				}
			}
			break;
		// After a successful auth the binding list is reloaded, so getBandList sees the new
		// binding.
		case RESULT_TENCENT:
			if (resultCode == Activity.RESULT_OK) {
				Message	msg = new Message();
				msg.what = GET_VOTE;
				mHandler.sendMessage(msg);
			}
			break;
		case RESULT_RENREN:
			if (resultCode == Activity.RESULT_OK) {
				Message	msg = new Message();
				msg.what = GET_VOTE;
				mHandler.sendMessage(msg);
			}
			break;
		}
	}
	
	/**
	 * This is called after loadAsync finishes. The slot is found by the ImageView id. Its path is
	 * switched to MOBILE_TEMP_IMAGE_PATH plus fileName even when the bitmap is null, and only a
	 * non-null bitmap reveals the delete button.
	 */
	@Override
	protected void notifyLoadFinished(ImageView imageview, Bitmap bitmap, File file) {
		switch (imageview.getId()) {
		case R.id.addpic_out_button:
			if (bitmap != null) {
				delImgBtn.setVisibility(View.VISIBLE);
			}
			// fileName is a single field set just before each loadAsync call. The path built here
			// depends on it still holding the name used for this load.
			strImgPath1 = Constants.MOBILE_TEMP_IMAGE_PATH + fileName;
			break;
		case R.id.addpic_out_button2:
			if (bitmap != null) {
				delImgBtn2.setVisibility(View.VISIBLE);
			}
			strImgPath2 = Constants.MOBILE_TEMP_IMAGE_PATH + fileName;
			break;
		case R.id.addpic_out_button3:
			if (bitmap != null) {
				delImgBtn3.setVisibility(View.VISIBLE);
			}
			strImgPath3 = Constants.MOBILE_TEMP_IMAGE_PATH + fileName;
			break;
		}
	}
	
	/**
	 * This builds one GridView page for every COUNT_EXPRESSION expressions and puts them in the
	 * ViewPager. Each ExprossionAdapter gets its page index, so it can show that page's part of
	 * expressionList.
	 */
	public void addExprossionView() {

		ArrayList<View> mViews = new ArrayList<View>();

		/*
		 * 构建表情列表界面
		 */
		expressionUtil = new ExpressionUtil();
		expressionList = expressionUtil.buildExpressionsList(this);

		// calc view count
		if (expressionList.size() % COUNT_EXPRESSION == 0) {
			// The page count is the list size divided by the page size, rounded up. For example,
			// 50 expressions give 50 / 24 = 2 with a remainder, so 3 pages, while 48 give exactly
			// 2.
			PageCount = expressionList.size() / COUNT_EXPRESSION;
		} else {
			PageCount = expressionList.size() / COUNT_EXPRESSION + 1;
		}
		
		// The page dots are built only when there is more than one page. The page-change listener
		// rebuilds them on every swipe.
		if (PageCount > 1) {
			setCurPage(0);
		}

		for (int i = 0; i < PageCount; i++) {
			
			expressionGrid = new GridView(this);
			// With 24 expressions a page and 8 columns, each page is 3 rows.
			expressionAdapter = new ExprossionAdapter(this, expressionList, i);
			
			expressionGrid.setPadding(0, ScreenUtil.dip2px(this, 17), 0, 0);
			expressionGrid.setAdapter(expressionAdapter);
			expressionGrid.setNumColumns(COUNT_COLUMN_NUM);
			expressionGrid.setHorizontalSpacing(ScreenUtil.dip2px(this, 4));
			expressionGrid.setVerticalSpacing(ScreenUtil.dip2px(this, 9));
			expressionGrid.setOnItemClickListener(exprossionClick);
			
			mViews.add(expressionGrid);
		}

		ExpressionAdapter mAdapter = new ExpressionAdapter(mViews);

		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int paramAnonymousInt) {
				// curPage also sets the offset the item click listener uses to find an expression
				// in the full list.
				curPage = paramAnonymousInt;
				setCurPage(curPage);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	private ExprossionAdapter expressionAdapter;
	private ExpressionUtil expressionUtil;
	private GridView expressionGrid;
	private List<Map<String, Object>> expressionList;
	//每页表情个数
	private int COUNT_EXPRESSION = 24;
	/**
	 * With COUNT_EXPRESSION at 24, this makes three rows per page.
	 */
	private static final int COUNT_COLUMN_NUM = 8;
	private int PageCount = 0;
	private int curPage = 0;
	/**
	 * These are startActivityForResult request codes read in onActivityResult. They are separate
	 * from the Message codes above.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 2;
	private static final int RESULT_CIRCLE_LIST = 50;
	private static final int RESULT_IMAGE_STORE = 3;
	private static final int RESULT_EXPRESSION_CODE = 116;
	private static final int AT_SEARCH_EVENT = 117;
	private static final int RESULT_TENCENT = 138;
	private static final int RESULT_RENREN = 139;
	//表情文本的匹配规则
	private static final String EXPRESSION_PATTERN = "\\[[\u4e00-\u9fa5a-zA-Z0-9]{1,4}\\]";

	 /**
	  * This rebuilds every dot from scratch. Each dot's id is its page index, which is how the
	  * selected one is found. The parameter hides the curPage field.
	  */
	 public void setCurPage(int curPage) {
		 dynamicExprossionPageSelect.removeAllViews();
		 for (int i = 0; i < PageCount; i++) {
			 ImageView imgCur = new ImageView(this);
			 imgCur.setMaxHeight(ScreenUtil.dip2px(this, 6));
			 imgCur.setMaxWidth(ScreenUtil.dip2px(this, 6));
			 imgCur.setImageResource(R.drawable.expression_dot_normal);
			 imgCur.setPadding(ScreenUtil.dip2px(this, 6), 0,
					 ScreenUtil.dip2px(this, 6), 0);
			 imgCur.setId(i);
			 if (imgCur.getId() == curPage)
				 imgCur.setImageResource(R.drawable.expression_dot_select);
			 dynamicExprossionPageSelect.addView(imgCur);
		 }
	 }

	 /**
	  * 表情点击相应事件
	  */
	 private OnItemClickListener exprossionClick = new OnItemClickListener() {

		// A tapped cell is mapped to its face name and inserted as "[name]" at the caret of
		// whichever field has focus. If neither field has focus, the tap is ignored.
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int paramAnonymousInt,long arg3) {
			
			// The index in the full list is the page offset plus the cell position. For example,
			// cell 5 on page 1 is entry 1 × 24 + 5 = 29.
			String drawableId = (String) (expressionList.get(curPage * COUNT_EXPRESSION + paramAnonymousInt)
					.get("drawableId"));
			
			String expressionStr = ExpressionUtil.drawableIdToFaceName
					.get(drawableId);
			
			expressionStr = "["+expressionStr+"]";

			if (dynamicContent.isFocused()) {

				// The code goes in at the selection start and the whole text is rendered again.
				// Afterwards the caret goes to the end of the text, not just after the inserted
				// code.
				String contentText = dynamicContent.getText().toString()
						.substring(0, dynamicContent.getSelectionStart())
						+ expressionStr
						+ dynamicContent.getText().toString()
								.substring(dynamicContent.getSelectionStart());

				SpannableString spannable = new SpannableString(contentText);

				spannable = ExpressionUtil.decorateFaceInStr(
						spannable,
						ExpressionUtil.getStartAndEndIndex(
								contentText, 
								Pattern.compile(EXPRESSION_PATTERN)),
						getResources());

				dynamicContent.setText(spannable);
				
				try {
					if(spannable.length()>0){
						dynamicContent.setSelection(spannable.length());
						
						dynamicContent.setFocusable(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if (dynamicTitle.isFocused()) {

				String contentText = dynamicTitle.getText().toString()
						.substring(0, dynamicTitle.getSelectionStart())
						+ expressionStr
						+ dynamicTitle.getText().toString()
								.substring(dynamicTitle.getSelectionStart());

				SpannableString spannable = new SpannableString(contentText);

				spannable = ExpressionUtil.decorateFaceInStr(
						spannable,
						ExpressionUtil.getStartAndEndIndex(
								contentText, 
								Pattern.compile(EXPRESSION_PATTERN)),
						getResources());

				dynamicTitle.setText(spannable);
				
				try {
					if(spannable.length()>0){
						dynamicTitle.setSelection(spannable.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} 
		}
	};
	
	/**
	 * Each filled slot is uploaded as its own request, with the slot path as the tag object so
	 * sendFile can tell the replies apart. For example, slots 1 and 3 give two uploads, and
	 * imageId collects their ids in the order the replies arrive.
	 */
	public void sendPhoto(){
		LogUtil.getLogger().d("ImageUpload upload Image start");
		try {
			if(ManyUtils.isNotEmpty(strImgPath1)){
				// The slot's pending flag is set before its upload starts. This way sendHandler
				// cannot see all three flags clear until every started upload has answered.
				sendImg1 = true;
				AjaxParams	paramsImg = new AjaxParams();
				paramsImg.put("img", new File(strImgPath1));
				postObj(strImgPath1, ManyUtils.getUploadFileUrl("post"), paramsImg);
			}
			if(ManyUtils.isNotEmpty(strImgPath2)){
				sendImg2 = true;
				AjaxParams	paramsImg = new AjaxParams();
				paramsImg.put("img", new File(strImgPath2));
				postObj(strImgPath2, ManyUtils.getUploadFileUrl("post"), paramsImg);
			}
			if(ManyUtils.isNotEmpty(strImgPath3)){
				sendImg3 = true;
				AjaxParams	paramsImg = new AjaxParams();
				paramsImg.put("img", new File(strImgPath3));
				postObj(strImgPath3, ManyUtils.getUploadFileUrl("post"), paramsImg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			base.dismissProgressDialog();
		}
	}
	/**
	 * The audio upload goes to the same endpoint and uses the same form field as the images. It is
	 * tagged with the recording's path, which sendFile compares against audioFile.
	 */
	public void sendAudio(){
		try {
			AjaxParams paramsAudio = new AjaxParams();
			paramsAudio.put("img", audioFile);
			postObj(audioFile.getPath(), ManyUtils.getUploadFileUrl("post"), paramsAudio);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * While set, each flag marks an image upload that has not answered yet. sendFile clears them
	 * and sendHandler tests them.
	 */
	boolean	sendImg1 = false,sendImg2 = false,sendImg3 = false;

	/**
	 * On returning to this screen, each static removal flag set elsewhere is consumed: its slot is
	 * emptied and the badge is recounted.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
			if(isRemoveImg1){
				isRemoveImg1 = false;
				strImgPath1="";
				imageView.setImageResource(R.drawable.com_addpicture_normal);
				delImgBtn.setVisibility(View.INVISIBLE);
				upPhotoNum();
			}
			if(isRemoveImg2){
				isRemoveImg2 = false;
				strImgPath2="";
				imageView2.setImageResource(R.drawable.com_addpicture_normal);
				delImgBtn2.setVisibility(View.INVISIBLE);
				upPhotoNum();
			}
			if(isRemoveImg3){
				isRemoveImg3 = false;
				strImgPath3="";
				imageView3.setImageResource(R.drawable.com_addpicture_normal);
				delImgBtn3.setVisibility(View.INVISIBLE);
				upPhotoNum();
			}
	}
	
	/**
	 * With any input present, the back key opens the quit dialog and is consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With anything entered the confirm dialog is shown and the key ends here.
			if(ManyUtils.isNotEmpty(strImgPath1)||
					ManyUtils.isNotEmpty(strImgPath2)||
					ManyUtils.isNotEmpty(strImgPath3)||
				ManyUtils.isNotEmpty(dynamicTitle.getText().toString())||
				ManyUtils.isNotEmpty(dynamicContent.getText().toString())||
				(audioFile!=null&&audioFile.getPath().length()>0)){
				showDialog(ALERT_CLEAN_QUITE);
				return true;
			}
		}
		// Back with an empty draft, and every other key, falls through to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * isPubLocation is reset to "1", so asking for a new fix publishes the location again. Any
	 * earlier client is stopped and replaced rather than reused.
	 */
	private void getLocation(){
		isPubLocation = "1";
		if (mLocClient != null)
			mLocClient.stop();
		mLocClient = new LocationClient(this);
		// 注册监听函数
		mLocClient.registerLocationListener( mLocationListener );
		// 位置提供者设置
		LocationClientOption option = new LocationClientOption();
		// 打开gps
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// Coordinates are requested in bd09ll, the type the reverse geocode in MyLocationListenner
		// passes on unchanged.
		mLocClient.setLocOption(option);
		mLocClient.start();

	}
	
	/**
	 * This stores each fix in the shared Constants coordinates, which GET_LOCATION and SEND_POST
	 * both send, and starts a reverse geocode. Views are only updated through UPUI, which posts to
	 * the UI thread.
	 */
	public class MyLocationListenner implements BDLocationListener {
		
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
					Constants.LATITUDE = location.getLatitude();
					Constants.LONGITUDE = location.getLongitude();
					String strLog = String.format("您当前的位置:\r\n纬度:%f\r\n经度:%f",location.getLatitude(), location.getLongitude());
					LogUtil.getLogger().d(strLog);
					mMKSearch = new MKSearch();
					mMKSearch.init(base.mBMapManager, new MySearchListener());
					// GeoPoint takes integer microdegrees, so each value is multiplied by one
					// million and cut to an int. For example, a latitude of 32.05 becomes
					// 32050000.
					mMKSearch.reverseGeocode(new GeoPoint((int) (location.getLatitude() * 1e6),(int) (location.getLongitude() * 1e6)));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	
	/**
	 * Only the address result is used; the other callbacks are required by the interface and are
	 * left empty.
	 */
	public class MySearchListener implements MKSearchListener {
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A missing result clears the shared address and shows the failure text, which the
			// location button treats as a request to retry.
			if (res == null){
				Constants.NOW_ADDRESS = "";
				UPUI("获取位置失败");
			}else {
				Constants.NOW_ADDRESS = res.strAddr;
				LogUtil.getLogger().d("now address"+Constants.NOW_ADDRESS);
				UPUI(Constants.NOW_ADDRESS);
			}
		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

		}

		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

		}

		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

		}

		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {

		}

		public void onGetPoiDetailSearchResult(int type, int error) {

		}

		public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {

		}

		public void onGetShareUrlResult(MKShareUrlResult result, int type,int error) {

		}
	}
	
	/**
	 * Each resume reloads the share-binding states. This picks up a binding made in the auth
	 * screen that sinaClick opens without asking for a result.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(!isRemoveImg1&&!isRemoveImg2&&!isRemoveImg3){
			Message	msg = new Message();
			msg.what = GET_VOTE;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 输入框最多输入字数
	 */
	private int MAX_DYNAMIC_TEXT_COUNT = 999;
	/**
	 * Each change shows the limit minus the current length. For example, 12 characters show 987.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
				int leftCount = MAX_DYNAMIC_TEXT_COUNT	- dynamicContent.getText().length();
				delContent.setText(String.valueOf(leftCount));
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
	 * Location updates, the recorder, the player and both timers are stopped and released. Errors
	 * during this release are ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocClient != null)
            mLocClient.stop();
		try {
			if(mediaRecorder!=null){
				// The recorder is reset before release so that one still recording is stopped
				// first.
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
			if(mediaPlayer!=null){
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (playTimer!=null){
				playTimer.cancel();
				playTimer = null;
			}
			if (timer!=null){
				timer.cancel();
				timer = null;
			}
			playTimerTask = null;
			timeTask = null;
		} catch (Exception e) {
		}
	}
	
	/**
	 * This can be called from the location callbacks, which may not be on the UI thread, because
	 * the change is posted through runOnUiThread.
	 */
	public void UPUI(final String text){
		runOnUiThread(new Runnable(){
			public void run() {
				// The two placeholder texts get the refresh icon. Any other text is treated as a
				// real address and gets the located icon.
				if ("正在定位中…".equals(text)||"获取位置失败".equals(text)){
					locationBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.com_ic_refresh_location, 0, 0, 0);
				}else{
					locationBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.com_ic_fault_location, 0, 0, 0);
				}
				locationBtn.setText(text);
			}
		});
	}
	
	/**
	 * Sections 0 to 4 hide the keyboard and open at most one bottom panel; section 0 only marks
	 * atBtn. Section 5 shows the keyboard for the body text and section 6 for the title. Every
	 * call first closes all panels and clears every button's selected state.
	 */
	private void layoutOperation(int	section){
		// The keyboard is left alone for sections 5 and 6 because they are about to show it.
		if (section < 5) {
			inputMethodManager.hideSoftInputFromWindow(
					dynamicContent.getWindowToken(), 0);
		}
		expressionBtn.setSelected(false);
		isExpression = false;
		photoBtn.setSelected(false);
		audioBtn.setSelected(false);
		shareBtn.setSelected(false);
		atBtn.setSelected(false);
		expressionLayout.setVisibility(View.GONE);
		audioLayout.setVisibility(View.GONE);
		photoLayout.setVisibility(View.GONE);
		shareLayout.setVisibility(View.GONE);
		switch (section) {
		case 0:
			atBtn.setSelected(true);
			break;
		case 1:
			isExpression = true;
			expressionBtn.setSelected(true);
			expressionLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			photoBtn.setSelected(true);
			photoLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			audioBtn.setSelected(true);
			audioLayout.setVisibility(View.VISIBLE);
			break;
		case 4:
			shareBtn.setSelected(true);
			shareLayout.setVisibility(View.VISIBLE);
			break;
		// The keyboard is asked for through the window token of the target field.
		case 5:
			inputMethodManager.showSoftInputFromInputMethod(
					dynamicContent.getWindowToken(),
					InputMethodManager.SHOW_IMPLICIT);
			break;
		case 6:
			inputMethodManager.showSoftInputFromInputMethod(
					dynamicTitle.getWindowToken(),
					InputMethodManager.SHOW_IMPLICIT);
			break;
		}
	}
	/**
	 * This counts the non-empty slots. For example, images in slots 1 and 3 show "2". With no
	 * images the badge is hidden.
	 */
	private void upPhotoNum(){
		photoNum = 0;
		if (strImgPath1.length() > 0)
			photoNum++;
		if (strImgPath2.length() > 0)
			photoNum++;
		if (strImgPath3.length() > 0)
			photoNum++;
		 if(photoNum>0){
		    photoNumText.setVisibility(View.VISIBLE);
		    photoNumText.setText(String.valueOf(photoNum));
		  }else{
		    photoNumText.setVisibility(View.INVISIBLE);
		  }
	}
	/**
	 * This comes from the isVote Intent extra. It changes the title, shows the vote controls, and
	 * picks the vote endpoint and item check.
	 */
	private boolean isVote = false;
	/**
	 * These are binding states from the boundList reply, with "0" meaning unbound. Turning on a
	 * switch whose state is "0" opens the matching auth screen.
	 */
	private String renren = "0",sina = "0",tencent = "0";
	
	/**
	 * Activity业务逻辑
	 */
	private void createDynamic() {
		// 录音中不允许发帖；没有任何内容时提示
		if(isOK){
			// A running recording blocks sending with a hint. A playback leaves isOK false, so the
			// outer check already stops it without a message.
			if (audioState!=AUDIO_STATE_RECORD) {
				// The post is refused only when the title, body text, all three slots and the
				// recording are all empty.
				if(!ManyUtils.isNotEmpty(strImgPath1)&&
						!ManyUtils.isNotEmpty(strImgPath2)&&
						!ManyUtils.isNotEmpty(strImgPath3)&&
					!ManyUtils.isNotEmpty(dynamicTitle.getText().toString())&&
					!ManyUtils.isNotEmpty(dynamicContent.getText().toString())&&
					(audioFile==null||audioFile.getPath().length()<=0)){
					Constants.showShortToast(CreateDynamicActivity.this,
							getString(2131362198));
				}else{
					
					// imageId is cleared so that ids from an earlier attempt are not sent again.
					imageId = "";
					// Images are uploaded first, and their replies post SEND_POST once every slot
					// has answered.
					if( strImgPath1.length() > 0||
							strImgPath2.length() > 0||
							strImgPath3.length() > 0){
						base.showProgressDialog(this);
						isSendPhoto = false;
						Message	msgPhoto = new Message();
						msgPhoto.what = SEND_POSTER;
						mHandler.sendMessage(msgPhoto);
					}
					
					// The audio is uploaded alongside the images. Its reply sets isSendAudio and
					// posts SEND_POST itself.
					if(audioFile!=null&&audioFile.getPath().length()>0){
						base.showProgressDialog(this);
						isSendAudio = false;
						Message	msgAudio = new Message();
						msgAudio.what = SEND_AUDIO;
						mHandler.sendMessage(msgAudio);
					}
					
					// The post is sent straight away only when neither upload was queued. For
					// example, with one image and audio, the image reply posts SEND_POST while
					// isSendAudio is still false, so it does nothing. The audio reply then finds
					// both flags true and sends the post.
					if(isSendPhoto&&isSendAudio){
						base.showProgressDialog(this);
						Message	msg = new Message();
						msg.what = SEND_POST;
						mHandler.sendMessage(msg);
					}
				}
			}else {
				Constants.showShortToast(CreateDynamicActivity.this,
						"正在录音……，请在录音结束后再发帖");
			}
		}
	}
	
	/**
	 * This saves the draft text, the slot paths, the visibility of the image controls, the circle,
	 * the vote settings and the current slot index, so a recreated activity can rebuild the form.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState); 
		
		// The Editables are saved as CharSequences, so they can be put back with setText.
		outState.putCharSequence("dynamicTitle", dynamicTitle.getText());
		outState.putCharSequence("dynamicContent", dynamicContent.getText());
		
		outState.putString("strImgPath1", strImgPath1);
		outState.putString("strImgPath2", strImgPath2);
		outState.putString("strImgPath3", strImgPath3);
		
		// Visibility is saved as View's int constants, which are handed straight back to
		// setVisibility on restore.
		outState.putInt("delImgBtn", delImgBtn.getVisibility());
		outState.putInt("delImgBtn2", delImgBtn2.getVisibility());
		outState.putInt("delImgBtn3", delImgBtn3.getVisibility());
		outState.putInt("photoLayout", photoLayout.getVisibility());
		outState.putInt("photoNumText", photoNumText.getVisibility());
		
		outState.putString("idCircle", idCircle);
		outState.putString("voteType", voteType);
		outState.putCharSequence("voteItemBtn", voteItemBtn.getText());
		outState.putCharSequence("photoNum", photoNumText.getText());
		outState.putSerializable("voteLve", (Serializable) voteLve);
		outState.putInt("imageIndex", imageIndex);
		LogUtil.getLogger().d("onSaveInstanceState outState = "+outState);
	} 

    /**
     * This runs after onCreate and onStart, so the views already exist. Setting the body text
     * fires textWatcher, which updates the remaining count.
     */
    @Override 
    protected void onRestoreInstanceState(Bundle savedInstanceState) { 
    	super.onRestoreInstanceState(savedInstanceState); 
    	
    	LogUtil.getLogger().d("onRestoreInstanceState savedInstanceState = "+savedInstanceState);
    	// The restored text goes through setText, which replaces whatever onCreate put in the
    	// fields.
    	dynamicTitle.setText(savedInstanceState.getCharSequence("dynamicTitle"));
		dynamicContent.setText(savedInstanceState.getCharSequence("dynamicContent"));
		strImgPath1 = savedInstanceState.getString("strImgPath1");
		strImgPath2 = savedInstanceState.getString("strImgPath2");
		strImgPath3 = savedInstanceState.getString("strImgPath3");
		delImgBtn.setVisibility(savedInstanceState.getInt("delImgBtn"));
		delImgBtn2.setVisibility(savedInstanceState.getInt("delImgBtn2"));
		delImgBtn3.setVisibility(savedInstanceState.getInt("delImgBtn3"));
		photoLayout.setVisibility(savedInstanceState.getInt("photoLayout"));
		photoNumText.setVisibility(savedInstanceState.getInt("photoNumText"));
		idCircle = savedInstanceState.getString("idCircle");
		if(ManyUtils.isNotEmpty(idCircle)){
			circleBtn.setBackgroundResource(R.drawable.com_bt_circle_ed);
		}else {
			circleBtn.setBackgroundResource(R.drawable.com_bt_circle);
		}
		voteType = savedInstanceState.getString("voteType");
		voteItemBtn.setText(savedInstanceState.getCharSequence("voteItemBtn"));
		photoNumText.setText(savedInstanceState.getCharSequence("photoNum"));
		voteLve = (List<VoteEntity>) savedInstanceState.getSerializable("voteLve");
		imageIndex = savedInstanceState.getInt("imageIndex");
		
		try {
			if(!TextUtils.isEmpty(strImgPath1)){
				imageLoader.displayImage("file://"+strImgPath1, imageView);
			}
			if(!TextUtils.isEmpty(strImgPath2)){
				imageLoader.displayImage("file://"+strImgPath2, imageView2);
			}
			if(!TextUtils.isEmpty(strImgPath3)){
				imageLoader.displayImage("file://"+strImgPath3, imageView3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	/**
	 * Http request listener
	 */
	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		// Replies are routed by exact URL match. The location path has to include its trailing
		// '?', and the upload URL is built again with the same argument used when sending.
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if(url.equals(createDynamicUrl)){
			createResult(state, msg);
		}else if(url.equals("/sid/postService/vid/boundList")){
			getBandList(state, data, msg);
		}else if(url.equals(atFindUrl)){
			getAtList(state, data);
		}else if(url.equals("/sid/locationService/vid/getRecentPosition?")){
			getLocation(state, data);
		}else if(url.equals(ManyUtils.getUploadFileUrl("post"))){
			sendFile(state, msg, obj, data);
		}
	}
	/**
	 * On success, the reply's first array element carries fileId, and obj is the tag given to
	 * postObj. A failed upload only closes the progress dialog; its pending flag stays false, so
	 * no post is sent.
	 */
	private void sendFile(String state, String msg, Object obj, String data){
		if ("1".equals(state)) {
			try {
				// The upload reply data is a JSON array, and only its first object is read.
				JSONObject json = new JSONArray(data).getJSONObject(0);
				// The tag is compared against the current slot paths, and then the audio path, to
				// find which upload answered.
				String	type = obj.toString();
				LogUtil.getLogger().d("--------sendFile---------type=="+type);
				if(type.equals(strImgPath1)){
					sendImg1 = false;
					String id = json.isNull("fileId") ? "" : json.getString("fileId");
					// Ids are joined with commas. A first reply "a" gives "a", and a second reply
					// "b" then gives "a,b".
					imageId = (imageId.length()>0?imageId+","+id:id);
					sendHandler();
				}else if(type.equals(strImgPath2)){
					sendImg2 = false;
					String id = json.isNull("fileId") ? "" : json.getString("fileId");
					imageId = (imageId.length()>0?imageId+","+id:id);
					sendHandler();
				}else if(type.equals(strImgPath3)){
					sendImg3 = false;
					String id = json.isNull("fileId") ? "" : json.getString("fileId");
					imageId = (imageId.length()>0?imageId+","+id:id);
					sendHandler();
				}else if(type.equals(audioFile.getPath())){
					audioId = json.isNull("fileId") ? "" : json.getString("fileId");
					isSendAudio = true;
					Message	msgs = new Message();
					msgs.what = SEND_POST;
					mHandler.sendMessage(msgs);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// A failed upload only closes the progress dialog; no flag is changed.
			base.dismissProgressDialog();
		}
	}
	/**
	 * The photo flag is set true and SEND_POST is posted only after the last started image upload
	 * has answered.
	 */
	private void sendHandler(){
		if(!sendImg1&&!sendImg2&&!sendImg3){
			isSendPhoto = true;
			Message	msgs = new Message();
			msgs.what = SEND_POST;
			mHandler.sendMessage(msgs);
		}
	}

	/**
	 * This is the reply to GET_LOCATION. It fills the static location id and name and shows the
	 * name on the location button. A missing key throws and is caught, leaving the button as it
	 * was.
	 */
	private void getLocation(String state, String data){
		try {
			if ("1".equals(state)) {
				JSONObject json=new JSONObject(data);
				// getString throws a JSONException when the key is missing, so a partial reply
				// leaves both fields unchanged.
				idLocation = json.getString("idLocation");
				nameLocation = json.getString("nameLocation");
				locationBtn.setText(nameLocation);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * This caches the full mention list and shows it. The atInput watcher filters this cached list
	 * afterwards.
	 */
	private void getAtList(String state, String data){
		try {
			if ("1".equals(state)) {
				// The entries are read from the list array of the reply object.
				atList = AtListEntity.getAllAtList(new JSONObject(data), "list");
				atAdapter = new AtListAdapter(CreateDynamicActivity.this, atList);
				atListView.setAdapter(atAdapter);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A switch is forced off when its account is unbound and turned on when it is bound and last
	 * used ("1"). Otherwise the user's current setting is kept.
	 */
	private void getBandList(String state, String data, String msg){
		if ("1".equals(state)) {
			try {
				JSONObject json=new JSONObject(data);
				renren = json.isNull("renren")?"0":json.getString("renren");
				sina = json.isNull("sina")?"0":json.getString("sina");
				tencent = json.isNull("tencent")?"0":json.getString("tencent");
				
				String	lastRenren = json.isNull("lastRenren")?"0":json.getString("lastRenren");
				String	lastSina = json.isNull("lastSina")?"0":json.getString("lastSina");
				String	lastTencent = json.isNull("lastTencent")?"0":json.getString("lastTencent");
				// The binding fields are updated before setChecked, so the change listeners that
				// fire see the new values. Checking a bound switch therefore does not open its
				// auth screen.
				if (renren.equals("0")) {
					renrenBtn.setChecked(false);
				}else if("1".equals(lastRenren)) {
					renrenBtn.setChecked(true);
				}
				if(sina.equals("0")) {
					sinaBtn.setChecked(false);
				}else if("1".equals(lastSina)){
					sinaBtn.setChecked(true);
				}
				if(tencent.equals("0")) {
					tencentBtn.setChecked(false);
				}else if("1".equals(lastTencent)){
					tencentBtn.setChecked(true);
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			base.dismissProgressDialog();
		}
	}
	
	/**
	 * This always closes the progress dialog and shows the server message. Only a success marks
	 * the list screen for refresh through DynamicMainForListActivity.isCreateDynamic and finishes
	 * with RESULT_OK.
	 */
	private void createResult(String state, String msg){
		/**
		 * 移除对话框
		 */
		base.dismissProgressDialog();
		Constants.showLongToast(this, msg);
		LogUtil.getLogger().d("ImageUpload send post end");

		// On failure the form stays filled, so the user can try sending again.
		if ("1".equals(state)) {
			DynamicMainForListActivity.isCreateDynamic = true;
			setResult(RESULT_OK);
			finish();
		}
	}
}
