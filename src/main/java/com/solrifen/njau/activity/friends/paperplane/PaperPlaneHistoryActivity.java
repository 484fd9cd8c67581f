/*
 * Lists the paper planes kept on the phone and opens one when it is tapped. Each onResume asks
 * LocalDataManager's paper-fly store for the records under request ID 136. The reply comes back
 * through DataTransmitResponse, which swaps in the new planes list, notifies PlaneAdapter and
 * shows or hides the empty text. PlaneAdapter reads the planes field on every call, so replacing
 * the list and notifying is enough to redraw the rows.
 */
package com.solrifen.njau.activity.friends.paperplane;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.PaperFlyEntity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.common.data.localstorage.LocalDataEntity;
import com.solrifen.njau.common.data.localstorage.LocalDataManager;
import com.solrifen.njau.util.Time;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 纸飞机记录: the planes kept on this phone (caught or intercepted), newest first. A tap opens
 * ArrivePaperPlaneActivity without the arrival animation; the list is read again on return,
 * since that screen may mark the plane read, throw it on or bin it.
 */
public class PaperPlaneHistoryActivity extends UMActivity implements DataTransmit {

	/**
	 * Request ID passed to QueryPaperFlyData and checked in DataTransmitResponse, so replies
	 * carrying any other ID are ignored.
	 */
	private static final int QUERY_PAPER_FLY = 136;

	/**
	 * Starts empty, so the adapter reports zero rows until the first query reply.
	 * DataTransmitResponse replaces this list whole rather than editing it.
	 */
	private List<PaperFlyEntity> planes = new ArrayList<PaperFlyEntity>();
	private PlaneAdapter adapter;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws; the layout
		// supplies its own title bar with the left button.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paper_plane_history);

		Button leftBtn = (Button) findViewById(R.id.paper_plane_history_left_btn);
		leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyText = (TextView) findViewById(R.id.paper_plane_history_empty_text);
		ListView planeList = (ListView) findViewById(R.id.paper_plane_history_list);
		adapter = new PlaneAdapter();
		planeList.setAdapter(adapter);
		planeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PaperPlaneHistoryActivity.this, ArrivePaperPlaneActivity.class);
				// The position indexes the same planes list the adapter draws from, so the tapped
				// row and the plane sent under "pfe" match.
				intent.putExtra("pfe", planes.get(position));
				intent.putExtra("SHOW_ANIM", false);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_anim_in, R.anim.activity_anim_close);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so this one call covers both the first load and every
		// return from the plane screen.
		LocalDataManager.getInstance(this).getPaperFly().QueryPaperFlyData(QUERY_PAPER_FLY);
	}

	@Override
	public void DataTransmitResponse(Serializable data, int requestID) {
		// A null reply leaves the current list and empty text unchanged. Before any reply arrives,
		// emptyText keeps the visibility it has in the layout.
		if (requestID == QUERY_PAPER_FLY && data != null) {
			List<PaperFlyEntity> list = ((LocalDataEntity) data).getlistPaperFlyEntity();
			// A null list becomes an empty one, so getCount returns 0 and the empty text is shown
			// instead of failing on size().
			planes = list == null ? new ArrayList<PaperFlyEntity>() : list;
			adapter.notifyDataSetChanged();
			emptyText.setVisibility(planes.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	class PlaneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return planes.size();
		}

		@Override
		public Object getItem(int position) {
			return planes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row ID; the click listener likewise works by position,
			// not by this ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView may be a recycled row, so every field below is set again, including the
			// "new" badge both ways, to avoid showing the previous plane's data.
			if (convertView == null) {
				convertView = LayoutInflater.from(PaperPlaneHistoryActivity.this).inflate(R.layout.activity_paper_plane_history_item, null);
			}
			ImageView headImage = (ImageView) convertView.findViewById(R.id.paper_plane_history_item_head);
			TextView nameText = (TextView) convertView.findViewById(R.id.paper_plane_history_item_name);
			TextView messageText = (TextView) convertView.findViewById(R.id.paper_plane_history_item_message);
			TextView timeText = (TextView) convertView.findViewById(R.id.paper_plane_history_item_time);
			TextView newText = (TextView) convertView.findViewById(R.id.paper_plane_history_item_new);

			PaperFlyEntity pfe = planes.get(position);
			// Only sex code "2" picks the girl default avatar; any other value, including null,
			// gets the boy one.
			if ("2".equals(pfe.getCodeSex())) {
				imageLoader.displayImage(pfe.getIconUser(), headImage, R.drawable.com_ic_defaultavatar_girl, roundOptions);
			} else {
				imageLoader.displayImage(pfe.getIconUser(), headImage, R.drawable.com_ic_defaultavatar_boy, roundOptions);
			}
			nameText.setText(pfe.getNameUser());
			messageText.setText(pfe.getMessage());
			// The row shows sortTime as formatted by Time.compareFriendTime, not the raw stored
			// value.
			timeText.setText(Time.compareFriendTime(pfe.getSortTime()));
			// Planes not opened yet
			newText.setVisibility("noread".equals(pfe.getReadflag()) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
