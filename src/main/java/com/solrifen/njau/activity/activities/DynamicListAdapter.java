/*
 * Binds a list of DynamicParentEntity records into a ListView, one card per row, with the card
 * kind chosen by each record's numeric feed type. getView reuses a ViewHolder kept in the row's
 * tag and hides every card container. It then runs three switches on the feed type: the first
 * fills the left or right author header, the second picks the card background drawable, and the
 * third fills one card body and wires its click and touch listeners. addMore and addHead rebuild
 * the backing list by appending or prepending a page and do not call notifyDataSetChanged
 * themselves. Taps open other screens through DynamicUtil or explicit intents, and many handlers
 * first set the static DynamicMainForListActivity.isHideLabel flag.
 */
package com.solrifen.njau.activity.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.CircleEntity;
import com.solrifen.njau.activity.entity.DynamicAtEntity;
import com.solrifen.njau.activity.entity.DynamicFriendRecommendEntity;
import com.solrifen.njau.activity.entity.DynamicMessageEntity;
import com.solrifen.njau.activity.entity.DynamicNestEntity;
import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.activity.entity.UserEntity;
import com.solrifen.njau.activity.movement.MovementDetailActivity;
import com.solrifen.njau.activity.registerAndlogin.IntentEntity;
import com.solrifen.njau.activity.selected.SelectedTopicActivity;
import com.solrifen.njau.common.widget.ActentionView;
import com.solrifen.njau.common.widget.AudioView;
import com.solrifen.njau.common.widget.GroupHomeVisitorAdapter;
import com.solrifen.njau.common.widget.HorizontalListView;
import com.solrifen.njau.util.ListViewTool;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态部分列表的Adapter
 * 
 */
public class DynamicListAdapter extends BaseAdapter {

	/**
	 * 动态列表数据实体
	 */
	private List<DynamicParentEntity> ldpe;
	/**
	 * Used to inflate rows, read string resources and start screens. Click handlers cast it to
	 * Activity to call overridePendingTransition, and several of them call getParent() on that
	 * Activity, so those paths expect an Activity hosted inside a parent activity. A plain Context
	 * passes construction but makes the cast throw when such a card is tapped.
	 */
	private Context mContext;
	/**
	 * Shared loader for every remote image on a card: certification badges, header avatars,
	 * recommended-friend heads, circle logos, activity posters, post thumbnails and product icons.
	 * Each bind starts a new request on the recycled ImageView, so the image shown always follows
	 * the record bound last.
	 */
	private ImageLoader mLoader;
	/**
	 * Display settings are chosen by image kind: circularOptions for the header avatars,
	 * roundOptions for recommended-friend heads, the ActentionView rows and the visitor strip, and
	 * options for badges, logos, posters, post thumbnails and product icons.
	 */
	private DisplayImageOptions roundOptions, circularOptions, options;
	/**
	 * Read only when a visitor-strip item without a visitor id is tapped, where ManyUtils.isLogin
	 * decides whether the visitor list opens directly or goes through the login screen first.
	 */
	SharedPreferences sharePre;
	/**
	 * Constructor
	 */
	public DynamicListAdapter(Context c, List<DynamicParentEntity> mldpe,
			ImageLoader imageLoader, DisplayImageOptions roundOptions,
			DisplayImageOptions circularOptions, DisplayImageOptions options,SharedPreferences sharePre) {
		// Stores the arguments as given, without copying the list, so until addMore or addHead
		// swaps in a new list, changes the caller makes to mldpe are what getCount and getView
		// see. A null list is accepted here; getCount then reports 0 and addHead starts from an
		// empty list.
		mContext = c;
		ldpe = mldpe;
		mLoader = imageLoader;
		this.roundOptions = roundOptions;
		this.circularOptions = circularOptions;
		this.options = options;
		this.sharePre=sharePre;
	}

	@Override
	public int getCount() {
		// Starts at zero so that a null list, or a size() call whose exception is printed and
		// swallowed, gives an empty ListView instead of a crash.
		int count =0;
		if (ldpe !=null) {
			try {
				count = ldpe.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the record itself; a position outside the list makes the list throw
		// IndexOutOfBoundsException, and a null list throws NullPointerException.
		return ldpe.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids follow positions, not records: after addHead
		// prepends three records, the record that reported id 0 now reports id 3.
		return position;
	}

	/**
	 * Builds a fresh ArrayList with the current records followed by the new page, then points ldpe
	 * at it, leaving both argument lists unchanged. Example: 10 current records plus a page of 5
	 * give 15 records, with the new page at positions 10 to 14. The ListView sees the change only
	 * after the caller invokes notifyDataSetChanged.
	 */
	public void addMore(List<DynamicParentEntity> mldpe) {
		List<DynamicParentEntity> lp = new ArrayList<DynamicParentEntity>();
		for (int i = 0,len = ldpe.size(); i < len; i++) {
			lp.add(ldpe.get(i));
		}
		for (int i = 0, len = mldpe.size(); i < len; i++) {
			lp.add(mldpe.get(i));
		}
		ldpe = lp;
	}
	
	/**
	 * Counterpart of addMore for a page that belongs on top: new records first, then the existing
	 * ones, in a new ArrayList. Example: current [A, B] and page [X, Y] become [X, Y, A, B], which
	 * moves every existing record down by the page size and changes its getItemId accordingly.
	 */
	public void addHead(List<DynamicParentEntity> mldpe) {
		List<DynamicParentEntity> lp = new ArrayList<DynamicParentEntity>();
		for (int i = 0, len = mldpe.size(); i < len; i++) {
			lp.add(mldpe.get(i));
		}
		// A null backing list counts as empty, so the first page can arrive through addHead before
		// any list was supplied.
		if (ldpe==null) {
			ldpe = new ArrayList<DynamicParentEntity>();
		}
		for (int i = 0,len = ldpe.size(); i < len; i++) {
			lp.add(ldpe.get(i));
		}
		ldpe = lp;
	}

	/**
	 * Decorates a card's source label. The left compound drawable is a location pin when a
	 * location name is given; the right one is a platform icon picked by exact match against three
	 * fixed source strings (Android client, iPhone client, web version). nameLocation must not be
	 * null, since its length is read first. Example: an empty location with the Android source
	 * string shows only the Android icon beside empty text; an empty location with an unrecognised
	 * source hides the label.
	 */
	public void setSource(TextView textView, final String source, final String nameLocation) {
		if (nameLocation.length() > 0) {
			if ("Android客户端".equals(source)) {
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.dynamic_ic_location, 0,
						R.drawable.circle_ic_android, 0);
			} else if ("iPhone客户端".equals(source)) {
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.dynamic_ic_location, 0,
						R.drawable.circle_ic_apple, 0);
			} else if ("网页版".equals(source)) {
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.dynamic_ic_location, 0,
						R.drawable.circle_ic_earth, 0);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.dynamic_ic_location, 0, 0, 0);
			}

			// With a location name, the label is made visible for every source value, showing at
			// least the pin and the location text.
			textView.setVisibility(View.VISIBLE);
		} else {
			if ("Android客户端".equals(source)) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.circle_ic_android, 0);
				textView.setVisibility(View.VISIBLE);
			} else if ("iPhone客户端".equals(source)) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.circle_ic_apple, 0);
				textView.setVisibility(View.VISIBLE);
			} else if ("网页版".equals(source)) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.circle_ic_earth, 0);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				// GONE rather than INVISIBLE, so a card with neither a location nor a known source
				// gives up the label's space entirely.
				textView.setVisibility(View.GONE);
			}
		}
		// The text is written on every path, so a recycled label never keeps the previous record's
		// location.
		textView.setText(nameLocation);
	}

	/**
	 * Shows the circle name with a home icon on its left, or hides the label when the name is
	 * empty; the at cards pass an empty string to hide it. A null name throws when its length is
	 * read, after setText has already run.
	 */
	public void setCircle(TextView textView, String nameCircle) {
		textView.setText(nameCircle);
		if (nameCircle.length() > 0) {
			textView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.circle_ic_home, 0, 0, 0);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			textView.setVisibility(View.GONE);
		}
	}

	public void setIconProduct(ImageView imageView, String iconProduct) {
		// A null or empty URL skips the loader call.
		if (iconProduct != null && iconProduct.length() > 0) {
			mLoader.displayImage(iconProduct, imageView, -1, options);
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by the ListView for each visible row. Binding runs three passes over the record's
	 * feed type, each reading ldpe.get(position) again: the header pass fills the author block and
	 * picks the user code for avatar taps, the background pass picks the card drawable, and the
	 * body pass shows one card container and installs its listeners. A feed type that a pass does
	 * not list leaves that pass's views as the previous record left them.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    // Debug trace written on every bind, so scrolling produces one line per row that is shown.
	    LogUtil.getLogger().d("-----position="+position);
		ViewHolder holder;
		// Row recycling: a new row inflates dynamic_list_item, which holds every card kind at
		// once, and resolves all of its views into a ViewHolder a single time. A recycled row
		// reuses the holder from its tag. Because a recycled row may last have shown a different
		// card kind, the code below has to reset state as well as set it.
		if (convertView == null) {
			holder = new ViewHolder();

			// Inflated with a null parent, so the layout_ attributes of the row's root are not
			// resolved against the ListView, which supplies its own layout parameters when the row
			// is added.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dynamic_list_item, null);
			
			// The card's background button. The background pass gives it a drawable, and the body
			// pass replaces its click listener and, for post cards, its touch listener; together
			// they make the whole card a single tap target.
			holder.publicBgBtn = (Button) convertView
			.findViewById(R.id.com_bg_btn);
			// 每项主卡片显示状态控制
			holder.dynamicLayout = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_dynamicLayout);
			holder.movementLayout = (LinearLayout) convertView
					.findViewById(R.id.dynamic_list_item_movementLayout);
			holder.circleLayout = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_circleLayout);
			holder.recommendLayout = (LinearLayout) convertView
					.findViewById(R.id.dynamic_list_item_recommendLayout);
			holder.nestLayout = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_nestLayout);
			holder.prohibitLayout = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_prohibitLayout);
			holder.atLayout = (LinearLayout) convertView
					.findViewById(R.id.dynamic_list_item_atLayout);
			holder.newAddCircleLayout=(RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_new_AddCircle);
			holder.newActentionLayout=(RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_newActentionLayout);
			// 头像
			holder.publicHeadImgLeft = (ImageView) convertView
					.findViewById(R.id.com_head_img_left);
			holder.publicHeadVleft = (ImageView) convertView
					.findViewById(R.id.com_head_v_left);
			holder.publicUserNameLeft = (TextView) convertView
					.findViewById(R.id.com_user_name_left);
			holder.publicJoinTimeLeft = (TextView) convertView
					.findViewById(R.id.com_time_left);
			holder.publicUserSchoolLeft = (TextView) convertView
					.findViewById(R.id.com_department_left);
			holder.publicTempBtnLeft = (Button) convertView
					.findViewById(R.id.com_temp_btn_left);
			holder.publicTitleLayoutLeft = (RelativeLayout) convertView
						.findViewById(R.id.com_title_txt_left);
			holder.publicHeadImgRight = (ImageView) convertView
					.findViewById(R.id.com_head_img_right);
			holder.publicHeadVRight = (ImageView) convertView
					.findViewById(R.id.com_head_v_right);
			holder.publicUserNameRight = (TextView) convertView
					.findViewById(R.id.com_user_name_right);
			holder.publicJoinTimeRight = (TextView) convertView
					.findViewById(R.id.com_time_right);
			holder.publicUserSchoolRight = (TextView) convertView
					.findViewById(R.id.com_department_right);
			holder.publicTempBtnRight = (Button) convertView
					.findViewById(R.id.com_temp_btn_right);
			holder.publicTitleLayoutRight = (RelativeLayout) convertView
					.findViewById(R.id.com_title_txt_right);

			// 卡片来源和标签
			holder.dynamicSrcText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_srcText);
			// dynamicSrcText and dynamicCircleText are resolved from the same ids that the circle,
			// nest, prohibit and at groups use below, so findViewById returns the same view for
			// every alias; whichever card's code runs last decides what that label shows.
			holder.dynamicCircleText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_circleText);
			// 卡片类型动态卡片详情显示
			holder.dynamicMessageTitleText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_messageTitleText);
			holder.dynamicMessageContentText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_messageContentText);
			holder.dynamicMessagePhotoImage = (ImageView) convertView
					.findViewById(R.id.dynamic_list_item_messagePhotoImage);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.com_list_progressbar);
			holder.dynamicPhotoCountText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_photoCountText);
			holder.dynamicVoteTitleText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_voteTitleText);
			holder.dynamicVoteLayout = (LinearLayout) convertView
					.findViewById(R.id.dynamic_list_item_voteLayout);
			holder.dynamicAudioLayout = (LinearLayout) convertView
					.findViewById(R.id.dynamic_list_item_audioLayout);
			holder.dynamicPhotoLayout = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_photoLayout);
			holder.dynamicVoteTitle = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_voteTitle);
			// 投票最多支持3项
			holder.dynamicVoteTitleText1 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_voteTitleText1);
			holder.dynamicVoteTitleText2 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_voteTitleText2);
			holder.dynamicVoteTitleText3 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_voteTitleText3);
			holder.dynamicVotePointText1 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_votePointText1);
			holder.dynamicVotePointText2 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_votePointText2);
			holder.dynamicVotePointText3 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_votePointText3);
			holder.dynamicVoteProgressBar1 = (ProgressBar) convertView
					.findViewById(R.id.dynamic_list_item_voteProgressBar1);
			holder.dynamicVoteProgressBar2 = (ProgressBar) convertView
					.findViewById(R.id.dynamic_list_item_voteProgressBar2);
			holder.dynamicVoteProgressBar3 = (ProgressBar) convertView
					.findViewById(R.id.dynamic_list_item_voteProgressBar3);
			holder.dynamicVoteLayout1 = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_voteLayout1);
			holder.dynamicVoteLayout2 = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_voteLayout2);
			holder.dynamicVoteLayout3 = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_voteLayout3);
			// 已加入的访客列表
			holder.hListView = (HorizontalListView) convertView
					.findViewById(R.id.dynamic_main_entrantList);
			holder.hListView_empty = (TextView) convertView
					.findViewById(R.id.dynamic_main_entrantList_empty);
			// 推荐
			holder.recommendFriendHeadImage = (ImageView) convertView
					.findViewById(R.id.dynamic_list_item_cfHeadImage);
			holder.recommendFriendNameText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_cfNameText);
			holder.recommendFriendSrcText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_cfSrcText);
			holder.recommendCommonFriendText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_commonFriendText);
			holder.recommendCommonFriendOneBtn = (Button) convertView
					.findViewById(R.id.dynamic_list_item_commonFriendOneBtn);
			holder.recommendCommonFriendTwoBtn = (Button) convertView
					.findViewById(R.id.dynamic_list_item_commonFriendTwoBtn);
			holder.recommendCommonFriendThrBtn = (Button) convertView
					.findViewById(R.id.dynamic_list_item_commonFriendThrBtn);
			holder.recommendCommonFriendMoreBtn = (Button) convertView
					.findViewById(R.id.dynamic_list_item_commonFriendMoreBtn);
			holder.recommendFriendLayout = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_friendLayout);
			holder.recommendMoreLayout = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_moreLayout);
			holder.recommendMoreSplitLine = (ImageView) convertView
					.findViewById(R.id.dynamic_list_item_moreSplitLine);
			// 活动卡片显示： 活动
			holder.movementSrcText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_movementSrcText);
			holder.movementLogoImage = (ImageView) convertView
					.findViewById(R.id.dynamic_list_item_movementLogoImage);
			holder.movementNameText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_movementNameText);
			// 圈子
			holder.circleSrcText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_srcText);
			// These two fields repeat the source and circle label ids used above, so they point at
			// the same views as dynamicSrcText and dynamicCircleText rather than at separate ones.
			holder.circleSrcCircle = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_circleText);
			holder.circleLogoImage = (ImageView) convertView
					.findViewById(R.id.dynamic_list_item_circleLogoImage);
			holder.circleNameText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_circleNameText);
			holder.circleTitleText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_circleTitleText);
			// 寻巢记录
			holder.nestMessageTitleText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_nestMessageTitleText);
			holder.nestMessageContentText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_nestMessageContentText);
			holder.nestMessagePhotoImage = (ImageView) convertView
					.findViewById(R.id.dynamic_list_item_nestMessagePhotoImage);
			holder.progressBar1 = (ProgressBar) convertView
					.findViewById(R.id.com_list_progressbar1);
			holder.nestPhotoCountText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_nestPhotoCountText);
			holder.nestVoteTitleText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_nestVoteTitleText);
			// 投票最多支持3项
			holder.nestVoteTitleText1 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_nestVoteTitleText1);
			holder.nestVoteTitleText2 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_nestVoteTitleText2);
			holder.nestVoteTitleText3 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_nestVoteTitleText3);
			holder.nestVotePointText1 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_nestVotePointText1);
			holder.nestVotePointText2 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_nestVotePointText2);
			holder.nestVotePointText3 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_nestVotePointText3);
			holder.nestVoteProgressBar1 = (ProgressBar) convertView
					.findViewById(R.id.dynamic_list_item_nestVoteProgressBar1);
			holder.nestVoteProgressBar2 = (ProgressBar) convertView
					.findViewById(R.id.dynamic_list_item_nestVoteProgressBar2);
			holder.nestVoteProgressBar3 = (ProgressBar) convertView
					.findViewById(R.id.dynamic_list_item_nestVoteProgressBar3);
			holder.nestVoteLayout1 = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_nestVoteLayout1);
			holder.nestVoteLayout2 = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_nestVoteLayout2);
			holder.nestVoteLayout3 = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_nestVoteLayout3);
			holder.nestVoteTitle = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_nestVoteTitle);
			holder.nestVoteLayout = (LinearLayout) convertView
					.findViewById(R.id.dynamic_list_item_nestVoteLayout);
			holder.nestAudioLayout = (LinearLayout) convertView
					.findViewById(R.id.dynamic_list_item_nestAudioLayout);
			holder.nestPhotoLayout = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_list_item_nestPhotoLayout);
			holder.nestShareContentText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_nestShareContentText);
			holder.nestCreateName = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_creatName);
			holder.nestCreateTime = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_creatTime);
			holder.nestSrcText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_srcText);
			holder.nestSrcCircle = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_circleText);
			holder.nestContentLayout = (LinearLayout) convertView
					.findViewById(R.id.dynamic_list_item_nestContentLayout);
			// nestIconProduct, prohibitIconProduct and atIconProduct resolve the same id and
			// therefore the same ImageView, so every card kind that sets a product icon writes
			// into that one view.
			holder.nestIconProduct = (ImageView) convertView
					.findViewById(R.id.dynamic_list_item_iconProduct);
			// 禁言
			holder.prohibitSrcText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_srcText);
			holder.prohibitSrcCircle = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_circleText);
			holder.prohibitIconProduct = (ImageView) convertView
					.findViewById(R.id.dynamic_list_item_iconProduct);
			// 通知
			holder.atTitleText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_atTitleText);
			holder.atTitleContent = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_atTitleContent);
			holder.atContent = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_atContent);
			holder.atSrcText = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_srcText);
			holder.atSrcCircle = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_circleText);
			holder.atIconProduct = (ImageView) convertView
					.findViewById(R.id.dynamic_list_item_iconProduct);
			// 新动态——圈子展示5个
			holder.addCircelText1 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_addCircelText1);
			holder.addCircelText2 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_addCircelText2);
			holder.addCircelText3 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_addCircelText3);
			holder.addCircelText4 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_addCircelText4);
			holder.addCircelText5 = (TextView) convertView
					.findViewById(R.id.dynamic_list_item_addCircelText5);
			// 新动态——推荐好友
			holder.actentionView1=(ActentionView) convertView
					.findViewById(R.id.dynamic_list_item_actentionView1);
			holder.actentionView2=(ActentionView) convertView
					.findViewById(R.id.dynamic_list_item_actentionView2);
			holder.actentionView3=(ActentionView) convertView
					.findViewById(R.id.dynamic_list_item_actentionView3);
			holder.actentionView4=(ActentionView) convertView
					.findViewById(R.id.dynamic_list_item_actentionView4);
			holder.actentionView5=(ActentionView) convertView
					.findViewById(R.id.dynamic_list_item_actentionView5);
			
			// The holder is cached in the tag so that later binds of this row skip all of the
			// lookups above.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 隐藏所有
		holder.dynamicLayout.setVisibility(View.GONE);
		// All nine card containers start hidden because a recycled row keeps whatever card it
		// showed before. The body pass then makes at most one of them visible; a feed type it does
		// not list leaves the row with only the header and background.
		holder.movementLayout.setVisibility(View.GONE);
		holder.circleLayout.setVisibility(View.GONE);
		holder.recommendLayout.setVisibility(View.GONE);
		holder.nestLayout.setVisibility(View.GONE);
		holder.prohibitLayout.setVisibility(View.GONE);
		holder.atLayout.setVisibility(View.GONE);
		holder.newAddCircleLayout.setVisibility(View.GONE);
		holder.newActentionLayout.setVisibility(View.GONE);
		// Everything below runs in a single try block: a null entity, a null string field, an
		// unparsable vote percentage or a list shorter than its case expects throws, the stack
		// trace is printed, and the row is returned with only the steps that ran before the
		// exception applied.
		try {
			// User code opened when either header avatar is tapped. Each header case sets it from
			// its own entity; a feed type no header case lists leaves it empty, and that empty
			// code is still handed to DynamicUtil on a tap.
			String mUserCode = "";
			if (null != ldpe.get(position)) {
				// Header pass. The listed 100-series types, 302 and 401 to 404 fill the
				// left-aligned author block and hide the right one; the 200-series types fill the
				// right-aligned block and hide the left one. Cases differ mainly in which entity
				// they read: circle, friend-recommend, nest, message, movement, comment or at.
				switch (ldpe.get(position).getFeedType()) {
				case 101:
				case 102:
				case 103:
				case 113: {
					mUserCode = ldpe.get(position).getDynamicCircleEntity()
							.getCodeUser();

					// Certification badge: a non-empty URL is loaded into the small overlay and
					// the overlay is shown; an empty one makes it INVISIBLE, which keeps its space
					// so the name does not shift. A null URL throws at length() and ends the bind
					// in the outer catch.
					String userCertifyUrl1 = ldpe.get(position)
							.getDynamicCircleEntity().getUserCertifyUrl();
					if (userCertifyUrl1.length() > 0) {
						mLoader.displayImage(userCertifyUrl1,
								holder.publicHeadVleft, -1, options);
						holder.publicHeadVleft.setVisibility(View.VISIBLE);
					} else {
						holder.publicHeadVleft.setVisibility(View.INVISIBLE);
					}

					// Gender code "2" selects the com_ic_defaultavatar_girl_2 default and any
					// other value the boy one. With an icon URL, the default serves as the
					// loader's placeholder; without one, it is set directly, which also clears an
					// avatar left by the recycled row. equals is called on the getter's result, so
					// a null gender code throws.
					if (ldpe.get(position).getDynamicCircleEntity()
							.getCodeSex().equals("2")) {
						if (ldpe.get(position).getDynamicCircleEntity()
								.getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position)
									.getDynamicCircleEntity().getIconUser(),
									holder.publicHeadImgLeft,
									R.drawable.com_ic_defaultavatar_girl_2,
									circularOptions);
						} else {
							holder.publicHeadImgLeft
									.setImageResource(R.drawable.com_ic_defaultavatar_girl_2);
						}
					} else {
						if (ldpe.get(position).getDynamicCircleEntity()
								.getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position)
									.getDynamicCircleEntity().getIconUser(),
									holder.publicHeadImgLeft,
									R.drawable.com_ic_defaultavatar_boy_2,
									circularOptions);
						} else {
							holder.publicHeadImgLeft
									.setImageResource(R.drawable.com_ic_defaultavatar_boy_2);
						}
					}
					holder.publicUserNameLeft.setText(ldpe.get(position)
							.getDynamicCircleEntity().getNameUser());
					// The relative time shown comes from Time.compareTime applied to the raw
					// timestamp string; the same raw timestamp is written into the hidden temp
					// button below.
					holder.publicJoinTimeLeft.setText(Time
							.compareTime(ldpe.get(position)
									.getDynamicCircleEntity().getTimestamp()));
					holder.publicUserSchoolLeft
							.setText(ldpe.get(position).getDynamicCircleEntity()
									.getNameDepartment());
					holder.publicTempBtnLeft.setText(ldpe.get(position)
							.getDynamicCircleEntity().getTimestamp());
					// INVISIBLE keeps the temp button's space in the header while hiding it; only
					// the message feed types make it visible.
					holder.publicTempBtnLeft.setVisibility(View.INVISIBLE);

					// Each header case shows one block and hides the other, so a row recycled from
					// a right-aligned card switches back to the left layout.
					holder.publicTitleLayoutLeft.setVisibility(View.VISIBLE);
					holder.publicTitleLayoutRight.setVisibility(View.GONE);
				
					break;
				}
				case 104:
				case 112: {
					// Friend-recommend header, shared by the 104 recommendation card and the 112
					// five-person card; both read user fields from getDynamicFREntity.
					mUserCode = ldpe.get(position).getDynamicFREntity()
							.getCodeUser();

					String userCertifyUrl = ldpe.get(position)
							.getDynamicFREntity().getUserCertifyUrl();
					if (userCertifyUrl.length() > 0) {
						mLoader.displayImage(userCertifyUrl,
								holder.publicHeadVleft, -1, options);
						holder.publicHeadVleft.setVisibility(View.VISIBLE);
					} else {
						holder.publicHeadVleft.setVisibility(View.INVISIBLE);
					}
					
					if (ldpe.get(position).getDynamicFREntity().getCodeSex().equals("2")) {
						if (ldpe.get(position).getDynamicFREntity().getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position).getDynamicFREntity().getIconUser(),
									holder.publicHeadImgLeft,R.drawable.com_ic_defaultavatar_girl_2,circularOptions);
						} else {
							holder.publicHeadImgLeft.setImageResource(R.drawable.com_ic_defaultavatar_girl_2);
						}
					} else {
						if (ldpe.get(position).getDynamicFREntity().getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position).getDynamicFREntity().getIconUser(),
									holder.publicHeadImgLeft, R.drawable.com_ic_defaultavatar_boy_2, circularOptions);
						} else {
							holder.publicHeadImgLeft.setImageResource(R.drawable.com_ic_defaultavatar_boy_2);
						}
					}
					holder.publicUserNameLeft.setText(ldpe.get(position).getDynamicFREntity().getNameUser());
					holder.publicJoinTimeLeft.setText(Time.compareTime(ldpe.get(position).getDynamicFREntity().getTimestamp()));
					holder.publicUserSchoolLeft.setText(ldpe.get(position).getDynamicFREntity().getNameDepartment());
					holder.publicTempBtnLeft.setText(ldpe.get(position).getDynamicFREntity().getTimestamp());
					holder.publicTempBtnLeft.setVisibility(View.INVISIBLE);

					holder.publicTitleLayoutLeft.setVisibility(View.VISIBLE);
					holder.publicTitleLayoutRight.setVisibility(View.GONE);
					break;
				}
				case 105:
				case 402: {
					// Nest and shared-post headers read the creator fields (codeCreator,
					// iconCreator, nameCreator) rather than the user fields the circle and
					// movement entities use.
					mUserCode = ldpe.get(position).getDynamicNestEntity()
							.getCodeCreator();

					String userCertifyUrl2 = ldpe.get(position)
							.getDynamicNestEntity().getUserCertifyUrl();
					if (userCertifyUrl2.length() > 0) {
						mLoader.displayImage(userCertifyUrl2,
								holder.publicHeadVleft, -1, options);
						holder.publicHeadVleft.setVisibility(View.VISIBLE);
					} else {
						holder.publicHeadVleft.setVisibility(View.INVISIBLE);
					}
					
					// Only this case wraps the avatar step in its own try, so a failure there is
					// printed and the name, time and department are still bound. In the other
					// cases the same failure skips the rest of the row through the outer catch.
					try {
						if (ldpe.get(position).getDynamicNestEntity()
								.getCodeSex().equals("2")) {
							if (ldpe.get(position).getDynamicNestEntity()
									.getIconCreator().length() > 0) {
								mLoader.displayImage(ldpe.get(position)
										.getDynamicNestEntity().getIconCreator(),
										holder.publicHeadImgLeft,
										R.drawable.com_ic_defaultavatar_girl_2,
										circularOptions);
							} else {
								holder.publicHeadImgLeft
										.setImageResource(R.drawable.com_ic_defaultavatar_girl_2);
							}
						} else {
							if (ldpe.get(position).getDynamicNestEntity()
									.getIconCreator().length() > 0) {
								mLoader.displayImage(ldpe.get(position)
										.getDynamicNestEntity().getIconCreator(),
										holder.publicHeadImgLeft,
										R.drawable.com_ic_defaultavatar_boy_2,
										circularOptions);
							} else {
								holder.publicHeadImgLeft
										.setImageResource(R.drawable.com_ic_defaultavatar_boy_2);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					holder.publicUserNameLeft.setText(ldpe.get(position)
							.getDynamicNestEntity().getNameCreator());
					holder.publicJoinTimeLeft.setText(Time
							.compareTime(ldpe.get(position)
									.getDynamicNestEntity().getTimestamp()));
					holder.publicUserSchoolLeft.setText(ldpe.get(position)
							.getDynamicNestEntity().getNameDepartment());
					// The join count goes into the temp button here, though the button stays
					// invisible for these types.
					holder.publicTempBtnLeft.setText(ldpe.get(position)
							.getDynamicNestEntity().getJoinNum());
					holder.publicTempBtnLeft.setVisibility(View.INVISIBLE);

					holder.publicTitleLayoutLeft.setVisibility(View.VISIBLE);
					holder.publicTitleLayoutRight.setVisibility(View.GONE);
					break;
				}
				case 106:
				case 107:				
				case 401: {
					mUserCode = ldpe.get(position).getDynamicMessageEntity()
							.getCodeCreator();
					String userCertifyUrl = ldpe.get(position)
							.getDynamicMessageEntity().getUserCertifyUrl();
					if (userCertifyUrl.length() > 0) {
						mLoader.displayImage(userCertifyUrl,
								holder.publicHeadVleft, -1, options);
						holder.publicHeadVleft.setVisibility(View.VISIBLE);
					} else {
						holder.publicHeadVleft.setVisibility(View.INVISIBLE);
					}

					if (ldpe.get(position).getDynamicMessageEntity()
							.getCodeSex().equals("2")) {
						if (ldpe.get(position).getDynamicMessageEntity()
								.getIconCreator().length() > 0)
							mLoader.displayImage(ldpe.get(position)
									.getDynamicMessageEntity().getIconCreator(),
									holder.publicHeadImgLeft,
									R.drawable.com_ic_defaultavatar_girl_2,
									circularOptions);
						else
							holder.publicHeadImgLeft
									.setImageResource(R.drawable.com_ic_defaultavatar_girl_2);
					} else {
						if (ldpe.get(position).getDynamicMessageEntity()
								.getIconCreator().length() > 0)
							mLoader.displayImage(ldpe.get(position)
									.getDynamicMessageEntity().getIconCreator(),
									holder.publicHeadImgLeft,
									R.drawable.com_ic_defaultavatar_boy_2,
									circularOptions);
						else
							holder.publicHeadImgLeft
									.setImageResource(R.drawable.com_ic_defaultavatar_boy_2);
					}
					holder.publicUserNameLeft.setText(ldpe.get(position)
							.getDynamicMessageEntity().getNameCreator());
					holder.publicJoinTimeLeft.setText(Time
							.compareTime(ldpe.get(position)
									.getDynamicMessageEntity().getTimestamp()));
					holder.publicUserSchoolLeft.setText(ldpe.get(position)
							.getDynamicMessageEntity().getNameDepartment());
					// Message types are the only ones that make the temp button visible, with the
					// join count as its text; 206 and 207 do the same on the right-aligned header.
					holder.publicTempBtnLeft.setText(ldpe.get(position)
							.getDynamicMessageEntity().getJoinNum());
					holder.publicTempBtnLeft.setVisibility(View.VISIBLE);

					holder.publicTitleLayoutLeft.setVisibility(View.VISIBLE);
					holder.publicTitleLayoutRight.setVisibility(View.GONE);
					break;
				}

				case 108:
				case 110:
				case 111: {
					// Movement header; it writes no temp-button text, so the hidden button keeps
					// whatever text the recycled row last had.
					mUserCode = ldpe.get(position).getDynamicMovementEntity()
							.getCodeUser();

					String userCertifyUrl4 = ldpe.get(position)
							.getDynamicMovementEntity().getUserCertifyUrl();
					if (userCertifyUrl4.length() > 0) {
						mLoader.displayImage(userCertifyUrl4,
								holder.publicHeadVleft, -1, options);
						holder.publicHeadVleft.setVisibility(View.VISIBLE);
					} else {
						holder.publicHeadVleft.setVisibility(View.INVISIBLE);
					}
					
					if (ldpe.get(position).getDynamicMovementEntity()
							.getCodeSex().equals("2")) {
						if (ldpe.get(position).getDynamicMovementEntity()
								.getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position)
									.getDynamicMovementEntity().getIconUser(),
									holder.publicHeadImgLeft,
									R.drawable.com_ic_defaultavatar_girl_2,
									circularOptions);
						} else {
							holder.publicHeadImgLeft
									.setImageResource(R.drawable.com_ic_defaultavatar_girl_2);
						}
					} else {
						if (ldpe.get(position).getDynamicMovementEntity()
								.getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position)
									.getDynamicMovementEntity().getIconUser(),
									holder.publicHeadImgLeft,
									R.drawable.com_ic_defaultavatar_boy_2,
									circularOptions);
						} else {
							holder.publicHeadImgLeft
									.setImageResource(R.drawable.com_ic_defaultavatar_boy_2);
						}
					}
					holder.publicUserNameLeft.setText(ldpe.get(position)
							.getDynamicMovementEntity().getNameUser());
					// Department is set before the time here, the reverse of the other cases; the
					// order has no effect because both are independent setText calls.
					holder.publicUserSchoolLeft.setText(ldpe.get(position).getDynamicMovementEntity().getNameDepartment());
					holder.publicJoinTimeLeft.setText(Time
							.compareTime(ldpe.get(position)
									.getDynamicMovementEntity().getTimestamp()));
					holder.publicTempBtnLeft.setVisibility(View.INVISIBLE);

					holder.publicTitleLayoutLeft.setVisibility(View.VISIBLE);
					holder.publicTitleLayoutRight.setVisibility(View.GONE);
					break;
				}

				case 201:
				case 202:
				case 203: {

					// Right-aligned variant for the 200-series circle types: same entity and
					// avatar rules as the left variant, but the name slot shows the fixed
					// dynamic_detail_vote_default string instead of the user's name.
					mUserCode = ldpe.get(position).getDynamicCircleEntity()
							.getCodeUser();
					String userCertifyUrl1 = ldpe.get(position)
							.getDynamicCircleEntity().getUserCertifyUrl();
					if (userCertifyUrl1.length() > 0) {
						mLoader.displayImage(userCertifyUrl1,
								holder.publicHeadVRight, -1, options);
						holder.publicHeadVRight.setVisibility(View.VISIBLE);
					} else {
						holder.publicHeadVRight.setVisibility(View.INVISIBLE);
					}
					
					
					if (ldpe.get(position).getDynamicCircleEntity()
							.getCodeSex().equals("2")) {
						if (ldpe.get(position).getDynamicCircleEntity()
								.getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position)
									.getDynamicCircleEntity().getIconUser(),
									holder.publicHeadImgRight,
									R.drawable.com_ic_defaultavatar_girl_2,
									circularOptions);
						} else {
							holder.publicHeadImgRight
									.setImageResource(R.drawable.com_ic_defaultavatar_girl_2);
						}
					} else {
						if (ldpe.get(position).getDynamicCircleEntity()
								.getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position)
									.getDynamicCircleEntity().getIconUser(),
									holder.publicHeadImgRight,
									R.drawable.com_ic_defaultavatar_boy_2,
									circularOptions);
						} else {
							holder.publicHeadImgRight
									.setImageResource(R.drawable.com_ic_defaultavatar_boy_2);
						}
					}
					holder.publicUserNameRight.setText(mContext.getString(R.string.dynamic_detail_vote_default));
					holder.publicJoinTimeRight.setText(Time
							.compareTime(ldpe.get(position)
									.getDynamicCircleEntity().getTimestamp()));
					holder.publicUserSchoolRight
							.setText(ldpe.get(position).getDynamicCircleEntity()
									.getNameDepartment());
					holder.publicTempBtnRight.setText(ldpe.get(position)
							.getDynamicCircleEntity().getTimestamp());
					holder.publicTempBtnRight.setVisibility(View.INVISIBLE);

					holder.publicTitleLayoutRight.setVisibility(View.VISIBLE);
					holder.publicTitleLayoutLeft.setVisibility(View.GONE);
					break;
				}
				case 204: {
					// 204 and 205 are the right-aligned types that show the entity's own user or
					// creator name; the other 200-series types put the fixed string resource
					// there.
					mUserCode = ldpe.get(position).getDynamicFREntity()
							.getCodeUser();

					String userCertifyUrl = ldpe.get(position)
							.getDynamicFREntity().getUserCertifyUrl();
					if (userCertifyUrl.length() > 0) {
						mLoader.displayImage(userCertifyUrl,
								holder.publicHeadVRight, -1, options);
						holder.publicHeadVRight.setVisibility(View.VISIBLE);
					} else {
						holder.publicHeadVRight.setVisibility(View.INVISIBLE);
					}
					
					
					if (ldpe.get(position).getDynamicFREntity().getCodeSex().equals("2")) {
						if (ldpe.get(position).getDynamicFREntity().getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position).getDynamicFREntity().getIconUser(),
									holder.publicHeadImgRight,R.drawable.com_ic_defaultavatar_girl_2,circularOptions);
						} else {
							holder.publicHeadImgRight.setImageResource(R.drawable.com_ic_defaultavatar_girl_2);
						}
					} else {
						if (ldpe.get(position).getDynamicFREntity().getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position).getDynamicFREntity().getIconUser(),
									holder.publicHeadImgRight, R.drawable.com_ic_defaultavatar_boy_2, circularOptions);
						} else {
							holder.publicHeadImgRight.setImageResource(R.drawable.com_ic_defaultavatar_boy_2);
						}
					}
					holder.publicUserNameRight.setText(ldpe.get(position).getDynamicFREntity().getNameUser());
					holder.publicJoinTimeRight.setText(Time.compareTime(ldpe.get(position).getDynamicFREntity().getTimestamp()));
					holder.publicUserSchoolRight.setText(ldpe.get(position).getDynamicFREntity().getNameDepartment());
					holder.publicTempBtnRight.setText(ldpe.get(position).getDynamicFREntity().getTimestamp());
					holder.publicTempBtnRight.setVisibility(View.INVISIBLE);

					holder.publicTitleLayoutRight.setVisibility(View.VISIBLE);
					holder.publicTitleLayoutLeft.setVisibility(View.GONE);
					break;
				}

				case 205: {

					mUserCode = ldpe.get(position).getDynamicNestEntity()
							.getCodeCreator();
					String userCertifyUrl2 = ldpe.get(position)
							.getDynamicNestEntity().getUserCertifyUrl();
					if (userCertifyUrl2.length() > 0) {
						mLoader.displayImage(userCertifyUrl2,
								holder.publicHeadVRight, -1, options);
						holder.publicHeadVRight.setVisibility(View.VISIBLE);
					} else {
						holder.publicHeadVRight.setVisibility(View.INVISIBLE);
					}
					
					
					if (ldpe.get(position).getDynamicNestEntity()
							.getCodeSex().equals("2")) {
						if (ldpe.get(position).getDynamicNestEntity()
								.getIconCreator().length() > 0) {
							mLoader.displayImage(ldpe.get(position)
									.getDynamicNestEntity().getIconCreator(),
									holder.publicHeadImgRight,
									R.drawable.com_ic_defaultavatar_girl_2,
									circularOptions);
						} else {
							holder.publicHeadImgRight
									.setImageResource(R.drawable.com_ic_defaultavatar_girl_2);
						}
					} else {
						if (ldpe.get(position).getDynamicNestEntity()
								.getIconCreator().length() > 0) {
							mLoader.displayImage(ldpe.get(position)
									.getDynamicNestEntity().getIconCreator(),
									holder.publicHeadImgRight,
									R.drawable.com_ic_defaultavatar_boy_2,
									circularOptions);
						} else {
							holder.publicHeadImgRight
									.setImageResource(R.drawable.com_ic_defaultavatar_boy_2);
						}
					}
					holder.publicUserNameRight.setText(ldpe.get(position)
							.getDynamicNestEntity().getNameCreator());
					holder.publicJoinTimeRight.setText(Time
							.compareTime(ldpe.get(position)
									.getDynamicNestEntity().getTimestamp()));
					holder.publicUserSchoolRight.setText(ldpe.get(position)
							.getDynamicNestEntity().getNameDepartment());
					holder.publicTempBtnRight.setText(ldpe.get(position)
							.getDynamicNestEntity().getTimestamp());
					holder.publicTempBtnRight.setVisibility(View.INVISIBLE);

					holder.publicTitleLayoutRight.setVisibility(View.VISIBLE);
					holder.publicTitleLayoutLeft.setVisibility(View.GONE);
					break;
				}
				case 206:
				case 207: {
					// Right-aligned message header; like its left variant, it shows the join count
					// in a visible temp button.
					mUserCode = ldpe.get(position).getDynamicMessageEntity()
							.getCodeCreator();
					String userCertifyUrl = ldpe.get(position)
							.getDynamicMessageEntity().getUserCertifyUrl();
					if (userCertifyUrl.length() > 0) {
						mLoader.displayImage(userCertifyUrl,
								holder.publicHeadVRight, -1, options);
						holder.publicHeadVRight.setVisibility(View.VISIBLE);
					} else {
						holder.publicHeadVRight.setVisibility(View.INVISIBLE);
					}
					
					if (ldpe.get(position).getDynamicMessageEntity()
							.getCodeSex().equals("2")) {
						if (ldpe.get(position).getDynamicMessageEntity()
								.getIconCreator().length() > 0)
							mLoader.displayImage(ldpe.get(position)
									.getDynamicMessageEntity().getIconCreator(),
									holder.publicHeadImgRight,
									R.drawable.com_ic_defaultavatar_girl_2,
									circularOptions);
						else
							holder.publicHeadImgRight
									.setImageResource(R.drawable.com_ic_defaultavatar_girl_2);
					} else {
						if (ldpe.get(position).getDynamicMessageEntity()
								.getIconCreator().length() > 0)
							mLoader.displayImage(ldpe.get(position)
									.getDynamicMessageEntity().getIconCreator(),
									holder.publicHeadImgRight,
									R.drawable.com_ic_defaultavatar_boy_2,
									circularOptions);
						else
							holder.publicHeadImgRight
									.setImageResource(R.drawable.com_ic_defaultavatar_boy_2);
					}
					holder.publicUserNameRight.setText(mContext.getString(R.string.dynamic_detail_vote_default));
					holder.publicJoinTimeRight.setText(Time
							.compareTime(ldpe.get(position)
									.getDynamicMessageEntity().getTimestamp()));
					holder.publicUserSchoolRight.setText(ldpe.get(position)
							.getDynamicMessageEntity().getNameDepartment());
					holder.publicTempBtnRight.setText(ldpe.get(position)
							.getDynamicMessageEntity().getJoinNum());
					holder.publicTempBtnRight.setVisibility(View.VISIBLE);

					holder.publicTitleLayoutLeft.setVisibility(View.GONE);
					holder.publicTitleLayoutRight.setVisibility(View.VISIBLE);
					break;
				}

				case 208:
				case 210:
				case 211: {

					// Right-aligned movement header; it reads the same movement fields as the left
					// variant and also leaves the temp-button text untouched.
					mUserCode = ldpe.get(position).getDynamicMovementEntity()
							.getCodeUser();

					String userCertifyUrl4 = ldpe.get(position)
							.getDynamicMovementEntity().getUserCertifyUrl();
					if (userCertifyUrl4.length() > 0) {
						mLoader.displayImage(userCertifyUrl4,
								holder.publicHeadVRight, -1, options);
						holder.publicHeadVRight.setVisibility(View.VISIBLE);
					} else {
						holder.publicHeadVRight.setVisibility(View.INVISIBLE);
					}
					
					
					if (ldpe.get(position).getDynamicMovementEntity()
							.getCodeSex().equals("2")) {
						if (ldpe.get(position).getDynamicMovementEntity()
								.getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position)
									.getDynamicMovementEntity().getIconUser(),
									holder.publicHeadImgRight,
									R.drawable.com_ic_defaultavatar_girl_2,
									circularOptions);
						} else {
							holder.publicHeadImgRight
									.setImageResource(R.drawable.com_ic_defaultavatar_girl_2);
						}
					} else {
						if (ldpe.get(position).getDynamicMovementEntity()
								.getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position)
									.getDynamicMovementEntity().getIconUser(),
									holder.publicHeadImgRight,
									R.drawable.com_ic_defaultavatar_boy_2,
									circularOptions);
						} else {
							holder.publicHeadImgRight
									.setImageResource(R.drawable.com_ic_defaultavatar_boy_2);
						}
					}
					holder.publicUserNameRight.setText(mContext.getString(R.string.dynamic_detail_vote_default));
					holder.publicJoinTimeRight.setText(Time
							.compareTime(ldpe.get(position)
									.getDynamicMovementEntity().getTimestamp()));
					holder.publicUserSchoolRight.setText(ldpe.get(position)
							.getDynamicMovementEntity().getNameDepartment());
					holder.publicTempBtnRight.setVisibility(View.INVISIBLE);

					holder.publicTitleLayoutLeft.setVisibility(View.GONE);
					holder.publicTitleLayoutRight.setVisibility(View.VISIBLE);
					break;
				}

				case 302: {
					// Comment posts keep their data in a DynamicNestEntity returned by
					// getDynamicCommentEntity, so this header reads the same creator fields as the
					// nest case.
					mUserCode = ldpe.get(position).getDynamicCommentEntity()
							.getCodeCreator();

					String userCertifyUrl = ldpe.get(position)
							.getDynamicCommentEntity().getUserCertifyUrl();
					if (userCertifyUrl.length() > 0) {
						mLoader.displayImage(userCertifyUrl,
								holder.publicHeadVleft, -1, options);
						holder.publicHeadVleft.setVisibility(View.VISIBLE);
					} else {
						holder.publicHeadVleft.setVisibility(View.INVISIBLE);
					}

					if (ldpe.get(position).getDynamicCommentEntity()
							.getCodeSex().equals("2")) {
						if (ldpe.get(position).getDynamicCommentEntity()
								.getIconCreator().length() > 0) {
							mLoader.displayImage(ldpe.get(position)
									.getDynamicCommentEntity().getIconCreator(),
									holder.publicHeadImgLeft,
									R.drawable.com_ic_defaultavatar_girl_2,
									circularOptions);
						} else {
							holder.publicHeadImgLeft
									.setImageResource(R.drawable.com_ic_defaultavatar_girl_2);
						}
					} else {
						if (ldpe.get(position).getDynamicCommentEntity()
								.getIconCreator().length() > 0) {
							mLoader.displayImage(ldpe.get(position)
									.getDynamicCommentEntity().getIconCreator(),
									holder.publicHeadImgLeft,
									R.drawable.com_ic_defaultavatar_boy_2,
									circularOptions);
						} else {
							holder.publicHeadImgLeft
									.setImageResource(R.drawable.com_ic_defaultavatar_boy_2);
						}
					}
					holder.publicUserNameLeft.setText(ldpe.get(position)
							.getDynamicCommentEntity().getNameCreator());
					holder.publicJoinTimeLeft.setText(Time
							.compareTime(ldpe.get(position)
									.getDynamicCommentEntity().getTimestamp()));
					holder.publicUserSchoolLeft.setText(ldpe.get(position)
							.getDynamicCommentEntity().getNameDepartment());
					holder.publicTempBtnLeft.setText(ldpe.get(position)
							.getDynamicCommentEntity().getJoinNum());
					holder.publicTempBtnLeft.setVisibility(View.INVISIBLE);

					holder.publicTitleLayoutLeft.setVisibility(View.VISIBLE);
					holder.publicTitleLayoutRight.setVisibility(View.GONE);
					break;
				}

				case 403:
				case 404: {
					// At headers (403 for an activity, 404 for a topic) read user fields from the
					// at entity, and leave the temp-button text as it was while hiding the button.
					mUserCode = ldpe.get(position).getDynamicAtEntity()
							.getCodeUser();

					String userCertifyUrl = ldpe.get(position)
							.getDynamicAtEntity().getUserCertifyUrl();
					if (userCertifyUrl.length() > 0) {
						mLoader.displayImage(userCertifyUrl,
								holder.publicHeadVleft, -1, options);
						holder.publicHeadVleft.setVisibility(View.VISIBLE);
					} else {
						holder.publicHeadVleft.setVisibility(View.INVISIBLE);
					}
					
					
					if (ldpe.get(position).getDynamicAtEntity().getCodeSex().equals("2")) {
						if (ldpe.get(position).getDynamicAtEntity().getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position).getDynamicAtEntity().getIconUser(),
									holder.publicHeadImgLeft,R.drawable.com_ic_defaultavatar_girl_2,circularOptions);
						} else {
							holder.publicHeadImgLeft.setImageResource(R.drawable.com_ic_defaultavatar_girl_2);
						}
					} else {
						if (ldpe.get(position).getDynamicAtEntity().getIconUser().length() > 0) {
							mLoader.displayImage(ldpe.get(position).getDynamicAtEntity().getIconUser(),
									holder.publicHeadImgLeft, R.drawable.com_ic_defaultavatar_boy_2, circularOptions);
						} else {
							holder.publicHeadImgLeft.setImageResource(R.drawable.com_ic_defaultavatar_boy_2);
						}
					}
					holder.publicUserNameLeft.setText(ldpe.get(position).getDynamicAtEntity().getNameUser());
					holder.publicUserSchoolLeft.setText(ldpe.get(position).getDynamicAtEntity().getNameDepartment());
					holder.publicJoinTimeLeft.setText(Time.compareTime(ldpe.get(position).getDynamicAtEntity().getTimestamp()));
					holder.publicTempBtnLeft.setVisibility(View.INVISIBLE);

					holder.publicTitleLayoutLeft.setVisibility(View.VISIBLE);
					holder.publicTitleLayoutRight.setVisibility(View.GONE);
					break;
				}
				}

				// Copied into a final local because the anonymous listener can only capture final
				// locals. A new listener is built on every bind, so a tap opens the user of the
				// record bound last, not of an older record this row once showed.
				final String mUserCode1 = mUserCode;
				OnClickListener onClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						DynamicUtil.startActivity(mContext, mUserCode1);
					}
				};

				// Both avatars get the listener even though only one header block is visible, so a
				// tap on whichever is shown opens the same user page through
				// DynamicUtil.startActivity.
				holder.publicHeadImgLeft.setOnClickListener(onClickListener);
				holder.publicHeadImgRight.setOnClickListener(onClickListener);

				// 设置背景样式
				switch (ldpe.get(position).getFeedType()) {
				// Background pass: 101 to 104, 112 and 113 use com_dynamicbox_normal; 105 to 111,
				// 302 and 401 to 404 use com_dynamicbox; 201 to 204 use com_dynamicbox_2_normal;
				// 205 to 211 use com_dynamicbox_2. A type not listed keeps the recycled row's
				// drawable, and the body pass sets the same drawable again for 104, 204, 112 and
				// 113.
				case 101:
				case 102:
				case 103:
				case 104:
				case 112:
				case 113: {
					holder.publicBgBtn
							.setBackgroundResource(R.drawable.com_dynamicbox_normal);
					break;
				}

				case 105:
				case 106:
				case 107:
				case 108:
				case 110:
				case 111:
				case 401:
				case 402:
				case 403:
				case 404:
				case 302:
					holder.publicBgBtn
							.setBackgroundResource(R.drawable.com_dynamicbox);
					break;
				case 201:
				case 202:
				case 203:
				case 204:
					holder.publicBgBtn
							.setBackgroundResource(R.drawable.com_dynamicbox_2_normal);
					break;
				case 205:
				case 206:
				case 207:
				case 208:
				case 210:
				case 211:
					holder.publicBgBtn
							.setBackgroundResource(R.drawable.com_dynamicbox_2);	
				}
				
				// Logs the feed type used by the body pass below.
				LogUtil.getLogger().d("ldpe.get("+position+").getFeedType()==========="+ldpe.get(position).getFeedType());
				// 设置动态详情、
				switch (ldpe.get(position).getFeedType()) {
				// Body pass: each case shows its card container, fills it, and replaces the
				// background button's click listener, so a recycled row never opens the previous
				// record's target.
				case 101:
				case 102:
				case 103:
				case 201:
				case 202:
				case 203: {
					holder.circleLayout.setVisibility(View.VISIBLE);
					// The circle id is read once at bind time. A tap logs two Umeng analytics
					// events, sets the static isHideLabel flag and opens the circle through
					// DynamicUtil.startCircleActivity.
					final String circleId = ldpe.get(position)
							.getDynamicCircleEntity().getIdCircle();
					holder.publicBgBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(mContext, "dynamicToDetail");
							MobclickAgent.onEvent(mContext, "dynamicToCircle");
							DynamicMainForListActivity.isHideLabel = true;
							DynamicUtil.startCircleActivity(mContext, circleId);
						}
					});
					// The card title comes from getTitle; for example, 102 gives "加入了圈子" (joined a
					// circle) and 203 gives "推荐了圈子" (recommended a circle).
					holder.circleTitleText.setText(getTitle(ldpe.get(position)
							.getFeedType()));
					// An empty location is passed, so setSource shows only a platform icon, or
					// hides the label when the source string is not one of the three it knows.
					setSource(holder.circleSrcText, ldpe.get(position)
							.getDynamicCircleEntity().getCircleSrc(),
							"");
					setCircle(holder.circleSrcCircle, ldpe.get(position)
							.getDynamicCircleEntity().getNameCircle());
					// The logo is made visible before the URL check, undoing a GONE left by a
					// recycled row; an empty icon URL then hides it again.
					holder.circleLogoImage.setVisibility(View.VISIBLE);
					if (ldpe.get(position).getDynamicCircleEntity()
							.getIconCircle().length() > 0)
						mLoader.displayImage(ldpe.get(position)
								.getDynamicCircleEntity().getIconCircle(),
								holder.circleLogoImage,
								R.drawable.circle_ic_defaultavatar_list_100,
								options);
					else
						holder.circleLogoImage.setVisibility(View.GONE);
					holder.circleNameText.setText(ldpe.get(position)
							.getDynamicCircleEntity().getNameCircle());
					break;
				}

				case 104:
				case 204: {
					// Re-applies, per type, the same drawables the background pass already chose
					// for the two recommendation types.
					if (ldpe.get(position).getFeedType()==204) {
						holder.publicBgBtn
						.setBackgroundResource(R.drawable.com_dynamicbox_2_normal);
					}else if (ldpe.get(position).getFeedType()==104) {
						holder.publicBgBtn
						.setBackgroundResource(R.drawable.com_dynamicbox_normal);
					}
					
					holder.recommendLayout.setVisibility(View.VISIBLE);
					final DynamicFriendRecommendEntity dfre = ldpe.get(position)
							.getDynamicFREntity();
					// 点击标题栏处理未做
					holder.publicBgBtn.setOnClickListener(new OnClickListener() {
						// Empty handler: installing it overwrites any click listener left on the
						// background button by the recycled row's previous card, so tapping this
						// card does nothing.
						@Override
						public void onClick(View v) {
						}
					});

					// String.format puts the recommended user's name inside a coloured font tag
					// within the fixed phrase "我和 … 的共同好友" (common friends of me and …), and
					// Html.fromHtml turns that into styled text. Example: a name X yields the
					// phrase with X drawn in #cd951e.
					Spanned spd = Html
							.fromHtml(String
									.format("我和  <font color='#cd951e'>%s</font> 的共同好友",
											dfre.getNewNameUser()));
					holder.recommendCommonFriendText.setText(spd);
					holder.recommendFriendNameText
							.setText(dfre.getNewNameUser());

					// City and school are joined with two spaces when a city is present: city C
					// and school S give "C  S"; a null or empty city shows the school alone.
					if (null != dfre.getCity() && dfre.getCity().length() > 0)
						holder.recommendFriendSrcText.setText(new StringBuilder(
								String.valueOf(dfre.getCity())).append("  ")
								.append(dfre.getSchool()).toString());
					else
						holder.recommendFriendSrcText.setText(dfre.getSchool());

					// The recommended friend's head uses the default avatars without the _2 suffix
					// and roundOptions, unlike the header avatars; a tap on it opens that user's
					// page.
					if ("2".equals(dfre.getNewCodeSex())) {
						if (dfre.getNewIconUser().length() > 0)
							mLoader.displayImage(dfre.getNewIconUser(),
									holder.recommendFriendHeadImage,
									R.drawable.com_ic_defaultavatar_girl,
									roundOptions);
						else
							holder.recommendFriendHeadImage
									.setImageResource(R.drawable.com_ic_defaultavatar_girl);
					} else {
						if (dfre.getNewIconUser().length() > 0)
							mLoader.displayImage(dfre.getNewIconUser(),
									holder.recommendFriendHeadImage,
									R.drawable.com_ic_defaultavatar_boy,
									roundOptions);
						else
							holder.recommendFriendHeadImage
									.setImageResource(R.drawable.com_ic_defaultavatar_boy);
					}

					holder.recommendFriendHeadImage
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									DynamicUtil.startActivity(mContext,
											dfre.getNewCodeUser());
								}
							});

					// A non-empty more URL shows the more button, its layout and the split line,
					// and both tappable parts open DynamicEntrantActivity with that URL as
					// requestUrl and "共同好友" (common friends) as title. An empty URL hides all
					// three. Here the slide transition is applied on mContext itself, not on its
					// parent.
					if (dfre.getMore().length() > 0) {
						holder.recommendCommonFriendMoreBtn.setVisibility(View.VISIBLE);
						holder.recommendMoreLayout.setVisibility(View.VISIBLE);
						holder.recommendMoreSplitLine.setVisibility(View.VISIBLE);
						OnClickListener moreFriendClick = new OnClickListener() {
							@Override
							public void onClick(View v) {
								DynamicMainForListActivity.isHideLabel = true;
								Intent intent = new Intent();
								intent.setClass(mContext,
										DynamicEntrantActivity.class);
								intent.putExtra("requestUrl", dfre.getMore());
								intent.putExtra("title", "共同好友");
								mContext.startActivity(intent);
								((Activity) mContext).overridePendingTransition(R.anim.rightin, R.anim.leftout);
							}
						};
						holder.recommendCommonFriendMoreBtn.setOnClickListener(moreFriendClick);
						holder.recommendMoreLayout.setOnClickListener(moreFriendClick);
					} else {
						holder.recommendMoreLayout.setVisibility(View.GONE);
						holder.recommendCommonFriendMoreBtn
								.setVisibility(View.GONE);
						holder.recommendMoreSplitLine.setVisibility(View.GONE);
					}
					// All three friend buttons are hidden first so that a record with fewer common
					// friends than the previous one shows no leftover names.
					holder.recommendCommonFriendThrBtn.setVisibility(View.GONE);
					holder.recommendCommonFriendTwoBtn.setVisibility(View.GONE);
					holder.recommendCommonFriendOneBtn.setVisibility(View.GONE);
					if (dfre.getLue().size() > 0) {
						// The count is capped at 3 and the cases fall through from the highest
						// downward, filling button three, then two, then one. Example: 5 common
						// friends clamp to 3 and show the first three; 2 friends fill buttons two
						// and one only. Each button's listener reads dfre.getLue() again at tap
						// time.
						switch (dfre.getLue().size() > 3 ? 3 : dfre.getLue().size()) {
						case 4:
						case 3:
							holder.recommendCommonFriendThrBtn.setText(dfre
									.getLue().get(2).getNameUser());
							holder.recommendCommonFriendThrBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									DynamicMainForListActivity.isHideLabel = true;
									DynamicUtil.startActivity(mContext, dfre
											.getLue().get(2).getCodeUser());
								}
							});
							holder.recommendCommonFriendThrBtn
									.setVisibility(View.VISIBLE);

						case 2:
							holder.recommendCommonFriendTwoBtn.setText(dfre
									.getLue().get(1).getNameUser());
							holder.recommendCommonFriendTwoBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									DynamicMainForListActivity.isHideLabel = true;
									DynamicUtil.startActivity(mContext, dfre
											.getLue().get(1).getCodeUser());
								}
							});
							holder.recommendCommonFriendTwoBtn
									.setVisibility(View.VISIBLE);
						case 1:
							holder.recommendCommonFriendOneBtn.setText(dfre
									.getLue().get(0).getNameUser());
							holder.recommendCommonFriendOneBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									DynamicMainForListActivity.isHideLabel = true;
									DynamicUtil.startActivity(mContext, dfre
											.getLue().get(0).getCodeUser());
								}
							});
							holder.recommendCommonFriendOneBtn
							.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
						// The common-friend area is shown for any non-empty list and hidden for an
						// empty one.
						holder.recommendFriendLayout.setVisibility(View.VISIBLE);
					} else {
						holder.recommendFriendLayout.setVisibility(View.GONE);
					}
					break;
				}

				case 105:
				case 205:
				case 402: {
					// Nest card (105, 205, 402). The background tap opens
					// DynamicDetailsForListActivity with the post id, then applies the slide
					// transition on getParent() of the Activity, so it needs mContext to be an
					// Activity that has a parent.
					final DynamicNestEntity dne = ldpe.get(position)
							.getDynamicNestEntity();
					holder.publicBgBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(mContext, "dynamicToDetail");
							DynamicMainForListActivity.isHideLabel = true;
							Intent intent = new Intent();
							intent.setClass(mContext,
									DynamicDetailsForListActivity.class);
							intent.putExtra("idPost", dne.getIdPost());
							mContext.startActivity(intent);
							((Activity) mContext).getParent()
									.overridePendingTransition(R.anim.rightin, R.anim.leftout);
						}
					});

				
					// The feed type is captured for the touch listeners, which draw press feedback
					// by hand: ACTION_DOWN or ACTION_MOVE switches the background to the pressed
					// drawable, any other action back to the normal one, with the _2 variants for
					// 205. Returning false lets the event go on to the click listeners.
					final int mType = ldpe.get(position).getFeedType();
					
					// Final alias of holder so that the anonymous listeners below can reach the
					// background button.
					final ViewHolder holder1 = holder;
					holder.publicBgBtn.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (mType) {
							case 105:
							case 402:
								if (event.getAction() == MotionEvent.ACTION_DOWN
										|| event.getAction() == MotionEvent.ACTION_MOVE) {
									holder1.publicBgBtn
											.setBackgroundResource(R.drawable.com_dynamicbox_pressed);
								} else {
									holder1.publicBgBtn
											.setBackgroundResource(R.drawable.com_dynamicbox_normal);
								}
								break;
							case 205:
								if (event.getAction() == MotionEvent.ACTION_DOWN
										|| event.getAction() == MotionEvent.ACTION_MOVE) {
									holder1.publicBgBtn
									.setBackgroundResource(R.drawable.com_dynamicbox_2_pressed);
								} else {
									holder1.publicBgBtn
									.setBackgroundResource(R.drawable.com_dynamicbox_2_normal);
								}
								break;
							}
							return false;
						}
					});
					// The same press logic is installed on the nest layout and on its content
					// layout, so pressing anywhere on the card body lights the whole background
					// button.
					holder.nestLayout.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (mType) {
							case 105:
							case 402:
								if (event.getAction() == MotionEvent.ACTION_DOWN
										|| event.getAction() == MotionEvent.ACTION_MOVE) {
									holder1.publicBgBtn
											.setBackgroundResource(R.drawable.com_dynamicbox_pressed);
								} else {
									holder1.publicBgBtn
											.setBackgroundResource(R.drawable.com_dynamicbox_normal);
								}
								break;
							case 205:
								if (event.getAction() == MotionEvent.ACTION_DOWN
										|| event.getAction() == MotionEvent.ACTION_MOVE) {
									holder1.publicBgBtn
									.setBackgroundResource(R.drawable.com_dynamicbox_2_pressed);
								} else {
									holder1.publicBgBtn
									.setBackgroundResource(R.drawable.com_dynamicbox_2_normal);
								}
								break;
							}
							return false;
						}
					});
					holder.nestContentLayout
							.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									switch (mType) {
									case 105:
									case 402:
										if (event.getAction() == MotionEvent.ACTION_DOWN
												|| event.getAction() == MotionEvent.ACTION_MOVE) {
											holder1.publicBgBtn
													.setBackgroundResource(R.drawable.com_dynamicbox_pressed);
										} else {
											holder1.publicBgBtn
													.setBackgroundResource(R.drawable.com_dynamicbox_normal);
										}
										break;
									case 205:
										if (event.getAction() == MotionEvent.ACTION_DOWN
												|| event.getAction() == MotionEvent.ACTION_MOVE) {
											holder1.publicBgBtn
											.setBackgroundResource(R.drawable.com_dynamicbox_2_pressed);
										} else {
											holder1.publicBgBtn
											.setBackgroundResource(R.drawable.com_dynamicbox_2_normal);
										}
										break;
									}
									return false;
								}
							});
					// A post id marks a post that can be shown. A null or empty id switches the
					// row to the prohibit card, which shows only the source, circle and product
					// icon.
					if (null != dne.getIdPost() && dne.getIdPost().length() > 0) {
						// A null creator name leaves the label with the recycled row's text.
						if (dne.getNamePostCreator() != null)
							holder.nestCreateName.setText(dne
									.getNamePostCreator());
						holder.nestCreateTime.setText(Time.compareTime(dne
								.getTimePost()));
						setSource(holder.nestSrcText, dne.getSource(),
								dne.getNameLocation());
						setCircle(holder.nestSrcCircle, dne.getNameCircle());
						setIconProduct(holder.nestIconProduct,
								dne.getIconProduct());
						// The nest card tests length() without trimming, so a whitespace-only
						// title is still shown; the message card trims first.
						if (dne.getTitlePost().length() > 0) {
							holder.nestMessageTitleText.setVisibility(View.VISIBLE);
							holder.nestMessageTitleText
									.setText(ListViewTool
											.getJustHighLightLinks(
													mContext,
													dne.getTitlePost(),
													dne.getAtList(), false));
							// 通过addLinks方法可以直接跳转到个人中心
							ListViewTool.addLinks(mContext, holder.nestMessageTitleText, dne.getAtList(), false);
						} else
							holder.nestMessageTitleText.setVisibility(View.GONE);

						if (dne.getContentPost().length() > 0) {
							holder.nestMessageContentText.setVisibility(View.VISIBLE);
							holder.nestMessageContentText
									.setText(ListViewTool
											.getJustHighLightLinks(
													mContext,
													dne.getContentPost(),
													dne.getAtList(), false));
							// 通过addLinks方法可以直接跳转到个人中心
							ListViewTool.addLinks(mContext, holder.nestMessageContentText, dne.getAtList(), false);
							// Content taps open the same detail screen as the background button,
							// so tapping the text and tapping the card behave alike.
							holder.nestMessageContentText
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											DynamicMainForListActivity.isHideLabel = true;
											Intent intent = new Intent();
											intent.setClass(
													mContext,
													DynamicDetailsForListActivity.class);
											intent.putExtra("idPost",
													dne.getIdPost());
											mContext.startActivity(intent);
											((Activity) mContext)
													.getParent()
													.overridePendingTransition(
															R.anim.rightin,
															R.anim.leftout);
										}
									});

							// A transparent highlight colour stops the TextView from drawing its
							// link-press highlight behind a touched span, leaving the background
							// swap below as the only press feedback.
							final int type=ldpe.get(position).getFeedType();
							holder.nestMessageContentText
									.setOnTouchListener(new OnTouchListener() {
										@Override
										public boolean onTouch(View v,
												MotionEvent event) {
											holder1.nestMessageContentText
													.setHighlightColor(Color.TRANSPARENT);
											switch (type) {
											case 105:
											case 402:
												if (event.getAction() == MotionEvent.ACTION_DOWN
														|| event.getAction() == MotionEvent.ACTION_MOVE) {
													holder1.publicBgBtn
															.setBackgroundResource(R.drawable.com_dynamicbox_pressed);
												} else {
													holder1.publicBgBtn
															.setBackgroundResource(R.drawable.com_dynamicbox_normal);
												}
												break;
											case 205:
												if (event.getAction() == MotionEvent.ACTION_DOWN
														|| event.getAction() == MotionEvent.ACTION_MOVE) {
													holder1.publicBgBtn
													.setBackgroundResource(R.drawable.com_dynamicbox_2_pressed);
												} else {
													holder1.publicBgBtn
													.setBackgroundResource(R.drawable.com_dynamicbox_2_normal);
												}
												break;
											}
											return false;
										}
									});
						} else
							holder.nestMessageContentText.setVisibility(View.GONE);
						// Share comments are highlighted with the comment at-list rather than the
						// post's, and get the same detail-screen tap and press feedback as the
						// content.
						if (dne.getShareComments().length() > 0) {
							holder.nestShareContentText.setVisibility(View.VISIBLE);
							holder.nestShareContentText
									.setText(ListViewTool
											.getJustHighLightLinks(
													mContext,
													dne.getShareComments(),
													dne.getCommentAtList(),
													false));
							// 通过addLinks方法可以直接跳转到个人中心
							ListViewTool.addLinks(mContext, holder.nestShareContentText, dne.getCommentAtList(), false);
							holder.nestShareContentText
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											DynamicMainForListActivity.isHideLabel = true;
											Intent intent = new Intent();
											intent.setClass(
													mContext,
													DynamicDetailsForListActivity.class);
											intent.putExtra("idPost",
													dne.getIdPost());
											mContext.startActivity(intent);
											((Activity) mContext)
													.getParent()
													.overridePendingTransition(
															R.anim.rightin,
															R.anim.leftout);
										}
									});
							final int  type=ldpe.get(position).getFeedType();
							holder.nestShareContentText
									.setOnTouchListener(new OnTouchListener() {
										@Override
										public boolean onTouch(View v,
												MotionEvent event) {
											holder1.nestShareContentText.setHighlightColor(Color.TRANSPARENT);
											switch (type) {
											case 105:
											case 402:
												if (event.getAction() == MotionEvent.ACTION_DOWN
														|| event.getAction() == MotionEvent.ACTION_MOVE) {
													holder1.publicBgBtn.setBackgroundResource(R.drawable.com_dynamicbox_pressed);
												} else {
													holder1.publicBgBtn.setBackgroundResource(R.drawable.com_dynamicbox_normal);
												}
												break;
											case 205:
												if (event.getAction() == MotionEvent.ACTION_DOWN
														|| event.getAction() == MotionEvent.ACTION_MOVE) {
													holder1.publicBgBtn.setBackgroundResource(R.drawable.com_dynamicbox_2_pressed);
												} else {
													holder1.publicBgBtn.setBackgroundResource(R.drawable.com_dynamicbox_2_normal);
												}
												break;
											}
											return false;
										}
									});
						} else
							holder.nestShareContentText.setVisibility(View.GONE);
						if (dne.getPosterMinURI().length() > 0) {
							holder.nestPhotoLayout.setVisibility(View.VISIBLE);
							// Final copy of the nest card's progress bar for the loading
							// callbacks: shown when loading starts and hidden on failure,
							// completion or cancellation, so it stops spinning whatever the
							// outcome.
							final ProgressBar progress = holder.progressBar1;
							mLoader.displayImage(dne.getPosterMinURI(),
									holder.nestMessagePhotoImage,
									R.drawable.com_addpicture_big, options,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											progress.setVisibility(View.VISIBLE);
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											progress.setVisibility(View.GONE);
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											progress.setVisibility(View.GONE);
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
											progress.setVisibility(View.GONE);
										}
									});

							// The photo count badge appears only above one photo: a count of "3"
							// shows 3 on the thumbnail, while "1" hides the badge with INVISIBLE.
							if (ManyUtils.strToLong(dne.getPosterNum()) > 1) {
								holder.nestPhotoCountText.setVisibility(View.VISIBLE);
								holder.nestPhotoCountText.setText(dne
										.getPosterNum());
							} else
								holder.nestPhotoCountText.setVisibility(View.INVISIBLE);
							// A thumbnail tap opens the photo screen for this post through
							// DynamicUtil.startPhotoActivity, with 1 as the last argument.
							holder.nestMessagePhotoImage
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											DynamicMainForListActivity.isHideLabel = true;
											DynamicUtil.startPhotoActivity(
													mContext,
													dne.getIdPost(), 1);
										}
									});
						} else
							holder.nestPhotoLayout.setVisibility(View.GONE);
						// The count text is written whether or not the photo layout is visible;
						// only visibility was decided above.
						holder.nestPhotoCountText
								.setText(dne.getPosterNum());

						// The vote id string is shown as the vote title text when non-empty; both
						// vote title views are hidden otherwise.
						if (dne.getIdVote().length() > 0) {
							holder.nestVoteTitleText.setVisibility(View.VISIBLE);
							holder.nestVoteTitleText.setText(dne.getIdVote());
							holder.nestVoteTitle.setVisibility(View.VISIBLE);
						} else {
							holder.nestVoteTitleText.setVisibility(View.GONE);
							holder.nestVoteTitle.setVisibility(View.GONE);
						}
						// The three vote rows are hidden first; then the list size, capped at 3,
						// picks a case that falls through downward, so a list of 2 shows rows two
						// and one. Each row reads percent(count), e.g. "45%" with 9 votes gives
						// 45%(9), and its bar gets the percent with "%" removed, parsed as 45. A
						// value such as "45.5%" fails parseInt and ends the bind in the outer
						// catch.
						holder.nestVoteLayout1.setVisibility(View.GONE);
						holder.nestVoteLayout2.setVisibility(View.GONE);
						holder.nestVoteLayout3.setVisibility(View.GONE);
						if (null != dne.getVoteList()
								&& dne.getVoteList().size() > 0) {
							holder.nestVoteLayout.setVisibility(View.VISIBLE);
							switch (dne.getVoteList().size() > 3 ? 3 : dne
									.getVoteList().size()) {
							case 3:
								holder.nestVoteLayout3.setVisibility(View.VISIBLE);
								holder.nestVoteTitleText3
										.setText(dne.getVoteList().get(2)
												.getVoteItem());
								holder.nestVotePointText3
										.setText(new StringBuilder(String
												.valueOf(dne.getVoteList()
														.get(2)
														.getVotePercent()))
												.append("(")
												.append(ManyUtils
														.intToStr(dne
																.getVoteList()
																.get(2)
																.getVoteNum()))
												.append(")").toString());
								holder.nestVoteProgressBar3
										.setProgress(Integer
												.parseInt(dne.getVoteList()
														.get(2)
														.getVotePercent()
														.replaceAll("%", "")));
							case 2:
								holder.nestVoteLayout2.setVisibility(View.VISIBLE);
								holder.nestVoteTitleText2
										.setText(dne.getVoteList().get(1)
												.getVoteItem());
								holder.nestVotePointText2
										.setText(new StringBuilder(String
												.valueOf(dne.getVoteList()
														.get(1)
														.getVotePercent()))
												.append("(")
												.append(ManyUtils
														.intToStr(dne
																.getVoteList()
																.get(1)
																.getVoteNum()))
												.append(")").toString());
								holder.nestVoteProgressBar2
										.setProgress(Integer
												.parseInt(dne.getVoteList()
														.get(1)
														.getVotePercent()
														.replaceAll("%", "")));
							case 1:
								holder.nestVoteLayout1.setVisibility(View.VISIBLE);
								holder.nestVoteTitleText1
										.setText(dne.getVoteList().get(0)
												.getVoteItem());
								holder.nestVotePointText1
										.setText(new StringBuilder(String
												.valueOf(dne.getVoteList()
														.get(0)
														.getVotePercent()))
												.append("(")
												.append(ManyUtils
														.intToStr(dne
																.getVoteList()
																.get(0)
																.getVoteNum()))
												.append(")").toString());
								holder.nestVoteProgressBar1
										.setProgress(Integer
												.parseInt(dne.getVoteList()
														.get(0)
														.getVotePercent()
														.replaceAll("%", "")));
								break;
							default:
								break;
							}
						} else {
							holder.nestVoteLayout.setVisibility(View.GONE);
						}

					// 语音nestAudioLayout
					if (!ManyUtils.isNotEmpty(dne.getAudioPost())
							&& !ManyUtils.isNotEmpty(dne.getVideoName())
							&& !ManyUtils.isNotEmpty(dne.getAttachName())) {
						// The media block is hidden when audio, video name and attachment name all
						// fail ManyUtils.isNotEmpty. Otherwise old children are removed before a
						// fresh AudioView is added, so a recycled row never holds two players.
						holder.nestAudioLayout.setVisibility(View.GONE);
					} else {
						if (holder.nestAudioLayout.getChildCount() > 0){
							holder.nestAudioLayout.removeAllViews();
						}
						holder.nestAudioLayout.setVisibility(View.VISIBLE);
						AudioView audioView = new AudioView(mContext,
								null, dne.getAudioPost(),
								dne.getAudioTime(), dne.getVideoName(),
								dne.getVideoUrl(), dne.getAttachName(),
								false);
						holder.nestAudioLayout.addView(audioView);

					}
						// The nest container is shown only after all the steps above bound without
						// throwing; an earlier exception leaves the row with no card body.
						holder.nestLayout.setVisibility(View.VISIBLE);
					} else {
						holder.prohibitLayout.setVisibility(View.VISIBLE);
						setSource(holder.prohibitSrcText, dne.getSource(),
								dne.getNameLocation());
						setCircle(holder.prohibitSrcCircle, dne.getNameCircle());
						setIconProduct(holder.prohibitIconProduct,
								dne.getIconProduct());
					}
					break;
				}// 寻巢结束
				case 106:
				case 107:
				case 206:
				case 207:
				case 401: {
					// Message card (106, 107, 206, 207, 401). The background tap sends more extras
					// than the content tap below: an IntentEntity listing
					// DynamicDetailsForListActivity under "className", plus "idName", the post id
					// and isCricle set to false.
					final DynamicMessageEntity dme = ldpe.get(position)
							.getDynamicMessageEntity();
					holder.publicBgBtn
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(mContext,
											"dynamicToDetail");
									DynamicMainForListActivity.isHideLabel = true;
									Intent intent = new Intent();
									intent.setClass(mContext,
											DynamicDetailsForListActivity.class);
									IntentEntity ie = new IntentEntity();
									List<Class> la = new ArrayList<Class>();
									la.add(DynamicDetailsForListActivity.class);
									ie.setActivityList(la);
									intent.putExtra("className", ie);
									intent.putExtra("idName", "idPost");
									intent.putExtra("idPost", dme.getIdPost());
									intent.putExtra("isCricle", false);
									mContext.startActivity(intent);
									((Activity) mContext).getParent()
											.overridePendingTransition(
													R.anim.rightin,
													R.anim.leftout);
								}
							});

					
					// Press feedback for the message card: 106, 107 and 401 use the plain box
					// drawables and 206 and 207 the _2 ones; returning false passes the event on
					// to the click listener.
					final int  typeBg=ldpe.get(position).getFeedType();
					final ViewHolder holder1 = holder;
					holder.publicBgBtn.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (typeBg) {
							case 106:
							case 107:
							case 401:
								if (event.getAction() == MotionEvent.ACTION_DOWN
										|| event.getAction() == MotionEvent.ACTION_MOVE) {
									holder1.publicBgBtn
											.setBackgroundResource(R.drawable.com_dynamicbox_pressed);
								} else {
									holder1.publicBgBtn
											.setBackgroundResource(R.drawable.com_dynamicbox_normal);
								}
								break;
							case 206:
							case 207:
								if (event.getAction() == MotionEvent.ACTION_DOWN
										|| event.getAction() == MotionEvent.ACTION_MOVE) {
									holder1.publicBgBtn
									.setBackgroundResource(R.drawable.com_dynamicbox_2_pressed);
								} else {
									holder1.publicBgBtn
									.setBackgroundResource(R.drawable.com_dynamicbox_2_normal);
								}
								break;
							}
							return false;
						}
					});
					// As with nests, a post id selects the full message card; a null or empty id
					// shows the prohibit card with only source, circle and product icon.
					if (null != dme.getIdPost() && dme.getIdPost().length() > 0) {
						holder.dynamicLayout.setVisibility(View.VISIBLE);
						setCircle(holder.dynamicCircleText, dme.getNameCircle());
						setSource(holder.dynamicSrcText, dme.getSource(),
								dme.getNameLocation());
						setIconProduct(holder.prohibitIconProduct, dme.getIconProduct()); 
						// Title and content are trimmed before the length check, so
						// whitespace-only text hides its view.
						if (dme.getTitlePost().trim().length() > 0) {
							holder.dynamicMessageTitleText
									.setText(ListViewTool
											.getJustHighLightLinks(
													mContext,
													dme.getTitlePost(),
													dme.getAtList(), false));
							ListViewTool.addLinks(mContext, holder.dynamicMessageTitleText, dme.getAtList(), false);
							holder.dynamicMessageTitleText.setVisibility(View.VISIBLE);
						} else
							holder.dynamicMessageTitleText.setVisibility(View.GONE);
						if (dme.getContentPost().trim().length() > 0) {
							holder.dynamicMessageContentText.setVisibility(View.VISIBLE);
							holder.dynamicMessageContentText
									.setText(ListViewTool
											.getJustHighLightLinks(
													mContext,
													dme.getContentPost(),
													dme.getAtList(), false));
							ListViewTool.addLinks(mContext, holder.dynamicMessageContentText, dme.getAtList(), false);
							holder.dynamicMessageContentText
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											MobclickAgent.onEvent(mContext,
													"dynamicToDetail");
											// Makes the background button focusable before opening
											// the detail screen; this content tap sends "idName",
											// the post id and isCricle but no "className" extra.
											holder1.publicBgBtn
													.setFocusable(true);
											DynamicMainForListActivity.isHideLabel = true;
											Intent intent = new Intent();
											intent.setClass(
													mContext,
													DynamicDetailsForListActivity.class);
											intent.putExtra("idName", "idPost");
											intent.putExtra("idPost",
													dme.getIdPost());
											intent.putExtra("isCricle", false);
											mContext.startActivity(intent);
											((Activity) mContext)
													.getParent()
													.overridePendingTransition(
															R.anim.rightin,
															R.anim.leftout);
										}
									});
							final int type=ldpe.get(position).getFeedType();
							holder.dynamicMessageContentText.setOnTouchListener(new OnTouchListener() {
										@Override
										public boolean onTouch(View v,
												MotionEvent event) {
											
											holder1.dynamicMessageContentText.setHighlightColor(Color.TRANSPARENT);
											switch (type) {
											case 106:
											case 107:
											case 401:
												if (event.getAction() == MotionEvent.ACTION_DOWN
														|| event.getAction() == MotionEvent.ACTION_MOVE) {
													holder1.publicBgBtn
															.setBackgroundResource(R.drawable.com_dynamicbox_pressed);
												} else {
													holder1.publicBgBtn
															.setBackgroundResource(R.drawable.com_dynamicbox_normal);
												}
												break;
											case 206:
											case 207:
												if (event.getAction() == MotionEvent.ACTION_DOWN
														|| event.getAction() == MotionEvent.ACTION_MOVE) {
													holder1.publicBgBtn
													.setBackgroundResource(R.drawable.com_dynamicbox_2_pressed);
												} else {
													holder1.publicBgBtn
													.setBackgroundResource(R.drawable.com_dynamicbox_2_normal);
												}
												break;
											}
											return false;
										}
									});
						} else
							holder.dynamicMessageContentText
									.setVisibility(View.GONE);

						if (!ManyUtils.isNotEmpty(dme.getAudioPost())
								&& !ManyUtils.isNotEmpty(dme.getVideoName())
								&& !ManyUtils.isNotEmpty(dme.getAttachName())) {
							holder.dynamicAudioLayout.setVisibility(View.GONE);
						} else {
							// removeAllViews runs on every bind here before the new AudioView is
							// added, keeping exactly one player in the layout.
							holder.dynamicAudioLayout.removeAllViews();
							AudioView audioView = new AudioView(mContext,
									null, dme.getAudioPost(),
									dme.getAudioTime(), dme.getVideoName(),
									dme.getVideoUrl(), dme.getAttachName(),
									false);
							holder.dynamicAudioLayout.addView(audioView);
							holder.dynamicAudioLayout.setVisibility(View.VISIBLE);
						}

						if (dme.getPosterMinURI().length() > 0) {
							holder.dynamicPhotoLayout.setVisibility(View.VISIBLE);
							LogUtil.getLogger().d(
									"dme.getPosterMinURI() = "
											+ dme.getPosterMinURI());
							if (dme.getPosterMinURI().length() > 0) {
								// Uses the message card's own progressBar, separate from
								// progressBar1 on the nest card, and hides it on every loading
								// outcome.
								final ProgressBar progress = holder.progressBar;
								mLoader.displayImage(dme.getPosterMinURI(),
										holder.dynamicMessagePhotoImage,
										R.drawable.com_addpicture_big,
										options,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingStarted(
													String imageUri, View view) {
												progress.setVisibility(View.VISIBLE);
											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {
												progress.setVisibility(View.GONE);
											}

											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												progress.setVisibility(View.GONE);
											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View view) {
												progress.setVisibility(View.GONE);
											}
										});
							}
							if (ManyUtils.strToLong(dme.getPosterNum()) > 1) {
								holder.dynamicPhotoCountText.setVisibility(View.VISIBLE);
								holder.dynamicPhotoCountText.setText(dme
										.getPosterNum());
							} else {
								holder.dynamicPhotoCountText
										.setVisibility(View.INVISIBLE);
							}
							holder.dynamicMessagePhotoImage
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											DynamicMainForListActivity.isHideLabel = true;
											DynamicUtil.startPhotoActivity(
													mContext,
													dme.getIdPost(), 1);
										}
									});
						} else {
							holder.dynamicPhotoLayout.setVisibility(View.GONE);
						}
						// A non-empty join list fills the horizontal visitor strip through a new
						// GroupHomeVisitorAdapter built on each bind; a null or empty list hides
						// the strip and shows its empty-state text instead.
						if (dme.getJoinList() != null
								&& dme.getJoinList().size() > 0) {
							holder.hListView.setVisibility(View.VISIBLE);
							holder.hListView_empty.setVisibility(View.GONE);
							final GroupHomeVisitorAdapter visitorAdapter = new GroupHomeVisitorAdapter(
									mContext, dme.getJoinList(), mLoader,
									options, roundOptions);
							holder.hListView.setAdapter(visitorAdapter);
							holder.hListView
									.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											// 点击头像，跳转到用户个人中心
											String codeUser = visitorAdapter
													.getVisitorId(arg2);
											// A non-empty visitor id opens that user's page.
											// Otherwise the visitor list at the post's moreJoin
											// URL opens: directly for a logged-in user, or through
											// ManyUtils.toLoginActivity with the same intent and
											// target class when not logged in.
											if (codeUser.length() > 0) {
												DynamicUtil.startActivity(
														mContext, codeUser);
											} else {
												// 点击更多，跳转到访客列表
												Intent intent = new Intent(
														mContext,
														DynamicEntrantActivity.class);
												intent.putExtra("requestUrl",
														dme.getMoreJoin());
												
												if (ManyUtils.isLogin(sharePre)) {
													mContext.startActivity(intent);
													((Activity) mContext)
															.overridePendingTransition(
																	R.anim.rightin,
																	R.anim.leftout);
												} else {
													ManyUtils.toLoginActivity(intent, mContext, DynamicEntrantActivity.class);
												}									
												
											}
										}
									});
						} else {
							holder.hListView.setVisibility(View.GONE);
							holder.hListView_empty.setVisibility(View.VISIBLE);
						}
						// Same vote layout as the nest card, bound from the message entity; here
						// the vote id is trimmed before the emptiness check.
						if (dme.getIdVote().trim().length() > 0) {
							holder.dynamicVoteTitleText.setVisibility(View.VISIBLE);
							holder.dynamicVoteTitleText.setText(dme.getIdVote());
							holder.dynamicVoteTitle.setVisibility(View.VISIBLE);
						} else {
							holder.dynamicVoteTitleText.setVisibility(View.GONE);
							holder.dynamicVoteTitle.setVisibility(View.GONE);
						}
						// Rows are hidden in reverse order before the fall-through switch re-shows
						// as many as the capped list size allows.
						holder.dynamicVoteLayout3.setVisibility(View.GONE);
						holder.dynamicVoteLayout2.setVisibility(View.GONE);
						holder.dynamicVoteLayout1.setVisibility(View.GONE);
						if (dme.getVoteList() != null
								&& dme.getVoteList().size() > 0) {
							holder.dynamicVoteLayout.setVisibility(View.VISIBLE);
							switch (dme.getVoteList().size() > 3 ? 3 : dme
									.getVoteList().size()) {
							case 3:
								holder.dynamicVoteLayout3.setVisibility(View.VISIBLE);
								holder.dynamicVoteTitleText3.setText(dme
										.getVoteList().get(2).getVoteItem());
								holder.dynamicVotePointText3
										.setText(new StringBuilder(String
												.valueOf(dme.getVoteList()
														.get(2)
														.getVotePercent()))
												.append("(")
												.append(ManyUtils
														.intToStr(dme
																.getVoteList()
																.get(2)
																.getVoteNum()))
												.append(")").toString());
								holder.dynamicVoteProgressBar3
										.setProgress(Integer
												.parseInt(dme.getVoteList()
														.get(2)
														.getVotePercent()
														.replaceAll("%", "")));
							case 2:
								holder.dynamicVoteLayout2.setVisibility(View.VISIBLE);
								holder.dynamicVoteTitleText2.setText(dme
										.getVoteList().get(1).getVoteItem());
								holder.dynamicVotePointText2
										.setText(new StringBuilder(String
												.valueOf(dme.getVoteList()
														.get(1)
														.getVotePercent()))
												.append("(")
												.append(ManyUtils
														.intToStr(dme
																.getVoteList()
																.get(1)
																.getVoteNum()))
												.append(")").toString());
								holder.dynamicVoteProgressBar2
										.setProgress(Integer
												.parseInt(dme.getVoteList()
														.get(1)
														.getVotePercent()
														.replaceAll("%", "")));
							case 1:
								holder.dynamicVoteLayout1.setVisibility(View.VISIBLE);
								holder.dynamicVoteTitleText1.setText(dme
										.getVoteList().get(0).getVoteItem());
								holder.dynamicVotePointText1
										.setText(new StringBuilder(String
												.valueOf(dme.getVoteList()
														.get(0)
														.getVotePercent()))
												.append("(")
												.append(ManyUtils
														.intToStr(dme
																.getVoteList()
																.get(0)
																.getVoteNum()))
												.append(")").toString());
								holder.dynamicVoteProgressBar1
										.setProgress(Integer
												.parseInt(dme.getVoteList()
														.get(0)
														.getVotePercent()
														.replaceAll("%", "")));
								break;
							default:
								break;
							}
						} else {
							holder.dynamicVoteLayout.setVisibility(View.GONE);
						}
					} else {
						// Prohibit card for a message without a post id: source, circle and
						// product icon only.
						holder.prohibitLayout.setVisibility(View.VISIBLE);
						setSource(holder.prohibitSrcText, dme.getSource(),
								dme.getNameLocation());
						setCircle(holder.prohibitSrcCircle, dme.getNameCircle());
						setIconProduct(holder.prohibitIconProduct,
								dme.getIconProduct());
					}
					break;
				}
				case 302: {
					// Comment card 302 reads a DynamicNestEntity and binds into the same nest
					// views. Unlike the nest card, it installs press feedback only on the content
					// and share text, not on the background button or the nest layouts.
					final DynamicNestEntity dney = ldpe.get(position)
							.getDynamicCommentEntity();
					holder.publicBgBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(mContext, "dynamicToDetail");
							DynamicMainForListActivity.isHideLabel = true;
							Intent intent = new Intent();
							intent.setClass(mContext,
									DynamicDetailsForListActivity.class);
							intent.putExtra("idPost", dney.getIdPost());
							mContext.startActivity(intent);
							((Activity) mContext).getParent()
									.overridePendingTransition(R.anim.rightin, R.anim.leftout);
						}
					});
					// A present post id selects the full nest-style layout; otherwise the prohibit
					// card is shown, as for nests.
					if (null != dney.getIdPost() && dney.getIdPost().length() > 0) {
						if (dney.getNamePostCreator() != null)
							holder.nestCreateName.setText(dney.getNamePostCreator());
						holder.nestCreateTime.setText(Time.compareTime(dney.getTimePost()));
						setSource(holder.nestSrcText, dney.getSource(), dney.getNameLocation());
						setCircle(holder.nestSrcCircle, dney.getNameCircle());
						setIconProduct(holder.nestIconProduct, dney.getIconProduct());
						if (dney.getTitlePost().length() > 0) {
							holder.nestMessageTitleText.setVisibility(View.VISIBLE);
							holder.nestMessageTitleText.setText(ListViewTool.getJustHighLightLinks(mContext, dney.getTitlePost(), dney.getAtList(),false));
							// 通过addLinks方法可以直接跳转到个人中心
							ListViewTool.addLinks(mContext, holder.nestMessageTitleText, dney.getAtList(), false);
						} else {
							holder.nestMessageTitleText.setVisibility(View.GONE);
						}
						if (dney.getContentPost().length() > 0) {
							holder.nestMessageContentText.setVisibility(View.VISIBLE);
							holder.nestMessageContentText.setText(ListViewTool.getJustHighLightLinks(mContext, dney.getContentPost(), dney.getAtList(), false));
							// 通过addLinks方法可以直接跳转到个人中心
							ListViewTool.addLinks(mContext, holder.nestMessageContentText, dney.getAtList(), false);
							holder.nestMessageContentText.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											DynamicMainForListActivity.isHideLabel = true;
											Intent intent = new Intent();
											intent.setClass(mContext,DynamicDetailsForListActivity.class);
											intent.putExtra("idPost", dney.getIdPost());
											mContext.startActivity(intent);
											((Activity) mContext).getParent().overridePendingTransition(R.anim.rightin, R.anim.leftout);
										}
									});
							// Only 302 can reach this listener, so its switch has the single
							// plain-box case.
							final int type=ldpe.get(position).getFeedType();
							final ViewHolder holder1 = holder;
							holder.nestMessageContentText
									.setOnTouchListener(new OnTouchListener() {
										@Override
										public boolean onTouch(View v,
												MotionEvent event) {
											holder1.nestMessageContentText.setHighlightColor(Color.TRANSPARENT);
											switch (type) {
											case 302:
												if (event.getAction() == MotionEvent.ACTION_DOWN
														|| event.getAction() == MotionEvent.ACTION_MOVE) {
													holder1.publicBgBtn.setBackgroundResource(R.drawable.com_dynamicbox_pressed);
												} else {
													holder1.publicBgBtn.setBackgroundResource(R.drawable.com_dynamicbox_normal);
												}
												break;
											}
											return false;
										}
									});
						} else {
							holder.nestMessageContentText.setVisibility(View.GONE);
						}
						if (dney.getShareComments().length() > 0) {
							holder.nestShareContentText.setVisibility(View.VISIBLE);
							holder.nestShareContentText.setText(ListViewTool.getJustHighLightLinks(mContext, dney.getShareComments(), dney.getCommentAtList(),false));
							// 通过addLinks方法可以直接跳转到个人中心
							ListViewTool.addLinks(mContext, holder.nestShareContentText, dney.getCommentAtList(), false);
							holder.nestShareContentText.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											DynamicMainForListActivity.isHideLabel = true;
											Intent intent = new Intent();
											intent.setClass(mContext,DynamicDetailsForListActivity.class);
											intent.putExtra("idPost",dney.getIdPost());
											mContext.startActivity(intent);
											((Activity) mContext)
													.getParent()
													.overridePendingTransition(R.anim.rightin, R.anim.leftout);
										}
									});
							final int  type=ldpe.get(position).getFeedType();
							final ViewHolder holder1 = holder;
							holder.nestShareContentText.setOnTouchListener(new OnTouchListener() {
										@Override
										public boolean onTouch(View v,MotionEvent event) {
											holder1.nestShareContentText.setHighlightColor(Color.TRANSPARENT);
											switch (type) {
											case 302:
												if (event.getAction() == MotionEvent.ACTION_DOWN
														|| event.getAction() == MotionEvent.ACTION_MOVE) {
													holder1.publicBgBtn
															.setBackgroundResource(R.drawable.com_dynamicbox_pressed);
												} else {
													holder1.publicBgBtn
															.setBackgroundResource(R.drawable.com_dynamicbox_normal);
												}
												break;
											}
											return false;
										}
									});
						} else {
							holder.nestShareContentText.setVisibility(View.GONE);
						}
						// Thumbnail, count badge and photo-screen tap follow the nest card
						// exactly, using progressBar1 for loading feedback.
						if (dney.getPosterMinURI().length() > 0) {
							holder.nestPhotoLayout.setVisibility(View.VISIBLE);
							final ProgressBar progressBar = holder.progressBar1;
							mLoader.displayImage(dney.getPosterMinURI(),
									holder.nestMessagePhotoImage,
									R.drawable.com_addpicture_big, options,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri, View view) {
											progressBar.setVisibility(View.VISIBLE);
										}
										@Override
										public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
											progressBar.setVisibility(View.GONE);
										}
										@Override
										public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
											progressBar.setVisibility(View.GONE);
										}
										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
											progressBar.setVisibility(View.GONE);
										}
									});
							if (ManyUtils.strToLong(dney.getPosterNum()) > 1) {
								holder.nestPhotoCountText.setVisibility(View.VISIBLE);
								holder.nestPhotoCountText.setText(dney.getPosterNum());
							} else {
								holder.nestPhotoCountText.setVisibility(View.INVISIBLE);
							}
							holder.nestMessagePhotoImage.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									DynamicMainForListActivity.isHideLabel = true;
									DynamicUtil.startPhotoActivity(mContext,dney.getIdPost(), 1);
								}
							});
						} else {
							holder.nestPhotoLayout.setVisibility(View.GONE);
						}
						holder.nestPhotoCountText.setText(dney.getPosterNum());
						if (dney.getIdVote().length() > 0) {
							holder.nestVoteTitleText.setVisibility(View.VISIBLE);
							holder.nestVoteTitleText.setText(dney.getIdVote());
							holder.nestVoteTitle.setVisibility(View.VISIBLE);
						} else {
							holder.nestVoteTitleText.setVisibility(View.GONE);
							holder.nestVoteTitle.setVisibility(View.GONE);
						}
						holder.nestVoteLayout1.setVisibility(View.GONE);
						holder.nestVoteLayout2.setVisibility(View.GONE);
						holder.nestVoteLayout3.setVisibility(View.GONE);
						if (dney.getVoteList().size() > 0) {
							holder.nestVoteLayout.setVisibility(View.VISIBLE);
							switch (dney.getVoteList().size() > 3 ? 3 : dney
									.getVoteList().size()) {
							case 3:
								holder.nestVoteLayout3.setVisibility(View.VISIBLE);
								holder.nestVoteTitleText3.setText(dney
										.getVoteList().get(2).getVoteItem());
								holder.nestVotePointText3.setText(new StringBuilder(
										String.valueOf(dney.getVoteList().get(2).getVotePercent())).append("(").append(ManyUtils.intToStr(dney.getVoteList().get(2).getVoteNum())).append(")").toString());
								holder.nestVoteProgressBar3.setProgress(Integer.parseInt(
										dney.getVoteList().get(2).getVotePercent().replaceAll("%", "")));
							case 2:
								holder.nestVoteLayout2.setVisibility(View.VISIBLE);
								holder.nestVoteTitleText2.setText(dney.getVoteList().get(1).
										getVoteItem());
								holder.nestVotePointText2.setText(new StringBuilder(
										String.valueOf(dney.getVoteList().get(1).getVotePercent())).append("(").append(ManyUtils.intToStr(dney.getVoteList().get(1).getVoteNum())).append(")").toString());
								holder.nestVoteProgressBar2.setProgress(Integer.parseInt(dney.getVoteList().get(1).getVotePercent().replaceAll("%", "")));
							case 1:
								holder.nestVoteLayout1.setVisibility(View.VISIBLE);
								holder.nestVoteTitleText1.setText(dney.getVoteList().get(0).
										getVoteItem());
								holder.nestVotePointText1.setText(new StringBuilder(
										String.valueOf(dney.getVoteList().get(0).getVotePercent())).append("(").append(ManyUtils.intToStr(dney.getVoteList().get(0).getVoteNum())).append(")").toString());
								holder.nestVoteProgressBar1.setProgress(Integer
										.parseInt(dney.getVoteList().get(0).getVotePercent().replaceAll("%", "")));
								break;
							default:
								break;
							}
						} else {
							holder.nestVoteLayout.setVisibility(View.GONE);
						}
						
						if (!ManyUtils.isNotEmpty(dney.getAudioPost()) && !ManyUtils.isNotEmpty(dney.getVideoName()) && !ManyUtils.isNotEmpty(dney.getAttachName())) {
							holder.nestAudioLayout.setVisibility(View.GONE);
						} else {
							if (holder.nestAudioLayout.getChildCount() > 0){
								holder.nestAudioLayout.removeAllViews();
							}
							holder.nestAudioLayout.setVisibility(View.VISIBLE);
							AudioView audioView = new AudioView(mContext, null, dney.getAudioPost(),
									dney.getAudioTime(), dney.getVideoName(),dney.getVideoUrl(), dney.getAttachName(),
									false);
							holder.nestAudioLayout.addView(audioView);

						}
							// Shown last, so a failure in any step above leaves the row without a
							// card body.
							holder.nestLayout.setVisibility(View.VISIBLE);
						} else {
							holder.prohibitLayout.setVisibility(View.VISIBLE);
							setSource(holder.prohibitSrcText, dney.getSource(),dney.getNameLocation());
							setCircle(holder.prohibitSrcCircle, dney.getNameCircle());
							setIconProduct(holder.prohibitIconProduct,dney.getIconProduct());
						}
					break;
				}// 评论结束
				case 108:
				case 208: {
					// Activity card for the "created" types (108, 208). The background and poster
					// taps log an analytics event, set isHideLabel and open the activity through
					// DynamicUtil.startMovementActivity.
					holder.movementLayout.setVisibility(View.VISIBLE);
					final String idActivity = ldpe.get(position)
							.getDynamicMovementEntity().getIdActivity();
					OnClickListener movementClick = new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(mContext, "dynamicToDetail");
							DynamicMainForListActivity.isHideLabel = true;
							DynamicUtil.startMovementActivity(mContext,
									idActivity);
						}
					};
					holder.publicBgBtn.setOnClickListener(movementClick);
					holder.movementLogoImage.setOnClickListener(movementClick);
					setSource(
							holder.movementSrcText,
							ldpe.get(position).getDynamicMovementEntity()
									.getMovementSrc(),
							"");
					holder.movementLogoImage.setVisibility(View.VISIBLE);
					// The poster view is made visible first, then hidden again when the poster URL
					// is empty.
					if (ldpe.get(position).getDynamicMovementEntity()
							.getPoster().length() > 0)
						mLoader.displayImage(
								ldpe.get(position).getDynamicMovementEntity()
										.getPoster(),
								holder.movementLogoImage, -1, options);
					else
						holder.movementLogoImage.setVisibility(View.GONE);
					// The line is the getTitle phrase followed directly by the activity name, so
					// the colon at the end of the phrase separates the two. Example: 108 with
					// activity name N gives "创建了活动:N" (created activity: N).
					holder.movementNameText.setText(new StringBuilder(
							String.valueOf(getTitle(ldpe.get(position)
									.getFeedType()))).append(
							ldpe.get(position).getDynamicMovementEntity()
									.getNameActivity()).toString());
					break;
				}
				case 110:
				case 111:
				case 210:
				case 211: {
					// Joined and recommended activities (110, 111, 210, 211) bind exactly like the
					// created-activity card above; only the getTitle phrase differs.
					holder.movementLayout.setVisibility(View.VISIBLE);
					final String idActivity = ldpe.get(position)
							.getDynamicMovementEntity().getIdActivity();
					OnClickListener movementClick = new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(mContext, "dynamicToDetail");
							DynamicMainForListActivity.isHideLabel = true;
							DynamicUtil.startMovementActivity(mContext,
									idActivity);
						}
					};
					holder.publicBgBtn.setOnClickListener(movementClick);
					holder.movementLogoImage.setOnClickListener(movementClick);
					setSource(
							holder.movementSrcText,
							ldpe.get(position).getDynamicMovementEntity()
									.getMovementSrc(),
							"");
					holder.movementLogoImage.setVisibility(View.VISIBLE);
					if (ldpe.get(position).getDynamicMovementEntity()
							.getPoster().length() > 0)
						mLoader.displayImage(
								ldpe.get(position).getDynamicMovementEntity()
										.getPoster(),
								holder.movementLogoImage, -1, options);
					else
						holder.movementLogoImage.setVisibility(View.GONE);
					holder.movementNameText.setText(new StringBuilder(
							String.valueOf(getTitle(ldpe.get(position)
									.getFeedType()))).append(
							ldpe.get(position).getDynamicMovementEntity()
									.getNameActivity()).toString());
					break;
				}
				case 112: {
					// Five-person card 112: all five ActentionViews start hidden, and a no-op
					// click listener replaces whatever the recycled row had installed.
					holder.publicBgBtn.setBackgroundResource(R.drawable.com_dynamicbox_normal);
					holder.newActentionLayout.setVisibility(View.VISIBLE);				
					holder.actentionView1.setVisibility(View.GONE);
					holder.actentionView2.setVisibility(View.GONE);
					holder.actentionView3.setVisibility(View.GONE);
					holder.actentionView4.setVisibility(View.GONE);
					holder.actentionView5.setVisibility(View.GONE);
					// 点击标题栏处理未做
					holder.publicBgBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					// 显示1~5个人
					switch (ldpe.get(position).getDynamicFREntity().getLue().size()) {
					// The cases fall through from the list size downward, filling views five to
					// one with entries four to zero through initData. A list longer than five
					// matches no case, so all five views stay hidden.
					case 5:
						holder.actentionView5.setVisibility(View.VISIBLE);
						holder.actentionView5.initData(ldpe.get(position).getDynamicFREntity().getLue().get(4),mContext,mLoader,roundOptions);//初始化
					case 4:
						holder.actentionView4.setVisibility(View.VISIBLE);
						holder.actentionView4.initData(ldpe.get(position).getDynamicFREntity().getLue().get(3),mContext,mLoader,roundOptions);//初始化
					case 3:
						holder.actentionView3.setVisibility(View.VISIBLE);
						holder.actentionView3.initData(ldpe.get(position).getDynamicFREntity().getLue().get(2),mContext,mLoader,roundOptions);//初始化
					case 2:
						holder.actentionView2.setVisibility(View.VISIBLE);
						holder.actentionView2.initData(ldpe.get(position).getDynamicFREntity().getLue().get(1),mContext,mLoader,roundOptions);//初始化
					case 1:
						holder.actentionView1.setVisibility(View.VISIBLE);
						holder.actentionView1.initData(ldpe.get(position).getDynamicFREntity().getLue().get(0),mContext,mLoader,roundOptions);//初始化
						break;
					default:
						break;
					}	
					break;
				}
				
				case 113: {
					//用户进入首页动态中的“新增加圈子”
					holder.publicBgBtn.setBackgroundResource(R.drawable.com_dynamicbox_normal);
					holder.newAddCircleLayout.setVisibility(View.VISIBLE);
					holder.addCircelText1.setVisibility(View.GONE);
					holder.addCircelText2.setVisibility(View.GONE);
					holder.addCircelText3.setVisibility(View.GONE);
					holder.addCircelText4.setVisibility(View.GONE);
					holder.addCircelText5.setVisibility(View.GONE);
					// 点击标题栏处理未做
					holder.publicBgBtn.setOnClickListener(new OnClickListener() {
						// New-circles card 113 uses the same pattern: no-op background tap, five
						// labels hidden, then filled by a fall-through switch on the circle list
						// size.
						@Override
						public void onClick(View v) {
						}
					});
					// Debug traces of the null checks along the path to the circle list; a null
					// anywhere on that path throws on the size() call below.
					LogUtil.getLogger().d(ldpe==null);
					LogUtil.getLogger().d(ldpe.get(position).getDynamicCircleEntity()==null);
					LogUtil.getLogger().d(ldpe.get(position).getDynamicCircleEntity().getLce()==null);
					LogUtil.getLogger().d("ldpe.get(position).getDynamicCircleEntity().getLce().size()======="+ldpe.get(position).getDynamicCircleEntity().getLce().size());
					// Cases fall through from the list size down to one, each showing its label
					// with the circle name; a list of more than five circles matches no case and
					// leaves all five hidden.
					switch (ldpe.get(position).getDynamicCircleEntity().getLce().size()) {
					case 5:				
						holder.addCircelText5.setVisibility(View.VISIBLE);
						holder.addCircelText5.setText(ldpe.get(position).getDynamicCircleEntity().getLce().get(4).getCircleName());
						// Each circle id gets its own final local so that each label opens its own
						// circle when tapped.
						final String circleId5=  ldpe.get(position).getDynamicCircleEntity().getLce().get(4).getCircleId();
						holder.addCircelText5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								DynamicUtil.startCircleActivity(mContext, circleId5);
							}
						});
					case 4:
						holder.addCircelText4.setVisibility(View.VISIBLE);
						holder.addCircelText4.setText(ldpe.get(position).getDynamicCircleEntity().getLce().get(3).getCircleName());
						final String circleId4=  ldpe.get(position).getDynamicCircleEntity().getLce().get(3).getCircleId();
						holder.addCircelText4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								DynamicUtil.startCircleActivity(mContext, circleId4);
							}
						});
					case 3:
						holder.addCircelText3.setVisibility(View.VISIBLE);
						holder.addCircelText3.setText(ldpe.get(position).getDynamicCircleEntity().getLce().get(2).getCircleName());
						final String circleId3=  ldpe.get(position).getDynamicCircleEntity().getLce().get(2).getCircleId();
						holder.addCircelText3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								DynamicUtil.startCircleActivity(mContext, circleId3);
							}
						});
					case 2:
						holder.addCircelText2.setVisibility(View.VISIBLE);
						holder.addCircelText2.setText(ldpe.get(position).getDynamicCircleEntity().getLce().get(1).getCircleName());
						final String circleId2=  ldpe.get(position).getDynamicCircleEntity().getLce().get(1).getCircleId();
						holder.addCircelText2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								DynamicUtil.startCircleActivity(mContext, circleId2);
							}
						});
					case 1:
						holder.addCircelText1.setVisibility(View.VISIBLE);
						holder.addCircelText1.setText(ldpe.get(position).getDynamicCircleEntity().getLce().get(0).getCircleName());
						final String circleId1=  ldpe.get(position).getDynamicCircleEntity().getLce().get(0).getCircleId();
						holder.addCircelText1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								DynamicUtil.startCircleActivity(mContext, circleId1);
							}
						});
						break;
					default:
						break;
					}			
					break;
				}
				case 403: {
					final DynamicAtEntity dae = ldpe.get(position)
							.getDynamicAtEntity();
					// The feed type is captured for the taps: 403 opens MovementDetailActivity
					// with the object id as idActivity, and 404 opens SelectedTopicActivity with
					// it as idSubject. Both apply the slide transition on mContext directly.
					final int feedType = ldpe.get(position).getFeedType();
					holder.atLayout.setVisibility(View.VISIBLE);
					// For 403, the title phrase is "在活动" (in activity), followed by the object
					// name in its own text view.
					holder.atTitleText.setText(getTitle(ldpe.get(position)
							.getFeedType()));
					holder.atTitleContent.setText(dae.getNameObject());
					if (dae.getContent().length() > 0) {
						holder.atContent
								.setText(ListViewTool.getJustHighLightLinks(
										mContext, dae.getContent(),
										dae.getAtList(), false));
						// 通过addLinks方法可以直接跳转到个人中心
						ListViewTool.addLinks(mContext, holder.atContent, dae.getAtList(), false);
						holder.atContent.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (feedType == 403) {
									Intent intent = new Intent();
									intent.setClass(mContext, MovementDetailActivity.class);
									intent.putExtra("idActivity",dae.getIdObject());
									mContext.startActivity(intent);
									((Activity) mContext)
											.overridePendingTransition(R.anim.rightin, R.anim.leftout);
								} else if (feedType == 404) {
									Intent intent = new Intent();
									intent.setClass(mContext,SelectedTopicActivity.class);
									intent.putExtra("idSubject",dae.getIdObject());
									mContext.startActivity(intent);
									((Activity) mContext)
											.overridePendingTransition(R.anim.rightin, R.anim.leftout);
								}
							}
						});
					} else {
						// Empty content clears the text and removes the click listener, so a
						// recycled row keeps neither the previous record's text nor its target.
						holder.atContent.setText("");
						holder.atContent.setOnClickListener(null);
					}
					holder.publicBgBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(mContext, "dynamicToDetail");
							if (feedType == 403) {
								Intent intent = new Intent();
								intent.setClass(mContext, MovementDetailActivity.class);
								intent.putExtra("idActivity",dae.getIdObject());
								mContext.startActivity(intent);
								((Activity) mContext).overridePendingTransition(R.anim.rightin, R.anim.leftout);
							} else if (feedType == 404) {
								Intent intent = new Intent();
								intent.setClass(mContext,SelectedTopicActivity.class);
								intent.putExtra("idSubject",dae.getIdObject());
								mContext.startActivity(intent);
								((Activity) mContext).overridePendingTransition(R.anim.rightin, R.anim.leftout);
							}
						}
					});
					// The source label gets no location, and an empty circle name hides the circle
					// label on at cards.
					setSource(holder.atSrcText, dae.getSource(), "");
					setCircle(holder.atSrcCircle, "");
					setIconProduct(holder.atIconProduct, dae.getIconProduct());
					break;
				}
				case 404: {
					// Topic at card; it binds like 403, except that with empty content it sets
					// neither text nor listener on atContent.
					final DynamicAtEntity dae = ldpe.get(position).getDynamicAtEntity();
					final int feedType = ldpe.get(position).getFeedType();
					holder.atLayout.setVisibility(View.VISIBLE);
					holder.atTitleText.setText(getTitle(ldpe.get(position).getFeedType()));
					holder.atTitleContent.setText(dae.getNameObject());
					if (dae.getContent().length() > 0) {
						holder.atContent.setText(ListViewTool.getJustHighLightLinks(mContext, dae.getContent(),dae.getAtList(), false));
						// 通过addLinks方法可以直接跳转到个人中心
						ListViewTool.addLinks(mContext, holder.atContent, dae.getAtList(), false);
						holder.atContent.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (feedType == 403) {
									Intent intent = new Intent();
									intent.setClass(mContext,
											MovementDetailActivity.class);
									intent.putExtra("idActivity",
											dae.getIdObject());
									mContext.startActivity(intent);
									((Activity) mContext)
											.overridePendingTransition(R.anim.rightin, R.anim.leftout);
								} else if (feedType == 404) {
									Intent intent = new Intent();
									intent.setClass(mContext,
											SelectedTopicActivity.class);
									intent.putExtra("idSubject",
											dae.getIdObject());
									mContext.startActivity(intent);
									((Activity) mContext)
											.overridePendingTransition(R.anim.rightin, R.anim.leftout);
								}
							}
						});
					}
					holder.publicBgBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(mContext, "dynamicToDetail");
							if (feedType == 403) {
								Intent intent = new Intent();
								intent.setClass(mContext,MovementDetailActivity.class);
								intent.putExtra("idActivity",dae.getIdObject());
								mContext.startActivity(intent);
								((Activity) mContext).overridePendingTransition(R.anim.rightin, R.anim.leftout);
							} else if (feedType == 404) {
								Intent intent = new Intent();
								intent.setClass(mContext,SelectedTopicActivity.class);
								intent.putExtra("idSubject", dae.getIdObject());
								mContext.startActivity(intent);
								((Activity) mContext).overridePendingTransition(R.anim.rightin, R.anim.leftout);
							}
						}
					});
					setSource(holder.atSrcText, dae.getSource(), "");
					setCircle(holder.atSrcCircle, "");
					setIconProduct(holder.atIconProduct, dae.getIconProduct());
					break;
				}
				}
			}
		} catch (Exception e) {
			// Any failure during binding is printed here, and the row returned below keeps only
			// the steps that ran before it.
			e.printStackTrace();
		}
		// The row is returned even after an exception, so the ListView still receives a view for
		// this position.
		return convertView;
	}

	/**
	 * 通知title
	 */
	private String getTitle(int mFeedType) {
		// Maps a feed type to the fixed phrase shown before a circle, activity or at object; types
		// with no case return an empty string. The activity phrases end with a colon because the
		// activity card appends the activity name directly after them.
		String mTitle = "";
		switch (mFeedType) {
		case 101:
			mTitle = "创建了圈子";
			break;
		case 102:
			mTitle = "加入了圈子";
			break;
		case 103:
			mTitle = "向您推荐了圈子";
			break;
		case 108:
			mTitle = "创建了活动:";
			break;
		case 110:
			mTitle = "加入了活动:";
			break;
		case 111:
			mTitle = "推荐了活动:";
			break;
		case 201:
			mTitle = "创建了圈子";
			break;
		case 202:
			mTitle = "加入了圈子";
			break;
		case 203:
			mTitle = "推荐了圈子";
			break;
		case 208:
			mTitle = "创建了活动:";
			break;
		case 210:
			mTitle = "加入了活动:";
			break;
		case 211:
			mTitle = "推荐了活动:";
			break;
		case 403:
			mTitle = "在活动";
			break;
		case 404:
			mTitle = "在专题";
			break;
		case 109:
			mTitle = "邀请您一起参加活动:";
			break;
		case 209:
			mTitle = "邀请参加活动:";
			break;
		}
		return mTitle;
	}

	/**
	 * Static holder for every view reference a row needs, created once per inflated row and stored
	 * as the row's tag; being static, it keeps no reference to the adapter. Several fields alias
	 * one view because they were resolved from the same id.
	 */
	static class ViewHolder {
		// 头像
		private ImageView publicHeadImgLeft, publicHeadImgRight;
		private TextView publicUserNameLeft, publicJoinTimeLeft,publicUserSchoolLeft;
		private TextView publicUserNameRight, publicJoinTimeRight,publicUserSchoolRight;
		private ImageView publicHeadVleft, publicHeadVRight;
		/**
		 * publicBgBtn is the card's background and tap target; the temp buttons are the small
		 * header buttons that only message cards make visible.
		 */
		private Button publicTempBtnLeft ,publicTempBtnRight,publicBgBtn;
		private RelativeLayout publicTitleLayoutLeft, publicTitleLayoutRight;
		// 每项主卡片显示状态控制
		private LinearLayout movementLayout, recommendLayout, atLayout;// 活动、推荐、通知
		private RelativeLayout dynamicLayout, circleLayout, nestLayout,prohibitLayout;//动态、圈子、寻巢、禁言
		private RelativeLayout newAddCircleLayout, newActentionLayout;// 新动态——圈子展示、推荐好友

		// 卡片来源和标签
		private TextView dynamicSrcText, dynamicCircleText, // 圈子：圈主圈子
				nestSrcText, nestSrcCircle, // 寻巢:圈主、圈子
				prohibitSrcText, prohibitSrcCircle,// 禁言：圈主、圈子
				atSrcText, atSrcCircle,// 通知：圈主、圈子
				movementSrcText, // 活动:圈主
				circleSrcText, circleSrcCircle; // 圈子：圈主、圈子
		// 卡片类型动态卡片详情显示
		private TextView dynamicMessageTitleText, dynamicMessageContentText,
				dynamicPhotoCountText;
		private ImageView dynamicMessagePhotoImage;
		private LinearLayout dynamicVoteLayout;
		private TextView dynamicVoteTitleText, dynamicVoteTitle;
		private RelativeLayout dynamicVoteLayout1, dynamicVoteLayout2,
				dynamicVoteLayout3; // 投票选项布局
		private TextView dynamicVoteTitleText1, dynamicVoteTitleText2,
				dynamicVoteTitleText3; // 标题
		private TextView dynamicVotePointText1, dynamicVotePointText2,
				dynamicVotePointText3; // 投票人数及票数
		/**
		 * progressBar, declared with the vote bars, is the one shown while a message card's
		 * thumbnail loads.
		 */
		private ProgressBar dynamicVoteProgressBar1, dynamicVoteProgressBar2,
				dynamicVoteProgressBar3, progressBar; // 投票进度条
		private LinearLayout dynamicAudioLayout;
		// dynamicPhotoLayout包含 跳转图片空间
		private RelativeLayout dynamicPhotoLayout;
		// 已加入的访客列表
		private HorizontalListView hListView;
		/**
		 * Text view shown in place of the visitor strip when a message card has no joined
		 * visitors.
		 */
		private TextView hListView_empty;
		// 推荐
		private ImageView recommendFriendHeadImage, recommendMoreSplitLine;// 人头像\展示更多时的分隔线
		private TextView recommendFriendSrcText, recommendFriendNameText,recommendCommonFriendText;// 来源\好友名字\我和xxx的共同好友
		// 对于推荐好友最多显示3个共同好友
		private Button recommendCommonFriendOneBtn, recommendCommonFriendTwoBtn,
				recommendCommonFriendThrBtn, recommendCommonFriendMoreBtn;
		private RelativeLayout recommendFriendLayout, recommendMoreLayout;// 共同好友布局区域
		// 动态类型中的活动
		private TextView movementNameText;
		private ImageView movementLogoImage;// 显示图片
		// 圈子
		private ImageView circleLogoImage; // 圈子标志
		private TextView circleTitleText, circleNameText;
		// 寻巢卡片nestLayout
		private TextView nestMessageTitleText, nestMessageContentText,
				nestPhotoCountText;
		private ImageView nestMessagePhotoImage;
		private TextView nestVoteTitle, nestVoteTitleText, nestVoteTitleText1,
				nestVoteTitleText2, nestVoteTitleText3; // 标题
		private TextView nestVotePointText1, nestVotePointText2,
				nestVotePointText3; // 投票人数及票数
		private RelativeLayout nestVoteLayout1, nestVoteLayout2,
				nestVoteLayout3, nestPhotoLayout;// 投票选项布局
		/**
		 * progressBar1, declared with the nest vote bars, is the loading indicator for the nest
		 * and comment thumbnails.
		 */
		private ProgressBar nestVoteProgressBar1, nestVoteProgressBar2,
				nestVoteProgressBar3, progressBar1; // 投票进度条
		private LinearLayout nestVoteLayout, nestAudioLayout,
				nestContentLayout;
		private TextView nestShareContentText, nestCreateName, nestCreateTime;
		private ImageView nestIconProduct;
		// 禁言显示
		private ImageView prohibitIconProduct;
		// 通知@卡
		private TextView atTitleText, atTitleContent, atContent;
		private ImageView atIconProduct;
		// 新动态添加圈子、推荐好友
		private TextView addCircelText1, addCircelText2, addCircelText3,
				addCircelText4, addCircelText5;
		/**
		 * Filled through initData by the 112 card, one view per person, up to five.
		 */
		private ActentionView actentionView1,actentionView2,actentionView3,actentionView4,actentionView5;
	}
	
}
