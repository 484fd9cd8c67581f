/*
 * Robolectric tests of the full-screen picture gallery and its thumbnail grid. One test has the
 * gallery fetch a post's pictures from the server store by post id; the other passes a PhotoList
 * in the intent. Both check that picking a thumbnail in GridViewActivity moves the pager and the
 * (n/total) title to that picture. The test plays the grid by building GridViewActivity from the
 * intent the gallery started for a result, then feeding the grid's result back. The image loader
 * is stopped after each test.
 */
package com.solrifen.njau.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.service.gallery.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.Upload;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	// As the screen's onDestroy does: loads still running end here, not in the next test
	@After
	public void stopLoads() {
		ImageLoader.getInstance().stop();
	}

	private static String title(GalleryActivity g) {
		return ((TextView) g.findViewById(R.id.title_numbers)).getText().toString();
	}

	// The grid as the gallery opened it; a tapped thumbnail goes back to the gallery
	private static void pickInGrid(GalleryActivity g, int position) {
		// This takes the grid intent the gallery last started for a result, so the gallery must
		// already have opened the grid.
		ShadowActivity.IntentForResult open = shadowOf(g).getNextStartedActivityForResult();
		GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class, open.intent).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		cells.performItemClick(null, position, 0);
		// The grid returns result code 2 for a pick, and that code and intent are passed to the
		// gallery as its activity result.
		assertEquals(2, shadowOf(grid).getResultCode());
		shadowOf(g).receiveResult(open.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
	}

	@Test
	public void postPicturesAreFetchedAndTheGridPicksOne() throws Exception {
		Store store = TestSupport.freshServer().store();
		byte[] jpeg = { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 };
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		post.put("idPost", "500");
		post.put("codeCreator", "10002");
		post.put("posters", Arrays.asList(store.putFile(new Upload("img", "a.jpg", "image/jpeg", jpeg)),
				store.putFile(new Upload("img", "b.jpg", "image/jpeg", jpeg))));
		post.put("timestamp", "1380000000000");
		store.list("posts").add(post);
		// As DynamicUtil.startPhotoActivity opens a post's pictures
		Intent i = new Intent().putExtra("id", "500").putExtra("module", "post").putExtra("index", 1).putExtra("TieziFlag", true);
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, i).setup().get();
		TestSupport.waitFor("the pictures", () -> "查看原图（1/2）".equals(title(g)));

		// The right title button opens the grid. Picking position 1 selects the second picture,
		// shown as 2/2 and as pager item 1.
		g.findViewById(R.id.right).performClick();
		pickInGrid(g, 1);
		assertEquals("查看原图（2/2）", title(g));
		assertEquals(1, ((ViewPager) g.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void gridFirstThenThePickedPicture() {
		ArrayList<PhotoList> photos = new ArrayList<PhotoList>();
		for (String name : new String[] { "a", "b", "c" }) {
			PhotoList p = new PhotoList();
			p.setPhotoUrl("file:///sdcard/" + name + ".jpg");
			p.setLargePhotoUrl("file:///sdcard/" + name + ".jpg");
			photos.add(p);
		}
		// As an event's fourth tile opens its pictures
		Intent i = new Intent().putExtra("index", 1).putExtra("photoList", photos).putExtra("EntryFlag", true);
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, i).setup().get();
		pickInGrid(g, 2);
		assertEquals("查看原图（3/3）", title(g));
		assertEquals(2, ((ViewPager) g.findViewById(R.id.pager)).getCurrentItem());
		// Once the picked picture is shown, the loading dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
