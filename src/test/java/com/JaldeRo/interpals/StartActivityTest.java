/*
 * Checks the launcher's splash screen. It shows the app name as the second child of its root
 * layout. Its delayed start of the login activity fires at 2500 ms, not at 2400.
 */
package com.JaldeRo.interpals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Launch: the splash screen, then the login screen after 2.5 s. */
@RunWith(SiteTestRunner.class)
public class StartActivityTest {

	@Before
	public void setUp() throws Exception {
		SiteSession.freshSite();
	}

	@Test
	public void splashOpensLoginScreenAfterDelay() {
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(splash.getString(R.string.app_name), ((TextView) root.getChildAt(1)).getText().toString());

		// At 100 ms short of the delay nothing has started yet. The next 100 ms reaches 2500 ms,
		// and the splash both starts MainActivity and finishes itself.
		ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
		assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
