/*
 * Puts tests into a known state and walks the app as a user would. freshSite clears the site and
 * the app's static login state; login goes from splash to form to main screen; drawerRow opens
 * screens from the drawer. settle and waitFor bridge Robolectric's paused main looper and the real
 * AsyncTask thread pool where the app's requests run. After any action that starts a load, callers
 * must settle before reading its result.
 */
package com.JaldeRo.interpals;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import sitestub.Site;
import sitestub.SiteServer;

/**
 * Test helper: starts the site stand-in, resets its state, and walks the app from its launcher
 * through the login form the way a user does.
 */
public final class SiteSession {

	private SiteSession() {
	}

	/** Starts the stand-in (once per JVM) with its seed state, and a fresh app process state. */
	public static void freshSite() throws Exception {
		SiteServer.start();
		Site.reset();
		// Static app state outlives a test, so the HTTP client, the login flag and the cookie are
		// cleared and the next login starts from nothing.
		HttpRequests.client = null;
		LoginStatus.setStatus(false);
		variableBase.cookie = null;
	}

	/** Splash, then the login form, then the main screen as the given user. */
	public static BaseActivity login(String user, String password) {
		MainActivity form = loginForm();
		((EditText) form.findViewById(R.id.login_user)).setText(user);
		((EditText) form.findViewById(R.id.login_password)).setText(password);
		form.findViewById(R.id.login_button).performClick();
		settle();
		// Login counts as successful only if the form started BaseActivity. Robolectric does not
		// start it, so its intent is used to build the main screen by hand.
		Intent next = Shadows.shadowOf(form).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class, next).setup().get();
		settle();
		return base;
	}

	/** The launcher's splash, followed to the activity it starts after 2.5 s. */
	public static Intent launch() {
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		settle();
		// 2500 ms is the splash delay; the activity the splash starts then is the login form.
		ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
		return Shadows.shadowOf(splash).getNextStartedActivity();
	}

	/** The login form. */
	public static MainActivity loginForm() {
		return Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
	}

	/** Taps row n of the drawer (0 = Update Status ... 10 = Close Application). */
	public static void drawerRow(BaseActivity act, int row) {
		ListView list = (ListView) act.findViewById(R.id.left_drawer);
		// The row's view comes from the adapter, and the row number is passed as both position and
		// id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		settle();
	}

	/** The text of view id in every row the grid shows. */
	public static List<String> column(GridView grid, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(id)).getText().toString());
		return out;
	}

	/** Lets background tasks finish and runs what they post to the main thread. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		long end = System.currentTimeMillis() + 20000;
		// Stops after three checks in a row, 30 ms apart, find no running or queued task and an
		// idle main looper, or after 20 s. Unlike waitFor, it returns quietly on timeout.
		while (quiet < 3 && System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
					&& Shadows.shadowOf(Looper.getMainLooper()).isIdle();
			// Any activity resets the count, because a finished task can post work that starts
			// another.
			quiet = idle ? quiet + 1 : 0;
			sleep(30);
		}
	}

	/** Runs the main looper until the condition holds (or fails after 20 s). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			sleep(30);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
