/*
 * Checks the two version-update dialogs through an IDialogClickCaller that records each callback
 * as "kind flag", so a whole sequence is compared as one string. A forced update (flag 1) shows
 * the version and size, hides cancel, and reports only OK. A progress dialog that downloads a
 * 2048-byte file of zeros served as an APK reports an error with its flag (4) and leaves nothing
 * in the external "update" directory.
 */
package com.solrifen.njau.common.versionUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.TestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.Upload;

@RunWith(RobolectricTestRunner.class)
public class VersionDialogsTest {

	// What MainActivity hears from the dialogs
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Each callback appends its own kind plus the flag the dialog was built with.
	 */
	private final IDialogClickCaller caller = new IDialogClickCaller() {
		public void onOK(int flag) {
			heard.add("ok " + flag);
		}

		public void onCancle(int flag) {
			heard.add("cancel " + flag);
		}

		public void onError(int flag) {
			heard.add("error " + flag);
		}
	};

	@Test
	public void forcedUpdateOffersOnlyTheUpdate() {
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		CustomMessageDialog d = new CustomMessageDialog(main, caller, 1);
		d.SetDialogUpdateContent("1.2", "5.1M", "修复了若干问题");
		d.show();
		// The content line begins with the version, then the size on the next line.
		assertTrue(((TextView) d.findViewById(R.id.message_content)).getText().toString().startsWith("发现新版本：1.2\n大小：5.1M"));
		assertEquals(View.GONE, d.findViewById(R.id.message_cancel).getVisibility());
		d.findViewById(R.id.commit).performClick();
		assertEquals("[ok 1]", heard.toString());
	}

	@Test
	public void downloadThatIsNotThisAppIsThrownAway() throws Exception {
		Store store = TestSupport.freshServer().store();
		String id = store.putFile(new Upload("apk", "njau.apk", "application/vnd.android.package-archive", new byte[2048]));
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		new CustomProcessDialog(main, caller, store.fileUrl(id), 4).show();
		TestSupport.waitFor("the download", () -> !heard.isEmpty());
		assertEquals("[error 4]", heard.toString());
		// File.list() returns null when the directory does not exist, so this check also needs the
		// "update" directory to be there.
		File dir = new File(Environment.getExternalStorageDirectory(), "update");
		assertEquals(0, dir.list().length);
	}
}
