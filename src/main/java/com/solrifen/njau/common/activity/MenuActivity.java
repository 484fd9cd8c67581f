/*
 * Base activity that replaces the options menu with a bottom popup grid of four entries and
 * supplies three image-loading option sets to subclasses. onCreate builds the popup through setup
 * and createWindow first, so popWindow is set before the menu callbacks or onPause run. Each menu
 * request toggles the popup. A grid tap opens the settings, feedback or about screen, or shows
 * dialog 9 to quit, then closes the popup.
 */
package com.solrifen.njau.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircularBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.friends.FriendTalkForListActivity;
import com.solrifen.njau.activity.usercenter.AboutActivity;
import com.solrifen.njau.activity.usercenter.UserInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuActivity extends UMActivity {
	
	// 声明ImageLoader对象
	protected ImageLoader imageLoader = ImageLoader.getInstance();   
	
 	/**
 	 * All three decode as RGB_565, which drops alpha for two bytes per pixel, and cache in memory
 	 * and on disc. options also clears the view before loading, circularOptions draws a circle and
 	 * roundOptions rounds corners with radius 7.
 	 */
 	protected DisplayImageOptions options;
 	protected DisplayImageOptions circularOptions;
 	protected DisplayImageOptions roundOptions;    
	
	private PopupWindow popWindow;
	private Context mContext;
	private View view;
	/**
	 * Parallel to menu_name_array: index i of each forms one grid cell, and the order must match
	 * the positions handled in createWindow's click switch.
	 */
	int[] menu_image_array = { R.drawable.menu_ic_setting,
			R.drawable.menu_ic_feedback, R.drawable.menu_ic_about,
			R.drawable.menu_ic_quit };
	String[] menu_name_array = { "资料设置", "意见反馈", "关于", "退出" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setup();
		
		options = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheOnDisc()
        .resetViewBeforeLoading()
        .build();
		
		circularOptions = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheOnDisc()
        .displayer(new CircularBitmapDisplayer())
        .build();
		
		roundOptions = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheOnDisc()
        .displayer(new RoundedBitmapDisplayer(7))
        .build();    
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		try {
			// Dismissed so the popup does not stay attached while the activity is in the
			// background; an IllegalStateException here is only logged.
			if(popWindow.isShowing()){
				popWindow.dismiss();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 获取适配器
	 * 
	 * @return
	 */
	private SimpleAdapter getAdapter() {
		// Builds one map per entry, keyed itemImage and itemName, which SimpleAdapter binds to
		// item_image and item_name in item_menu. The loop runs over the name array, so the image
		// array must be at least as long.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		int size = menu_name_array.length;
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", menu_image_array[i]);
			map.put("itemName", menu_name_array[i]);
			list.add(map);
		}
		return new SimpleAdapter(this, list,
				R.layout.item_menu, new String[] { "itemImage", "itemName" },
				new int[] { R.id.item_image, R.id.item_name });
	}

	private void setup() {
		popWindow = createWindow();
	}
	
	@Override     
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Toggles the popup instead of building a menu; returning false keeps the system menu from
	    // showing.
	    if(popWindow.isShowing()){
	        popWindow.dismiss();
	    }else{
        	popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	    }
	    return false;
	} 
	
	@Override     
	public boolean onPrepareOptionsMenu(Menu	menu) {
		// Runs on each menu request and applies the same toggle.
		if(popWindow.isShowing()){
	        popWindow.dismiss();
	    }else{
        	popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	    }
		return false;
	}

	public PopupWindow createWindow() {
		view = LayoutInflater.from(this).inflate(R.layout.menu_main, null);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int w = wm.getDefaultDisplay().getWidth();
		final PopupWindow pop = new PopupWindow(this);
		pop.setContentView(view);
		pop.setWidth(w);
		pop.setHeight(110);
		// Focusable, so key events, including the menu key handled below, reach the popup's grid.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.pop_bg));
		pop.setAnimationStyle(R.style.PopMenuAnimation);
		pop.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup closes it; returning false leaves the event to the
				// popup's default handling.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pop.dismiss();
				}
				return false;
			}
		});
		GridView gridMenu = (GridView) view.findViewById(R.id.id_gridview);
		gridMenu.setAdapter(getAdapter());
		gridMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the arrays: 0 settings, 1 feedback, 2 about, 3 quit. The slide
				// transition is set on getParent(), so these entries expect the activity to be
				// hosted inside a parent activity.
				switch (position) {
				case 0:
					Intent intent2 = new Intent(MenuActivity.this, UserInfoActivity.class);
					startActivity(intent2);
					getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				case 1:   
					// 意见反馈入口
					Intent intent = new Intent();
            		intent.setClass(mContext, FriendTalkForListActivity.class);
            		// Opens the chat screen as a feedback conversation with the fixed code 101 and
            		// an empty icon.
            		intent.putExtra("sex", "4");     		
            		intent.putExtra("talkCode", "101");
            		intent.putExtra("talkName", "意见反馈");
            		intent.putExtra("talkIcon", "");
            		((Activity)mContext).startActivity(intent);
                    getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					
					break;
				case 2: 
					Intent intent3 = new Intent(MenuActivity.this, AboutActivity.class);
					startActivity(intent3);
					getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				case 3:
					// showDialog(9) relies on onCreateDialog providing a dialog for id 9.
					MenuActivity.this.showDialog(9);
					break;
				default:
					break;
				}
				// Closes the popup after any tap, including positions outside the switch.
				pop.dismiss();
			}
		});
		gridMenu.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A menu key press while the grid has focus closes the popup; returning false lets
				// the key continue.
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					pop.dismiss();
				}
				return false;
			}
		});
		return pop;
	}

}
