/*
 * Shows one place on a Baidu map: the activity reads the "lat", "lon" and "title" string extras,
 * centres and zooms the map there, draws a single marker through the inner ItemizedOverlay and
 * pins a text popup above it. The shared BMapManager lives on the application object and is
 * created only once, then started on every create. The MapView is told of pause, resume and
 * destroy so the map engine follows the activity lifecycle, and the back key finishes with a
 * custom exit animation.
 */
package com.solrifen.njau.activity.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solrifen.njau.R;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationOverlay extends Activity{
	private MapView			mMapView			= null;
	private MyLocationOverlay mLocationOverlay = null;
	private View popView;
	private String title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_location_overlay);
        
		BaseApplication app = (BaseApplication)this.getApplication();
		// The manager is kept on the application, so only the first map screen creates and inits
		// it; later screens reuse it and only call start.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplication());
			
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",new BaseApplication.MyGeneralListener());
		}
		app.mBMapManager.start();


		mMapView = (MapView) findViewById(R.id.myLocationOverlay_bmapView);
		
		mMapView.setBuiltInZoomControls(true);
		mLocationOverlay = new MyLocationOverlay(mMapView);
		mMapView.getOverlays().add(mLocationOverlay);

		try {
			LogUtil.getLogger().d(ManyUtils.strToDouble(getIntent().getStringExtra("lat"))*1e6);
			LogUtil.getLogger().d(ManyUtils.strToDouble(getIntent().getStringExtra("lon"))*1e6);
			
			// Coordinates arrive as decimal-degree strings and GeoPoint takes integer
			// micro-degrees, so each value is scaled by 1e6 and truncated, e.g. "32.03" becomes
			// 32030000.
			GeoPoint pt = new GeoPoint((int)(ManyUtils.strToDouble(getIntent().getStringExtra("lat"))*1e6),(int)(ManyUtils.strToDouble(getIntent().getStringExtra("lon"))*1e6));
			
			mMapView.getController().setCenter(pt);
			mMapView.getController().animateTo(pt);
			mMapView.getController().setZoom(14);

			title = getIntent().getStringExtra("title");
			
			Drawable marker = getResources().getDrawable(R.drawable.circle_ic_location_normal);// 得到需要标在地图上的资源
			marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());   //设置标记图片的边界
			// Clearing also drops the MyLocationOverlay added above, so only the marker overlay
			// stays on the map.
			mMapView.getOverlays().clear();                      //清除地图上的所有图层
			mMapView.getOverlays().add(new OverItemT(marker, mMapView,this,pt,title));
			// initPopuWindow must run before ShowPopuWindow, because ShowPopuWindow reads popView
			// and its layout params.
			initPopuWindow();
			ShowPopuWindow(pt,title);
			mMapView.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		LogUtil.getLogger().d("onPause");
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		LogUtil.getLogger().d("onResume");
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		/**
		 * 退出时销毁地图视图释放资源
		 */
		mMapView.destroy();
		super.onDestroy();
	}
	
	private void initPopuWindow() {
		popView = getLayoutInflater().inflate(R.layout.activity_map_popup, null);
		// The popup is attached with map layout params but no point yet; BOTTOM_CENTER anchors its
		// bottom middle to the point set later in ShowPopuWindow.
		mMapView.addView(popView,new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);
	}
	
	public void ShowPopuWindow(final GeoPoint mp,String nameLocation) {
		MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
		geoLP.point = mp;
		// Shifts the popup up by 20dp, converted to pixels, from the anchor so it sits above the
		// marker instead of covering it.
		geoLP.y -= ScreenUtil.dip2px(LocationOverlay.this, 20f);
		TextView text = (TextView)popView.findViewById(R.id.activity_map_popup_name);
		text.setText(nameLocation);
		mMapView.updateViewLayout(popView, geoLP);
		popView.setVisibility(View.VISIBLE);

		mMapView.refresh();
	}
	
	/**
	 * Holds exactly one item built from the given point and title; ItemizedOverlay fetches items
	 * by index through size and createItem.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		public OverItemT(Drawable marker, MapView mapView,Context context,GeoPoint pt, String title) {
			super(marker, mapView);
			
			mGeoList.add(new OverlayItem(pt, title, null));
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

	} 
	//捕获返回事件按钮  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if ((keyCode == KeyEvent.KEYCODE_BACK)){  
            this.finish();  
            // The transition is set right after finish so the screen leaves with the zoom
            // animations instead of the default one.
            this.overridePendingTransition(R.anim.zoom_exit2, R.anim.zoom_exit3);
        }  
        return super.onKeyDown(keyCode, event);  
    } 
}
