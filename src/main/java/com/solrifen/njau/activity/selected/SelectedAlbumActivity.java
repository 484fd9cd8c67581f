/*
 * Loads one album by id on start and shows its name, description and photo thumbnails. The success
 * callback replaces the photos list and notifies PhotoAdapter, which reads the field on every
 * call, so the grid follows the new list. The click handler hands that same list and the tapped
 * position to GalleryActivity.
 */
package com.solrifen.njau.activity.selected;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.common.activity.GalleryActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.ScreenUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One album ("idAlbum"; "source" and "idObject" say where it was opened from): its name, its
 * description and a grid of its photos. A photo opens GalleryActivity on that photo.
 */
public class SelectedAlbumActivity extends UMActivity {

	private String albumUrl = "";
	private BaseApplication base;
	private TextView titleText, descText;
	/**
	 * Replaced on each load rather than refilled; the adapter and the click handler read the field
	 * each time, so both see the new list. It is declared as an ArrayList because putExtra takes
	 * it as a Serializable.
	 */
	private ArrayList<PhotoList> photos = new ArrayList<PhotoList>();
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selected_album);
		base = (BaseApplication) getApplication();

		titleText = (TextView) findViewById(R.id.selected_album_title);
		descText = (TextView) findViewById(R.id.selected_album_desc);
		Button back = (Button) findViewById(R.id.selected_album_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView grid = (GridView) findViewById(R.id.selected_album_grid);
		adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The whole list goes along so the gallery can page through the album. For
				// example, tapping the third thumbnail (position 2) sends index 3.
				Intent intent = new Intent(SelectedAlbumActivity.this, GalleryActivity.class);
				intent.putExtra("photoList", photos);
				// GalleryActivity counts from 1
				intent.putExtra("index", position + 1);
				startActivity(intent);
			}
		});

		Intent in = getIntent();
		// source and idObject fall back to empty values when absent, while idAlbum is appended as
		// given. For example, idAlbum 7 alone gives
		// /sid/albumService/vid/albumInfo?idAlbum=7&source=&idObject=. The string is also the key
		// both callbacks match.
		albumUrl = "/sid/albumService/vid/albumInfo?idAlbum=" + in.getStringExtra("idAlbum")
				+ "&source=" + (in.getStringExtra("source") == null ? "" : in.getStringExtra("source"))
				+ "&idObject=" + (in.getStringExtra("idObject") == null ? "" : in.getStringExtra("idObject"));
		base.showProgressDialog(this);
		get(albumUrl);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(albumUrl)) {
			base.dismissProgressDialog();
			if ("1".equals(state)) {
				try {
					JSONObject json = new JSONObject(data);
					// optString yields an empty string for a missing key, so the header stays
					// blank rather than failing.
					titleText.setText(json.optString("nameAlbum"));
					descText.setText(json.optString("descAlbum"));
					// Copied into a new ArrayList for the Intent extra. If parsing throws, the
					// previous list stays and the grid is redrawn unchanged.
					photos = new ArrayList<PhotoList>(PhotoList.getPhotoList(json, "photoList"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onHttpRequestFailure(Object obj, String url, Throwable t, int errorNo, String strMsg) {
		super.onHttpRequestFailure(obj, url, t, errorNo, strMsg);
		base.dismissProgressDialog();
	}

	// Square thumbnails, three to a row
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is always an ImageView because this adapter creates only ImageViews.
			// New ones get crop scaling and a fixed height of 100dp, converted to pixels for the
			// screen density.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(SelectedAlbumActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(SelectedAlbumActivity.this, 100)));
			}
			// Each bind requests the image again into the reused view, so a recycled cell shows
			// the photo for its current position.
			imageLoader.displayImage(photos.get(position).getPhotoUrl(), image, -1, options);
			return image;
		}
	}
}
