/*
 * Checks under Robolectric that the splash activity shows its splash view on a black window and
 * then finishes by starting MainActivity with CLEAR_TOP set. The test waits in real time for that,
 * because the splash moves on by itself and is not driven through the looper.
 */
package com.norsavo.ddut.krennew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingAppsTest {
	@Test
	public void splashOpensMainActivityOnceAfterItsPauseAndFinishes() throws Exception {
		// recreate() tears down the first instance and builds a new one, so every check below runs
		// on the recreated activity.
		LoadingApps splash = Robolectric.buildActivity(LoadingApps.class).setup().recreate().get();
		assertNotNull(splash.findViewById(R.id.splashscreen));
		assertEquals(Color.BLACK, ((ColorDrawable) splash.getWindow().getDecorView().getBackground()).getColor());

		// Polls at most 70 times 100 ms, about 7 seconds, and stops early once the activity is
		// finishing.
		for (int i = 0; i < 70 && !splash.isFinishing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// A second read returning null shows MainActivity was started only once.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
