/*
 * Starts the map screen with a latitude, longitude and title passed as string extras, then checks
 * that the popup shows the title, sits at that point on the map, and that the back key finishes
 * the screen.
 */
package com.solrifen.njau.activity.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.solrifen.njau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationOverlayTest {

	@Test
	public void showsThePlaceNamedOnTheMap() {
		// As the post, circle and event screens start it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationOverlay.class).putExtra("lat", "32.03125")
				.putExtra("lon", "118.84375").putExtra("title", "南农体育场");
		LocationOverlay map = Robolectric.buildActivity(LocationOverlay.class, intent).setup().get();
		TextView name = map.findViewById(R.id.activity_map_popup_name);
		assertEquals("南农体育场", name.getText().toString());
		// The popup is the title view's parent, and its map layout params hold the point it is
		// pinned to.
		View popup = (View) name.getParent();
		assertEquals(View.VISIBLE, popup.getVisibility());
		MapView.LayoutParams at = (MapView.LayoutParams) popup.getLayoutParams();
		// The point stores degrees times one million: 32.03125 gives 32031250 and 118.84375 gives
		// 118843750.
		assertEquals(32031250, at.point.getLatitudeE6());
		assertEquals(118843750, at.point.getLongitudeE6());
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(map.isFinishing());
	}
}
