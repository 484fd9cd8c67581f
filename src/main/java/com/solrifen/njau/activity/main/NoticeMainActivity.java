/*
 * Lists notices fetched from the server and marks each one read on its first tap. onCreate starts
 * two loads: the stored read IDs arrive through DataTransmitResponse and the notice list through
 * onHttpRequestSuccess. These can finish in either order, and each only refreshes the adapter,
 * which combines notices and readIds when it draws. A tap records the ID in memory and in local
 * storage before opening the notice's title and content in another screen.
 */
package com.solrifen.njau.activity.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.NoticeEntity;
import com.solrifen.njau.common.activity.SysNoticeActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.common.data.localstorage.LocalDataManager;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Time;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告: the school's notices, newest first. Unread ones are bold; a read notice is kept as a
 * NoticeEntity (DataWorkTask 219, read back with 221). A tap shows it in SysNoticeActivity.
 */
public class NoticeMainActivity extends UMActivity implements DataTransmit {

	/**
	 * The school code is fixed in the URL, and this same string is compared with the reply URL.
	 */
	private static final String NOTICE_LIST = "/sid/noticeService/vid/noticeList?codeSchool=10307";

	private BaseApplication base;
	/**
	 * Raw JSON objects from the reply's "list" array; the adapter and tap handler read "title",
	 * "idNotice", "content" and "timestamp" with optString, so a missing key shows as empty text.
	 */
	private final List<JSONObject> notices = new ArrayList<JSONObject>();
	/**
	 * Filled both from local storage and from taps; as a set, an ID that was stored and is then
	 * tapped again is held once.
	 */
	private final Set<String> readIds = new HashSet<String>();
	private NoticeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice_main);
		base = (BaseApplication) getApplication();

		Button back = (Button) findViewById(R.id.notice_main_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.notice_main_list);
		listView.setEmptyView(findViewById(R.id.notice_main_empty));
		adapter = new NoticeAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject notice = notices.get(position);
				String idNotice = notice.optString("idNotice");
				// add returns false for an ID already known as read, whether from storage or an
				// earlier tap, so the notice is written and the list redrawn only the first time.
				if (readIds.add(idNotice)) {
					NoticeEntity ne = new NoticeEntity();
					ne.setIdNotice(idNotice);
					// The stored entity carries only the ID, which is all DataTransmitResponse
					// reads back.
					LocalDataManager.getInstance(NoticeMainActivity.this).getSelected().InsertNoticeNoRead(ne, 219);
					adapter.notifyDataSetChanged();
				}
				Intent intent = new Intent(NoticeMainActivity.this, SysNoticeActivity.class);
				intent.putExtra("sys_notice_title", notice.optString("title"));
				intent.putExtra("sys_notice_contant", notice.optString("content"));
				startActivity(intent);
			}
		});

		// Issued after the adapter field is set, because the reply through DataTransmitResponse
		// calls notifyDataSetChanged on it.
		LocalDataManager.getInstance(this).getSelected().QueryNoticeNoRead(221);
		base.showProgressDialog(this);
		get(NOTICE_LIST);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void DataTransmitResponse(Serializable data, int requestID) {
		// Results with any other request ID, or a null result, are ignored.
		if (requestID == 221 && data != null) {
			for (NoticeEntity ne : (List<NoticeEntity>) data) {
				readIds.add(ne.getIdNotice());
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(NOTICE_LIST)) {
			base.dismissProgressDialog();
			if ("1".equals(state)) {
				// Cleared before parsing, so an unparsable reply leaves the list empty, and an
				// error partway keeps only the entries read before it.
				notices.clear();
				try {
					JSONArray arr = new JSONObject(data).getJSONArray("list");
					for (int i = 0; i < arr.length(); i++) {
						notices.add(arr.getJSONObject(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after a parse error too, so the list shows whatever was parsed.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onHttpRequestFailure(Object obj, String url, Throwable t, int errorNo, String strMsg) {
		super.onHttpRequestFailure(obj, url, t, errorNo, strMsg);
		// Dismisses for a failure on any URL, whereas the success path checks the URL first.
		base.dismissProgressDialog();
	}

	// Title (bold while unread) over the date
	private class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(NoticeMainActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			JSONObject notice = notices.get(position);
			TextView title = (TextView) convertView.findViewById(android.R.id.text1);
			title.setText(notice.optString("title"));
			// Bold unless the notice's ID is in readIds, so each row's weight follows the set as
			// it is at draw time.
			title.setTypeface(null, readIds.contains(notice.optString("idNotice")) ? Typeface.NORMAL : Typeface.BOLD);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(Time.compareNoticeTime(notice.optString("timestamp")));
			return convertView;
		}
	}
}
