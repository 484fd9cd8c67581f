/*
 * Loads one image URI off the UI thread behind a cancelable progress dialog, then shows the image
 * in an ImageView and reports to a FinishListener. onPreExecute opens the dialog. doInBackground
 * waits briefly for the view, then decodes. onPostExecute dismisses the dialog, either sets the
 * bitmap or shows a failure toast, and calls the listener. Cancelling the dialog cancels the task.
 */
package com.solrifen.njau.common.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.solrifen.njau.util.BaseApplication;

public class DownloadAsync extends AsyncTask<Uri, Void, Bitmap> implements DialogInterface.OnCancelListener{
	private Context mContext;
	private ImageView mImageView;
	private FinishListener mListener;
	private ProgressDialog mProgress;
	private Uri mUri;
	private int time = 0;
	public interface FinishListener {
        void onFinish(Uri uri, Bitmap bitmap);
    }
	
	public DownloadAsync( Context context, ImageView imageView, FinishListener listener ) {
		mContext = context;
		mImageView = imageView;
		mListener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgress = new ProgressDialog( mContext );
		mProgress.setIndeterminate( true );
		mProgress.setCancelable( true );
		mProgress.setMessage("加载图片...");
		mProgress.setOnCancelListener( this );
		mProgress.show();
	}

	@Override
	protected Bitmap doInBackground(Uri... params) {
		mUri  = params[0];
		time = 0;
		// wait briefly for the image view to be laid out
		
		while ( (mImageView != null ) && (mImageView.getWidth() < 1) && (time <= 3)) {
			try {
				Thread.sleep( 500 );
				Log.v( "DownloadAsync", "init imageview... " + mImageView );
				time++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// The decode size comes from BaseApplication, not from the view, so the wait above does
		// not change the size asked for.
		return DecodeUtils.decode( mContext, mUri, BaseApplication.getInstance().imageWidth, BaseApplication.getInstance().imageHeight);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		Log.v( "DownloadAsync", "onPostExecute result = " + result);
		if( mProgress != null ) {
			mProgress.dismiss();
		}
		
		if( result != null ) {
			setImageURI( result );
		}else {
			ToastUtil.showShortToast(mContext, "图片加载失败");
		}
		if( mListener != null ) {
			mListener.onFinish( mUri, result );
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancel( true );
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	private void setImageURI(Bitmap bitmap) {
		if( mImageView != null ) {
			mImageView.setImageBitmap(bitmap);
		}
	}	
}
