package com.solrifen.njau.common.media;

import android.os.Environment;

import java.io.File;

/**
 * The shared storage the voice recordings go to.
 */
public class EnvironmentShare {

	// Folder of the recordings, under the shared storage
	private static final String AUDIO_RECORD_DIR = "/njau/audio/";

	// True when the shared storage can be written
	public static boolean haveSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// The recordings folder, made when missing
	public static File getAudioRecordDir() {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + AUDIO_RECORD_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
