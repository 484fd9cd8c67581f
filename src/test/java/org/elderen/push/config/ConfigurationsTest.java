/*
 * Checks that Configurations.Builder takes the product key and secret from the app manifest's
 * meta-data, and that a built Configurations keeps host, port, secret, sound flag and receiver
 * action through a Parcel round trip. The second test deletes the secret from the installed
 * package's meta-data and expects build() to throw a RuntimeException whose message names the
 * missing key.
 */
package org.elderen.push.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationsTest {

	@Test
	public void buildReadsManifestKeysAndSurvivesParcel() {
		Configurations c = new Configurations.Builder(RuntimeEnvironment.getApplication()).setPushPort(5223)
				.setActionForReceiver("njau_push").build();
		assertEquals("placeholder-api-key", c.mProductCode);
		assertEquals("placeholder-api-secret", c.mProductSecret);

		Parcel p = Parcel.obtain();
		c.writeToParcel(p, 0);
		// Rewinds the parcel; without this, createFromParcel would start reading at the end of the
		// written data.
		p.setDataPosition(0);
		Configurations back = Configurations.CREATOR.createFromParcel(p);
		p.recycle();
		assertEquals(c.mXmppHost, back.mXmppHost);
		assertEquals(5223, back.mXmppPort);
		assertEquals("placeholder-api-secret", back.mProductSecret);
		// The notice sound is on even though the builder never set it.
		assertTrue(back.mNoticeSound);
		assertEquals("njau_push", back.actionForReceiver);
	}

	@Test
	public void buildThrowsWhenAKeyIsMissing() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
		info.applicationInfo.metaData.remove("ELDEREN_API_SECRET");
		// Reinstalling the edited PackageInfo through the shadow makes the builder see meta-data
		// without the secret.
		shadowOf(app.getPackageManager()).installPackage(info);
		try {
			new Configurations.Builder(app).build();
			fail("no secret, no configuration");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("ELDEREN_API_SECRET"));
		}
	}
}
