/*
 * Splits the save between threads: doInBackground does the file work off the main thread and
 * returns the new file or null, and onPostExecute then runs on the main thread with that result. A
 * null result covers every failure: no source, a missing or uncreatable folder, or an I/O error.
 */
package com.solrifen.njau.common.gallery;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picture file (the image loader's cached copy) into the pictures folder, under
 * njau/, tells the media scanner and toasts where it went.
 */
public class SaveBitmapAsync extends AsyncTask<File, Void, File> {

	private final Context mContext;

	public SaveBitmapAsync(Context context) {
		mContext = context;
	}

	@Override
	protected File doInBackground(File... params) {
		// Only the first argument given to execute is used; further files are ignored and none at
		// all gives null.
		File source = params.length > 0 ? params[0] : null;
		if (source == null || !source.isFile()) {
			return null;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "njau");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		File target = new File(dir, "njau_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1 at the end of the source.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return target;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partly written copy so a failed save leaves no broken picture behind.
			target.delete();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(File saved) {
		if (saved == null) {
			ToastUtil.showShortToast(mContext, "图片保存失败");
			return;
		}
		// Hands the path to the media scanner without waiting for or handling the scan result
		// (both callbacks null).
		MediaScannerConnection.scanFile(mContext, new String[] { saved.getAbsolutePath() },
				null, null);
		ToastUtil.showShortToast(mContext, "图片已保存到" + saved.getAbsolutePath());
	}
}
