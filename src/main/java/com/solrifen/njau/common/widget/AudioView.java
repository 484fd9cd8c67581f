package com.solrifen.njau.common.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrifen.service.utils.MediaPolicy;

/**
 * The media strip of a post, comment or chat message: a voice clip (play/stop button and its
 * length), a video link and an attachment name, each shown only when given. When playable, a
 * tap on the clip plays it through MediaPolicy (a tap while it plays stops it) and a tap on the
 * video opens its url; otherwise (rows that open a detail page) the strip only shows and taps
 * reach the row.
 */
public class AudioView extends LinearLayout {

	private final String mAudio;
	private ImageView mPlayButton;

	public AudioView(Context context, AttributeSet attrs, String audio, String audioTime,
			String videoName, final String videoUrl, String attachName, boolean playable) {
		super(context, attrs);
		mAudio = audio;
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (4 * density);

		if (notEmpty(audio)) {
			LinearLayout clip = new LinearLayout(context);
			clip.setGravity(Gravity.CENTER_VERTICAL);
			clip.setPadding(pad, pad, pad, pad);
			mPlayButton = new ImageView(context);
			mPlayButton.setImageResource(android.R.drawable.ic_media_play);
			clip.addView(mPlayButton);
			TextView time = new TextView(context);
			// posts give "m:ss", chat messages plain seconds
			time.setText(!notEmpty(audioTime) ? "" : audioTime.contains(":") ? audioTime
					: audioTime + "\"");
			time.setTextColor(Color.DKGRAY);
			time.setPadding(pad, 0, 0, 0);
			clip.addView(time);
			if (playable) {
				clip.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						toggle();
					}
				});
			}
			addView(clip);
		}
		if (notEmpty(videoName)) {
			TextView video = label(context, "视频：" + videoName, pad);
			if (playable && notEmpty(videoUrl)) {
				video.setTextColor(0xFF3B7BC4);
				video.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							getContext().startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(videoUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						} catch (Exception e) {
							Toast.makeText(getContext(), "无法打开视频", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			addView(video);
		}
		if (notEmpty(attachName)) {
			addView(label(context, "附件：" + attachName, pad));
		}
	}

	private static TextView label(Context context, String text, int pad) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.DKGRAY);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		view.setPadding(pad, pad, pad, pad);
		return view;
	}

	/** Plays the clip, or stops it when this clip is the one playing. */
	private void toggle() {
		MediaPolicy policy = MediaPolicy.getInstance(getContext());
		if (policy.isPlaying(mAudio)) {
			policy.stop();
			return;
		}
		boolean started = policy.play(mAudio, new MediaPolicy.OnPlayEndListener() {
			public void onPlayEnd() {
				mPlayButton.setImageResource(android.R.drawable.ic_media_play);
			}
		});
		if (started) {
			mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
		} else {
			Toast.makeText(getContext(), "语音无法播放", Toast.LENGTH_SHORT).show();
		}
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
