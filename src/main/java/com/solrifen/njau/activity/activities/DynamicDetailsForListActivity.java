/*
 * Shows one post with its comments in a pull-to-refresh list, and lets the user comment, share,
 * favourite, report, vote, join or leave the post's circle, and, with rights, mark it essence, pin
 * it or delete it. Most actions post a numbered Message to mHandler, which builds a request path,
 * stores it in a field and calls get or post. onHttpRequestSuccess then chooses a result handler
 * by comparing the returned url with those stored fields. The parsed post is kept in dde, which
 * most handlers read, so they assume message 115 or 114 has loaded and parsed a post first.
 * Actions that need a login either run at once or pass the same path and the inherited callback to
 * the ManyUtils login helpers.
 */
package com.solrifen.njau.activity.activities;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.weibo.OAuthV2ImplicitGrantActivity;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.CommentEntity;
import com.solrifen.njau.activity.group.GroupApplyTextActivity;
import com.solrifen.njau.activity.group.GroupDetailActivity;
import com.solrifen.njau.activity.registerAndlogin.SinaAuthActivity;
import com.solrifen.njau.activity.usercenter.UserCollectPostActivity;
import com.solrifen.njau.common.activity.RenrenAuthorizeActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.common.widget.DynamicDetailsMoreDialog;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.ScreenUtil;
import com.solrifen.service.utils.MediaPolicy;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态详情页面
 */
public class DynamicDetailsForListActivity extends UMActivity {
	/**
	 * 是否需要重新刷新页面
	 */
	public static boolean isRequestAgain = false;
	/** 左侧按钮 */
	private Button leftBtn;
	/** 右侧按钮 */
	private Button rightBtn;
	/** 标题栏文本显示 */
	private TextView middleText;
	private Button commendBtn;
	private Button shareBtn;
	private Button collectBtn;
	private Button accuseBtn;
	private Button moreBtn;
	private ListView contentList;
	/**
	 * Rebuilt in setValue for each parsed post. Other handlers call notifyDataSetChanged,
	 * addMoreComment or removeComment on it, so they assume setValue has already run.
	 */
	DynamicDetailsAdapter ddAdapter;
	private BaseApplication base;
	/**
	 * The parsed post. getDynamicDetails and getPreNextPage replace it. After a successful server
	 * call, its favourite, essence, top and join flags are flipped in place, so the labels and the
	 * next set-or-cancel choice match without a reload.
	 */
	private DynamicDetailsEntity dde;
	/** 是否是account绑定返回的 */
	private boolean isBoundleResult = false;
	/** 帖子id */
	private String idPost = "";
	/**
	 * 投票
	 */
	private List<VoteEntity> mVoteEntityList;
	/**
	 * 发布时间
	 */
	private String timestamp;
	/** 分享类型 */
	private String type = "";
	/** 分享框 */
	private Dialog shareDialog = null;

	/** 投票的ID */
	private String idVoteItem = "";
	/** 内容布局 */
	private RelativeLayout contentLayout;
	/** 是否正在进行新浪授权分享 */
	boolean isSinas = false;
	/**
	 * Cached share text for the current post. setValue resets it to "" so that sendShareMsg builds
	 * it again when another post is shown.
	 */
	private String content = "";
	/** 帖子的类型 */
	private String postType = "";
	/** 是否评论,0:没评论，1:评论过 */
	private String isComment = "0";
	/** the bottom layout */
	LinearLayout bottomLayout;
	/** the delComment ListView index */
	private int delCommentIndex = -1;
	/**
	 * Wraps contentList. Its mode is set in setValue, and message 140 ends a pull that is in
	 * progress.
	 */
	private PullToRefreshListView mPullToRefreshListView;

	/** the share platform bind flag */
	private String renren = "0";
	/**
	 * Bind flags from the bind-list reply, with "0" meaning unbound. An unbound platform opens its
	 * authorisation screen instead of sharing.
	 */
	private String sina = "0";
	private String tencent = "0";
	/** 是否加入圈子 --0已加入、1未加入、2申请中，3圈子已满 */
	private String isJoin = "";
	/** 圈子加入权限 */
	private String rangeCircle = "";
	/** 帖子详情请求路径 */
	private String GET_DETAILS_URL = "";
	/** 收藏 */
	private String DYNAMIC_CELLECL_URL = "";
	/** 投票URL */
	private String dynamicVoteUrl = "";
	/** 精华 */
	private String dynamicDetailsEssenceUrl = "";
	/** 置顶 */
	private String dynamicDetailsTopUrl = "";
	/** 删除 */
	private String dynamicDetailsRemoveUrl = "";
	/** 加载更多评论 */
	private String getMorePageUrl = "";
	/** 申请加入圈子或者退出圈子 */
	private String joinGroupUrl = "";
	/**
	 * Holds the last leave-circle request path, so that exitGroup's reply can be recognised by
	 * string equality.
	 */
	private String exitGroupUrl = "";
	/**
	 * 获取上一页/下一页URL
	 */
	private String getPreNextPageUrl = "";

	/**
	 * Sent as the action parameter of the circle-post page request that message 106 builds.
	 */
	private String action = "";
	/**
	 * Read by every ManyUtils.isLogin check. It is assigned in onCreate and assigned again when
	 * the report dialog is first built.
	 */
	private SharedPreferences prefs;
	public WindowManager windowManager = null;
	/** 结束刷新的延迟时间 */
	private long DELAY_TIME = 1000L;
	/** 举报的帖子或评论的id */
	String accuseIdPost = "";
	/**
	 * 帖子或评论的类型 两者，默认为1 1：帖子 2：评论
	 */
	String item = "1";
	/**
	 * 举报类型 1:违法作乱，2：广告骚扰，3：色情淫荡，4：其他
	 */
	private int accuseType = 1;
	/** 举报Dialog */
	private Dialog accuseDialog = null;
	/** 删除评论地址 */
	String delCommentUrl = "";
	/*
	 * 加入圈子监听
	 */
	View.OnClickListener joinCircleListener;

	/** 工具框左侧按钮 */
	View.OnClickListener leftBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();

		}
	};
	/** 评论 */
	View.OnClickListener commendBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the post id, the name of the id parameter and the comment endpoint path to
			// the comment screen as extras.
			Intent intent = new Intent();
			intent.putExtra("idPost", idPost);
			intent.putExtra("idName", "idPost");
			intent.putExtra("showLevel", true);
			intent.putExtra("requestUrl", "/sid/postService/vid/commentPost");
			// When logged out, the same intent and target class go to the login helper instead.
			if (ManyUtils.isLogin(prefs)) {
				intent.setClass(DynamicDetailsForListActivity.this,
						ActivitiesCommentActivity.class);
				DynamicDetailsForListActivity.this.startActivity(intent);
			} else {
				/** 跳转登陆界面 */
				ManyUtils.toLoginActivity(intent,
						DynamicDetailsForListActivity.this,
						ActivitiesCommentActivity.class);
			}
			// The slide animation is applied in both branches.
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	};
	/** 分享 */
	View.OnClickListener shareBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When logged out, login is started with request code 7. onActivityResult then sets
			// isBoundleResult, and the next bind-list reply opens the share dialog.
			if (ManyUtils.isLogin(prefs)) {
				/** 分享 */
				createShareDialog();
			} else {
				Intent intent = new Intent();
				ManyUtils.toLoginActivityForReslut(intent,
						DynamicDetailsForListActivity.this,
						DynamicDetailsForListActivity.class, 7);
			}
		}
	};
	/** 收藏 */
	View.OnClickListener collectBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Favouriting goes through message 117, so the set-or-cancel choice and the login
			// check happen in the handler.
			Message msg = new Message();
			msg.what = 117;
			mHandler.sendMessage(msg);
		}
	};

	/** 举报 */
	View.OnClickListener accuseBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ManyUtils.isLogin(prefs)) {
				// item "1" marks the report target as a post. Request code 8 reopens this same
				// report for the post after login.
				accuseIdPost = dde.getIdPost();
				item = "1";
				createAccuseDialog().show();
			} else {
				Intent intent = new Intent();
				ManyUtils.toLoginActivityForReslut(intent,
						DynamicDetailsForListActivity.this,
						DynamicDetailsForListActivity.class, 8);
			}
		}
	};
	/** the more Button click listener */
	View.OnClickListener moreBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the poster or the circle creator sees this button (see setValue). A poster who
			// is not the circle creator gets only the delete confirmation, dialog 0.
			if (dde.getIsCircleCreator().equals("0")) {
				/** 不是圈主 */
				showDialog(0);
			} else {
				final DynamicDetailsMoreDialog myDialog = new DynamicDetailsMoreDialog(
						DynamicDetailsForListActivity.this,
						R.style.loadDailogTheme);
				// win and window below are both this dialog's window, so the attributes set
				// through either one apply to the same popup.
				Window win = myDialog.getWindow();

				// 局部变量，定义Top位置
				int[] location = new int[2];
				final int y;
				int x;
				// 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
				moreBtn.getLocationOnScreen(location);
				x = location[0];
				// location[0] and location[1] are the button's left and top on the screen.
				y = location[1];

				Window window = myDialog.getWindow();
				window.setGravity(Gravity.TOP | Gravity.LEFT);

				WindowManager.LayoutParams params = window.getAttributes();
				// Centres the popup near the button. For example, a 100 px wide button at x 300,
				// on a screen where 41 dp is 82 px, gives 50 + 300 - 82 = 268.
				params.x = moreBtn.getWidth()
						/ 2
						+ x
						- ScreenUtil.dip2px(DynamicDetailsForListActivity.this,
								41);
				// Places the popup above the button. For example, top 1700, 85 dp as 170 px and
				// height 96 give 1700 - 170 - 96 = 1434.
				params.y = y
						- ScreenUtil.dip2px(DynamicDetailsForListActivity.this,
								85) - moreBtn.getHeight();
				win.setAttributes(params);
				myDialog.setCanceledOnTouchOutside(true);
				myDialog.show();

				// The labels follow the current flags. Messages 30 and 31 read the same flags to
				// choose between the set path and the cancel path.
				if (dde.getIsEssence().equals("1")) {
					myDialog.item1.setText("取消精华");
				} else {
					myDialog.item1.setText("设置精华");
				}
				if (dde.getIsTop().equals("1")) {
					myDialog.item2.setText("取消置顶");
				} else {
					myDialog.item2.setText("置顶");
				}
				myDialog.item3.setText("删除");
				// Item 1 toggles essence through message 30, and item 2 toggles pinning through
				// message 31. Item 3 reuses delete dialog 0.
				myDialog.item1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 设置精华
						Message msg = new Message();
						msg.what = 30;
						mHandler.sendMessage(msg);

						myDialog.dismiss();
					}
				});
				myDialog.item2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Message msg = new Message();
						msg.what = 31;
						mHandler.sendMessage(msg);
						myDialog.dismiss();
					}
				});
				// 删除
				myDialog.item3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog(0);
					}
				});
			}
		}
	};

	/**
	 * Created while the activity is constructed, so it runs messages on the main thread. Each case
	 * builds a request path and stores it in the field that onHttpRequestSuccess compares against.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 30:
				base.showProgressDialog(DynamicDetailsForListActivity.this);
				// "0" sends setEssence and any other value sends cancelEssence. On success,
				// dynamicEssence flips the flag so the next tap sends the opposite path.
				if (dde.getIsEssence().equals("0")) {
					dynamicDetailsEssenceUrl = "/sid/postService/vid/setEssence"
							+ "?idPost=" + idPost;
				} else {

					dynamicDetailsEssenceUrl = "/sid/postService/vid/cancelEssence"
							+ "?idPost=" + idPost;
				}

				// The reply is recognised by equality with dynamicDetailsEssenceUrl.
				sendGet(dynamicDetailsEssenceUrl);
				break;
			case 31:
				base.showProgressDialog(DynamicDetailsForListActivity.this);
				if (dde.getIsTop().equals("0")) {
					dynamicDetailsTopUrl = "/sid/postService/vid/setTop"
							+ "?idPost=" + idPost;
				} else {
					dynamicDetailsTopUrl = "/sid/postService/vid/cancelTop"
							+ "?idPost=" + idPost;
				}

				sendGet(dynamicDetailsTopUrl);
				break;
			case 32:
				base.showProgressDialog(DynamicDetailsForListActivity.this);
				// type=0 deletes the post with circle-creator rights. type=1 deletes the user's
				// own post.
				if (dde.getIsCircleCreator().equals("1")) {// 有删除圈子内帖子权限
					// 删除帖子
					dynamicDetailsRemoveUrl = "/sid/postService/vid/deletePost"
							+ "?idPost=" + idPost + "&type=0";
				} else {// 删除自己发布的帖子
					dynamicDetailsRemoveUrl = "/sid/postService/vid/deletePost"
							+ "?idPost=" + idPost + "&type=1";
				}
				sendGet(dynamicDetailsRemoveUrl);
				break;
			case 33:
				/** 加载还有的评论 */
				getMorePageUrl = dde.getMoreComments();
				sendGet(getMorePageUrl);
				break;
			case 100:
				/** 删除 */
				delCommentIndex = msg.getData().getInt("delCommentIndex", -1);
				// listener compares the comment's token with the user's token to choose between
				// delete and report.
				listener(msg.getData().getString("commentId"),
						msg.getData().getString("commentToken"));
				break;
			case 101:
				/** 举报 */
				showAccuseDialog(msg.getData().getString("commentId"));
				break;
			case 106:
				base.showProgressDialog(DynamicDetailsForListActivity.this);
				// Requests a neighbouring post in the same circle, keyed by the current post's
				// circle, type, timestamp and top flag. getPreNextPage renders the reply.
				getPreNextPageUrl = "/sid/postService/vid/circlePost"
						+ "?action="
						+ action
						+ "&idCircle="
						+ dde.getIdCircle()
						+ "&postType="
						+ postType
						+ "&timestamp="
						+ timestamp
						+ "&isTop=" + dde.getIsTop();
				sendGet(getPreNextPageUrl);
				break;
			case 107:/** 复制 */
				// Opens managed dialog 107, which copies the post body to the clipboard.
				showDialog(107);
				break;
			case 108:
				/** exit the circle */
				base.showProgressDialog(DynamicDetailsForListActivity.this);
				// Leaving the circle is requested directly with no confirmation dialog. exitGroup
				// handles the reply.
				exitGroupUrl = "/sid/circleService/vid/postJoinCircle" + "?action="
						+ "exit" + "&idCircle=" + dde.getIdCircle();
				sendGet(exitGroupUrl);
				break;
			case 109:
				/** join the circle */
				if (dde.getRangeCircle().equals("2")) {
					showDialog(1);
				} else {
					showDialog(2);
				}
				break;
			case 112:
				// id is the report target, item is "1" for a post or "2" for a comment, and type
				// 1–4 comes from the button pressed in the report dialog.
				AjaxParams params1 = new AjaxParams();
				params1.put("id", accuseIdPost);
				params1.put("item", item);
				params1.put("type", String.valueOf(accuseType));
				if (ManyUtils.isLogin(prefs)) {
					DynamicDetailsForListActivity.this.post(
							"/sid/accuseService/vid/postAccuse", params1);
				} else {
					// When logged out, the same params, path and inherited callback go to the
					// login helper.
					ManyUtils.toLoginActivity(params1,
							DynamicDetailsForListActivity.this,
							DynamicDetailsForListActivity.class, true,
							"/sid/accuseService/vid/postAccuse", getHttpCallback());
				}
				break;
			case 115:
				// There is no break here. 115 shows the progress dialog and then falls into 114,
				// so 114 alone is a reload with no progress dialog, used after a vote and in
				// onRestart.
				base.showProgressDialog(DynamicDetailsForListActivity.this);

			case 114:
				String source = "";
				String s = "";
				// A missing extra becomes "". Concatenating null would otherwise put the text
				// "null" into the URL.
				if (DynamicDetailsForListActivity.this.getIntent()
						.getStringExtra("source") == null) {
					source = "";
				} else {
					source = DynamicDetailsForListActivity.this.getIntent()
							.getStringExtra("source");
				}
				if (DynamicDetailsForListActivity.this.getIntent()
						.getStringExtra("idObject") == null) {
					s = "";
				} else {
					s = DynamicDetailsForListActivity.this.getIntent()
							.getStringExtra("idObject");
				}
				// The detail URL is built from the current idPost and the launch intent's source
				// and idObject, and rebuilt only when the shown post changes. Every reload sends
				// the same string, so onHttpRequestSuccess can match the response to
				// GET_DETAILS_URL by string equality. Rebuilding it differently would break that
				// match.
				if (!ManyUtils.isNotEmpty(GET_DETAILS_URL)
						|| !GET_DETAILS_URL.startsWith("/sid/postService/vid/postInfo"
								+ "?idPost=" + idPost + "&")) {
					GET_DETAILS_URL = "/sid/postService/vid/postInfo"
							+ "?idPost=" + idPost + "&source=" + source
							+ "&idObject=" + s;
				}
				sendGet(GET_DETAILS_URL);
				break;
			case 116:
				base.showProgressDialog(DynamicDetailsForListActivity.this);
				// Records a share of this post with the server. shareDynamic shows the reply
				// message.
				AjaxParams params3 = new AjaxParams();
				params3.put("idPost", idPost);
				params3.put("type", type);

				/** 判断是否登录 */
				if (ManyUtils.isLogin(prefs)) {
					base.showProgressDialog(DynamicDetailsForListActivity.this);
					DynamicDetailsForListActivity.this.post(
							"/sid/postService/vid/share", params3);
				} else {
					AjaxParams params = new AjaxParams();
					params.put("idPost", idPost);
					params.put("type", type);
					ManyUtils.toLoginActivity(params,
							DynamicDetailsForListActivity.this,
							DynamicDetailsForListActivity.class, true,
							"/sid/postService/vid/share", getHttpCallback());
				}

				break;
			case 117:
				// 收藏
				DYNAMIC_CELLECL_URL = "";
				if ("0".equals(dde.getIsMyFavorite())) {
					DYNAMIC_CELLECL_URL = "/sid/postService/vid/setFavorite"
							+ "?idPost=" + idPost;
				} else {

					DYNAMIC_CELLECL_URL = "/sid/postService/vid/cancelFavorite"
							+ "?idPost=" + idPost;
				}
				if (ManyUtils.isLogin(prefs)) {
					base.showProgressDialog(DynamicDetailsForListActivity.this);
					sendGet(DYNAMIC_CELLECL_URL);
				} else {
					ManyUtils.toLoginActivity(null,
							DynamicDetailsForListActivity.this,
							DynamicDetailsForListActivity.class, true,
							DYNAMIC_CELLECL_URL, getHttpCallback());
				}
				break;
			case 118:
				// An empty or missing item id shows a "choose one" toast and sends nothing.
				idVoteItem = msg.getData().getString("idVoteItem");
				if (ManyUtils.isNotEmpty(idVoteItem)) {
					dynamicVoteUrl = "/sid/postService/vid/vote" + "?idPost="
							+ idPost + "&idVoteItem=" + idVoteItem;
					if (ManyUtils.isLogin(prefs)) {
						base.showProgressDialog(DynamicDetailsForListActivity.this);
						sendGet(dynamicVoteUrl);
					} else {
						ManyUtils.toLoginActivity(null,
								DynamicDetailsForListActivity.this,
								DynamicDetailsForListActivity.class, true,
								dynamicVoteUrl, getHttpCallback());
					}
				} else {
					Constants.showShortToast(DynamicDetailsForListActivity.this,
							"请选择一项！");
				}
				break;
			case 124:
				/** 获取绑定列表 */

				if (ManyUtils.isLogin(prefs)) {
					sendGet("/sid/postService/vid/boundList");
				}
				break;
			case 125:
				LogUtil.getLogger().d("-------------------mhandler---------117------------");
				// Only redraws the list from the adapter's current data.
				ddAdapter.notifyDataSetChanged();
				break;
			case 129:
				// Toggles one vote choice in mVoteEntityList. setValue uses that list to re-mark
				// choices after a reload.
				VoteEntity ve = (VoteEntity) msg.getData().getSerializable(
						"vote_entitiy");
				boolean isSelected = msg.getData().getBoolean(
						"vote_item_isselected");
				selectVoteEntity(ve, isSelected);
				break;
			case 137:
				// 删除评论
				base.showProgressDialog(DynamicDetailsForListActivity.this);
				// Keyed by the comment id. delComment matches the reply by equality with
				// delCommentUrl.
				delCommentUrl = "/sid/postService/vid/delComment"
						+ "?idPostcomment="
						+ msg.getData().getString("commentId");
				if (ManyUtils.isLogin(prefs)) {
					sendGet(delCommentUrl);
				} else {
					ManyUtils.toLoginActivity(null,
							DynamicDetailsForListActivity.this,
							DynamicDetailsForListActivity.class, true,
							delCommentUrl, getHttpCallback());
				}
				break;
			case 140:
				/** 刷新完成 */
				System.out.println("---------DIMESS_DIALOG---------------");
				// Ends the pull-to-refresh animation. The refresh listener and getMorePage send
				// this, often after DELAY_TIME.
				mPullToRefreshListView.onRefreshComplete();
				break;
			case 174:
				/**** join the circle **/
				base.showProgressDialog(DynamicDetailsForListActivity.this);

				// Joining builds the same endpoint as leaving, with action=join. joinGroup handles
				// the reply.
				joinGroupUrl = "/sid/circleService/vid/postJoinCircle" + "?action="
						+ "join" + "&idCircle=" + dde.getIdCircle();
				if (ManyUtils.isLogin(prefs)) {
					sendGet(joinGroupUrl);
				} else {
					ManyUtils.toLoginActivity(null,
							DynamicDetailsForListActivity.this,
							DynamicDetailsForListActivity.class, true,
							joinGroupUrl, getHttpCallback());
				}
				break;
			default:
				break;
			}
		}

	};
	boolean isCricle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dynamicdetails_layout);
		base = (BaseApplication) getApplication();
		/** 帖子id */
		idPost = getIntent().getStringExtra("idPost");
		isCricle = getIntent().getBooleanExtra("isCricle", false);
		/** 帖子的类型 */
		postType = getIntent().getStringExtra("postType");
		LogUtil.getLogger().d("postType=" + postType);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		/** 获取绑定列表 */
		Message msg2 = new Message();
		msg2.what = 124;
		mHandler.sendMessage(msg2);
		Message msg = new Message();
		msg.what = 115;
		mHandler.sendMessage(msg);
		findView();
		setListener();

	}

	private void findView() {
		/** 左侧按钮 */
		leftBtn = (Button) findViewById(R.id.btn_left);
		/** 右侧按钮 */
		rightBtn = (Button) findViewById(R.id.moredetails_nexts_id);
		/** 标题栏文本显示 */
		middleText = (TextView) findViewById(R.id.mainpage_title_text);

		/** 初始化标题栏左侧按钮功能为返回键 */
		leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
		rightBtn.setVisibility(View.INVISIBLE);
		middleText.setText(getResources().getString(R.string.details));

		commendBtn = (Button) findViewById(R.id.dynamic_commend_id);
		shareBtn = (Button) findViewById(R.id.dynamic_share_id);
		collectBtn = (Button) findViewById(R.id.dynamic_collect_id);
		accuseBtn = (Button) findViewById(R.id.dynamic_accuse_id);
		moreBtn = (Button) findViewById(R.id.dynamic_more_id);
		contentLayout = (RelativeLayout) findViewById(R.id.nj_voice_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.dynamic_comment_list);
		// The ListView inside the pull-to-refresh wrapper. The adapter is set on this view.
		contentList = mPullToRefreshListView.getRefreshableView();
		contentList.setCacheColorHint(0);
		// Keeps the list rows' child views from taking focus.
		contentList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

	}

	/**
	 * A comment whose token matches the user's token gets a delete confirmation that sends message
	 * 137 with the id. Any other comment opens the report dialog with item "2".
	 */
	private void listener(final String id, final String commentToken) {
		LogUtil.getLogger().d("------------base.getUserToken()=" + base.getUserToken());
		LogUtil.getLogger().d("----------ce.getCodeUser()=" + commentToken + "----");
		if (commentToken.equals(base.getUserToken())) {
			// 自己的评论：删除
			CustomDialog.Builder myd = new CustomDialog.Builder(this);
			myd.setTitle("删除评论");
			myd.setMessage("您确定要删除该条评论吗？");
			myd.setPositiveButton(
					getResources().getString(R.string.sure_del),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							Message msg = new Message();
							msg.what = 137;
							Bundle bundle = new Bundle();
							bundle.putString("commentId", id);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}

					});

			myd.setNegativeButton(
					getResources().getString(
							com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}

					});

			myd.create().show();
		} else {
			// 他人的评论：举报
			accuseIdPost = id;
			item = "2";
			createAccuseDialog().show();
		}
	}

	private void setListener() {
		/** 左侧按钮监听 */
		leftBtn.setOnClickListener(leftBtnClick);
		commendBtn.setOnClickListener(commendBtnClick);
		shareBtn.setOnClickListener(shareBtnClick);
		collectBtn.setOnClickListener(collectBtnClick);
		accuseBtn.setOnClickListener(accuseBtnClick);
		moreBtn.setOnClickListener(moreBtnClick);
		// Passed to the adapter in setValue. When logged out, login starts with request code 9,
		// and onActivityResult retries joinGroupDia after it.
		joinCircleListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ManyUtils.isLogin(prefs)) {
					joinGroupDia();
				} else {
					Intent intent = new Intent();
					ManyUtils.toLoginActivityForReslut(intent,
							DynamicDetailsForListActivity.this,
							DynamicDetailsForListActivity.class, 9);
				}
			}
		};
		/**
		 * 添加滑动监听
		 */
		setAddMoreCommendListener();
	}

	/**
	 * dealwith the join the circle or exit the circle
	 * 
	 */
	private void joinGroupDia() {
		// isJoin "1" (not joined) with rangeCircle "2" opens the apply screen with request 116.
		// Any other range goes through message 109. "0" (joined) leaves through message 108, and
		// "3" (full) shows a toast. "2" (applying) and any other value do nothing.
		if ("1".equals(isJoin)) {// 表示未加入圈子
			if ("2".equals(rangeCircle)) {// 表示需要审核
				Intent intent = new Intent(this, GroupApplyTextActivity.class);
				intent.putExtra("idCircle", dde.getIdCircle());
				intent.putExtra("flagWhich", "0");
				startActivityForResult(intent, 116);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				Message msg = new Message();
				msg.what = 109;
				mHandler.sendMessage(msg);
			}

		} else if ("0".equals(isJoin)) {// 表示已加入
			Message msg = new Message();
			msg.what = 108;
			mHandler.sendMessage(msg);

		} else if ("3".equals(isJoin)) {// 表示圈子已满
			String msg = getResources().getString(R.string.circle_full);
			CustomToast.ShowToast(DynamicDetailsForListActivity.this, msg,
					Gravity.BOTTOM, 0, 50);
		}
	}

	/** 获取到数据加载到页面 */
	private void setValue() {
		/** 投票 */
		if (mVoteEntityList != null && dde.getLve() != null
				&& dde.getLve().size() > 0) {
			// Re-marks the user's pending vote choices on the fresh vote list by matching
			// idVoteItem. For example, pending [a] and fresh items [a, b] leave a selected.
			int size = mVoteEntityList.size();
			for (int i = 0; i < size; i++) {
				int len = dde.getLve().size();
				for (int j = 0; j < len; j++) {
					if (mVoteEntityList.get(i).getIdVoteItem()
							.equals(dde.getLve().get(j).getIdVoteItem())) {
						dde.getLve().get(j).setSelected(true);
					}
				}
			}
		}
		idPost = dde.getIdPost();
		// Cleared so that sendShareMsg builds the share text from this post.
		content = "";
		LogUtil.getLogger().d("idPost=" + idPost);
		isJoin = dde.getIsJoin();
		rangeCircle = dde.getRangeCircle();
		/** 评论、分享、收藏、举报、编辑、删除、删除 */
		if (base.getUserToken().equals(dde.getCodeCreator())) {
			accuseBtn.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			if (dde.getIsCircleCreator().equals("0")) {// 是发帖者
				moreBtn.setText("刪除");
				moreBtn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.dynamic_ic_delete_tab, 0, 0);
			}
		} else if (dde.getIsCircleCreator().equals("1")) {
			moreBtn.setVisibility(View.VISIBLE);
			accuseBtn.setVisibility(View.GONE);
		} else {
			accuseBtn.setVisibility(View.VISIBLE);
			moreBtn.setVisibility(View.GONE);
		}

		if (dde.getIsMyFavorite().equals("1")) {
			collectBtn.setText("取消收藏");
			collectBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.dynamic_collect_ok_btn, 0, 0);
		} else {
			collectBtn.setText("收藏");
			collectBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.dynamic_ic_collection_tab, 0, 0);
		}

		// The old adapter and rows are dropped before an adapter is built for the new dde.
		contentList.setAdapter(null);
		if (contentList.getChildCount() > 0) {
			contentList.removeAllViews();
		}
		ddAdapter = new DynamicDetailsAdapter(this, dde, imageLoader,
				circularOptions, options, roundOptions, mHandler,
				joinCircleListener, prefs);
		contentList.setAdapter(ddAdapter);

		bottomLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);

		// Pulling up for more is enabled only when the post already has comments.
		if (dde.getLce() != null && dde.getLce().size() > 0) {
			// 上拉加载更多
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		// Ends the progress dialog shown by message 115, 106 or the other callers.
		base.dismissProgressDialog();
	}

	/**
	 * 创建分享Dialog
	 */
	private void createShareDialog() {
		// Built once and reused. Each button reads the current bind flag at tap time.
		if (shareDialog == null) {
			shareDialog = new Dialog(DynamicDetailsForListActivity.this,
					R.style.loadDailogTheme);

			View view = LayoutInflater.from(
					DynamicDetailsForListActivity.this).inflate(
					R.layout.share_dialog_layout, null);

			Button sinaBtn = (Button) view.findViewById(R.id.dialog_button1);
			sinaBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When unbound, isSinas marks a pending Sina share. It is finished either by
					// request 45 returning OK or by a bind-list reply that reports Sina as bound.
					if (sina.equals("0")) {// 未绑定
						Intent intent = new Intent();
						intent.putExtra("isAuth", true);
						isSinas = true;
						intent.setClass(DynamicDetailsForListActivity.this,
								SinaAuthActivity.class);
						startActivityForResult(intent, 45);
						overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);

					} else {// 已绑定
						sendShareMsg(1);
					}

					shareDialog.dismiss();
				}

			});

			Button renrenBtn = (Button) view.findViewById(R.id.dialog_button2);
			renrenBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Renren uses request 139 and share type 3.
					if (renren.equals("0")) {// 未绑定
						Intent intent = new Intent();
						intent.putExtra("isAuth", false);
						intent.setClass(DynamicDetailsForListActivity.this,
								RenrenAuthorizeActivity.class);
						startActivityForResult(intent, 139);
						overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);
					} else {// 已绑定
						sendShareMsg(3);
					}

					shareDialog.dismiss();
				}

			});

			Button tencentBtn = (Button) view.findViewById(R.id.dialog_button3);
			tencentBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tencent uses request 138 and share type 2.
					if (tencent.equals("0")) {// 未绑定
						Intent intent = new Intent();
						intent.setClass(DynamicDetailsForListActivity.this,
								OAuthV2ImplicitGrantActivity.class);
						startActivityForResult(intent, 138);
						overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);
					} else {// 已绑定
						sendShareMsg(2);
					}

					shareDialog.dismiss();
				}

			});

			Button canceltBtn = (Button) view.findViewById(R.id.dialog_button4);
			canceltBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
				}

			});

			shareDialog.setContentView(view);
		}
		shareDialog.show();
	}

	/**
	 * 分享
	 * 
	 * @param mType
	 *            分享类型 1 新浪 2 腾讯 3人人
	 */
	public void sendShareMsg(int mType) {
		// Also called from onActivityResult after authorisation, when the dialog already exists
		// from the tap that started it.
		shareDialog.dismiss();

		Intent intent = new Intent();
		intent.putExtra("idPost", idPost);
		intent.putExtra("type", mType);

		// The share text is built once per post and reused for later shares of it. For example,
		// title "A" with body "B" gives "#A#B", and title only gives "#A#". When there is no text,
		// it falls back to a note about an image post or an audio post. If none of these apply,
		// content stays empty.
		if (content == null || content.length() == 0) {
			if (dde.getTitlePost().length() > 0
					&& dde.getContentPost().length() > 0) {
				content = "#" + dde.getTitlePost() + "#"
						+ dde.getContentPost();
			} else if (dde.getTitlePost().length() > 0) {
				content = "#" + dde.getTitlePost() + "#";
			} else if (dde.getContentPost() != null
					&& dde.getContentPost().length() > 0) {
				content = dde.getContentPost();
			} else if (dde.getLpe().size() > 0) {
				content = "发布了一条图片帖子。";
			} else if (dde.getAudioPost() != null
					&& dde.getAudioPost().length() > 0) {
				content = "发布了一条音频帖子。";
			}
		}
		intent.putExtra("njaudynamic_details_content_falg", content);

		// Opens the share screen with the post id, the platform type and the share text.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.setClass(DynamicDetailsForListActivity.this,
				ShareDynamicActivity.class);

		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	/**
	 * 添加滑动监听
	 */
	private void setAddMoreCommendListener() {
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Without a network, a toast is shown and the refresh ends after
						// DELAY_TIME (1000 ms). Otherwise more comments are loaded through message
						// 33 only when the server gave a non-empty moreComments path. Without one,
						// the refresh also just ends after the delay.
						if (!ManyUtils
								.checkNetwork(DynamicDetailsForListActivity.this)) {
							Constants.showLongToast(
									DynamicDetailsForListActivity.this,
									"无网络请稍后再试");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 延迟结束刷新
									mHandler.sendEmptyMessageDelayed(140,
											DELAY_TIME);
								}
							});
						} else {
							if (dde != null && dde.getMoreComments() != null
									&& dde.getMoreComments().length() > 0) {
								Message msg = new Message();
								msg.what = 33;
								mHandler.sendMessage(msg);
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 延迟结束刷新
										mHandler.sendEmptyMessageDelayed(140,
												DELAY_TIME);
									}
								});
							}
						}
					}

				});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// isRequestAgain is a static flag. When it is set, the page reloads without a progress
		// dialog through 114. The first time a comment has been made on this post, an extra toast
		// is shown and isComment becomes "1" so it is not shown again.
		if (isRequestAgain) {
			// 需要重新请求
			if (isComment.equals("0")) {// 没有评论过
				Constants.showCommentToast(this, "积分+1");
				isComment = "1";
			}
			isRequestAgain = false;
			Message msg = new Message();
			msg.what = 114;
			mHandler.sendMessage(msg);
		}
		// While a Sina authorisation is pending, the bind list is requested again. Since onResume
		// follows onRestart, both hooks send this request.
		if (isSinas) {
			Message msg2 = new Message();
			msg2.what = 124;
			mHandler.sendMessage(msg2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isSinas) {
			/** 获取绑定列表 */
			Message msg2 = new Message();
			msg2.what = 124;
			mHandler.sendMessage(msg2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After a successful authorisation on Sina (45), Renren (139) or Tencent (138), the bind
		// flags are refreshed and sharing starts with that platform's type.
		case 45:
			if (resultCode == RESULT_OK) {
				// 微博登录
				isSinas = false;
				/** 获取绑定列表 */
				Message msg2 = new Message();
				msg2.what = 124;
				mHandler.sendMessage(msg2);
				// 分享
				sendShareMsg(1);
			}
			break;
		case 139:
			if (resultCode == RESULT_OK) {
				// 人人登录
				/** 获取绑定列表 */
				Message msg2 = new Message();
				msg2.what = 124;
				mHandler.sendMessage(msg2);
				// 分享
				sendShareMsg(3);
			}
			break;
		case 138:
			if (resultCode == RESULT_OK) {
				// 腾讯登录
				/** 获取绑定列表 */
				Message msg2 = new Message();
				msg2.what = 124;
				mHandler.sendMessage(msg2);
				// 分享
				sendShareMsg(2);
			}
			break;
		case 7:
			if (resultCode == RESULT_OK) {
				// Makes the next bind-list reply open the share dialog.
				isBoundleResult = true;
				mHandler.sendEmptyMessage(124);
			}
			break;
		case 8:
			if (resultCode == RESULT_OK) {

				accuseIdPost = dde.getIdPost();
				item = "1";
				createAccuseDialog().show();
			}
			break;
		case 116:
			// The apply screen's result is judged only by its ApplyOk extra. "1" marks the user as
			// applying ("2") without a reload.
			if (data != null) {
				String applyOk = data.getStringExtra("ApplyOk");
				if ("1".equals(applyOk)) {
					isJoin = "2";
					dde.setIsJoin("2");
					ddAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 9:
			if (resultCode == RESULT_OK) {
				joinGroupDia();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// 删除
		case 0:
			CustomDialog.Builder myd2 = new CustomDialog.Builder(this);
			myd2.setTitle(getResources().getString(
					R.string.mynjau_alertdialog_title));
			myd2.setMessage(getResources().getString(R.string.del_post));
			myd2.setPositiveButton(
					getResources().getString(R.string.sure_del),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 确定删除
							DynamicDetailsForListActivity.this.dismissDialog(0);
							Message msg = new Message();
							msg.what = 32;
							mHandler.sendMessage(msg);

						}

					});

			myd2.setNegativeButton(
					getResources().getString(
							com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 取消操作
							DynamicDetailsForListActivity.this
									.dismissDialog(0);
						}

					});

			dialog = myd2.create();
			break;
		// 需要申请加入圈子
		case 1:
			CustomDialog.Builder myd3 = new CustomDialog.Builder(this);
			myd3.setTitle(getResources().getString(
					R.string.mynjau_alertdialog_title));
			String message = getResources().getString(R.string.circle_member);
			myd3.setMessage(message);
			myd3.setPositiveButton(getResources().getString(R.string.apply),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							DynamicDetailsForListActivity.this.dismissDialog(1);
							// 申请加入
							Intent intent = new Intent(
									DynamicDetailsForListActivity.this,
									GroupApplyTextActivity.class);
							intent.putExtra("idCircle",
									dde.getIdCircle());
							startActivityForResult(intent, 116);
							overridePendingTransition(R.anim.push_up_in,
									R.anim.push_up_out);

						}

					});

			myd3.setNegativeButton(
					getResources().getString(
							com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 取消操作
							DynamicDetailsForListActivity.this.dismissDialog(1);
						}

					});

			dialog = myd3.create();
			break;
		// 直接加入圈子
		case 2:

			CustomDialog.Builder myd4 = new CustomDialog.Builder(this);
			myd4.setTitle(getResources().getString(
					R.string.mynjau_alertdialog_title));
			myd4.setMessage(getResources().getString(R.string.join_group));
			myd4.setPositiveButton(getResources().getString(R.string.apply),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							DynamicDetailsForListActivity.this.dismissDialog(2);
							mHandler.sendEmptyMessage(174);

						}

					});

			myd4.setNegativeButton(
					getResources().getString(
							com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 取消操作
							DynamicDetailsForListActivity.this.dismissDialog(2);
						}

					});

			dialog = myd4.create();
			break;
		case 107:
			CustomDialog.Builder mydl = new CustomDialog.Builder(this);
			mydl.setTitle("复制");
			mydl.setMessage("复制帖子信息");
			mydl.setPositiveButton(
					getResources().getString(R.string.apply),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							DynamicDetailsForListActivity.this.dismissDialog(107);
							// copy
							ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							// Copies only the body text, not the title.
							clipBoard.setText(dde.getContentPost());
						}

					});

			mydl.setNegativeButton(
					getResources().getString(
							com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							DynamicDetailsForListActivity.this
									.dismissDialog(107);
						}

					});

			dialog = mydl.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared MediaPolicy instance when this page is destroyed.
		MediaPolicy.getInstance(this).stop();

	}

	/**
	 * 举报
	 */
	private void showAccuseDialog(String idPost) {
		// The target is a comment, so item is "2".
		accuseIdPost = idPost;
		item = "2";
		createAccuseDialog().show();
	}

	/**
	 * 选中的VoteEntity
	 * 
	 * @param ve
	 * @param isSelected
	 */
	private void selectVoteEntity(VoteEntity ve, boolean isSelected) {
		try {
			// Single-choice votes (vote type "1") clear earlier choices before adding. A deselect
			// removes the first entry with the same idVoteItem.
			if (isSelected) {
				if (mVoteEntityList == null) {
					mVoteEntityList = new ArrayList<VoteEntity>();
				}
				if (dde.getVoteType().equals("1")) {// 单选投票
					mVoteEntityList.clear();
				}
				mVoteEntityList.add(ve);
			} else {
				if (null != mVoteEntityList) {
					int size = mVoteEntityList.size();
					for (int i = 0; i < size; i++) {
						if (ve.getIdVoteItem().equals(
								mVoteEntityList.get(i).getIdVoteItem())) {
							mVoteEntityList.remove(i);
							// Setting i to size ends the loop after one removal, so the loop does
							// not go on over shifted indexes.
							i = size;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception here is printed and the selection is left as it was.
			e.printStackTrace();
		}
	}

	private void sendGet(String url) {
		get(url);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// The branches are tried in order, and each stored path keeps its last value. A reply
		// therefore goes to the first field that holds an equal string.
		if (url.equals(DYNAMIC_CELLECL_URL)) {
			dynamicCellecl(state, msg);
		} else if (url.equals("/sid/accuseService/vid/postAccuse")) {
			operationAccuse(msg, state);
		} else if (url.equals(delCommentUrl)) {
			delComment(state, msg);
		} else if (url.equals("/sid/postService/vid/boundList")) {
			getBandList(state, msg, data);
		} else if (url.equals(GET_DETAILS_URL)) {
			getDynamicDetails(state, msg, data);
		} else if (url.equals("/sid/postService/vid/share")) {
			shareDynamic(msg, state);

		} else if (url.equals(dynamicVoteUrl)) {
			dynamicVote(state, msg);
		} else if (url.equals(dynamicDetailsEssenceUrl)) {
			dynamicEssence(state, msg);
		} else if (url.equals(dynamicDetailsTopUrl)) {
			dynamicOperationTop(state, msg);
		} else if (url.equals(dynamicDetailsRemoveUrl)) {
			removeDynamicDetails(state, msg);
		} else if (url.equals(getMorePageUrl)) {
			getMorePage(state, data);
		} else if (url.equals(joinGroupUrl)) {
			/** apply join the circle */
			joinGroup(state, msg);
		} else if (url.equals(exitGroupUrl)) {
			/** exit the circle */
			exitGroup(state, msg);
		} else if (url.equals(getPreNextPageUrl)) {
			getPreNextPage(state, msg, data);
		}
	}

	private void getPreNextPage(String state, String msg, String data) {
		LogUtil.getLogger().d("request back:" + state);
		// On state "1" with a non-empty JSON body, the post is replaced and rendered. setValue
		// dismisses the progress dialog itself, hence the return.
		if ("1".equals(state)) {
			try {
				JSONObject json = new JSONObject(data);
				LogUtil.getLogger().d("json:" + json);
				if (json != null && json.length() > 0) {
					dde = DynamicUtil.resolveDynamicDetails(json);
					setValue();
					return;
				} else {
					Constants.showShortToast(this, "没有贴子啦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		base.dismissProgressDialog();
	}

	/** get More page */
	private void getMorePage(String state, String data) {

		if ("1".equals(state)) {
			try {
				if (dde != null) {
					JSONObject json = new JSONObject(data);
					// A null moreComments becomes "", which turns off further loading in the
					// refresh listener.
					dde.setMoreComments(json.isNull("moreComments") ? ""
							: json.getString("moreComments"));
					// The new comments are resolved against the existing list and appended to the
					// adapter, not rebuilt.
					List<CommentEntity> moreCommentList = DynamicUtil
							.resolveMoreCommentList(json, dde.getIdPost(),
									dde.getLce());
					ddAdapter.addMoreComment(moreCommentList);
					LogUtil.getLogger().d(
							"ddAdapter.getCount()======"
									+ ddAdapter.getCount());
					ddAdapter.notifyDataSetChanged();
					// On success the refresh ends at once. A parse failure or a failed state ends
					// it after DELAY_TIME.
					mHandler.sendEmptyMessageDelayed(140, 0L);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessageDelayed(140, DELAY_TIME);
			}
		} else {
			mHandler.sendEmptyMessageDelayed(140, DELAY_TIME);
		}

	}

	/**
	 * exit the circle
	 * 
	 * @param state
	 * @param msg
	 */
	private void exitGroup(String state, String msg) {
		base.dismissProgressDialog();
		// State "0" does nothing beyond hiding progress. State "1" shows the reply, marks the user
		// as not joined ("1") and sets the shared static flags.
		if ("0".equals(state) && msg.length() > 0) {

		} else if ("1".equals(state)) {

			Constants.refreshCircleHomePage = true;
			CustomToast.ShowToast(DynamicDetailsForListActivity.this, msg,
					Gravity.BOTTOM, 0, 50);
			isJoin = "1";

			GroupDetailActivity.memberState = "4";
			dde.setIsJoin("1");
			ddAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * join the circle
	 * 
	 * @param state
	 * @param msg
	 */
	private void joinGroup(String state, String msg) {
		base.dismissProgressDialog();
		// On state "1", the user is marked as joined ("0"), and memberState and the circle-home
		// refresh flag are set.
		if ("0".equals(state) && msg.length() > 0) {
		} else if ("1".equals(state)) {
			Constants.refreshCircleHomePage = true;
			CustomToast.ShowToast(DynamicDetailsForListActivity.this, msg,
					Gravity.BOTTOM, 0, 50);
			isJoin = "0";

			GroupDetailActivity.memberState = "2";
			dde.setIsJoin("0");
			ddAdapter.notifyDataSetChanged();
		}
	}

	private void removeDynamicDetails(String state, String msg) {
		base.dismissProgressDialog();
		// A successful delete closes the page.
		if (state.equals("1")) {
			Constants.showShortToast(this, msg);
			finish();
		}
	}

	private void dynamicOperationTop(String state, String msg) {
		base.dismissProgressDialog();
		if (state.equals("1")) {
			// The pin flag is flipped locally, so the popup label and message 31's next path
			// switch over.
			if (dde.getIsTop().equals("0")) {
				dde.setIsTop("1");
			} else {
				dde.setIsTop("0");
			}

			Constants.showShortToast(this, msg);

		}
	}

	private void dynamicEssence(String state, String msg) {
		base.dismissProgressDialog();
		if (state.equals("1")) {
			// The essence flag is flipped locally, so the popup label and message 30's next path
			// switch over.
			if (dde.getIsEssence().equals("0")) {
				dde.setIsEssence("1");
			} else {
				dde.setIsEssence("0");
			}

			Constants.showShortToast(this, msg);
		}
	}

	private void dynamicVote(String state, String msg) {
		base.dismissProgressDialog();
		try {
			if ("1".equals(state)) {
				// A successful vote reloads the post through 114. setValue then re-marks the
				// user's choices on the new vote list.
				mHandler.sendEmptyMessage(114);
				Constants.showShortToast(this, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void shareDynamic(String msg, String state) {

		base.dismissProgressDialog();
		LogUtil.getLogger().d("request back");
		// Shows the reply only on success.
		if (state.equals("1")) {
			Constants.showLongToast(this, msg);
		}
	}

	private void getDynamicDetails(String state, String msg, String data) {
		// On success, isComment is taken from the server, and setValue renders the post and
		// dismisses progress.
		if ("1".equals(state)) {
			try {
				JSONObject json = new JSONObject(data);
				dde = DynamicUtil.resolveDynamicDetails(json);
				isComment = dde.getIsComment();
				setValue();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			base.dismissProgressDialog();
			// Only a failure message that contains "稍后再试" gets the retry empty view. Other
			// failures only hide the progress dialog.
			if (msg.indexOf("稍后再试") != -1) {
				View view = LayoutInflater.from(
						DynamicDetailsForListActivity.this).inflate(
						R.layout.detail_null_layout, null);
				TextView tv = (TextView) view.findViewById(R.id.no_data_btn);
				// Tapping the empty view or its button refetches the bind list, reloads with
				// progress (115) and hides the content layout until a reply arrives.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg2 = new Message();
						msg2.what = 124;
						mHandler.sendMessage(msg2);
						Message msg = new Message();
						msg.what = 115;
						mHandler.sendMessage(msg);
						contentLayout.setVisibility(View.INVISIBLE);
					}
				});
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/** 获取绑定列表 */
						Message msg2 = new Message();
						msg2.what = 124;
						mHandler.sendMessage(msg2);
						Message msg = new Message();
						msg.what = 115;
						mHandler.sendMessage(msg);
						contentLayout.setVisibility(View.INVISIBLE);
					}
				});
				// The empty view is attached only once, and later failures reuse it.
				if (contentList.getEmptyView() == null) {
					contentList.setEmptyView(view);
				}
				bottomLayout.setVisibility(View.INVISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 处理绑定列表的返回结果
	 * 
	 * @param state
	 * @param msg
	 * @param data
	 */

	private void getBandList(String state, String msg, String data) {
		// After a login started from the share button (request 7), the bind-list reply is also
		// used as the signal to open the share dialog. The body is parsed in every case.
		if (isBoundleResult) {
			isBoundleResult = false;
			createShareDialog();
		}
		if ("1".equals(state)) {
			try {
				JSONObject json = new JSONObject(data);
				// A missing key counts as unbound ("0").
				renren = json.isNull("renren") ? "0" : json
						.getString("renren");
				sina = json.isNull("sina") ? "0" : json.getString("sina");
				tencent = json.isNull("tencent") ? "0" : json
						.getString("tencent");

				// This finishes the Sina path. Once the server reports Sina as bound while an
				// authorisation is pending, the flag is cleared and sharing starts. Until it is
				// cleared (here, or when the authorisation screen returns OK and shares itself),
				// every restart and resume re-requests the bind list.
				if (sina.equals("1")) {
					if (isSinas) {
						isSinas = false;
						sendShareMsg(1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 处理删除评论的返回结果
	 * 
	 * @param state
	 * @param msg
	 */
	private void delComment(String state, String msg) {
		base.dismissProgressDialog();
		// The reply is shown whether or not the delete succeeded.
		Constants.showLongToast(DynamicDetailsForListActivity.this, msg);
		if ("1".equals(state)) {
			// Removes the row at the index stored when message 100 arrived.
			ddAdapter.removeComment(delCommentIndex);
			ddAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * dismiss the progressdialog
	 * 
	 * @param msg
	 * @param state
	 */
	private void operationAccuse(String msg, String state) {
		base.dismissProgressDialog();
		if ("1".equals(state)) {
			Constants.showShortToast(DynamicDetailsForListActivity.this, msg);
		}
	}

	/**
	 * dismiss the progress dialog
	 * 
	 * @param state
	 *            the request state
	 * @param msg
	 *            the tip
	 */
	private void dynamicCellecl(String state, String msg) {
		base.dismissProgressDialog();
		if ("1".equals(state)) {
			// On success, the label, icon and favourite flag are flipped. The static counter
			// COLLECT_NO goes down by one on cancel and up by one on set, and the static
			// UserCollectPostActivity.refresh is set each time.
			if ("1".equals(dde.getIsMyFavorite())) {
				collectBtn.setText("收藏");
				collectBtn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.dynamic_ic_collection_tab, 0, 0);
				dde.setIsMyFavorite("0");
				Constants.COLLECT_NO--;
				UserCollectPostActivity.refresh = true;

			} else {
				collectBtn.setText("取消收藏");
				collectBtn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.dynamic_collect_ok_btn, 0, 0);
				dde.setIsMyFavorite("1");
				Constants.COLLECT_NO++;
				UserCollectPostActivity.refresh = false;
			}
			Constants.showLongToast(DynamicDetailsForListActivity.this, msg);
		} else {
			LogUtil.getLogger().d("request back");
		}
	}

	/**
	 * 创建举报Dialog
	 */
	public Dialog createAccuseDialog() {
		// Built once. Each reason button sets accuseType from 1 to 4 and sends a report. It reads
		// accuseIdPost and item, which the caller sets before showing the dialog.
		if (accuseDialog == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			accuseDialog = new Dialog(DynamicDetailsForListActivity.this,
					R.style.loadDailogTheme);

			View view = LayoutInflater.from(
					DynamicDetailsForListActivity.this).inflate(
					R.layout.accuse_dialog_layout, null);

			Button violateLawBtn = (Button) view
					.findViewById(R.id.violate_law_btn);
			violateLawBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					accuseType = 1;
					sendAccuse();
					accuseDialog.dismiss();
				}

			});

			Button wantonADBtn = (Button) view.findViewById(R.id.wanton_ad_btn);
			wantonADBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					accuseType = 2;
					sendAccuse();
					accuseDialog.dismiss();
				}

			});

			Button wantonPhotoBtn = (Button) view
					.findViewById(R.id.wanton_photo_btn);
			wantonPhotoBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					accuseType = 3;
					sendAccuse();
					accuseDialog.dismiss();
				}

			});

			Button othertBtn = (Button) view.findViewById(R.id.other_btn);
			othertBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					accuseType = 4;
					sendAccuse();
					accuseDialog.dismiss();
				}

			});

			Button canceltBtn = (Button) view
					.findViewById(R.id.cancel_accuse_btn);
			canceltBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					accuseDialog.dismiss();
				}

			});

			accuseDialog.setContentView(view);
		}

		return accuseDialog;
	}

	/**
	 * 发送举报
	 */
	public void sendAccuse() {
		/** 举报 */
		Message msg = new Message();
		// The report request is built and sent in message 112, which also checks the login.
		msg.what = 112;
		mHandler.sendMessage(msg);
	}

}
