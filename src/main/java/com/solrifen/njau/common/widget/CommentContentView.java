/*
 * Builds one comment row entirely in code from a CommentEntity: a fixed-size avatar on the left, a
 * weighted body column that takes the remaining width, and, when replyable is true, a reply button
 * on the right. Department, text, picture and voice are each added only when their field is
 * non-empty, so rows differ in height. The click handlers capture the comment and the
 * constructor's arguments and open the writer's page, GalleryActivity with a one-photo list, or
 * ActivitiesCommentActivity with the reply extras, routing through ManyUtils.toLoginActivity
 * instead when ManyUtils.isLogin(prefs) is false.
 */
package com.solrifen.njau.common.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.ActivitiesCommentActivity;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.entity.CommentEntity;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.common.activity.GalleryActivity;
import com.solrifen.njau.util.ListViewTool;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.Time;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One comment of a topic page: avatar, name, level, department, time, text (with @links),
 * picture and voice, and when replies are allowed a reply button that opens the comment screen
 * posting to postUrl. Tapping the avatar opens the writer's page, the picture the gallery.
 */
public class CommentContentView extends LinearLayout {

	/**
	 * type is the kind of page the comment belongs to (0: topic), kept for the caller; replyable
	 * shows the reply button.
	 */
	public CommentContentView(Context context, AttributeSet attrs, final CommentEntity comment,
			int type, final String postUrl, ImageLoader imageLoader, DisplayImageOptions options,
			DisplayImageOptions roundOptions, final String idSubject, boolean replyable,
			final SharedPreferences prefs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		float density = context.getResources().getDisplayMetrics().density;
		// 8 dip, e.g. 12 px of padding on every side at density 1.5.
		int pad = (int) (8 * density);
		setPadding(pad, pad, pad, pad);

		ImageView avatar = new ImageView(context);
		avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int size = (int) (40 * density);
		addView(avatar, new LayoutParams(size, size));
		// Sex code "2" picks the girl default; any other value the boy one.
		int defaultAvatar = "2".equals(comment.getCodeSex()) ? R.drawable.com_ic_defaultavatar_girl
				: R.drawable.com_ic_defaultavatar_boy;
		if (ManyUtils.isNotEmpty(comment.getIconUser())) {
			imageLoader.displayImage(comment.getIconUser(), avatar, defaultAvatar, roundOptions);
		} else {
			avatar.setImageResource(defaultAvatar);
		}
		avatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DynamicUtil.startActivity(getContext(), comment.getCodeUser());
			}
		});

		LinearLayout body = new LinearLayout(context);
		body.setOrientation(VERTICAL);
		body.setPadding(pad, 0, 0, 0);
		// Width 0 with weight 1 makes the body take exactly what the avatar and the reply button
		// leave over.
		addView(body, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		String head = comment.getNameUser();
		if (ManyUtils.isNotEmpty(comment.getGrade())) {
			// Two spaces then the grade, e.g. name "Ann" with grade "3" shows "Ann  LV3".
			head += "  LV" + comment.getGrade();
		}
		body.addView(text(context, head, 15, Color.BLACK));
		if (ManyUtils.isNotEmpty(comment.getNameDepartment())) {
			body.addView(text(context, comment.getNameDepartment(), 12, Color.GRAY));
		}
		body.addView(text(context, Time.compareTime(comment.getTimestamp()), 12, Color.GRAY));

		// A reply to user "Bo" with content "ok" becomes the single string "回复  Bo : ok".
		String reply = ManyUtils.isNotEmpty(comment.getReplyNameUser()) ? "回复  "
				+ comment.getReplyNameUser() + " : " : "";
		String content = comment.getCommContent() == null ? "" : comment.getCommContent();
		// The text view is left out only when both the reply prefix and the content are empty.
		if (reply.length() + content.length() > 0) {
			TextView contentView = text(context, "", 15, Color.DKGRAY);
			// The prefix and content are handed over as one string together with the comment's
			// at-list, and the same at-list is then passed to addLinks on the same view.
			contentView.setText(ListViewTool.getJustHighLightLinks(context, reply + content,
					comment.getAtList(), true));
			ListViewTool.addLinks(context, contentView, comment.getAtList(), true);
			body.addView(contentView);
		}

		if (ManyUtils.isNotEmpty(comment.getMinPoster())) {
			ImageView picture = new ImageView(context);
			picture.setAdjustViewBounds(true);
			picture.setMaxHeight((int) (120 * density));
			imageLoader.displayImage(comment.getMinPoster(), picture, -1, options);
			picture.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					List<PhotoList> photos = new ArrayList<PhotoList>();
					// The gallery gets a list of exactly one entry, and the small picture url also
					// serves as that entry's id.
					PhotoList photo = new PhotoList();
					photo.setLargePhotoUrl(comment.getMaxPoster());
					photo.setPhotoUrl(comment.getMinPoster());
					photo.setPhotoId(comment.getMinPoster());
					photos.add(photo);
					Intent intent = new Intent(getContext(), GalleryActivity.class);
					// The cast is needed because putExtra takes a Serializable while the variable
					// is a List; the ArrayList behind it is serializable.
					intent.putExtra("photoList", (Serializable) photos);
					getContext().startActivity(intent);
				}
			});
			body.addView(picture, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}

		if (ManyUtils.isNotEmpty(comment.getCommAudio())) {
			// Playable is true and the video and attachment are empty, so the strip shows only the
			// voice clip and a tap plays it.
			body.addView(new AudioView(context, null, comment.getCommAudio(),
					comment.getCommAudioTime(), "", "", "", true));
		}

		if (replyable) {
			Button replyButton = new Button(context);
			replyButton.setText("回复");
			replyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("idSubject", idSubject);
					// Fixed to "idSelectedTopic" whatever type was passed to the constructor.
					intent.putExtra("idName", "idSelectedTopic");
					intent.putExtra("requestUrl", postUrl);
					intent.putExtra("idComments", comment.getIdComments());
					// Login is checked at tap time, not when the row is built, so logging in after
					// the row appears takes effect on the next tap.
					if (ManyUtils.isLogin(prefs)) {
						intent.setClass(getContext(), ActivitiesCommentActivity.class);
						getContext().startActivity(intent);
					} else {
						ManyUtils.toLoginActivity(intent, getContext(),
								ActivitiesCommentActivity.class);
					}
				}
			});
			// Added to the row itself rather than the body, so it sits to the right of the
			// weighted body column.
			addView(replyButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Sets only text, size in sp and colour; wrapping and everything else stay at TextView
	 * defaults.
	 */
	private static TextView text(Context context, String text, int sp, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		return view;
	}
}
