/*
 * Shows one post and its comments as the rows of a ListView. Row 0 is a header built from the
 * DynamicDetailsEntity: author, circle, title and body, up to three photos, entrants, a vote block
 * and media. Every later row is one comment from the entity's comment list. Most user actions are
 * handed back to the owning screen as Message codes on the supplied Handler: 118 to submit a vote,
 * 129 for an option toggle, 125 when a header photo loads, and 100 or 101 for a comment
 * long-press. The entity is shared state. Its comment list sets the row count, and the option
 * clicks in setVoteMsg write the selected flags that the vote button later reads. The adapter
 * never calls notifyDataSetChanged, so the caller must do so after addMoreComment or
 * removeComment.
 */
package com.solrifen.njau.activity.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.solrifen.njau.activity.entity.CommentEntity;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.activity.entity.PosterEntity;
import com.solrifen.njau.common.activity.GalleryActivity;
import com.solrifen.njau.common.widget.AudioView;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.common.widget.GroupHomeVisitorAdapter;
import com.solrifen.njau.common.widget.HorizontalListView;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.ExpressionUtil;
import com.solrifen.njau.util.ListViewTool;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.Time;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One header row followed by one row per comment. getView ignores convertView and inflates every
 * row afresh, so no state carries over between rows.
 */
public class DynamicDetailsAdapter extends BaseAdapter{
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * One-shot flags, one per header photo slot (b1 for the first photo, b2 the second, b3 the
	 * third). They make each slot send message 125 only on its first successful load during the
	 * adapter's lifetime, even though getView redraws the header many times.
	 */
	boolean b1=false,b3=false,b2=false;
	/**
	 * The post being shown, shared with the caller. Its comment list and vote entities are changed
	 * in place by the methods below.
	 */
	DynamicDetailsEntity dde;
	/**
	 * Cached copy dialog, built on the first CopyDialog call and reused after that.
	 */
	Dialog accuseDialog=null;
	ImageLoader imageLoader;
	DisplayImageOptions circularOptions;
	DisplayImageOptions options;
	DisplayImageOptions roundOptions;
	/**
	 * Receives every Message this adapter sends; the codes are listed in the overview.
	 */
	Handler mHandler;
	/**
	 * Supplied by the caller and attached unchanged to the header's join-circle button.
	 */
	OnClickListener joinCircelListener;
	/**
	 * Only used by ManyUtils.isLogin to decide between starting a screen directly and sending the
	 * user to login first.
	 */
	SharedPreferences prefs;
	/**
	 * Stores the caller's image loader, display options, handler and listener so that every row
	 * uses the same ones. The inflater is taken from the given context, which must be an Activity
	 * because click handlers cast it to call overridePendingTransition.
	 */
	public DynamicDetailsAdapter(Context c,DynamicDetailsEntity mdde,ImageLoader imageLoader,DisplayImageOptions circularOptions, DisplayImageOptions options,DisplayImageOptions roundOptions,Handler mHandler,OnClickListener joinCircelListener,SharedPreferences prefs){
		mContext = c;
		dde=mdde;
		this.imageLoader=imageLoader;
		this.circularOptions=circularOptions;
		this.options=options;
		this.roundOptions=roundOptions;
		this.mHandler=mHandler;
		this.joinCircelListener=joinCircelListener;
		this.prefs=prefs;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Adds one for the header row, so a post with 4 comments yields 5 rows. A post with a null
	 * comment list yields only the header.
	 */
	@Override
	public int getCount() {
		return dde.getLce()!=null?dde.getLce().size()+1:1;
	}

	/**
	 * Rows are looked up from dde directly inside getView, so this returns null for every
	 * position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	
	/**
	 * Replaces the whole comment list instead of appending to it, so the caller must pass the
	 * complete list it wants shown.
	 */
	public void addMoreComment(List<CommentEntity> lce){
		dde.setLce(lce);
	}
	/**
	 * Takes a list position, not a comment index, because row 0 is the header. For example,
	 * position 3 removes comment index 2. The delCommentIndex value sent by a comment long-press
	 * is in this same position form. If the position is past the end of the list, nothing is
	 * removed.
	 */
	public void removeComment(int position){
		if(dde.getLce().size()>position-1){
			dde.getLce().remove(position-1);
		}
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Builds the dialog lazily and returns the same instance on later calls. The shared two-button
	 * dialog layout is reused: four report buttons are hidden, leaving a copy button and a cancel
	 * button.
	 */
	public Dialog CopyDialog(final String copyText){
		if (accuseDialog == null) {
			accuseDialog = new Dialog(mContext,R.style.CommonDialog);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.mini_dialog_2_btn, null);
			Button setBackgroundBtn = (Button) view.findViewById(R.id.set_background_btn);
			setBackgroundBtn.setVisibility(View.GONE);
			Button violateLawBtn = (Button) view.findViewById(R.id.group_alishow_photo_btn);
			violateLawBtn.setVisibility(View.GONE);
			Button wantonADBtn = (Button) view.findViewById(R.id.wanton_ad_btn);
			wantonADBtn.setVisibility(View.GONE);
			Button wantonPhotoBtn = (Button) view.findViewById(R.id.wanton_porn_photo_btn);
			wantonPhotoBtn.setVisibility(View.GONE);
			Button othertBtn = (Button) view.findViewById(R.id.other_btn);
			othertBtn.setText("复制帖子");
			othertBtn.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// Uses the old android.text.ClipboardManager API, hence the deprecation
					// suppression.
					ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(copyText);
					CustomToast.ShowToast(mContext, "已复制到剪切板", Gravity.BOTTOM, 0, 62);
					accuseDialog.dismiss();
				}
			});
			Button canceltBtn = (Button) view.findViewById(R.id.cancel_btn);
			canceltBtn.setText("取消");
			canceltBtn.setOnClickListener(new OnClickListener() {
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
	 * Chooses the row type by position. Position 0 fills the post header and attaches its click
	 * handlers; any other position fills the comment at position − 1.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(position==0){
			final ContentHolder cHolder;
				cHolder = new ContentHolder();
				convertView = mInflater.inflate(R.layout.dynamic_details_listheader, null);
				cHolder.userHeadImage=(ImageView)convertView.findViewById(R.id.user_head_img);
				cHolder.userHeadV=(ImageView)convertView.findViewById(R.id.user_head_v);
				cHolder.userNameText=(TextView)convertView.findViewById(R.id.user_left_nickname);
				cHolder.userSchool=(TextView)convertView.findViewById(R.id.user_left_college);
				cHolder.circleName=(Button)convertView.findViewById(R.id.circle_name);
				cHolder.circleJoin=(Button)convertView.findViewById(R.id.circle_join);
				cHolder.circleLayout=(RelativeLayout)convertView.findViewById(R.id.circle_layout);
				cHolder.joinTimeText=(TextView)convertView.findViewById(R.id.footprint_time);
				cHolder.dynamicSrcText=(ImageView)convertView.findViewById(R.id.dynamic_detail_src_text);
				cHolder.locationText=(TextView)convertView.findViewById(R.id.dynamic_detail_loca_text);
				cHolder.messageTitleText=(TextView) convertView.findViewById(R.id.dynamic_detail_title_text);
				cHolder.messageContentText=(TextView) convertView.findViewById(R.id.dynamic_detail_content_text);
				cHolder.messagePhotoImage=(ImageView)convertView.findViewById(R.id.dynamic_detail_img);
				cHolder.messagePhotoImage2=(ImageView)convertView.findViewById(R.id.dynamic_detail_img2);
				cHolder.messagePhotoImage3=(ImageView)convertView.findViewById(R.id.dynamic_detail_img3);
				cHolder.progressBar1=(ProgressBar)convertView.findViewById(R.id.detail_pgb2);
				cHolder.progressBar2=(ProgressBar)convertView.findViewById(R.id.detail_pgb3);
				cHolder.progressBar3=(ProgressBar)convertView.findViewById(R.id.detail_pgb4);
				cHolder.voteBtn=(Button)convertView.findViewById(R.id.dynamic_detail_vote_btn);
				cHolder.gifImage=(ImageView)convertView.findViewById(R.id.gif_icon);
				cHolder.gifImage2=(ImageView)convertView.findViewById(R.id.gif_icon2);
				cHolder.gifImage3=(ImageView)convertView.findViewById(R.id.gif_icon3);
				
				cHolder.dynamicCommendCountText=(TextView)convertView.findViewById(R.id.dynamic_detail_commend_count);
				cHolder.dynamicCommendLayout=(LinearLayout)convertView.findViewById(R.id.linearLayout3);
				cHolder.photoLayout=(LinearLayout)convertView.findViewById(R.id.dynamic_listitem_photo_layout);
				cHolder.audioLayout=(LinearLayout)convertView.findViewById(R.id.dynamic_detail_audio_layout);
				cHolder.voteLayout=(LinearLayout)convertView.findViewById(R.id.linearLayout33);
				cHolder.entrantText=(TextView)convertView.findViewById(R.id.visitor_title);
				cHolder.spline=(TextView)convertView.findViewById(R.id.dynamic_details_spline);
				cHolder.voteTitle=(TextView)convertView.findViewById(R.id.dynamic_vote_title);
				cHolder.commendDetailsText=(TextView)convertView.findViewById(R.id.dynamic_commend_details);
				cHolder.voteLayoutContent=(LinearLayout)convertView.findViewById(R.id.dynamic_detail_vote_content);
				cHolder.locationImage=(ImageView)convertView.findViewById(R.id.dynamic_detail_loca_image);
				cHolder.circleText=(TextView) convertView.findViewById(R.id.dynamic_circle_text);
				cHolder.gradeText = (TextView) convertView.findViewById(R.id.user_left_gradle);
				cHolder.iconProduct=(ImageView) convertView.findViewById(R.id.dynamic_product_mark);
				cHolder.hListView=(HorizontalListView) convertView.findViewById(R.id.visitor_photos);
				cHolder.hListView_empty=(TextView) convertView.findViewById(R.id.empty_view);
				
				// Selectable text exists only from API 11 on, so older devices skip this call.
				if(android.os.Build.VERSION.SDK_INT>=11){
					cHolder.messageTitleText.setTextIsSelectable(true);
					cHolder.messageContentText.setTextIsSelectable(true);
				}
				// Returns false so the long press is not consumed and the text view's own
				// selection handling still runs alongside the copy dialog.
				cHolder.messageContentText.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						CopyDialog(cHolder.messageContentText.getText().toString()).show();
						return false;
					}
				});
				cHolder.userHeadImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Any exception thrown while opening the author's profile is printed and
						// swallowed, so a bad creator code cannot crash the list.
						try {
							DynamicUtil.startActivity(mContext, dde.getCodeCreator());
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
				});
				// The three photo views pass 1, 2 or 3 as the position of the tapped photo within
				// the post.
				cHolder.messagePhotoImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DynamicUtil.startPhotoActivity(mContext, dde.getIdPost(), 1);
					}
				});
				cHolder.messagePhotoImage2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DynamicUtil.startPhotoActivity(mContext, dde.getIdPost(), 2);
					}
				});
				cHolder.messagePhotoImage3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DynamicUtil.startPhotoActivity(mContext, dde.getIdPost(), 3);
					}
				});
				cHolder.circleJoin.setOnClickListener(joinCircelListener);
				// Joins the ids of all selected options into a comma list. For example, with
				// options 7 and 9 selected in a multi-choice vote the result is "7,9". For vote
				// type "1" the loop stops at the first selected option. If nothing is selected, an
				// empty string is sent under code 118.
				cHolder.voteBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String idVoteItem="";
						for(int i=0,size=dde.getLve().size();i<size;i++){
							if(dde.getLve().get(i).isSelected()){
								if(idVoteItem.length()>0){
									idVoteItem+=","+dde.getLve().get(i).getIdVoteItem();
								}else{
									idVoteItem=dde.getLve().get(i).getIdVoteItem();
								}
								if("1".equals(dde.getVoteType())){
									break;
								}
							}
						}
						Message msg = new Message();
						msg.what = 118;
						Bundle b = new Bundle();
						b.putString("idVoteItem", idVoteItem);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				});
				cHolder.locationText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The map screen opens only when both coordinates are non-empty strings;
						// otherwise the tap does nothing.
						if(dde.getLatitude().length()>0&&dde.getLongitude().length()>0){
							Intent intent = new Intent();
							intent.putExtra("lat", dde.getLatitude());
							intent.putExtra("lon", dde.getLongitude());
							intent.putExtra("title", dde.getNameLocation());
							intent.setClass(mContext, LocationOverlay.class);
							mContext.startActivity(intent);
						}
					}
				});
			
			cHolder.gradeText.setText(dde.getGrade());
			// Sex code "2" picks the girl default avatar. Any other value picks the boy default.
			// The default is used as the loading placeholder when an icon URL exists and as the
			// final image when it does not.
			if(dde.getCodeSex().equals("2")){
				if(dde.getIconCreator().length()>0){
					imageLoader.displayImage(dde.getIconCreator(), cHolder.userHeadImage, R.drawable.com_ic_defaultavatar_girl_2, circularOptions);
				}else{
					cHolder.userHeadImage.setImageResource(R.drawable.com_ic_defaultavatar_girl_2);
				}
			}else {
				if(dde.getIconCreator().length()>0){
					imageLoader.displayImage(dde.getIconCreator(), cHolder.userHeadImage, R.drawable.com_ic_defaultavatar_boy_2, circularOptions);
				}else{
					cHolder.userHeadImage.setImageResource(R.drawable.com_ic_defaultavatar_boy_2);
				}
			}
			// INVISIBLE rather than GONE keeps the badge's space, so the header layout does not
			// shift between certified and uncertified authors.
			if(dde.getUserCertifyUrl().length()>0){
				cHolder.userHeadV.setVisibility(View.VISIBLE);
				imageLoader.displayImage(dde.getUserCertifyUrl(), cHolder.userHeadV,-1,options);
			}else{
				cHolder.userHeadV.setVisibility(View.INVISIBLE);
			}
			cHolder.userNameText.setText(dde.getNameCreator());
			cHolder.userSchool.setText(dde.getNameDepartment());
			cHolder.joinTimeText.setText(Time.compareTime(dde.getTimestamp()));
			// Only the three exact source labels map to an icon. Any other value hides the source
			// view.
			String source=dde.getSource();
			if("Android客户端".equals(source)){
				cHolder.dynamicSrcText.setImageResource(R.drawable.circle_ic_android);
			}else if("iPhone客户端".equals(source)){
				cHolder.dynamicSrcText.setImageResource(R.drawable.circle_ic_apple);
			}else if("网页版".equals(source)){
				cHolder.dynamicSrcText.setImageResource(R.drawable.circle_ic_earth);
			}else{
				cHolder.dynamicSrcText.setVisibility(View.GONE);
			}
			
			if(dde.getIconProduct().length()>0){
				imageLoader.displayImage(dde.getIconProduct(),cHolder.iconProduct,-1,options);
				cHolder.iconProduct.setVisibility(View.GONE);
			}else{
				cHolder.iconProduct.setVisibility(View.GONE);
			}
			// The join button's label depends on the isJoin code: "0" shows a grey, unclickable
			// joined state; "1" or "3" invites joining; "2" shows the request as under review; any
			// other value hides the button. With no circle name, the whole circle block is hidden.
			if(dde.getNameCircle().length()>0){
				cHolder.circleName.setText(dde.getNameCircle());
				String isJoin=dde.getIsJoin();
				if("0".equals(isJoin)){
					cHolder.circleJoin.setText("已加入");
					cHolder.circleJoin.setTextColor(mContext.getResources().getColor(R.color.gray_word));
					cHolder.circleJoin.setBackgroundResource(R.drawable.dynamic_bt_join_no);
					cHolder.circleJoin.setClickable(false);
				}else if("1".equals(isJoin)||"3".equals(isJoin)){
					cHolder.circleJoin.setText("立即加入");
				}else if("2".equals(isJoin)){
					cHolder.circleJoin.setText("审核中");
				}else{
					cHolder.circleJoin.setVisibility(View.GONE);
				}
				cHolder.circleLayout.setVisibility(View.VISIBLE);
			}else{
				cHolder.circleLayout.setVisibility(View.GONE);
			}
			// The circle name and the surrounding circle layout both log the same analytics event
			// and open the same circle.
			cHolder.circleName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(mContext, "DynamicDetailToCircle");
					DynamicUtil.startCircleActivity(mContext, dde.getIdCircle());
				}
			});
			cHolder.circleLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(mContext, "DynamicDetailToCircle");
					DynamicUtil.startCircleActivity(mContext, dde.getIdCircle());
				}
			});
			cHolder.locationText.setText(dde.getNameLocation());
			// This check is null-safe, but setText above has already been given the name, so an
			// empty name leaves a blank location line with its icon hidden.
			if(dde.getNameLocation()==null||dde.getNameLocation().length()==0){
				cHolder.locationImage.setVisibility(View.INVISIBLE);
			}else{
				cHolder.locationImage.setVisibility(View.VISIBLE);
			}
			if(dde.getTitlePost().length()>0){
				SpannableString spannable = new SpannableString(dde.getTitlePost());
				// Bracketed tags of one to four CJK characters, letters or digits, such as a
				// four-character tag in square brackets, are replaced by emoticon images through
				// ExpressionUtil before the title is shown.
				spannable = ExpressionUtil.decorateFaceInStr(spannable,ExpressionUtil.getStartAndEndIndex(dde.getTitlePost(), Pattern.compile("\\[[\u4e00-\u9fa5a-zA-Z0-9]{1,4}\\]")), mContext.getResources(),mContext);
				cHolder.messageTitleText.setText(spannable);
				cHolder.messageTitleText.setVisibility(View.VISIBLE);
			}else{
				cHolder.messageTitleText.setVisibility(View.GONE);
			}
			if(dde.getContentPost().length()>0){
				// The body is given its @-mention and link highlighting first, and addLinks then
				// makes those spans clickable.
				cHolder.messageContentText.setText(ListViewTool.getJustHighLightLinks(mContext, dde.getContentPost(),dde.getAtList(),true));
				ListViewTool.addLinks(mContext,cHolder.messageContentText,dde.getAtList(),true);
				cHolder.messageContentText.setVisibility(View.VISIBLE);
			}else{
				cHolder.messageContentText.setVisibility(View.GONE);
			}
			
			// All three photo slots start hidden. The switch then reveals slots by falling through
			// without break: case 3 shows slot 3, then falls into case 2 and case 1. A post with 2
			// photos therefore shows slots 2 and 1. Only sizes 1 to 3 match a case.
			if(dde.getLpe()!=null&&dde.getLpe().size()>0){
				cHolder.messagePhotoImage3.setVisibility(View.GONE);
				cHolder.messagePhotoImage2.setVisibility(View.GONE);
				cHolder.messagePhotoImage.setVisibility(View.GONE);
				switch(dde.getLpe().size()){
				case 3:
					//第三张图片
					cHolder.messagePhotoImage3.setVisibility(View.VISIBLE);
					if(dde.getLpe().get(2).getPosterMidURI().length()>0){
						// In the loading callbacks, the progress bar is hidden on any finish, the
						// image fades in on success, a GIF badge is shown for GIF URLs, and
						// message 125 is sent once while b3 is still false.
						imageLoader.displayImage(dde.getLpe().get(2).getPosterMidURI(), cHolder.messagePhotoImage3,R.drawable.com_addpicture_big,options,new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								cHolder.progressBar3.setVisibility(View.GONE);
								Animation ani = AnimationUtils.loadAnimation(mContext,R.anim.anime_alpha);
								cHolder.messagePhotoImage3.setAnimation(ani);
								ani.start();
								if(ManyUtils.isGif(dde.getLpe().get(2).getPosterMidURI())){
									cHolder.gifImage3.setVisibility(View.VISIBLE);
								}
								LogUtil.getLogger().d("------2-----onLoadingComplete--------");
								if(!b3){
									b3=true;
									Message msg=new Message();
									msg.what=125;
									mHandler.sendMessage(msg);
								}
							}
			   			    public void onLoadingStarted(String imageUri,View view) {
			   			    	cHolder.progressBar3.setVisibility(View.VISIBLE);
			   			    }
			   			    public void onLoadingFailed(String imageUri,View view,FailReason failReason) {
			   			    	cHolder.progressBar3.setVisibility(View.GONE);
			   			    }
			   			    @Override
			   			    public void onLoadingCancelled(String imageUri, View view) {
			   			    	cHolder.progressBar3.setVisibility(View.GONE);
			   			    }
						});
					}
				case 2:
					//第二张图片
					cHolder.messagePhotoImage2.setVisibility(View.VISIBLE);
					// Same callback pattern for the second photo, guarded by b2.
					if(dde.getLpe().get(1).getPosterMidURI().length()>0){
						imageLoader.displayImage(dde.getLpe().get(1).getPosterMidURI(), cHolder.messagePhotoImage2,R.drawable.com_addpicture_big,options,new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								cHolder.progressBar2.setVisibility(View.GONE);
								Animation ani = AnimationUtils.loadAnimation(mContext,R.anim.anime_alpha);
								cHolder.messagePhotoImage2.setAnimation(ani);
								ani.start();
								if(ManyUtils.isGif(dde.getLpe().get(1).getPosterMidURI())){
									cHolder.gifImage2.setVisibility(View.VISIBLE);
								}
								LogUtil.getLogger().d("------1-----onLoadingComplete--------");
								if(!b2){
									b2=true;
									Message msg=new Message();
									msg.what=125;
									mHandler.sendMessage(msg);
								}
							}
			   			    public void onLoadingStarted(String imageUri,View view) {
			   			    	cHolder.progressBar2.setVisibility(View.VISIBLE);
			   			    }
			   			    public void onLoadingFailed(String imageUri,View view,FailReason failReason) {
			   			    	cHolder.progressBar2.setVisibility(View.GONE);
			   			    }
			   			    @Override
			   			    public void onLoadingCancelled(String imageUri, View view) {
			   			    	cHolder.progressBar2.setVisibility(View.GONE);
			   			    }
						});
					}
				case 1:
					//第一张图片
					cHolder.messagePhotoImage.setVisibility(View.VISIBLE);
					// Same callback pattern for the first photo, guarded by b1.
					if(dde.getLpe().get(0).getPosterMidURI().length()>0){
						imageLoader.displayImage(dde.getLpe().get(0).getPosterMidURI(), cHolder.messagePhotoImage,R.drawable.com_addpicture_big,options,new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								cHolder.progressBar1.setVisibility(View.GONE);
								Animation ani = AnimationUtils.loadAnimation(mContext,R.anim.anime_alpha);
								cHolder.messagePhotoImage.setAnimation(ani);
								ani.start();
								if(ManyUtils.isGif(dde.getLpe().get(0).getPosterMidURI())){
									cHolder.gifImage.setVisibility(View.VISIBLE);
								}
								LogUtil.getLogger().d("------0-----onLoadingComplete--------");
								if(!b1){
									b1=true;
									Message msg=new Message();
									msg.what=125;
									mHandler.sendMessage(msg);
								}
							}
			   			    public void onLoadingStarted(String imageUri,View view) {
			   			    	cHolder.progressBar1.setVisibility(View.VISIBLE);
			   			    }
			   			    public void onLoadingFailed(String imageUri,View view,FailReason failReason) {
			   			    	cHolder.progressBar1.setVisibility(View.GONE);
			   			    }
			   			    @Override
			   			    public void onLoadingCancelled(String imageUri, View view) {
			   			    	cHolder.progressBar1.setVisibility(View.GONE);
			   			    }
						});
					}
					break;
				}
				cHolder.photoLayout.setVisibility(View.VISIBLE);
			}else{
				cHolder.photoLayout.setVisibility(View.GONE);
			}
			// The entrant strip appears only for post type "2" with at least one entrant. A tapped
			// cell with a user id opens that profile. A cell without an id opens the full entrant
			// list from getMoreJoin, going through login first if needed.
			if(dde.getLue().size()>0&&"2".equals(dde.getTypePost())){
				cHolder.entrantText.setVisibility(View.VISIBLE);
				cHolder.hListView.setVisibility(View.VISIBLE);
				cHolder.spline.setVisibility(View.GONE);
				cHolder.hListView_empty.setVisibility(View.GONE);
				final GroupHomeVisitorAdapter visitorAdapter=new GroupHomeVisitorAdapter(mContext,dde.getLue(),imageLoader,options,roundOptions);
				cHolder.hListView.setAdapter(visitorAdapter);
				cHolder.hListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						String codeUser=visitorAdapter.getVisitorId(arg2);
						if(codeUser.length()>0){
							DynamicUtil.startActivity(mContext,codeUser);
						}else{
							Intent intent=new Intent(mContext, DynamicEntrantActivity.class);
							intent.putExtra("requestUrl", dde.getMoreJoin());
							if(ManyUtils.isLogin(prefs)){
								mContext.startActivity(intent);
							}else{
								ManyUtils.toLoginActivity(intent, mContext,DynamicEntrantActivity.class);
							}
						}
					}
				});
			}else{
				cHolder.entrantText.setVisibility(View.GONE);
				cHolder.hListView.setVisibility(View.GONE);
				// This choice does not last: the comment-list check just below always sets the
				// final visibility of the same empty view. For example, a type "2" post with no
				// entrants but 3 comments ends with the empty view hidden.
				if("2".equals(dde.getTypePost())){
					cHolder.hListView_empty.setVisibility(View.VISIBLE);
				}else{
					cHolder.hListView_empty.setVisibility(View.GONE);
				}
				cHolder.spline.setVisibility(View.GONE);
			}
			if(dde.getLce()!=null&&dde.getLce().size()>0){
				cHolder.hListView_empty.setVisibility(View.GONE);
			}else{
				cHolder.hListView_empty.setVisibility(View.VISIBLE);
			}
			
			if(dde.getLve()!=null&&dde.getLve().size()>0){
				cHolder.voteLayout.setVisibility(View.VISIBLE);
			}else{
				cHolder.voteLayout.setVisibility(View.GONE);
			}
			// Any one of audio, video or attachment is enough to show the media row. It is cleared
			// before a new AudioView is added, so a repeated draw never stacks two players.
			if(ManyUtils.isNotEmpty(dde.getAudioPost())||ManyUtils.isNotEmpty(dde.getVideoName())||ManyUtils.isNotEmpty(dde.getAttachName())){
				cHolder.audioLayout.removeAllViews();
				AudioView audioView=new AudioView(mContext, null, dde.getAudioPost(), dde.getAudioTime(), dde.getVideoName(),dde.getVideoUrl(),dde.getAttachName(), true);
				cHolder.audioLayout.addView(audioView);
				cHolder.audioLayout.setVisibility(View.VISIBLE);
			}else{
				cHolder.audioLayout.setVisibility(View.GONE);
			}
			final int commendSize=dde.getLce()!=null?dde.getLce().size():0;
			if(dde.getLce()!=null&&commendSize>0){
				// The heading shows the server's comment count from getCountComments, not the
				// number of comments loaded, so "评论（30）" can appear over 10 loaded rows.
				cHolder.dynamicCommendCountText.setText("评论（"+dde.getCountComments()+"）");
				cHolder.commendDetailsText.setVisibility(View.VISIBLE);
			}else{
				cHolder.dynamicCommendLayout.setVisibility(View.GONE);
			}
			// A stored vote means the user has already voted. The submit button is hidden, the
			// chosen option titles are listed, and the options are redrawn without check buttons.
			// Otherwise the options are drawn with check buttons and the submit button is shown.
			if(dde.getMyVoteItem()!=null&&dde.getMyVoteItem().length()>0){
				String mVoteTitle = "";
				cHolder.voteBtn.setVisibility(View.GONE);
				cHolder.voteTitle.setVisibility(View.VISIBLE);
				for(int i=0,size=dde.getLve().size();i<size;i++){
					// Each option id is matched whole against the comma-separated stored vote text.
					// Matching titles are joined with "、".
					if((","+dde.getMyVoteItem()+",").indexOf(","+dde.getLve().get(i).getIdVoteItem()+",")!=-1){
						if(mVoteTitle.length()>0){
							mVoteTitle+="、"+dde.getLve().get(i).getVoteItem();
						}else{
							mVoteTitle=dde.getLve().get(i).getVoteItem();
						}
					}
				}
				cHolder.voteTitle.setText("您投给了\""+mVoteTitle+"\"");
				setVoteMsg(dde.getLve(),false,cHolder.voteLayoutContent);
			}else{
				setVoteMsg(dde.getLve(),true,cHolder.voteLayoutContent);
				cHolder.voteBtn.setVisibility(View.VISIBLE);
				cHolder.voteTitle.setVisibility(View.GONE);
			}
			// This circle text gets its click handler only when the post has a circle name;
			// otherwise it keeps no handler.
			if(dde.getNameCircle().length()>0){
				cHolder.circleText.setText(dde.getNameCircle());
				cHolder.circleText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MobclickAgent.onEvent(mContext, "DynamicDetailToCircle");
						DynamicUtil.startCircleActivity(mContext, dde.getIdCircle());
					}
				});
			}
		}else{
			LogUtil.getLogger().d("-position=="+position);
			// Keeps the list position, not the comment index, so the long-press message carries
			// the value that removeComment expects.
			final int index=position;
			final CommentHolder mHolder;
				mHolder = new CommentHolder();
				convertView = mInflater.inflate(R.layout.dynamic_comment_item, null);
				mHolder.userHeadImage = (ImageView) convertView.findViewById(R.id.user_icon);
				mHolder.userV = (ImageView) convertView.findViewById(R.id.user_v_icon);
				mHolder.userNameText = (TextView) convertView.findViewById(R.id.user_nickname_text);
				mHolder.userSchoolText = (TextView) convertView.findViewById(R.id.user_college_text);
				mHolder.joinTimeText = (TextView) convertView.findViewById(R.id.join_time_text);
				mHolder.messageContentText = (TextView) convertView.findViewById(R.id.dynamic_item_details_left_tip);
				if(android.os.Build.VERSION.SDK_INT>10){
					mHolder.messageContentText.setTextIsSelectable(true);
				}
				mHolder.splitlineTop = (TextView) convertView.findViewById(R.id.split_line);
				mHolder.messagePhotoImage = (ImageView) convertView.findViewById(R.id.recommend_icon);
				mHolder.photoCountText=(TextView) convertView.findViewById(R.id.photo_count_text);
				// The photo count and the audio row start hidden. The audio row is shown again
				// below only when the comment has audio.
				mHolder.photoCountText.setVisibility(View.GONE);
				mHolder.progressBar=(ProgressBar)convertView.findViewById(R.id.img_progress_bar);
				mHolder.commendBtn=(Button)convertView.findViewById(R.id.dynamic_comment_item_commend);
				mHolder.commendDelBtn=(Button)convertView.findViewById(R.id.dynamic_comment_item_commend_del);
				mHolder.audioLayout=(LinearLayout)convertView.findViewById(R.id.dynamic_comment_item_audio_layout);
				mHolder.audioLayout.setVisibility(View.GONE);
				mHolder.gradeText = (TextView) convertView.findViewById(R.id.user_left_gradle);
				convertView.setTag(mHolder);
			// The first comment row (position 1) hides its top divider, because it sits directly
			// under the header.
			if(position==1){
				mHolder.splitlineTop.setVisibility(View.GONE);
			}else{
				mHolder.splitlineTop.setVisibility(View.VISIBLE);
			}
			// Comment rows are offset by one, so position 1 reads comment index 0.
			final CommentEntity cEntity =dde.getLce().get(position-1);
			if(cEntity.getGrade() != null){
				mHolder.gradeText.setText(cEntity.getGrade());
			}
			if(cEntity.getNameDepartment().length()>0){
				mHolder.userSchoolText.setText(cEntity.getNameDepartment());
				mHolder.userSchoolText.setVisibility(View.VISIBLE);
			}else{
				mHolder.userSchoolText.setVisibility(View.GONE);
			}
			if(cEntity.getCodeSex().equals("2")){
				if(cEntity.getIconUser().length()>0){
					imageLoader.displayImage(cEntity.getIconUser(), mHolder.userHeadImage, R.drawable.com_ic_defaultavatar_girl, roundOptions);
				}else{
					mHolder.userHeadImage.setImageResource(R.drawable.com_ic_defaultavatar_girl);
				}
			}else {
				if(cEntity.getIconUser().length()>0){
					imageLoader.displayImage(cEntity.getIconUser(), mHolder.userHeadImage, R.drawable.com_ic_defaultavatar_boy, roundOptions);
				}else{
					mHolder.userHeadImage.setImageResource(R.drawable.com_ic_defaultavatar_boy);
				}
			}
			System.out.println("-cEntity.getUserCertifyUrl()="+cEntity.getUserCertifyUrl());
			if(cEntity.getUserCertifyUrl().length()>0){
				mHolder.userV.setVisibility(View.VISIBLE);
				imageLoader.displayImage(cEntity.getUserCertifyUrl(), mHolder.userV,-1,options);
			}else{
				mHolder.userV.setVisibility(View.INVISIBLE);
			}
			if(cEntity.getNameUser()!=null){
				mHolder.userNameText.setText(cEntity.getNameUser());
			}
			if(cEntity.getTimestamp()!=null){
				mHolder.joinTimeText.setText(Time.compareTime(cEntity.getTimestamp()));
			}
			// A reply is prefixed with "回复  name : " before mention highlighting, and so the
			// prefix is highlighted and linked together with the comment text.
			if(cEntity.getReplyNameUser().length()>0){
				String idCommentStr="";
				if(cEntity.getReplyNameUser()!=null&&cEntity.getReplyNameUser().length()>0){
					idCommentStr="回复  "+cEntity.getReplyNameUser()+" : ";
				}
				mHolder.messageContentText.setText(ListViewTool.getJustHighLightLinks(mContext, idCommentStr+cEntity.getCommContent(),cEntity.getAtList(),true));
				ListViewTool.addLinks(mContext,mHolder.messageContentText,cEntity.getAtList(),true);
				mHolder.messageContentText.setVisibility(View.VISIBLE);
			}else if(cEntity.getCommContent().length()>0){
				mHolder.messageContentText.setText(ListViewTool.getJustHighLightLinks(mContext, cEntity.getCommContent(),cEntity.getAtList(),true));
				ListViewTool.addLinks(mContext,mHolder.messageContentText,cEntity.getAtList(),true);
				mHolder.messageContentText.setVisibility(View.VISIBLE);
			}else{
				mHolder.messageContentText.setVisibility(View.GONE);
			}
			
			LogUtil.getLogger().d("AtList="+cEntity.getAtList());
			// The thumbnail shows a progress bar while loading and hides it on any outcome. A
			// comment without a thumbnail URL hides the image view.
			if(cEntity.getMinPoster().length()>0){
				imageLoader.displayImage(cEntity.getMinPoster(), mHolder.messagePhotoImage,R.drawable.com_addpicture_big,options,new SimpleImageLoadingListener(){
					public void onLoadingStarted(String imageUri,View view) {
						mHolder.progressBar.setVisibility(View.VISIBLE);
					}
					public void onLoadingFailed(String imageUri,View view,FailReason failReason) {
						mHolder.progressBar.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						mHolder.progressBar.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						mHolder.progressBar.setVisibility(View.GONE);
					}
				});
			
			}else{
				mHolder.messagePhotoImage.setVisibility(View.GONE);
			}
			if(cEntity.getCommAudio()!=null&&cEntity.getCommAudio().length()>0){
				mHolder.audioLayout.removeAllViews();
				AudioView audioView=new AudioView(mContext, null, cEntity.getCommAudio(), cEntity.getCommAudioTime(), "", "", "",true);
				mHolder.audioLayout.addView(audioView);
				mHolder.audioLayout.setVisibility(View.VISIBLE);
			}else{
				mHolder.audioLayout.setVisibility(View.GONE);
			}
			// Opens the reply screen. The post id and comment id are each passed under two extra
			// keys, along with the comment-post request path, so the screen can read them under
			// either name. Users who are not logged in are sent through login with the same
			// intent.
			mHolder.commendBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("idPost", cEntity.getIdPost());
					intent.putExtra("idActivity", cEntity.getIdPost());
					intent.putExtra("idComments", cEntity.getIdComments());
					intent.putExtra("idActComment", cEntity.getIdComments());
					intent.putExtra("requestUrl", "/sid/postService/vid/commentPost");
					intent.putExtra("idName", "idPost");
					intent.putExtra("idComment", cEntity.getIdComment());
					if(ManyUtils.isLogin(prefs)){
						intent.setClass(mContext, ActivitiesCommentActivity.class);
						mContext.startActivity(intent);
					}else{
						ManyUtils.toLoginActivity(intent, mContext,ActivitiesCommentActivity.class);
					}
					((Activity) mContext).overridePendingTransition(R.anim.infromright, R.anim.infromleft);
				}
			});
			mHolder.userHeadImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DynamicUtil.startActivity(mContext, cEntity.getCodeUser());
				}
			});
			// Hands GalleryActivity a one-item photo list. The small poster URL is used both as
			// the thumbnail and as the photo id, and the large one is the full-size image.
			mHolder.messagePhotoImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, GalleryActivity.class);
					List<PhotoList> lpl = new ArrayList<PhotoList>();
					PhotoList pl = new PhotoList();
					pl.setLargePhotoUrl(cEntity.getMaxPoster());
					pl.setPhotoUrl(cEntity.getMinPoster());
					pl.setPhotoId(cEntity.getMinPoster());
					lpl.add(pl);
					intent.putExtra("photoList",(Serializable) lpl);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.infromright, R.anim.infromleft);
				}
			});
			// A long press on any comment row sends 100 when the comment's author token equals the
			// logged-in user's token and 101 for anyone else's comment. Returning false leaves the
			// event unconsumed.
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					LogUtil.getLogger().d("---------setOnLongClickListener------");
					Message msg = new Message();
					BaseApplication base=(BaseApplication) mContext.getApplicationContext();
					if(cEntity.getCodeUser().equals(base.getUserToken())){
						msg.what = 100;
					}else{
						msg.what = 101;
					}
					Bundle bundle = new Bundle();
					bundle.putString("commentId", cEntity.getIdComments());
					bundle.putString("commentToken", cEntity.getCodeUser());
					bundle.putInt("delCommentIndex",index);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					return false;
				}
			});
		}
		return convertView;
	}
	/**
	 * 添加投票信息布局 
	 * 每五个一组，循环使用布局
	 * layout:
	 * 					dynamic_listitem_detail_vote_item0
	 * 					dynamic_listitem_detail_vote_item1
	 * 					dynamic_listitem_detail_vote_item2
	 * 					dynamic_listitem_detail_vote_item3
	 * 					dynamic_listitem_detail_vote_item4
	 * 参数：添加到的布局
	 */
	private void setVoteMsg(List<VoteEntity> lve,boolean isShowVoteBtn,final LinearLayout voteLayoutContent) {
		// Clears earlier option rows first, because the header is rebuilt on every draw and
		// options would otherwise be added again each time.
		if(voteLayoutContent.getChildCount()>0){
			voteLayoutContent.removeAllViews();
		}
		final int voteSize=lve.size();
		for(int i=0,size=voteSize;i<size;i++){
			View view =null;
			// The five layouts are used in turn by option index. For example, option 7 uses item
			// layout 2, since 7 % 5 = 2.
			switch(i%5){
			case 0:
				view = LayoutInflater.from(mContext).inflate(R.layout.dynamic_listitem_detail_vote_item0, null);
				break;
			case 1:
				view = LayoutInflater.from(mContext).inflate(R.layout.dynamic_listitem_detail_vote_item1, null);
				break;
			case 2:
				view = LayoutInflater.from(mContext).inflate(R.layout.dynamic_listitem_detail_vote_item2, null);
				break;
			case 3:
				view = LayoutInflater.from(mContext).inflate(R.layout.dynamic_listitem_detail_vote_item3, null);
				break;
			case 4:
				view = LayoutInflater.from(mContext).inflate(R.layout.dynamic_listitem_detail_vote_item4, null);
				break;
				default:
					view = LayoutInflater.from(mContext).inflate(R.layout.dynamic_listitem_detail_vote_item0, null);
					break;
			}
			final int index=i;
			final TextView voteTitleText=(TextView)view.findViewById(R.id.dynamic_listitem_details_vote_title);
			final TextView votePointText=(TextView)view.findViewById(R.id.dynamic_listitem_details_vote_point);
			final ProgressBar voteProgressBar=(ProgressBar)view.findViewById(R.id.dynamic_listitem_details_vote_progressBar);
			final Button voteCheckBox=(Button)view.findViewById(R.id.dynamic_listitem_details_vote_checkBox);//投票按钮
			// In open voting, single-choice type "1" swaps the check button for a radio-style
			// drawable. After voting, the button is made INVISIBLE so the row layout keeps its
			// width.
			if(isShowVoteBtn){
				if("1".equals(dde.getVoteType())){
					voteCheckBox.setBackgroundResource(R.drawable.com_checkradio_vote);
				}
			}else{
				voteCheckBox.setVisibility(View.INVISIBLE);
			}
			if(dde.getLve().get(index).isSelected()){
				voteCheckBox.setSelected(true);
			}else{
				voteCheckBox.setSelected(false);
			}
			voteTitleText.setText(lve.get(i).getVoteItem());
			votePointText.setText(lve.get(i).getVotePercent()+"("+ManyUtils.intToStr(lve.get(i).getVoteNum())+")");
			// The percent string must be an integer with an optional "%". For example, "45%"
			// becomes a progress of 45; a value like "45.5%" would throw NumberFormatException.
			voteProgressBar.setProgress(Integer.parseInt(lve.get(i).getVotePercent().replace("%", "")));
			OnClickListener voteClick=new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					// Code 129 reports the toggle, with the selected flag and the option's entity.
					msg.what = 129;
					Bundle data = new Bundle();
					data.putSerializable("vote_entitiy",dde.getLve().get(index));
					// Vote type "1" is single choice. Selecting an item clears every other item,
					// both the buttons and the entities. Clicking the selected item again only
					// unselects it.
					if("1".equals(dde.getVoteType())){
						if(!voteCheckBox.isSelected()){
							data.putBoolean("vote_item_isselected", true);
							voteCheckBox.setSelected(true);
						data.putSerializable("vote_entitiy",dde.getLve().get(index));
						dde.getLve().get(index).setSelected(true);
							for(int p=0;p<voteSize;p++){
								if(p!=index){
									// Finds the other options' buttons by position in the view
									// tree: the container's child p, that row's child 1, and that
									// view's child 2. All five item layouts must keep this nesting
									// for the lookup and casts to work.
									RelativeLayout ll=(RelativeLayout) voteLayoutContent.getChildAt(p);
									RelativeLayout rl=(RelativeLayout) ll.getChildAt(1);
									Button voteBtn=(Button)rl.getChildAt(2);
									voteBtn.setSelected(false);
								}
							}
							// The entity flags are cleared separately from the buttons, because
							// the submit button reads only the entities.
							for(int m=0;m<dde.getLve().size();m++){
								if(index!=m){
									dde.getLve().get(m).setSelected(false);
								}
							}
						}else{
							//点击取消投票动作
							voteCheckBox.setSelected(false);
							dde.getLve().get(index).setSelected(false);
						}
					}else{
						// A multi-choice click toggles only this option.
						if(voteCheckBox.isSelected()){
							data.putBoolean("vote_item_isselected", false);
							voteCheckBox.setSelected(false);
							dde.getLve().get(index).setSelected(false);
						}else{
							data.putSerializable("vote_entitiy",dde.getLve().get(index));
							data.putBoolean("vote_item_isselected", true);
							dde.getLve().get(index).setSelected(true);
							voteCheckBox.setSelected(true);
						}
					}
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			};
			// The check button and the whole option row share one listener, so a tap on either
			// toggles the option.
			voteCheckBox.setOnClickListener(voteClick);
			view.setOnClickListener(voteClick);
			//将布局装进容器
			voteLayoutContent.addView(view);
		}
	}
	
	
	/**
	 * Holds the header row's views so the anonymous listeners created in getView can reach them
	 * through the final local reference.
	 */
	class ContentHolder {
		private ImageView userHeadImage;
		private ImageView userHeadV;
		private TextView userNameText;
		private TextView userSchool;
		private Button circleName;
		private Button circleJoin;
		private RelativeLayout circleLayout;
		private TextView joinTimeText;
		private ImageView dynamicSrcText;
		private TextView locationText;
		private TextView messageTitleText, messageContentText;
		private ImageView messagePhotoImage,messagePhotoImage2,messagePhotoImage3;
		private ProgressBar progressBar1,progressBar2,progressBar3;
		private Button voteBtn;
		private ImageView gifImage,gifImage2,gifImage3;
		private TextView dynamicCommendCountText;
		private LinearLayout dynamicCommendLayout;
		private LinearLayout photoLayout;
		private LinearLayout audioLayout;
		private LinearLayout voteLayout;
		private TextView entrantText;
		private TextView spline;
		private TextView voteTitle;
		private TextView commendDetailsText;
		private LinearLayout voteLayoutContent;
		private ImageView locationImage;
		private TextView circleText;
		private TextView gradeText;
		private ImageView iconProduct;
		private HorizontalListView hListView;
		private TextView hListView_empty;
	}
	
	/**
	 * Holds the views of one comment row. Each getView call creates a new instance for its freshly
	 * inflated row.
	 */
	class CommentHolder {
		private ImageView userHeadImage;
		private ImageView userV;
		private TextView userNameText;
		private TextView userSchoolText;
		private TextView joinTimeText;
		private TextView messageContentText;
		private TextView splitlineTop;
		private ImageView messagePhotoImage;
		private TextView photoCountText;
		private ProgressBar progressBar;
		private Button commendBtn,commendDelBtn;
		private LinearLayout audioLayout;
		private TextView gradeText;
	}
}
