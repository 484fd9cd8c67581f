/*
 * Shows one activity record (poster, title, creator, times, place, type, circle, organizer,
 * audience, cost and state) in an inflated layout, and turns the address, circle, type and poster
 * views into links to other screens. The constructor stores the entity, image loader and display
 * options, then runs onFinishInflate itself, which inflates the layout, looks up the child views,
 * fills them and attaches click listeners, in that order. The text is filled from the entity once,
 * but each click reads the entity again. Every click handler casts the context to Activity to set
 * the transition animation.
 */
package com.solrifen.njau.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.LocationOverlay;
import com.solrifen.njau.activity.entity.MovementEntity;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.activity.group.GroupDetailActivity;
import com.solrifen.njau.activity.movement.MovementListActivity;
import com.solrifen.njau.common.activity.GalleryActivity;
import com.solrifen.njau.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MovementInterduceView extends LinearLayout {
	public Context context;
	public ImageView movementPhoto;
	private ProgressBar progressBar;
	private ImageView movementLog;
	private TextView movementTitle;
	private TextView movementCreater;
	private TextView movementCreateTime;
	private TextView movementTime;
	public TextView movementAddress;
	public RelativeLayout movementAddressLayout;
	private TextView movementType;
	private TextView movementCirlce;
	private TextView movementOrg;
	private TextView movementRange;
	private TextView movementCost;
	private TextView movementState;
	MovementEntity me;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Its extra arguments mean this view can only be built from code, and the framework does not
	 * call onFinishInflate for such a view. So it is called here, after the fields are stored,
	 * because fillView and addListener read me, imageLoader and options.
	 */
	public MovementInterduceView(Context context, AttributeSet attrs,
			MovementEntity me, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super(context, attrs);
		this.context = context;
		this.me = me;
		this.imageLoader = imageLoader;
		this.options = options;
		onFinishInflate();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.moverment_layout,
				this);
		findView();
		fillView();
		addListener();
	}

	/**
	 * Must run after the inflate call; before it these lookups have no children to find.
	 */
	private void findView() {
		movementPhoto = (ImageView) findViewById(R.id.movementPhoto);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		movementLog = (ImageView) findViewById(R.id.movementLog);
		movementTitle = (TextView) findViewById(R.id.movementTitle);
		movementCreater = (TextView) findViewById(R.id.movementCreater);
		movementCreateTime = (TextView) findViewById(R.id.movementCreateTime);
		movementTime = (TextView) findViewById(R.id.movementTime);
		movementAddress = (TextView) findViewById(R.id.movementAddress);
		movementAddressLayout = (RelativeLayout) findViewById(R.id.movementAddressLayout);
		movementType = (TextView) findViewById(R.id.movementType);
		movementCirlce = (TextView) findViewById(R.id.movementCirlce);
		movementOrg = (TextView) findViewById(R.id.movementOrg);
		movementRange = (TextView) findViewById(R.id.movementRange);
		movementCost = (TextView) findViewById(R.id.movementCost);
		movementState = (TextView) findViewById(R.id.movementState);

	}

	private void fillView() {
		// An empty poster URL skips loading entirely, so the progress bar keeps whatever
		// visibility the layout gives it. The URL must be non-null because its length is read.
		if (me.getImagePoster().length() > 0) {
			imageLoader.displayImage(me.getImagePoster(), movementPhoto, -1,
					options, new SimpleImageLoadingListener() {
						// On success the bar is hidden and a fade-in animation is attached to the
						// photo and started; the failed and cancelled callbacks only hide the bar.
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							Animation anim = AnimationUtils.loadAnimation(
									context, R.anim.fade_in);
							movementPhoto.setAnimation(anim);
							anim.start();
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							progressBar.setVisibility(View.GONE);
						}
					});
		}
		// Values other than "1" and "0" leave the badge as the layout sets it.
		if ("1".equals(me.getFlagOfficial()))// (0:普通用户,1:官方用户)
		{
			movementLog.setVisibility(View.VISIBLE);
		} else if ("0".equals(me.getFlagOfficial())) {
			movementLog.setVisibility(View.GONE);
		}
		movementTitle.setText(me.getTitleActivity());
		movementCreater.setText(getResources().getString(
				R.string.dynamic_creat_prefix)
				+ me.getNameCreator());
		movementCreateTime.setText(me.getTimeCreateShow());
		// Html.fromHtml lets the value after each label carry its own font color. The begin and
		// end times are joined with " ~ ", so begin A and end B show as "A ~ B".
		movementTime.setText(Html.fromHtml(String.format(
				"活动时间：<font  color='#4d575b'>%s</font>",
				me.getTimeBeginShow() + " ~ " + me.getTimeEndShow())));
		movementAddress.setText(me.getNameLocation());
		movementType.setText(Html.fromHtml(String.format(
				"活动类型：<font  color='#7fbd37'>%s</font>",
				me.getNameActivitytype())));
		movementCirlce.setText(Html.fromHtml(String.format(
				"活动圈子：<font  color='#7fbd37'>%s</font>", me.getNameCircle())));
		movementOrg.setText(Html.fromHtml(String.format(
				"主办单位：<font  color='#4d575b'>%s</font>", me.getOrganizer())));
		// Range codes 1 and 2 map to two string resources and code 3 to a circle-member text; any
		// other code leaves the value empty, so only the label shows.
		String range = "";
		if ("1".equals(me.getRange())) {
			range = getResources().getString(R.string.publix);
		} else if ("2".equals(me.getRange())) {
			range = getResources().getString(R.string.me_friends);
		} else if ("3".equals(me.getRange())) {
			// The angle brackets are written as HTML entities so that Html.fromHtml renders them
			// as literal << and >> around the circle name instead of reading them as a tag.
			range = "&lt;&lt;" + me.getNameCircle() + "&gt;&gt;圈子成员";
		}
		LogUtil.getLogger().d(range);
		movementRange.setText(Html.fromHtml(String.format(
				"活动对象：<font  color='#4d575b'>%s</font>", range)));
		// Only the exact string "0" is shown as free; any other value, including an empty one, is
		// shown as given.
		String cost = me.getCost();
		if ("0".equals(cost)) {
			movementCost.setText(Html.fromHtml(String.format(
					"活动费用：<font  color='#4d575b'>%s</font>", "免费")));
		} else {
			movementCost.setText(Html.fromHtml(String.format(
					"活动费用：<font  color='#4d575b'>%s</font>", me.getCost())));
		}
		// States 0, 1 and 2 each get a fixed label; any other value leaves the state text as the
		// layout has it.
		String state = me.getState();// 0:将开始1:进行中2:已结束
		if ("0".equals(state)) {
			movementState.setText(Html.fromHtml(String.format(
					"活动状态：<font  color='#4d575b'>%s</font>", "将开始")));
		} else if ("1".equals(state)) {
			movementState.setText(Html.fromHtml(String.format(
					"活动状态：<font  color='#4d575b'>%s</font>", "进行中")));
		} else if ("2".equals(state)) {
			movementState.setText(Html.fromHtml(String.format(
					"活动状态：<font  color='#4d575b'>%s</font>", "已结束")));
		}
	}

	private void addListener() {
		movementAddressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.getLogger().d(me.getLatitude());
				LogUtil.getLogger().d(me.getLongitude());
				// Both coordinates must be non-empty, otherwise the tap does nothing. They are
				// passed on as strings, with the location name as the title.
				if (me.getLatitude().length() > 0
						&& me.getLongitude().length() > 0) {
					Intent intent = new Intent();
					intent.putExtra("lat", me.getLatitude());
					intent.putExtra("lon", me.getLongitude());
					intent.putExtra("title", me.getNameLocation());
					intent.setClass(context, LocationOverlay.class);
					context.startActivity(intent);
					((Activity) context)
							.overridePendingTransition(R.anim.xfade_in,
									R.anim.xfade_out);
				}

			}
		});
		movementCirlce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty circle id makes the tap do nothing.
				if (me.getIdCircle().length() >0) {
					Intent intent = new Intent();
					intent.putExtra("idCircle", me.getIdCircle());
					intent.setClass(context, GroupDetailActivity.class);
					context.startActivity(intent);
					((Activity) context)
							.overridePendingTransition(R.anim.xfade_in,
									R.anim.xfade_out);
				}

			}
		});
		// Opens the activity list for this type code and name; unlike the address and circle
		// links, it checks neither value for emptiness.
		movementType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("codeActivityType", me.getCodeActivitytype());
				intent.putExtra("nameActivityType", me.getNameActivitytype());
				intent.setClass(context, MovementListActivity.class);
				context.startActivity(intent);
				((Activity) context)
						.overridePendingTransition(R.anim.xfade_in,
								R.anim.xfade_out);
			}
		});
		movementPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery receives a one-element list holding both the large and the normal
				// poster URL. The cast selects the Serializable overload of putExtra. The tap
				// works even when the poster URL is empty.
				Intent intent = new Intent(context, GalleryActivity.class);
				List<PhotoList> lpl = new ArrayList<PhotoList>();
				PhotoList pl = new PhotoList();
				pl.setLargePhotoUrl(me.getBigImagePoster());
				pl.setPhotoUrl(me.getImagePoster());
				lpl.add(pl);
				intent.putExtra("photoList", (Serializable) lpl);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.xfade_in,
						R.anim.xfade_out);
			}
		});
	}
}
