package com.solrifen.service.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One MediaPlayer for the whole app. Playing a clip stops the one before it, and stop() ends
 * whatever is playing. The listener of a clip hears when it ends, however it ends.
 */
public class MediaPolicy {

	public interface OnPlayEndListener {
		void onPlayEnd();
	}

	private static MediaPolicy sInstance;
	private MediaPlayer mPlayer;
	private String mUrl;
	private OnPlayEndListener mListener;

	private MediaPolicy() {
	}

	public static synchronized MediaPolicy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MediaPolicy();
		}
		return sInstance;
	}

	/** True while url is the clip being prepared or played. */
	public boolean isPlaying(String url) {
		return mPlayer != null && url != null && url.equals(mUrl);
	}

	/**
	 * Plays a url or a local file path. Returns false when the player refuses the source; the
	 * listener is then not kept.
	 */
	public boolean play(String url, OnPlayEndListener listener) {
		stop();
		final MediaPlayer player = new MediaPlayer();
		mPlayer = player;
		mUrl = url;
		mListener = listener;
		try {
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					if (mp == mPlayer) {
						mp.start();
					}
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (mp == mPlayer) {
						stop();
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (mp == mPlayer) {
						stop();
					}
					return true;
				}
			});
			player.setDataSource(url);
			player.prepareAsync();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			mListener = null;
			stop();
			return false;
		}
	}

	/** Stops and releases the current clip, if any, and tells its listener. */
	public void stop() {
		MediaPlayer player = mPlayer;
		OnPlayEndListener listener = mListener;
		mPlayer = null;
		mUrl = null;
		mListener = null;
		if (player != null) {
			// release() is allowed in every player state, stop() is not
			player.release();
		}
		if (listener != null) {
			listener.onPlayEnd();
		}
	}
}
