/*
 * Lists the fans or followed users of the current user or of another user, paging by the
 * server-given nextPage url. onCreate reads formWhere to choose the list and the title, then
 * requests the first page with codeUser as a parameter. Each successful reply stores the new
 * nextPage, and a pull from the end requests it. onHttpRequestSuccess replaces the adapter for the
 * first-page url, appends for the requested nextPage url and ignores any other url. Tapping a row
 * opens that user's detail page.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.group.GroupMemberEntity;
import com.solrifen.njau.activity.userdetail.UserDetailActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * A user's fans or followed users. "formWhere" is formCenterFans / formCenterAttention (own
 * lists, codeUser "") or formDetailFans / formDetailAttention (codeUser's lists). Pull up loads
 * the server's nextPage.
 */
public class UserFansActivity extends UMActivity {

	private static final String GET_FANS_LIST = "/sid/userCenterService/vid/getFansList";
	private static final String GET_ATTENTION_LIST = "/sid/userCenterService/vid/getAttentionList";

	private Button titleLeft, titleRight;
	private TextView title;
	private PullToRefreshListView mPullToRefreshView;
	private ListView listView;
	private FansAdapter myAdapter;
	private BaseApplication base;

	/**
	 * Either GET_FANS_LIST or GET_ATTENTION_LIST, chosen once in onCreate; replies are matched
	 * against it to recognise the first page.
	 */
	private String getList;
	// The next page's url, "" when there is none; the last one requested is kept to match its reply
	private String nextPage = "";
	/**
	 * Copied from nextPage when a pull starts, so the reply still matches the url that was
	 * requested even after nextPage is overwritten.
	 */
	private String getListMore = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_fans);
		acceptCommentShowAble();
		base = (BaseApplication) getApplication();

		// Absent extras become "", so the prefix and suffix checks and the request parameter never
		// see null.
		String formWhere = getIntent().getStringExtra("formWhere") == null ? "" : getIntent().getStringExtra("formWhere");
		String codeUser = getIntent().getStringExtra("codeUser") == null ? "" : getIntent().getStringExtra("codeUser");
		// Only the suffix and the prefix of formWhere are read. formDetailFans gives fans true and
		// own false, so the title reads TA的粉丝 and the fans list is fetched; any value not ending
		// in Fans falls back to the attention list.
		boolean fans = formWhere.endsWith("Fans");
		boolean own = formWhere.startsWith("formCenter");
		getList = fans ? GET_FANS_LIST : GET_ATTENTION_LIST;

		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleRight = (Button) findViewById(R.id.titleRight);
		title = (TextView) findViewById(R.id.title);
		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.user_fans_list);
		listView = mPullToRefreshView.getRefreshableView();
		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		titleRight.setVisibility(View.GONE);
		title.setText((own ? "我的" : "TA的") + (fans ? "粉丝" : "关注"));
		// Only pulling from the end is enabled, so the single OnRefreshListener always means "next
		// page" and there is no pull-down reload.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		addListener();
		base.showProgressDialog(this);
		AjaxParams params = new AjaxParams();
		params.put("codeUser", codeUser);
		get(getList, params);
	}

	private void addListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// An empty nextPage means the last reply offered no further page, so the indicator
				// is stopped without a request.
				if (nextPage.length() > 0) {
					getListMore = nextPage;
					get(getListMore);
				} else {
					refreshComplete();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are subtracted from the ListView position so the index addresses
				// users directly; taps on headers or past the end do nothing.
				int index = position - listView.getHeaderViewsCount();
				if (myAdapter == null || index < 0 || index >= myAdapter.getCount()) {
					return;
				}
				Intent intent = new Intent(UserFansActivity.this, UserDetailActivity.class);
				intent.putExtra("codeUser", myAdapter.users.get(index).getCodeUser());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	private void refreshComplete() {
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
		// Only the reply to onCreate's request counts as first, and only that reply dismisses the
		// progress dialog.
		boolean first = url.equals(getList);
		if (!first && !url.equals(getListMore)) {
			return;
		}
		if (first) {
			base.dismissProgressDialog();
		}
		if ("1".equals(state)) {
			try {
				JSONObject json = new JSONObject(data);
				List<GroupMemberEntity> page = GroupMemberEntity.setAll(json, "list", true);
				// Read only after the list parsed; if parsing throws, the previous nextPage stays,
				// and the next pull asks for the same page again.
				nextPage = json.isNull("nextPage") ? "" : json.getString("nextPage");
				// The first page builds the adapter; later pages append to it, unless no adapter
				// exists yet, in which case the page becomes the list.
				if (first || myAdapter == null) {
					myAdapter = new FansAdapter(this, page);
					listView.setAdapter(myAdapter);
				} else {
					myAdapter.users.addAll(page);
					myAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		refreshComplete();
	}

	/**
	 * An inner class, not a static one, because getView uses imageLoader, options and roundOptions
	 * from the enclosing activity.
	 */
	private class FansAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		final List<GroupMemberEntity> users;

		FansAdapter(Context context, List<GroupMemberEntity> users) {
			inflater = LayoutInflater.from(context);
			this.users = new ArrayList<GroupMemberEntity>(users);
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_user_fans_item, null);
			}
			GroupMemberEntity user = users.get(position);
			ImageView photo = (ImageView) convertView.findViewById(R.id.user_fans_photo);
			ImageView userV = (ImageView) convertView.findViewById(R.id.user_fans_v);
			// Sex code "2" picks the girl default avatar and any other value the boy one; it is
			// shown alone when imageUser is empty, and otherwise handed to the loader with the
			// url.
			int defaultPhoto = "2".equals(user.getCodeSex()) ? R.drawable.com_ic_defaultavatar_girl
					: R.drawable.com_ic_defaultavatar_boy;
			if (user.getImageUser().length() > 0) {
				imageLoader.displayImage(user.getImageUser(), photo, defaultPhoto, roundOptions);
			} else {
				photo.setImageResource(defaultPhoto);
			}
			// The badge is hidden when there is no url and made visible again otherwise, because a
			// recycled row may still carry the previous user's badge state.
			if (user.getUserCertifyUrl().length() > 0) {
				userV.setVisibility(View.VISIBLE);
				imageLoader.displayImage(user.getUserCertifyUrl(), userV, -1, options);
			} else {
				userV.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.user_fans_name)).setText(user.getNameUser());
			((TextView) convertView.findViewById(R.id.user_fans_department)).setText(user.getNameDepartment());
			return convertView;
		}
	}
}
