/*
 * Lets the user write a comment or reply and posts it to the request URL passed in by the caller.
 * A comment can hold text with inline emoticons, @-mentions, one photo and one short voice
 * recording. Intent extras supply the target ids. The send button first uploads any photo and
 * audio file. Each upload's callback stores the returned file id and posts message 117, and that
 * handler builds the comment request only once both uploads have finished. The result intent
 * carries movementCommentResult as "1" after a successful post and "0" when the user leaves.
 */
package com.solrifen.njau.activity.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.AtListEntity;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.activity.selected.SelectedTopicActivity;
import com.solrifen.njau.common.activity.GalleryActivity;
import com.solrifen.njau.common.activity.ImageUploadActivity;
import com.solrifen.njau.common.media.EnvironmentShare;
import com.solrifen.njau.common.widget.ExpressionAdapter;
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

public class ActivitiesCommentActivity extends ImageUploadActivity {
	private TextView audioInstructionsText;//输入说明
	private Button leftBtn,rightBtn;//标题左右按钮
	private TextView middleText;//标题
	private EditText atInput;
	private RelativeLayout wholeLayout;//编辑评论总布局
	private Button atBtn;//@按钮
	private EditText commentContent;//输入框
	private Button delContent,expressionBtn;//删除文字按钮,表情按钮
	private ImageView imageView;//添加的图片
	private Button delImgBtn;//删除图片
	private Button imageAudio,delAudioBtn;//录音播放按钮和删除按钮
	public LinearLayout commendExprossionPageSelect;//表情分页指示器
	private InputMethodManager im;
	/**
	 * File id returned by the audio upload; while it stays empty the audio parameter is left out
	 * of the comment request.
	 */
	private String audioId = "";//音频文件id
	private ViewPager viewPager;
	private ExpressionUtil eu;
	private List<Map<String, Object>> expressionList;
	private GridView expressionGrid;
	private ExprossionAdapter expressionAdapter;
	
	/**
	 * Ids read from the launching intent and sent with the comment; imageId is the exception and
	 * is filled from the photo upload response instead.
	 */
	private String imageId="",idPost = "",idActivity = "",idSubject = "",
	idComment = "",idComments ="",idActComment = "";
	private String strImgPath = "";//本地图片路径
	private String fileName = "";//文件名
	/**
	 * Key under which idPost is sent; onCreate replaces this default with the idName extra, or
	 * with an empty string when that extra is absent.
	 */
	private String idName = "idPost";//需要回复的评论的主题的类型和主题的id
	/**
	 * PageCount is the number of 24-item emoticon pages; curPage follows the page shown in the
	 * ViewPager so a grid position can be mapped back into expressionList.
	 */
	private int curPage = 0,PageCount = 0;//当前页(从0)，总页数       
	/**
	 * Caret position in commentContent captured when the @ panel opens; every way of confirming a
	 * mention inside the panel inserts it here.
	 */
	private int focusIndex = 0;//@插入位置
	private CheckBox isShareBox;//分享状态选择
	private TimerTask timeTask,tk;//计时器
	private Timer timer,t;//计时器
	/**
	 * timeSecond counts recorded seconds starting at 1 and doubles as the playback length;
	 * mTimeSecond counts seconds already played back.
	 */
	private int timeSecond = 1,mTimeSecond = 0;//录音时间
	private int audioTime = 30;//默认30s
	private boolean isExpression = false;
	/**
	 * False while recording or playing back; the send button ignores clicks until it is true
	 * again.
	 */
	private boolean isOK = true;//是否可以开始录制
	/**
	 * 0 means no recording, 1 recording, 2 recorded and idle, 3 playing; the record button's click
	 * handler switches on this value to pick its action.
	 */
	private int audioState = 0;//录音状态审核
	private RelativeLayout expressionLayout,shareLayout,
		audioLayout,photoLayout;
	private Button photoBtn,audioBtn;
	/**
	 * Created once with the activity and reused for every take; onDestroy resets and releases it.
	 */
	private MediaRecorder mediaRecorder = new MediaRecorder();//录音处理
	private MediaPlayer mediaPlayer=null;//播放
	private TextView audioTimeText;//录音计时器
	private File audioFile = null;
	private TextView photoNumText;
	/**
	 * Each flag is set false when its upload starts and true when its file id arrives; message 117
	 * builds the comment request only while both are true.
	 */
	private boolean isSendPhoto = true,isSendAudio = true;
	private String requestUrl = "";
	private String isPubLocation = "1";//地理位置开关
	private int photoNum = 0;
	private boolean showLevel = false;
	private SharedPreferences shre;
	private BaseApplication base;
	private String key = "";
	private List<AtListEntity> atList = new ArrayList<AtListEntity>();
	private ListView atListView;
	private AtListAdapter atAdapter;
	private String atFindUrl = "";
	private TextView search;
	private RelativeLayout atLayout;
	/**
	 * Public static flag read in onRestart; when it is set, the attached photo is dropped as this
	 * screen comes back.
	 */
	public static boolean isRemovePhoto = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, otherwise the framework
		// rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activities_comment);

        acceptCommentShowDisable();
        base=(BaseApplication) getApplication();
        shre = PreferenceManager.getDefaultSharedPreferences(this);
        Constants.strImgPath = PreferencesUtil.getImgPath(shre);
        LogUtil.getLogger().d("-----------Constants.strImgPath="+Constants.strImgPath);
        try {
        	// Each extra falls back to an empty string, so later length and equals checks never
        	// meet null.
        	idPost = getIntent().getStringExtra("idPost") == null ? "" : getIntent().getStringExtra("idPost");
            idActivity = getIntent().getStringExtra("idActivity") == null ? "" : getIntent().getStringExtra("idActivity");
            requestUrl = getIntent().getStringExtra("requestUrl") == null ? "" : getIntent().getStringExtra("requestUrl");
            idName = getIntent().getStringExtra("idName") == null ? "" : getIntent().getStringExtra("idName");
            idComments = getIntent().getStringExtra("idComments") == null ? "" : getIntent().getStringExtra("idComments");
            idActComment = getIntent().getStringExtra("idActComment") == null ? "" : getIntent().getStringExtra("idActComment");
            idSubject = getIntent().getStringExtra("idSubject") == null ? "" : getIntent().getStringExtra("idSubject");
            idComment = getIntent().getStringExtra("idComment") == null ? "" : getIntent().getStringExtra("idComment");
            showLevel = getIntent().getBooleanExtra("showLevel", false);
		} catch (Exception e) {
			idComments = "";
			e.printStackTrace();
		}
        // findView must run before the next lines, since the input manager lookup, the emoticon
        // pager and the listeners all dereference the views it fills in.
        findView();
        
        im = (InputMethodManager) commentContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
        addExprossionView();//表情	
        setListener();
        //分享设置
        if(idName!=null && (idName.equals("idActivity")||idName.equals("idSelectedTopic"))){
        	shareLayout.setVisibility(View.GONE);
        }else{
        	String isShare = shre.getString("last_share_is_true", "1");
        	if ("1".equals(isShare)) {
    			isShareBox.setChecked(true);
    		} else {
    			isShareBox.setChecked(false);
    		}
        }
        
        ///>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>计时器>>>>>>>>>>>>>>>>>>>
        if(null != PreferencesUtil.recordInfo){		
    		audioTime = PreferencesUtil.recordInfo.getSeconds();
    		if(ManyUtils.isNotEmpty(PreferencesUtil.recordInfo.getPrompt())){
    			audioTimeText.setText(PreferencesUtil.recordInfo.getPrompt());
    			audioTimeText.setTextColor(getResources().getColor(R.color.gray_deep));
    		}
    		if(ManyUtils.isNotEmpty(PreferencesUtil.recordInfo.getInstructions())){
    			audioInstructionsText.setText(PreferencesUtil.recordInfo.getInstructions());
    		}else{
    			audioInstructionsText.setVisibility(View.GONE);
    		}
    	}else{
    			audioTimeText.setText("可以录制"+String.valueOf(audioTime)+"秒");
    			audioInstructionsText.setVisibility(View.GONE);
    	}
        ///>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>计时器>>>>>>>>>>>>>>>>>>>
    }
    
	private void findView() {
		audioInstructionsText = (TextView) findViewById(R.id.audio_instructions_text);
		leftBtn = (Button) findViewById(R.id.leftBtn);
		rightBtn = (Button) findViewById(R.id.rightbtn);
		middleText = (TextView) findViewById(R.id.middle_text);
		atLayout = (RelativeLayout) findViewById(R.id.at_layout);
		atListView = (ListView) findViewById(R.id.atlist);
		atInput = (EditText) findViewById(R.id.at_input);
		search = (TextView) findViewById(R.id.search);
		wholeLayout = (RelativeLayout) findViewById(R.id.comment_whole_layout);
		atBtn = (Button) findViewById(R.id.at_btn);
		commentContent = (EditText) findViewById(R.id.comment_content);
		delContent = (Button) findViewById(R.id.del_content);
		expressionBtn = (Button) findViewById(R.id.expression_btn);
		imageView = (ImageView) findViewById(R.id.user_img);
		delImgBtn = (Button) findViewById(R.id.del_img_btn);
		imageAudio = (Button) findViewById(R.id.audio_recod_btn);
		delAudioBtn = (Button) findViewById(R.id.del_audio_btn);
		
		leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
		rightBtn.setBackgroundResource(R.drawable.comment_titlebar_rightbtn);
		middleText.setText(getResources().getString(R.string.comment));
		// The counter starts at 500, and the tw watcher lowers it as text is typed, so it shows
		// how much of the limit is left.
		delContent.setText(String.valueOf(500));
		
		viewPager = (ViewPager) findViewById(R.id.comment_expression_view_page);
		commendExprossionPageSelect = (LinearLayout) findViewById(R.id.comment_expression_page_select);
		isShareBox = (CheckBox) findViewById(R.id.anonymous_box);
		
		imageAudio.setBackgroundResource(R.drawable.com_bt_record);
		// Both delete buttons stay invisible until a photo or a recording exists.
		delAudioBtn.setVisibility(View.INVISIBLE);
		delImgBtn.setVisibility(View.INVISIBLE);
		
		shareLayout = (RelativeLayout) findViewById(R.id.comment_share_layout);
		expressionBtn = (Button) findViewById(R.id.expression_btn);
		photoBtn = (Button) findViewById(R.id.photo_btn);
		audioBtn = (Button) findViewById(R.id.audio_btn);
		expressionLayout = (RelativeLayout) findViewById(R.id.expression_layout);
		audioLayout = (RelativeLayout) findViewById(R.id.audio_layout);
		photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
		audioTimeText = (TextView) findViewById(R.id.audio_time_text);
		photoNumText = (TextView) findViewById(R.id.photo_num_text);
	}
	
	@Override
	 public void onSaveInstanceState(Bundle outState) {
		  // Keeps the draft text and the chosen image path across recreation; the recording and
		  // upload flags are not stored here.
		  super.onSaveInstanceState(outState);
		  outState.putCharSequence("commentContent", commentContent.getText());
		  outState.putString("strImgPath", strImgPath);
	}
		 
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		 super.onRestoreInstanceState(savedInstanceState);
		 commentContent.setText(savedInstanceState.getCharSequence("commentContent"));
		 strImgPath = savedInstanceState.getString("strImgPath");
	}
	
	@Override  
	protected void onStart() {
		super.onStart();
	    // 100 * 60 * 1000 is 6,000,000 ms, a 100-minute value that applies while the screen is
	    // visible; onStop switches back to the default.
	    configTimeout(100*60*1000);
	}
	@Override
	protected void onStop() {
		super.onStop();
	    configTimeoutDefault();
	}
	
	private void setListener() {
		leftBtn.setOnClickListener(leftBtnClick);
		rightBtn.setOnClickListener(rightBtnClick);
		commentContent.addTextChangedListener(tw);
		delContent.setOnClickListener(btnClick);
		expressionBtn.setOnClickListener(expressionClick);
		// Toggles the emoticon panel: when it is closed, code 1 opens it; when it is open, code 5
		// brings up the keyboard if the text box has focus, and code 6 just closes the panels
		// otherwise.
		expressionBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isExpression){
					layoutOperation(1);
				}else{
					if(commentContent.isFocused()){//如果输入框有焦点，点击表情按钮显示键盘
						layoutOperation(5);
					}else{
						layoutOperation(6);//表情开启、焦点不在输入框，点击关闭表情
					}
				}
			}
		});
		photoBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layoutOperation(2);
			}
		});
		audioBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layoutOperation(3);
			}
		});
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(strImgPath.length()>0){

					Intent intent = new Intent(
							ActivitiesCommentActivity.this,
							GalleryActivity.class);
					List<PhotoList> lpl = new ArrayList<PhotoList>();
					PhotoList pl = new PhotoList();
					pl.setLargePhotoUrl("file://"+strImgPath);
					pl.setPhotoUrl("file://"+strImgPath);
					pl.setPhotoId("file://"+strImgPath);
					lpl.add(pl);
					intent.putExtra("photoList", (Serializable) lpl);
					startActivity(intent);
					overridePendingTransition(R.anim.translate_start, R.anim.translate_close);
				}else{
					getDialog(shre).show();
				}
				
			}
		});
		delImgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(strImgPath.length() > 0){
					imageView.setImageResource(R.drawable.com_addpicture_normal);
					strImgPath = "";
					delImgBtn.setVisibility(View.INVISIBLE);
				}
				// upPhotoNum recomputes the badge from strImgPath, so after a removal the count is
				// zero and the badge hides.
				upPhotoNum();
			}
		});
		delAudioBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Discards the recording by dropping the file reference, returning to state 0 and
				// resetting the counter to 1, then restores the prompt text and the limit taken
				// from recordInfo.
				audioInstructionsText.setVisibility(View.VISIBLE);	
				timeSecond = 1;
				audioFile = null;
				audioState = 0;//录音状态
				imageAudio.setBackgroundResource(R.drawable.com_bt_record);
				imageAudio.setText(getResources().getString(R.string.record_audio));
				imageAudio.setTextColor(getResources().getColor(R.color.text_yellow));
				delAudioBtn.setVisibility(View.INVISIBLE);
				
				if(null != PreferencesUtil.recordInfo){
					audioTime = PreferencesUtil.recordInfo.getSeconds();
					audioTimeText.setText(PreferencesUtil.recordInfo.getPrompt());
				}
				else{
					audioTimeText.setText("可以录制"+String.valueOf(audioTime)+"秒");
				}
				if(null != PreferencesUtil.recordInfo && ManyUtils.isNotEmpty(PreferencesUtil.recordInfo.getPrompt())){
		    			audioTimeText.setText(PreferencesUtil.recordInfo.getPrompt());
		    			audioTimeText.setTextColor(getResources().getColor(R.color.gray_deep));
		    	}
			}
		});
		imageAudio.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				try{
					audioTimeText.setTextColor(getResources().getColor(R.color.red_deep));
					// One button drives the whole recording cycle; each click acts on audioState
					// and moves it on: 0 to 1 starts recording, 1 stops it, 2 to 3 plays the file,
					// and 3 back to 2 stops playback.
					switch(audioState){
						/*开始*/
						case 0:
							// Without external storage, recording is refused and the state stays
							// 0.
							if(!EnvironmentShare.haveSdCard()){
								Constants.showLongToast(ActivitiesCommentActivity.this, "SD不存在，不正常录音！！");
								break;
							}
							// The state is switched to 1 before the recorder is set up, so the
							// catch block below knows a recording start failed and can reset the
							// recorder.
							isOK = false;
							audioState = 1;
							imageAudio.setBackgroundResource(R.drawable.com_bt_recording);
							imageAudio.setText(getResources().getString(R.string.stop_audio));
							imageAudio.setTextColor(getResources().getColor(R.color.text_yellow));
							imageAudio.setSelected(true);
	
							// MediaRecorder needs its source, format, encoder and output file set
							// in this order before prepare and start; an exception at any step
							// lands in the catch below.
							mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
							mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
							mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
							audioFile=File.createTempFile("record_", ".amr", EnvironmentShare.getAudioRecordDir());
							LogUtil.getLogger().d("Record==>"+String.valueOf(audioFile));
							mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
							mediaRecorder.prepare();
							mediaRecorder.start();
							timeTask = null;
							timer =new Timer();
							// The task runs on the Timer's own thread, so it only posts codes to
							// mHandler: 130 after incrementing while under the limit, and 118 once
							// timeSecond reaches audioTime.
							timeTask = new TimerTask(){
								public void run(){
									if(timeSecond >= audioTime){
										Message message = new Message();
										message.what = 118;
										mHandler.sendMessage(message);
									}else{
										timeSecond++;
										Message message = new Message();
										message.what = 130;
										mHandler.sendMessage(message);
									}
								}
							};
							/*每隔一秒执行一次任务*/
							timer.schedule(timeTask,1000,1000);
							// With audioTime 30 the label starts at 29, because timeSecond starts
							// at 1; after 29 ticks timeSecond is 30, and the next tick sends 118.
							audioTimeText.setText("录音中，"+(audioTime - timeSecond)+"秒");
							break;
						/*停止*/
						case 1:
							// A manual stop goes through the same 118 handler as reaching the
							// limit; that handler cancels the timer, stops the recorder and moves
							// to state 2.
							audioInstructionsText.setVisibility(View.GONE);
							isOK = true;
							imageAudio.setBackgroundResource(R.drawable.com_bt_play);
							imageAudio.setText(getResources().getString(R.string.audio));
							imageAudio.setTextColor(getResources().getColor(R.color.text_yellow_deep));
							if(audioFile != null){
								Message message = new Message();
								message.what = 118;
								mHandler.sendMessage(message);
							}
							break;
						/*播放*/
						case 2:
							delAudioBtn.setVisibility(View.INVISIBLE);
							audioInstructionsText.setVisibility(View.GONE);
							isOK = false;
							if(audioFile != null){
								// Playback reuses timeSecond as its length: mTimeSecond counts up
								// to it, sending 131 to show the seconds left and 132 once it is
								// reached.
								mTimeSecond = 0;
								imageAudio.setBackgroundResource(R.drawable.com_bt_stop);
								imageAudio.setText(getResources().getString(R.string.play_audio));
								imageAudio.setTextColor(getResources().getColor(R.color.text_yellow));
								audioState = 3;
								// Any earlier player is released before a new one is made, so only
								// one player holds the file at a time.
								if(mediaPlayer != null){
									mediaPlayer.release();
								}
								mediaPlayer = new MediaPlayer();
																								
								//计时器
								t = new Timer();
					            tk = new TimerTask(){
								public void run(){
									if(mTimeSecond >= timeSecond){
											Message message = new Message();
											message.what = 132;
											mHandler.sendMessage(message);
										}else{
											mTimeSecond++;
											Message message = new Message();
											message.what = 131;
											mHandler.sendMessage(message);
										}
									}
								};
								t.schedule(tk, 1000, 1000);
								
								mediaPlayer.setDataSource(audioFile.getAbsolutePath());
								// When playback ends on its own, the button goes back to play mode
								// with state 2; the playback timer keeps ticking until its own 132
								// cancels it.
								mediaPlayer.setOnCompletionListener(new  OnCompletionListener() {
				                    @Override
				                    public void onCompletion(MediaPlayer mp) {
				                    	delAudioBtn.setVisibility(View.VISIBLE);
				                    	audioTimeText.setText(timeSecond+"秒");
				                    	audioState = 2;
				                    	mediaPlayer.stop();//播放完毕，停止播放音乐
				                    	imageAudio.setBackgroundResource(R.drawable.com_bt_play);
				                    	imageAudio.setText(getResources().getString(R.string.audio));
				    					imageAudio.setTextColor(getResources().getColor(R.color.text_yellow_deep));
				                    }
				                });
								mediaPlayer.prepare();
								mediaPlayer.start();
							}
							break;
						/*停止播放*/
						case 3:
							// Stopping playback early sends 132 to cancel the playback timer and
							// reset the label, then stops the player; the next play releases it
							// and builds a fresh one.
							delAudioBtn.setVisibility(View.VISIBLE);
							audioInstructionsText.setVisibility(View.GONE);
							isOK = true;
							if(mediaPlayer != null){
								Message message = new Message();
								message.what = 132;
								mHandler.sendMessage(message);
								
								imageAudio.setBackgroundResource(R.drawable.com_bt_play);
								imageAudio.setText(getResources().getString(R.string.audio));
								imageAudio.setTextColor(getResources().getColor(R.color.text_yellow_deep));
								audioState = 2;
								audioTimeText.setText(timeSecond+"秒");
								mediaPlayer.stop();//停止播放
							}
							break;
					}
				}catch(Exception e){
					e.printStackTrace();
					// A failure while recording resets the recorder so it can be configured again
					// and returns to state 0; a failure while playing cancels the playback timer
					// and returns to state 2. In every case sending is allowed again.
					if(audioState == 1){
						mediaRecorder.reset();
						audioFile = null;
						audioState = 0;
						imageAudio.setBackgroundResource(R.drawable.com_bt_record);
						imageAudio.setText(getResources().getString(R.string.record_audio));
					}else if(audioState == 3){
						if(t != null)
							t.cancel();
						audioState = 2;
						delAudioBtn.setVisibility(View.VISIBLE);
						imageAudio.setBackgroundResource(R.drawable.com_bt_play);
						imageAudio.setText(getResources().getString(R.string.audio));
					}
					isOK = true;
				}
			}
		});
		commentContent.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text box closes any open panel and asks for the keyboard; returning
				// false lets the EditText handle the touch as usual.
				layoutOperation(5);
				return false;
			}
		});
		
		atBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				layoutOperation(0);
				// The caret is captured before the editor is hidden, so the mention is inserted
				// where the user was typing.
				focusIndex = commentContent.getSelectionStart();
				atInput.setText("");
				// The field gets "@" followed by a five-character placeholder; selecting
				// characters 1 to 6 highlights only the placeholder, so typing replaces it and
				// keeps the @.
				atInput.append("@请输入昵称");
				atInput.setSelection(6);
				atInput.setSelection(1,6);
		        atInput.setHighlightColor(getResources().getColor(R.color.yellow));
		        atLayout.setVisibility(View.VISIBLE);
		        wholeLayout.setVisibility(View.GONE);
		        
		        // A mention list already loaded is reused; otherwise message 115 requests it from
		        // the server.
		        if(atList != null && atList.size() != 0){
		        	atAdapter = new AtListAdapter(ActivitiesCommentActivity.this,atList);
		        	atListView.setAdapter(atAdapter);
		        }else{
		        	Message msg = new Message();
					msg.what = 115;
					mHandler.sendMessage(msg);
		        }
		        
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(atInput, 0);
			
			}
		});
		atInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String atInputStr = atInput.getText().toString();
				// If the text got shorter than the stored position, the current caret is used
				// instead, so substring cannot run past the end.
				if(focusIndex > commentContent.getText().toString().length()){
					focusIndex = commentContent.getSelectionStart();
				}
				// Example: text "hi there", focusIndex 2 and input "@Amy" give "hi@Amy  there",
				// because a space is added after the mention and the rest keeps its own leading
				// space.
				String allContent = commentContent.getText().toString().substring(0,focusIndex)+atInputStr+" "+commentContent.getText().toString().substring(focusIndex);
				SpannableString spannable = new SpannableString(allContent);
				// Rebuilding the string drops the image spans, so bracketed names of 1 to 4 CJK or
				// alphanumeric characters are turned back into emoticon images.
				spannable = ExpressionUtil.decorateFaceInStr(spannable, ExpressionUtil.getStartAndEndIndex(allContent, Pattern.compile("\\[[一-龥a-zA-Z0-9]{1,4}\\]")), getResources());
				commentContent.setText(spannable);
				atLayout.setVisibility(View.GONE);
				wholeLayout.setVisibility(View.VISIBLE);
				commentContent.setFocusable(true);
				if(commentContent.getText().toString().length() > 0){
					commentContent.setSelection(commentContent.getText().toString().length());
				}
			}
		});
		
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every @ is stripped from the query before AtSearchActivity opens; the name
				// chosen there comes back through onActivityResult with request code 117.
				String key = atInput.getText().toString().replace("@", "").trim();
				Intent intent = new Intent(ActivitiesCommentActivity.this,AtSearchActivity.class);
				intent.putExtra("key", key);
				startActivityForResult(intent, 117);
				overridePendingTransition(R.anim.translate_start, R.anim.translate_close);
			}
		});
		
		atListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Uses the adapter currently shown, which may be a filtered list, so the position
				// matches the visible rows; the mention is then inserted the same way as a click
				// on atInput.
				atInput.setText("@" + atAdapter.getAtName(position));
				String atInputStr = atInput.getText().toString();
				if(focusIndex > commentContent.getText().toString().length()){
					focusIndex = commentContent.getSelectionStart();
				}
				String allContent = commentContent.getText().toString().substring(0,focusIndex)+atInputStr+" "+commentContent.getText().toString().substring(focusIndex);
				SpannableString spannable = new SpannableString(allContent);
				spannable = ExpressionUtil.decorateFaceInStr(spannable, ExpressionUtil.getStartAndEndIndex(allContent, Pattern.compile("\\[[一-龥a-zA-Z0-9]{1,4}\\]")), getResources());
				commentContent.setText(spannable);
				atLayout.setVisibility(View.GONE);
				wholeLayout.setVisibility(View.VISIBLE);
				commentContent.setFocusable(true);
				if(commentContent.getText().toString().length() > 0){
					commentContent.setSelection(commentContent.getText().toString().length());
				}
			}
		});
		
		atInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	
				// Filters the cached mentions by substring of the user name and rebuilds the
				// adapter on every keystroke. Example: query "an" keeps "Dan" and "Anna" only if
				// "an" appears with that case. A non-empty query also shows the server search
				// button.
				String atSearch = atInput.getText().toString().replace("@", "").trim();
				if(atSearch.length() != 0){		
					List<AtListEntity> searchAt = new ArrayList<AtListEntity>();
					int size = atList.size();
					for(int i = 0; i < size; i++){
						if(atList.get(i).getNameUser().contains(atSearch)){
							searchAt.add(atList.get(i));
						}
					}
					atListView.setAdapter(null);
					atAdapter = new AtListAdapter(ActivitiesCommentActivity.this, searchAt);
					search.setVisibility(View.VISIBLE);
				}else{
					atListView.setAdapter(null);
					atAdapter = new AtListAdapter(ActivitiesCommentActivity.this, atList);
					search.setVisibility(View.GONE);
				}
				atListView.setAdapter(atAdapter);	
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field entirely closes the @ panel and returns to the editor with
				// the caret at the end.
				if(atInput.getText().toString().length() == 0){
					atLayout.setVisibility(View.GONE);
					wholeLayout.setVisibility(View.VISIBLE);
					commentContent.setFocusable(true);
					if(commentContent.getText().toString().length() > 0){
						commentContent.setSelection(commentContent.getText().toString().length());
					}
				}
				
			}
			
		});
		
		atInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The Done key inserts the mention like a click on the field; returning true
				// consumes every editor action, including ones other than Done.
				switch(actionId){
					case EditorInfo.IME_ACTION_DONE:
						String atInputStr = atInput.getText().toString();
						if(focusIndex > commentContent.getText().toString().length()){
							focusIndex = commentContent.getSelectionStart();
						}
						String allContent = commentContent.getText().toString().substring(0,focusIndex)+atInputStr+" "+commentContent.getText().toString().substring(focusIndex);
						SpannableString spannable = new SpannableString(allContent);
						spannable = ExpressionUtil.decorateFaceInStr(spannable, ExpressionUtil.getStartAndEndIndex(allContent, Pattern.compile("\\[[一-龥a-zA-Z0-9]{1,4}\\]")), getResources());
						commentContent.setText(spannable);
						atLayout.setVisibility(View.GONE);
						wholeLayout.setVisibility(View.VISIBLE);
						commentContent.setFocusable(true);
						if(commentContent.getText().toString().length() > 0){
							commentContent.setSelection(commentContent.getText().toString().length());
						}
						break;
					default:
						break;
    			}
				return true;
			}
			
		});
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The draft counts as empty when there is no image path, no text and no recording
			// file; in that case the screen closes with result "0" without asking. Otherwise
			// dialog 5 asks for confirmation and the key is consumed.
			if(!ManyUtils.isNotEmpty(strImgPath)&&!ManyUtils.isNotEmpty(commentContent.getText().toString())&&(audioFile == null || audioFile.getPath().length() <= 0)){
				Intent in = new Intent();
				in.putExtra("movementCommentResult", "0");
				setResult(RESULT_OK, in);
				finish();
			}else{
				showDialog(5);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	 /**
     * 重新显示
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is cleared first so the photo is removed only once per request.
        if(isRemovePhoto){
            isRemovePhoto = false;
            strImgPath = "";
            imageView.setImageResource(R.drawable.com_addpicture_normal);
            delImgBtn.setVisibility(View.INVISIBLE);
            upPhotoNum();
        }
    }
    
    private void layoutOperation(int index){
    	// Codes below 5 hide the keyboard; 5 shows it, and 6 only closes the panels.
    	if(index < 5){//非显示键盘操作时先隐藏输入法
    		im.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
    	}
    	
    	expressionBtn.setSelected(false);
    	photoBtn.setSelected(false);
    	audioBtn.setSelected(false);
    	expressionLayout.setVisibility(View.GONE);
    	audioLayout.setVisibility(View.GONE);
    	photoLayout.setVisibility(View.GONE);
    	
    	// isExpression is true only after code 1; the emoticon button reads it to decide between
    	// opening and closing.
    	isExpression = false;
    	switch(index){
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
    		case 5:
    			im.showSoftInput(commentContent, InputMethodManager.SHOW_IMPLICIT);
    		break;
    	}
    }
    
    /**监听Handler传递过来的消息*/
	Handler mHandler = new Handler()
	{
			
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Timer threads and upload callbacks reach the UI through these codes: 120 and 119
			// start uploads, 118 ends a recording, 130 and 131 refresh countdowns, 117 sends the
			// comment, 132 ends playback, and 115 fetches mentions.
			switch (msg.what)
			{
				//图片上传图像
				case 120:
					sendPhoto();
					break;
				//音频文件上传
				case 119:
					sendAudio();
					break;
				//录音结束
				case 118:
					// Ends a recording whether it was triggered by the limit or by the stop
					// button; a RuntimeException from stop, which can occur for example when stop
					// is called right after start, is only logged.
					isOK = true;
					if(timer != null)
						timer.cancel();
					if(audioFile != null && mediaRecorder != null){
						try {
							mediaRecorder.stop();
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
					imageAudio.setBackgroundResource(R.drawable.com_bt_play);
					imageAudio.setText(getResources().getString(R.string.audio));
					imageAudio.setTextColor(getResources().getColor(R.color.text_yellow_deep));
					// Clamps the shown length to the limit, so a counter that ran past 30 with a
					// 30-second limit still reads 30.
					if(timeSecond > audioTime){
						timeSecond = audioTime;
					}
					audioTimeText.setText(timeSecond+"秒");
					audioState = 2;
					delAudioBtn.setVisibility(View.VISIBLE);
					audioInstructionsText.setVisibility(View.INVISIBLE);
					break;
				case 130:
					isOK = false;
					audioTimeText.setText("录音中，"+(audioTime - timeSecond)+"秒");
					break;
				case 131:
					isOK = false;
					audioTimeText.setText("播放中，"+(timeSecond - mTimeSecond)+"秒");
					break;
				case 117:
					// Reached after each upload completes, and once directly when there is nothing
					// to upload. With both a photo and a recording, the first completion finds one
					// flag still false and does nothing; the second one posts.
					if(isSendPhoto && isSendAudio){
						AjaxParams params = new AjaxParams();
						LogUtil.getLogger().d("idPost : " + idPost + " idActivity : " +
								idActivity + "idSubject" + idSubject +
								" commentContent: " + commentContent.getText().toString());
						// The post id is sent under whatever key idName holds, so the caller
						// decides which field it fills.
						params.put(idName, idPost);
						params.put("idActivity", idActivity);
						params.put("idSubject", idSubject);
						// Optional fields are added only when non-empty, so a voice-only comment
						// carries no comments parameter.
						if(commentContent.getText().toString().length() > 0){
							params.put("comments", commentContent.getText().toString());
						}
						if(imageId.length() > 0){
							params.put("poster", imageId);
						}
						if(audioId.length() > 0){
							params.put("audio", audioId);
						}
						if(idComments != null && idComments.length() > 0){
							params.put("idComments", idComments);
						}
						if(idActComment != null && idActComment.length() > 0){
							params.put("idActComment", idActComment);
						}
						if(idComment != null && idComment.length() > 0){
							params.put("idComment", idComment);
						}
						params.put("isPubLocation", isPubLocation);
						params.put("nameLocation", Constants.NOW_ADDRESS);
						params.put("longitude", String.valueOf(Constants.LONGITUDE));
						params.put("latitude", String.valueOf(Constants.LATITUDE));
						// The checkbox state is sent as "1" or "0" and saved again after a
						// successful post.
						if(isShareBox.isChecked()){
							params.put("isShareToFeed", "1");
						}else{
							params.put("isShareToFeed", "0");
						}
						// Logged-in users post directly; otherwise ManyUtils.toLoginActivity
						// receives the prepared parameters together with the request URL and this
						// screen's HTTP callback.
						if(ManyUtils.isLogin(shre)){
							ActivitiesCommentActivity.this.post(requestUrl, params);
						}else{
							ManyUtils.toLoginActivity(params,ActivitiesCommentActivity.this,ActivitiesCommentActivity.class, true,requestUrl,getHttpCallback());
						}
					}
					break;
				case 132:
					isOK = true;
					// Cancels the playback timer so the repeated 132 ticks stop.
					if(t != null)
						t.cancel();
					audioTimeText.setText(timeSecond+"秒");
					//无break，继续执行115
				case 115:
					// The URL is stored in atFindUrl so onHttpRequestSuccess can recognise the
					// reply by comparing URLs.
					atFindUrl = "/sid/atService/vid/atFind?key=" + key;
					get(atFindUrl);
					break;
			}
		}
    };
    
    TextWatcher tw = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows 500 minus ManyUtils.count of the text, so a count of 480 shows 20 and the
			// figure goes negative past the limit; sending is refused when the count exceeds 500.
			delContent.setText(String.valueOf(500 - ManyUtils.count(commentContent.getText().toString())));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
    
    /***删除回复内容按钮***/
	View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dialog 0 asks before clearing the text.
			showDialog(0);
		}
	};
	
    /***提交回复按钮***/
	private View.OnClickListener rightBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {	
			im.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
			// While a recording or playback is running, a click here does nothing except hide the
			// keyboard.
			if(isOK){
				if(audioState == 1){
					Constants.showShortToast(ActivitiesCommentActivity.this, "正在录音……，请在录音结束后再评论");
				}else{
					// Checks run in order: first the length limit, then an empty draft with no
					// text, photo or recording, and only then the upload and send steps.
					if(ManyUtils.count(commentContent.getText().toString())>500){
						Constants.showShortToast(ActivitiesCommentActivity.this, "您输入的内容超过500字");
					}else if(!ManyUtils.isNotEmpty(strImgPath) && !ManyUtils.isNotEmpty(commentContent.getText().toString())&&(audioFile == null || audioFile.getPath().length() <= 0)){
						Constants.showLongToast(ActivitiesCommentActivity.this, "您还没有输入任何内容");
					}else{
						// Each attachment clears its flag before its upload message, so message
						// 117 waits for all uploads. Example: with a photo only, isSendPhoto
						// becomes false, 120 uploads it, and sendFile sets the flag back and sends
						// 117, which posts. With no attachments both flags stay true, and 117 is
						// sent here directly.
						if(strImgPath.length() > 0){
							base.showProgressDialog(ActivitiesCommentActivity.this);
							isSendPhoto = false;
							Message msg = new Message();
							msg.what  = 120;
							mHandler.sendMessage(msg);
						}
						if(audioFile != null && audioFile.getPath().length() > 0){
							base.showProgressDialog(ActivitiesCommentActivity.this);
							isSendAudio = false;
							Message msg = new Message();
							msg.what = 119;
							mHandler.sendMessage(msg);
						}
						if(isSendPhoto && isSendAudio){
							base.showProgressDialog(ActivitiesCommentActivity.this);
							Message msg = new Message();
							msg.what = 117;
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		}
	};

	/***返回按钮***/
	View.OnClickListener leftBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same empty-draft rule as the back key: an empty draft closes with result "0",
			// anything else asks through dialog 5.
			if(!ManyUtils.isNotEmpty(strImgPath)&&!ManyUtils.isNotEmpty(commentContent.getText().toString())&&(audioFile == null || audioFile.getPath().length() <= 0)){
				im.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
				Intent in = new Intent();
				in.putExtra("movementCommentResult", "0");
				setResult(RESULT_OK, in);
				finish();
			}else{
				showDialog(5);
			}
		}
	};
	
	/***表情操作***/
	OnClickListener expressionClick = new OnClickListener() {
		public void onClick(View v) {
			InputMethodManager im = (InputMethodManager) commentContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(commentContent.getWindowToken(),0); // 隐藏键盘
		}
	};
	OnClickListener imageClick = new OnClickListener() {
		public void onClick(View v) {
			viewPager.setVisibility(View.GONE);
		}
	};
	
	//表情列表
	AdapterView.OnItemClickListener exprossionClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Grids hold 24 items per page, so position 3 on page 1 maps to list index 27; the
			// drawable id is then turned into its face name.
			String drawableId = (String) expressionList.get(curPage * 24 + position).get("drawableId");
			String expressionStr = ExpressionUtil.drawableIdToFaceName.get(drawableId);
			expressionStr = "["+expressionStr+"]";
			// The bracketed face name is inserted at the caret and the whole text is redecorated;
			// the caret then moves to the end.
			String allContent = commentContent.getText().toString().substring(0, commentContent.getSelectionStart()) + expressionStr + commentContent.getText().toString().substring(commentContent.getSelectionStart());
			SpannableString spannable = new SpannableString(allContent);
			spannable = ExpressionUtil.decorateFaceInStr(spannable, ExpressionUtil.getStartAndEndIndex(allContent, Pattern.compile("\\[[一-龥a-zA-Z0-9]{1,4}\\]")), getResources());
			commentContent.setText(spannable);
			if(spannable.length() > 0){
				commentContent.setSelection(spannable.length());
			}
		}
	};
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Ids passed to showDialog: 0 confirms clearing the text, and 5 confirms leaving without
		// sending and returns "0"; any other id goes to the superclass.
		switch(id){
			case 0: 
		    	dialog = new AlertDialog.Builder(ActivitiesCommentActivity.this)
				.setMessage(getString(R.string.delHint)).setPositiveButton(
					getString(R.string.dialog_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							commentContent.setText("");
						}
					})
				.setNegativeButton(getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create(); 
		    	break;
			case 5: 
		    	dialog = new AlertDialog.Builder(ActivitiesCommentActivity.this)
				.setMessage(getString(R.string.giveupEdit)).setPositiveButton(
					getString(R.string.dialog_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							im.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
							Intent in = new Intent();
							in.putExtra("movementCommentResult", "0");
							setResult(RESULT_OK, in);
							finish();
						}
					})
				.setNegativeButton(getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create(); 
		    	break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog; 
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case 2:	// 拍照后
				if(resultCode == RESULT_OK){
					if(Constants.strImgPath != null){
						try {
							// The camera path is read again from preferences, and a new timestamp
							// name ending in .jpg is made for the load; notifyLoadFinished later
							// points strImgPath at that name under MOBILE_TEMP_IMAGE_PATH.
							Constants.strImgPath = PreferencesUtil.getImgPath(shre);
							LogUtil.getLogger().d("Constants.strImgPath="+Constants.strImgPath+ "=============fileName="+fileName+"=======Constants.MOBILE_TEMP_IMAGE_PATH="+Constants.MOBILE_TEMP_IMAGE_PATH);
							fileName = Constants.strImgPath.replace(Constants.MOBILE_TEMP_IMAGE_PATH, "");
							SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
							Date curDate = new Date(System.currentTimeMillis());
							fileName = formatter.format(curDate)+".jpg";
							LogUtil.getLogger().d("--Constants.strImgPath ="+Constants.strImgPath );
							loadAsync(fileName, Constants.strImgPath, imageView);
							strImgPath = Constants.strImgPath;
							delImgBtn.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					upPhotoNum();
				}
				break;
			case 3:	// 相册
				if(resultCode == RESULT_OK){
					// Resolves the picked content URI to a file path through the MediaStore DATA
					// column; a missing cursor or row keeps the previous path, and a null column
					// value becomes empty.
					Uri uriImage = data.getData();
					LogUtil.getLogger().d("uri="+uriImage.toString());
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr.query(uriImage, null, null, null, null);
					if (cursor != null && cursor.moveToNext()) {
						int columnIndex = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						strImgPath = cursor.getString(columnIndex);
					}
					if(cursor!=null)cursor.close();
					if(strImgPath == null){
						strImgPath = "";
					}
					
					if(strImgPath.length() > 0){
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
						Date curDate = new Date(System.currentTimeMillis());
						// Unlike the camera case, this name has no .jpg ending; sendPhoto adds it
						// before uploading.
						fileName = formatter.format(curDate);
						try {
							LogUtil.getLogger().d("---strImgPath="+strImgPath);
							loadAsync(fileName, strImgPath, imageView);
							LogUtil.getLogger().d("---strImgPath="+strImgPath);
							delImgBtn.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}					
					}
					
					upPhotoNum();
				}
				break;
			case 116:	// 表情
				if(RESULT_OK == resultCode){
					String expres = data.getStringExtra("express");
					// Emoticon text from the picker is appended at the end rather than at the
					// caret.
					String allContent = commentContent.getText().toString() + expres;
					SpannableString spannable = new SpannableString(allContent);
					spannable = ExpressionUtil.decorateFaceInStr(spannable, ExpressionUtil.getStartAndEndIndex(allContent, Pattern.compile("\\[[一-龥a-zA-Z0-9]{1,4}\\]")), getResources(),this);
					commentContent.setText(spannable);
					if(spannable.length() > 0){
						commentContent.setSelection(spannable.length());
					}
				}
				break;
			case 117:	// @搜索
				// Clears the lookup key so the next 115 request is built without the previous
				// query.
				key = "";
				if(data != null){
					String atName = data.getStringExtra("atName") == null ? "" : data.getStringExtra("atName");
					if(atName.length() > 0){
						// The chosen name is appended to the end of the text, not inserted at
						// focusIndex.
						commentContent.append("@"+atName+" ");
						atLayout.setVisibility(View.GONE);
						wholeLayout.setVisibility(View.VISIBLE);
						commentContent.setFocusable(true);
					}
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void notifyLoadFinished(ImageView view, Bitmap bitmap, File file) {
		switch(view.getId()){
			case R.id.user_img:
				// After the image view loads, the upload path becomes the copy under
				// MOBILE_TEMP_IMAGE_PATH named by fileName, replacing the camera or gallery source
				// path.
				strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH + fileName;
				break;
		}
	}
	
	
	//添加表情展示视图
    public void addExprossionView(){
    	
    	ArrayList<View> mViews = new ArrayList<View>();
    	eu = new ExpressionUtil();
    	expressionList = eu.buildExpressionsList(this); // 装载所有表情列表
    	
    	// Rounds the page count up, so 48 emoticons make 2 pages and 50 make 3.
    	if(expressionList.size() % 24 == 0){
    		PageCount = expressionList.size() / 24;
    	}else{
    		PageCount = expressionList.size() / 24 + 1;
    	}
        
    	// The dot indicator is drawn up front only when there is more than one page.
    	if(PageCount > 1){
        	setCurPage(0);
        }
        
        for (int i = 0; i < PageCount; i++) {
			expressionGrid = new GridView(this);
			// Each grid receives the whole list together with its page index i, and every grid
			// shares exprossionClick, which relies on curPage to find the item.
			expressionAdapter = new ExprossionAdapter(this, expressionList, i);
			expressionGrid.setAdapter(expressionAdapter);
			expressionGrid.setPadding(0, ScreenUtil.dip2px(this, 17), 0, 0);
			
			//设置表情初始配置
			expressionGrid.setNumColumns(8);
			expressionGrid.setHorizontalSpacing(ScreenUtil.dip2px(this, 4));
			expressionGrid.setVerticalSpacing(ScreenUtil.dip2px(this, 10));
			expressionGrid.setOnItemClickListener(exprossionClick);
			
			mViews.add(expressionGrid);
		}
        
        ExpressionAdapter mAdapter = new ExpressionAdapter(mViews);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// curPage has to follow the swipe, or a tap on a later page would insert an
				// emoticon from the wrong page.
				curPage = index;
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
    
    public void setCurPage(int page) {
		// Rebuilds the indicator from scratch: one dot per page, with an id equal to its index,
		// and only the dot matching page highlighted.
		commendExprossionPageSelect.removeAllViews();
		for (int i = 0; i < PageCount; i++) {
			ImageView imgCur = new ImageView(this);

			imgCur.setMaxHeight(ScreenUtil.dip2px(this, 6));
			imgCur.setMaxWidth(ScreenUtil.dip2px(this, 6));
			imgCur.setImageResource(R.drawable.expression_dot_normal);

			imgCur.setPadding(ScreenUtil.dip2px(this, 6),0, ScreenUtil.dip2px(this, 6), 0);
			imgCur.setId(i);
			
			if(imgCur.getId() == page)
				imgCur.setImageResource(R.drawable.expression_dot_select);
			commendExprossionPageSelect.addView(imgCur);
		}
	}
    
    
    /**
     * 发送图片到服务器进行处理
     */
	public void sendPhoto() {
		// Forces a .jpg ending: a gallery name without an extension gains one, and a path that
		// would end in .jpg.jpg is collapsed back to a single .jpg.
		if(!strImgPath.endsWith(".jpg")){
			strImgPath += ".jpg";
		}
		if(strImgPath.endsWith(".jpg.jpg")){
			strImgPath = strImgPath.replaceAll(".jpg.jpg", ".jpg");
		}
		
		try {
			AjaxParams params = new AjaxParams();
			params.put("img", new File(strImgPath));
			// The path is passed as the tag of the upload; it comes back as obj in
			// onHttpRequestSuccess, where it tells the photo upload from the audio one.
			postObj(strImgPath, ManyUtils.getUploadFileUrl("post"), params);
		} catch (Exception e) {
			// A failure closes the progress dialog, but isSendPhoto stays false, so the comment is
			// not posted.
			e.printStackTrace();
			base.dismissProgressDialog();
		}
	}
 
	public void sendAudio(){
		try{
			AjaxParams params = new AjaxParams();
			// Audio goes to the same upload URL under the same "img" field; only the tag path
			// differs from the photo upload.
			params.put("img", audioFile);
			postObj(audioFile.getPath(),ManyUtils.getUploadFileUrl("post"), params);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		try {
			// Releases the player and the recorder that the activity owns; nulling them afterwards
			// keeps these released objects from being used again.
			if(mediaPlayer != null){
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

    @Override
    protected void onHttpRequestSuccess(Object obj, String url, String state, String msgStr, String data,String msg) {
    	super.onHttpRequestSuccess(obj, url, state, msgStr, data, msg);
    	
    	// Replies are told apart by request URL: the mention lookup, the comment post, or a file
    	// upload.
    	if(url.equals(atFindUrl)){
    		getAtFindList(state, data);
    	} else if(url.equals(requestUrl)){	//活动详情-评论
			commendResult(msg, state);
		} else if(url.equals(ManyUtils.getUploadFileUrl("post"))){
			// obj is the tag given to postObj; a match with strImgPath marks the photo upload, and
			// any other tag is treated as audio.
			String path = obj.toString();
			if(path.equals(strImgPath)){
				sendFile(state,  msg, "image", data);
			}else{
				sendFile(state,  msg, "audio", data);
			}
		}
    }

	/**
	 * 上传文件的回调
	 * @param state
	 * @param msg
	 */
	private void sendFile(String state, String msg, Object obj, String data) {
		// On state "1", data is parsed as a JSON array, and the first element's fileId becomes the
		// attachment id; any other state closes the progress dialog and leaves that upload flag
		// false, so the comment is not posted.
		if("1".equals(state)){
			try {
				JSONObject json = new JSONArray(data).getJSONObject(0);
				String type = obj.toString();
				LogUtil.getLogger().d("--------sendFile---------type=="+type);
				if(type.equals("image")){
					isSendPhoto = true;
					imageId = json.isNull("fileId") ? "" : json.getString("fileId");
				} else if(type.equals("audio")){
					audioId = json.isNull("fileId") ? "" : json.getString("fileId");
					isSendAudio = true;
				}
				Message msgs = new Message();
				msgs.what = 117;
				mHandler.sendMessage(msgs);
			} catch (JSONException e) {
				// A parse failure is only logged, so the flag stays false and message 117 is not
				// sent.
				e.printStackTrace();
			}
		}else{
			base.dismissProgressDialog();
		}
	}

	/**
	 * http回调
	 * @param msg httpclient返回的消息
	 * @param state httpclient返回的状态
	 */
	private void commendResult(String msg, String state) {
		LogUtil.getLogger().d("msg : " + msg);
		// The server message is always shown; only state "1" counts as success and closes the
		// screen.
		base.dismissProgressDialog();
		Constants.showShortToast(ActivitiesCommentActivity.this, msg);
		if("1".equals(state)){
			// On success the share choice is saved for the next comment screen, and the static
			// refresh flags of two other screens are set before returning "1".
			Constants.COMMENT_NO ++;
			Editor edit = shre.edit(); // 获取编辑器
			if (isShareBox.isChecked()) {
				edit.putString("last_share_is_true", "1");
			} else {
				edit.putString("last_share_is_true", "0");
			}
			edit.commit();
			DynamicDetailsForListActivity.isRequestAgain = true;
			SelectedTopicActivity.isRefreshAgain = true;				//优选贴点评后刷新主题详情列表
			Intent in = new Intent();
			in.putExtra("movementCommentResult", "1");
			setResult(RESULT_OK, in);
			finish();
		}
	}

	private void getAtFindList(String state, String data) {
		try{
			// Replaces the cached mention list with the "list" array of the reply and rebinds the
			// list view; a failure is only logged and keeps the old list.
			if("1".equals(state)){			
				JSONObject json = new JSONObject(data);
				atList = AtListEntity.getAllAtList(json, "list");
				atAdapter = new AtListAdapter(this, atList);
				atListView.setAdapter(atAdapter);				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void upPhotoNum(){
		// At most one photo can be attached, so the badge shows 1 or is hidden.
		photoNum = 0;
		if(strImgPath.length() > 0)
			photoNum++;
		if(photoNum > 0){
			photoNumText.setVisibility(View.VISIBLE);
			photoNumText.setText(String.valueOf(photoNum));
		}else{
			photoNumText.setVisibility(View.INVISIBLE);
		}
	}
}
