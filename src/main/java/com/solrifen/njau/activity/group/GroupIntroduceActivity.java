/*
 * Shows one group's detail page: it reads the group id from the launching intent, requests the
 * detail from the server, fills the views from the parsed entity, and wires a click handler to
 * each row and button. The bottom button's label and action follow memberState (1 edit, 2 exit, 3
 * pending, 4 join or apply). Replies from the inherited get() arrive in onHttpRequestSuccess,
 * which tells them apart by comparing the url with the strings last stored in GET_DETAIL,
 * JOIN_GROUP and EXIT_GROUP. A successful join or exit updates the button text, memberState, the
 * entity's canOperate value and the static GroupDetailActivity.memberState together. Opening the
 * edit screen sets refresh, so onRestart reloads the detail once on return.
 */
package com.solrifen.njau.activity.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.activities.LocationOverlay;
import com.solrifen.njau.activity.entity.GroupHomeEntity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;

import org.json.JSONObject;

/** 
 * @Description: 圈子简介
 * 
 */

public class GroupIntroduceActivity extends UMActivity {

	/** 页面标题 */
	private TextView title;
	/** 页面标题左侧按钮 */
	private Button titleLeft;
	/** 页面标题右侧按钮 */
	private Button titleRight;

	/** 圈子封面 */
	private ImageView groupHeader;
	private TextView groupName;
	/** 圈子简介 */
	private TextView groupIntroduce;
	/** 组织人 */
	private TextView groupCreater;
	/** 圈子成员数 */
	private TextView groupMemeber;
	/** 所在地 */
	private TextView groupAddress;
	/** 圈子分类 */
	private TextView groupType;
	/** 圈子 */
	private TextView groupChatroom;
	/** 圈子等级 */
	private Button groupGrade;
	/** 退出圈子 */
	private Button groupExit;

	/** 基本资料 */
	private RelativeLayout groupIntroduceLayout;
	/**
	 * These rows only get click listeners in addListener; nothing in this class changes their
	 * visibility.
	 */
	LinearLayout secondLayout;
	LinearLayout thridLayout;
	LinearLayout fourthLayout;
	LinearLayout sixthLayout;
	LinearLayout seventhLayout;
	LinearLayout eighthLayout;

	private String TAG = "GroupIntroduceActivity";
	/** 圈子ID */
	private String idCircle = "";
	private String data = "";
	/** 取圈子详细的方法名 */
	private String GET_DETAIL = "";
	/** 加入圈子 */
	private String JOIN_GROUP = "";
	/** 退出圈子 */
	private String EXIT_GROUP = "";
	/**
	 * Application object that owns the progress dialog shown before each request and dismissed in
	 * the reply handler.
	 */
	private BaseApplication base;
	/** SharedPreferences */
	private SharedPreferences prefs;
	/** 圈子详细实体 */
	private GroupHomeEntity detail = new GroupHomeEntity();
	/** 必须刷新页面 */
	private boolean refresh = false;
	/** 成员状态(1创建者 2其他成员 3等待审核 4非成员) */
	private String memberState = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so these two
		// calls cannot swap.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_introduce);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		base = (BaseApplication) GroupIntroduceActivity.this.getApplication();
		// If the extra is missing this is null, and getDetail's string concatenation then puts the
		// text null into the request url.
		idCircle = getIntent().getStringExtra("idCircle");
		// Views must be found before addListener attaches handlers and before a reply can reach
		// fillView.
		findView();
		// The request is asynchronous, so until its reply arrives the listeners below read the
		// empty default entity.
		getDetail();
		addListener();
	}

	/** 取圈子详细 */
	private void getDetail() {
		base.showProgressDialog(this);
		// The url is kept in a field so onHttpRequestSuccess can recognise the reply by comparing
		// strings.
		GET_DETAIL = "/sid/circleService/vid/getCircleInfo?idCircle=" + idCircle + "&isSummary=1";
		get(GET_DETAIL);
	}

	/** 退出圈子 */
	private void exitGroup() {
		base.showProgressDialog(this);
		// Uses the id from the loaded entity rather than the intent extra, so it depends on a
		// detail reply having been parsed.
		EXIT_GROUP = "/sid/circleService/vid/postJoinCircle?action=exit&idCircle=" + detail.getIdCircle();
		get(EXIT_GROUP);
	}

	/** 加入圈子 */
	private void joinGroup() {
		// The url is assigned before the login check, so on either path a reply carrying this url
		// matches the JOIN_GROUP branch.
		JOIN_GROUP = "/sid/circleService/vid/postJoinCircle?action=join&idCircle=" + detail.getIdCircle();
		if (ManyUtils.isLogin(prefs)) {
			// The progress dialog is shown only on the logged-in path; the login path hands over
			// the url and this activity's callback instead.
			base.showProgressDialog(this);
			get(JOIN_GROUP);
		} else {
			ManyUtils.toLoginActivity(null, this, GroupIntroduceActivity.class, true, JOIN_GROUP, getHttpCallback());
		}
	}

	private void findView() {
		titleLeft = (Button) findViewById(R.id.title_left);
		titleRight = (Button) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.group_detail);
		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		titleRight.setBackgroundResource(R.drawable.pulish_ic_home_ttb);
		// The right title button is hidden here, even though addListener gives it a handler.
		titleRight.setVisibility(View.INVISIBLE);

		groupAddress = (TextView) findViewById(R.id.groupAddress);
		groupName = (TextView) findViewById(R.id.group_name);
		groupIntroduce = (TextView) findViewById(R.id.group_introduce);
		groupExit = (Button) findViewById(R.id.groupExit);
		groupHeader = (ImageView) findViewById(R.id.group_photo);
		groupMemeber = (TextView) findViewById(R.id.groupMemeber);
		groupCreater = (TextView) findViewById(R.id.groupCreater);
		groupType = (TextView) findViewById(R.id.groupType);
		groupChatroom = (TextView) findViewById(R.id.groupChatroom);
		groupGrade = (Button) findViewById(R.id.groupGrade);

		groupIntroduceLayout = (RelativeLayout) findViewById(R.id.groupIntroduceLayout);
		// The content stays hidden until fillView runs after a successful detail reply, so
		// unfilled fields are never displayed.
		groupIntroduceLayout.setVisibility(View.INVISIBLE);
		// 第二个线性布局-管理者
		secondLayout = (LinearLayout) findViewById(R.id.secondLayout);
		// 第三个线性布局-查看成员
		thridLayout = (LinearLayout) findViewById(R.id.thridLayout);
		// 第四个线性布局-查看所在地
		fourthLayout = (LinearLayout) findViewById(R.id.fourthLayout);
		// 第六个线性布局-修改圈子信息
		sixthLayout = (LinearLayout) findViewById(R.id.sixthLayout);
		// 第七个线性布局-申请列表
		seventhLayout = (LinearLayout) findViewById(R.id.seventhLayout);
		// 第八个线性布局-申请审核记录
		eighthLayout = (LinearLayout) findViewById(R.id.eighthLayout);
	}

	/**
	 * 填充视图
	 */
	private void fillView() {
		// The default drawable stands in until the cover image loads or if it fails.
		imageLoader.displayImage(detail.getImageCircle(), groupHeader, R.drawable.circle_ic_defaultavatar_140);
		groupName.setText(detail.getNameCircle());
		// Both this getter and getNameCircleLevel must return non-null strings, because length()
		// is called on them directly.
		if (detail.getDescCircle().length() > 0) {
			groupIntroduce.setText(detail.getDescCircle());
		} else {
			groupIntroduce.setText("该圈子还没有介绍");
		}
		groupCreater.setText(detail.getNameCreator());
		groupMemeber.setText(detail.getNumMember());
		groupAddress.setText(detail.getNameLocation());
		groupType.setText(detail.getNameCirclecat());
		// An empty level name hides the level button entirely rather than showing a blank one.
		if (detail.getNameCircleLevel().length() > 0) {
			groupGrade.setText(detail.getNameCircleLevel());
		} else {
			groupGrade.setVisibility(View.GONE);
		}

		// Any value other than 1 to 4 leaves the button with its previous text.
		memberState = detail.getMemberState();
		if ("1".equals(memberState)) {// 1创建者 2其他成员
			groupExit.setText("资料编辑");
		} else if ("2".equals(memberState)) {
			// 该圈子允许退出CanQuit值为0时不允许退出（1允许0不允许）
			groupExit.setText("退出圈子");
		} else if ("3".equals(memberState)) {// 等待审核
			groupExit.setText("审核中");
			// Clearing all four compound drawables removes the arrow on the member row; 483 puts
			// the right arrow back after a join.
			groupMemeber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if ("4".equals(memberState)) {
			groupMemeber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			groupExit.setText("加入圈子");
		}

		// Made visible only after every field above has been set.
		groupIntroduceLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 增加点击事件的监听
	 */
	private void addListener() {
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ManyUtils.toHome();
			}
		});

		groupGrade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupIntroduceActivity.this, GroupGradeIntroduceActivity.class);
				intent.putExtra("circleLevelDesc", detail.getCircleLevelDesc());
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}
		});

		secondLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The creator code comes from the loaded entity, so before the first reply it is
				// the default entity's value.
				DynamicUtil.startActivity(GroupIntroduceActivity.this, detail.getCodeCreator());
			}
		});

		thridLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1创建者 2其他成员
				if ("1".equals(memberState) || "2".equals(memberState)) {
					// 该圈子允许退出CanQuit值为0时不允许退出（1允许0不允许）
					if ("0".equals(detail.getCanOperate())) {// 不允许
						// Members of a group whose canOperate is "0" get this toast instead of the
						// member list; pending users (state 3) get no response.
						String res = getResources().getString(R.string.group_forbid_view_member);
						CustomToast.ShowToast(GroupIntroduceActivity.this, res, Gravity.BOTTOM, 0, 50);
					} else {// 查看成员
						Intent intent = new Intent(GroupIntroduceActivity.this, GroupMemberManagementActivity.class);
						intent.putExtra("fromIntroduce", true);
						intent.putExtra("memberState", memberState);
						intent.putExtra("idCircle", detail.getIdCircle());
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					}
				} else if ("4".equals(memberState)) {// 添加圈子提示
					CustomToast.ShowToast(GroupIntroduceActivity.this, "只有加入圈子才可查看成员", Gravity.BOTTOM, 0, 50);
				}
			}
		});

		fourthLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断经纬度是否为空
				if (detail.getLatitude().length() > 0 && detail.getLongitude().length() > 0) {
					Intent intent = new Intent();
					intent.putExtra("lat", detail.getLatitude());
					intent.putExtra("lon", detail.getLongitude());
					intent.putExtra("title", detail.getNameLocation());
					LogUtil.getLogger().d("lat" + detail.getLatitude());
					LogUtil.getLogger().d("lon" + detail.getLongitude());
					intent.setClass(GroupIntroduceActivity.this, LocationOverlay.class);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				}
			}
		});

		// 修改圈子信息
		sixthLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before leaving, so that onRestart reloads the edited detail once
				// on return.
				refresh = true;
				Intent intent = new Intent(GroupIntroduceActivity.this, GroupCreateActivity.class);
				intent.putExtra("type", "formDetail");
				// Putting the entity into an intent requires GroupHomeEntity to be Serializable or
				// Parcelable.
				intent.putExtra("GroupDetail", detail);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}
		});

		seventhLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupIntroduceActivity.this, GroupApplyTextActivity.class);
				intent.putExtra("idCircle", detail.getIdCircle());
				// flagWhich selects the mode of the shared screen: "1" here, "2" for the review
				// records below, "0" for a new application in the dialog.
				intent.putExtra("flagWhich", "1");
				startActivity(intent);
			}
		});

		// 申请审核记录
		eighthLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupIntroduceActivity.this, GroupApplyTextActivity.class);
				intent.putExtra("idCircle", detail.getIdCircle());
				intent.putExtra("flagWhich", "2");
				startActivity(intent);
			}
		});
		
		groupExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.getLogger().d("memberState=" + memberState);
				LogUtil.getLogger().d("RangeCircle=" + detail.getRangeCircle());
				// 1创建者 2其他成员
				if ("1".equals(memberState)) {// 资料编辑
					refresh = true;
					Intent intent = new Intent(GroupIntroduceActivity.this, GroupCreateActivity.class);
					intent.putExtra("type", "formDetail");
					intent.putExtra("GroupDetail", detail);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				} else if ("2".equals(memberState)) {
					// 该圈子允许退出CanQuit值为0时不允许退出（1允许0不允许）
					if ("0".equals(detail.getCanOperate())) {// 不允许
						String res = getResources().getString(R.string.group_forbid_quit);
						CustomToast.ShowToast(GroupIntroduceActivity.this, res, Gravity.BOTTOM, 0, 50);
					} else {// 允许退出
						// Dialog id 0 is the exit confirmation built in onCreateDialog; its
						// confirm button calls exitGroup.
						showDialog(0);
					}
				} else if ("4".equals(memberState)) {// 申请加入，不允许申请，根据RangeCircle
														// 1不允许申请 2允许申请
					if ("2".equals(detail.getRangeCircle())) {
						// 申请加入
						showDialog(1);
					} else {
						joinGroup();
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.getLogger().d("requestCode---->" + requestCode);
		LogUtil.getLogger().d("resultCode---->" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 提交申请后
			case 116:
				String applyOk = data.getStringExtra("ApplyOk");
				if ("1".equals(applyOk)) {
					groupExit.setText("审核中");
					// The static field on GroupDetailActivity is kept equal to this screen's
					// state, so that screen sees the change.
					memberState = "3";
					GroupDetailActivity.memberState="3";
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			CustomDialog.Builder mydl = new CustomDialog.Builder(this);
			mydl.setTitle(getResources().getString(R.string.note));
			mydl.setMessage(getResources().getString(R.string.quit_this_group));
			mydl.setPositiveButton(getResources().getString(R.string.affirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(0);
					exitGroup();
				}
			});
			// The cancel label comes from another package's resource class, while the other labels
			// come from this app's R.
			mydl.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(0);
				}
			});
			dialog = mydl.create();
			break;
		case 1:
			CustomDialog.Builder myd2 = new CustomDialog.Builder(this);
			myd2.setTitle(getResources().getString(R.string.note));
			String message = getResources().getString(R.string.apply_join_group);
			myd2.setMessage(message);
			myd2.setPositiveButton(getResources().getString(R.string.affirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(1);
					Intent intent = new Intent(GroupIntroduceActivity.this, GroupApplyTextActivity.class);
					intent.putExtra("idCircle", detail.getIdCircle());
					intent.putExtra("flagWhich", "0");
					// Request code 116 must match the case in onActivityResult for the applied
					// state to be shown.
					startActivityForResult(intent,116 );
					GroupIntroduceActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				}
			});

			myd2.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(1);
				}
			});
			dialog = myd2.create();
			break;

		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (refresh) {
			getDetail();
			refresh = false;
		}
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// The request URLs live in instance fields and a response is routed by comparing its url
		// with the last string built for each kind. Rebuilding GET_DETAIL, JOIN_GROUP or
		// EXIT_GROUP before an earlier reply arrives makes that reply miss every branch.
		if (url.equals(GET_DETAIL)) {
			try {
				JSONObject json = new JSONObject(data);
				// If parsing throws, detail keeps its earlier value, and the check below can still
				// call fillView with it when state is "1".
				detail = detail.getGoupDetail(json, "circle");
			} catch (Exception e) {
				// On a parse failure the dialog is dismissed here and again at 464.
				base.dismissProgressDialog();
				e.printStackTrace();
			}
			// State "1" makes the first clause true before msg is read, so the test passes exactly
			// when state is "1"; with state "0" msg is read and must be non-null.
			if ((!"0".equals(state) || msg.length() <= 0) && "1".equals(state)) {
				fillView();
			}
			base.dismissProgressDialog();
		} else if (url.equals(EXIT_GROUP)) {
			base.dismissProgressDialog();
			if ((!"0".equals(state) || msg.length() <= 0) && "1".equals(state)) {
				// Static flags that tell other screens to reload after membership changes; the
				// join branch sets only the first.
				Constants.refreshCircleHomePage = true;
				Constants.refreshLive = true;
				CustomToast.ShowToast(GroupIntroduceActivity.this, msg, Gravity.BOTTOM, 0, 50);
				groupExit.setText("加入圈子");
				groupMemeber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				memberState = "4";
				// After leaving, canOperate is set to "0" and memberState to "4", so the
				// member-row and exit-button checks treat the user as an outsider.
				detail.setCanOperate("0");
				GroupDetailActivity.memberState="4";
			}
		} else if (url.equals(JOIN_GROUP)) {
			base.dismissProgressDialog();
			if ((!"0".equals(state) || msg.length() <= 0) && "1".equals(state)) {
				Constants.refreshCircleHomePage = true;
				CustomToast.ShowToast(GroupIntroduceActivity.this, msg, Gravity.BOTTOM, 0, 50);
				groupExit.setText("退出圈子");
				// A join restores the right arrow on the member row that a non-member state
				// cleared.
				groupMemeber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.com_arrows_right, 0);
				memberState = "2";
				detail.setCanOperate("1");
				GroupDetailActivity.memberState="2";
			}
		}
	}
}
