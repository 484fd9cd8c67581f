/*
 * Builds the header of a user detail page from one UserDetailEntity. The constructor stores the
 * entity, the image loader and its display options, then runs onFinishInflate. That method
 * inflates the layout into this LinearLayout, looks up the child views, fills them from the entity
 * and attaches click handlers. A text or image block is hidden with GONE when its source value is
 * empty, and the medal row and the photo wall are hidden as a whole when they have nothing to
 * show. Click handlers read the entity at click time and open other activities keyed by its
 * codeUser. fillView also writes the alias into the static Constants.USERNAMEREMARK, which
 * UserNameEditActivity overwrites after a successful rename.
 */
package com.solrifen.njau.activity.userdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.activity.usercenter.UserCircleActivity;
import com.solrifen.njau.activity.usercenter.UserFansActivity;
import com.solrifen.njau.activity.usercenter.UserInfoHisActivity;
import com.solrifen.njau.activity.usercenter.UserPostActivity;
import com.solrifen.njau.common.activity.BackgroundGalleryActivity;
import com.solrifen.njau.common.activity.GalleryActivity;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.service.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示用户个人信息详情 头部View
 */
public class UserDetailHeaderView extends LinearLayout {

    private Context context;
    /**
     * Source of every displayed value; it is set once in the constructor and read again by the
     * click handlers, so each click uses whatever codeUser the entity holds at that moment.
     */
    private UserDetailEntity ude;
    /**
     * Public, unlike most fields; fillView sets the text of both, but this class attaches a click
     * handler to userName only and none to guanzhu.
     */
    public Button guanzhu;
    public Button userName;
    private Button userLv;
    /**
     * Seven fixed medal slots, which addMedal fills in order from the first seven entries of the
     * medal list.
     */
    private ImageView medal1;
    private ImageView medal2;
    private ImageView medal3;
    private ImageView medal4;
    private ImageView medal5;
    private ImageView medal6;
    private ImageView medal7; 
    private ImageView userPhoto; 
    private ImageView userV;
    private TextView usercertifyinfo;
    private TextView userNoteText;
    private TextView onlineTime;
    private TextView userSchoolName;
    private TextView userSchoolYear;
    private LinearLayout userInfoL;
    private Button userInfo;
    private Button lahei;
    private TextView userSchool;    
    /**
     * The caller supplies the loader and options, and the same instances are handed on to
     * UserDetailPhotoWallAdapter.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Public and looked up in findView, but this class neither fills it nor gives it a click
     * handler.
     */
    public Button sixin;
    private GridView photoWallGridView;
    private RelativeLayout photoWall;
    private RelativeLayout guanzhuL;
    private RelativeLayout fensiL;
    private RelativeLayout quanziL;
    private RelativeLayout tieziL;
    private RelativeLayout medalLayout;
    /**
     * Created only when the photo list is non-empty; otherwise it stays null and the photo wall is
     * hidden.
     */
    private UserDetailPhotoWallAdapter photoWallAdapter;
    /**
     * Replaced by ude.getPhotoList() in fillView; the grid click handler passes this whole list to
     * the gallery, not only the up to four photos the adapter shows.
     */
    private List<PhotoList> photoList = new ArrayList<PhotoList>();
    private TextView guanzhuNo;
    private TextView fensiNo;
    private TextView quanziNo;
    private TextView tieziNo;

    /**
     * Receives the entity and image tools as arguments rather than from XML attributes; attrs is
     * only passed on to the LinearLayout superclass.
     */
    public UserDetailHeaderView(Context context, AttributeSet attrs,
            UserDetailEntity ude ,ImageLoader imageLoader , DisplayImageOptions options) {
        super(context, attrs);
        this.context = context;
        this.ude = ude;
        this.imageLoader = imageLoader;
        this.options = options;
        // Must stay after the assignments above: fillView dereferences ude, imageLoader and
        // options, so calling it earlier would throw a NullPointerException.
        this.onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates with this view as the root, so the layout's children become children of the
        // header and findView can reach them through this view's findViewById.
        LayoutInflater.from(getContext()).inflate(2130903335, this);
        // Order matters: fillView and addListener use the fields that findView assigns, so running
        // either one first would dereference null views.
        findView();
        // fillView calls length() or equals() on most entity strings, so those getters must return
        // non-null values; only schoolYear (via TextUtils.isEmpty), isOnline (via "1".equals) and
        // the photo list (checked for null) tolerate null.
        fillView();
        addListener();
    }

    private void findView() {
    	userPhoto=(ImageView) findViewById(R.id.user_userphoto);
    	userV = (ImageView)findViewById(R.id.com_ic_v);
    	userLv = (Button)findViewById(R.id.user_lv);
    	userSchool = (TextView)findViewById(R.id.user_school);
    	userSchoolYear = (TextView)findViewById(R.id.user_school_year);
    	userSchoolName = (TextView)findViewById(R.id.user_school_university);
    	userInfoL = (LinearLayout)findViewById(R.id.information_l);
    	userName = (Button)findViewById(R.id.user_name);
    	userInfo = (Button)findViewById(R.id.userinfo);
    	lahei = (Button)findViewById(R.id.user_lahei);
    	userNoteText = (TextView)findViewById(R.id.user_note_text);
    	usercertifyinfo = (TextView)findViewById(R.id.user_certifyinfo);
        guanzhu = (Button)findViewById(R.id.guanzhu);
        sixin = (Button)findViewById(R.id.sixin);
        photoWallGridView = (GridView)findViewById(R.id.gridview);
        photoWall = (RelativeLayout)findViewById(R.id.photo_wall);
        guanzhuNo = (TextView)findViewById(R.id.guanzhu_no);
        fensiNo = (TextView)findViewById(R.id.fensi_no);
        tieziNo = (TextView)findViewById(R.id.tiezi_no);
        quanziNo = (TextView)findViewById(R.id.quanzi_no);
        guanzhuL = (RelativeLayout) findViewById(R.id.guanzhu_l);
        fensiL = (RelativeLayout)findViewById(R.id.fensi_l);
        tieziL = (RelativeLayout)findViewById(R.id.tiezi_l);
        quanziL = (RelativeLayout)findViewById(R.id.quanzi_l);
        medalLayout = (RelativeLayout)findViewById(R.id.medal_layout);
        medal1 = (ImageView)findViewById(R.id.medal1);
        medal2 = (ImageView)findViewById(R.id.medal2);
        medal3 = (ImageView)findViewById(R.id.medal3);
        medal4 = (ImageView)findViewById(R.id.medal4);
        medal5 = (ImageView)findViewById(R.id.medal5);
        medal6 = (ImageView)findViewById(R.id.medal6);
        medal7 = (ImageView)findViewById(R.id.medal7);
        onlineTime = (TextView)findViewById(R.id.user_lastonline);
    }

    /**
     * 数据填充View
     */
    private void fillView() {
    	/** 认证标识显示*/
    	if(ude.getUserCertifyUrl().length()>0){
    		// The certification badge is loaded only for a non-empty URL; an empty URL hides it
    		// with GONE, so it takes no space.
    		userV.setVisibility(View.VISIBLE);
    		imageLoader.displayImage(ude.getUserCertifyUrl(), userV, -1, options);
    	}else{
    		userV.setVisibility(View.GONE);
    	}
    	
    	if(ude.getAliasAttention().length()>0){
    		// With an alias, the name shows as name(alias), so name "abc" and alias "xyz" give
    		// "abc(xyz)"; without an alias only the name is shown.
    		userName.setText(ude.getNameUser()+'('+ude.getAliasAttention()+')');
    	}else{
    		userName.setText(ude.getNameUser());
    	}
    	if(ude.getUsercertifyinfo().length()>0){
    		usercertifyinfo.setText(ude.getUsercertifyinfo());
    		usercertifyinfo.setVisibility(View.VISIBLE);
    	}else{
    		usercertifyinfo.setVisibility(View.GONE);
    	}
    
    	// Writes the alias into a shared static even when it is empty, so a value stored for
    	// another user is overwritten rather than kept.
    	Constants.USERNAMEREMARK=ude.getAliasAttention();
    	if(ude.getNameDepartment().length()>0){
    		userSchool.setText(ude.getNameDepartment());
    		userSchool.setVisibility(View.VISIBLE);
    	}else{
    		userSchool.setVisibility(View.GONE);
    	}
    	
    	// Unlike the neighbouring checks, TextUtils.isEmpty lets a null school year hide the field
    	// instead of throwing; a present value has the suffix 级 appended.
    	if(!TextUtils.isEmpty(ude.getSchoolYear())){
    		userSchoolYear.setVisibility(View.VISIBLE);
    		userSchoolYear.setText(ude.getSchoolYear()+"级");
    	}else{
    		userSchoolYear.setVisibility(View.GONE);
    	}
    	
    	if(ude.getNameSchUser().length()>0){
    		userSchoolName.setVisibility(View.VISIBLE);
    		userSchoolName.setText(ude.getNameSchUser());
    	}else{
    		userSchoolName.setVisibility(View.GONE);
    	}
        
        // An isAttention of "1" puts the cancel string before the button label; any other value
        // shows the label alone. isAttention must not be null.
        if(ude.getIsAttention().equals("1")){
        	guanzhu.setText(context.getString(R.string.cancel)+context.getString(2131361815));
        }else{
        	guanzhu.setText(context.getString(2131361815));
        }
        
        /** 显示用户性别及头像*/
        if (ude.getCodeSex().equals("0")) {
        	// codeSex "0" and "1" both set the boy icon and boy default avatar, and "2" sets the
        	// girl ones; any other value leaves the icon and avatar as the layout defines them. A
        	// non-empty photo URL is loaded with the default as a placeholder, and an empty one
        	// sets the default directly.
        	userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.solrifen.njau.R.drawable.user_ic_boy, 0);
        	if(ude.getPhotoUser().length()>0){
        		imageLoader.displayImage(ude.getPhotoUser(), userPhoto, com.solrifen.njau.R.drawable.com_ic_defaultavatar_boy, options);
        	}else{
        		userPhoto.setImageResource(com.solrifen.njau.R.drawable.com_ic_defaultavatar_boy);
        	}
        }else if (ude.getCodeSex().equals("1")) {
        	userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.solrifen.njau.R.drawable.user_ic_boy, 0);
        	if(ude.getPhotoUser().length()>0){
        		imageLoader.displayImage(ude.getPhotoUser(), userPhoto, com.solrifen.njau.R.drawable.com_ic_defaultavatar_boy, options);
        	}else{
        		userPhoto.setImageResource(com.solrifen.njau.R.drawable.com_ic_defaultavatar_boy);
        	}
        }else if (ude.getCodeSex().equals("2")) {
        	userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.solrifen.njau.R.drawable.user_ic_girl, 0);
        	if(ude.getPhotoUser().length()>0){
        		imageLoader.displayImage(ude.getPhotoUser(), userPhoto, com.solrifen.njau.R.drawable.com_ic_defaultavatar_girl, options);
        	}else{
        		userPhoto.setImageResource(com.solrifen.njau.R.drawable.com_ic_defaultavatar_girl);
        	}
        }
        // Set after the branches, so the avatar background applies whatever codeSex holds.
        userPhoto.setBackgroundResource(com.solrifen.njau.R.drawable.dynamic_avatar_recommend_bg);

        // userInfoL is made visible unconditionally, whatever the entity holds.
        userInfoL.setVisibility(View.VISIBLE);
        if(ude.getIntroduce().length()>0){
        	userNoteText.setVisibility(View.VISIBLE);
        	userNoteText.setText(ude.getIntroduce());
        }else{
        	userNoteText.setVisibility(View.GONE);
        }
      
        /** 显示照片墙*/
        photoList = ude.getPhotoList();
        // A null or empty photo list hides the whole photo wall; otherwise an adapter is built on
        // this list and attached to the grid.
        if (photoList != null && photoList.size()>0) {
        	photoWallAdapter = new UserDetailPhotoWallAdapter(context, photoList, imageLoader, options);
        	photoWallGridView.setAdapter(photoWallAdapter);
        } else {
        	photoWall.setVisibility(View.GONE);
        }
        // The four counters are filled whether or not the photo wall is shown.
        guanzhuNo.setText(ude.getNumAttention());
        fensiNo.setText(ude.getNumFuns());
        tieziNo.setText(ude.getNumPost());
        quanziNo.setText(ude.getNumCircle());
        
        // A grade of "5" shows as "LV:5" on the user_bt_normal background; an empty grade hides
        // the level button.
        if(ude.getGrade().length()>0){
        	userLv.setVisibility(View.VISIBLE);
        	userLv.setBackgroundResource(com.solrifen.njau.R.drawable.user_bt_normal);
        	userLv.setText("LV:"+ude.getGrade());
        }else{
        	userLv.setVisibility(View.GONE);
        }

        /** 显示勋章*/
        addMedal(ude.getMedalList());
        
        /** 最近在线*/
        if("1".equals(ude.getIsOnline())) {
            // An isOnline of "1" shows the fixed text 在线; otherwise a non-empty onlineTimeStr is
            // shown. With neither, INVISIBLE hides the text but keeps its space in the layout,
            // unlike the GONE used elsewhere.
            onlineTime.setText("在线");
            onlineTime.setVisibility(View.VISIBLE);
        } else if(ude.getOnlineTimeStr().length()>0) {
            onlineTime.setText(ude.getOnlineTimeStr());
            onlineTime.setVisibility(View.VISIBLE);
        } else {
            onlineTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Public, so it can be called again with a list. Each case reads its entries from
     * ude.getMedalList(), and fillView passes that same list as medalList, so m counts the list
     * the cases index.
     */
    public void addMedal(List<MedalListEntity> medalList){
        /** 显示勋章*/
        if (medalList!=null&&medalList.size()>0){
            int m=0;
            // m is the list size capped at 7: nine medals give m = 7 and fill medal1 to medal7,
            // while three medals give m = 3 and fill medal1 to medal3.
            if (medalList.size()>=7){
                m=7;
            }else {
                m=medalList.size();
            }
            // Each case repeats the same per-slot step for one more slot than the case before it.
            // A slot whose URL is empty is hidden with GONE, and slots beyond m keep the state the
            // layout gave them.
            switch (m) {
                case 1:
                    if(ude.getMedalList().get(0).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(0).getUrl(), medal1,-1,options);
                    }else{
                        medal1.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if(ude.getMedalList().get(0).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(0).getUrl(), medal1,-1,options);
                    }else{
                        medal1.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(1).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(1).getUrl(), medal2,-1,options);
                    }else{
                        medal2.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if(ude.getMedalList().get(0).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(0).getUrl(), medal1,-1,options);
                    }else{
                        medal1.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(1).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(1).getUrl(), medal2,-1,options);
                    }else{
                        medal2.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(2).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(2).getUrl(), medal3,-1,options);
                    }else{
                        medal3.setVisibility(View.GONE);
                    }
                    break;

                case 4:
                    if(ude.getMedalList().get(0).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(0).getUrl(), medal1,-1,options);
                    }else{
                        medal1.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(1).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(1).getUrl(), medal2,-1,options);
                    }else{
                        medal2.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(2).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(2).getUrl(), medal3,-1,options);
                    }else{
                        medal3.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(3).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(3).getUrl(), medal4,-1,options);
                    }else{
                        medal4.setVisibility(View.GONE);
                    }
                    break;

                case 5:
                    if(ude.getMedalList().get(0).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(0).getUrl(), medal1,-1,options);
                    }else{
                        medal1.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(1).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(1).getUrl(), medal2,-1,options);
                    }else{
                        medal2.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(2).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(2).getUrl(), medal3,-1,options);
                    }else{
                        medal3.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(3).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(3).getUrl(), medal4,-1,options);
                    }else{
                        medal4.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(4).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(4).getUrl(), medal5,-1,options);
                    }else{
                        medal5.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    if(ude.getMedalList().get(0).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(0).getUrl(), medal1,-1,options);
                    }else{
                        medal1.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(1).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(1).getUrl(), medal2,-1,options);
                    }else{
                        medal2.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(2).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(2).getUrl(), medal3,-1,options);
                    }else{
                        medal3.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(3).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(3).getUrl(), medal4,-1,options);
                    }else{
                        medal4.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(4).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(4).getUrl(), medal5,-1,options);
                    }else{
                        medal5.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(5).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(5).getUrl(), medal6,-1,options);
                    }else{
                        medal6.setVisibility(View.GONE);
                    }
                    break;
                case 7:
                    if(ude.getMedalList().get(0).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(0).getUrl(), medal1,-1,options);
                    }else{
                        medal1.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(1).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(1).getUrl(), medal2,-1,options);
                    }else{
                        medal2.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(2).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(2).getUrl(), medal3,-1,options);
                    }else{
                        medal3.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(3).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(3).getUrl(), medal4,-1,options);
                    }else{
                        medal4.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(4).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(4).getUrl(), medal5,-1,options);
                    }else{
                        medal5.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(5).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(5).getUrl(), medal6,-1,options);
                    }else{
                        medal6.setVisibility(View.GONE);
                    }
                    if(ude.getMedalList().get(6).getUrl().length()>0){
                        imageLoader.displayImage(ude.getMedalList().get(6).getUrl(), medal7,-1,options);
                    }else{
                        medal7.setVisibility(View.GONE);
                    }
                    break;

            }
        }else{
            // A null or empty medal list hides the whole medal row.
            medalLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Each handler starts an activity and then casts context to Activity to set the transition
     * animation. This view must therefore be built with an Activity context; any other context
     * fails with ClassCastException after the new activity has already been started.
     */
    private void addListener() {
    	//设置监听事件
    	userName.setOnClickListener(new OnClickListener() {
			// Tapping the name or the userInfo button opens the same UserInfoHisActivity for this
			// entity's codeUser.
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoHisActivity.class);
				intent.putExtra("codeUser", ude.getCodeUser());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(2130968588, 2130968589);
			}
		});
    	
    	userInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoHisActivity.class);
				intent.putExtra("codeUser", ude.getCodeUser());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(2130968588, 2130968589);
			}
		});
    	
    	userPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i1 = new Intent(context, BackgroundGalleryActivity.class);
				// The large-photo screen receives getMaxPhotoUser as backgroundurl, not the URL
				// shown in the avatar, together with a detailsPhoto flag of 1; the URL is also
				// logged.
				i1.putExtra("backgroundurl", ude.getMaxPhotoUser());
				LogUtil.getLogger().d("ude.getMaxPhotoUser()="+ude.getMaxPhotoUser());
				i1.putExtra("detailsPhoto", 1);
				context.startActivity(i1);
				
				((Activity)context).overridePendingTransition(2130968588, 2130968589);
			}
		});
    	
        photoWallGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int point, long id) {
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putExtra("photoList", (Serializable) photoList);
                // Grid positions start at 0 but the gallery receives a one-based index, so the
                // first tile sends 1 and the fourth sends 4. The cast requires the list object to
                // be Serializable at runtime.
                intent.putExtra("index", point + 1);
                context.startActivity(intent);
                
                ((Activity)context).overridePendingTransition(2130968588, 2130968589);
            }
        });

        guanzhuL.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The guanzhu and fensi rows both open UserFansActivity and differ only in the
                // formWhere value, formDetailAttention versus formDetailFans.
                Intent intent=new Intent(context, UserFansActivity.class);
                intent.putExtra("formWhere", "formDetailAttention");
                intent.putExtra("codeUser", ude.getCodeUser());
                context.startActivity(intent);
                
                ((Activity)context).overridePendingTransition(2130968588, 2130968589);
            }
        });

        fensiL.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent(context, UserFansActivity.class);
                intent.putExtra("formWhere", "formDetailFans");
                intent.putExtra("codeUser", ude.getCodeUser());
                context.startActivity(intent);
                
                ((Activity)context).overridePendingTransition(2130968588, 2130968589);
            }
        });

        tieziL.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The tiezi row opens UserPostActivity with formWhere formDetailPost, while the
                // quanzi row below passes only codeUser to UserCircleActivity.
                Intent intent=new Intent(context, UserPostActivity.class);
                intent.putExtra("formWhere", "formDetailPost");
                intent.putExtra("codeUser", ude.getCodeUser());
                context.startActivity(intent);
                
                ((Activity)context).overridePendingTransition(2130968588, 2130968589);
            }
        });
        
        quanziL.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent(context, UserCircleActivity.class);
                intent.putExtra("codeUser", ude.getCodeUser());
                context.startActivity(intent);
                
                ((Activity)context).overridePendingTransition(2130968588, 2130968589);
            }
        });
        
    }

}
