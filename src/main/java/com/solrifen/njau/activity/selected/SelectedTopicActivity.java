/*
 * Shows one topic's detail screen, loaded from the server by the idSubject, source and idObject
 * extras, with comment paging, sharing and a favorite toggle. onCreate issues the detail request,
 * and onHttpRequestSuccess routes each response by comparing its url with the request paths stored
 * in fields. A successful detail response is parsed into selectedTopicEntity, and fillView then
 * builds the poster, the HTML and image content, the optional extra content, the linked-topic
 * list, the comments and the bottom buttons. The bound-account flags returned by the boundList
 * request decide whether sharing first launches an authorization screen, whose result comes back
 * through onActivityResult.
 */
package com.solrifen.njau.activity.selected;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.weibo.OAuthV2ImplicitGrantActivity;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.ActivitiesCommentActivity;
import com.solrifen.njau.activity.activities.ShareDynamicActivity;
import com.solrifen.njau.activity.entity.CommentEntity;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.activity.registerAndlogin.SinaAuthActivity;
import com.solrifen.njau.activity.selected.domain.SelectedTopicContent;
import com.solrifen.njau.activity.selected.domain.SelectedTopicEntity;
import com.solrifen.njau.activity.selected.domain.SelectedTopicMoreComment;
import com.solrifen.njau.activity.selected.domain.SelectedTopicWonderful;
import com.solrifen.njau.activity.selected.json.SelectedTopicJson;
import com.solrifen.njau.activity.selected.json.SelectedTopicMoreCommentJson;
import com.solrifen.njau.activity.usercenter.UserCollectSubjectActivity;
import com.solrifen.njau.common.activity.GalleryActivity;
import com.solrifen.njau.common.activity.RenrenAuthorizeActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CommentContentView;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on get(), imageLoader, options, roundOptions, getHttpCallback and onHttpRequestSuccess,
 * none of which are declared here, so they come from UMActivity or its ancestors.
 */
public class SelectedTopicActivity extends UMActivity{
	/**
	 * Per instance. Each getTopicData call overwrites it, and onHttpRequestSuccess routes a
	 * response here only when its url equals the latest value.
	 */
	private String GET_TOPIC_DATA = "";
	/**
	 * Holds the last requested comment page path so its response can be matched by equality; it
	 * stays empty until the first pull-up fetch.
	 */
	private String GET_TOPIC_MORE_COMMENT_DATA = "";
	/**
	 * Path of the latest favorite request, ending in action=1 to add or action=0 to remove.
	 */
	private String REQUEST_COLLECT_TOPIC_DETAILS = "";
	/**
	 * Static, so it is shared by every instance; onRestart reads it, resets it and reloads the
	 * details when it is true.
	 */
	public static boolean isRefreshAgain = false;
	private BaseApplication base;
	private LayoutInflater inflater;
	
	/**
	 * arrBottomBtn indexes follow findView: 0 opens the comment screen, 1 shares, 2 toggles the
	 * favorite; setBottomBtns switches on the same indexes.
	 */
	private Button titleLeftBtn, arrBottomBtn[];
	private TextView titleTV, moreContentBtn, commentNumberTV, tv;
	private ImageView posterIV;
	private LinearLayout posterLayout, contentLayout,contentLayout2, commentLayout, moreContentLayout, emptyContentLayout;
	private LinearLayout bottomLayout, ContentLayout;
	private RelativeLayout emptyLayout;
	private LinearLayout commentContentLayout;
	private PullToRefreshScrollView prScrollView;
    private SharedPreferences prefs;
	private SelectedTopicEntity selectedTopicEntity;
	/**
	 * stRecFlag lets only the first detail response after each request be handled. mcrFlag is
	 * never changed here, so more-comment responses are always processed.
	 */
	private boolean stRecFlag = true, mcrFlag = true;
	/**
	 * Default to "" so the detail URL never contains the text null.
	 */
	private String idSubject = "", source = "", idObject = "";
	private ArrayList<SelectedTopicContent> contentList = new ArrayList<SelectedTopicContent>();
	/**
	 * Images that have a large version, in display order, handed to the gallery as one list.
	 */
	private List<PhotoList> contentPhotoList;
	/**
	 * Maps each large-image URL to its 1-based position in contentPhotoList; for example the
	 * second such image maps to 2.
	 */
	private HashMap<String, Integer> photoIndexMap;
	/**
	 * Length of arrBottomBtn; it must match the three findViewById assignments in findView.
	 */
	private int bottomBtnNumber = 3;
	private ArrayList<CommentEntity> commentList;
	/**
	 * Server-supplied path of the next comment page; an empty value means there are no more pages.
	 */
	private String moreCommentNextPage = "";
	/**
	 * Built once on first use and then reused.
	 */
	private Dialog shareDialog = null;
	/**
	 * Bound-account flags: "1" means bound and any other value means not bound. Each boundList
	 * response refreshes them, and "0" makes the share buttons authorize first.
	 */
	private String renren = "0";
	private String sina = "0";
	private String tencent = "0";
	/**
	 * True while a Sina authorization started by toSinaShare is pending; while it is set,
	 * returning to the screen re-queries the bound list.
	 */
	boolean isSinas = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, which is why
		// this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectedtopic);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		base = (BaseApplication) getApplication();
		
		inflater = getLayoutInflater();
		// Must follow the prefs assignment, because the login check reads it.
		getBandList();
		Intent intent = getIntent();
		idSubject = intent.getStringExtra("idSubject") == null ? "" : intent.getStringExtra("idSubject");
		source = intent.getStringExtra("source") == null ? "" : intent.getStringExtra("source");
		idObject = intent.getStringExtra("idObject") == null ? "" : intent.getStringExtra("idObject");
		// The response handler uses views bound later by findView and fills them from the parsed
		// entity.
		getTopicData();
		LogUtil.getLogger().d("idSubject --> " + idSubject);
		findView();
	}

	/**
	 * 获取专题内容
	 */
	private void getTopicData(){
		base.showProgressDialog(this);
		// Stored so the response can be recognised. For example, idSubject "12" with empty source
		// and idObject gives "/sid/subjectService/vid/details?&idSubject=12&source=&idObject=".
		GET_TOPIC_DATA ="/sid/subjectService/vid/details?&idSubject=" + idSubject
				+"&source=" +source +"&idObject=" +idObject;
		get(GET_TOPIC_DATA);
	}
	
	private void getBandList(){
		// Only logged-in users query bound accounts; otherwise the flags keep their "0" defaults.
		if(ManyUtils.isLogin(prefs)){
			get("/sid/postService/vid/boundList");
		}
	}
	/**
	 * 获取更多评论
	 */
	private void getCommentMore(){
		// The server's next-page path is used as the request URL as it is, and it is stored so the
		// response reaches the more-comment branch.
		GET_TOPIC_MORE_COMMENT_DATA = moreCommentNextPage;
		get(GET_TOPIC_MORE_COMMENT_DATA);
	}
	
	/**
	 * 获取收藏数据
	 */
	private void getCollect(){
		// "0" means not favorited, so action=1 asks to add it; any other value, null included,
		// sends action=0.
		if("0".equals(selectedTopicEntity.getIsFavorite())){
			REQUEST_COLLECT_TOPIC_DETAILS ="/sid/subjectService/vid/favorite?idSubject=" + idSubject + "&action=1";
		}else{
			REQUEST_COLLECT_TOPIC_DETAILS ="/sid/subjectService/vid/favorite?idSubject=" + idSubject + "&action=0";
		}
		
		if(ManyUtils.isLogin(prefs)){
			base.showProgressDialog(this);
			get(REQUEST_COLLECT_TOPIC_DETAILS);
		}else{
			// When not logged in, the prepared path and this activity's HTTP callback are handed
			// to the login helper instead of being sent now.
			ManyUtils.toLoginActivity(null, this,SelectedTopicActivity.class,true,REQUEST_COLLECT_TOPIC_DETAILS,getHttpCallback());
		}
	}
	
	private void findView(){
		titleTV =  (TextView) findViewById(R.id.com_titlebar_title_tv);
		titleLeftBtn = (Button) findViewById(R.id.com_titlebar_left_btn);
		setTitleButton();
		
		prScrollView = (PullToRefreshScrollView) findViewById(R.id.subjet_scrollview);
		// Only pull-up is enabled, and it is used solely to page in comments.
		prScrollView.setMode(Mode.PULL_UP_TO_REFRESH);
		
		posterLayout = (LinearLayout) findViewById(R.id.selectedtopic_img_ll);
		posterIV = (ImageView) findViewById(R.id.selectedtopic_img);
		
		contentLayout = (LinearLayout) findViewById(R.id.content_ll);
		contentLayout2 = (LinearLayout) findViewById(R.id.content_ll2);
		moreContentLayout = (LinearLayout) findViewById(R.id.selectedtopic_morecontent_ll);
		moreContentBtn = (TextView) findViewById(R.id.selectedtopic_morecontent_tv);
		commentNumberTV = (TextView) findViewById(R.id.selectedtopic_comment_number_tv);
		commentLayout = (LinearLayout) findViewById(R.id.selectedtopic_comment);
		commentContentLayout = (LinearLayout) findViewById(R.id.selectedtopic_comment_content_ll);
		ContentLayout = (LinearLayout) findViewById(R.id.selectedtopic_content_ll);
		arrBottomBtn = new Button[bottomBtnNumber];
		arrBottomBtn[0] = (Button) findViewById(R.id.selectedtopic_bottom_letter_btn);
		arrBottomBtn[1] = (Button) findViewById(R.id.selectedtopic_bottom_share_btn);
		arrBottomBtn[2] = (Button) findViewById(R.id.selectedtopic_bottom_collect_btn);
		bottomLayout = (LinearLayout) findViewById(R.id.com_bottom_ll);
		emptyContentLayout = (LinearLayout) findViewById(R.id.selectedtopic_empty_ll);
		emptyLayout = (RelativeLayout) findViewById(R.id.selectedtopic_empty_layout);
		tv = (TextView) findViewById(R.id.com_footerview_refresh_tv);
	}
	
	private void setTitleButton(){
		titleLeftBtn.setBackgroundResource(R.drawable.com_ic_back);
		titleLeftBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setScrollView(){
		prScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			public void onRefresh( PullToRefreshBase<ScrollView> refreshView) {
				// Fetches when a next page exists; otherwise it ends the refresh at once so the
				// pull-up indicator does not stay spinning.
				if(moreCommentNextPage.length() > 0){
					getCommentMore();
				}else{
					prScrollView.onRefreshComplete();
				}
			}
		});
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (isRefreshAgain) {
			// stRecFlag is reset so the new detail response is handled and redrawn rather than
			// ignored.
			stRecFlag = true;
			isRefreshAgain = false;
			getTopicData();
		}
		LogUtil.getLogger()
				.d("------isSinas--onRestart-" + isSinas);
		// After a Sina authorization, re-query the bound accounts; the response finishes the share
		// if sina is now "1".
		if (isSinas)
			getBandList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.getLogger()
				.d("------isSinas--onResume-" + isSinas);
		// On returning, Android calls onRestart and then onResume, so with isSinas set the bound
		// list can be requested twice.
		if (isSinas)
			getBandList();
	}

	private void fillView(){
		// With no parsed entity nothing is drawn.
		if(selectedTopicEntity!=null){
			titleTV.setText(selectedTopicEntity.getSubjectTitle());
			
			String posterURL = selectedTopicEntity.getSubjectPoster();
			// The poster container is made visible only for a non-empty URL; otherwise its
			// visibility is left as it is.
			if(posterURL!=null&&!posterURL.equals("")){
				posterLayout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(posterURL, posterIV,-1, options);
			}
			// Order matters: content first, then the extra content, which also adds the linked
			// topics to contentLayout2, then comments and buttons.
			fillContentLayout();
			fillMoreContentLayout();
			fillCommentLayout();
			setBottomBtns();
			//判断收藏设置
			if("1".equals(selectedTopicEntity.getIsFavorite())){
				arrBottomBtn[2].setText("取消收藏");
				arrBottomBtn[2].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dynamic_ic_hadcollection_tab, 0, 0);
			}else{
				arrBottomBtn[2].setText("收藏");
				arrBottomBtn[2].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dynamic_ic_collection_tab, 0, 0);
			}
		}
		
	}
	
	private void fillContentLayout(){
		// Replaces the field with the entity's list; a null list leaves the layouts untouched.
		contentList=selectedTopicEntity.getContentList();
		if(contentList!=null){
			// Created on first fill and cleared on a reload, so photo indexes start again at 1.
			if(contentPhotoList == null){
				contentPhotoList = new ArrayList<PhotoList>();
				photoIndexMap = new HashMap<String, Integer>();
			}else{
				contentPhotoList.clear();
				photoIndexMap.clear();
			}
			// Both containers are emptied so a reload does not duplicate views.
			contentLayout.removeAllViews();
			//交互按钮布局和精华按钮布局
			contentLayout2.removeAllViews();
			int iLen= contentList.size();
			for(int i=0;i<iLen;i++){
				setContentValue(contentList.get(i),i);
			}
		}
	}
	
	private void fillMoreContentLayout(){
		final ArrayList<SelectedTopicContent> moreContentList=selectedTopicEntity.getMoreContentList();
		// With extra content, a button appears; tapping it hides the button and appends the extra
		// items, then the linked topics. Without extra content, the linked topics are added at
		// once.
		if(moreContentList!=null && moreContentList.size()>0){
			moreContentLayout.setVisibility(View.VISIBLE);
			moreContentBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					moreContentLayout.setVisibility(View.GONE);
					setMoreContentLayout(moreContentList);
					showWonderfulLayout();
				}
			});
		}else{
			moreContentLayout.setVisibility(View.GONE);
			showWonderfulLayout();
		}
	}
	
	/**
	 * Items are appended after the main content; photo indexes continue because the map is not
	 * cleared here.
	 */
	private void setMoreContentLayout(ArrayList<SelectedTopicContent> moreContentList){
		int iLen= moreContentList.size();
		for(int i=0;i<iLen;i++){
			setContentValue(moreContentList.get(i),i);
		}
	}
	/**
	 * 设置内容布局
	 * @param content
	 */
	private void setContentValue(SelectedTopicContent content,int i) {
		// Type "1" is HTML rendered in a WebView, type "2" is an image URL, and any other type
		// adds nothing.
		String type = content.getContentType();
		String value = content.getContentValue();
		final String maxURL = content.getMaxImgUrl();
		if("1".equals(type)){
				WebView webView = new WebView(this);	
				webView.setPadding(-20, 0, -20, 0);
				// A null base URL and null history URL are passed, so the HTML is loaded with no
				// base.
				webView.loadDataWithBaseURL(null, value,
						"text/html", "utf-8", null);
				contentLayout.addView(webView);
		}else if("2".equals(type)){
			if(value != null && !value.equals("")){
				// Only images with a large URL join the gallery list; the others are still shown,
				// but tapping them shows a toast.
				if(maxURL!=null&&maxURL.length()>0){
					PhotoList photo = new PhotoList();
					photo.setLargePhotoUrl(maxURL);
					photo.setPhotoId("");
					photo.setPhotoUrl(value);
					contentPhotoList.add(photo);
					// The index is the map size before the put plus one, so the first image gets 1
					// and the second 2; a repeated large URL keeps only its later index.
					photoIndexMap.put(maxURL, photoIndexMap.size()+1);
				}
				ImageView imgView = new ImageView(this);
				LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				imgView.setLayoutParams(lp);
				contentLayout.addView(imgView);
				imgView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(maxURL!=null&&maxURL.length()>0){
							Intent intent = new Intent();
							intent.setClass(SelectedTopicActivity.this, GalleryActivity.class);
							intent.putExtra("module", "post");
							intent.putExtra("index", photoIndexMap.get(maxURL));
							Bundle bd = new Bundle();
							// The cast is needed because putSerializable takes a Serializable; the
							// list is created as an ArrayList.
							bd.putSerializable("photoList", (Serializable) contentPhotoList);
							intent.putExtras(bd);
							startActivity(intent);
							SelectedTopicActivity.this.overridePendingTransition(R.anim.com_zoom_enter, R.anim.com_zoom_exit);
						}else{
							Constants.showShortToast(SelectedTopicActivity.this, "暂无大图");
						}
					}
				});
				// Shows the placeholder drawable while the image loads.
				imageLoader.displayImage(value, imgView,R.drawable.com_addpicture_big, options);
			}
		}
		
	}
	
	private void showWonderfulLayout(){
		// Each linked topic becomes a row that opens a new instance of this activity with only
		// idSubject, so source and idObject default to "".
		final ArrayList<SelectedTopicWonderful> wonderfulList=selectedTopicEntity.getWonderfulList();
		if(wonderfulList!=null && wonderfulList.size()>0){
			// Inflated with no parent and added to contentLayout2, which fillContentLayout clears
			// on reload.
			LinearLayout wonderfulLayout = (LinearLayout) inflater.inflate(R.layout.item_selectedtopic_wonderful, null);
			LinearLayout wonderfulContentLayout = (LinearLayout)wonderfulLayout.findViewById(R.id.selectedtopic_wonderful);
			int iLen = wonderfulList.size();
			for(int i = 0; i < iLen; i++){
				final SelectedTopicWonderful wonderful = wonderfulList.get(i);
				LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.item_selectedtopic_content, null);
				TextView itemTV = (TextView) itemLayout.findViewById(R.id.selectedtopic_content_item);
				itemTV.setText(wonderful.getTitleSubject());
				itemLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("idSubject", wonderful.getIdSubject());
						intent.setClass(SelectedTopicActivity.this, SelectedTopicActivity.class);
						startActivity(intent);
						SelectedTopicActivity.this.overridePendingTransition(R.anim.com_zoom_enter, R.anim.com_zoom_exit);
					}
				});
				wonderfulContentLayout.addView(itemLayout);
			}
			contentLayout2.addView(wonderfulLayout);
		}
	}
	
	private void fillCommentLayout(){
		commentList = selectedTopicEntity.getCommentList();
		// The pull-up listener is always attached so that the refresh animation can end.
		setScrollView();
		// The comment section is hidden when the list is null or empty.
		if(commentList!=null&&commentList.size()>0){
			commentLayout.setVisibility(View.VISIBLE);
			addCommentMessages();
		}else{
			commentLayout.setVisibility(View.GONE);
		}
	}
	
	private void addCommentMessages(){
		CommentContentView cce;
		// One shared set of params gives every divider full width and a height of one pixel.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		commentNumberTV.setText("评论（" + selectedTopicEntity.getNumComment() + "）");
		// The whole list is rebuilt from commentList each time, so a page of more comments redraws
		// every comment.
		commentContentLayout.removeAllViews();
		int iLen = commentList.size();
		for(int i=0;i<iLen;i++){
			cce = new CommentContentView(this, null,commentList.get(i),0,"/sid/subjectService/vid/comment",imageLoader, options,roundOptions,idSubject,true,prefs);
			commentContentLayout.addView(cce);
			// Dividers go only between items; for example 3 comments give 3 views and 2 dividers.
			if(i < commentList.size() - 1){
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(lp);
				iv.setBackgroundResource(R.drawable.com_splitline_long);
				commentContentLayout.addView(iv);
			}
		}
	}
	
	private void loadMoreComment(ArrayList<CommentEntity> moreCommentList){
		// An empty page changes nothing, though the caller has already stored the new next-page
		// path.
		if(moreCommentList!=null&&moreCommentList.size()>0){
			commentList.addAll(moreCommentList);
			addCommentMessages();
		}
	}
	
	private void setBottomBtns(){
		for(int i = 0; i < arrBottomBtn.length; i++){
			// A final copy of the loop index, so each listener keeps its own button number.
			final int index = i;
			arrBottomBtn[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent;
					switch (index) {
					case 0:
						intent = new Intent();
						intent.putExtra("idSubject", idSubject);
						intent.putExtra("idName", "idSelectedTopic");
						intent.putExtra("requestUrl", "/sid/subjectService/vid/comment");
						if(ManyUtils.isLogin(prefs)){
							intent.setClass(SelectedTopicActivity.this,ActivitiesCommentActivity.class);
							startActivity(intent);
						}else{
							// Not logged in: the same intent goes to the login helper with the
							// comment screen as its target.
							ManyUtils.toLoginActivity(intent, SelectedTopicActivity.this,ActivitiesCommentActivity.class);
						}
						// The transition is applied in both branches.
						SelectedTopicActivity.this.overridePendingTransition(R.anim.com_zoom_enter,R.anim.com_zoom_exit);
						break;
					case 1:
				        if(ManyUtils.isLogin(prefs)){
				        	createShareDialog();
				        }else{
				        	Intent mIntent = new Intent();
				        	// Request code 7 is handled in onActivityResult, which opens the share
				        	// dialog after a successful login.
				        	ManyUtils.toLoginActivityForReslut(mIntent, SelectedTopicActivity.this, SelectedTopicActivity.class, 7);
				        }
						break;
					case 2:
						getCollect();
						break;
					default:break;
					}
				}
			});
		}
	}
	
	/**
	 * 生成分享弹出框
	 */
	private void createShareDialog() {
		// The listeners read sina, renren and tencent when clicked, so later boundList updates
		// take effect on the reused dialog.
		if (shareDialog == null) {
			shareDialog = new Dialog(SelectedTopicActivity.this, R.style.dialog);
			View view = LayoutInflater.from(SelectedTopicActivity.this).inflate(R.layout.dialog_share, null);
			Button sinaBtn = (Button) view.findViewById(R.id.api_sina_share);
			sinaBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Unbound services authorize first. Share types are 1 for sina, 3 for renren
					// and 2 for tencent, and the authorization request codes are 45, 34 and 33.
					if(sina.equals("0")){
						toSinaShare();
					}else{
						sendShareMsg(1);
					}
					shareDialog.dismiss();
				}
			});
			Button renrenBtn = (Button) view.findViewById(R.id.api_renren_share);
			renrenBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(renren.equals("0")){
						Intent intent= new Intent();
						intent.putExtra("isAuth", false);
						intent.setClass(SelectedTopicActivity.this, RenrenAuthorizeActivity.class);
						SelectedTopicActivity.this.startActivityForResult(intent,34);
						SelectedTopicActivity.this.overridePendingTransition(R.anim.com_zoom_enter, R.anim.com_zoom_exit);
					}else
						sendShareMsg(3);
					shareDialog.dismiss();
				}
			});
			Button tencentBtn = (Button) view.findViewById(R.id.api_tencent_share);
			tencentBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(tencent.equals("0")){
						Intent intent= new Intent();
						intent.setClass(SelectedTopicActivity.this, OAuthV2ImplicitGrantActivity.class);
						SelectedTopicActivity.this.startActivityForResult(intent,33);
						SelectedTopicActivity.this.overridePendingTransition(R.anim.com_zoom_enter, R.anim.com_zoom_exit);
					}else
						sendShareMsg(2);
					shareDialog.dismiss();
				}
			});
			Button canceltBtn = (Button) view.findViewById(R.id.cancel_btn);
			canceltBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					shareDialog.dismiss();
				}
			});
			shareDialog.setContentView(view);
		}
		shareDialog.show();
	}
	
	public void sendShareMsg(int mType) {
		// Also reached from onActivityResult and from the boundList response, when the dialog has
		// already been dismissed.
		shareDialog.dismiss();
		Intent  intent = new Intent();
		intent.putExtra("idSubject", idSubject);
		intent.putExtra("type",mType);
		intent.putExtra("shareType", "subject");
		intent.putExtra("njaudynamic_details_content_falg", "");
		// If ShareDynamicActivity is already in the task, the activities above it are cleared and
		// it is brought to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		intent.setClass(this, ShareDynamicActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.com_zoom_enter, R.anim.com_zoom_exit);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 7 is login, 33 tencent, 34 renren and 45 sina; in each case the share is
		// sent only on RESULT_OK.
		switch (requestCode) {
		case 7://登录
			if(resultCode == RESULT_OK){
				createShareDialog();
			}
			break;
		case 33://腾讯
			if(resultCode == RESULT_OK){//成功
				 getBandList();
				 sendShareMsg(2);
			}
			break;
		case 34://人人
			if(resultCode == RESULT_OK){//成功
				getBandList();
				sendShareMsg(3);
			}
			break;
		case 45:// 新浪微博
			if (resultCode == RESULT_OK) {// 成功
				// Clearing isSinas first stops the following boundList response from sending a
				// second sina share.
				isSinas = false;
				getBandList();
				sendShareMsg(1);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onHttpRequestSuccess(Object obj, String url,String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// Routing is by equality with the latest stored paths, so a response for an earlier detail
		// path no longer matches here.
		if(url.equals(GET_TOPIC_DATA)){
			if(stRecFlag){
				if("1".equals(state)){
					SelectedTopicJson selectedTopicJson = new SelectedTopicJson();
					selectedTopicEntity= selectedTopicJson.parseJson(data);
					// The detail payload supplies the first next-comment-page path, which enables
					// pull-up paging.
					moreCommentNextPage=selectedTopicEntity.getNextCommentPage();
					fillView();
					ContentLayout.setVisibility(View.VISIBLE);
					emptyContentLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
				}else{
					bottomLayout.setVisibility(View.GONE);
					emptyContentLayout.setVisibility(View.VISIBLE);
					ContentLayout.setVisibility(View.GONE);
					// On failure, both the empty layout and the footer text retry the request with
					// stRecFlag set.
					emptyLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							stRecFlag = true;
							getTopicData();
						}
					});
					tv.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							stRecFlag = true;
							getTopicData();
						}
					});
				}
				// Set whether the response succeeded or failed, so later duplicate responses are
				// ignored until a retry.
				stRecFlag = false;
			}
			// The progress dialog is dismissed even when the response was ignored.
			base.dismissProgressDialog();
		}else if(url.equals("/sid/postService/vid/boundList")){
			if("1".equals(state)){
				try {
					JSONObject json = new JSONObject(data);
					// A missing or null key counts as "0", not bound.
					renren = json.isNull("renren")?"0":json.getString("renren");
					sina = json.isNull("sina")?"0":json.getString("sina");
					tencent = json.isNull("tencent")?"0":json.getString("tencent");
					// Finishes a pending sina share once the re-query shows the account is bound.
					if(sina.equals("1")&&isSinas){
						isSinas = false;
						sendShareMsg(1);
					}
				} catch (JSONException e) {
					// A parse failure leaves the previous flags unchanged.
					e.printStackTrace();
				}
			}
		}else if(url.equals(GET_TOPIC_MORE_COMMENT_DATA)){
			if(mcrFlag){
				if("1".equals(state)){
					SelectedTopicMoreCommentJson moreCommentJson = new SelectedTopicMoreCommentJson();
					SelectedTopicMoreComment moreComment = moreCommentJson.parseJson(data);
					// Stored before the comments are merged; an empty path stops further paging.
					moreCommentNextPage=moreComment.getNextPage();
					loadMoreComment(moreComment.getMoreCommentList());
				}else {
					CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 100);
				}
			}
			// The refresh animation is ended whatever the outcome.
			prScrollView.onRefreshComplete();
		}else if(url.equals(REQUEST_COLLECT_TOPIC_DETAILS)){
			// On success the local state is flipped without re-reading the server: the button,
			// isFavorite, Constants.COLLECT_NO (plus or minus one) and
			// UserCollectSubjectActivity.cancelCollect are all updated together.
			if("1".equals(state)){//更新
				if("1".equals(selectedTopicEntity.getIsFavorite())){
					arrBottomBtn[2].setText("收藏");
					arrBottomBtn[2].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dynamic_ic_collection_tab, 0, 0);
					selectedTopicEntity.setIsFavorite("0");
					Constants.COLLECT_NO--;
					UserCollectSubjectActivity.cancelCollect = true;
				}else{
					arrBottomBtn[2].setText("取消收藏");
					arrBottomBtn[2].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dynamic_ic_hadcollection_tab, 0, 0);
					selectedTopicEntity.setIsFavorite("1");
					Constants.COLLECT_NO++;
					UserCollectSubjectActivity.cancelCollect = false;
				}
				// The server message is shown only on success; on failure the progress dialog is
				// simply dismissed.
				CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 100);
			}
			LogUtil.getLogger().d("request back");
			base.dismissProgressDialog();
		}
	}
	private void toSinaShare() {
		Intent intent = new Intent();
		intent.putExtra("isAuth", true);
		// Set before launching, so onRestart and onResume re-query the bound list while the result
		// with request code 45 is pending.
		isSinas = true;
		intent.setClass(SelectedTopicActivity.this,
				SinaAuthActivity.class);		
		startActivityForResult(intent, 45);
		overridePendingTransition(R.anim.com_zoom_enter, R.anim.com_zoom_exit);
	}
}
