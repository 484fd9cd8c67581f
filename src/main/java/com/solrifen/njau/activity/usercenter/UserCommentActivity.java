/*
 * Shows the user's own comments in a pull-to-refresh list and opens the commented post when a row
 * is tapped. onCreate requests the newest page; a pull down repeats that request, and a pull up
 * asks for the page older than the last row's timestamp. Both go through get, and
 * onHttpRequestSuccess tells the replies apart by url: the first-page url builds a new adapter,
 * the more url appends to it. Replies for any other url are ignored, and each handled reply ends
 * the refresh indicator.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.Context;
import android.content.Intent;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicDetailsForListActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Time;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的评论: the comments the user has written, newest first. A row opens the commented post.
 * Pull down reloads, pull up loads older ones.
 */
public class UserCommentActivity extends UMActivity {

	/**
	 * Replies are compared against this exact string, so a reply counts as a first-page reply only
	 * when its url is this same text.
	 */
	private static final String GET_COMMENT_LIST = "/sid/userCenterService/vid/getCommentList?pageType=pre";
	// Rebuilt before each request; the reply is matched to it
	private String getCommentMoreList = "";

	private Button titleLeft, titleRight;
	private TextView title;
	private PullToRefreshListView mPullToRefreshView;
	private ListView listView;
	private CommentAdapter myAdapter;
	private BaseApplication base;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_comment);
		acceptCommentShowAble();
		base = (BaseApplication) getApplication();

		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleRight = (Button) findViewById(R.id.titleRight);
		title = (TextView) findViewById(R.id.title);
		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.user_comment_list);
		listView = mPullToRefreshView.getRefreshableView();
		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		titleRight.setVisibility(View.GONE);
		title.setText("我的评论");
		// BOTH turns on pull down and pull up, so both callbacks of the OnRefreshListener2 below
		// can fire.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

		addListener();
		base.showProgressDialog(this);
		get(GET_COMMENT_LIST);
	}

	private void addListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel(Time.getUptateTime(UserCommentActivity.this));
				get(GET_COMMENT_LIST);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no rows there is no timestamp to page from, so the indicator is simply
				// stopped and no request is sent.
				if (myAdapter != null && myAdapter.getCount() > 0) {
					// The last row is the oldest, so its timestamp marks where the older page
					// starts; a last row stamped 1400 asks for ...&timestamp=1400. Keeping the url
					// in the field lets only the reply to the latest pull be accepted.
					getCommentMoreList = "/sid/userCenterService/vid/getCommentList?pageType=more&timestamp="
							+ myAdapter.comments.get(myAdapter.getCount() - 1).getTimestamp();
					get(getCommentMoreList);
				} else {
					refreshComplete();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions include header views, so the header count is subtracted
				// before indexing comments; taps on headers or past the end are ignored.
				int index = position - listView.getHeaderViewsCount();
				if (myAdapter == null || index < 0 || index >= myAdapter.getCount()) {
					return;
				}
				String idPost = myAdapter.comments.get(index).getIdPost();
				// A comment with no post id stays on this page instead of opening a detail page
				// with an empty id.
				if (idPost.length() > 0) {
					Intent intent = new Intent(UserCommentActivity.this, DynamicDetailsForListActivity.class);
					intent.putExtra("idPost", idPost);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}

	private void refreshComplete() {
		// Posted to the view's queue, so completion runs after the current refresh callback or
		// reply handler has returned.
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
		// Only the first-page url dismisses the progress dialog; a pull-down reload uses the same
		// url and dismisses it again.
		boolean first = url.equals(GET_COMMENT_LIST);
		if (!first && !url.equals(getCommentMoreList)) {
			return;
		}
		if (first) {
			base.dismissProgressDialog();
		}
		// State "1" marks success; any other state keeps the current rows but still stops the
		// indicator below.
		if ("1".equals(state)) {
			try {
				List<UserCommentEntity> page = new UserCommentEntity().getComment(new JSONObject(data), "list");
				// A first-page reply replaces the whole list; a more reply appends, unless no
				// adapter exists yet, in which case it becomes the list.
				if (first || myAdapter == null) {
					myAdapter = new CommentAdapter(this, page);
					listView.setAdapter(myAdapter);
				} else {
					myAdapter.comments.addAll(page);
					myAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		refreshComplete();
	}

	private static class CommentAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		final List<UserCommentEntity> comments;

		CommentAdapter(Context context, List<UserCommentEntity> comments) {
			inflater = LayoutInflater.from(context);
			// Copies the page into its own list, so the appends in onHttpRequestSuccess never
			// touch the parsed page.
			this.comments = new ArrayList<UserCommentEntity>(comments);
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and then reused; both text views are set on every call,
				// so a recycled row never keeps an old comment.
				convertView = inflater.inflate(R.layout.activity_user_comment_item, null);
			}
			UserCommentEntity comment = comments.get(position);
			((TextView) convertView.findViewById(R.id.user_comment_content)).setText(comment.getCommContent());
			((TextView) convertView.findViewById(R.id.user_comment_time)).setText(Time.compareTime(comment.getTimestamp()));
			return convertView;
		}
	}
}
