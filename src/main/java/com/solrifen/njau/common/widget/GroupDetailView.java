/*
 * Builds a group's header panel from a GroupHomeEntity and fills it with that group's data. The
 * constructor stores the entity, image loader and display options, then calls onFinishInflate.
 * That method inflates group_home_head_main into this layout and runs findView, fillView and
 * addListener in that order. findView caches the child views in fields, several of them public so
 * the hosting screen can change them later. fillView writes the entity's values into those views,
 * and addListener makes the header background open the introduction screen for the entity's circle
 * id.
 */
package com.solrifen.njau.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.GroupHomeEntity;
import com.solrifen.njau.activity.group.GroupIntroduceActivity;

@SuppressLint("NewApi")
public class GroupDetailView extends RelativeLayout {

	private Context context;
	
	private ImageView userPhotoAdd;
	public RelativeLayout userPhotoLayout;
	public ImageView userPhoto;
	
	private TextView groupDetail;
	public Button groupAdmin;
	private Button groupAddress;
	public Button groupChat;
	public Button chatLayout;
	public TextView chatRoom;
	
	public RelativeLayout chatBg;
	
	private RelativeLayout groupHeader;

	private ImageButton groupHeaderBg;

	/**
	 * Holds an empty entity until the constructor replaces it with the caller's entity.
	 */
	private GroupHomeEntity detail=new GroupHomeEntity();
	
	public RadioButton createTime;
	public RadioButton replayTime;
	public RadioButton bestPost;
	
	public TextView groupPostNo;
	public Button groupMember;
	
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	public GroupDetailView(Context context, AttributeSet attrs,
			GroupHomeEntity detail, ImageLoader imageLoader, DisplayImageOptions options) {
		super(context, attrs);
		this.context = context;
		this.detail = detail;
		this.imageLoader = imageLoader;
		this.options = options;
		// The fields above must be assigned first, because fillView and the click listener read
		// detail, imageLoader, options and context.
		onFinishInflate();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Passing this as the root attaches the inflated views as children, which is what lets
		// findViewById in findView locate them.
		LayoutInflater.from(getContext()).inflate(R.layout.group_home_head_main, this);

		findView();
		fillView();
		addListener();
	}

	private void findView() {
		
		userPhoto = (ImageView)findViewById(R.id.group_head_photo);
		userPhotoAdd = (ImageView)findViewById(R.id.group_mark_manager);
		userPhotoLayout = (RelativeLayout) findViewById(R.id.group_head_photo_layout);
		
		groupDetail = (TextView)findViewById(R.id.group_detail_detail_text);
		groupAdmin = (Button)findViewById(R.id.group_admin);
		groupAddress = (Button)findViewById(R.id.group_detail_address);
		
		chatLayout = (Button)findViewById(R.id.group_sliding_chat_button);
		chatBg = (RelativeLayout)findViewById(R.id.group_sliding_chat_bg);
		chatRoom = (TextView)findViewById(R.id.group_sliding_text);
		groupChat = (Button)findViewById(R.id.group_detail_chat_button);
		
		groupPostNo = (TextView)findViewById(R.id.group_main_text);
		
		groupMember = (Button)findViewById(R.id.group_detail_sliding_chat_text);
		
		groupHeader = (RelativeLayout) findViewById(R.id.group_detail_layout);
		
		createTime = (RadioButton) findViewById(R.id.group_detail_button_timesort);
		replayTime = (RadioButton) findViewById(R.id.group_detail_button_hotsort);
		bestPost = (RadioButton) findViewById(R.id.group_detail_button_evesort);
		
		groupHeaderBg = (ImageButton) findViewById(R.id.group_detail_detail_bg);
	}

	@SuppressLint("NewApi")
	private void fillView() {
		// An empty description shows a fixed placeholder text instead; the getter must not return
		// null, since length() is called on it.
		groupDetail.setText( detail.getDescCircle().length()==0?"该圈子暂无介绍":detail.getDescCircle());
		
		groupAdmin.setText(detail.getNameCreator());
		groupAddress.setText(detail.getNameLocation());
		
		// A member count of 12 is shown as "12" followed by a fixed suffix.
		groupMember.setText(detail.getNumMember() + "人");
		
		String memberState = detail.getMemberState();
		// Only state "1" shows the manager mark; every other value leaves that view as the layout
		// defines it.
		if(memberState.equals("1"))
		{
			userPhotoAdd.setVisibility(View.VISIBLE);
		}
		else if(memberState.equals("2") || memberState.equals("3"))
		{
			
		}
		else if(memberState.equals("4"))
		{
			
		}
		
		// An empty image URL sets the default avatar directly; otherwise the loader shows that
		// same default as its placeholder while it loads the URL.
		if(detail.getImageCircle().length()>0)
			imageLoader.displayImage(detail.getImageCircle(), userPhoto, R.drawable.circle_ic_defaultavatar_list_100, options);
		else
			userPhoto.setImageResource(R.drawable.circle_ic_defaultavatar_list_100);
		
		// "0".equals also copes with a null flag, which falls into the hiding branch.
		if("0".equals(detail.getFlagNoRead())){
			groupChat.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE hides the chat button but keeps its space in the layout.
			groupChat.setVisibility(View.INVISIBLE);
		}
		if(detail.getNumPost().length()>0)
		{
			groupPostNo.setText("帖子  " + detail.getNumPost());
		}
		else 
		{
			// GONE removes the post count from the layout entirely when no count is given.
			groupPostNo.setVisibility(View.GONE);
		}
		
	}

	private void addListener() {

		groupHeaderBg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,GroupIntroduceActivity.class);
				intent.putExtra("idCircle", detail.getIdCircle());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

}
