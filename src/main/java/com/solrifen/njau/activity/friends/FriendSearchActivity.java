/*
 * Lets the user search other users by nickname and browse the people they follow, switching
 * between two pull-to-refresh lists and a drop-down of name suggestions. onCreate queues handler
 * messages 7 and 6, which fetch the followed-name list and the first page of followed users. Every
 * request goes through mHandler, and onHttpRequestSuccess matches each reply's url against the
 * stored request urls to pick one of three parsers that fill LAdapter instances. Typing filters
 * the cached names into a CAdapter suggestion list, and the search button posts the keyword, with
 * later pages following the server's more-url. isSearch records whether the search view is in
 * front, and the back and left buttons use it to return to the followed list before the activity
 * closes.
 */
package com.solrifen.njau.activity.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.Time;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 搜索好友
 */
public class FriendSearchActivity extends UMActivity {

	/**
	 * Shows search results (lAdapter); it is made visible and the followed list hidden each time a
	 * search reply is parsed.
	 */
	PullToRefreshListView mPullToRefreshView;
	/**
	 * Shows the followed users (aAdapter) with the schoolmate/townee header row on top; it is the
	 * view restored by isVisibiliList(false).
	 */
	PullToRefreshListView mAPullToRefreshView;
	private BaseApplication base;
	/** 左按钮 */
	public Button leftBtn;
	/** 右按钮 */
	public Button rightBtn;
	/** 标题 */
	public TextView middleText;
	/**
	 * Keyword field; its text feeds both the local prefix filter and the key parameter of messages
	 * 115 and 116.
	 */
	private EditText searchEdit;
	private Button searchBtn;
	private RelativeLayout searchLayout;
	/**
	 * Drop-down of nickname suggestions backed by cAdapter; it stays hidden until the user types
	 * or taps the search field.
	 */
	private ListView actentionListView;
	/**
	 * Next-page url taken from the last search reply; when it is empty, pulling up on the result
	 * list only ends the refresh.
	 */
	String moreUrl="";
	/**
	 * Kept so onHttpRequestSuccess can recognise the reply to the first followed-list request by
	 * comparing urls.
	 */
	String getMyAttentionListUrl="";
	/**
	 * Url of the latest followed-list paging request, compared the same way so its reply also
	 * reaches getMyAttentionList.
	 */
	String getMyAttentionListMoreUrl="";
	String getAttentionNameListUrl="";
	String moreAUrl="";
	/**
	 * Result of the latest search page; the search button clears its list before a new search is
	 * posted.
	 */
	SearchFriendResultEntity  friendResult=new SearchFriendResultEntity();
	SearchFriendResultEntity  actentionResult=new SearchFriendResultEntity();
	/**
	 * Read from the launching intent; when true the right button goes home instead of only
	 * finishing this activity.
	 */
	boolean  isMain=false;
	CAdapter cAdapter;
	public LAdapter lAdapter = null;
	public LAdapter aAdapter = null;
	/**
	 * Cursor for the first followed-list request; later pages use the timestamp of the last loaded
	 * entry instead (message 8).
	 */
	String timestamp="0";
	/**
	 * Every followed user's nickname, loaded once at start through message 7 and used only for the
	 * local prefix filter.
	 */
	SearchFriendResultEntity  friendNameResult=new SearchFriendResultEntity();
	List<SearchFriendEntity> friendNameArr=new ArrayList<SearchFriendEntity>();
	/**
	 * True while the search results or the suggestion list are in front, so back and the left
	 * button return to the followed list instead of finishing.
	 */
	boolean isSearch=false;
	/**
	 * Marks that the next text change comes from the field being cleared after it was emptied, so
	 * that change only hides the suggestions and does not filter again.
	 */
	boolean isClick=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.njau_find_friend);
		base = (BaseApplication) getApplication();
		isMain=getIntent().getBooleanExtra("isMain", false);
		findView();
		// Must come after findView, because it reads the context of searchEdit; all of the
		// listeners below use im to hide the keyboard.
		im = (InputMethodManager) searchEdit.getContext().getSystemService(
        		Context.INPUT_METHOD_SERVICE);
		setListener();
		// Fetches the name list for suggestions before the first page of followed users; both
		// requests show the shared progress dialog.
		mHandler.sendEmptyMessage(7);
		mHandler.sendEmptyMessage(6);
	}
	
	private void findView() {
		leftBtn = (Button) this.findViewById(R.id.mLeftBtn);
		rightBtn = (Button) this.findViewById(R.id.mRightBtn);

		middleText = (TextView) this.findViewById(R.id.mMiddleTextView);
		middleText.setText(getString(R.string.njau_friend_search));

		leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
		rightBtn.setBackgroundResource(R.drawable.com_ic_home_ttb_btn);
		mPullToRefreshView=(PullToRefreshListView) this.findViewById(R.id.id_pull_refresh_list);
		mAPullToRefreshView=(PullToRefreshListView) this.findViewById(R.id.id_pull_refresh_a_list);
		searchLayout=(RelativeLayout) this.findViewById(R.id.search_layout);
		searchEdit=(EditText) this.findViewById(R.id.edit_search);
		searchBtn=(Button) this.findViewById(R.id.search_btn);
		searchBtn.setBackgroundResource(R.drawable.circle_bt_search);
		searchLayout.setVisibility(View.VISIBLE);
		actentionListView=(ListView) this.findViewById(R.id.action_list);
		actentionListView.setVisibility(View.GONE);
		leftBtn.setFocusable(true);
		searchEdit.setHint("请输入昵称搜索");
		searchEdit.setHintTextColor(this.getResources().getColor(R.color.black_transparent));
	}
	
	
	
	/**
	 * Switches between the search state (true: suggestions visible) and the followed-list state
	 * (false: field cleared, suggestions detached, result list hidden).
	 */
	private void isVisibiliList(boolean b) {
		isSearch=b;
		System.out.println("-------------b="+ b );
		if(b)
		{
			actentionListView.setVisibility(View.VISIBLE);
		}
		else
		{
			searchEdit.setText("");
			actentionListView.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.GONE);
			mAPullToRefreshView.setVisibility(View.VISIBLE);
			actentionListView.setAdapter(null);
		}
		
		
	}

	private void setListener() {
		leftBtn.setOnClickListener(leftBtnClick);
		rightBtn.setOnClickListener(rightBtnClick);
		actentionListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// CAdapter.getItem returns null, so the row is read straight from cAdapter.lsfe;
				// rows whose user code equals "-10000" open nothing.
				if(!cAdapter.lsfe.get(position).getCodeUser().equals("-10000"))
				{
					im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					DynamicUtil.startActivity(FriendSearchActivity.this,cAdapter.lsfe.get(position).getCodeUser());
				}
				
				
			}
		});
		searchBtn.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empties the old result list and sets lAdapter to null, so that getSearchList
				// builds a fresh adapter for the new keyword instead of appending to the old one.
				if(friendResult!=null&&friendResult.getLsfe()!=null)
				{
					friendResult.getLsfe().clear();
					if(lAdapter!=null)
					{
						lAdapter.notifyDataSetChanged();
					}
				}
				im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				lAdapter =null;
				actentionListView.setVisibility(View.GONE);
				Message msg=new Message();
				msg.what=115;
				mHandler.sendMessage(msg);
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When isClick is set, this change is the handler's own clearing of the field: the
				// flag is reset and the suggestions are hidden.
				if(isClick)
				{
					isClick=false;
					actentionListView.setVisibility(View.GONE);
				}else
				{
					String userName=searchEdit.getText().toString().trim();
					// Prefix match against the cached nicknames; for example, with "Ann", "Andy"
					// and "Bob" cached, typing "An" lists two suggestions. A new CAdapter is built
					// on every change.
					if(ManyUtils.isNotEmpty(userName))
					{
						if(friendNameResult.getLsfe()!=null)
						{
							friendNameArr.clear();
							for(SearchFriendEntity  sfe:friendNameResult.getLsfe())
							{
								if(sfe.getNameUser().startsWith(userName))
								{
									friendNameArr.add(sfe);
								}
							}
							
						}
						cAdapter=new FriendSearchActivity.CAdapter(FriendSearchActivity.this, friendNameArr);
						actentionListView.setAdapter(cAdapter);
						actentionListView.setVisibility(View.VISIBLE);
					}else
					{
						// The field became empty: set the flag before message 10 clears the text,
						// so the change that clearing causes takes the branch above.
						isClick=true;
						mHandler.sendEmptyMessage(10);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mPullToRefreshView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the leading row the list adds before the data, which is why
				// LAdapter.getItem subtracts one; any exception while opening is only printed.
				if (position > 0) {
					try {
						DynamicUtil.startActivity(FriendSearchActivity.this, ((SearchFriendEntity) lAdapter.getItem(position)).getCodeUser());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			
		});
		mPullToRefreshView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel(Time.getUptateTime(FriendSearchActivity.this));
				mHandler.sendEmptyMessageDelayed(9, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel("");
				// Loads the next search page only when the last reply supplied a more-url;
				// otherwise it just ends the refresh after a delay.
				if (moreUrl.length() > 0) {
					Message msg = new Message();
					msg.what = 116;
					mHandler.sendMessage(msg);

				} else {
					mHandler.sendEmptyMessageDelayed(9, 1000);
				}

				Time.setUptateTime(FriendSearchActivity.this);
			}
		});
		
		mAPullToRefreshView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Here two rows precede the data, the list's leading row and the schoolmate/townee
				// header, so positions 0 and 1 open nothing.
				if (position > 1) {
					try {
						DynamicUtil.startActivity(FriendSearchActivity.this, ((SearchFriendEntity) aAdapter.getItem(position)).getCodeUser());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			

			
		});
		mAPullToRefreshView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel(Time.getUptateTime(FriendSearchActivity.this));
				mHandler.sendEmptyMessageDelayed(9, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel("");
				// A count of 1 or less means only the header row is shown, so there is no last
				// entry to page from.
				if (aAdapter==null||aAdapter.getCount()<=1) {
					mHandler.sendEmptyMessageDelayed(9, 1000);

				} else {
					Message msg = new Message();
					msg.what = 8;
					mHandler.sendMessage(msg);
				}

				Time.setUptateTime(FriendSearchActivity.this);
			}
		});
		// Tapping the field enters the search state, so the suggestion list becomes visible and
		// back returns to the followed list.
		searchEdit.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isVisibiliList(true);
			}
		});
	}

	
	
	View.OnClickListener rightBtnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(isMain)
			{
				ManyUtils.toHome();
			}
			else{
				finish();
			}

		}
	};
	
	/**
	 * Both header buttons open FriendByNearActivity and differ only in findType and title.
	 */
	View.OnClickListener  schoolmateClick= new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("njauTITLE_KEY",getString(R.string.njau_friend_header_label));
			intent.putExtra("findType", 4);
			intent.putExtra("title", "校友");
			intent.setClass(FriendSearchActivity.this, FriendByNearActivity.class);
			startActivity(intent);
		}
	};
	View.OnClickListener  towneeClick= new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("njauTITLE_KEY",getString(R.string.njau_friend_header_label));
			intent.putExtra("findType", 5);
			intent.putExtra("title", "老乡");
			intent.setClass(FriendSearchActivity.this, FriendByNearActivity.class);
			startActivity(intent);
		}
	};
	
	private InputMethodManager im = null;

	View.OnClickListener leftBtnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// In the search state this leaves the search view the same way as the back key;
			// otherwise it closes the activity.
			if(isSearch)
			{
				im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				isVisibiliList(false);
			}else
			{
				finish();
			}
		}
	};

	/**
	 * Every network request and list-state change is funnelled through this handler by message
	 * code; the replies come back through onHttpRequestSuccess.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
		
			case 6:
				//获取关注列表
				base.showProgressDialog(FriendSearchActivity.this);
				// Each request url is stored in a field before the call so that
				// onHttpRequestSuccess can route the reply by an equal url.
				getMyAttentionListUrl="/sid/userCenterService/vid/getMyAttentionList?&timestamp="+timestamp;
				get(getMyAttentionListUrl);
				break;
			case 7:
				//获取关注昵称列表
				base.showProgressDialog(FriendSearchActivity.this);
				getAttentionNameListUrl="/sid/userCenterService/vid/getAttentionNameList";
				get(getAttentionNameListUrl);
				break;
			case 115:
				base.showProgressDialog(FriendSearchActivity.this);
				AjaxParams params = new AjaxParams();
				// The keyword is trimmed; the reply url equals the literal checked first in
				// onHttpRequestSuccess.
				params.put("key", searchEdit.getText().toString().trim());
				FriendSearchActivity.this.post("/sid/findPersonService/vid/findPerson", params);
				break;
			case 116:
				base.showProgressDialog(FriendSearchActivity.this);
				AjaxParams params1= new AjaxParams();
				params1.put("key", searchEdit.getText().toString().trim());
				// The next page posts the same keyword to the url the server returned, and
				// getSearchList appends its rows because lAdapter is still set.
				FriendSearchActivity.this.post(moreUrl, params1);
				break;
			case 8:

				// The paging cursor is the timestamp of the last loaded entry; for example, if the
				// last entry has timestamp 1500, the next request asks for entries from 1500 on.
				if (aAdapter!=null&&aAdapter.lsfe!=null&&aAdapter.lsfe.size() > 0) {
					base.showProgressDialog(FriendSearchActivity.this);
					getMyAttentionListMoreUrl="/sid/userCenterService/vid/getMyAttentionList?&timestamp="+aAdapter.lsfe.get(aAdapter.lsfe.size()-1).getTimestamp();
					get(getMyAttentionListMoreUrl);
				}

				break;
			case 10:
				searchEdit.setText("");
				actentionListView.setVisibility(View.GONE);
				break;	
			// Ends the refresh animation on both lists, whichever one is visible.
			case 9:
				mPullToRefreshView.onRefreshComplete();
				mAPullToRefreshView.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("------------isSearch="+ isSearch);
			// Back in the search state consumes the event and returns to the followed list;
			// otherwise finish() runs and the event still reaches super.
			if(isSearch)
			{
				isVisibiliList(false);
				return true;
			}else
			{
				finish();
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		// Search replies match either the fixed find url or the current moreUrl; the followed-list
		// branches are only tried after these.
		if(url.equals("/sid/findPersonService/vid/findPerson")||url.equals(moreUrl))
		{
			getSearchList(state, msg, data);
		}else if(url.equals(getMyAttentionListUrl)||url.equals(getMyAttentionListMoreUrl)){
			
			getMyAttentionList(state, msg, data);
		}else if(url.equals(getAttentionNameListUrl)){
			
			getAttentionNameList(state,data);
		}
	}
	
	private void getSearchList(String state, String msg, String data) {
		// Set even when the reply failed, so that back still returns from the result list.
		isSearch=true;
		if ("1".equals(state)) {
			try {
				mPullToRefreshView.setVisibility(View.VISIBLE);
				mAPullToRefreshView.setVisibility(View.GONE);
				friendResult = FriendsUtils.resolveFriendResult(new JSONObject(data), 4,null);
				moreUrl=friendResult.getMoreUrl();
				LogUtil.getLogger().d(" friendResult.getLsfe()=="+friendResult.getLsfe().size());
				// A null adapter means a new search, which gets a new adapter; otherwise the page
				// is appended, as for message 116.
				if (lAdapter == null) {
					lAdapter = new LAdapter(FriendSearchActivity.this, friendResult.getLsfe(),false);
					mPullToRefreshView.setAdapter(lAdapter);
				} else {

				
					lAdapter.addMore(friendResult.getLsfe());
					lAdapter.notifyDataSetChanged();
				}
				base.dismissProgressDialog();
				mPullToRefreshView.onRefreshComplete();
				// An empty page shows the server's message as a toast after the list has been
				// updated.
				if (friendResult == null || friendResult.getLsfe() == null || friendResult.getLsfe().size() == 0) {
					Constants.showShortToast(FriendSearchActivity.this, msg);
					
				} 

			} catch (Exception e) {
				base.dismissProgressDialog();
				// On a parse error or a non-success state an empty adapter replaces the list, so
				// results from an earlier keyword do not remain visible.
				lAdapter = new LAdapter(FriendSearchActivity.this, null,false);
				mPullToRefreshView.setAdapter(lAdapter);
				mPullToRefreshView.onRefreshComplete();
				e.printStackTrace();
			}
		} else {
			base.dismissProgressDialog();
			lAdapter = new LAdapter(FriendSearchActivity.this, null,false);
			mPullToRefreshView.setAdapter(lAdapter);
			mPullToRefreshView.onRefreshComplete();
		}
	}

	private void getAttentionNameList(String state,  String data  ) {
		LogUtil.getLogger().d("request back");
		// Only a state of "1" replaces the cached names; a failed reply keeps the previous (at
		// first empty) suggestion source.
		if("1".equals(state))
		{
			try {
				friendNameResult = FriendsUtils.resolveFriendResult(new JSONObject(data), 4,null);
				LogUtil.getLogger().d("friendNameResult=="+friendNameResult.getLsfe().size());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void getMyAttentionList(String state, String msg, String data) {

		LogUtil.getLogger().d("request back----------mAPullToRefreshView---------");
			if ("1".equals(state)) {
				try {
					mAPullToRefreshView.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					LogUtil.getLogger().d("request back----------mAPullToRefreshView-----1----");
					// The same parser is used as for search, but with type 5 instead of 4; the
					// first reply creates aAdapter and later pages are appended to it.
					actentionResult = FriendsUtils.resolveFriendResult(new JSONObject(data), 5,null);
					moreAUrl=actentionResult.getMoreUrl();
					LogUtil.getLogger().d("request back----------mAPullToRefreshView---------moreAUrl="+moreAUrl);
					LogUtil.getLogger().d("request back----------mAPullToRefreshView---------actentionResult="+actentionResult.getLsfe().size());
					if (aAdapter == null) {
						LogUtil.getLogger().d("request back----------mAPullToRefreshView-------aAdapter null--");
						aAdapter = new LAdapter(FriendSearchActivity.this, actentionResult.getLsfe(),true);
						mAPullToRefreshView.setAdapter(aAdapter);
					} else {
						LogUtil.getLogger().d("request back----33333333------mAPullToRefreshView-------aAdapter null--");
						aAdapter.addMore(actentionResult.getLsfe());
						aAdapter.notifyDataSetChanged();
					}
					base.dismissProgressDialog();
					mAPullToRefreshView.onRefreshComplete();
					
					

				} catch (Exception e) {
					// On failure the list is replaced by an adapter holding only the header row,
					// so any pages already loaded are dropped.
					aAdapter = new LAdapter(FriendSearchActivity.this, null,true);
					mAPullToRefreshView.setAdapter(aAdapter);
					base.dismissProgressDialog();
					mAPullToRefreshView.onRefreshComplete();
					e.printStackTrace();
				}
			} else {
				LogUtil.getLogger().d("request back----33333333------mAPullToRefreshView---4444444444444444----aAdapter null--");
				base.dismissProgressDialog();
				LogUtil.getLogger().d("request back----------mAPullToRefreshView-------aAdapter null--");
				aAdapter = new LAdapter(FriendSearchActivity.this, null,true);
				mAPullToRefreshView.setAdapter(aAdapter);
				
				mAPullToRefreshView.onRefreshComplete();
			}
		
	}
	
	/**
	 * Builds rows for both user lists; isShowTopLayout adds the schoolmate/townee row at position
	 * 0 and moves the data down by one.
	 */
	class LAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;
		List<SearchFriendEntity> lsfe;

		boolean isShowTopLayout = false;

		public LAdapter(Context context, List<SearchFriendEntity> list, boolean isTopView) {

			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			lsfe = list;
			isShowTopLayout = isTopView;
			// A null list becomes empty, so getCount, addMore and getView can use lsfe without
			// null checks.
			if (lsfe == null) {
				lsfe = new ArrayList<SearchFriendEntity>();
			}
		}

		@Override
		public int getCount() {
			// 显示顶部布局时多占一行
			if (lsfe == null || lsfe.size() == 0) {
				// For example, three users with the header give four rows; no users with the
				// header still give one, so the header row is always shown.
				if (isShowTopLayout) {
					return 1;
				} else {
					return 0;
				}
			} else {
				if (isShowTopLayout) {
					return lsfe.size() + 1;
				} else {
					return lsfe.size();
				}
			}
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			try {
				// Click positions include one leading list row, plus the header row when it is
				// shown, hence minus 2 or minus 1; on an exception the lookup is retried with
				// minus 1.
				if (isShowTopLayout) {
					obj = lsfe.get(position - 2);
				} else {
					obj = lsfe.get(position - 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				obj = lsfe.get(position - 1);
			}

			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Appends in order to the adapter's own list; callers then call notifyDataSetChanged.
		 */
		public void addMore(List<SearchFriendEntity> list) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				lsfe.add(list.get(i));
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			// The header row is inflated on each call and its images and labels are bound to the
			// two click listeners of the activity.
			if (position == 0 && isShowTopLayout) {
				view = mInflater.inflate(R.layout.njau_friend_header_view, null);
				ImageView schoolmateImg=(ImageView) view.findViewById(R.id.schoolmate_img);
				ImageView towneeImg=(ImageView) view.findViewById(R.id.townee_img);
				TextView schoolmateTxt=(TextView) view.findViewById(R.id.schoolmate_text);
				TextView towneeTxt=(TextView) view.findViewById(R.id.townee_text);
				schoolmateImg.setOnClickListener(schoolmateClick);
				schoolmateTxt.setOnClickListener(schoolmateClick);
				towneeImg.setOnClickListener(towneeClick);
				towneeTxt.setOnClickListener(towneeClick);

			} else {
				int index = -1;
				if (isShowTopLayout) {
					// Converts the row position to a data index; with the header, position 1 is
					// user 0.
					index = position - 1;
				} else {
					index = position;
				}
				final ViewHolder holder = new ViewHolder();
				// Each call inflates a new row rather than reusing convertView, so the holder is
				// only stored as a tag and fields left unset stay at their layout defaults.
				view = mInflater.inflate(R.layout.njau_friend_header_item, null);

				holder.headImage = (ImageView) view
						.findViewById(R.id.user_head_image);
				holder.userNameText = (TextView) view
						.findViewById(R.id.user_name_entry);
				holder.gradeTxt = (TextView) view
						.findViewById(R.id.user_grade_text);
				holder.userInterduceText = (TextView) view
						.findViewById(R.id.user_interduce_text);
				holder.schoolFriendText = (TextView) view
						.findViewById(R.id.school_friends_text);

				holder.sexImage = (ImageView) view
						.findViewById(R.id.sex_image);
				holder.medalImage = (ImageView) view
						.findViewById(R.id.user_medal_image);
				holder.msgBtn = (Button) view.findViewById(R.id.relative_msg);
				// Sex code "2" selects the girl default avatar and icon; any other code uses the
				// boy defaults. A remote icon is loaded only when its url is non-empty.
				if (lsfe.get(index).getCodeSex().equals("2")) {
					if (lsfe.get(index).getIconUser().length() >0) {
						imageLoader.displayImage(lsfe.get(index).getIconUser(),holder.headImage,R.drawable.com_ic_defaultavatar_girl,roundOptions);
					} else {
						holder.headImage
								.setImageResource(R.drawable.com_ic_defaultavatar_girl);
					}
					holder.sexImage
							.setBackgroundResource(R.drawable.circle_ic_girl);

				} else {
					try {
						if (lsfe.get(index).getIconUser().length() > 0) {
							
							LogUtil.getLogger().d("----imageLoader-------"+(imageLoader==null));
							LogUtil.getLogger().d("------lsfe-----"+(lsfe==null));
							LogUtil.getLogger().d("-----roundOptions------"+(roundOptions==null));
							LogUtil.getLogger().d("------holder-----"+(holder==null));
							LogUtil.getLogger().d("------holder.headImage-----"+(holder.headImage==null));
							imageLoader.displayImage(lsfe.get(index).getIconUser(),holder.headImage,R.drawable.com_ic_defaultavatar_boy,roundOptions);
						} else {
							holder.headImage
									.setImageResource(R.drawable.com_ic_defaultavatar_boy);
						}
						holder.sexImage
								.setBackgroundResource(R.drawable.circle_ic_boy);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				holder.userNameText.setText(lsfe.get(index).getNameUser());
				// With a school set and fans non-empty the line reads department + "、" + fans (for
				// example "Biology、12"); in every other case it shows the department alone.
				if(lsfe.get(index).getSchool().length()>0)
				{
					if(lsfe.get(index).getFans().length()>0)
					{
						holder.schoolFriendText.setText(lsfe.get(index).getNameDepartment()+"、"+lsfe.get(index).getFans());	
					}else
					{
						holder.schoolFriendText.setText(lsfe.get(index).getNameDepartment());
					}
				}else
				{
					holder.schoolFriendText.setText(lsfe.get(index).getNameDepartment());
				}
				
				
					// INVISIBLE rather than GONE keeps the medal's space, so the rows stay
					// aligned.
					if (lsfe.get(index).getUserCertifyUrl().length() > 0) {
						holder.medalImage.setVisibility(View.VISIBLE);
						imageLoader.displayImage(lsfe.get(index).getUserCertifyUrl(),holder.medalImage,-1,options);
					} else {
						holder.medalImage.setVisibility(View.INVISIBLE);
					}
					// The entity is captured in a final local so that the button's click opens a
					// chat with this row's user and not whatever index is current later.
					final SearchFriendEntity sfe=lsfe.get(index);
					holder.msgBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, FriendTalkForListActivity.class);
							intent.putExtra("sex", sfe.getCodeSex());
							intent.putExtra("talkCode", sfe.getCodeUser());
							intent.putExtra("talkName", sfe.getNameUser());
							intent.putExtra("talkIcon", sfe.getIconUser());
							intent.putExtra("userCertifyUrl", sfe.getUserCertifyUrl());
							mContext.startActivity(intent);
							overridePendingTransition(R.anim.activity_anim_in,R.anim.activity_anim_close);
						}
					});
		
				if(ManyUtils.isNotEmpty(lsfe.get(index).getGrade()))
				{
					holder.gradeTxt.setText(lsfe.get(index).getGrade());
				}
				// Picks the row background: first is up, last is down, the rest middle; with three
				// users that gives up, middle, down, and a single user gets up.
				if (index == 0) {
					view.setBackgroundResource(R.drawable.com_list_up);
				} else if (index == lsfe.size() - 1) {
					view.setBackgroundResource(R.drawable.com_list_down);
				} else {
					view.setBackgroundResource(R.drawable.com_list_middle);
				}

				view.setTag(holder);

			}
			return view;
		}

	}
	
	/**
	 * Holds a row's views; in LAdapter it is only attached as a tag, because rows are never
	 * reused.
	 */
	static class ViewHolder {
		private ImageView headImage;
		private TextView userNameText;
		private TextView gradeTxt;
		private TextView userInterduceText;
		private TextView schoolFriendText;

		private ImageView sexImage;
		private ImageView medalImage;
		private Button msgBtn;

	}
	
	/**
	 * Nickname suggestion adapter over the filtered list; getItem returns null, so callers read
	 * lsfe directly.
	 */
	class CAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		List<SearchFriendEntity> lsfe;
		public CAdapter(Context context,List<SearchFriendEntity> lsfe) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			this.lsfe=lsfe;
			if(lsfe!=null)
			{
				System.out.println("mlsfe.size()="+lsfe.size());
			}else
			{
				System.out.println("------------mlsfe.size()===null------");
			}
				
		}

		@Override
		public int getCount() {
			// The list passed in is the shared friendNameArr, which the text watcher refills
			// before building a new adapter.
			return  lsfe!=null?this.lsfe.size():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CViewHolder holder;
			// Unlike LAdapter, this adapter reuses convertView and keeps its holder in the tag.
			if (convertView == null) {
				holder = new CViewHolder();
				convertView = mInflater.inflate(
						R.layout.njau_action_item, null);
				holder.userName = (TextView) convertView.findViewById(R.id.action_name);
				convertView.setTag(holder);
			} else {
				holder = (CViewHolder) convertView.getTag();
			}
			
			holder.userName.setText(lsfe.get(position).getNameUser());
			// The last suggestion gets the bottom-edge background and all others the middle one;
			// there is no separate top style.
			if(position==lsfe.size()-1)
			{
				convertView.setBackgroundResource(R.drawable.com_list_down);
			}else{
				convertView.setBackgroundResource(R.drawable.com_list_middle);
			}
			convertView.setTag(holder);
			return convertView;
		}

	}
	class CViewHolder {
		TextView userName;
	}
	
	

}
