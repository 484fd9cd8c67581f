/*
 * Shows a paper plane message that has arrived, optionally after a fly-in animation, and lets the
 * user reply, throw it onward or throw it away. onCreate reads the PaperFlyEntity from the "pfe"
 * intent extra and marks an unread plane as read. It then either posts START_ANIM or calls upUI
 * directly. Later steps run as mHandler messages: START_ANIM leads to STOP_ANIM after 3.5 s,
 * STOP_ANIM calls upUI, and upUI posts TEXT_COUNT to pad the message text. Throwing onward and
 * throwing away both end in FINISH_ACTIVITY_RUBBISH, which closes the page, and when the static
 * isCommend flag is set the page closes on its next restart.
 */
package com.solrifen.njau.activity.friends.paperplane;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.anim.FlyContainer;
import com.solrifen.njau.activity.anim.PaperPlane;
import com.solrifen.njau.activity.entity.FriendTalkListEntity;
import com.solrifen.njau.activity.entity.PaperFlyEntity;
import com.solrifen.njau.activity.friends.FriendTalkForListActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.common.data.localstorage.LocalDataManager;
import com.solrifen.njau.common.widget.UnderLineEditText;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.ListViewTool;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;
import com.solrifen.njau.util.ScreenUtil;

import java.io.Serializable;

/**
 * 纸飞机送达的页面
 */
public class ArrivePaperPlaneActivity extends UMActivity implements DataTransmit {
    /**
     * 正好需要退出【送达页面】标识
     */
    public static boolean isCommend = false;
    /**
     * 应用为单位的上下文环境
     */
    BaseApplication base;
    /**
     * 纸飞机送达
     */
    PaperFlyEntity pfe;
    // 标题
    private RelativeLayout titleLayout;
    // 纸飞机
    private RelativeLayout animLayout;
    /**
     * Holds the sender details, message and action buttons. It is hidden while animLayout shows
     * the plane, and the two layouts are swapped in findView, upUI and the throw-onward handler.
     */
    private RelativeLayout contentLayout;
    // 送达动画
    private FlyContainer animImage;
    // 头像
    private ImageView headImg;
    // 昵称
    private TextView nickText;
    // 学校
    private TextView schoolText;
    // 距离
    private TextView disText;
    // 消息内容
    private UnderLineEditText editText;
    // 回复
    private Button commendBtn;
    // 再扔出去
    private Button throwOtherBtn;
    // 扔进垃圾桶
    private Button rubbishBtn;
    // 送达标题
    private Button leftBtn;
    /**
     * Right title button, which goes home through ManyUtils.toHome; its background switches
     * between the animation and content styles together with leftBtn.
     */
    private Button rightBtn;
    private TextView middleText;
    // 再扔出去动画
    private FlyContainer planeFlyImg;
    /**
     * Created on the first fly animation and shared by the arrival and throw-onward animations,
     * then released and nulled in onDestroy.
     */
    private MediaPlayer mSoundPaperFly;
    /**
     * Read in onCreate; the sound setting checked before each playback of mSoundPaperFly comes
     * from here.
     */
    private SharedPreferences sharedPrefs;
    /**
     * 开始播放送达动画
     */
    public final int START_ANIM = 105;
    /**
     * 停止播放动画
     */
    public final int STOP_ANIM = 106;
    /**
     * 再扔出去，请求服务器 ， 销毁页面
     */
    public final int FINISH_ACTIVITY = 107;
    /**
     * Handler message that pads the message text with blank lines; upUI posts it 300 ms after
     * showing the content so editText has laid out its lines before getLineCount is read.
     */
    public final int TEXT_COUNT = 108;
    /**
     * Handler message that only calls finish; it is the last step of both the throw-away and
     * throw-onward paths.
     */
    public final int FINISH_ACTIVITY_RUBBISH = 109;
    // 回复内容一行，高度。
    int lineCount = 0;
    /**
     * Pixel height left for the message text, the display height minus 250 dp; computed in
     * onCreate and divided by the line height in TEXT_COUNT.
     */
    int screenHeight = 0;
    /**
     * Set from the SHOW_ANIM intent extra, default true; false skips the arrival animation and
     * shows the content at once.
     */
    boolean isShowAnim = true;
    /**
     * 查询最新的纸飞机数据
     */
    final int OPTION_DB = 122;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_arrive_paperplane);
        Intent intent = new Intent("njauandroid.intent.action.ACTION_DISMISS_ARRIVE_FLY");
        sendBroadcast(intent);
        PAPERFLY_ARRIED = false;
        base = (BaseApplication) getApplication();
        try {
            // All of this sits in one try block: if the extra is absent, pfe is null and
            // getReadflag throws, so the read-state update and the SHOW_ANIM and preference reads
            // are skipped and isShowAnim keeps its default of true.
            pfe = (PaperFlyEntity) getIntent().getSerializableExtra("pfe");
            LogUtil.getLogger().d("====pfe.getReadedState()===" + pfe.getReadflag());
            // Only an unread plane lowers the app-wide new-plane count, is updated locally with
            // request ID 146 and triggers the refresh broadcast, so reopening a plane already read
            // does not decrement the count again.
            if (pfe.getReadflag().equals("noread")) {
                base.DecreaseNewPaperFlyCount();
                LocalDataManager.getInstance(this).getPaperFly().UpdatePaperFlyData(pfe, 146);
                Intent broastintent = new Intent("njauandroid.intent.action.REQUEST_PUBLIC_PAPERFLY_RESULT_ACTION");
                sendBroadcast(broastintent);
            }
            isShowAnim = getIntent().getBooleanExtra("SHOW_ANIM", true);
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: a 1920 px display at density 3.0 gives 1920 - 750 = 1170 px.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight() - ScreenUtil.dip2px(this, 250);
        // findView must run before setValue and setListener touch the views; the title backgrounds
        // set by setValue are then replaced by either branch below.
        findView();
        setValue();
        setListener();
        if (isShowAnim) {
            titleLayout.setBackgroundResource(R.drawable.user_ttb_bg);
            rightBtn.setBackgroundResource(R.drawable.user_ic_home_ttb);
            leftBtn.setBackgroundResource(R.drawable.user_ic_back_ttb);
            // The arrival animation starts 500 ms later through mHandler, and upUI waits until
            // STOP_ANIM.
            Message msg = new Message();
            msg.what = START_ANIM;
            mHandler.sendMessageDelayed(msg, 500);
        } else {
            upUI();
        }
    }

    /**
     * Looks up the views and starts in the animation state, with animLayout visible and
     * contentLayout gone.
     */
    private void findView() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        animLayout = (RelativeLayout) findViewById(R.id.anim_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        animImage = (FlyContainer) findViewById(R.id.paperfly_openslow_anim);
        headImg = (ImageView) findViewById(R.id.head);
        nickText = (TextView) findViewById(R.id.nick);
        schoolText = (TextView) findViewById(R.id.school);
        disText = (TextView) findViewById(R.id.distance);
        editText = (UnderLineEditText) findViewById(R.id.edit_text);
        commendBtn = (Button) findViewById(R.id.commend_btn);
        throwOtherBtn = (Button) findViewById(R.id.throw_other_btn);
        rubbishBtn = (Button) findViewById(R.id.throw_rubbish_btn);
        leftBtn = (Button) findViewById(R.id.top_button_left);
        rightBtn = (Button) findViewById(R.id.top_button_right);
        middleText = (TextView) findViewById(R.id.top_title_textview);
        planeFlyImg = (FlyContainer) findViewById(R.id.paperfly_paperfly_imageview);
        animLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the content-style title buttons and the arrival title text; the title background itself
     * is set later by upUI or by the animation branch.
     */
    private void setValue() {
        leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
        rightBtn.setBackgroundResource(R.drawable.com_ic_home_ttb_btn);
        middleText.setText(getResources().getString(R.string.arrive_title_text));
    }

    /**
     * Switches from the animation state to the content state and fills in the sender and message
     * from pfe; when pfe is null, only the layout switch and the padding message happen.
     */
    private void upUI() {
        titleLayout.setBackgroundResource(R.drawable.com_ttb_bg);
        leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
        rightBtn.setBackgroundResource(R.drawable.com_ic_home_ttb_btn);
        animLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        if (pfe != null) {
            // 回复界面所需要的
            nickText.setText(pfe.getNameUser());
            schoolText.setText(pfe.getNameSchool());
            disText.setText(pfe.getDistance());
            // 消息内容
            editText.setText(ListViewTool.getJustHighLightLinks(this, pfe.getMessage(), null, true));
            ListViewTool.addLinks(this, editText, null, true);
            // Sex code "2" selects the girl avatar and icon; any other value, null included,
            // selects the boy ones.
            if ("2".equals(pfe.getCodeSex())) {
                imageLoader.displayImage(pfe.getIconUser(), headImg, R.drawable.com_ic_defaultavatar_girl);
                nickText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_ic_girl, 0);
            } else {
                imageLoader.displayImage(pfe.getIconUser(), headImg, R.drawable.com_ic_defaultavatar_boy);
                nickText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_ic_boy, 0);
            }
        }

        Message msg = new Message();
        msg.what = TEXT_COUNT;
        mHandler.sendMessageDelayed(msg, 300);
    }

    private void setListener() {
        headImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the sender's space only when the user code is non-empty.
                if (ManyUtils.isNotEmpty(pfe.getCodeUser()))
                    DynamicUtil.startActivity(ArrivePaperPlaneActivity.this, pfe.getCodeUser()); // 进入同学空间
            }
        });

        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ManyUtils.toHome();
            }
        });

        commendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a FriendTalkListEntity from pfe only to read its values back into chat
                // extras for FriendTalkForListActivity; the plane travels as extension type "1"
                // with its ID and message.
                Intent intent = new Intent();
                FriendTalkListEntity mftme = new FriendTalkListEntity();
                mftme.setTalkCode(pfe.getCodeUser());
                mftme.setTalkName(pfe.getNameUser());
                mftme.setTalkIcon(pfe.getIconUser());
                mftme.setSex(pfe.getCodeSex());
                intent.setClass(ArrivePaperPlaneActivity.this, FriendTalkForListActivity.class);
                intent.putExtra("sex", mftme.getSex());
                intent.putExtra("talkCode", mftme.getTalkCode());
                intent.putExtra("talkName", mftme.getTalkName());
                intent.putExtra("talkIcon", mftme.getTalkIcon());
                LogUtil.getLogger().d("commendBtn.setOnClickListener-----hui fu an niu jian ting si jian---");
                LogUtil.getLogger().d("pfe.getAcceptTime()=" + pfe.getAcceptTime());
                LogUtil.getLogger().d("extensionType=" + 1);
                LogUtil.getLogger().d("pfe.getPaperFlyID()=" + pfe.getPaperPlaneId());
                LogUtil.getLogger().d(" pfe.getAcceptTime()=" + pfe.getAcceptTime());
                LogUtil.getLogger().d("pfe.getSortTime()=" + pfe.getSortTime());
                intent.putExtra("extensionType", "1");
                intent.putExtra("extensionId", pfe.getPaperPlaneId());
                intent.putExtra("extensionContent", pfe.getMessage());
                // extensionTime falls back to the sort time when the accept time is empty.
                if (ManyUtils.isNotEmpty(pfe.getAcceptTime()))
                    intent.putExtra("extensionTime", pfe.getAcceptTime());
                else
                    intent.putExtra("extensionTime", pfe.getSortTime());
                intent.putExtra("paperPlaneSortTime", pfe.getSortTime());
                intent.putExtra("paperId", pfe.getId());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_act2_move_in_left, R.anim.anim_0);
            }
        });
        throwOtherBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Puts the screen back into the animation state, hiding the arrival animation and
                // showing planeFlyImg so the outgoing flight plays in place.
                titleLayout.setBackgroundResource(R.drawable.user_ttb_bg);
                rightBtn.setBackgroundResource(R.drawable.user_ic_home_ttb);
                leftBtn.setBackgroundResource(R.drawable.user_ic_back_ttb);
                animLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                animImage.setVisibility(View.GONE);
                planeFlyImg.setVisibility(View.VISIBLE);
                // Animation and sound failures, out-of-memory included, are only logged, so the
                // finish message below is still posted.
                try {
                    PaperPlane.getInstance(ArrivePaperPlaneActivity.this).fly(planeFlyImg);
                    if (mSoundPaperFly == null) {
                        mSoundPaperFly = MediaPlayer.create(ArrivePaperPlaneActivity.this,
                                R.raw.sound_paperfly_moving);
                    }
                    if (PreferencesUtil.getSound(sharedPrefs))
                        mSoundPaperFly.start();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                // After 3 s FINISH_ACTIVITY sends the plane onward and removes the local copy.
                Message msg = new Message();
                msg.what = FINISH_ACTIVITY;
                mHandler.sendMessageDelayed(msg, 3000);
            }
        });

        rubbishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes the local copy with request ID 137 and posts a finish 500 ms later; if
                // the delete also reports back to DataTransmitResponse with 137, that posts a
                // second finish, and whichever arrives first closes the page.
                LocalDataManager.getInstance(ArrivePaperPlaneActivity.this).getPaperFly().DeletePaperFlyData(pfe, 137);
                Message msg = new Message();
                msg.what = FINISH_ACTIVITY_RUBBISH;
                mHandler.sendMessageDelayed(msg, 500);
            }
        });
    }

    @Override
    public void DataTransmitResponse(Serializable data, int requestID) {
        switch (requestID) {
            case 137:
                Intent mintent = new Intent("njauandroid.intent.action.ACTION_FRIEND_MAIN_NO_READ");
                mintent.putExtra("key_result", "0");
                mintent.putExtra("isMyself", false);
                mintent.putExtra("noRead", 0);
                sendBroadcast(mintent);

                Message msg = new Message();
                msg.what = FINISH_ACTIVITY_RUBBISH;
                mHandler.sendMessage(msg);

                break;

        }
    }

    /**
     * Runs the page's timed steps on the thread that created it, so view updates and finish happen
     * in the order the delays set.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case START_ANIM:
                    try {
                        // Plays the arrival flight on animImage and schedules STOP_ANIM 3.5 s
                        // later even when the animation or sound throws.
                        PaperPlane.getInstance(ArrivePaperPlaneActivity.this).fly(animImage);
                        if (mSoundPaperFly == null) {
                            mSoundPaperFly = MediaPlayer.create(ArrivePaperPlaneActivity.this,
                                    R.raw.sound_paperfly_moving);
                        }
                        if (PreferencesUtil.getSound(sharedPrefs))
                            mSoundPaperFly.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    Message msg_ = new Message();
                    msg_.what = STOP_ANIM;
                    mHandler.sendMessageDelayed(msg_, 3500);
                    break;
                case STOP_ANIM:
                    upUI();
                    break;
                case FINISH_ACTIVITY: {
                    // Sets fly type "2" on the plane and sends it in a broadcast limited to this
                    // app's package, then deletes the local copy with request ID 137.
                    pfe.setFlyType("2");
                    Intent intent = new Intent("njauchat_receiver");
                    intent.setPackage(getPackageName());
                    intent.putExtra("njauchat_service", "njaupaperfly");
                    intent.putExtra("paperfly_send_data", pfe);
                    sendBroadcast(intent);
                    // 删除本地的纸飞机数据
                    LocalDataManager.getInstance(ArrivePaperPlaneActivity.this).getPaperFly().DeletePaperFlyData(pfe,
                            137);

                    // Sends the same no-read update as DataTransmitResponse, then finishes after
                    // 500 ms.
                    Intent mintent = new Intent("njauandroid.intent.action.ACTION_FRIEND_MAIN_NO_READ");
                    mintent.putExtra("key_result", "0");
                    mintent.putExtra("isMyself", false);
                    mintent.putExtra("noRead", 0);
                    sendBroadcast(mintent);

                    Message msg5 = new Message();
                    msg5.what = FINISH_ACTIVITY_RUBBISH;
                    mHandler.sendMessageDelayed(msg5, 500);
                }
                break;
                case TEXT_COUNT:
                    // Pads the text with newlines so the underlined box fills the free height.
                    // Example: screenHeight 1170 and line height 45 give 26 lines; with 4 lines of
                    // text mCount is 22, and the loop runs from 0 to mCount inclusive, so it
                    // appends 23 newlines. Text that already fills 26 lines or more is left as it
                    // is.
                    lineCount = screenHeight / editText.getLineHeight();
                    if (lineCount > editText.getLineCount()) {
                        String s = editText.getText().toString();
                        int mCount = lineCount - editText.getLineCount();
                        for (int i = 0; i <= mCount; i++) {
                            s += "\n";
                        }
                        editText.setText(ListViewTool.getJustHighLightLinks(ArrivePaperPlaneActivity.this, s, null,
                                true));
                        ListViewTool.addLinks(ArrivePaperPlaneActivity.this, editText, null, true);
                    }
                    break;
                case FINISH_ACTIVITY_RUBBISH:
                    finish();
                    break;
                case OPTION_DB: {
                    // Queries the latest local plane data with request ID 138 only when the intent
                    // carried isOptionDB set to true.
                    boolean isOptionDB = getIntent().getBooleanExtra("isOptionDB", false);
                    if (isOptionDB)
                        LocalDataManager.getInstance(ArrivePaperPlaneActivity.this).getPaperFly()
                                .QueryleastPaperFlyData(138);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resets the static flag before closing, so one setting of the flag finishes at most one
        // restart.
        if (isCommend) {
            isCommend = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the shared player; nulling it means a START_ANIM or throw-onward step that runs
        // afterwards creates a new player instead of starting the released one.
        if (mSoundPaperFly != null) {
            mSoundPaperFly.release();
            mSoundPaperFly = null;
        }
        super.onDestroy();
    }
}
