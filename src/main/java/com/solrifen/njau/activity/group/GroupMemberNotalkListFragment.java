/*
 * Shows the muted-list tab: it inflates a search box, a search button and a pull-to-refresh list,
 * and styles the button on each start. The context comes from the constructor, or from the host
 * activity in onCreate when the fragment was created through the no-argument constructor.
 */
package com.solrifen.njau.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;

public final class GroupMemberNotalkListFragment extends Fragment {
	private Context mContext;
	private View view;
	private PullToRefreshListView mPullToRefreshView;
	private EditText edit;
	private Button search;
	
	private static final String KEY_CONTENT = "TestFragment:Content";

	/**
	 * Stays "???" unless an earlier instance saved a value under KEY_CONTENT; onSaveInstanceState
	 * writes it back out.
	 */
	private String mContent = "???";

    public GroupMemberNotalkListFragment() {
	}

    public GroupMemberNotalkListFragment(Context context) {
    	mContext = context;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument constructor leaves mContext null, so the host activity fills in before
        // onCreateView inflates with it.
        if (mContext == null) {
            mContext = getActivity();
        }

        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against container.
        view = LayoutInflater.from(mContext).inflate(2130903201, null);

        edit = (EditText) view.findViewById(R.id.circle_search_edit);
        search = (Button) view.findViewById(R.id.search);
        mPullToRefreshView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
		
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
	
	@Override
	public void onStart() {
		super.onStart();
        // Runs on every start, after onCreateView has set search.
        fillView();
	}
	            
	/**
	 * 控件填充
	 */
	private void fillView() {
		search.setBackgroundResource(R.drawable.circle_bt_search); 
	}
}
