/*
 * Runs a one-to-one chat screen: it loads the conversation from a local store, can fall back to a
 * server fetch, shows the messages in a pull-to-refresh list, and sends text, photos and voice
 * clips. Local-store calls are asynchronous and return through DataTransmitResponse keyed by a
 * request id, which hands work to mHandler by message code so views are touched on the UI thread.
 * Text is broadcast to a chat service and confirmed by a send-result broadcast, while photos and
 * voice clips are uploaded first and rebroadcast with the server file path once the upload
 * answers. The millisecond time stamped on each outgoing message is the key that ties every later
 * result back to its list row. The static userFtle and the application's talk token are shared
 * with other screens, so the token is set on entry and cleared on exit.
 */
package com.solrifen.njau.activity.friends;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.solrifen.njau.activity.entity.FriendTalkListEntity;
import com.solrifen.njau.activity.entity.FriendTalkMsgEntity;
import com.solrifen.njau.activity.entity.PaperFlyEntity;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.activity.entity.UserEntity;
import com.solrifen.njau.activity.friends.paperplane.ArrivePaperPlaneActivity;
import com.solrifen.njau.common.activity.GalleryActivity;
import com.solrifen.njau.common.activity.ImageUploadActivity;
import com.solrifen.njau.common.data.chat.ChatListHeadEntity;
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
 * Extends the image-upload base activity, which supplies the camera, gallery, upload, HTTP and
 * image-loader helpers used here, and implements DataTransmit so that local-store queries can call
 * back into DataTransmitResponse.
 */
public class FriendTalkForListActivity extends ImageUploadActivity implements DataTransmit {

	/**
	 * Holds the signed-in user's own profile (name, icon, sex, certification URL) for drawing
	 * right-hand rows. Being static, it outlives the activity; onCreate discards it when its code
	 * no longer matches the talk token and then refills it from the application.
	 */
	public static FriendTalkListEntity userFtle = new FriendTalkListEntity();

	/**
	 * The other party of this chat, built from intent extras in onCreate and later patched by
	 * profile responses and by incoming messages.
	 */
	private FriendTalkListEntity friendTalkEntity;
	BaseApplication base;
	/**
	 * Last result returned by a local-store query; the delete flag it carries decides whether a
	 * server fetch is tried when the store is empty.
	 */
	private LocalDataEntity ftle;
	/**
	 * The page of messages most recently loaded, either from the local store or from the server;
	 * addView and the pull-down handler merge it into the adapter.
	 */
	private List<FriendTalkMsgEntity> ftme;
	private PullToRefreshListView refreshList;
	private ListView talkList;
	private Button leftBtn, rightBtn;
	private TextView middleText, middleTextView;
	private Dialog accuseDialog;
	private Button expressionBtn, cameraBtn, photoBtn, recordBtn, optionBtn,
			submitBtn, audioBtn;
	private EditText msgEdit;
	private RelativeLayout optionLayout, inputLayout, middleLayout,
			expressionLayout;
	private ViewPager viewPager;
	private ImageView middleImage;
	private List<Map<String, Object>> expressionList;
	private ExprossionAdapter expressionAdapter;
	private ExpressionUtil eu;
	private GridView expressionGrid;
	private LAdapter lAdapter;
	private TimerTask timeTask;
	private Timer timer;

	/**
	 * Adapter position of the row whose resend button was tapped; -1 means no resend is pending
	 * when dialog 8 is confirmed.
	 */
	private int againSendIndex = -1;
	/**
	 * Input panel state used by optionClick: 0 plain text input, 1 option panel open, 2 voice
	 * input shown, 3 expression panel open.
	 */
	private int optionIndex = 0;
	/**
	 * Current expression page; the grid's item click multiplies it by 24 to find the absolute
	 * expression index.
	 */
	private int curPage = 0;
	/**
	 * Number of expression pages, computed in addExprossionView by rounding the expression count
	 * up to whole pages of 24.
	 */
	private int PageCount = 0;
	private LinearLayout commendExprossionPageSelect;
	private AnimationDrawable animationDrawable;
	private ChatListHeadEntity che;
	private MediaRecorder mediaRecorder = null;
	private File audioFile = null;
	private String strImgPath = "";

	private MessageReceiver mr = new MessageReceiver();

	private String noNet = "暂时无网络";
	private InputMethodManager im = null;
	private SharedPreferences share;
	/**
	 * 1 while the soft keyboard is believed to be open because the input box was tapped, 0
	 * otherwise; it decides whether opening the expression panel hides the keyboard first.
	 */
	private int keyFlag = 0;
	private SendMsgIsOkReceiver smior = new SendMsgIsOkReceiver();
	/**
	 * Type of the last message passed to sendMsg (1 text, 2 image, 3 voice); the send-result
	 * receiver uses it to clear the input box or re-enable auto-scroll.
	 */
	private int msgType = 0;
	/**
	 * Becomes true once a local page comes back with fewer than 20 messages or empty, after which
	 * pull-down stops querying and just ends the refresh.
	 */
	private boolean noDate = false;
	/**
	 * Set once the server chat list has answered, so that handler code 33 never starts a second
	 * server fetch for an empty conversation.
	 */
	private boolean isGet = false;
	/**
	 * Adapter index chosen by a long press; the header row of the pull-to-refresh list takes
	 * position 0, so this is the tapped position minus one.
	 */
	private int delIndex = -1;
	/**
	 * Seconds left in the current recording, counted down once per second by the timer task; its
	 * gap from mAudioTime is the clip length.
	 */
	private int audioTime = 30;
	/**
	 * Maximum recording length in seconds, 30 unless the stored record settings give another
	 * value; audioTime is reset to it after each clip is sent.
	 */
	private int mAudioTime = 30;
	/**
	 * False only while a paper-plane comment (extension type "1") is pending; the next sendMsg
	 * attaches the extension fields and sets it back to true, so just the first message carries
	 * them.
	 */
	private boolean isCommendPaper = true;
	private String extensionType = "", extensionId = "", extensionContent = "",
			extensionTime = "";
	private String paperPlaneSortTime = "";
	private int paperId = 0;
	/**
	 * True from the moment a voice clip is handed to sendMsg until its upload answers, so the
	 * release of the record button does not stop the recorder or send the same clip twice.
	 */
	private boolean isSend = false;
	String copyMsg = "";

	/**
	 * Path of the server chat-history request, stored so onHttpRequestSuccess can tell that
	 * response apart by comparing URLs.
	 */
	String getChatListUrl = "";

	/**
	 * Set from the FROM_PUSH intent extra; when true the activity shows its own progress dialog
	 * and never fetches history from the server.
	 */
	private boolean IS_FROM_PUSH = false;

	/**
	 * 正在上传的图片、语音路径
	 */
	private List<String> imgAudioPathList = new ArrayList<String>();

	/**
	 * 退出、返回点击事件
	 */
	View.OnClickListener leftBtnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Leaving while an upload is still outstanding asks for confirmation through dialog 9
			// instead of closing straight away.
			if (imgAudioPathList.size() > 0) {
				showDialog(9);
			} else {
				finishActivity();
			}
		}
	};

	/**
	 * 表情点击事件
	 */
	View.OnClickListener expressionClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Hides the keyboard only when it was opened by tapping the input box, so the
			// expression panel does not sit under it.
			if (keyFlag == 1) {
				keyFlag = 0;
				im.hideSoftInputFromWindow(msgEdit.getWindowToken(), keyFlag);
			}
			// State 3 makes the next option-button tap close the panel and bring the keyboard
			// back.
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

	/**
	 * 拍摄点击事件
	 */
	View.OnClickListener cameraClick = new View.OnClickListener() {
		public void onClick(View v) {
			optionIndex = 0;
			optionBtn.setBackgroundResource(R.drawable.friends_bt_option);

			optionLayout.setVisibility(View.GONE);
			expressionBtn.setSelected(false);
			cameraBtn.setSelected(true);
			photoBtn.setSelected(false);
			recordBtn.setSelected(false);
			// Checks the network before opening the camera, because the captured photo is uploaded
			// at once; without a connection only a toast is shown.
			if (ManyUtils.checkNetwork(FriendTalkForListActivity.this)) {
				cameraMethod();
			} else {
				Constants.showShortToast(FriendTalkForListActivity.this, noNet);
			}
		}
	};

	/**
	 * 图库点击事件
	 */
	View.OnClickListener photoClick = new View.OnClickListener() {
		public void onClick(View v) {
			optionIndex = 0;
			optionBtn.setBackgroundResource(R.drawable.friends_bt_option);

			optionLayout.setVisibility(View.GONE);
			expressionBtn.setSelected(false);
			cameraBtn.setSelected(false);
			photoBtn.setSelected(true);
			recordBtn.setSelected(false);
			if (ManyUtils.checkNetwork(FriendTalkForListActivity.this)) {
				photoMethod();
			} else {
				Constants.showShortToast(FriendTalkForListActivity.this, noNet);
			}
		}
	};

	/**
	 * 录音点击事件
	 */
	View.OnClickListener recordClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The option panel is closed even when there is no network; the voice mode itself is
			// entered only with a connection.
			optionLayout.setVisibility(View.GONE);
			if (ManyUtils.checkNetwork(FriendTalkForListActivity.this)) {
				// State 2 swaps the text row for the hold-to-record button, and the next
				// option-button tap switches back to text input.
				optionIndex = 2;
				inputLayout.setVisibility(View.GONE);
				audioBtn.setVisibility(View.VISIBLE);
				optionBtn.setBackgroundResource(R.drawable.friends_bt_word);
				expressionBtn.setSelected(false);
				cameraBtn.setSelected(false);
				photoBtn.setSelected(false);
				recordBtn.setSelected(true);
			} else {
				Constants.showShortToast(FriendTalkForListActivity.this, noNet);
			}
		}
	};

	/**
	 * 选择点击事件
	 */
	View.OnClickListener optionClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Every tap first clears the expression panel and all four selection highlights, then
			// the switch moves to the next panel state.
			expressionLayout.setVisibility(View.GONE);
			expressionBtn.setSelected(false);
			cameraBtn.setSelected(false);
			photoBtn.setSelected(false);
			recordBtn.setSelected(false);
			switch (optionIndex) {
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
				// From the expression panel the keyboard is toggled back on, and keyFlag records
				// that it is now open.
				if (keyFlag == 0) {
					keyFlag = 1;
				}
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			}
		}
	};

	/**
	 * 发送消息点击事件
	 */
	View.OnClickListener submitClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The keyboard is hidden before the network check so it closes even when sending
			// fails.
			im.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
			if (ManyUtils.checkNetwork(FriendTalkForListActivity.this)) {
				// An empty input box sends nothing; the text goes out as type 1 with no photo id,
				// audio time or local path.
				if (msgEdit.getText().toString().length() > 0) {
					sendMsg(msgEdit.getText().toString(), null, null, 1, null);
				}
			} else {
				Constants.showShortToast(FriendTalkForListActivity.this, noNet);
			}
		}
	};

	/**
	 * 录音按钮点击事件
	 */
	View.OnTouchListener audioTouchClick = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			try {

				// Pressing starts a recording only when external storage is present; otherwise a
				// toast explains why nothing happens.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
					if (!EnvironmentShare.haveSdCard()) {
						Constants.showLongToast(FriendTalkForListActivity.this,
								"SD不存在，不正常录音！！");
					} else {
						// Code 3 starts the recording animation through the handler, keeping the
						// animation call on the UI thread.
						Message msgs = new Message();
						msgs.what = 3;
						mHandler.sendMessage(msgs);

						// A recorder left over from an earlier press is reused; the release paths
						// set the field to null so a fresh one is made next time.
						if (mediaRecorder == null) {
							mediaRecorder = new MediaRecorder();
						}
						// The recorder is configured in the order it requires: source, then output
						// format, then encoder, then output file, before prepare and start.
						mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频源
						mediaRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);// 设置输出文件格式
						mediaRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置音频编码
						// Each recording gets a new temp file named record_*.amr in the audio
						// directory; its path later becomes the message body and the upload
						// payload.
						audioFile = File.createTempFile("record_", ".amr",
								EnvironmentShare.getAudioRecordDir());
						LogUtil.getLogger().d("Record==>" + audioFile);
						mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
						mediaRecorder.prepare();
						mediaRecorder.start(); // 开始

						// A new timer ticks every second after a one-second delay; each tick runs
						// on the timer thread, decrements audioTime and posts code 1 so the
						// countdown text is updated on the UI thread.
						timer = new Timer();
						timeTask = new TimerTask() {
							public void run() {
								audioTime -= 1;
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						};
						// 延迟1秒后每秒执行一次
						timer.schedule(timeTask, 1000, 1000);
						middleLayout.setVisibility(View.VISIBLE);
						audioBtn.setText("松开发送");
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {// 松开发送
					audioBtn.setText("长按录音");

					if (audioFile != null) {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure, such as prepare or temp-file creation throwing, it waits 200 ms,
				// then resets and releases the recorder so the next press builds a new one.
				try {
					Thread.sleep(200);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
				System.gc();
			}
			// Returning false leaves the touch unconsumed, so the button keeps its normal
			// pressed-state handling.
			return false;
		}

	};

	/**
	 * 表情包点击事件
	 */
	AdapterView.OnItemClickListener exprossionClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Grid positions are per page, so the absolute index is page times 24 plus position;
			// for example the sixth item on the second page is 1 * 24 + 5 = 29.
			String drawableId = (String) expressionList
					.get((curPage * 24) + position).get("drawableId");
			String expressionStr = ExpressionUtil.drawableIdToFaceName
					.get(drawableId);
			// The expression name is wrapped in square brackets, the text form that the pattern
			// below recognises and replaces with an image.
			expressionStr = "[" + expressionStr + "]";

			// The bracketed name is inserted at the cursor by splitting the plain text at the
			// selection start.
			String contentText = msgEdit.getText().toString()
					.substring(0, msgEdit.getSelectionStart())
					+ expressionStr
					+ msgEdit.getText().toString()
							.substring(msgEdit.getSelectionStart());

			SpannableString spannable = new SpannableString(contentText);
			// The whole text is re-decorated, not just the new part, because setText below
			// replaces all earlier spans; any bracket holding one to four CJK characters, letters
			// or digits becomes an image.
			spannable = ExpressionUtil.decorateFaceInStrChat(spannable, ExpressionUtil
					.getStartAndEndIndex(contentText, Pattern
							.compile("\\[[一-龥a-zA-Z0-9]{1,4}\\]")),
					getResources(), FriendTalkForListActivity.this);

			msgEdit.setText(spannable);
			// After replacing the text the cursor is moved to the end; the length check avoids
			// selecting into empty text.
			if (spannable.length() > 0) {
				msgEdit.setSelection(spannable.length());
			}
		}
	};

	/**
	 * 输入框焦点监听事件
	 */
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			// On gaining focus the send button shows its active look only when there is text to
			// send.
			if (v.hasFocus()) {
				if (msgEdit.getText().toString().length() > 0) {
					submitBtn.setBackgroundResource(R.drawable.friends_bt_send_tab_btn);
				} else {
					submitBtn.setBackgroundResource(R.drawable.friends_bt_send_tab_no);
				}
			}
		}
	};

	/**
	 * 内容监听事件
	 */
	TextWatcher tw = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the send button's look in step with the text on every edit, matching the focus
			// listener.
			if (msgEdit.getText().toString().length() > 0) {
				submitBtn.setBackgroundResource(R.drawable.friends_bt_send_tab_btn);
			} else {
				submitBtn.setBackgroundResource(R.drawable.friends_bt_send_tab_no);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * True once the first local-store query (request 123) has answered; handler code 33 renders
	 * only after that.
	 */
	boolean isDB = false;
	/**
	 * Set when the user touches the list; while true, image loads and incoming messages no longer
	 * auto-scroll to the bottom (see sendMsg()).
	 */
	boolean isTouch = false;

	/**
	 * 根据token获取相应聊天记录
	 */
	private void queryAllByToken() {
		LogUtil.getLogger().d("-----------queryAllByToken------------");

		// Asks the local store for this conversation's messages under request id 123; the answer
		// arrives asynchronously in DataTransmitResponse.
		LocalDataManager.getInstance(this).getChat()
				.QueryWhoseChatData(che, 123);
	}

	/**
	 * 返回消息查询结果回调方法
	 */
	public void DataTransmitResponse(Serializable data, int requestID) {
		// Receives every local-store result, told apart by request id: 123 first load, 132 older
		// page from pull-down, 130 server history saved, 121 whole conversation deleted. Errors
		// are swallowed after closing the progress dialogs and ending the refresh, so the screen
		// is never left spinning.
		try {

			LogUtil.getLogger().d("requestID = " + requestID);
			// A null result is replaced with an empty entity and a null list with an empty one, so
			// the handler code below can read both without null checks.
			if (requestID == 123) {
				ftle = (LocalDataEntity) data;
				isDB = true;
				if (ftle == null) {
					ftle = new LocalDataEntity();
				}
				if (ftle.getlistFriendTalkMsgEntity() == null) {
					ftme = new ArrayList<FriendTalkMsgEntity>();
				} else {
					ftme = ftle.getlistFriendTalkMsgEntity();
				}

				// The first page holds up to 20 messages, so fewer than 20 means the local history
				// is exhausted and pull-down need not query again.
				if (ftme.size() < 20) {
					noDate = true;
				}

				Message msg = new Message();
				msg.what = 33;
				// Rendering is deferred by one second through code 33 instead of being done here.
				mHandler.sendMessageDelayed(msg, 1000);
			}

			// A pull-down page: an empty result marks the history as exhausted; otherwise the
			// older messages are merged in front of the shown ones.
			if (requestID == 132) {
				ftle = (LocalDataEntity) data;

				if (ftle == null
						|| ftle.getlistFriendTalkMsgEntity() == null
						|| ftle.getlistFriendTalkMsgEntity().size() <= 0) {
					noDate = true;
				} else {
					ftme = ftle.getlistFriendTalkMsgEntity();
					// The adapter and list view are changed through runOnUiThread because this
					// callback is not assumed to run on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (lAdapter != null) {
								lAdapter.addHead(ftme);
								lAdapter.notifyDataSetChanged();
							} else {
								lAdapter = new LAdapter(ftme,
										FriendTalkForListActivity.this);
								talkList.setAdapter(lAdapter);
							}
						}
					});

				}

				// Code 14 ends the pull-to-refresh animation and closes the progress dialog
				// whether or not older messages were found.
				Message msg = new Message();
				msg.what = 14;
				mHandler.sendMessage(msg);
			}

			// Saving the server history only needs the refresh and progress indicators ended.
			if (requestID == 130) {
				Message msg = new Message();
				msg.what = 14;
				mHandler.sendMessage(msg);
			}
			// After every message is deleted the adapter is emptied, the wastebasket button shows
			// its disabled look, and the friends list is flagged to refresh.
			if (requestID == 121) {
				FriendsMainActivity.isRefresh = true;
				lAdapter.talkMsgList.clear();
				lAdapter.notifyDataSetChanged();
				rightBtn.setBackgroundResource(R.drawable.com_ic_wastebasket_ttb_no);
			}

		} catch (Exception e) {
			// On any error both progress dialogs are closed and code 14 ends the refresh, so the
			// loading state does not hang.
			e.printStackTrace();
			if (IS_FROM_PUSH)
				dismissMyDialog();
			base.dismissProgressDialog();
			Message msg = new Message();
			msg.what = 14;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 加载数据视图
	 */
	private void addView() {
		// The first load builds the adapter and jumps to the last row so the newest message is
		// visible; later loads merge the page in front through addHead.
		if (lAdapter == null) {
			LogUtil.getLogger().d("------------LAdapter-----------");
			lAdapter = new LAdapter(ftme, this);
			talkList.setAdapter(lAdapter);
			if (lAdapter.getCount() > 1) {
				talkList.setSelection(lAdapter.getCount() - 1);
			}
		} else {
			lAdapter.addHead(ftme);
			lAdapter.notifyDataSetChanged();
		}
		LogUtil.getLogger().d("------------addView-----------");
		Message msg = new Message();
		msg.what = 14;
		mHandler.sendMessage(msg);
	}

	/**
	 * UI动作处理
	 */
	Handler mHandler = new Handler() {
		// Runs on the looper of the thread that creates the activity, the UI thread, so background
		// callbacks and the recording timer post codes here to change views. Codes: 14 load
		// finished, 33 render loaded messages, 99 scroll to bottom, 1 countdown tick, 2 stop and
		// send a recording, 3 start the record animation, 32 clear the unread count.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 14:
				/**
				 * 数据加载完成
				 */
				LogUtil.getLogger().d("REFRESH_COMPLETE------------");
				refreshList.onRefreshComplete();
				base.dismissProgressDialog();
				break;
			case 33:
				LogUtil.getLogger().d("ADD_VIEW------------");
				// Renders only after the local store has answered; a non-empty page is shown,
				// while an empty one either gets an empty adapter or triggers a server fetch.
				if (isDB) {
					if (ftme != null && ftme.size() > 0) {
						addView();
					} else {
						// Operator precedence makes the last clause "adapter exists and has rows".
						// A server fetch is attempted only when the store's delete flag is "0", no
						// server fetch has been made yet and nothing is shown; otherwise an empty
						// adapter is attached so later sends have a list.
						if (ftle == null
								|| !ftle.getDeleteChatFlag().equals("0")
								|| isGet
								|| lAdapter != null && lAdapter.getCount() > 0) {
							if (lAdapter == null) {
								List<FriendTalkMsgEntity> fte = new ArrayList<FriendTalkMsgEntity>();
								lAdapter = new LAdapter(fte,
										FriendTalkForListActivity.this);
								talkList.setAdapter(lAdapter);
							}
						} else {
							// The server is asked only when not opened from a push and the intent
							// brought a non-empty message; the response is recognised by matching
							// getChatListUrl.
							if (!IS_FROM_PUSH) {
								if (ManyUtils.isNotEmpty(message)) {

									getChatListUrl = "/sid/imService/vid/chatRecords?codeUser="
											+ friendTalkEntity.getTalkCode();
									get(getChatListUrl);
								}
							}
						}
						base.dismissProgressDialog();
					}
				} else {
					base.dismissProgressDialog();
				}

				if (IS_FROM_PUSH)
					dismissMyDialog();
				break;
			case 99:
				try {
					// Code 99 scrolls the list to the end once there is at least one row; errors
					// from a detached list are swallowed.
					if (talkList != null && lAdapter != null
							&& lAdapter.getCount() > 0) {
						talkList.setSelection(talkList.getBottom());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 1:
				// Tick from the recording timer: shows the seconds left, and at zero stops and
				// releases the recorder itself and sends the clip, so a recording never runs past
				// mAudioTime.
				middleTextView.setText("录音中，" + String.valueOf(audioTime) + "秒");
				if (audioTime == 0) {
					if (timer != null) {
						timer.cancel();
					}
					audioBtn.setText("长按录音");
					mediaRecorder.stop();
					mediaRecorder.release();
					mediaRecorder = null;
					middleLayout.setVisibility(View.GONE);
					sendAudio();
				}
				break;
			// Both timer and task are cancelled and nulled first so no further ticks arrive while
			// the clip is sent.
			case 2:
				if (timeTask != null) {
					timeTask.cancel();
					timeTask = null;
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				audioBtn.setText("长按录音");
				middleLayout.setVisibility(View.GONE);
				try {
					animationDrawable.stop();
					// isSend is already true when the countdown reached zero and sent the clip, so
					// the button release then skips the second stop and send.
					if (!isSend) {
						if (mediaRecorder != null) {
							mediaRecorder.stop();
							mediaRecorder.reset();
							mediaRecorder.release();
							mediaRecorder = null;
							LogUtil.getLogger().d(
									"------------release-------------");
						}
						sendAudio();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mediaRecorder != null) {
						mediaRecorder.release();
					}
					mediaRecorder = null;
				}
				break;
			case 3:
				animationDrawable.start();
				break;
			// Code 32 broadcasts the unread count and list position received in the intent;
			// onCreate posts it 500 ms after start when the count is above zero.
			case 32:
				Intent intent = new Intent();
				intent.setAction("CLEAR_NO_READ_COUNT");
				intent.putExtra("count", msg.getData().getInt("count", 0));
				intent.putExtra("position", msg.getData().getInt("position", 0));
				sendBroadcast(intent);
				break;
			}
		}
	};

	/**
	 * 消息广播接受者
	 * 
	 */
	class MessageReceiver extends BroadcastReceiver {
		/**
		 * Handles a pushed incoming message: it updates the friend's certification mark and sex
		 * from the message, then appends it only when its friend or talk code equals this screen's
		 * talk token.
		 */
		public void onReceive(Context context, Intent intent) {
			FriendTalkMsgEntity ftme = (FriendTalkMsgEntity) intent
					.getSerializableExtra("njauaccept_message_data");
			if (ftme != null) {
				LogUtil.getLogger().d(ftme.getMessage());

				LogUtil.getLogger().d(
						"ftme.getUserCertifyUrl()="
								+ ftme.getUserCertifyUrl() + "-----");

				// The certification URL is copied only when it is exactly "1" and the sex only
				// when it is "2"; other values leave the friend entity as it was.
				if (ManyUtils.isNotEmpty(ftme.getUserCertifyUrl())
						&& "1".equals(ftme.getUserCertifyUrl())) {

					friendTalkEntity.setUserCertifyUrl(ftme
							.getUserCertifyUrl());
				}

				if (ManyUtils.isNotEmpty(ftme.getSex())
						&& "2".equals(ftme.getSex())) {
					friendTalkEntity.setSex(ftme.getSex());
				}

				// Messages for other conversations are ignored here; for this one the friends list
				// is flagged to refresh.
				if (ftme.getFriendCode()
						.equals(FriendTalkForListActivity.this.base
								.getTalkToken())
						|| ftme.getTalkCode().equals(
								FriendTalkForListActivity.this.base
										.getTalkToken())) {
					FriendsMainActivity.isRefresh = true;
					if (FriendTalkForListActivity.this.lAdapter == null) {
						List<FriendTalkMsgEntity> fte = new ArrayList<FriendTalkMsgEntity>();
						fte.add(ftme);
						FriendTalkForListActivity.this.lAdapter = new LAdapter(
								fte, FriendTalkForListActivity.this);
						FriendTalkForListActivity.this.talkList
								.setAdapter(FriendTalkForListActivity.this.lAdapter);
					} else {
						// An incoming image turns auto-scroll back on, so the list follows the
						// image once it has loaded.
						if (ftme.getType().equals("2")) {
							FriendTalkForListActivity.this.isTouch = false;
						}
						FriendTalkForListActivity.this.lAdapter.addMore(ftme);
						FriendTalkForListActivity.this.lAdapter
								.notifyDataSetChanged();
						FriendTalkForListActivity.this.talkList
								.setSelection(FriendTalkForListActivity.this.lAdapter
										.getCount() - 1);
					}
				}
			}
		}
	}

	/**
	 * 消息发送结果消息处理
	 * 
	 */
	class SendMsgIsOkReceiver extends BroadcastReceiver {
		/**
		 * Handles the chat service's send-result broadcast for text and resent messages, matching
		 * the result to a row by its sort timestamp.
		 */
		public void onReceive(Context context, Intent intent) {
			LogUtil.getLogger().d("-----------SendMsgIsOkReceiver------------");
			boolean state = true;
			// An empty adapter is created when none exists yet, so setSendSucces below always has
			// an adapter to search.
			if (lAdapter == null) {
				List<FriendTalkMsgEntity> fte = new ArrayList<FriendTalkMsgEntity>();
				lAdapter = new LAdapter(fte, FriendTalkForListActivity.this);
			}
			// Broadcasts without key_data are ignored; a missing success flag counts as success.
			if (intent.getStringExtra("key_data") != null) {
				if (intent.getBooleanExtra("send_message_data_flag", true)) {
					// On success the input box is cleared for text (type 1), and image sends turn
					// auto-scroll back on.
					switch (msgType) {
					case 1:
						msgEdit.setText("");
						break;
					case 2:
						isTouch = false;
						break;
					}
				} else {
					state = false;
					Constants.showShortToast(FriendTalkForListActivity.this,
							"消息发送失败");
				}
				// Passes no file path or id, so setSendSucces only updates the status and saves
				// it; state false turns a failed send into status 3 (resend button).
				lAdapter.setSendSucces(
						intent.getStringExtra("msg_sort_timestamp"),
						intent.getBooleanExtra("send_message_data_flag", true),
						null, null, state);
				talkList.setSelection(lAdapter.getCount() - 1);
			}
		}
	}

	/**
	 * 图片回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the results of the camera (request 2) and gallery (request 3) pickers; any other
		// request code only restores the talk token.
		super.onActivityResult(requestCode, resultCode, data);
		// The talk token is set again for this conversation before handling the picked photo.
		base.setTalkToken(friendTalkEntity.getTalkCode());
		switch (requestCode) {
		// The camera writes to the path kept in Constants.strImgPath; the file name is a
		// yyyyMMddHHmmss stamp, and loadAsync later reports back through notifyLoadFinished.
		case 2:// 相机
			if (resultCode == Activity.RESULT_OK) {
				if (Constants.strImgPath != null) {
					try {
						fileName = new SimpleDateFormat("yyyyMMddHHmmss")
								.format(new Date());

						loadAsync(fileName, Constants.strImgPath, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 3:// 图库
			if (resultCode == Activity.RESULT_OK) {
				// The gallery returns a content Uri; the file path is read from its "_data" column
				// through the content resolver.
				Uri uriImage = data.getData();
				LogUtil.getLogger().d("uri=" + uriImage.toString());
				Cursor cursor = getContentResolver().query(uriImage, null,
						null, null, null);
				if (cursor != null) {
					if (cursor.moveToNext()) {
						int column = cursor.getColumnIndex("_data");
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
					}
					// The cursor is closed whether or not a row was found.
					cursor.close();
				}
			}
			break;
		}
	}

	/**
	 * 发送图片
	 */
	public void sendPhoto() {

		// Adds the image row (type 2, upload pending, status 1) at once, then uploads the file
		// under the "img" field; the entity travels with the request so sendFile can match the
		// response.
		FriendTalkMsgEntity fe = sendMsg("", "", null, 2, strImgPath);
		try {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("img", new File(strImgPath));

			postObj(fe, ManyUtils.getUploadFileUrl("message"), ajaxParams);
			// The local path is recorded as an upload in progress, which makes leaving the screen
			// ask for confirmation until sendFile removes it.
			imgAudioPathList.add(strImgPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送语音
	 */
	public void sendAudio() {
		// Sends the finished recording as a voice message: nothing happens without a file, and a
		// press released before the first timer tick (audioTime still equal to mAudioTime) sends
		// nothing.
		if (audioFile != null) {
			String message = audioFile.getPath();
			if (message.length() > 0) {
				// Clip length is mAudioTime minus audioTime; with a 30-second limit released after
				// 7 ticks, audioTime is 23 and the clip is 7 seconds, formatted by
				// ManyUtils.talkTro.
				if (audioTime < mAudioTime) {
					// Marked as being sent before the upload starts; sendFile clears this flag and
					// audioFile when the upload answers.
					isSend = true;
					FriendTalkMsgEntity fe = sendMsg(
							message,
							"",
							audioTime(String.valueOf(mAudioTime - audioTime)),
							3, audioFile.getPath());
					try {
						LogUtil.getLogger().d(
								"-------audioFile.getPath()="
										+ audioFile.getPath());

						AjaxParams ajaxParams = new AjaxParams();
						ajaxParams.put("img", audioFile);

						postObj(fe, ManyUtils.getUploadFileUrl("message"),
								ajaxParams);

						imgAudioPathList.add(audioFile.getPath());

						// The countdown and its text go back to the full limit, ready for the next
						// recording.
						audioTime = mAudioTime;
						middleTextView.setText("录音中，"
								+ String.valueOf(audioTime) + "秒");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 广播接受者注册
	 */
	private void registerReceiver() {
		// 消息广播接受者
		this.registerReceiver(mr, new IntentFilter("njauaccept_message_broadcast"));// 接受新传入消息
		// Registers both receivers; onDestroy unregisters the same two instances.
		this.registerReceiver(smior, new IntentFilter(
				"njausend_message_broadcast"));

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);

	}

	/**
	 * 通知服务当前已进入聊天界面
	 */
	public void sendComeActivity() {
		// Sets the application's talk token to this friend and tells the service that the chat
		// screen is open for that user.
		base.setTalkToken(friendTalkEntity.getTalkCode());
		Intent intent = new Intent(
				"njauandroid.intent.action.ACTION_IS_IN_FRIEND_TALK");
		intent.putExtra("key_result", "1");
		intent.putExtra("userToken", friendTalkEntity.getTalkCode());
		sendBroadcast(intent);
	}

	/**
	 * 通知服务当前已离开聊天界面
	 */
	public void sendExitActivity() {
		// Clears the talk token and tells the service that the chat screen is closed; no user
		// token is sent here.
		base.setTalkToken("");
		Intent intent = new Intent(
				"njauandroid.intent.action.ACTION_IS_IN_FRIEND_TALK");
		intent.putExtra("key_result", "0");
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the talk token, unregisters both receivers, stops any recording timer and
		// recorder, signals the exit and stops media playback.
		base.setTalkToken("");

		this.unregisterReceiver(mr);
		unregisterReceiver(smior);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		sendExitActivity();
		MediaPolicy.getInstance(this).stop();
	}

	/**
	 * 记录界面实体类
	 * 
	 */
	class ViewHolder {
		/**
		 * Caches the views of one list row; each row holds a paper-plane block and left and right
		 * chat bubbles, and getView shows one of them.
		 */
		private TextView sendPaperNameText, sendPaperMsgText,
				receivePaperNameText, receivePaperMsgText;
		private ProgressBar paperLoadingBar;
		private ImageView receivePaperPhotoImage, paperLineImg;
		private LinearLayout receivePaperAudioLayout, paperLayout;
		private RelativeLayout leftLayout, rightLayout;

		private TextView talkMsgLeft, talkNameLeft, talkTimeLeft;
		private ImageView talkPhotoLeft, talkVLeft, headImageLeft;
		private LinearLayout audioLayoutLeft;

		private TextView talkMsgRight, talkNameRight, talkTimeRight;
		private ImageView talkPhotoRight, talkVRight, headImageRight;
		private LinearLayout audioLayoutRight;
		private Button sendAgainRightBtn;
		private ProgressBar leftLoadingBar, rightLoadingBar, msgSendingBar;
	}

	/**
	 * 聊天界面列表适配器
	 * 
	 */
	class LAdapter extends BaseAdapter {
		/**
		 * Holds the messages in display order, oldest first, and binds each to a row; talkMsgList
		 * is the adapter's own list, so edits to the source list do not affect it.
		 */
		List<FriendTalkMsgEntity> talkMsgList = new ArrayList<FriendTalkMsgEntity>();
		Context mContext;
		LayoutInflater mInflater;

		public LAdapter(List<FriendTalkMsgEntity> fte, Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);

			// The messages are copied one by one into the adapter's own list; a null list gives an
			// empty adapter.
			if (fte != null) {
				int size = fte.size();
				for (int i = 0; i < size; i++) {
					this.talkMsgList.add(fte.get(i));
				}
			}
		}

		public int getCount() {
			return talkMsgList != null ? talkMsgList.size() : 0;
		}

		/**
		 * Returns the time of the first (oldest) shown message, the anchor pull-down uses to ask
		 * for older ones, or an empty string when nothing is shown.
		 */
		public String getTime() {
			return talkMsgList != null && talkMsgList.size() > 0 ? talkMsgList
					.get(0).getTime() : "";
		}

		public Object getItem(int position) {
			return talkMsgList.get(position);
		}

		public FriendTalkMsgEntity getOneEntity(int position) {
			return talkMsgList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Appends at the end, where new outgoing and incoming messages belong; callers notify the
		 * view themselves.
		 */
		public void addMore(FriendTalkMsgEntity ftme) {
			this.talkMsgList.add(ftme);
		}

		public void addHead(List<FriendTalkMsgEntity> lfte) {

			try {
				// Builds a new list with the given page first, then the already-shown messages
				// whose time does not occur in that page. Page times are joined as "t;" entries;
				// for example page times 100 and 200 give "100;200;", so a shown message at 200 is
				// dropped as a duplicate and one at 300 is kept after it.
				List<FriendTalkMsgEntity> lf = new ArrayList<FriendTalkMsgEntity>();
				int i = 0;
				String talkTime = "";
				for (int size = lfte.size(); i < size; i++) {
					lf.add(lfte.get(i));
					talkTime += lfte.get(i).getTime() + ";";
				}
				LogUtil.getLogger().d("-------------------talkTime=" + talkTime);
				if (ManyUtils.isNotEmpty(talkTime)) {
					i = 0;
					for (int size = talkMsgList.size(); i < size; i++) {
						if (talkTime.indexOf(talkMsgList.get(i).getTime() + ";") == -1) {
							LogUtil.getLogger().d("---------if----------");
							lf.add(talkMsgList.get(i));
						} else {
							LogUtil.getLogger().d("-----------else--------");
						}
					}
				} else {
					// An empty page leaves the shown messages unchanged.
					for (int i2 = 0, size2 = talkMsgList.size(); i2 < size2; i2++) {
						lf.add(talkMsgList.get(i2));
					}
				}
				// The merged list replaces the old one in a single assignment; callers must call
				// notifyDataSetChanged.
				talkMsgList = lf;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Out-of-range positions are swallowed, leaving the list unchanged.
		 */
		public void removeOneMsg(int position) {
			try {
				talkMsgList.remove(position);
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * 设置消息发送结果
		 * 
		 * @param timestamp
		 * @param sendSuccess
		 */
		public void setSendSucces(String timestamp, boolean sendSuccess,
				String filePath, String fileId, boolean isOk) {
			// Finds the row whose time equals the timestamp and records the outcome: success gives
			// status 0, otherwise status 2 when isOk (still sending) or 3 (failed). With a file
			// path and id from an upload, the message is rewritten to the server path and sent on
			// to the chat service, whose own result later returns through SendMsgIsOkReceiver.
			LogUtil.getLogger().d(
					"----------setSendSucces--timestamp=" + timestamp);
			try {
				if (ManyUtils.isNotEmpty(timestamp)) {
					int size = talkMsgList.size();
					for (int i = 0; i < size; i++) {
						// Only the first row with a matching time is updated, because of the break
						// below; an empty timestamp updates nothing.
						if (timestamp.equals(talkMsgList.get(i).getTime())) {
							talkMsgList.get(i).setSendsuccessflag(sendSuccess);
							if (sendSuccess) {
								// A confirmed paper-plane comment also removes the stored
								// paper-plane record.
								if ("1".equals(talkMsgList.get(i).getExtensionType()))
									delPaperPlane();
								talkMsgList.get(i).setMsgSendStatus(0);
							} else {
								if (isOk) {
									talkMsgList.get(i).setMsgSendStatus(2);
								} else {
									talkMsgList.get(i).setMsgSendStatus(3);
								}
							}

							// The local path is replaced by the uploaded file path before the chat
							// service broadcast, so the service sends the server copy.
							if (ManyUtils.isNotEmpty(filePath)
									&& ManyUtils.isNotEmpty(fileId)) {
								talkMsgList.get(i).setMessage(filePath);
								talkMsgList.get(i).setIdFile(fileId);

								Intent intent = new Intent("njauchat_receiver");
								intent.putExtra("chat_send_data",
										talkMsgList.get(i));
								intent.putExtra("njauchat_service",
										"njauchating");
								sendBroadcast(intent);

							}

							// The new status is saved to the local store (request 131) so a reload
							// shows the same state.
							updateMsgStatus(talkMsgList.get(i));
							break;
						}
					}
					// Redraws and jumps to the last row even when no row matched.
					this.notifyDataSetChanged();
					talkList.setSelection(lAdapter.getCount() - 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Chooses one of three layouts per message: a paper-plane card when the extension type is
		 * "1" (comment) or "2" (greeting), otherwise a left bubble for the friend or a right
		 * bubble for the user. Message type "1" is text, "2" image, "3" voice.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
            final int index = position;
			ViewHolder holder;
			// Rows are inflated once and their views cached in a ViewHolder tag; recycled rows
			// reuse them, so every branch below resets the visibility of all parts.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.friendtalk_list_item,
						null);
				// 重点信封上方布局
				holder.sendPaperNameText = (TextView) convertView
						.findViewById(R.id.paper_plane_send_name_text);
				holder.sendPaperMsgText = (TextView) convertView
						.findViewById(R.id.paper_plane_send_msg_text);
				holder.receivePaperNameText = (TextView) convertView
						.findViewById(R.id.paper_plane_receive_name_text);
				holder.receivePaperMsgText = (TextView) convertView
						.findViewById(R.id.paper_plane_receive_msg_text);
				holder.receivePaperPhotoImage = (ImageView) convertView
						.findViewById(R.id.paper_plane_receive_photo_img);
				holder.receivePaperAudioLayout = (LinearLayout) convertView
						.findViewById(R.id.paper_plane_receive_audio_layout);
				holder.paperLoadingBar = (ProgressBar) convertView
						.findViewById(R.id.paper_loading_bar);
				holder.paperLineImg = (ImageView) convertView
						.findViewById(R.id.paper_plane_line_img);

				// 左边布局
				holder.talkMsgLeft = (TextView) convertView
						.findViewById(R.id.talk_message_left);
				holder.talkPhotoLeft = (ImageView) convertView
						.findViewById(R.id.talk_photo_left);
				holder.talkVLeft = (ImageView) convertView
						.findViewById(R.id.talk_photo_v_left);

				holder.headImageLeft = (ImageView) convertView
						.findViewById(R.id.talk_head_img_left);
				holder.talkNameLeft = (TextView) convertView
						.findViewById(R.id.talk_name_left);
				holder.talkTimeLeft = (TextView) convertView
						.findViewById(R.id.talk_time_left);
				holder.audioLayoutLeft = (LinearLayout) convertView
						.findViewById(R.id.talk_audio_layout_left);

				holder.leftLoadingBar = (ProgressBar) convertView
						.findViewById(R.id.talk_map_left_loading_bar);

				// 右边布局
				holder.talkMsgRight = (TextView) convertView
						.findViewById(R.id.talk_message_right);
				holder.talkPhotoRight = (ImageView) convertView
						.findViewById(R.id.talk_photo_right);
				holder.talkVRight = (ImageView) convertView
						.findViewById(R.id.talk_photo_v_right);

				holder.headImageRight = (ImageView) convertView
						.findViewById(R.id.talk_head_img_right);
				holder.talkNameRight = (TextView) convertView
						.findViewById(R.id.talk_name_right);
				holder.talkTimeRight = (TextView) convertView
						.findViewById(R.id.talk_time_right);
				holder.audioLayoutRight = (LinearLayout) convertView
						.findViewById(R.id.talk_audio_layout_right);
				holder.sendAgainRightBtn = (Button) convertView
						.findViewById(R.id.talk_again_btn_right);
                holder.rightLoadingBar = (ProgressBar) convertView
                        .findViewById(R.id.talk_map_right_loading_bar);
                
				holder.msgSendingBar = (ProgressBar) convertView
						.findViewById(R.id.talk_send_msg_bar_right);

				holder.leftLayout = (RelativeLayout) convertView
						.findViewById(R.id.left_layout);
				holder.rightLayout = (RelativeLayout) convertView
						.findViewById(R.id.right_layout);
				holder.paperLayout = (LinearLayout) convertView
						.findViewById(R.id.paper_plane_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (ManyUtils
					.isNotEmpty(talkMsgList.get(position).getExtensionType())) {
				if (talkMsgList.get(position).getExtensionType().equals("1")) {
					// 纸飞机评论
					holder.leftLayout.setVisibility(RelativeLayout.GONE);
					holder.rightLayout.setVisibility(RelativeLayout.GONE);
					holder.paperLayout.setVisibility(LinearLayout.VISIBLE);

					holder.sendPaperNameText.setVisibility(TextView.VISIBLE);
					holder.paperLineImg.setVisibility(ImageView.VISIBLE);
					holder.sendPaperMsgText.setVisibility(TextView.VISIBLE);

					// isUser 1 marks the user's own messages; the card text is built with the
					// speaker names swapped, "我" standing for the user.
					if (talkMsgList.get(position).getIsUser() != 1) {
						LogUtil.getLogger().d(
								"talkMsgList.get(position).getExtensionTime()="
										+ talkMsgList.get(position)
												.getExtensionTime());

						Spanned sendPaperSpn = Html
								.fromHtml(String
										.format("<font color='#ffffff'>%s</font>&#160;&#160;&#160;扔了一只纸飞机&#160;&#160;&#160;&#160;&#160;&#160;<font color='#d7d7d7'>%s</font>",
												"我",
												Time.compareFriendTime(talkMsgList
														.get(position)
														.getExtensionTime())));
						Spanned receivePaperSpn = Html
								.fromHtml(String.format(
										"<font color='#ffffff'>%s</font>&#160;&#160;&#160;<font color='#4e5a5d'>%s</font>&#160;&#160;&#160;<font color='#ffffff'>%s</font>&#160;&#160;&#160;&#160;&#160;&#160;<font color='#d7d7d7'>%s</font>",
										friendTalkEntity.getTalkName(), "回复了",
										"我", Time.compareFriendTime(talkMsgList
												.get(position).getTimestamp())));
						holder.sendPaperNameText.setText(sendPaperSpn);
						holder.sendPaperMsgText.setText(talkMsgList.get(
								position).getExtensionContent());
						holder.receivePaperNameText.setText(receivePaperSpn);
					} else {
						LogUtil.getLogger().d(
								"talkMsgList.get(position).getExtensionTime()="
										+ talkMsgList.get(position)
												.getExtensionTime());

						Spanned sendPaperSpn = Html
								.fromHtml(String
										.format("<font color='#ffffff'>%s</font>&#160;&#160;&#160;扔了一只纸飞机&#160;&#160;&#160;&#160;&#160;&#160;<font color='#d7d7d7'>%s</font>",
												friendTalkEntity.getTalkName(),
												Time.compareFriendTime(talkMsgList
														.get(position)
														.getExtensionTime())));
						Spanned receivePaperSpn = Html
								.fromHtml(String.format(
										"<font color='#ffffff'>%s</font>&#160;&#160;&#160;<font color='#4e5a5d'>%s</font>&#160;&#160;&#160;<font color='#ffffff'>%s</font>&#160;&#160;&#160;&#160;&#160;&#160;<font color='#d7d7d7'>%s</font>",
										"我", "回复了", friendTalkEntity
												.getTalkName(), Time
												.compareFriendTime(talkMsgList
														.get(position)
														.getTimestamp())));
						holder.sendPaperNameText.setText(sendPaperSpn);
						holder.sendPaperMsgText.setText(ListViewTool
								.getJustHighLightLinks(mContext, talkMsgList
										.get(position).getExtensionContent(),
										null, true));
						ListViewTool.addLinks(mContext,
								holder.sendPaperMsgText, null, true);
						holder.receivePaperNameText.setText(receivePaperSpn);
					}
					// The reply part of the card shows text, an image or a voice clip according to
					// the message type.
					if (talkMsgList.get(position).getType().equals("1")) {
						holder.paperLoadingBar
								.setVisibility(ProgressBar.GONE);
						holder.receivePaperMsgText.setText(ListViewTool
								.getJustHighLightLinks(mContext, talkMsgList
										.get(position).getMessage(), null, true));
						ListViewTool.addLinks(mContext,
								holder.receivePaperMsgText, null, true);
						holder.receivePaperMsgText.setVisibility(TextView.VISIBLE);
						holder.receivePaperPhotoImage
								.setVisibility(ImageView.GONE);
						holder.receivePaperAudioLayout
								.setVisibility(LinearLayout.GONE);
					} else if (talkMsgList.get(position).getType().equals("2")) {
						holder.receivePaperMsgText.setVisibility(TextView.GONE);
						holder.receivePaperPhotoImage
								.setVisibility(ImageView.VISIBLE);
						holder.receivePaperAudioLayout
								.setVisibility(LinearLayout.GONE);

						// Outside WIFI, an image not yet marked as loading shows the click-to-load
						// placeholder; otherwise it is loaded at once.
						LogUtil.getLogger().d(
								"------------index=" + index + "-----------");
						// 不是WIFI情况下，不去下载图片
						if (!base.getVisitMode().equals("WIFI")
								&& !talkMsgList.get(index).isLoadingImg()) {

							imageLoader.displayImage("",
									holder.receivePaperPhotoImage,
									R.drawable.com_clickpicture, options);
							talkMsgList.get(index).setLoadingImg(false);
						} else {
							talkMsgList.get(index).setLoadingImg(true);
							final ViewHolder holder1 = holder;
							// The thumbnail URL asks for a size in pixels converted from 100 x 120
							// dp by adding w and h parameters.
							imageLoader.displayImage(talkMsgList.get(position)
									.getMessage()
									+ "&w="
									+ ScreenUtil.dip2px(mContext, 100)
									+ "&h="
									+ ScreenUtil.dip2px(mContext, 120),
									holder.receivePaperPhotoImage,
									R.drawable.com_addpicture_big, options,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
											// Each load outcome calls the scroll helper, which
											// moves to the bottom only while the user has not
											// touched the list.
											sendMsg();
											holder1.paperLoadingBar
													.setVisibility(ProgressBar.GONE);
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											sendMsg();
											holder1.paperLoadingBar
													.setVisibility(ProgressBar.GONE);
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											sendMsg();
											holder1.paperLoadingBar
													.setVisibility(ProgressBar.GONE);
										}

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											holder1.paperLoadingBar
													.setVisibility(ProgressBar.VISIBLE);

										}
									});

						}
						// Tapping an image not yet loaded outside WIFI starts the load; any later
						// tap opens it in the full-screen gallery.
						final ViewHolder holder1 = holder;
						holder.receivePaperPhotoImage
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// 不是WIFI情况下，不去下载图片
										if (!base.getVisitMode()
												.equals("WIFI")
												&& !talkMsgList.get(index)
														.isLoadingImg()) {
											talkMsgList.get(index)
													.setLoadingImg(true);
											imageLoader
													.displayImage(
															talkMsgList
																	.get(index)
																	.getMessage()
																	+ "&w="
																	+ ScreenUtil
																			.dip2px(
																					mContext,
																					100)
																	+ "&h="
																	+ ScreenUtil
																			.dip2px(
																					mContext,
																					120),
															holder1.receivePaperPhotoImage,
															R.drawable.com_addpicture_big,
															options,
															new SimpleImageLoadingListener() {
																@Override
																public void onLoadingCancelled(
																		String imageUri,
																		View view) {
																	holder1.paperLoadingBar
																			.setVisibility(ProgressBar.GONE);
																}

																@Override
																public void onLoadingComplete(
																		String imageUri,
																		View view,
																		Bitmap loadedImage) {
																	holder1.paperLoadingBar
																			.setVisibility(ProgressBar.GONE);
																}

																@Override
																public void onLoadingFailed(
																		String imageUri,
																		View view,
																		FailReason failReason) {
																	holder1.paperLoadingBar
																			.setVisibility(ProgressBar.GONE);
																}

																@Override
																public void onLoadingStarted(
																		String imageUri,
																		View view) {
																	holder1.paperLoadingBar
																			.setVisibility(ProgressBar.VISIBLE);
																}
															});
										} else {
											showBigPhoto(talkMsgList.get(index));
										}
									}
								});

					} else if (talkMsgList.get(position).getType().equals("3")) {// 语音
						holder.paperLoadingBar
								.setVisibility(ProgressBar.GONE);
						// A new AudioView is built on every bind and replaces the previous one,
						// because the layout may be recycled from another row.
						AudioView audioView = new AudioView(mContext, null,
								talkMsgList.get(index).getMessage(), talkMsgList
										.get(index).getAudioTime(), "", "", "",
								true);
						holder.receivePaperAudioLayout.removeAllViews();
						holder.receivePaperAudioLayout.addView(audioView);
						holder.receivePaperMsgText.setVisibility(TextView.GONE);
						holder.receivePaperPhotoImage
								.setVisibility(ImageView.GONE);
						holder.receivePaperAudioLayout
								.setVisibility(LinearLayout.VISIBLE);
					}

				} else if (talkMsgList.get(position).getExtensionType()
						.equals("2")) {
					// 纸飞机招呼

					holder.leftLayout.setVisibility(RelativeLayout.GONE);
					// The greeting card hides the sender line, divider and thrown-message text,
					// showing only the greeting line and the reply.
					holder.rightLayout.setVisibility(RelativeLayout.GONE);
					holder.paperLayout.setVisibility(LinearLayout.VISIBLE);

					holder.sendPaperNameText.setVisibility(TextView.GONE);
					holder.paperLineImg.setVisibility(ImageView.GONE);
					holder.sendPaperMsgText.setVisibility(TextView.GONE);

					if (talkMsgList.get(position).getIsUser() != 1) {
						Spanned sendPaperSpn = Html
								.fromHtml(String.format(
										"<font color='#ffffff'>%s</font>&#160;&#160;&#160;扔了一只纸飞机&#160;&#160;&#160;&#160;&#160;&#160;<font color='#d7d7d7'>%s</font>",
										"我", Time
												.compareFriendTime(talkMsgList
														.get(position)
														.getExtensionTime())));
						Spanned receivePaperSpn = Html
								.fromHtml(String
										.format("<font color='#ffffff'>%s</font>&#160;&#160;&#160;<font color='#4e5a5d'>%s</font>&#160;&#160;&#160;<font color='#ffffff'>%s</font>&#160;&#160;&#160;&#160;<font color='#4e5a5d'>%s</font>&#160;&#160;&#160;&#160;&#160;&#160;<font color='#d7d7d7'>%s</font>",
												friendTalkEntity.getTalkName(),
												"跟", "我", "打了个招呼",
												Time.compareFriendTime(talkMsgList
														.get(position)
														.getTimestamp())));
						holder.sendPaperNameText.setText(sendPaperSpn);
						holder.sendPaperMsgText.setText(talkMsgList.get(
								position).getExtensionContent());
						holder.receivePaperNameText.setText(receivePaperSpn);
					} else {
						Spanned sendPaperSpn = Html
								.fromHtml(String.format(
										"<font color='#ffffff'>%s</font>&#160;&#160;&#160;扔了一只纸飞机&#160;&#160;&#160;&#160;&#160;&#160;<font color='#d7d7d7'>%s</font>",
										friendTalkEntity.getTalkName(), Time
												.compareFriendTime(talkMsgList
														.get(position)
														.getExtensionTime())));
						Spanned receivePaperSpn = Html
								.fromHtml(String
										.format("<font color='#ffffff'>%s</font>&#160;&#160;&#160;<font color='#4e5a5d'>%s</font>&#160;&#160;&#160;<font color='#ffffff'>%s</font>&#160;&#160;&#160;&#160;<font color='#4e5a5d'>%s</font>&#160;&#160;&#160;&#160;&#160;&#160;<font color='#d7d7d7'>%s</font>",
												"我", "跟", friendTalkEntity
														.getTalkName(),
												"打了个招呼", Time
														.compareFriendTime(talkMsgList
																.get(position)
																.getTimestamp())));
						holder.sendPaperNameText.setText(sendPaperSpn);
						holder.sendPaperMsgText.setText(ListViewTool
								.getJustHighLightLinks(mContext, talkMsgList
										.get(position).getMessage(), null, true));
						ListViewTool.addLinks(mContext,
								holder.sendPaperMsgText, null, true);
						holder.receivePaperNameText.setText(receivePaperSpn);
					}
					// A greeting card shows a reply only for text; other message types leave the
					// reply parts as the recycled row had them.
					if (talkMsgList.get(position).getType().equals("1")) {
						holder.paperLoadingBar
								.setVisibility(ProgressBar.GONE);
						holder.receivePaperMsgText.setText(ListViewTool
								.getJustHighLightLinks(mContext, talkMsgList
										.get(position).getMessage(), null, true));
						ListViewTool.addLinks(mContext,
								holder.receivePaperMsgText, null, true);
						holder.receivePaperMsgText.setVisibility(TextView.VISIBLE);
						holder.receivePaperPhotoImage
								.setVisibility(ImageView.GONE);
						holder.receivePaperAudioLayout
								.setVisibility(LinearLayout.GONE);
					}
				}
			} else {
				// 隐藏信封布局
				holder.paperLayout.setVisibility(LinearLayout.GONE);

				// Messages not marked as the user's own go on the left, with the friend's name,
				// avatar and time.
				if (talkMsgList.get(position).getIsUser() != 1) {

					holder.leftLayout.setVisibility(RelativeLayout.VISIBLE);
					holder.rightLayout.setVisibility(RelativeLayout.GONE);

					setHeadImage(holder.headImageLeft, holder.talkVLeft, 0,
							talkMsgList.get(position));
					holder.talkNameLeft.setText(friendTalkEntity.getTalkName());
					holder.talkTimeLeft.setText(Time
							.compareFriendTime(talkMsgList.get(position)
									.getTimestamp()));
					// Left bubbles use the same type rules and lazy image loading as the
					// paper-plane card.
					if (talkMsgList.get(position).getType().equals("1")) {
						holder.leftLoadingBar
								.setVisibility(ProgressBar.GONE);
						holder.talkMsgLeft.setText(ListViewTool
								.getJustHighLightLinks(mContext, talkMsgList
										.get(position).getMessage(), null, true));
						ListViewTool.addLinks(mContext, holder.talkMsgLeft,
								null, true);
						holder.talkMsgLeft.setVisibility(TextView.VISIBLE);
						holder.talkPhotoLeft
								.setVisibility(ImageView.GONE);
						holder.audioLayoutLeft
								.setVisibility(LinearLayout.GONE);
					} else if (talkMsgList.get(position).getType().equals("2")) {
						holder.talkMsgLeft.setVisibility(TextView.GONE);
						holder.talkPhotoLeft
								.setVisibility(ImageView.VISIBLE);
						holder.audioLayoutLeft
								.setVisibility(LinearLayout.GONE);
						LogUtil.getLogger().d(
								"------------index=" + index + "-----------");
						// 不是WIFI情况下，不去下载图片
						if (!base.getVisitMode().equals("WIFI")
								&& !talkMsgList.get(index).isLoadingImg()) {

							imageLoader.displayImage("",
									holder.talkPhotoLeft,
									R.drawable.com_clickpicture, options);
							talkMsgList.get(index).setLoadingImg(false);
						} else {
							talkMsgList.get(index).setLoadingImg(true);
							LogUtil.getLogger()
									.d("talkMsgList.get(" + position
											+ ").getMessage()="
											+ talkMsgList.get(position)
													.getMessage());
							final ViewHolder holder1 = holder;
							imageLoader.displayImage(talkMsgList.get(position)
									.getMessage()
									+ "&w="
									+ ScreenUtil.dip2px(mContext, 100)
									+ "&h="
									+ ScreenUtil.dip2px(mContext, 120),
									holder.talkPhotoLeft,
									R.drawable.com_addpicture_big, options,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
											sendMsg();
											holder1.leftLoadingBar
													.setVisibility(ProgressBar.GONE);
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											sendMsg();
											holder1.leftLoadingBar
													.setVisibility(ProgressBar.GONE);
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											sendMsg();
											holder1.leftLoadingBar
													.setVisibility(ProgressBar.GONE);
										}

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											holder1.leftLoadingBar
													.setVisibility(ProgressBar.VISIBLE);

										}
									});
						}
						final ViewHolder holder1 = holder;
						holder.talkPhotoLeft
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// 不是WIFI情况下，不去下载图片
										if (!base.getVisitMode()
												.equals("WIFI")
												&& !talkMsgList.get(index)
														.isLoadingImg()) {
											talkMsgList.get(index)
													.setLoadingImg(true);
											imageLoader
													.displayImage(
															talkMsgList
																	.get(index)
																	.getMessage()
																	+ "&w="
																	+ ScreenUtil
																			.dip2px(
																					mContext,
																					100)
																	+ "&h="
																	+ ScreenUtil
																			.dip2px(
																					mContext,
																					120),
															holder1.talkPhotoLeft,
															R.drawable.com_addpicture_big,
															options,
															new SimpleImageLoadingListener() {
																@Override
																public void onLoadingCancelled(
																		String imageUri,
																		View view) {
																	holder1.leftLoadingBar
																			.setVisibility(ProgressBar.GONE);
																}

																@Override
																public void onLoadingComplete(
																		String imageUri,
																		View view,
																		Bitmap loadedImage) {
																	holder1.leftLoadingBar
																			.setVisibility(ProgressBar.GONE);
																}

																@Override
																public void onLoadingFailed(
																		String imageUri,
																		View view,
																		FailReason failReason) {
																	holder1.leftLoadingBar
																			.setVisibility(ProgressBar.GONE);
																}

																@Override
																public void onLoadingStarted(
																		String imageUri,
																		View view) {
																	holder1.leftLoadingBar
																			.setVisibility(ProgressBar.VISIBLE);
																}
															});
										} else {
											showBigPhoto(talkMsgList.get(index));
										}
									}
								});
					} else if (talkMsgList.get(position).getType().equals("3")) {
						holder.leftLoadingBar
								.setVisibility(ProgressBar.GONE);
						AudioView audioView = new AudioView(mContext, null,
								talkMsgList.get(index).getMessage(), talkMsgList
										.get(index).getAudioTime(), "", "", "",
								true);
						holder.audioLayoutLeft.removeAllViews();
						holder.audioLayoutLeft.addView(audioView);
						holder.talkMsgLeft.setVisibility(TextView.GONE);
						holder.talkPhotoLeft
								.setVisibility(ImageView.GONE);
						holder.audioLayoutLeft
								.setVisibility(LinearLayout.VISIBLE);
					}
					// The code is captured per row so the avatar click opens the profile of that
					// message's sender.
					final String mUserCode = talkMsgList.get(index)
							.getTalkCode();
					holder.headImageLeft
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Codes "100" and "101", which setHeadImage draws as the
									// system-message and feedback icons, open no profile.
									if (mUserCode != null
											&& !mUserCode.equals("100")
											&& !mUserCode.equals("101")) {
										DynamicUtil.startActivity(mContext,
												mUserCode);
									}
								}
							});
					if (ManyUtils.isNotEmpty(talkMsgList.get(index)
							.getExtensionType())) {
						talkMsgList.get(index).getExtensionType().equals("1");
					}

				} else {
					holder.leftLayout.setVisibility(RelativeLayout.GONE);
					holder.rightLayout.setVisibility(RelativeLayout.VISIBLE);

					// The resend button starts hidden and is shown only by the status rules at the
					// end of this branch.
					holder.sendAgainRightBtn
							.setVisibility(ProgressBar.GONE);
					holder.sendAgainRightBtn
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The adapter position is remembered for dialog 8, which
									// rebroadcasts the message at that position when confirmed.
									againSendIndex = index;
									showDialog(8);
								}
							});

					setHeadImage(holder.headImageRight, holder.talkVRight, 1,
							talkMsgList.get(position));

					holder.talkNameRight.setText("我");
					holder.talkTimeRight.setText(Time
							.compareFriendTime(talkMsgList.get(position)
									.getTimestamp()));
					holder.headImageRight
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									DynamicUtil.startActivity(mContext,
											base.getUserToken());
								}
							});
					if (talkMsgList.get(position).getType().equals("1")) {
						holder.rightLoadingBar.setVisibility(ProgressBar.GONE);
						// The text is cleared before setting the linked text, so no spans from a
						// recycled row remain.
						holder.talkMsgRight.setText(null);
						holder.talkMsgRight.setText(ListViewTool
								.getJustHighLightLinks(mContext, talkMsgList
										.get(position).getMessage(), null, true));
						ListViewTool.addLinks(mContext, holder.talkMsgRight,
								null, true);
						holder.talkMsgRight.setVisibility(TextView.VISIBLE);
						holder.talkPhotoRight
								.setVisibility(ImageView.GONE);
						holder.audioLayoutRight
								.setVisibility(LinearLayout.GONE);
					} else if (talkMsgList.get(position).getType().equals("2")) {
						holder.talkMsgRight.setVisibility(TextView.GONE);
						holder.talkPhotoRight
								.setVisibility(ImageView.VISIBLE);
						holder.audioLayoutRight
								.setVisibility(LinearLayout.GONE);

						// A picture still holding a local path is drawn from the device first;
						// only when that bitmap cannot be made does it fall back to the network
						// rules.
						if (talkMsgList.get(position).getLocaPath() != null
								&& talkMsgList.get(position).getLocaPath()
										.length() > 0) {
							Bitmap bp = locaBitmap(talkMsgList.get(position)
									.getLocaPath());
							if (bp != null) {
								talkMsgList.get(index).setLoadingImg(true);
								holder.talkPhotoRight.setImageBitmap(bp);
							} else {
								// 不是WIFI情况下，不去下载图片
								if (!base.getVisitMode().equals("WIFI")
										&& !talkMsgList.get(index)
												.isLoadingImg()) {

									imageLoader.displayImage("",
											holder.talkPhotoRight,
											R.drawable.com_clickpicture,
											options);
									talkMsgList.get(index).setLoadingImg(false);
								} else {
									talkMsgList.get(index).setLoadingImg(true);
									// An image not yet confirmed shows the crack drawable and is
									// then marked as sent, so the next bind loads it from the
									// network.
									if (!talkMsgList.get(position)
											.isSendsuccessflag()) {
										getOneEntity(position).setSendsuccessflag(
												true);
										holder.talkPhotoRight
												.setBackgroundResource(R.drawable.friends_ic_crack);
									} else {
										final ViewHolder holder1 = holder;
										imageLoader.displayImage(
												talkMsgList.get(position)
														.getMessage()
														+ "&w="
														+ ScreenUtil.dip2px(
																mContext, 100)
														+ "&h="
														+ ScreenUtil.dip2px(
																mContext, 120),
												holder.talkPhotoRight,
												R.drawable.com_addpicture_big,
												options,
												new SimpleImageLoadingListener() {
													@Override
													public void onLoadingCancelled(
															String imageUri,
															View view) {
														sendMsg();
														holder1.rightLoadingBar
																.setVisibility(ProgressBar.GONE);
													}

													@Override
													public void onLoadingComplete(
															String imageUri,
															View view,
															Bitmap loadedImage) {
														sendMsg();
														holder1.rightLoadingBar
																.setVisibility(ProgressBar.GONE);
													}

													@Override
													public void onLoadingFailed(
															String imageUri,
															View view,
															FailReason failReason) {
														sendMsg();
														holder1.rightLoadingBar
																.setVisibility(ProgressBar.GONE);
													}

													@Override
													public void onLoadingStarted(
															String imageUri,
															View view) {
														holder1.rightLoadingBar
																.setVisibility(ProgressBar.VISIBLE);
													}
												});
									}
								}
							}
						} else {
							// 不是WIFI情况下，不去下载图片
							if (!base.getVisitMode().equals("WIFI")
									&& !talkMsgList.get(index).isLoadingImg()) {
								imageLoader.displayImage("",
										holder.talkPhotoRight,
										R.drawable.com_clickpicture, options);
								talkMsgList.get(index).setLoadingImg(false);
							} else {
								// Without a local path the same rules apply, but the network load
								// uses no placeholder image (-1).
								talkMsgList.get(index).setLoadingImg(true);
								if (!talkMsgList.get(position).isSendsuccessflag()) {
									getOneEntity(position).setSendsuccessflag(true);
									holder.talkPhotoRight
											.setBackgroundResource(R.drawable.friends_ic_crack);
								} else {
									final ViewHolder holder1 = holder;
									imageLoader.displayImage(
											talkMsgList.get(position)
													.getMessage()
													+ "&w="
													+ ScreenUtil.dip2px(
															mContext, 100)
													+ "&h="
													+ ScreenUtil.dip2px(
															mContext, 120),
											holder.talkPhotoRight, -1, options,
											new SimpleImageLoadingListener() {
												@Override
												public void onLoadingCancelled(
														String imageUri,
														View view) {
													holder1.rightLoadingBar
															.setVisibility(ProgressBar.GONE);
												}

												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage) {
													holder1.rightLoadingBar
															.setVisibility(ProgressBar.GONE);
												}

												@Override
												public void onLoadingFailed(
														String imageUri,
														View view,
														FailReason failReason) {
													holder1.rightLoadingBar
															.setVisibility(ProgressBar.GONE);
												}

												@Override
												public void onLoadingStarted(
														String imageUri,
														View view) {
													holder1.rightLoadingBar
															.setVisibility(ProgressBar.VISIBLE);
												}
											});
								}
							}
						}
						final ViewHolder holder1 = holder;
						holder.talkPhotoRight
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// 不是WIFI情况下，不去下载图片
										if (!base.getVisitMode()
												.equals("WIFI")
												&& !talkMsgList.get(index)
														.isLoadingImg()) {
											talkMsgList.get(index)
													.setLoadingImg(true);
											imageLoader
													.displayImage(
															talkMsgList
																	.get(index)
																	.getMessage()
																	+ "&w="
																	+ ScreenUtil
																			.dip2px(
																					mContext,
																					100)
																	+ "&h="
																	+ ScreenUtil
																			.dip2px(
																					mContext,
																					120),
															holder1.talkPhotoRight,
															R.drawable.com_addpicture_big,
															options,
															new SimpleImageLoadingListener() {
																@Override
																public void onLoadingCancelled(
																		String imageUri,
																		View view) {
																	holder1.rightLoadingBar
																			.setVisibility(ProgressBar.GONE);
																}

																@Override
																public void onLoadingComplete(
																		String imageUri,
																		View view,
																		Bitmap loadedImage) {
																	holder1.rightLoadingBar
																			.setVisibility(ProgressBar.GONE);
																}

																@Override
																public void onLoadingFailed(
																		String imageUri,
																		View view,
																		FailReason failReason) {
																	holder1.rightLoadingBar
																			.setVisibility(ProgressBar.GONE);
																}

																@Override
																public void onLoadingStarted(
																		String imageUri,
																		View view) {
																	holder1.rightLoadingBar
																			.setVisibility(ProgressBar.VISIBLE);
																}
															});
										} else {
											showBigPhoto(talkMsgList.get(index));
										}
									}
								});
					} else if (talkMsgList.get(position).getType().equals("3")) {
						holder.rightLoadingBar.setVisibility(ProgressBar.GONE);

						AudioView audioView;
						// A confirmed voice message and an unconfirmed one pass opposite final
						// flags to AudioView.
						if (talkMsgList.get(index).isSendsuccessflag()) {
							audioView = new AudioView(mContext, null,
									talkMsgList.get(index).getMessage(),
									talkMsgList.get(index).getAudioTime(), "",
									"", "", true);
						} else {
							audioView = new AudioView(mContext, null,
									talkMsgList.get(index).getMessage(),
									talkMsgList.get(index).getAudioTime(), "",
									"", "", false);
						}
						holder.audioLayoutRight.removeAllViews();
						holder.audioLayoutRight.addView(audioView);
						holder.talkMsgRight.setVisibility(TextView.GONE);
						holder.talkPhotoRight
								.setVisibility(ImageView.GONE);
						holder.audioLayoutRight
								.setVisibility(LinearLayout.VISIBLE);
					}
					LogUtil.getLogger().d(
							"----talkMsgList.get(" + position
									+ ").getMsgSendStatus()="
									+ talkMsgList.get(position)
											.getMsgSendStatus());
					LogUtil.getLogger().d(
							"----talkMsgList.get(" + position
									+ ").getMsgState()="
									+ talkMsgList.get(position)
											.isSendsuccessflag());
					// Status 1 (uploading) and 2 (sending) show the spinner; status 3 and any
					// other value on an unconfirmed message show the resend button; confirmed
					// messages show neither.
					if (!talkMsgList.get(position).isSendsuccessflag()) {

						if (talkMsgList.get(position).getMsgSendStatus() == 1
								|| talkMsgList.get(position).getMsgSendStatus() == 2) {
							holder.sendAgainRightBtn
									.setVisibility(ProgressBar.GONE);
							holder.msgSendingBar
									.setVisibility(ProgressBar.VISIBLE);

						} else if (talkMsgList.get(position).getMsgSendStatus() == 3) {
							holder.sendAgainRightBtn
									.setVisibility(ProgressBar.VISIBLE);
							holder.msgSendingBar
									.setVisibility(ProgressBar.GONE);
						} else {
							holder.sendAgainRightBtn
									.setVisibility(ProgressBar.VISIBLE);
							holder.msgSendingBar
									.setVisibility(ProgressBar.GONE);
						}
					} else {
						holder.sendAgainRightBtn
								.setVisibility(ProgressBar.GONE);
						holder.msgSendingBar
								.setVisibility(ProgressBar.GONE);
					}

				}
			}
			return convertView;
		}

	}

	/**
	 * 展示大图
	 * 
	 * @param ft
	 */
	public void showBigPhoto(FriendTalkMsgEntity ft) {
		// Opens the gallery on a one-photo list whose large image, thumbnail and id are all the
		// message URL.
		Intent intent = new Intent(this, GalleryActivity.class);
		List<PhotoList> lpl = new ArrayList<PhotoList>();
		PhotoList pl = new PhotoList();
		pl.setLargePhotoUrl(ft.getMessage());
		pl.setPhotoUrl(ft.getMessage());
		pl.setPhotoId(ft.getMessage());
		lpl.add(pl);
		intent.putExtra("photoList", (Serializable) lpl);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 设置用户头像及认证标识
	 * 
	 * @param headImg
	 * @param headV
	 * @param mType
	 * @param talkMsg
	 */
	public void setHeadImage(ImageView headImg, ImageView headV, int mType,
			FriendTalkMsgEntity talkMsg) {
		// Talk codes "101" and "100" get fixed feedback and system icons with no certification
		// mark; everyone else gets a sex-based default avatar.
		if (talkMsg.getTalkCode().equals("101")) {
			headV.setVisibility(ImageView.INVISIBLE);
			headImg.setImageResource(R.drawable.friends_ic_feedback);
		} else if (talkMsg.getTalkCode().equals("100")) {
			headV.setVisibility(ImageView.INVISIBLE);
			headImg.setImageResource(R.drawable.friends_ic_systemmessages);
		} else {
			LogUtil.getLogger().d(
					"-------------------------friendTalkEntity.getSex()==="
							+ friendTalkEntity.getSex());
			LogUtil.getLogger().d(
					"-------------------------userFtle.getSex()==="
							+ userFtle.getSex());
			// mType 0 draws the friend from friendTalkEntity and mType 1 draws the user from
			// userFtle; sex "2" picks the girl default, any other value the boy default.
			if (mType == 0) {
				if (friendTalkEntity.getSex() != null
						&& friendTalkEntity.getSex().equals("2")) {
					if (friendTalkEntity.getTalkIcon() != null
							&& friendTalkEntity.getTalkIcon().length() > 0) {
						imageLoader.displayImage(friendTalkEntity.getTalkIcon(),
								headImg, R.drawable.com_ic_defaultavatar_girl,
								roundOptions);
					} else {
						headImg.setImageResource(R.drawable.com_ic_defaultavatar_girl);
					}
				} else {
					if (friendTalkEntity.getTalkIcon() != null
							&& friendTalkEntity.getTalkIcon().length() > 0) {
						imageLoader.displayImage(friendTalkEntity.getTalkIcon(),
								headImg, R.drawable.com_ic_defaultavatar_boy,
								roundOptions);
					} else {
						headImg.setImageResource(R.drawable.com_ic_defaultavatar_boy);
					}
				}
				LogUtil.getLogger().d(
						"friendTalkEntity="
								+ (friendTalkEntity == null) + "");
				LogUtil.getLogger().d(
						"friendTalkEntity="
								+ (friendTalkEntity.getUserCertifyUrl() == null)
								+ "");

				// The certification mark is shown and loaded from its URL only when the URL is not
				// empty; otherwise it is made invisible, which keeps the row layout the same.
				if (ManyUtils.isNotEmpty(friendTalkEntity.getUserCertifyUrl())) {
					LogUtil.getLogger().d(friendTalkEntity.getUserCertifyUrl());

					if (friendTalkEntity.getUserCertifyUrl().length() > 0) {
						headV.setVisibility(ImageView.VISIBLE);
						imageLoader.displayImage(
								friendTalkEntity.getUserCertifyUrl(), headV, -1,
								options);
					} else {
						headV.setVisibility(ImageView.INVISIBLE);
					}
				} else {
					headV.setVisibility(ImageView.INVISIBLE);
				}
			} else {
				if (userFtle.getSex() != null && userFtle.getSex().equals("2")) {
					if (userFtle.getTalkIcon() != null
							&& userFtle.getTalkIcon().length() > 0) {
						imageLoader.displayImage(userFtle.getTalkIcon(),
								headImg, R.drawable.com_ic_defaultavatar_girl,
								roundOptions);
					} else {
						headImg.setImageResource(R.drawable.com_ic_defaultavatar_girl);
					}
				} else {
					if (userFtle.getTalkIcon() != null
							&& userFtle.getTalkIcon().length() > 0) {
						imageLoader.displayImage(userFtle.getTalkIcon(),
								headImg, R.drawable.com_ic_defaultavatar_boy,
								roundOptions);
					} else {
						headImg.setImageResource(R.drawable.com_ic_defaultavatar_boy);
					}
				}
				if (ManyUtils.isNotEmpty(userFtle.getUserCertifyUrl())) {
					LogUtil.getLogger().d(userFtle.getUserCertifyUrl());
					if (userFtle.getUserCertifyUrl().length() > 0) {
						headV.setVisibility(ImageView.VISIBLE);
						imageLoader.displayImage(userFtle.getUserCertifyUrl(),
								headV, -1, options);
					} else {
						headV.setVisibility(ImageView.INVISIBLE);
					}
				} else {
					headV.setVisibility(ImageView.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 加载弹出框
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the dialogs shown with showDialog: 0 delete all, 3 delete one, 7 copy, 8 resend,
		// 9 leave while uploading. The activity caches created dialogs by id, so dialog 3 is
		// removed after use to be rebuilt next time.
		switch (id) {
		case 0:
			CustomDialog.Builder mydl = new CustomDialog.Builder(this);
			mydl.setTitle(getString(R.string.delete_msg_list_title));
			mydl.setMessage(getString(R.string.delete_msg_list_msg));
			mydl.setPositiveButton(getResources().getString(
					R.string.title_activity_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(0); // 关闭Dialog
							// Deletes the whole conversation from the local store under request
							// 121; DataTransmitResponse then empties the list.
							LocalDataManager.getInstance(
									FriendTalkForListActivity.this).getChat()
									.DeleteWhoseChatData(che, 121);
						}

					});
			mydl.setNegativeButton(getResources().getString(
					com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(0); // 关闭Dialog
						}
					});
			return mydl.create();
		case 3:// 删除单条消息
			CustomDialog.Builder mydl3 = new CustomDialog.Builder(this);
			mydl3.setTitle("删除聊天记录");
			mydl3.setMessage("您确定要删除这条聊天记录吗？");
			mydl3.setPositiveButton(getResources().getString(
					R.string.title_activity_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The store record is identified by message id and time; the following
							// message's text is also passed when one exists.
							che.setMessageId(lAdapter
									.getOneEntity(delIndex)
									.getMessageId());
							che.setTimeStamp(lAdapter
									.getOneEntity(delIndex).getTime());
							if (delIndex + 1 < lAdapter.getCount()) {
								che.setNextMessage(lAdapter
										.getOneEntity(delIndex + 1).getMessage());
							}

							LocalDataManager.getInstance(
									FriendTalkForListActivity.this).getChat()
									.DeleteWhoseOneChatData(che, 133);
							// The row is removed from the adapter at once, without waiting for the
							// store delete (request 133).
							lAdapter.removeOneMsg(delIndex);
							lAdapter.notifyDataSetChanged();
							removeDialog(3);
						}
					});
			mydl3.setNegativeButton(getResources().getString(
					com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							removeDialog(3);
						}
					});
			return mydl3.create();
		case 7:// 复制消息
			CustomDialog.Builder mydl7 = new CustomDialog.Builder(this);
			mydl7.setMessage("复制帖子信息");
			mydl7.setPositiveButton(getResources().getString(
					R.string.title_activity_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(7); // 关闭Dialog
							ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setText(copyMsg);
						}
					});
			mydl7.setNegativeButton(getResources().getString(
					com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(7); // 关闭Dialog
						}
					});
			return mydl7.create();
		case 8:// 重新发送消息
			CustomDialog.Builder mydl2 = new CustomDialog.Builder(this);
			mydl2.setTitle("重新发送消息");
			mydl2.setMessage("重新发送消息");
			mydl2.setPositiveButton(getResources().getString(
					R.string.title_activity_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(8); // 关闭Dialog
							// Resending rebroadcasts the stored entity at the remembered position
							// to the chat service; its result returns through SendMsgIsOkReceiver.
							if (againSendIndex != -1) {
								// 发送消息
								Intent intent = new Intent("njauchat_receiver");
								intent.putExtra("chat_send_data",
										(FriendTalkMsgEntity) lAdapter.getItem(againSendIndex));
								intent.putExtra("njauchat_service",
										"njauchating");
								sendBroadcast(intent);
							}
						}
					});
			mydl2.setNegativeButton(getResources().getString(
					com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Cancelling forgets the chosen row so a later confirm cannot resend
							// it.
							againSendIndex = -1;
							dismissDialog(8); // 关闭Dialog
						}
					});
			return mydl2.create();
		// Confirming dialog 9 closes the screen even though uploads are still pending.
		case 9:
			CustomDialog.Builder mydl9 = new CustomDialog.Builder(this);
			mydl9.setTitle("温馨提示");
			mydl9.setMessage("消息正在发送中，是否放弃发送该消息？");
			mydl9.setPositiveButton(getResources().getString(
					R.string.title_activity_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(9);
							finishActivity();
						}
					});
			mydl9.setNegativeButton(getResources().getString(
					com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(9);
						}
					});
			return mydl9.create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * 图片展示
	 * 
	 * @param locaPath
	 * @return
	 */
	private Bitmap locaBitmap(String locaPath) {
		// Reads the local file through the base class helper, sized to 100 dp in pixels.
		return GetLocalOrNetBitmap(locaPath, ScreenUtil.dip2px(this, (float) 100));
	}

	/**
	 * The message extra from the intent; a server history fetch is tried only when it is not
	 * empty.
	 */
	private String message = null;

	/**
	 * 发送消息方法
	 * 
	 * @param message
	 * @param photoId
	 * @param audioTime
	 * @param type
	 * @param localPath
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public FriendTalkMsgEntity sendMsg(String message, String photoId,
			String audioTime, int type, String localPath) {
		// Builds an outgoing message, appends it to the list and returns it. Only text (type 1) is
		// broadcast to the chat service here; images and voice are returned to the caller, which
		// uploads them first and matches the response by the entity's time.
		optionLayout.setVisibility(View.GONE);
		LogUtil.getLogger().d("---------sendMsg------message=" + message);
		FriendTalkMsgEntity sendMsgEntity = new FriendTalkMsgEntity();
		sendMsgEntity.setType(String.valueOf(type));
		sendMsgEntity.setSendsuccessflag(false);
		sendMsgEntity.setMessage(message);
		// Text starts in status 2 (sending); files keep their local path and start in status 1
		// (uploading).
		if (type == 1) {
			sendMsgEntity.setMsgSendStatus(2);
		} else {
			sendMsgEntity.setLocaPath(localPath);
			sendMsgEntity.setMsgSendStatus(1);
		}

		if (photoId != null) {
			sendMsgEntity.setIdFile(photoId);
		}
		if (audioTime != null) {
			sendMsgEntity.setAudioTime(audioTime);
		}
		// Messages to code "101" carry device details (location, version, OS, platform, operator)
		// and fixed sender fields instead of the friend's profile.
		if (base.getTalkToken().equals("101")) {
			sendMsgEntity.setLatitude(String.valueOf(Constants.LATITUDE));
			sendMsgEntity.setLongitude(String.valueOf(Constants.LONGITUDE));
			sendMsgEntity.setNumVersion("1.1");
			sendMsgEntity.setOs("android " + Build.VERSION.RELEASE);
			sendMsgEntity.setPlatform("android");
			sendMsgEntity.setOperator(base.getOperator());
			sendMsgEntity.setTalkIcon("");
			sendMsgEntity.setSex("3");
			sendMsgEntity.setFriendCode("101");
			sendMsgEntity.setUserCertifyUrl("");
		} else {
			sendMsgEntity.setLatitude(String.valueOf(Constants.LATITUDE));
			sendMsgEntity.setLongitude(String.valueOf(Constants.LONGITUDE));
			sendMsgEntity.setTalkName(friendTalkEntity.getTalkName());
			sendMsgEntity.setTalkIcon(friendTalkEntity.getTalkIcon());
			sendMsgEntity.setSex(friendTalkEntity.getSex());
			sendMsgEntity.setFriendCode(friendTalkEntity.getTalkCode());
		}

		if (ManyUtils.isNotEmpty(friendTalkEntity.getUserCertifyUrl())) {
			sendMsgEntity.setUserCertifyUrl(friendTalkEntity
					.getUserCertifyUrl());
		} else {
			sendMsgEntity.setUserCertifyUrl("");
		}

		// Only the first message after opening from a paper plane carries its extension fields;
		// the flag is set back at once.
		if (!isCommendPaper) {
			isCommendPaper = true;
			sendMsgEntity.setExtensionContent(extensionContent);
			sendMsgEntity.setExtensionId(extensionId);
			sendMsgEntity.setExtensionTime(extensionTime);
			sendMsgEntity.setExtensionType(extensionType);
		}
		// The talk code is the user's own token, which marks the message as sent by the user.
		sendMsgEntity.setTalkCode(base.getUserToken());
		sendMsgEntity.setMessageId(che.getMessageId());
		base.setTalkToken(friendTalkEntity.getTalkCode());
		sendMsgEntity.setIsUser(1);
		// Timestamp and time hold the same millisecond value; time is the key setSendSucces uses
		// to match the later result.
		Date date = new Date();
		sendMsgEntity.setTimestamp(String.valueOf(date.getTime()));
		sendMsgEntity.setTime(String.valueOf(date.getTime()));

		// Remembered so the send-result receiver knows what kind of message was sent last.
		msgType = type;

		if (type == 1) {
			// 发送消息
			Intent intent = new Intent("njauchat_receiver");
			intent.putExtra("chat_send_data", sendMsgEntity);
			intent.putExtra("njauchat_service", "njauchating");
			sendBroadcast(intent);

		}

		LogUtil.getLogger().d(
				"-------sendMsgEntity.getMsgSendStatus()="
						+ sendMsgEntity.getMsgSendStatus());
		// The row is appended and shown at once; with no adapter yet, one is created holding only
		// this message.
		if (lAdapter != null) {
			lAdapter.addMore(sendMsgEntity);

			lAdapter.notifyDataSetChanged();
			talkList.setSelection(lAdapter.getCount() - 1);
		} else {
			List<FriendTalkMsgEntity> fte = new ArrayList<FriendTalkMsgEntity>();
			fte.add(sendMsgEntity);
			lAdapter = new LAdapter(fte, this);
			talkList.setAdapter(lAdapter);
		}
		return sendMsgEntity;
	}

	/**
	 * 添加表情列表
	 */
	public void addExprossionView() {
		// Builds one eight-column grid per page of 24 expressions inside the pager; for example 60
		// expressions give 60 / 24 = 2 with a remainder, so 3 pages.
		ArrayList<View> mViews = new ArrayList<View>();
		eu = new ExpressionUtil();
		expressionList = eu.buildExpressionsList(this);
		if (expressionList.size() % 24 == 0) {
			PageCount = expressionList.size() / 24;
		} else {
			PageCount = (expressionList.size() / 24) + 1;
		}
		// Page dots are drawn only when there is more than one page.
		if (PageCount > 1) {
			setCurPage(0);
		}

		for (int i = 0; i < PageCount; i++) {
			expressionGrid = new GridView(this);
			expressionAdapter = new ExprossionAdapter(this, expressionList, i);
			expressionGrid.setAdapter(expressionAdapter);

			expressionGrid.setNumColumns(8);
			expressionGrid
					.setHorizontalSpacing(ScreenUtil.dip2px(this, (float) 4));
			expressionGrid.setVerticalSpacing(ScreenUtil.dip2px(this,
					(float) (15)));

			expressionGrid.setOnItemClickListener(exprossionClick);
			mViews.add(expressionGrid);
		}

		ExpressionAdapter mAdapter = new ExpressionAdapter(mViews);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swiping pages updates curPage, which the item click needs to compute the
				// absolute index, and redraws the dots.
				curPage = position;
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

	/**
	 * 设置相应表情页为选中状态
	 * 
	 * @param page
	 */
	@SuppressWarnings("deprecation")
	public void setCurPage(int page) {
		// Rebuilds one dot per page and highlights the dot whose id, set to its page number,
		// equals the requested page.
		commendExprossionPageSelect.removeAllViews();
		for (int i = 0; i < PageCount; i++) {
			ImageView imgCur = new ImageView(this);
			imgCur.setMaxHeight(ScreenUtil.dip2px(this, (float) (6)));
			imgCur.setMaxWidth(ScreenUtil.dip2px(this, (float) (6)));
			imgCur.setImageResource(R.drawable.expression_dot_normal);
			imgCur.setPadding(ScreenUtil.dip2px(this, (float) (6)), 0,
					ScreenUtil.dip2px(this, (float) (6)), 0);
			imgCur.setId(i);
			if (imgCur.getId() == page) {
				imgCur.setImageResource(R.drawable.expression_dot_select);
			}
			commendExprossionPageSelect.addView(imgCur);
		}
	}

	/**
	 * 列表未被触摸时滚动到底部
	 */
	public void sendMsg() {
		// Scrolls to the bottom through code 99 only while the user has not touched the list; the
		// image-load listeners call it after each load.
		LogUtil.getLogger().d(
				"----------------sendMsg--------------------isTouch----"
						+ isTouch);
		if (!isTouch) {
			Message msg = new Message();
			msg.what = 99;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * 从数据库中去除纸飞机拜读信息
	 */
	private void delPaperPlane() {
		// Removes the answered paper plane from the local store (request 137) using the sort time,
		// id and accept time from the intent, and flags the paper-plane screen to refresh.
		PaperFlyEntity pfe = new PaperFlyEntity();
		pfe.setSortTime(paperPlaneSortTime);
		pfe.setPaperPlaneId(extensionId);
		pfe.setAcceptTime(extensionTime);
		pfe.setId(paperId);
		LocalDataManager.getInstance(FriendTalkForListActivity.this)
				.getPaperFly().DeletePaperFlyData(pfe, 137);
		ArrivePaperPlaneActivity.isCommend = true;
	}

	/**
	 * 更新消息状态
	 * 
	 * @param ftmf
	 */
	private void updateMsgStatus(FriendTalkMsgEntity ftmf) {
		LogUtil.getLogger()
				.d("-------------------updateMsgStatus---------------------------------------------");

		// Saves the message's new send status to the local store under request 131.
		LocalDataManager.getInstance(FriendTalkForListActivity.this).getChat()
				.UpdateOneChatMessageState(ftmf, che, 131);
	}

	private ProgressDialog mProgressDialog;

	/**
	 * 显示dialog
	 * 
	 * @param mContext
	 * @return
	 */
	public ProgressDialog showProgressDialog(Context mContext) {

		// Creates the progress dialog once and reuses it; a failing show is logged instead of
		// thrown.
		if (mProgressDialog == null) {
			final ProgressDialog dialog = new ProgressDialog(mContext);
			dialog.setMessage(getString(R.string.wait_default_hint));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			mProgressDialog = dialog;
		}
		try {
			mProgressDialog.show();
		} catch (Exception e) {
			LogUtil.getLogger().d("show  ProgressDialog error:\n" + e);
		}
		return mProgressDialog;
	}

	/**
	 * 取消dialog
	 */
	private void dismissMyDialog() {
		// Dismisses and drops the dialog so the next show builds a new one.
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void notifyLoadFinished(ImageView imageview, Bitmap bitmap,
			File file) {

		// Called by the base class after a picked image is processed; the image to send is the
		// temp JPEG named by fileName, not the file passed in.
		if (file != null) {

			LogUtil.getLogger().d("------file.getPath()==========" + file.getPath());
			strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH + fileName + ".jpg";
			if (strImgPath != null && strImgPath.length() > 0) {
				sendPhoto();
			}
		}
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		// Routes HTTP results by URL: file uploads, profile lookups and the chat history request
		// each go to their own handler.
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);

		if (url.equals(ManyUtils.getUploadFileUrl("message"))) {
			sendFile(obj, state, data);
		} else if (url.equals("/sid/findPersonService/vid/userInfo")) {
			getUserInfo(state, data);
		} else if (url.equals(getChatListUrl)) {
			getChatList(state, data);
		}
	}

	private void getChatList(String state, String data) {
		// Marks the server as asked even when the request failed, so no second fetch is made.
		isGet = true;

		if ("1".equals(state)) {
			LogUtil.getLogger().d("data=" + data);
			try {

				JSONObject json = new JSONObject(data);

				// The parsed history is rendered through code 33 and saved to the local store
				// (request 130); a JSON error just logs it.
				this.ftme = FriendsUtils.resolveChatList(json,
						friendTalkEntity, this);
				Message msg = new Message();
				msg.what = 33;
				mHandler.sendMessage(msg);

				LocalDataManager.getInstance(this).getChat()
						.InsertChatFormNet(ftme, 130);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void sendFile(Object obj, String state, String data) {
		try {
			// Matches the upload response to its row by the message's timestamp. On state "1" the
			// first array entry gives filePath and fileId, and setSendSucces rewrites the message
			// and hands it to the chat service; otherwise the row is marked failed.
			FriendTalkMsgEntity ftme = (FriendTalkMsgEntity) obj;
			String timestamp = ftme.getTimestamp();
			String imgPath = ftme.getLocaPath();

			if ("1".equals(state)) {
				JSONArray jsonArr = new JSONArray(data);
				JSONObject json = jsonArr.getJSONObject(0);
				String filePath = "";
				String s = "";
				if (!json.isNull("filePath")) {
					filePath = json.getString("filePath");
				}
				if (!json.isNull("fileId")) {
					s = json.getString("fileId");
				}
				lAdapter.setSendSucces(timestamp, false, filePath, s, true);
			} else {
				lAdapter.setSendSucces(timestamp, false, "", "", false);
			}

			// Only the first pending entry with this local path is removed; once the list is
			// empty, leaving needs no confirmation.
			for (int i = 0, size = imgAudioPathList.size(); i < size; i++) {
				if (imgAudioPathList.get(i).equals(imgPath)) {
					imgAudioPathList.remove(i);
					break;
				}
			}

			// Clears the per-type sending state so the next photo or recording can start.
			if (ftme.getType().equals("2")) {
				strImgPath = "";
			} else if (ftme.getType().equals("3")) {
				isSend = false;
				audioFile = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 请求当前用户信息
	 */
	private void getUserInfo() {
		// Asks the server for the signed-in user's profile; the answer goes to the two-argument
		// getUserInfo.
		AjaxParams params = new AjaxParams();
		params.put("codeUser", base.getUserToken());
		post("/sid/findPersonService/vid/userInfo", params);
	}

	private void getUserInfo(String state, String data) {

		// A profile for the user updates userFtle, the application and the saved avatar prefs; a
		// profile for the friend updates the title and friendTalkEntity.
		if ("1".equals(state)) {
			try {
				JSONObject json = new JSONObject(data);
				UserEntity user = DynamicUtil.resolveUser(json);

				LogUtil.getLogger().d(
						"user.getCodeUser() = " + user.getCodeUser());
				LogUtil.getLogger()
						.d("base.getUserToken() = " + base.getUserToken());

				if (user.getCodeUser().equals(base.getUserToken())) {
					userFtle.setTalkIcon(user.getIconUser());
					userFtle.setTalkName(user.getNameUser());
					userFtle.setSex(user.getCodeSex());
					userFtle.setUserCertifyUrl(user.getUserCertifyUrl());

					base.setUserSex(user.getCodeSex());
					base.setUserIcon(user.getIconUser());
					base.setUserName(user.getNameUser());
					base.setUserCertifyUrl(user.getUserCertifyUrl());
					SharedPreferences.Editor edit = share.edit();
					edit.putString(userFtle.getTalkCode() + "_headIcon",
							userFtle.getTalkIcon());
					edit.putString(userFtle.getTalkCode() + "_userCertifyUrl",
							userFtle.getUserCertifyUrl());
					edit.commit();
				} else if (user.getCodeUser()
						.equals(friendTalkEntity.getTalkCode())) {

					middleText.setText(user.getNameUser());

					friendTalkEntity.setTalkIcon(user.getIconUser());
					friendTalkEntity.setTalkName(user.getNameUser());
					friendTalkEntity.setSex(user.getCodeSex());
					friendTalkEntity.setUserCertifyUrl(user.getUserCertifyUrl());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// init runs whatever the outcome, so the chat is loaded even when the profile request
		// failed.
		init();
	}

	/**
	 * onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the chat partner and paper-plane data from the intent, prepares user state and
		// views, then loads the chat. A saved user icon allows an immediate init; otherwise the
		// profile is fetched first and init runs in its response.
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friendtalk);
		base = (BaseApplication) this.getApplication();
		this.setInstanceStateSaved(true);
		acceptCommentShowDisable();

		friendTalkEntity = new FriendTalkListEntity();
		try {
			Intent mIntent = getIntent();
			// Missing extras default to "0" for sex and certification URL and to empty strings for
			// the rest.
			friendTalkEntity.setSex(mIntent.getStringExtra("sex") == null ? "0"
					: mIntent.getStringExtra("sex"));
			friendTalkEntity.setTalkCode(mIntent.getStringExtra("talkCode") == null ? ""
					: mIntent.getStringExtra("talkCode"));
			friendTalkEntity.setTalkName(mIntent.getStringExtra("talkName") == null ? ""
					: mIntent.getStringExtra("talkName"));
			friendTalkEntity.setTalkIcon(mIntent.getStringExtra("talkIcon") == null ? ""
					: mIntent.getStringExtra("talkIcon"));

			friendTalkEntity.setUserCertifyUrl(mIntent
					.getStringExtra("userCertifyUrl") == null ? "0" : mIntent
					.getStringExtra("userCertifyUrl"));

			LogUtil.getLogger().d(
					"-------friendTalkEntity.getUserCertifyUrl()===="
							+ friendTalkEntity.getUserCertifyUrl());

			// With unread messages, code 32 is posted 500 ms later to broadcast the count and list
			// position.
			int noRead = mIntent.getIntExtra("count", 0);

			if (noRead > 0) {
				int position = mIntent.getIntExtra("position", 0);
				Message msg = new Message();
				msg.what = 32;
				Bundle data = new Bundle();
				data.putInt("position", position);
				data.putInt("count", noRead);
				msg.setData(data);
				mHandler.sendMessageDelayed(msg, 500);
			}
			// The recording limit comes from the stored record settings when they exist, else it
			// stays at 30 seconds.
			if (PreferencesUtil.recordInfo != null) {
				mAudioTime = PreferencesUtil.recordInfo.getSeconds();
			}
			audioTime = mAudioTime;

			message = mIntent.getStringExtra("message") == null ? "" : mIntent
					.getStringExtra("message");
			extensionId = mIntent.getStringExtra("extensionId") == null ? ""
					: mIntent.getStringExtra("extensionId");
			extensionType = mIntent.getStringExtra("extensionType") == null ? ""
					: mIntent.getStringExtra("extensionType");
			extensionContent = mIntent.getStringExtra("extensionContent") == null ? ""
					: mIntent.getStringExtra("extensionContent");
			extensionTime = mIntent.getStringExtra("extensionTime") == null ? ""
					: mIntent.getStringExtra("extensionTime");
			paperPlaneSortTime = mIntent.getStringExtra("paperPlaneSortTime") == null ? ""
					: mIntent.getStringExtra("paperPlaneSortTime");
			paperId = mIntent.getIntExtra("paperId", 0);

			LogUtil.getLogger().d("friendTalkEntity sex=" + friendTalkEntity.getSex());
			LogUtil.getLogger().d("extensionId=" + extensionId);
			LogUtil.getLogger().d("extensionType=" + extensionType);
			LogUtil.getLogger().d("extensionTime=" + extensionTime);
			LogUtil.getLogger().d("paperPlaneSortTime=" + paperPlaneSortTime);
			LogUtil.getLogger().d("extensionContent=" + extensionContent);
			LogUtil.getLogger().d("paperId=" + paperId);
			// 纸飞机
			if (ManyUtils.isNotEmpty(extensionType)
					&& "1".equals(extensionType)) {
				// Extension type "1" marks a paper-plane comment, which the first sent message
				// must carry.
				isCommendPaper = false;
			}
			IS_FROM_PUSH = mIntent.getBooleanExtra("FROM_PUSH", false);
		} catch (Exception e) {
			IS_FROM_PUSH = false;
		}

		// The talk token is set before userFtle and the store key are built, because both read it.
		base.setTalkToken(friendTalkEntity.getTalkCode());

		// The shared profile is replaced when its code differs from the current talk token; it is
		// then refilled from the application just below.
		if (userFtle.getTalkCode() != null
				&& !userFtle.getTalkCode().equals(base.getTalkToken())) {
			userFtle = new FriendTalkListEntity();
		}

		// The conversation key for every local-store call is this talk token plus the user's
		// token.
		che = new ChatListHeadEntity(base.getTalkToken(), base.getUserToken(),
				false);

		if (lAdapter != null) {
			che.setTimeStamp(lAdapter.getTime());
		} else {
			che.setTimeStamp("");
		}

		LogUtil.getLogger().d(
				"--------base.getUserSex()=" + base.getUserSex());
		userFtle.setTalkCode(base.getUserToken());
		userFtle.setTalkName(base.getUserName());
		userFtle.setSex(base.getUserSex());
		userFtle.setTalkIcon(base.getUserIcon());
		userFtle.setUserCertifyUrl(base.getUserCertifyUrl());

		registerReceiver();
		share = PreferenceManager.getDefaultSharedPreferences(this);

		findView();
		setListener();

		addExprossionView();
		sendComeActivity();
		im = (InputMethodManager) msgEdit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// A known user icon skips the network profile request.
		if (userFtle.getTalkIcon() != null
				&& userFtle.getTalkIcon().length() != 0) {
			LogUtil.getLogger().d("--------oncreate---------else-----");
			init();
		} else {
			LogUtil.getLogger().d("--------oncreate---------if-----");
			getUserInfo();
		}

		// The application's progress dialog shows until code 14 or 33 closes it; push launches
		// also show this activity's own dialog.
		base.showProgressDialog(this);
		if (IS_FROM_PUSH)
			showProgressDialog(this);
	}

	private void init() {
		// A known icon or certification URL is saved under the user's code, and a missing one is
		// read back from those saved prefs; then the local chat query starts.
		if (userFtle.getTalkIcon() != null
				&& userFtle.getTalkIcon().length() != 0) {
			SharedPreferences.Editor edit = share.edit();
			edit.putString(userFtle.getTalkCode() + "_headIcon",
					userFtle.getTalkIcon());
			edit.commit();
		} else {
			userFtle.setTalkIcon(share.getString(
					userFtle.getTalkCode() + "_headIcon", ""));
		}
		if (userFtle.getUserCertifyUrl() != null
				&& userFtle.getUserCertifyUrl().length() != 0) {
			SharedPreferences.Editor edit = share.edit();
			edit.putString(userFtle.getTalkCode() + "_userCertifyUrl",
					userFtle.getUserCertifyUrl());
			edit.commit();
		} else {
			userFtle.setUserCertifyUrl(share.getString(
					userFtle.getTalkCode() + "_userCertifyUrl", ""));
		}

		queryAllByToken();
	}

	/**
	 * 界面控件初始化
	 */
	private void findView() {

		leftBtn = (Button) findViewById(R.id.communication_topbar_left_button);
		rightBtn = (Button) findViewById(R.id.communication_topbar_right_button);
		middleText = (TextView) findViewById(R.id.communication_entry_text);
		leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
		rightBtn.setBackgroundResource(R.drawable.com_ic_close_ttb_btn);
		middleText.setText(friendTalkEntity.getTalkName());

		expressionBtn = (Button) findViewById(R.id.expression_btn);
		cameraBtn = (Button) findViewById(R.id.camera_btn);
		photoBtn = (Button) findViewById(R.id.photo_btn);
		recordBtn = (Button) findViewById(R.id.record_btn);

		optionBtn = (Button) findViewById(R.id.communication_option_btn);
		submitBtn = (Button) findViewById(R.id.talk_submit_btn);
		audioBtn = (Button) findViewById(R.id.talk_audio_btn);
		msgEdit = (EditText) findViewById(R.id.talk_input_edt);
		msgEdit.setHintTextColor(getResources().getColor(R.color.friends_talk_hint_color));
		inputLayout = (RelativeLayout) findViewById(R.id.talk_input_cell);
		optionLayout = (RelativeLayout) findViewById(R.id.communication_option_layout);
		viewPager = (ViewPager) findViewById(R.id.exprossion_image_path_list);

		expressionLayout = (RelativeLayout) findViewById(R.id.expression_layout);
		commendExprossionPageSelect = (LinearLayout) findViewById(R.id.commend_exprossion_page_select);
		expressionLayout.setVisibility(View.GONE);
		optionLayout.setVisibility(View.GONE);
		refreshList = (PullToRefreshListView) findViewById(R.id.communication_list);
		talkList = refreshList.getRefreshableView();

		middleLayout = (RelativeLayout) findViewById(R.id.surplus_show_view);
		middleTextView = (TextView) findViewById(R.id.show_time_text);
		middleImage = (ImageView) findViewById(R.id.show_animation_img);
		middleImage.setBackgroundResource(R.drawable.talk_audio_animation);
		animationDrawable = (AnimationDrawable) middleImage.getBackground();
		middleTextView.setText("录音中，" + String.valueOf(audioTime) + "秒");

		LogUtil.getLogger().d(
				"friendTalkEntity.getTalkCode()======="
						+ friendTalkEntity.getTalkCode());
		// The system-message conversation, code "100", hides the input controls.
		if (friendTalkEntity.getTalkCode().equals("100")) {
			RelativeLayout talkLayout = (RelativeLayout) findViewById(R.id.communication_option_talk_btn);
			talkLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		// Wires the buttons, input box and list; the listener fields must already exist, so this
		// runs after findView.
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
			public void onClick(View v) {
				// The delete-all dialog is offered only when there are messages.
				if ((lAdapter != null) && (lAdapter.getCount() > 0)) {
					showDialog(0);
				}
			}
		});

		msgEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the input box records that the keyboard is open, closes both panels and
				// scrolls to the bottom after 500 ms, giving the keyboard time to open.
				keyFlag = 1;
				im.showSoftInputFromInputMethod(msgEdit.getWindowToken(),
						keyFlag);
				optionIndex = 0;
				optionBtn.setBackgroundResource(R.drawable.friends_bt_option);
				optionLayout.setVisibility(View.GONE);
				expressionLayout.setVisibility(View.GONE);

				Message msg = new Message();
				msg.what = 99;
				mHandler.sendMessageDelayed(msg, 500);
			}
		});

		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel(Time
						.getUptateTime(FriendTalkForListActivity.this));
				LogUtil.getLogger().d(
						"new HeaderRefreshTask().execute()--------"
								+ noDate);
				// Pull-down asks the store for messages older than the first shown one (request
				// 132), or ends the refresh at once when history is exhausted.
				if (!noDate) {
					if (lAdapter != null) {
						che.setTimeStamp(lAdapter.getTime());
					} else {
						che.setTimeStamp("");
					}

					LocalDataManager
							.getInstance(FriendTalkForListActivity.this)
							.getChat()
							.QueryWhoseChatData(che, 132);
				} else {
					LogUtil.getLogger().d(
							"new HeaderRefreshTask().execute()---runOnUiThread-----"
									+ noDate);

					Message msg = new Message();
					msg.what = 14;
					mHandler.sendMessage(msg);
				}

				refreshList.setLastUpdatedLabel("");
			}

			// Pull-up loads nothing; it only ends the refresh animation.
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel("");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshList.onRefreshComplete();
					}

				});
				refreshList.setLastUpdatedLabel("");
			}
		});

		// A long press remembers the row and its text, then opens the copy/delete dialog;
		// returning false leaves the press unconsumed.
		talkList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// 列表首项为下拉刷新头部
						delIndex = position - 1;
						
						copyText = lAdapter.getOneEntity(delIndex)
								.getMessage();
						
						CopyDialog().show();
						return false;
					}
				});

		talkList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list stops later auto-scrolling, so the user can read older
				// messages.
				isTouch = true;
				return false;
			}

		});
	}

	private String copyText = "";
	/**
	 * 删除拷贝弹出框
	 * 
	 * @return
	 */
	public Dialog CopyDialog() {
		// Builds the copy/delete dialog once and reuses it; each call reads copyText and delIndex
		// afresh and hides the copy button when there is no text.
		if (accuseDialog == null) {
			accuseDialog = new Dialog(FriendTalkForListActivity.this,
					R.style.BlackDialog);
			LayoutInflater inflater = LayoutInflater
					.from(FriendTalkForListActivity.this);
			View view = inflater.inflate(R.layout.dialog_item, null);
			Button setBackgroundBtn = (Button) view
					.findViewById(R.id.button_set_background);
			setBackgroundBtn.setVisibility(View.GONE);

			Button violateLawBtn = (Button) view
					.findViewById(R.id.button_delete_post);
			violateLawBtn.setVisibility(View.GONE);

			Button wantonADBtn = (Button) view
					.findViewById(R.id.button_delete_self);
			wantonADBtn.setVisibility(View.GONE);

			Button wantonPhotoBtn = (Button) view
					.findViewById(R.id.button_all_delete);
			wantonPhotoBtn.setVisibility(View.GONE);
			Button othertBtn = (Button) view
					.findViewById(R.id.button_set_top_msg);
			
			othertBtn.setText("复制");
			
			othertBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
					cm.setText(copyText);
					CustomToast.ShowToast(FriendTalkForListActivity.this, "已复制到剪切板",
							Gravity.BOTTOM, 0, 100);
					accuseDialog.dismiss();
				}
			});
			
			Button canceltBtn = (Button) view.findViewById(R.id.button_cancel);
			canceltBtn.setText("删除");
			canceltBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deleting clears the next-message text first, so a last message does not keep
					// the previous one's value.
					che.setMessageId(lAdapter
							.getOneEntity(delIndex)
							.getMessageId());
					che.setTimeStamp(lAdapter.getOneEntity(delIndex)
							.getTime());
					che.setNextMessage("");
					if (delIndex + 1 < lAdapter.getCount()) {
						che.setNextMessage(lAdapter
								.getOneEntity(delIndex + 1).getMessage());
					}

					LocalDataManager.getInstance(
							FriendTalkForListActivity.this).getChat()
							.DeleteWhoseOneChatData(che, 133);
					lAdapter.removeOneMsg(delIndex);
					lAdapter.notifyDataSetChanged();
					accuseDialog.dismiss();
				}
			});

			accuseDialog.setContentView(view);
		}
		Button copyBtn = (Button) accuseDialog
				.findViewById(R.id.button_set_top_msg);
		if (copyText.length() > 0) {
			copyBtn.setVisibility(View.VISIBLE);
		} else {
			copyBtn.setVisibility(View.GONE);
		}
		return accuseDialog;
	}

	/**
	 * 退出聊天界面
	 */
	private void finishActivity() {
		// Clears the talk token and broadcasts an unread-count update before finishing.
		base.setTalkToken("");
		Intent intent = new Intent(
				"njauandroid.intent.action.ACTION_FRIEND_MAIN_NO_READ");
		intent.putExtra("key_result", "0");
		sendBroadcast(intent);
		finish();
	}

	/**
	 * 适配音频时间
	 * 
	 * @param times
	 * @return
	 */
	private String audioTime(String times) {
		// Turns a seconds string into display text; a bad number counts as 0 seconds.
		int time = 0;
		try {
			time = Integer.parseInt(times);
		} catch (Exception e) {
		}
		return ManyUtils.talkTro(time);
	}

	/**
	 * 监控退出方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the expression panel when it is open; otherwise it leaves the screen, asking
		// first when uploads are pending.
		boolean flag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (expressionLayout.getVisibility() == View.VISIBLE) {
				optionIndex = 0;
				expressionLayout.setVisibility(View.GONE);
				optionBtn.setBackgroundResource(R.drawable.friends_bt_option);
			} else {
				
				if(imgAudioPathList.size()>0){
					showDialog(9);
				}else{
					finishActivity();
				}				
				flag = true;
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	
	/**
	 * 返回界面时更新用户头像
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		// On return, a changed avatar URL from Constants replaces the user's icon, is saved to the
		// prefs and redrawn.
		if (Constants.USERIMAGEHEADURL.length() > 0
				&& !userFtle.getTalkIcon().equals(Constants.USERIMAGEHEADURL)) {
			userFtle.setTalkIcon(Constants.USERIMAGEHEADURL);
			SharedPreferences.Editor edit = share.edit();
			edit.putString(userFtle.getTalkCode() + "_headIcon",
					userFtle.getTalkIcon());
			edit.commit();

			if (lAdapter != null) {
				lAdapter.notifyDataSetChanged();
			}
		}
	}
}
