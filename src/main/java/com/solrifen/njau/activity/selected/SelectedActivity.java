/*
 * Shows one column of the home board as a list loaded once at start. Subclasses override column()
 * and title(): column() feeds the request URL and title() the header. The success callback parses
 * each entry into an immutable Item, refills the shared items list and notifies ItemAdapter, which
 * reads that list for its rows. A tap passes the item's type, id and resource on to
 * ManyUtils.toActivity.
 */
package com.solrifen.njau.activity.selected;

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
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.ManyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新鲜: one column of the home board. Each entry opens a post, event, topic, album, circle, user,
 * live page or web page through ManyUtils.toActivity. The other columns (转转, 微博, 相册, 精选)
 * are this screen with another column() and title().
 */
public class SelectedActivity extends UMActivity {

	/**
	 * Built in onCreate from column() and kept so the callback can match this screen's answer. For
	 * example, "weibo" gives /sid/njauYouthService/vid/selectedList?type=weibo.
	 */
	private String listUrl = "";
	private BaseApplication base;
	private final List<Item> items = new ArrayList<Item>();
	private ItemAdapter adapter;

	/** The column asked from the server. */
	protected String column() {
		return "fresh";
	}

	/**
	 * Header text; subclasses override it with their column's name.
	 */
	protected String title() {
		return "新鲜";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selected);
		base = (BaseApplication) getApplication();

		((TextView) findViewById(R.id.selected_title_text)).setText(title());
		Button back = (Button) findViewById(R.id.selected_title_back);
		back.setBackgroundResource(R.drawable.com_ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView listView = (ListView) findViewById(R.id.selected_list);
		// The empty view shows whenever items is empty: before the load and when the column has no
		// entries.
		listView.setEmptyView(findViewById(R.id.selected_empty));
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Item item = items.get(position);
				ManyUtils.toActivity(item.itemType, SelectedActivity.this, item.idObject, item.resource);
			}
		});

		base.showProgressDialog(this);
		listUrl = "/sid/njauYouthService/vid/selectedList?type=" + column();
		get(listUrl);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(listUrl)) {
			base.dismissProgressDialog();
			if ("1".equals(state)) {
				// Cleared before parsing, so a failure part-way through leaves the entries read so
				// far, and the adapter shows those.
				items.clear();
				try {
					JSONArray arr = new JSONObject(data).getJSONArray("list");
					for (int i = 0; i < arr.length(); i++) {
						items.add(new Item(arr.getJSONObject(i)));
					}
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
		// Only the dialog is dropped; the list keeps what it had, and on a first-load failure the
		// empty view covers it.
		base.dismissProgressDialog();
	}

	/** One entry: what it opens (itemType, resource, idObject) and how it shows. */
	static class Item {
		/**
		 * Every field is a string, empty when its key is null or absent, so neither the adapter
		 * nor the tap handler sees null.
		 */
		final String itemType, idObject, resource, title, desc, imgUrl;

		Item(JSONObject json) throws Exception {
			itemType = str(json, "itemType");
			idObject = str(json, "idObject");
			resource = str(json, "resource");
			title = str(json, "title");
			desc = str(json, "desc");
			imgUrl = str(json, "imgUrl");
		}

		private static String str(JSONObject json, String key) throws Exception {
			return json.isNull(key) ? "" : json.getString(key);
		}
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused: a recycled view keeps its inflated layout, and only its image and
			// texts are set again.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectedActivity.this).inflate(R.layout.activity_selected_item, null);
			}
			Item item = items.get(position);
			// imageLoader and roundOptions are inherited fields.
			imageLoader.displayImage(item.imgUrl, (ImageView) convertView.findViewById(R.id.selected_item_img),
					R.drawable.user_ic_subject_defaultavatar_list_100, roundOptions);
			((TextView) convertView.findViewById(R.id.selected_item_title)).setText(item.title);
			((TextView) convertView.findViewById(R.id.selected_item_desc)).setText(item.desc);
			return convertView;
		}
	}
}
