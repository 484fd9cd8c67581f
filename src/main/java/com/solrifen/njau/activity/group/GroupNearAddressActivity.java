/*
 * Lets the user pick a nearby location or begin creating a new one, and returns the choice to the
 * caller through setResult. onCreate requests positions near Constants.LONGITUDE and LATITUDE;
 * onHttpRequestSuccess recognises the reply by its URL, parses it into nearAddress and shows it.
 * Typing filters the list by substring and shows a footer that offers to create the typed name;
 * the footer or the keyboard's done action opens GroupCreateAddressActivity, and its four location
 * extras are passed on to the caller. Tapping a row returns that row's name and id directly.
 */
package com.solrifen.njau.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupNearAddressActivity extends UMActivity {

	/**
	 * Checked and cleared in onRestart; while it is true, coming back to this screen finishes it
	 * at once.
	 */
	public static boolean isClose = false;
	
	private EditText edit;
	private ListView listView;
	private TextView createAddress;
	
	private Button titleLeft;
	private Button titleRight;
	private TextView titleMiddle;
	
	private MyAdapter myAdapter;
	private LinearLayout listFooter;
	
	private GroupNearAddress groupNearAddress = new GroupNearAddress();
	/**
	 * Full result list: it is replaced by the parsed reply and serves as the unfiltered adapter
	 * data and as the set isExist searches. Until the reply arrives it is the initial empty list,
	 * so filtering or isExist finds nothing then.
	 */
	private List<GroupNearAddress> nearAddress = new ArrayList<GroupNearAddress>();
	
	/**
	 * Current search text, refreshed on every text change and read by the done action and the
	 * footer.
	 */
	private String nameLocation = "";
	/**
	 * Name passed in by the caller, "" if absent; rows whose name equals it get a selected
	 * background.
	 */
	private String nameAddress = "";
	
	private BaseApplication base;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(2130903172);
        
        base = (BaseApplication) getApplication();
        nameAddress = getIntent().getStringExtra("nameAddress") == null ? "" : getIntent().getStringExtra("nameAddress");
        LogUtil.getLogger().d(nameAddress);
        findView();
        getNearAddress();
        addListFooter();
        addListener();
	}
	
	/**
	 * Holds the exact URL sent, which onHttpRequestSuccess compares with equals to pick out this
	 * reply.
	 */
	private static String GET_NEAR_ADDRESS = "";
	/**
     * 获取附近地理位置
     */
    private void getNearAddress() {
    	base.showProgressDialog(this);
		// For example, longitude 118.8 and latitude 32.0 give
		// "/sid/locationService/vid/getPosition?longitude=118.8&latitude=32.0".
		GET_NEAR_ADDRESS = "/sid/locationService/vid/getPosition?longitude=" + String.valueOf(Constants.LONGITUDE) + 
				"&latitude=" + String.valueOf(Constants.LATITUDE);
		get(GET_NEAR_ADDRESS);
	}
    
    private void findView() {
    	edit = (EditText) findViewById(R.id.circle_search_edit);
		listView = (ListView) findViewById(R.id.near_address_list);
		
		titleLeft = (Button) findViewById(R.id.com_title_back);
		titleRight = (Button) findViewById(R.id.com_title_right);
		titleMiddle = (TextView) findViewById(R.id.com_title);
		
		titleMiddle.setText(getResources().getString(2131361892));
		titleLeft.setBackgroundResource(R.drawable.com_ic_back);
		titleRight.setVisibility(View.GONE);
		
		edit.setHint(getString(2131361927));
    }
    
    private void addListFooter() {
    	// Inflated once and hidden until text is typed; it is added before the first setAdapter,
    	// which older ListView versions require for footers.
    	listFooter = (LinearLayout) LayoutInflater.from(this).inflate(2130903217, null);
		listFooter.setVisibility(View.GONE);
		listView.addFooterView(listFooter);
		createAddress = (TextView) listFooter.findViewById(R.id.create_address);
    }
    
    private void fillView() {
    	// A fresh adapter over the current nearAddress, set only after a successful reply.
    	myAdapter = new MyAdapter(this, nearAddress);
		listView.setAdapter(myAdapter);
    }
    
	private void addListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				// position indexes the adapter currently set, so after filtering it points into
				// the filtered list, not into nearAddress.
				intent.putExtra("nameLocation", myAdapter.getNameLocation(position));
				intent.putExtra("idLocation", myAdapter.getIdLocation(position));
				GroupNearAddressActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Matching is a case-sensitive substring test: "Lib" keeps "Library" but drops
				// "library". Each change builds a new adapter, and an empty box restores the full
				// list.
				nameLocation = edit.getText().toString();
				
				if(nameLocation.length() != 0) {
					List<GroupNearAddress> searchAddress = new ArrayList<GroupNearAddress>();
					
					for (int i = 0, size = nearAddress.size(); i < size; i++) {
						if (nearAddress.get(i).getNameLocation().contains(nameLocation))
							searchAddress.add(nearAddress.get(i));
					}
					listView.setAdapter(null);
					myAdapter = new MyAdapter(GroupNearAddressActivity.this, searchAddress);
				} else {
					listView.setAdapter(null);
					myAdapter = new MyAdapter(GroupNearAddressActivity.this, nearAddress);
				}
				listView.setAdapter(myAdapter);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows "创建" plus three spaces and the typed text, then hides the footer again
				// when the box is empty, so it is visible only while there is text.
				listFooter.setVisibility(View.VISIBLE);
				createAddress.setText("创建   "+edit.getText().toString());
				if(edit.getText().toString().length() == 0){
					listFooter.setVisibility(View.GONE);
				}
			}
		});
		
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
					case EditorInfo.IME_ACTION_DONE :
						// Empty text gives one toast and an exact existing name gives another.
						// Otherwise the create screen opens with request code 2, as from the footer.
						if (nameLocation == null || nameLocation.length() <= 0) {
							String msg = getResources().getString(2131361895);
							CustomToast.ShowToast(GroupNearAddressActivity.this, msg, Gravity.BOTTOM, 0, 50);
						} else if (isExist(nameLocation)) {
							String msg = getResources().getString(2131361896);
							CustomToast.ShowToast(GroupNearAddressActivity.this, msg, Gravity.BOTTOM, 0, 50);
						} else {
							Intent intent = new Intent(GroupNearAddressActivity.this, GroupCreateAddressActivity.class);
							intent.putExtra("nameLocation", nameLocation);
							startActivityForResult(intent, 2);
							overridePendingTransition(2130968588, 2130968589);
						}
						break;
                }
                return true;
            }
        });
		
		listFooter.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {
				// There is no empty check here because the footer is hidden while the text is
				// empty; a name that exactly matches an entry in nearAddress gets a toast instead
				// of the create screen.
				if (isExist(nameLocation)) {
					String msg = getResources().getString(2131361896);
					CustomToast.ShowToast(GroupNearAddressActivity.this, msg, Gravity.BOTTOM, 0, 50);
				} else {
					Intent intent = new Intent(GroupNearAddressActivity.this, GroupCreateAddressActivity.class);
					intent.putExtra("nameLocation", nameLocation);
					startActivityForResult(intent,2);
					overridePendingTransition(2130968588, 2130968589);
				}
			}
		});
	}
	
	/**
	 * 接收Startactivityforresult回来的值
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.getLogger().d("requestCode---->" + requestCode);
		LogUtil.getLogger().d("resultCode---->" + resultCode);
        // Only RESULT_OK with request code 2 is handled; the create screen's name, id, latitude
        // and longitude are copied into a new Intent, so the caller gets the same keys as for a
        // tapped row plus the two coordinates.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 2:
            	Intent in = new Intent();
                in.putExtra("nameLocation", data.getStringExtra("nameLocation"));
                in.putExtra("idLocation", data.getStringExtra("idLocation"));
                in.putExtra("latitude", data.getStringExtra("latitude"));
                in.putExtra("longitude", data.getStringExtra("longitude"));
                GroupNearAddressActivity.this.setResult(RESULT_OK, in);
                finish();
                break;
            }
        }
	}
	
	/**
	 * 判断该地址是否已存在
	 * @param nameLocation
	 * @return
	 */
	public boolean isExist(String nameLocation) {
		// Scans the whole list without stopping at a match and returns true if any name equals the
		// argument exactly; unlike the filter, "Lib" against "Library" gives false.
		boolean flag = false;
		
		for (int i = 0, size = nearAddress.size(); i < size; i++) {
			if (nearAddress.get(i).getNameLocation().equals(nameLocation))
				flag = true;
		}
		
		return flag;
	}
	
	/**
	 * 关闭该Activity
	 */
	public void finishActivity() {
		finish();
	}

	/**
	 * 重新启动
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is cleared before finishing; because it is static, leaving it set would also
		// close the next instance that restarts.
		if (isClose == true) {
			isClose = false;
			finishActivity();
		}
	}
	
	@Override
    protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
        super.onHttpRequestSuccess(obj, url, state, status, data, msg);
        
        if (url.equals(GET_NEAR_ADDRESS)) {
        	// Dismissed whenever this reply arrives, whatever its state.
        	base.dismissProgressDialog();
        	
        	try {
				JSONObject json = new JSONObject(data);
				// On a parse failure nearAddress keeps its previous list, and a "1" state still
				// shows that list.
				nearAddress = groupNearAddress.getNearAddress(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
        	if("0".equals(state) && msg.length() > 0)
        	{
        		// 失败时不提示
        	}
        	else if ("1".equals(state))
        	{
        		fillView();
        	}
        }
    }
	
	/**
	 * Bound to the list given at construction; filtering swaps in a new adapter rather than
	 * changing this one's data.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private List<GroupNearAddress> all;

		private MyAdapter(Context context, List<GroupNearAddress> all) {
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
			this.all = all;
		}

		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public Object getItem(int position) {
			return all.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public String getIdLocation(int postion) {
			return all.get(postion).getIdLocation();
		}
		
		public String getNameLocation(int postion) {
			return all.get(postion).getNameLocation();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView holder;
			// Rows are recycled: the views found on first inflation are kept in the tag and reused
			// on later calls.
			if (convertView == null) {
				holder = new MyView();

				convertView = mInflater.inflate(2130903173, null);

				holder.img = (ImageView) convertView.findViewById(R.id.address_img);
				holder.address = (TextView) convertView.findViewById(R.id.address_content);
				holder.distance = (TextView) convertView.findViewById(R.id.address_distance);

				convertView.setTag(holder);
			} else {
				holder = (MyView) convertView.getTag();
			}
			
			holder.address.setText(all.get(position).getNameLocation());
			holder.distance.setText(all.get(position).getDistance());
			
			// The background follows the row's place: with 3 rows, 0 gets up, 1 middle and 2 down;
			// a single row gets up because position 0 is checked first.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.com_list_up);
			} else if (position == (all.size() - 1)) {
				convertView.setBackgroundResource(R.drawable.com_list_down); 
			} else {
				convertView.setBackgroundResource(R.drawable.com_list_middle); 
			}
			
			// The row matching nameAddress gets the _select variant for the same position,
			// overriding the plain background set just above.
			if (nameAddress.equals(all.get(position).getNameLocation())) {
				if (position == 0) {
					convertView.setBackgroundResource(R.drawable.com_list_up_select);
				} else if (position == (all.size() - 1)) {
					convertView.setBackgroundResource(R.drawable.com_list_down_select); 
				} else {
					convertView.setBackgroundResource(R.drawable.com_list_middle_select); 
				}
			}
			
			return convertView;
		}
	}

	/**
	 * Keeps one row's views between getView calls.
	 */
	static class MyView
	{
		ImageView img;
		TextView address;
		TextView distance;
	}
}
