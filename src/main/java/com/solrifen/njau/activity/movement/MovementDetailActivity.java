/*
 * Shows one activity's details in a paged view with three tabs (introduction, description,
 * comments), plus bottom buttons for joining or quitting, commenting, sharing and collecting.
 * Every request goes out through get() with a server path built from the activity id. Every
 * response arrives in onHttpRequestSuccess, which routes it by comparing its url with the path
 * last stored in a field. The detail response fills the MovementEntity me and then builds the
 * pager, the bottom bar and the listeners, in that order. Later comment pages are merged into both
 * me and the comment adapter, and join, favorite and share-binding state is kept in fields, with
 * static counters in Constants and flags on other activities updated after each success.
 */
package com.solrifen.njau.activity.movement;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.weibo.OAuthV2ImplicitGrantActivity;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.ActivitiesCommentActivity;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.activities.ShareDynamicActivity;
import com.solrifen.njau.activity.entity.CommentEntity;
import com.solrifen.njau.activity.entity.MovementEntity;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.activity.registerAndlogin.SinaAuthActivity;
import com.solrifen.njau.activity.usercenter.UserCollectMovementActivity;
import com.solrifen.njau.activity.usercenter.UserMovementActivity;
import com.solrifen.njau.common.activity.GalleryActivity;
import com.solrifen.njau.common.activity.RenrenAuthorizeActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.AudioView;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.common.widget.MovementDetailView;
import com.solrifen.njau.common.widget.MovementInterduceView;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.ListViewTool;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.Time;
import com.solrifen.service.utils.MediaPolicy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the radio-group listener itself, so a tab tap moves the pager; the pager's page
 * listener in turn clicks the matching radio button, which keeps the tabs and the pages in step.
 */
public class MovementDetailActivity extends UMActivity implements
		OnCheckedChangeListener
{
	/**
	 * Application object that shows and dismisses the progress dialog around most requests and is
	 * told of auth state in onRestart.
	 */
	private BaseApplication base;
	private Button titleLeft;
	private Button titleRight;
	private TextView title;
	private RadioGroup mRadioGroup;
	private RadioButton movementInterduce;
	private RadioButton movementDetail;
	private RadioButton movementComment;
	private Button movementJoin;
	private Button movementComm;
	private Button movementShare;
	private Button movementCollect;
	private RelativeLayout mImageView1;
	private RelativeLayout mImageView2;
	private RelativeLayout mImageView3;
	private ViewPager mViewPager;
	private MyPagerAdapter myAdapter;
	/**
	 * Pages of the pager, rebuilt by initGroups. Index 0 and 4 are loading placeholders that snap
	 * back to 1 and 3 when reached; index 1 is the introduction, 2 the description and 3 the
	 * comment list.
	 */
	private ArrayList<View> mViews;
	/**
	 * Static, so its value outlives this instance and is read again in onRestart. "0" means not
	 * joined and "1" joined; it comes from the server in fillBottom and is changed by the join and
	 * quit responses.
	 */
	public static String isJoin = "";
	private SharedPreferences prefs;// 喜好设置文件
	private LinearLayout movementHeader;
	private LinearLayout movementBottom;
	private Button noData;

	/**
	 * These paths start empty and are overwritten by their builder methods. onHttpRequestSuccess
	 * compares a response url with them, so a kind of response is recognised only after its
	 * builder has run at least once.
	 */
	private String GET_MOVEMENT_DETAIL = "";
	private String JOIN_MOVEMENT = "";
	private String GET_MOVEMENT_QUIT = "";
	private String GET_MOVEMENT_COLLECTION = "";
	private String GET_MOVEMENT_COLLECTION_CANCEL = "";
	private String GET_MOVEMENT_COMMENT_MORE = "";

	/**
	 * Parsed activity. It stays null until the first detail response parses, and the join click
	 * handler checks for that before reading it.
	 */
	private MovementEntity me;
	private MovementInterduceView interduce;
	private MovementDetailView detail;
	private MovementCommentView commentView;

	/**
	 * Rounded-corner image options with radius 5, cached in memory and on disc, handed to the
	 * comment view as roundOptions and used for comment avatars.
	 */
	private DisplayImageOptions round;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.movement_detail);
		base = (BaseApplication) getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);// 获取preferences实例
		// Needs the content view set. It also has to come before the requests below, because their
		// response handlers use the views it finds.
		findView();

		round = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(5)).build();

		// The binding list is requested only for a logged-in user. The detail request follows, and
		// its response is what builds the screen.
		getShareBandList();

		getMovementDetail();

	}

	/**
	 * 获取活动数据
	 */
	private void getMovementDetail()
	{
		// The progress dialog opened here is closed by the detail branch of onHttpRequestSuccess,
		// on both parse success and parse failure.
		base.showProgressDialog(this);
		Intent in = getIntent();
		// Missing extras become empty strings, so with no extras the query reads
		// "idActivity=&source=&idObject=" rather than carrying the word null.
		idActivity = in.getStringExtra("idActivity") == null ? "" : in
				.getStringExtra("idActivity");
		String source = in.getStringExtra("source") == null ? "" : in
				.getStringExtra("source");
		String s = in.getStringExtra("idObject") == null ? "" : in
				.getStringExtra("idObject");
		// Stored in the field before get() so the response url can be matched against it. The
		// no-data retry button calls this method again, which rebuilds the same path.
		GET_MOVEMENT_DETAIL = "/sid/activityService/vid/getActivityInfo?idActivity="
				+ idActivity + "&source=" + source + "&idObject=" + s;
		get(GET_MOVEMENT_DETAIL);
	}

	/**
	 * 参与活动
	 */
	private void joinMovement()
	{
		base.showProgressDialog(this);
		JOIN_MOVEMENT = "/sid/activityService/vid/postJoinActivity?idActivity="
				+ idActivity;
		// When logged out, the join path and this activity's HTTP callback are handed to
		// ManyUtils.toLoginActivity in place of sending the request.
		if (ManyUtils.isLogin(prefs))
		{
			get(JOIN_MOVEMENT);
		} else
		{
			ManyUtils.toLoginActivity(null, this, MovementDetailActivity.class,
					true, JOIN_MOVEMENT, getHttpCallback());
		}
	}

	/**
	 * 退出活动
	 */
	private void exitMovement()
	{
		base.showProgressDialog(this);
		// No login check is made here. This method is reached only from the OK button of dialog 0,
		// which the join handler shows only when isJoin is "1".
		GET_MOVEMENT_QUIT = "/sid/activityService/vid/postQuitActivity?idActivity="
				+ idActivity;
		get(GET_MOVEMENT_QUIT);

	}

	/**
	 * 收藏活动
	 */
	private void collectMovement()
	{
		GET_MOVEMENT_COLLECTION = "/sid/activityService/vid/setFavorite?idActivity="
				+ idActivity;
		// The progress dialog is opened only when the request actually goes out; the logged-out
		// branch leaves it closed.
		if (ManyUtils.isLogin(prefs))
		{
			base.showProgressDialog(this);
			get(GET_MOVEMENT_COLLECTION);
		} else
		{
			ManyUtils.toLoginActivity(null, this, MovementDetailActivity.class,
					true, GET_MOVEMENT_COLLECTION, getHttpCallback());
		}

	}

	/**
	 * 取消收藏活动
	 */
	private void cancelMovement()
	{
		base.showProgressDialog(this);
		// Same shape as collectMovement, but the dialog is shown before the login check and the
		// path asks the server to drop the favorite.
		GET_MOVEMENT_COLLECTION_CANCEL = "/sid/activityService/vid/cancelFavorite?idActivity="
				+ idActivity;
		if (ManyUtils.isLogin(prefs))
		{
			get(GET_MOVEMENT_COLLECTION_CANCEL);
		} else
		{
			ManyUtils.toLoginActivity(null, this, MovementDetailActivity.class,
					true, GET_MOVEMENT_COLLECTION_CANCEL, getHttpCallback());
		}

	}

	/**
	 * 获取评论数据
	 */
	private void getMovementComment()
	{
		// Only the actions "more" and "pre" send a request; any other value leaves the list as it
		// is. Both write the same path field, so the response branch uses action to tell them
		// apart. For example, a pull-up whose oldest shown timestamp is T sends
		// "pageType=more&idActivity=<id>&timestamp=T".
		if ("more".equals(action))
		{
			GET_MOVEMENT_COMMENT_MORE = "/sid/activityService/vid/getActivityCommentList?"
					+ "pageType=more&idActivity=" + idActivity + "&timestamp="
					+ timestampMore;
			get(GET_MOVEMENT_COMMENT_MORE);
		} else if ("pre".equals(action))
		{
			GET_MOVEMENT_COMMENT_MORE = "/sid/activityService/vid/getActivityCommentList?"
					+ "pageType=pre&idActivity=" + idActivity + "&timestamp="
					+ timestampUpdate;
			get(GET_MOVEMENT_COMMENT_MORE);
		}
	}

	/**
	 * 获取绑定状态
	 */
	private void getShareBandList()
	{
		// A logged-out user skips this request, so the bound flags keep their values. The share
		// button then goes through login with request code 7 instead.
		if (ManyUtils.isLogin(prefs))
		{
			base.showProgressDialog(this);
			get("/sid/postService/vid/boundList");
		}
	}

	/**
	 * 初始化View
	 */
	private void findView()
	{
		titleLeft = (Button) findViewById(R.id.in_title_left_bt);
		titleRight = (Button) findViewById(R.id.in_title_rightinc);
		title = (TextView) findViewById(R.id.in_title);
		movementInterduce = (RadioButton) findViewById(R.id.movement_interduce);
		movementDetail = (RadioButton) findViewById(R.id.movement_detail);
		movementComment = (RadioButton) findViewById(R.id.movement_comment);
		mImageView1 = (RelativeLayout) findViewById(R.id.id_iv_indicator);
		mImageView2 = (RelativeLayout) findViewById(R.id.id_iv_indicator1);
		mImageView3 = (RelativeLayout) findViewById(R.id.id_iv_indicator2);
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		movementJoin = (Button) findViewById(R.id.movement_join);
		movementComm = (Button) findViewById(R.id.movement_comm);
		movementShare = (Button) findViewById(R.id.movement_share);
		movementCollect = (Button) findViewById(R.id.movement_collection);

		// Only the first indicator starts visible because the introduction is the default tab;
		// onCheckedChanged moves it later.
		mImageView1.setVisibility(View.VISIBLE);
		mImageView2.setVisibility(View.INVISIBLE);
		mImageView3.setVisibility(View.INVISIBLE);

		movementHeader = (LinearLayout) findViewById(R.id.movement_header);
		movementBottom = (LinearLayout) findViewById(R.id.movement_bottom);
		title.setText(getResources().getString(R.string.movement_title));
		this.noData = (Button) findViewById(R.id.no_data);

		this.titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		this.titleRight.setVisibility(View.GONE);
		titleLeft.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Resets the remembered tab, so the next detail screen opens on the introduction.
				// iniListener installs the same handler again after the detail loads.
				Constants.movementType = 1;
				finish();
			}
		});
		// The no-data button is shown when the detail response has state "0"; tapping it reruns
		// the whole detail request.
		noData.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				getMovementDetail();
			}
		});

	}

	/**
	 * 填充各自的View
	 */
	private void initGroups()
	{
		// 初始化底部
		movementHeader.setVisibility(View.VISIBLE);
		// The header and bottom bar appear only once a detail response with state "1" has arrived,
		// since this method is reached only from there.
		movementBottom.setVisibility(View.VISIBLE);

		// Built from scratch on every call, which lets the "pre" comment response call this method
		// to refresh all pages at once.
		mViews = new ArrayList<View>();
		// Overwrites isMyFavorite with the value in me. The "pre" response saves and restores the
		// field around its call here, because me is not updated by the collect and cancel
		// responses.
		isMyFavorite = me.getIsMyFavorite();
		// ---------------------------初始化三个视图-----------------------------
		mViews.add(getLayoutInflater().inflate(R.layout.common_load_dialog,
				null));
		interduce = new MovementInterduceView(this, null, me, imageLoader,
				options);
		mViews.add(interduce);
		detail = new MovementDetailView(this, null, me.getDescUrl());
		mViews.add(detail);
		// Adds the comment page at index 3, between the description page and the trailing
		// placeholder, so the page order stays 0 to 4.
		addCommentView();
		mViews.add(getLayoutInflater().inflate(R.layout.common_load_dialog,
				null));

		myAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(myAdapter);
		// Constants.movementType holds the last tab shown, from 1 to 3, and maps directly to a
		// pager index. Any other value leaves the pager on its current item.
		if (Constants.movementType == 1)
			mViewPager.setCurrentItem(1);
		else if (Constants.movementType == 2)
			mViewPager.setCurrentItem(2);
		else if (Constants.movementType == 3)
			mViewPager.setCurrentItem(3);

	}

	private void addCommentView()
	{
		// The comment view gets the application context, while its adapter is built inside it with
		// the activity as context.
		commentView = new MovementCommentView(getApplicationContext(), null,
				me, idActivity, imageLoader, options, round);
		commentView.mPullToRefreshView
				.setOnRefreshListener(new OnRefreshListener2<ListView>()
				{

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView)
					{
						// Shows the time saved by the last pull-down, which HeaderRefreshTask
						// stores with Time.setUptateTime.
						commentView.mPullToRefreshView
								.setLastUpdatedLabel(Time.getUptateTime(MovementDetailActivity.this));
						// A pull-down loads comments newer than the first shown, after the task's
						// delay.
						new HeaderRefreshTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView)
					{
						// A pull-up loads comments older than the last shown, or just closes the
						// spinner when there are none.
						new FooterRefreshTask().execute();
					}
				});
		mViews.add(commentView);
	}

	/**
	 * 填充底部按钮
	 */
	private void fillBottom()
	{
		// Only state "1" lets a user who has not joined join, both here for the icon and in the
		// join click handler.
		String state = me.getState();
		isJoin = me.getIsJoin();
		if ("0".equals(isJoin))
		{
			movementJoin
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							R.drawable.activity_ic_join_tab,
							0,
							0);
			movementJoin.setText(getResources().getString(R.string.join));
			// A user who has not joined sees the join text in every case. The icon is switched to
			// the "cannot" look when state is anything other than "1".
			if (!"1".equals(state))
			{
				movementJoin.setClickable(false);
				movementJoin.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.activity_ic_join_tab_cannot, 0, 0);
			}

		} else if ("1".equals(isJoin))
		{
			movementJoin.setText(getResources().getString(R.string.cancel_join));
			movementJoin
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							R.drawable.activity_ic_quit_tab,
							0,
							0);
		}

		// Only the "1" case is drawn here; for any other value the collect button keeps its look
		// from the layout.
		if ("1".equals(isMyFavorite))
		{
			movementCollect.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.dynamic_ic_hadcollection_tab, 0, 0);
			movementCollect.setText(getString(com.solrifen.service.R.string.cancel)
					+ getString(R.string.recommend_collection));// 取消收藏
		}

	}

	private void goToJoinSure()
	{
		// Fills the confirmation form from the person data in me and from the cost, which is
		// passed under the key "coast".
		Intent intent = new Intent(this, MovementJoinSureActivity.class);
		PersonalData personData = new PersonalData();
		personData = me.getPerson();
		intent.putExtra("idActivity", idActivity);
		intent.putExtra("realName", personData.getRealName());
		intent.putExtra("tel", personData.getTel());
		intent.putExtra("address", personData.getAddress());
		intent.putExtra("coast", me.getCost());
		intent.putExtra("qq", personData.getQq());
		intent.putExtra("email", personData.getEmail());
		// A logged-in user goes straight to the form. Otherwise ManyUtils.toLoginActivity gets the
		// prepared intent and the form class.
		if (ManyUtils.isLogin(prefs))
		{
			startActivity(intent);
		} else
		{
			ManyUtils.toLoginActivity(intent, this,
					MovementJoinSureActivity.class);
		}
		// Applied in both branches, so the slide animation runs whether the form or the login
		// screen opens.
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_code);
	}

	/**
	 * 初始化监听
	 */
	private void iniListener()
	{
		// Called after each successful detail response. Each set call replaces the previous
		// listener, so repeated loads do not stack handlers.
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		titleLeft.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Constants.movementType = 1;
				finish();
			}
		});
		movementJoin.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				LogUtil.getLogger().d(
						"------me==null" + (me == null));
				if (me != null)
				{
					String state = me.getState();
					String stateActivity = me.getStatActivity();
					String joinMethod = me.getMethodJoin();
					LogUtil.getLogger().d(
							"----state=" + state + "--------stateActivity="
									+ stateActivity + "------joinMethod="
									+ joinMethod);
					// When stateActivity is "1", a joined user gets quit dialog 0 and anyone else
					// the activity-over toast. When it is "0", a joined user gets dialog 2 if the
					// cost parses above zero and dialog 0 otherwise. A user who has not joined,
					// with state "1", joins directly for joinMethod "1" or opens the confirmation
					// form for "2". Every other combination does nothing.
					if ("1".equals(stateActivity))
					{
						if ("1".equals(isJoin))
						{
							showDialog(0);
						} else
						{
							String msg = getResources().getString(
									R.string.activity_over);
							CustomToast.ShowToast(
									MovementDetailActivity.this,
									msg, Gravity.BOTTOM, 0, 50);
						}
					} else if ("0".equals(stateActivity))
					{
						if ("1".equals(isJoin))
						{
							// The length check comes first, so an empty cost never reaches
							// Float.valueOf. A cost of "15.5" gives 15.5 > 0 and dialog 2, whose
							// OK only closes it; a cost of "" or "0" gives dialog 0, whose OK
							// quits.
							if (me.getCost().length() > 0
									&& Float.valueOf(me.getCost()) > 0)
							{
								showDialog(2);
							} else
							{
								showDialog(0);
							}

						} else if ("0".equals(isJoin))
						{
							if ("1".equals(state))
							{
								if ("1".equals(joinMethod))
								{
									joinMovement();
								} else if ("2".equals(joinMethod))
								{
									goToJoinSure();
								}
							}
						}
					}
				}

			}
		});
		// Opens the comment editor with request code 1. onActivityResult reloads newer comments
		// when the editor returns "1"; the logged-out path goes through ManyUtils without that
		// request code.
		movementComm.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("idActivity", idActivity);
				intent.putExtra("idName", "idActivity");
				intent.putExtra("requestUrl",
						"/sid/activityService/vid/postActivityComment");
				if (ManyUtils.isLogin(prefs))
				{
					intent.setClass(MovementDetailActivity.this,
							ActivitiesCommentActivity.class);
					startActivityForResult(intent, 1);
				} else
				{
					ManyUtils.toLoginActivity(intent,
							MovementDetailActivity.this,
							ActivitiesCommentActivity.class);
				}
				overridePendingTransition(R.anim.push_left_in, R.anim.push_code);
			}
		});
		movementShare.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A logged-out user is sent to login for result with code 7. onActivityResult then
				// sets hasShareRequest and refetches the binding list, and that response opens the
				// share dialog.
				if (ManyUtils.isLogin(prefs))
				{
					createShareDialog();
				} else
				{
					Intent intent = new Intent();
					ManyUtils.toLoginActivityForReslut(intent,
							MovementDetailActivity.this,
							MovementDetailActivity.class, 7);
				}
			}
		});
		movementCollect.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Toggles only from "0" or "1". The empty default, before any detail response,
				// does nothing.
				if ("1".equals(isMyFavorite))
				{
					cancelMovement();
				} else if ("0".equals(isMyFavorite))
				{
					collectMovement();
				}
			}
		});
	}

	/**
	 * radiobutton事件监听
	 * 
	 * @param checkedId
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Each tab shows its own indicator and moves the pager to index 1 to 3. The pager listener
		// then calls performClick on the radio button that is already checked; that leaves the
		// check unchanged, so this method is not called again.
		if (checkedId == R.id.movement_interduce)
		{
			mImageView1.setVisibility(View.VISIBLE);
			mImageView2.setVisibility(View.INVISIBLE);
			mImageView3.setVisibility(View.INVISIBLE);
			mViewPager.setCurrentItem(1);
		} else if (checkedId == R.id.movement_detail)
		{
			mImageView1.setVisibility(View.INVISIBLE);
			mImageView2.setVisibility(View.VISIBLE);
			mImageView3.setVisibility(View.INVISIBLE);

			mViewPager.setCurrentItem(2);
		} else if (checkedId == R.id.movement_comment)
		{
			mImageView1.setVisibility(View.INVISIBLE);
			mImageView2.setVisibility(View.INVISIBLE);
			mImageView3.setVisibility(View.VISIBLE);
			mViewPager.setCurrentItem(3);
		}
	}

	/**
	 * 设置监听器
	 * 
	 * @ClassName: MyPagerOnPageChangeListener
	 * 
	 */
	private class MyPagerOnPageChangeListener implements OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		/**
		 * Page changes from swiping and from tab taps both end here. For the real pages this is
		 * where the shared tab memory is kept.
		 */
		@Override
		public void onPageSelected(int position)
		{
			// Index 0 and 4 are the placeholder pages, so landing on one snaps back to the nearest
			// real tab and records it.
			if (position == 0)
			{
				mViewPager
						.setCurrentItem(1);
				Constants.movementType = 1;
			} else if (position == 1)
			{
				// performClick checks the radio button, which calls onCheckedChanged to move the
				// indicator. setSelected mirrors the choice on all three buttons for their
				// drawables.
				movementInterduce.performClick();
				movementInterduce.setSelected(true);
				movementDetail.setSelected(false);
				movementComment.setSelected(false);
				Constants.movementType = 1;
			} else if (position == 2)
			{
				movementDetail.performClick();
				movementDetail.setSelected(true);
				movementComment.setSelected(false);
				movementInterduce.setSelected(false);
				Constants.movementType = 2;
			} else if (position == 3)
			{
				movementComment.performClick();
				movementComment.setSelected(true);
				movementInterduce.setSelected(false);
				movementDetail.setSelected(false);
				Constants.movementType = 3;
			} else if (position == 4)
			{
				mViewPager.setCurrentItem(3);
				Constants.movementType = 3;
			}
		}
	}

	/**
	 * 设置(ViewPager)adapter
	 * 
	 * @ClassName: MyPagerAdapter
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter
	{
		/**
		 * Views live in mViews, so removing one only detaches it from the pager; instantiateItem
		 * adds the same instance back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public int getCount()
		{
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// The page object is the view itself, so identity is the match.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// Nothing is saved, so the pager keeps no page state across a restore.
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged.
			// The "pre" response relies on this after initGroups replaces mViews.
			return POSITION_NONE;
		}

	}

	/**
	 * 构造Dialog
	 * 
	 * @param id
	 * @return
	 */
	public Dialog onCreateDialog(int id)
	{
		// Used through showDialog and dismissDialog, so the framework calls this once per id and
		// reuses the dialog afterwards. Ids: 0 quit without payment, 1 a call prompt, 2 quit after
		// payment.
		Dialog dialog = null;
		switch (id)
		{
		// 无付款，退出活动
		case 0:
			CustomDialog.Builder mydl = new CustomDialog.Builder(
					MovementDetailActivity.this);
			mydl.setTitle(getResources().getString(R.string.mynjau_alertdialog_title));
			mydl.setMessage(getResources().getString(R.string.cancel_join_num));
			mydl.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							// The confirm dialog closes before exitMovement opens the progress
							// dialog and sends the quit request.
							dismissDialog(0);
							exitMovement();
						}
					});
			mydl.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							dismissDialog(0);
						}
					});
			dialog = mydl.create();
			break;
		case 1:
			CustomDialog.Builder myd2 = new CustomDialog.Builder(
					MovementDetailActivity.this);
			myd2.setTitle(getResources().getString(R.string.leave_movement));
			myd2.setMessage(getResources()
					.getString(R.string.server_phone_num));
			myd2.setPositiveButton(getResources().getString(R.string.call),
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							// The call button only closes this dialog; nothing else is started
							// from it.
							dismissDialog(1);
						}
					});
			myd2.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							dismissDialog(1);
						}
					});
			dialog = myd2.create();
			break;
		// 有付款，退出活动
		case 2:
			CustomDialog.Builder myd3 = new CustomDialog.Builder(
					MovementDetailActivity.this);
			myd3.setTitle(getResources().getString(R.string.mynjau_alertdialog_title));
			myd3.setMessage(getResources()
					.getString(R.string.cancel_join_pay));
			// The OK button carries an icon and only closes the dialog; no quit request is sent
			// for a paid activity.
			myd3.setPositiveButton(getResources().getString(R.string.ok),
					R.drawable.com_ic_service,
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							dismissDialog(2);
						}
					});
			myd3.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							dismissDialog(2);
						}
					});
			dialog = myd3.create();
			break;

		}
		return dialog;
	}

	/**
	 * Set when the sina auth screen is opened from the share dialog. onRestart then refetches the
	 * binding list, and the binding response clears the flag and sends share type 1.
	 */
	boolean isSinaAuth = false;

	/**
	 * Read from the intent in getMovementDetail and used in every path built by this class; the
	 * empty default is replaced before the first request.
	 */
	private String idActivity = "";
	private String isMyFavorite = "";
	/**
	 * Built on the first call and only shown again on later calls, so its buttons read the bound
	 * flags at click time rather than at creation time.
	 */
	Dialog shareDialog = null;

	/**
	 * 创建分享对话框
	 */
	private void createShareDialog()
	{
		if (shareDialog == null)
		{
			shareDialog = new Dialog(MovementDetailActivity.this,
					R.style.BaseDialog);
			View view = LayoutInflater.from(MovementDetailActivity.this)
					.inflate(R.layout.share_popwindow, null);
			Button sinaBtn = (Button) view.findViewById(R.id.sina);
			sinaBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// Bound goes straight to share type 1. Otherwise the auth screen opens for a
					// logged-in user, or login comes first; the dialog is dismissed in every case.
					if (isBoundSina)
					{
						sendShareMsg(1);
					} else
					{
						Intent intent = new Intent();
						intent.putExtra("isAuth", true);
						if (ManyUtils.isLogin(prefs))
						{
							isSinaAuth = true;
							intent.setClass(MovementDetailActivity.this,
									SinaAuthActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_code);
						} else
						{
							ManyUtils.toLoginActivity(intent,
									MovementDetailActivity.this,
									SinaAuthActivity.class);
						}
					}
					shareDialog.dismiss();

				}
			});
			Button renrenBtn = (Button) view.findViewById(R.id.renren);
			renrenBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Unbound opens the renren auth screen with request code 13. An OK result
					// there refetches the binding list and sends share type 3 at once.
					if (!isBoundRenren)
					{
						Intent intent = new Intent();
						intent.putExtra("isAuth", false);
						if (ManyUtils.isLogin(prefs))
						{
							intent.setClass(MovementDetailActivity.this,
									RenrenAuthorizeActivity.class);
							startActivityForResult(intent, 13);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_code);
						} else
						{
							ManyUtils.toLoginActivity(intent,
									MovementDetailActivity.this,
									RenrenAuthorizeActivity.class);
						}
					} else
					{
						sendShareMsg(3);
					}
					shareDialog.dismiss();

				}
			});
			Button tencentBtn = (Button) view.findViewById(R.id.tencent);
			tencentBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Unbound opens the OAuth screen with request code 12. An OK result only
					// refetches the binding list, so the user taps share again to send.
					if (!isBoundTencent)
					{
						Intent intent = new Intent();
						intent.setClass(MovementDetailActivity.this,
								OAuthV2ImplicitGrantActivity.class);
						if (ManyUtils.isLogin(prefs))
						{
							startActivityForResult(intent, 12);
						} else
						{
							ManyUtils.toLoginActivity(intent,
									MovementDetailActivity.this,
									OAuthV2ImplicitGrantActivity.class);
						}
					} else
					{
						sendShareMsg(2);
					}
					shareDialog.dismiss();
				}
			});
			Button canceltBtn = (Button) view.findViewById(R.id.cancel);
			canceltBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					shareDialog.dismiss();

				}
			});
			shareDialog.setContentView(view);
		}
		shareDialog.show();
	}

	// 绑定状态
	boolean isBoundSina = false;
	boolean isBoundTencent = false;
	boolean isBoundRenren = false;

	/**
	 * 发送分享到新浪或者腾讯微博的MSG
	 */
	public void sendShareMsg(int mType)
	{
		// mType is 1, 2 or 3 for the sina, tencent and renren buttons. An empty idPost with
		// shareType "activity" passes the activity id as the thing being shared.
		Intent intent = new Intent();
		intent.putExtra("idPost", "");
		intent.putExtra("idActivity", idActivity);
		intent.putExtra("shareType", "activity");
		intent.putExtra("type", mType);
		// With CLEAR_TOP, if the share screen is already in the task, the activities above it are
		// cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(MovementDetailActivity.this,
				ShareDynamicActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_code);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back resets the remembered tab to the introduction, as the title back button does, and
		// then lets the default handling finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			Constants.movementType = 1;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Redraws the join text and icon from isJoin, because a join or quit done on another
		// screen may have changed the static field while this one was stopped.
		if ("0".equals(isJoin))
		{
			movementJoin
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							R.drawable.activity_ic_join_tab,
							0,
							0);
			movementJoin.setText(getResources().getString(R.string.join));
		} else if ("1".equals(isJoin))
		{
			movementJoin.setText(getResources().getString(R.string.cancel_join));
			movementJoin
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							R.drawable.activity_ic_quit_tab,
							0,
							0);
		}

		// The button is redrawn from the static isJoin, which may have changed while this screen
		// was stopped. The greyed look is then reapplied when isJoin is "0" and state is not "1".
		if (me != null && "0".equals(isJoin) && !"1".equals(me.getState()))
		{
			movementJoin.setClickable(false);
			movementJoin.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.activity_ic_join_tab_cannot, 0, 0);
		}

		// isSinaAuth为true表示刚从新浪授权页面返回，重新获取绑定状态
		if (isSinaAuth)
		{
			// Auth state is reset on the application before the binding list is fetched again.
			base.setAuthState(false);
			getShareBandList();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, including right after onCreate, so bindings made on other screens
		// show up when this one returns.
		getShareBandList();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the shared MediaPolicy instance for this context when the screen goes away.
		MediaPolicy.getInstance(this).stop();
	}

	/**
	 * Cursors for comment paging. timestampUpdate holds the newest shown timestamp for "pre" and
	 * timestampMore the oldest for "more"; an empty value is sent as an empty query parameter.
	 */
	private String timestampUpdate = "";
	private String timestampMore = "";

	public String type = "";

	private class HeaderRefreshTask extends AsyncTask<Void, Void, String[]>
	{

		@Override
		protected String[] doInBackground(Void... params)
		{
			try
			{
				// The two-second sleep runs off the UI thread and only delays. The real request is
				// sent from onPostExecute on the UI thread.
				Thread.sleep(2000);
			} catch (InterruptedException e)
			{
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			action = "pre";
			try
			{
				// A pull-down asks for comments newer than the first (newest) one shown. With no
				// comments, get(0) throws, the timestamp stays empty and the newest ones are asked for.
				timestampUpdate = me.getComments().get(0).getTimestamp();
			} catch (Exception e)
			{
				e.printStackTrace();
				timestampUpdate = "";
			}
			// The request uses action "pre" and the timestamp just read; its response prepends the
			// new comments and rebuilds the pages.
			getMovementComment();
			// The spinner is closed here at once. The response handler closes it again at its end.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					commentView.mPullToRefreshView.onRefreshComplete();
				}
			});
			// Saves the refresh time that the next pull-down shows as its last-updated label.
			Time.setUptateTime(MovementDetailActivity.this);

			super.onPostExecute(result);
		}
	}

	private class FooterRefreshTask extends AsyncTask<Void, Void, String[]>
	{

		@Override
		protected String[] doInBackground(Void... params)
		{
			try
			{
				Thread.sleep(2000);
			} catch (InterruptedException e)
			{
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			action = "more";
			try
			{
				// Takes the oldest shown comment; with 5 comments that is index 4. An empty list
				// makes get(-1) throw, which leaves the timestamp empty.
				timestampMore = me.getComments()
						.get(me.getComments().size() - 1).getTimestamp();
			} catch (Exception e)
			{
				e.printStackTrace();
				timestampMore = "";
			}

			// An empty timestamp means there is nothing older to ask for, so no request goes out
			// and only the spinner is closed.
			if (timestampMore.length() > 0)
			{
				getMovementComment();
			} else
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						commentView.mPullToRefreshView.onRefreshComplete();
					}
				});
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Names which comment page the shared path field stands for. It is set just before
	 * getMovementComment and read again in the response branch.
	 */
	private String action = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 1:
			// data is null when the editor returns without a result, such as on back, and that
			// case reloads nothing.
			String movementCommentResult = data == null ? null : data
					.getStringExtra("movementCommentResult");
			if ("1".equals(movementCommentResult))
			{
				// A new comment from the editor is fetched as a "pre" page from the newest shown
				// timestamp, the same way a pull-down is.
				action = "pre";
				try
				{
					timestampUpdate = me.getComments().get(0).getTimestamp();
				} catch (Exception e)
				{
					e.printStackTrace();
					timestampUpdate = "";
				}

				getMovementComment();
			}
			break;
		case 7:
			// Return from the login screen started by the share button; the refetched binding
			// response opens the share dialog because hasShareRequest is set.
			if (resultCode == RESULT_OK)
			{
				hasShareRequest = true;
				getShareBandList();
			}
			break;
		case 12:
			if (resultCode == RESULT_OK)
			{
				getShareBandList();
			}
			break;
		case 13:
			if (resultCode == RESULT_OK)
			{
				getShareBandList();
				sendShareMsg(3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One-shot flag. The boundList response clears it before opening the share dialog, so the
	 * dialog opens once per login.
	 */
	private boolean hasShareRequest = false;

	/**
	 * Row 0 is a header with up to four photos and the comment count; rows 1 to n are comments.
	 * Its list is separate from me's, so both are updated on each page load.
	 */
	public class PublicCommentAdapter extends BaseAdapter
	{
		private List<CommentEntity> commentList = new ArrayList<CommentEntity>();
		private MovementEntity me = null;
		private LayoutInflater mInflater = null;
		private Context context = null;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		private DisplayImageOptions roundOptions;

		public PublicCommentAdapter(Context context, MovementEntity detail,
				String idActivity, ImageLoader imageLoader,
				DisplayImageOptions options, DisplayImageOptions roundOptions)
		{
			mInflater = LayoutInflater.from(context);
			this.context = context;
			base = (BaseApplication) context.getApplicationContext();
			// Copies the comments into the adapter's own list; the detail entity must hold a
			// non-null comment list.
			int size = detail.getComments().size();
			for (int i = 0; i < size; i++)
			{
				this.commentList.add(detail.getComments().get(i));
			}
			this.imageLoader = imageLoader;
			this.options = options;
			this.roundOptions = roundOptions;
			me = detail;
		}

		public void addMoreItem(MovementEntity mes)
		{
			List<CommentEntity> alls = mes.getComments();
			// The comment count is taken from the page's total, so the header shows the server
			// total rather than the number of loaded rows.
			me.setCommentSize(mes.getTotalCount());
			if (alls != null && alls.size() > 0)
			{
				int size = alls.size();
				for (int i = 0; i < size; i++)
				{
					this.commentList.add(alls.get(i));
				}
			}
		}

		public void addNewItem(MovementEntity mes)
		{
			// Replaces the whole list. The "pre" response has already put the new comments before
			// the old ones, so for 2 new and 5 shown the list becomes 7, newest first.
			List<CommentEntity> newItem = mes.getComments();
			me.setCommentSize(mes.getTotalCount());
			if (commentList != null)
			{
				commentList.clear();
			}
			if (newItem != null && newItem.size() > 0)
			{
				int size = newItem.size();
				for (int i = 0; i < size; i++)
				{
					this.commentList.add(newItem.get(i));
				}
			}
		}

		@Override
		public int getCount()
		{
			// One more than the comments for the header. For example, 3 comments give 4 rows, and
			// row 2 shows comment index 1.
			return commentList.size() + 1;
		}

		@Override
		public Object getItem(int position)
		{
			return position == 0 ? null : commentList.get(position - 1);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			MyView holder = null;

			// 复用的View只有在对应同一位置时才能直接使用，否则重新创建
			if (convertView != null
					&& ((MyView) convertView.getTag()).flag == position)
			{
				holder = (MyView) convertView.getTag();
				// A reused header only refreshes its comment count; the photos and their listeners
				// stay as first built.
				if (position == 0)
				{
					holder.commentNum.setText(Html.fromHtml(String.format(context
							.getResources().getString(R.string.comm_num), me
							.getCommentSize())));
				}
			}

			else
			{

				holder = new MyView();

				if (position == 0)
				{
					// The flag records the row this view was built for, so the header view is
					// never reused for a comment row and the reverse.
					holder.flag = position;
					convertView = mInflater
							.inflate(R.layout.movement_detail_imageview, null);
					holder.photoNum = (TextView) convertView
							.findViewById(R.id.movement_photo_num);
					holder.imageOne = (ImageView) convertView
							.findViewById(R.id.movement_detail_imageone);
					holder.imageTwo = (ImageView) convertView
							.findViewById(R.id.movement_detail_imagetwo);
					holder.imageThree = (ImageView) convertView
							.findViewById(R.id.movement_detail_imagethree);
					holder.imageFour = (ImageView) convertView
							.findViewById(R.id.movement_detail_imagefour);

					holder.imageOneL = (RelativeLayout) convertView
							.findViewById(R.id.movement_detail_imageone_layout);
					holder.imageTwoL = (RelativeLayout) convertView
							.findViewById(R.id.movement_detail_imagetwo_layout);
					holder.imageThreeL = (RelativeLayout) convertView
							.findViewById(R.id.movement_detail_imagethree_layout);
					holder.imageFourL = (RelativeLayout) convertView
							.findViewById(R.id.movement_detail_imagefour_layout);

					holder.progressBar1 = (ProgressBar) convertView
							.findViewById(R.id.movement_progress);
					holder.progressBar2 = (ProgressBar) convertView
							.findViewById(R.id.movement_progress1);
					holder.progressBar3 = (ProgressBar) convertView
							.findViewById(R.id.movement_progress2);
					holder.imageLayout = (LinearLayout) convertView
							.findViewById(R.id.movement_image);

					holder.imageOneL.setVisibility(View.GONE);
					holder.imageTwoL.setVisibility(View.GONE);
					holder.imageThreeL.setVisibility(View.GONE);
					holder.imageFourL.setVisibility(View.GONE);

					holder.commentNum = (TextView) convertView
							.findViewById(R.id.movement_comment_num);
					Spanned photoSize = Html.fromHtml(String.format(context
							.getResources().getString(R.string.photo_num), me
							.getPhotoSize()));
					holder.photoNum.setText(photoSize);
					Spanned commentSize = Html.fromHtml(String.format(context
							.getResources().getString(R.string.comm_num), me
							.getCommentSize()));
					holder.commentNum.setText(commentSize);

					List<PhotoList> photoList = new ArrayList<PhotoList>();
					photoList = me.getPhotoList();
					if (photoList != null && photoList.size() >= 0)
					{
						int size = photoList.size();
						// At most four slots exist; for example, 7 photos give size 4.
						size = size >= 4 ? 4 : photoList.size();

						if (size == 0)
						{
							TextView tv = new TextView(context);
							tv.setText("暂无活动照片");
							tv.setTextColor(context.getResources().getColor(
									R.color.hint_color));
							tv.setTextSize(14);
							tv.setGravity(Gravity.CENTER);
							holder.imageLayout.addView(tv);
						}

						// The cases fall through on purpose. Each case fills its slot and drops to
						// the lower ones. Size 4 shows the fourth slot as a fixed "all" button
						// with no image loaded, then loads indices 2, 1 and 0. Size 2 shows only
						// slots two and one, and slots three and four stay hidden.
						switch (size)
						{
						case 4:
							holder.imageFourL.setVisibility(View.VISIBLE);
							holder.imageFour
									.setBackgroundResource(R.drawable.activity_bt_all_normal);
						case 3:
							holder.imageThreeL.setVisibility(View.VISIBLE);
							if (photoList.get(2).getPhotoUrl().length() > 0)
							{
								// Each slot captures its own progress bar as final, so the
								// listener hides the right spinner when its image finishes, fails
								// or is cancelled.
								final ProgressBar progress = holder.progressBar3;
								imageLoader.displayImage(photoList.get(2)
										.getPhotoUrl(), holder.imageThree, -1,
										options, new SimpleImageLoadingListener()
										{
											@Override
											public void onLoadingStarted(
													String imageUri, View view)
											{
												progress
														.setVisibility(View.VISIBLE);
											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason)
											{
												progress
														.setVisibility(View.GONE);
											}

											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage)
											{
												progress
														.setVisibility(View.GONE);
											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View view)
											{
												progress
														.setVisibility(View.GONE);
											}

										});
							}

						case 2:
							holder.imageTwoL.setVisibility(View.VISIBLE);
							if (photoList.get(1).getPhotoUrl().length() > 0)
							{
								final ProgressBar progress = holder.progressBar2;
								imageLoader.displayImage(photoList.get(1)
										.getPhotoUrl(), holder.imageTwo, -1,
										options, new SimpleImageLoadingListener()
										{
											@Override
											public void onLoadingStarted(
													String imageUri, View view)
											{
												progress
														.setVisibility(View.VISIBLE);
											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason)
											{
												progress
														.setVisibility(View.GONE);
											}

											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage)
											{
												progress
														.setVisibility(View.GONE);
											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View view)
											{
												progress
														.setVisibility(View.GONE);
											}

										});
							}

						case 1:
							holder.imageOneL.setVisibility(View.VISIBLE);
							if (photoList.get(0).getPhotoUrl().length() > 0)
							{
								final ProgressBar progress = holder.progressBar1;
								imageLoader.displayImage(photoList.get(0)
										.getPhotoUrl(), holder.imageOne, -1,
										options, new SimpleImageLoadingListener()
										{
											@Override
											public void onLoadingStarted(
													String imageUri, View view)
											{
												progress
														.setVisibility(View.VISIBLE);
											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason)
											{
												progress
														.setVisibility(View.GONE);
											}

											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage)
											{
												progress
														.setVisibility(View.GONE);
											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View view)
											{
												progress
														.setVisibility(View.GONE);
											}

										});
							}
							break;
						default:
							break;
						}

						// The gallery index is 1-based; slots one to three pass 1, 2 and 3 along
						// with the whole photo list.
						holder.imageOne
								.setOnClickListener(new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										Intent intent = new Intent(context,
												GalleryActivity.class);
										intent.putExtra("index", 1);
										intent.putExtra("photoList",
												(Serializable) me
														.getPhotoList());
										context.startActivity(intent);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_code);
									}
								});

						holder.imageTwo
								.setOnClickListener(new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										Intent intent = new Intent(context,
												GalleryActivity.class);
										intent.putExtra("index", 2);
										intent.putExtra("photoList",
												(Serializable) me
														.getPhotoList());
										context.startActivity(intent);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_code);
									}
								});

						holder.imageThree
								.setOnClickListener(new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										Intent intent = new Intent(context,
												GalleryActivity.class);
										intent.putExtra("index", 3);
										intent.putExtra("photoList",
												(Serializable) me
														.getPhotoList());
										context.startActivity(intent);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_code);
									}
								});

						// The fourth slot passes no index, only the full list and EntryFlag true.
						holder.imageFour
								.setOnClickListener(new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										Intent intent = new Intent(context,
												GalleryActivity.class);
										intent.putExtra("photoList",
												(Serializable) me
														.getPhotoList());
										intent.putExtra("EntryFlag", true);
										context.startActivity(intent);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_code);
									}
								});

						// With no comment rows below, the "no comments" label is shown inside the
						// header.
						if (commentList == null || commentList.size() == 0)
						{
							holder.commentNoData = (TextView) convertView
									.findViewById(R.id.comment_no_data);
							holder.commentNoData.setVisibility(View.VISIBLE);
							holder.commentNoData.setText("暂无评论");
						}
					}

				} else
				{
					holder.flag = position;

					convertView = mInflater.inflate(
							R.layout.layout_commentitem, null);
					holder.userHeadImage = (ImageView) convertView
							.findViewById(R.id.user_head_image);
					holder.userV = (ImageView) convertView
							.findViewById(R.id.user_attestation);
					holder.userNameText = (TextView) convertView
							.findViewById(R.id.user_name);
					holder.userSchoolText = (TextView) convertView
							.findViewById(R.id.user_school);
					holder.joinTimeText = (TextView) convertView
							.findViewById(R.id.join_time);
					holder.messageContentText = (TextView) convertView
							.findViewById(R.id.messageList_content);
					holder.grade = (TextView) convertView
							.findViewById(R.id.grade);
					holder.splitlineDown = (TextView) convertView
							.findViewById(R.id.splitline_down);
					holder.messagePhotoImage = (ImageView) convertView
							.findViewById(R.id.message_picture);
					holder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.userhead_progress);
					holder.photoCountText = (TextView) convertView
							.findViewById(R.id.photo_count);
					holder.photoCountText.setVisibility(View.GONE);
					holder.commendBtn = (Button) convertView
							.findViewById(R.id.commend_btn);
					holder.audioLayout = (LinearLayout) convertView
							.findViewById(R.id.comment_audio_layout);
					holder.audioLayout.setVisibility(View.GONE);
					// Row position minus one gives the comment index, since row 0 is the header.
					final CommentEntity cEntity = commentList.get(position - 1);
					// codeSex "2" uses the girl default avatar, both as the loading placeholder
					// and when the icon url is empty; any other code uses the boy default.
					if (cEntity.getCodeSex().equals("2"))
					{
						if (cEntity.getIconUser().length() > 0)
						{
							imageLoader.displayImage(cEntity.getIconUser(),
									holder.userHeadImage,
									R.drawable.com_ic_defaultavatar_girl,
									roundOptions);
						} else
						{
							holder.userHeadImage
									.setImageResource(R.drawable.com_ic_defaultavatar_girl);
						}
					} else
					{
						if (cEntity.getIconUser().length() > 0)
						{
							imageLoader.displayImage(cEntity.getIconUser(),
									holder.userHeadImage,
									R.drawable.com_ic_defaultavatar_boy,
									roundOptions);
						} else
						{
							holder.userHeadImage
									.setImageResource(R.drawable.com_ic_defaultavatar_boy);
						}
					}

					// INVISIBLE rather than GONE, so the name keeps its place whether or not the
					// badge shows.
					if (cEntity.getUserCertifyUrl().length() > 0)
					{
						holder.userV.setVisibility(View.VISIBLE);
						imageLoader.displayImage(cEntity.getUserCertifyUrl(),
								holder.userV, -1, options);
					} else
					{
						holder.userV.setVisibility(View.INVISIBLE);
					}

					if (cEntity.getNameDepartment().length() > 0)
					{
						holder.userSchoolText.setText(cEntity
								.getNameDepartment());
						holder.userSchoolText.setVisibility(View.VISIBLE);
					} else
					{
						holder.userSchoolText.setVisibility(View.GONE);
					}

					holder.grade.setText(cEntity.getGrade());
					holder.userNameText.setText(cEntity.getNameUser());
					holder.joinTimeText.setText(Time.compareTime(cEntity
							.getTimestamp()));
					// A reply gets a prefix with the replied user's name in front of its text. The
					// same at-list is passed to both ListViewTool calls in either branch.
					if (cEntity.getReplyNameUser().length() > 0)
					{

						String idCommentStr = "";
						if (cEntity.getReplyNameUser() != null
								&& cEntity.getReplyNameUser().length() > 0)
						{
							idCommentStr = "回复  " + cEntity.getReplyNameUser()
									+ " : ";
						}
						holder.messageContentText
								.setText(ListViewTool.getJustHighLightLinks(
										context, idCommentStr
												+ cEntity.getCommContent(),
										cEntity.getAtList(), true));
						ListViewTool.addLinks(context,
								holder.messageContentText, cEntity.getAtList(),
								true);
						holder.messageContentText.setVisibility(View.VISIBLE);
					}

					else if (cEntity.getCommContent().length() > 0)
					{
						holder.messageContentText
								.setText(ListViewTool.getJustHighLightLinks(
										context, cEntity.getCommContent(),
										cEntity.getAtList(), true));
						ListViewTool.addLinks(context,
								holder.messageContentText, cEntity.getAtList(),
								true);
						holder.messageContentText.setVisibility(View.VISIBLE);
					} else
					{
						holder.messageContentText.setVisibility(View.GONE);
					}
					// The comment picture loads with its own spinner; without a poster url the
					// picture view is hidden.
					if (cEntity.getMinPoster().length() > 0)
					{
						final ProgressBar progress = holder.progressBar;
						imageLoader.displayImage(cEntity.getMinPoster(),
								holder.messagePhotoImage, -1, options,
								new SimpleImageLoadingListener()
								{
									@Override
									public void onLoadingStarted(
											String imageUri, View view)
									{
										progress.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason)
									{
										progress.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage)
									{
										progress.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view)
									{
										progress.setVisibility(View.GONE);
									}

								});
					} else
					{
						holder.messagePhotoImage.setVisibility(View.GONE);
					}

					// 添加语音
					if (cEntity.getCommAudio() != null
							&& cEntity.getCommAudio().length() > 0)
					{
						// Cleared first so the layout holds only one AudioView.
						holder.audioLayout.removeAllViews();
						AudioView audioView = new AudioView(context, null,
								cEntity.getCommAudio(),
								cEntity.getCommAudioTime(), "", "", "", true);
						holder.audioLayout.addView(audioView);
						holder.audioLayout.setVisibility(View.VISIBLE);
					} else
					{
						holder.audioLayout.setVisibility(View.GONE);
					}
					holder.splitlineDown.setVisibility(View.VISIBLE);

					// 评论
					holder.commendBtn.setOnClickListener(new OnClickListener()
					{

						// Opens the comment editor for this comment with request code 1, so a
						// reply returning "1" reloads newer comments in onActivityResult.
						@Override
						public void onClick(View arg0)
						{
							Intent intent = new Intent();
							intent.putExtra("idPost", cEntity.getIdPost());
							intent.putExtra("idActivity", cEntity.getIdPost());
							intent.putExtra("idComments",
									cEntity.getIdComments());
							intent.putExtra("idActComment",
									cEntity.getIdComments());
							intent.putExtra("requestUrl",
									"/sid/activityService/vid/postActivityComment?");
							intent.putExtra("idName", "idActivity");

							if (ManyUtils.isLogin(prefs))
							{
								intent.setClass(context,
										ActivitiesCommentActivity.class);
								startActivityForResult(intent, 1);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_code);
							} else
							{
								ManyUtils.toLoginActivity(intent, context,
										ActivitiesCommentActivity.class);
							}
						}
					});

					holder.userHeadImage.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							// Opens the commenter's page through DynamicUtil, using the user code.
							DynamicUtil.startActivity(context,
									cEntity.getCodeUser());
						}
					});

					holder.messagePhotoImage
							.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									Intent intent = new Intent(context,
											GalleryActivity.class);
									// Builds a one-item photo list from the small and large poster
									// urls, so the gallery shows just this comment's picture.
									List<PhotoList> lpl = new ArrayList<PhotoList>();
									PhotoList pl = new PhotoList();
									pl.setLargePhotoUrl(cEntity.getMaxPoster());
									pl.setPhotoUrl(cEntity.getMinPoster());
									pl.setPhotoId(cEntity.getMinPoster());
									lpl.add(pl);
									intent.putExtra("photoList",
											(Serializable) lpl);
									context.startActivity(intent);
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_code);
								}
							});

				}
			}

			// The tag is set on every return, so the cast in the reuse check always finds a MyView
			// on views from this adapter.
			convertView.setTag(holder);
			return convertView;
		}

		public class MyView
		{
			/**
			 * -1 matches no row, so a holder whose flag was never set is never reused.
			 */
			private int flag = -1;
			private ImageView userHeadImage;
			private ImageView userV;
			private TextView userNameText;
			private TextView userSchoolText;
			private TextView joinTimeText;
			private TextView messageContentText;
			private TextView grade;
			private TextView splitlineDown;
			private ImageView messagePhotoImage;
			private ProgressBar progressBar;
			private TextView photoCountText;
			private Button commendBtn;
			private TextView photoNum;
			private TextView commentNum;
			private ImageView imageOne;

			private ImageView imageTwo;
			private ImageView imageThree;
			private ImageView imageFour;

			private RelativeLayout imageOneL;
			private RelativeLayout imageTwoL;
			private RelativeLayout imageThreeL;
			private RelativeLayout imageFourL;

			private ProgressBar progressBar1;
			private ProgressBar progressBar2;
			private ProgressBar progressBar3;
			private TextView commentNoData;
			private LinearLayout audioLayout;
			private LinearLayout imageLayout;
		}
	}

	public class MovementCommentView extends LinearLayout
	{
		private String idActivity = "";
		public ListView listView;
		public PullToRefreshListView mPullToRefreshView;
		public PublicCommentAdapter adapter;
		public Context context;
		private DisplayImageOptions options;
		private DisplayImageOptions roundOptions;
		MovementEntity me;
		private ImageLoader imageLoader;

		/**
		 * Built in code rather than inflated from XML, so the constructor does the setup itself.
		 */
		public MovementCommentView(Context context, AttributeSet attrs,
				MovementEntity me, String idActivity, ImageLoader imageLoader,
				DisplayImageOptions options, DisplayImageOptions roundOptions)
		{
			super(context, attrs);
			this.context = context;
			this.me = me;
			this.idActivity = idActivity;
			this.imageLoader = imageLoader;
			this.options = options;
			this.roundOptions = roundOptions;
			// The framework calls onFinishInflate only after XML inflation, so it is called here
			// by hand to inflate the list layout into this view.
			onFinishInflate();
		}

		@Override
		protected void onFinishInflate()
		{
			super.onFinishInflate();
			LayoutInflater.from(getContext()).inflate(
					R.layout.public_commentlist, this);
			findView();
			fillView();
		}

		private void findView()
		{
			mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_list);
			listView = mPullToRefreshView.getRefreshableView();
		}

		private void fillView()
		{
			// The adapter gets the activity as its context, so its startActivity calls run from an
			// activity.
			adapter = new PublicCommentAdapter(MovementDetailActivity.this, me,
					idActivity, imageLoader, options, roundOptions);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg)
	{
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// Responses are routed by comparing url with the path last built for each kind of request.
		// Each builder overwrites its string, so only the most recent request of a kind
		// matches. The "pre" and "more" comment pages share GET_MOVEMENT_COMMENT_MORE and are told
		// apart by action.
		if (url.equals(GET_MOVEMENT_DETAIL))
		{
			try
			{
				// If parsing fails, me keeps its previous value and the dialog is closed early;
				// the state checks below still run.
				JSONObject json = new JSONObject(data);
				me = MovementEntity.setAll(json, idActivity);
			} catch (Exception e)
			{
				base.dismissProgressDialog();
				e.printStackTrace();
			}

			// State "0" shows the retry button. State "1" builds the screen in the order needed:
			// initGroups sets isMyFavorite before fillBottom reads it, and the pager exists before
			// iniListener wires it.
			if ("0".equals(state))
			{
				noData.setVisibility(View.VISIBLE);
			} else if ("1".equals(state))
			{
				noData.setVisibility(View.GONE);
				initGroups();
				fillBottom();
				iniListener();
			}
			base.dismissProgressDialog();

		} else if (url.equals(GET_MOVEMENT_QUIT))
		{
			base.dismissProgressDialog();
			if ("0".equals(state) && msg.length() > 0)
			{

			} else if ("1".equals(state) && msg.length() > 0)
			{
				CustomToast.ShowToast(MovementDetailActivity.this, msg,
						Gravity.BOTTOM, 0, 50);
				// After a quit the join button goes back to the join look, and the shared
				// joined-count and the user-movement flag are updated.
				isJoin = "0";
				movementJoin
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								R.drawable.activity_ic_join_tab,
								0,
								0);
				movementJoin.setText(getResources().getString(R.string.join));
				Constants.MOVEMENT_NO--;
				LogUtil.getLogger().d("moveNum=" + Constants.MOVEMENT_NO);
				UserMovementActivity.quit = true;
			}

		} else if (url.equals(GET_MOVEMENT_COLLECTION))
		{
			base.dismissProgressDialog();
			if ("0".equals(state) && msg.length() > 0)
			{

			} else if ("1".equals(state))
			{
				CustomToast.ShowToast(MovementDetailActivity.this, msg,
						Gravity.BOTTOM, 0, 50);
				// Marks the activity as collected, raises the shared collect count and sets the
				// button to its cancel look.
				isMyFavorite = "1";
				Constants.COLLECT_NO++;
				LogUtil.getLogger().d("moveNum=" + Constants.MOVEMENT_NO);
				UserCollectMovementActivity.cancelCollect = false;
				movementCollect.setText(getString(com.solrifen.service.R.string.cancel)
						+ getString(R.string.recommend_collection));// 取消收藏
				movementCollect.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.dynamic_ic_hadcollection_tab, 0, 0);
			}

		} else if (url.equals(GET_MOVEMENT_COLLECTION_CANCEL))
		{
			base.dismissProgressDialog();
			if ("0".equals(state) && msg.length() > 0)
			{

			} else if ("1".equals(state))
			{
				CustomToast.ShowToast(MovementDetailActivity.this, msg,
						Gravity.BOTTOM, 0, 50);
				// Marks the activity as not collected, lowers the shared collect count and
				// restores the collect look.
				isMyFavorite = "0";
				Constants.COLLECT_NO--;
				UserCollectMovementActivity.cancelCollect = true;
				movementCollect.setText(getString(R.string.recommend_collection));// 收藏
				movementCollect.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.dynamic_ic_collection_tab, 0, 0);
			}
		} else if (url.equals(GET_MOVEMENT_COMMENT_MORE))
		{
			// Starts from an empty entity, so a parse failure still leaves a non-null object for
			// the branches below.
			MovementEntity more = new MovementEntity();
			try
			{
				JSONObject json = new JSONObject(data);
				more = MovementEntity.setAll(json, idActivity);
			} catch (Exception e)
			{
				commentView.mPullToRefreshView.onRefreshComplete();
				e.printStackTrace();
			}

			if ("0".equals(state) && msg.length() > 0)
			{
			} else if ("1".equals(state))
			{
				if ("more".equals(action))
				{
					// Older comments are appended to the adapter's list and to me, so the next
					// pull-up reads its cursor from the new last item.
					commentView.adapter.addMoreItem(more);
					commentView.adapter.notifyDataSetChanged();
					me.getComments().addAll(more.getComments());
				} else if ("pre".equals(action))
				{
					// New comments go in front of the ones already shown, and the merged list
					// becomes me's list.
					more.getComments().addAll(me.getComments());
					me.setComments(more.getComments());
					commentView.adapter.addNewItem(more);
					commentView.adapter.notifyDataSetChanged();
					// initGroups reloads isMyFavorite from me, so the current value is saved and
					// put back around the call.
					String favorite = isMyFavorite;
					initGroups();
					isMyFavorite = favorite;
					myAdapter.notifyDataSetChanged();
				}
			}
			// The spinner is closed on every path of this branch, even when the state is neither
			// "0" nor "1".
			commentView.mPullToRefreshView.onRefreshComplete();

		} else if (url.equals("/sid/postService/vid/boundList"))
		{
			base.dismissProgressDialog();
			try
			{
				JSONObject json = new JSONObject(data);
				// A missing or null key counts as "0", so only an explicit "1" marks a service as
				// bound.
				if ("1".equals(json.isNull("sina") ? "0" : json
						.getString("sina")))
				{
					isBoundSina = true;
					// The pending sina share is sent once, when the binding list first comes back
					// bound after the auth screen.
					if (isSinaAuth)
					{
						isSinaAuth = false;
						sendShareMsg(1);
					}
				}
				if ("1".equals(json.isNull("tencent") ? "0" : json
						.getString("tencent")))
				{
					isBoundTencent = true;
				}
				if ("1".equals(json.isNull("renren") ? "0" : json
						.getString("renren")))
				{
					isBoundRenren = true;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Opens the share dialog that the logged-out share tap asked for, after the binding
			// flags have been read.
			if (hasShareRequest)
			{
				hasShareRequest = false;
				createShareDialog();
			}
		} else if (url.equals(JOIN_MOVEMENT))
		{
			base.dismissProgressDialog();
			if ("0".equals(state) && msg.length() > 0)
			{
				// A failed join with a message keeps the field at "0"; the button is left as it
				// is.
				isJoin = "0";
			} else if ("1".equals(state))
			{
				CustomToast.ShowToast(MovementDetailActivity.this, msg,
						Gravity.BOTTOM, 0, 50);
				// After a join the button switches to the quit look, and the shared joined-count
				// and the user-movement flag are updated.
				isJoin = "1";
				movementJoin.setText(getResources().getString(
						R.string.cancel_join));
				movementJoin
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								R.drawable.activity_ic_quit_tab,
								0,
								0);
				Constants.MOVEMENT_NO++;
				UserMovementActivity.quit = true;
			}

		}

	}
}
