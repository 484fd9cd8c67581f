/*
 * Shows a pull-to-refresh list of users fetched by posting findType to FIND_URL. Each reply is
 * parsed by FriendsUtils.resolveFriendResult into lsfe, which NearAdapter draws. onCreate makes
 * the first request behind a progress dialog, pull-down repeats it and replaces lsfe, and pull-up
 * posts to the reply's moreUrl and appends. onHttpRequestSuccess tells these apart only by the url
 * the request used, so a page reply whose moreUrl was replaced in the meantime is dropped. A tap
 * on a row opens that user's profile, and each row's button opens a chat with that user.
 */
package com.solrifen.njau.activity.friends;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.Time;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 校友 / 老乡: people of the user's school (findType 4) or home town (findType 5), from
 * FriendSearchActivity's header row. Pull down reloads, pull up loads the server's next page.
 */
public class FriendByNearActivity extends UMActivity {

	/**
	 * The first page and every pull-down refresh post here, and a reply for this url clears the
	 * list before adding.
	 */
	private static final String FIND_URL = "/sid/findPersonService/vid/findPersonByType";

	private BaseApplication base;
	private PullToRefreshListView mPullToRefreshView;
	private int findType;
	private String title;
	/**
	 * Path of the next page from the last reply, or "" when there is none; pull-up tests its
	 * length before posting.
	 */
	private String moreUrl = "";
	/**
	 * Rows of every page loaded so far, in reply order; the adapter and the click handler both
	 * index into it.
	 */
	private final List<SearchFriendEntity> lsfe = new ArrayList<SearchFriendEntity>();
	private NearAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_by_near);
		base = (BaseApplication) getApplication();
		Intent intent = getIntent();
		// 4 when the intent has no findType; it is sent as a string with every page request.
		findType = intent.getIntExtra("findType", 4);
		title = intent.getStringExtra("title");

		TextView middleText = (TextView) findViewById(R.id.friend_by_near_title_text);
		middleText.setText(title);
		TextView labelText = (TextView) findViewById(R.id.friend_by_near_label_text);
		labelText.setText(intent.getStringExtra("njauTITLE_KEY"));
		Button leftBtn = (Button) findViewById(R.id.friend_by_near_left_btn);
		leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.friend_by_near_list);
		// BOTH turns on pull-down (reload) and pull-up (next page) for the same list.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new NearAdapter();
		mPullToRefreshView.setAdapter(adapter);
		mPullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull header is row 0 of the inner list
				if (position > 0 && position <= lsfe.size()) {
					// Example: with 3 rows, positions 1 to 3 map to lsfe indexes 0 to 2, and any
					// position outside 1..3 is ignored.
					DynamicUtil.startActivity(FriendByNearActivity.this, lsfe.get(position - 1).getCodeUser());
				}
			}
		});
		mPullToRefreshView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the update time saved last, and then the current time is saved
				// for the next pull.
				refreshView.setLastUpdatedLabel(Time.getUptateTime(FriendByNearActivity.this));
				Time.setUptateTime(FriendByNearActivity.this);
				find(FIND_URL);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel("");
				// No further page: the pull just ends
				if (moreUrl.length() > 0) {
					find(moreUrl);
				} else {
					// No request runs, so nothing else would close the indicator; refreshComplete
					// closes it after a second.
					mPullToRefreshView.postDelayed(refreshComplete, 1000);
				}
			}
		});

		// The first success or failure callback dismisses this dialog.
		base.showProgressDialog(this);
		find(FIND_URL);
	}

	private final Runnable refreshComplete = new Runnable() {
		@Override
		public void run() {
			mPullToRefreshView.onRefreshComplete();
		}
	};

	/**
	 * Every page request carries only findType, so the page that comes back depends on the url
	 * alone.
	 */
	private void find(String url) {
		AjaxParams params = new AjaxParams();
		params.put("findType", String.valueOf(findType));
		post(url, params);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// Replies to other requests made through UMActivity also reach here and are skipped,
		// leaving the dialog and the pull state as they are.
		if (!url.equals(FIND_URL) && !url.equals(moreUrl)) {
			return;
		}
		base.dismissProgressDialog();
		// The pull closes before state is checked, so a reply with an error state still ends the
		// gesture.
		mPullToRefreshView.onRefreshComplete();
		// Any state other than "1" leaves lsfe and moreUrl unchanged.
		if (!"1".equals(state)) {
			return;
		}
		try {
			SearchFriendResultEntity result = FriendsUtils.resolveFriendResult(new JSONObject(data), findType, null);
			// The first page replaces the list, a further page is appended
			if (url.equals(FIND_URL)) {
				lsfe.clear();
			}
			lsfe.addAll(result.getLsfe());
			// A null moreUrl becomes "", so after the last page the next pull-up ends without a
			// request.
			moreUrl = result.getMoreUrl() == null ? "" : result.getMoreUrl();
			adapter.notifyDataSetChanged();
			// Checked after adding, so the toast shows only when the whole list is empty, not when
			// a later page adds nothing.
			if (lsfe.isEmpty()) {
				Constants.showShortToast(this, "暂时没有找到" + title);
			}
		} catch (Exception e) {
			// A parse error leaves the list as it was; the dialog and the pull were already closed
			// above.
			e.printStackTrace();
		}
	}

	@Override
	protected void onHttpRequestFailure(Object obj, String url, Throwable t, int errorNo, String strMsg) {
		super.onHttpRequestFailure(obj, url, t, errorNo, strMsg);
		// Runs for a failure of any request, not only this screen's page requests.
		base.dismissProgressDialog();
		mPullToRefreshView.onRefreshComplete();
	}

	/**
	 * Draws lsfe directly, so notifyDataSetChanged must follow every change to the list.
	 */
	class NearAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lsfe.size();
		}

		@Override
		public Object getItem(int position) {
			return lsfe.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused, so every field below is set on each call, including the medal's
			// visibility.
			if (convertView == null) {
				convertView = LayoutInflater.from(FriendByNearActivity.this).inflate(R.layout.njau_friend_header_item, null);
			}
			ImageView headImage = (ImageView) convertView.findViewById(R.id.user_head_image);
			TextView userNameText = (TextView) convertView.findViewById(R.id.user_name_entry);
			TextView gradeTxt = (TextView) convertView.findViewById(R.id.user_grade_text);
			TextView schoolFriendText = (TextView) convertView.findViewById(R.id.school_friends_text);
			ImageView sexImage = (ImageView) convertView.findViewById(R.id.sex_image);
			ImageView medalImage = (ImageView) convertView.findViewById(R.id.user_medal_image);
			Button msgBtn = (Button) convertView.findViewById(R.id.relative_msg);

			final SearchFriendEntity sfe = lsfe.get(position);
			// codeSex "2" picks the girl avatar and icon; any other value, "" included, picks the
			// boy ones.
			if ("2".equals(sfe.getCodeSex())) {
				imageLoader.displayImage(sfe.getIconUser(), headImage, R.drawable.com_ic_defaultavatar_girl, roundOptions);
				sexImage.setBackgroundResource(R.drawable.circle_ic_girl);
			} else {
				imageLoader.displayImage(sfe.getIconUser(), headImage, R.drawable.com_ic_defaultavatar_boy, roundOptions);
				sexImage.setBackgroundResource(R.drawable.circle_ic_boy);
			}
			userNameText.setText(sfe.getNameUser());
			// Example: school A and department B show "A、B"; an empty school shows only the
			// department.
			schoolFriendText.setText(ManyUtils.isNotEmpty(sfe.getSchool())
					? sfe.getSchool() + "、" + sfe.getNameDepartment() : sfe.getNameDepartment());
			gradeTxt.setText(ManyUtils.isNotEmpty(sfe.getGrade()) ? sfe.getGrade() : "");
			if (ManyUtils.isNotEmpty(sfe.getUserCertifyUrl())) {
				medalImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(sfe.getUserCertifyUrl(), medalImage, -1, options);
			} else {
				medalImage.setVisibility(View.INVISIBLE);
			}
			// The listener captures this position's entity, so a reused view opens a chat with the
			// user it now shows.
			msgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the same extras that the friends tab sends for a stored conversation,
					// without a message or count.
					Intent intent = new Intent(FriendByNearActivity.this, FriendTalkForListActivity.class);
					intent.putExtra("sex", sfe.getCodeSex());
					intent.putExtra("talkCode", sfe.getCodeUser());
					intent.putExtra("talkName", sfe.getNameUser());
					intent.putExtra("talkIcon", sfe.getIconUser());
					intent.putExtra("userCertifyUrl", sfe.getUserCertifyUrl());
					startActivity(intent);
					overridePendingTransition(R.anim.activity_anim_in, R.anim.activity_anim_close);
				}
			});
			return convertView;
		}
	}
}
