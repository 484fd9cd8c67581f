/*
 * Drives two home board screens on a freshly started local server: a column list whose third entry
 * opens the live page, and the album column whose first album opens a photo grid and then the
 * gallery. Each test waits for the list adapter to reach the seeded count before reading rows,
 * because the data arrives asynchronously. It then follows each click by taking the captured
 * intent and building the next activity from it.
 */
package com.solrifen.njau.activity.selected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.live.LiveDetailActivity;
import com.solrifen.njau.activity.group.CircleScreensTest;
import com.solrifen.njau.activity.main.AlbumMainActivity;
import com.solrifen.njau.common.activity.GalleryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home board columns (SelectedActivity and its subclasses), a live entry and an album. */
@RunWith(RobolectricTestRunner.class)
public class SelectedScreensTest {

	/**
	 * Runs before each test, so every test reads the same seeded data rather than changes left by
	 * an earlier one.
	 */
	@Before
	public void server() throws Exception {
		TestSupport.freshServer();
	}

	@Test
	public void columnEntryOpensTheLivePage() {
		SelectedLookAroundActivity a = Robolectric.buildActivity(SelectedLookAroundActivity.class).setup().get();
		assertEquals("转转", CircleScreensTest.text(a, R.id.selected_title_text));
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.selected_list);
		// The adapter fills only after the server reply, so the count is polled; reading titles
		// before it reaches three would see a partial or empty list.
		TestSupport.waitFor("the column", () -> list.getAdapter().getCount() == 3);
		assertEquals(List.of("南农摄影协会", "樱花树下", "迎新晚会直播"), titles(list));

		// Position 2 is the third row, the live entry; the shadow records the intent it starts
		// instead of launching anything.
		list.performItemClick(null, 2, 2);
		Intent live = shadowOf(a).getNextStartedActivity();
		assertEquals(LiveDetailActivity.class.getName(), live.getComponent().getClassName());
		LiveDetailActivity page = Robolectric.buildActivity(LiveDetailActivity.class, live).setup().get();
		assertEquals("直播", CircleScreensTest.text(page, R.id.web_view_title));
		String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The host part is not fixed by the test, so only the scheme prefix and the path ending in
		// idSelected=6 are matched; the url is also the failure message.
		assertTrue(url, url.startsWith("http://") && url.endsWith("/sid/njauYouthService/vid/selectedPage?idSelected=6"));
	}

	@Test
	public void albumColumnOpensTheAlbumAndAPhoto() {
		AlbumMainActivity a = Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.selected_list);
		TestSupport.waitFor("the albums", () -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("卫岗秋色", "2013级新生开学典礼"), titles(list));

		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		SelectedAlbumActivity album = Robolectric.buildActivity(SelectedAlbumActivity.class, open).setup().get();
		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.selected_album_grid);
		TestSupport.waitFor("the photos", () -> grid.getAdapter().getCount() == 3);
		assertEquals("卫岗秋色", CircleScreensTest.text(album, R.id.selected_album_title));
		assertEquals("南农摄影协会秋季外拍作品选。", CircleScreensTest.text(album, R.id.selected_album_desc));

		grid.performItemClick(null, 1, 1);
		Intent photo = shadowOf(album).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), photo.getComponent().getClassName());
		// Clicking grid position 1 yields an index extra of 2, so the gallery index is not the
		// grid position itself; the whole list of three photos travels with it.
		assertEquals(2, photo.getIntExtra("index", 0));
		assertEquals(3, ((List<?>) photo.getSerializableExtra("photoList")).size());
	}

	/**
	 * Builds each row view through the adapter and reads its title, giving titles in list order;
	 * every row layout must hold selected_item_title or the cast call fails.
	 */
	private static List<String> titles(AdapterView<?> list) {
		List<String> t = new ArrayList<String>();
		for (int k = 0; k < list.getAdapter().getCount(); k++) {
			t.add(((TextView) list.getAdapter().getView(k, null, list).findViewById(R.id.selected_item_title)).getText().toString());
		}
		return t;
	}
}
