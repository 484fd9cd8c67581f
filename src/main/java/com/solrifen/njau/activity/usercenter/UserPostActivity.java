/*
 * Loads and shows a list of posts in a pull-to-refresh list, from the user-centre service when
 * formWhere is formCenterPost or from the user-detail service for the user in codeUser when it is
 * formDetailPost. onCreate reads both intent extras and starts the first load. getData,
 * getDataUpdate and getDataMore each build a request path, store it in a field and pass it to get.
 * onHttpRequestSuccess then routes each response by comparing its url with those stored paths.
 * Newer posts are requested with the first item's timestamp and pageType=pre, older ones with the
 * last item's timestamp and pageType=more, and all of them merge into the shared postList.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.activity.group.GroupHomeListAdapter;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.Time;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserPostActivity extends UMActivity {

	private BaseApplication base;
	private Button titleLeft, titleRight;
	private TextView title;

	/**
	 * Posts on screen; the first load replaces it, a pull-down puts new posts in front, a pull-up
	 * appends, and both refresh tasks read their timestamps from it.
	 */
	List<DynamicParentEntity> postList = new ArrayList<DynamicParentEntity>();
	private String formWhere = "";
	private String codeUser = "";

	/**
	 * Last path issued for each kind of load; onHttpRequestSuccess matches the response url
	 * against these, so a path must be stored here before it is passed to get.
	 */
	private String GET_POST_LIST = "";
	private String GET_POST_UPDATE_LIST = "";
	private String GET_POST_MORE_LIST = "";

	/**
	 * Cursors taken from the first and last item of postList; an empty value means no item could
	 * be read and no request is sent.
	 */
	private String timestampUpdate = "";
	private String timestampMore = "";

	private PullToRefreshListView mPullToRefreshView;
	private ListView listView;

	private GroupHomeListAdapter myAdapter;
	SharedPreferences prefs;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2130903361);
		base = (BaseApplication) getApplication();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		findView();
		Intent intent = getIntent();
		codeUser = intent.getStringExtra("codeUser");
		formWhere = intent.getStringExtra("formWhere");

		Constants.postType = "";

		// The first load is sent before the listeners are attached.
		getData();

		addListener();
	}

	/**
	 * Shows the progress dialog, which the GET_POST_LIST branch of onHttpRequestSuccess dismisses;
	 * if formWhere matches neither mode, no request is sent.
	 */
	private void getData() {
		base.showProgressDialog(this);
		if ("formCenterPost".equals(formWhere)) {
			GET_POST_LIST = "/sid/userCenterService/vid/getPostList"
					+ "?pageType=pre";
			get(GET_POST_LIST);
		} else if ("formDetailPost".equals(formWhere)) {
			GET_POST_LIST = "/sid/userDetailService/vid/getUserPost"
					+ "?codeUser=" + codeUser;
			get(GET_POST_LIST);
		}
	}

	/**
	 * Example: with timestampUpdate 1400000000 the centre path becomes
	 * /sid/userCenterService/vid/getPostList?timestamp=1400000000&pageType=pre.
	 */
	private void getDataUpdate() {
		if ("formCenterPost".equals(formWhere)) {
			GET_POST_UPDATE_LIST = "/sid/userCenterService/vid/getPostList"
					+ "?timestamp=" + timestampUpdate + "&pageType=pre";
			get(GET_POST_UPDATE_LIST);
		} else if ("formDetailPost".equals(formWhere)) {
			GET_POST_UPDATE_LIST = "/sid/userDetailService/vid/getUserPost"
					+ "?timestamp=" + timestampUpdate + "&codeUser=" + codeUser
					+ "&pageType=pre";
			get(GET_POST_UPDATE_LIST);
		}
	}

	/**
	 * The pull-up spinner is not stopped here but when the response reaches the more branch of
	 * onHttpRequestSuccess.
	 */
	private void getDataMore() {
		if ("formCenterPost".equals(formWhere)) {
			GET_POST_MORE_LIST = "/sid/userCenterService/vid/getPostList" + "?timestamp="
					+ timestampMore + "&pageType=more";
			get(GET_POST_MORE_LIST);
		} else if ("formDetailPost".equals(formWhere)) {
			GET_POST_MORE_LIST = "/sid/userDetailService/vid/getUserPost"
					+ "?timestamp=" + timestampMore + "&codeUser=" + codeUser
					+ "&pageType=more";
			get(GET_POST_MORE_LIST);
		}
	}

	private void findView() {
		titleLeft = (Button) findViewById(R.id.left_button);
		titleRight = (Button) findViewById(R.id.right_button01);
		title = (TextView) findViewById(R.id.title);

		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.group_home_list);
		listView = mPullToRefreshView.getRefreshableView();

		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		titleRight.setVisibility(View.GONE);
	}

	/**
	 * Runs only after a successful first load. In formDetailPost mode the list accepts only
	 * pull-up, so only older posts can be fetched there. The adapter is created only when the
	 * first page has items.
	 */
	private void fillView() {
		if ("formCenterPost".equals(formWhere)) {
			title.setText(getString(2131361992));
		} else if ("formDetailPost".equals(formWhere)) {
			title.setText(getString(2131361991));
			titleRight.setVisibility(View.VISIBLE);
			titleRight.setBackgroundResource(R.drawable.com_ic_home_ttb_btn);

			mPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}

		if (postList != null && postList.size() > 0) {
			myAdapter = new GroupHomeListAdapter(this, postList, imageLoader,
					options, circularOptions, roundOptions, prefs);
			listView.setAdapter(myAdapter);
		}
	}

	private void addListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ManyUtils.toHome();
			}
		});
		mPullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down stamps the header with the update time, while pull-up clears
						// the label.
						refreshView.setLastUpdatedLabel(Time
								.getUptateTime(UserPostActivity.this));

						new HeaderRefreshTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.setLastUpdatedLabel("");

						new FooterRefreshTask().execute();
					}
				});
	}

	/**
	 * Branches are chosen by exact string equality with a stored path, so a response whose path
	 * has since been overwritten by a newer request matches no branch and is ignored.
	 */
	protected void onHttpRequestSuccess(Object obj, String url,
			String isSuccess, String status, String data, String message) {
		super.onHttpRequestSuccess(obj, url, isSuccess, status, data, message);
		if (url.equals(GET_POST_LIST)) {
			try {
				JSONObject jsonObject = new JSONObject(data);

				if ("formCenterPost".equals(formWhere)) {
					// The two services return posts under different keys: list for the user
					// centre, postList for user detail.
					postList = DynamicUtil.resolveDynamicList(jsonObject,
							"list");
				} else if ("formDetailPost".equals(formWhere)) {
					postList = DynamicUtil.resolveDynamicList(jsonObject,
							"postList");
				}

			} catch (Exception e) {
				base.dismissProgressDialog();
				e.printStackTrace();
			}

			// An isSuccess of 0 with a message shows nothing here; only 1 fills the view, and the
			// dialog is dismissed afterwards in every case.
			if ("0".equals(isSuccess) && message.length() > 0) {

			} else if ("1".equals(isSuccess)) {
				fillView();
			}

			base.dismissProgressDialog();
		} else if (url.equals(GET_POST_UPDATE_LIST)) {
			List<DynamicParentEntity> postListUpdate = new ArrayList<DynamicParentEntity>();
			try {
				JSONObject jsonObject = new JSONObject(data);

				if ("formCenterPost".equals(formWhere)) {
					postListUpdate = DynamicUtil.resolveDynamicList(jsonObject,
							"list");
				} else if ("formDetailPost".equals(formWhere)) {
					postListUpdate = DynamicUtil.resolveDynamicList(jsonObject,
							"postList");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if ("0".equals(isSuccess) && message.length() > 0) {
				CustomToast.ShowToast(UserPostActivity.this, message,
						Gravity.BOTTOM, 0, 50);
			} else if ("1".equals(isSuccess) && postListUpdate != null
					&& postListUpdate.size() > 0) {
				// New posts go in front: with 3 new and 10 existing items, postList becomes 13
				// long with the new ones at indices 0 to 2, and the adapter gets the merged list.
				postListUpdate.addAll(postList);
				postList = postListUpdate;

				myAdapter.addNewItem(postList);
				myAdapter.notifyDataSetChanged();
			}
		} else if (url.equals(GET_POST_MORE_LIST)) {
			List<DynamicParentEntity> postListMore = new ArrayList<DynamicParentEntity>();
			// Unlike the other two branches, the body is parsed only when isSuccess is 1.
			if ("1".equals(isSuccess)) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					if ("formCenterPost".equals(formWhere)) {
						postListMore = DynamicUtil.resolveDynamicList(
								jsonObject, "list");
					} else if ("formDetailPost".equals(formWhere)) {
						postListMore = DynamicUtil.resolveDynamicList(
								jsonObject, "postList");
					}

					if (postListMore != null && postListMore.size() > 0) {
						// Older posts are appended, so the last item, the source of the next
						// timestampMore, is now the end of this page.
						postList.addAll(postListMore);

						myAdapter.addMoreItem(postList);
						myAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					mPullToRefreshView.onRefreshComplete();
					e.printStackTrace();
				}
			} else if ("0".equals(isSuccess) && ManyUtils.isNotEmpty(message)) {
				CustomToast.ShowToast(UserPostActivity.this, message,
						Gravity.BOTTOM, 0, 50);
			}

			// Stops the pull-up spinner for every outcome of a more request.
			mPullToRefreshView.onRefreshComplete();
		}
	}

	/**
	 * Waits two seconds on a background thread, then on the main thread takes the first post's
	 * timestamp and requests newer posts, but only in formCenterPost mode.
	 */
	private class HeaderRefreshTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if ("formCenterPost".equals(formWhere)) {
				try {
					// An empty postList throws here, leaving timestampUpdate empty so no request
					// is sent.
					timestampUpdate = String.valueOf(postList.get(0)
							.getDynamicMessageEntity().getTimestamp());
				} catch (Exception e) {
					e.printStackTrace();
					timestampUpdate = "";
				}

				if (timestampUpdate.length() > 0) {
					getDataUpdate();
				}
			}

			// onPostExecute already runs on the main thread, so the spinner stops at once without
			// waiting for the update response.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshView.onRefreshComplete();
				}
			});

			super.onPostExecute(result);
		}
	}

	/**
	 * Waits two seconds, then takes the last post's timestamp. The spinner is stopped here only
	 * when no request is sent; otherwise the more branch of onHttpRequestSuccess stops it.
	 */
	private class FooterRefreshTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			try {
				timestampMore = String.valueOf(postList.get(postList.size() - 1)
						.getDynamicMessageEntity().getTimestamp());
			} catch (Exception e) {
				e.printStackTrace();
				timestampMore = "";
			}

			if (timestampMore.length() > 0) {
				getDataMore();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.onRefreshComplete();
					}
				});
			}

			super.onPostExecute(result);
		}
	}

}
