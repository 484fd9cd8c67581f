/*
 * Shows thumbnail URLs from the intent in a grid and reports the user's choice back to the caller
 * through result codes. Tapping a cell finishes with code 2 and its position in "index". Leaving
 * by the back button or back key finishes with code 3, but only when the "entryfalg" extra was
 * true. Each cell loads its image through imageLoader and shows a progress bar while the load
 * runs.
 */
package com.solrifen.njau.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.solrifen.service.R;

import java.util.ArrayList;

public class GridViewActivity extends UMActivity {

	private GridView mGridView;
	private ArrayList<String> mLThumbPicGallerys;
	private int mTubCount;
	private ImageView mReturnButton;
	private TextView mTitle;

	private boolean mEntryGridViewFlag = false;

	/**
	 * Cached in each cell's tag, so a recycled cell skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView image;
		ProgressBar progress;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_grid_view);
		initView();
	}

	private void initView() {
		mLThumbPicGallerys = new ArrayList<String>();
		Intent intent = getIntent(); // 接收传递过来的数据
		try {
			// Replaces the empty list created above, and getStringArrayListExtra gives null when
			// the extra is missing. The adapter's getCount handles that null.
			mLThumbPicGallerys = intent.getStringArrayListExtra("gallery_sub");
			mTubCount = intent.getIntExtra("gallery_count", 0);
			mEntryGridViewFlag = intent.getBooleanExtra("entryfalg", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setAdapter(new ImageAdapter(this, mLThumbPicGallerys));
		mReturnButton = (ImageView) this.findViewById(R.id.back);
		mTitle = (TextView) this.findViewById(R.id.textview);
		// The count comes from "gallery_count", not from the list size, so the two can differ.
		mTitle.setText("查看原图" + "（" + mTubCount + "）");
		InitClickEvent();
	}

	private void InitClickEvent() {
		mReturnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEntryGridViewFlag) {
					// BackgroundGalleryActivity treats code 3 as a signal to close itself too.
					setResult(3);
				}
				finish();
			}
		});
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				i.putExtra("index", position);
				// Returns the tapped cell's zero-based position under "index" with result code 2.
				setResult(2, i);
				finish();
			}
		});
	}

	/**
	 * 手机回退按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only sets the result. The back key still goes to super, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mEntryGridViewFlag) {
			setResult(3);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<String> tnburl = new ArrayList<String>();

		public ImageAdapter(Context c, ArrayList<String> urls) {
			mContext = c;
			tnburl = urls;
		}

		public int getCount() {
			// A null list counts as empty, so getView and getItem are never asked for a position.
			if (tnburl != null) {
				return tnburl.size();
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			return tnburl.get(position);
		}

		public long getItemId(int position) {
			// Every item reports ID 0, and the item click handler uses the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.new_item_gid_view,
						null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grid_image);
				holder.progress = (ProgressBar) convertView
						.findViewById(R.id.progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Held in a final local so that the listener updates the bar belonging to this cell.
			final ProgressBar progressBar = holder.progress;
			imageLoader.displayImage(tnburl.get(position), holder.image, -1,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// Failure, completion and cancellation all hide the bar, so it stays
							// visible only while a load is running.
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							progressBar.setVisibility(View.GONE);
						}
					});
			return convertView;
		}

	}

}
