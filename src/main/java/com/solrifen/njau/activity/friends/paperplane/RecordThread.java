package com.solrifen.njau.activity.friends.paperplane;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

/**
 * Listens to the microphone for a few seconds while a paper plane is thrown. A blow into the
 * microphone (the sound staying loud over several reads) sends one message to the handler and
 * ends the listening. Without a microphone (or the permission) it hears nothing and ends.
 */
public class RecordThread extends Thread {

	private static final int SAMPLE_RATE = 8000;
	/** How long it listens at most. */
	private static final long LISTEN_MS = 6000;
	/** Loudness (dB of the mean square of 16-bit samples) that counts as blowing. */
	private static final double BLOW_DB = 75;
	/** Loud reads in a row that make a blow. */
	private static final int BLOW_READS = 3;

	private final Handler mHandler;

	public RecordThread(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		AudioRecord record = null;
		try {
			int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			if (size <= 0) {
				return;
			}
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				return;
			}
			record.startRecording();
			short[] buffer = new short[size];
			long end = System.currentTimeMillis() + LISTEN_MS;
			int loud = 0;
			while (System.currentTimeMillis() < end && !isInterrupted()) {
				int read = record.read(buffer, 0, buffer.length);
				if (read <= 0) {
					// nothing to hear: wait a little instead of spinning
					Thread.sleep(100);
					continue;
				}
				double sum = 0;
				for (int i = 0; i < read; i++) {
					sum += (double) buffer[i] * buffer[i];
				}
				double db = 10 * Math.log10(sum / read + 1);
				loud = db > BLOW_DB ? loud + 1 : 0;
				if (loud >= BLOW_READS) {
					mHandler.sendEmptyMessage(0);
					return;
				}
			}
		} catch (Exception e) {
			// no microphone, no permission, or interrupted: nothing was heard
			e.printStackTrace();
		} finally {
			if (record != null) {
				try {
					record.stop();
				} catch (IllegalStateException e) {
					// it never started
				}
				record.release();
			}
		}
	}
}
