/*
 * Shows a paged list of events with pull-down reload and pull-up for older pages. onCreate sends
 * the first page request; its reply builds a new MovementHotAdapter and records the oldest row's
 * timestamp. Each pull-up asks for the page older than that timestamp and appends it. Replies are
 * told apart by comparing the URL with the two stored request strings, and any reply matching
 * either one ends the pull animation. Subclasses change the list by overriding listUrl and title.
 */
package com.solrifen.njau.activity.movement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.MovementEntity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Time;

import java.util.List;

import org.json.JSONObject;

/**
 * The campus events, newest first; with "codeActivityType" only that type's ("nameActivityType"
 * is the title). Pull down reloads, pull up loads older ones. UserMovementActivity lists the
 * user's own through listUrl() and title().
 */
public class MovementListActivity extends UMActivity {

	/**
	 * Set once in onCreate and reused by pull-down, so a reload repeats exactly the first request.
	 */
	protected String getMovementList = "";
	// Rebuilt before each request; the reply is matched to it
	private String getMovementMoreList = "";

	private PullToRefreshListView mPullToRefreshView;
	private ListView listView;
	private MovementHotAdapter myAdapter;
	private BaseApplication base;
	private String codeActivityType = "";
	// Timestamp of the oldest row shown, "" when there is none
	private String timestampMore = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_movement_list);
		base = (BaseApplication) getApplication();
		// Read before listUrl runs, since listUrl embeds it; a missing extra becomes an empty type
		// code.
		codeActivityType = getIntent().getStringExtra("codeActivityType") == null ? ""
				: getIntent().getStringExtra("codeActivityType");
		Button titleLeft = (Button) findViewById(R.id.com_title_back);
		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.com_title)).setText(title());
		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.movement_list);
		listView = mPullToRefreshView.getRefreshableView();
		// BOTH allows both pulling down and pulling up on the same list.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

		addListener();
		base.showProgressDialog(this);
		// Called after codeActivityType is set, so the stored URL includes the type code.
		getMovementList = listUrl("pre");
		get(getMovementList);
	}

	protected String title() {
		String nameActivityType = getIntent().getStringExtra("nameActivityType");
		// A missing or empty name gives the default title 活动.
		return nameActivityType == null || nameActivityType.length() == 0 ? "活动" : nameActivityType;
	}

	// pageType "pre" for the newest page, "more" for the one older than &timestamp=
	protected String listUrl(String pageType) {
		// For example, pageType "pre" with type code "3" gives
		// getActivityList?pageType=pre&codeActivityType=3.
		return "/sid/activityService/vid/getActivityList?pageType=" + pageType + "&codeActivityType=" + codeActivityType;
	}

	private void addListener() {
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel(Time.getUptateTime(MovementListActivity.this));
				get(getMovementList);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no adapter yet, or an empty first page, there is no timestamp to page from,
				// so the pull just ends.
				if (myAdapter != null && timestampMore.length() > 0) {
					// For example, an oldest timestamp of 1700 appends &timestamp=1700 to the
					// "more" URL.
					getMovementMoreList = listUrl("more") + "&timestamp=" + timestampMore;
					get(getMovementMoreList);
				} else {
					refreshComplete();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count any header rows of the pull-to-refresh list, so they are shifted
				// to adapter rows; taps that land outside the rows are ignored.
				int index = position - listView.getHeaderViewsCount();
				if (myAdapter == null || index < 0 || index >= myAdapter.getCount()) {
					return;
				}
				Intent intent = new Intent(MovementListActivity.this, MovementDetailActivity.class);
				intent.putExtra("idActivity", myAdapter.getIdActivity(index));
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open, R.anim.activity_none);
			}
		});
	}

	// The pull view must be done with the pull before it can be completed
	private void refreshComplete() {
		// Posting runs the completion on a later pass of the view's message queue, so it also
		// works when called from inside the refresh listener.
		mPullToRefreshView.post(new Runnable() {
			public void run() {
				mPullToRefreshView.onRefreshComplete();
			}
		});
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(getMovementList)) {
			// Pull-down reloads reuse this URL, so their replies also pass through here.
			base.dismissProgressDialog();
			if ("1".equals(state)) {
				try {
					List<MovementEntity> list = MovementEntity.getMovementList(new JSONObject(data), "list");
					// A reload replaces the adapter, dropping any pages appended by pull-up.
					myAdapter = new MovementHotAdapter(this, list, imageLoader, roundOptions);
					listView.setAdapter(myAdapter);
					// The last entry is the oldest because pages come newest first, and its
					// timestamp is where the next pull-up starts; an empty page sets "" so pull-up
					// stops.
					timestampMore = list.size() > 0 ? String.valueOf(list.get(list.size() - 1).getTimestamp()) : "";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs for any state and after a parse error, so the pull animation always ends for
			// this reply.
			refreshComplete();
		} else if (url.equals(getMovementMoreList)) {
			if ("1".equals(state)) {
				try {
					List<MovementEntity> page = MovementEntity.getMovementList(new JSONObject(data), "list");
					// An empty older page leaves timestampMore unchanged, so the next pull-up asks
					// for the same page again.
					if (page.size() > 0) {
						myAdapter.addMoreItem(page);
						myAdapter.notifyDataSetChanged();
						timestampMore = String.valueOf(page.get(page.size() - 1).getTimestamp());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			refreshComplete();
		}
	}
}
