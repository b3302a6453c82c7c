/*
 * Checks BaseActivity's main screen and the behaviour around it: the drawer and Back/Up handling,
 * settings saved to shared values, the update alarm, About and Close, and the notification built
 * from update counts. Some checks call package methods directly or reach private ones by
 * reflection, such as parseLoginStatus with a built response and clearCache with a chosen stored
 * date. Robolectric draws no frames, so drawer slides are run by hand.
 */
package com.JaldeRo.interpals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** The main screen, settings, about, close and the new-event notification. */
@RunWith(SiteTestRunner.class)
public class MainScreenTest {

	private BaseActivity base;

	@Before
	public void setUp() throws Exception {
		SiteSession.freshSite();
		// The notification counts and flag are static and outlive a test, so they are zeroed
		// before logging in to keep later notification text predictable.
		variableBase.notiMessages = variableBase.notiWallpost = variableBase.notiFriends = 0;
		variableBase.notiPhotos = variableBase.notiNotes = 0;
		BaseActivity.setNotification(false);
		base = SiteSession.login("anna_k", "anna123");
	}

	/** Runs the drawer's slide to its end: Robolectric draws no frames, which drive it on a device. */
	private static void animate(DrawerLayout drawer) {
		// 60 steps of 16 ms cover about a second of slide.
		for (int frame = 0; frame < 60; frame++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
	}

	private AlarmManager alarms() {
		return (AlarmManager) base.getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void mainScreenShowsDrawerMessagesAndDefaults() {
		ListView list = (ListView) base.findViewById(R.id.left_drawer);
		// The drawer has 11 rows; row 10, the last, is Close Application.
		assertEquals(11, list.getAdapter().getCount());
		View row = list.getAdapter().getView(10, null, list);
		assertEquals("Close Application", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertTrue(((DrawerLayout) base.findViewById(R.id.drawer_layout)).isDrawerVisible(list));
		assertEquals("Messages", base.getActionBar().getTitle().toString());
		assertTrue(base.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MessagesFragment);
		// The defaults are update position 3 and cache position 2.
		assertEquals(3, variableBase.getSharedValuesInteger("updateTime"));
		assertEquals(2, variableBase.getSharedValuesInteger("cacheTime"));
	}

	@Test
	public void backAndUpFollowTheTitleStack() {
		DrawerLayout drawer = (DrawerLayout) base.findViewById(R.id.drawer_layout);
		View list = base.findViewById(R.id.left_drawer);
		base.selectItem(BaseActivity.sMenu.Compose);
		SiteSession.settle();
		assertEquals("Compose", base.getActionBar().getTitle().toString());
		assertEquals(1, base.getStackCounter());
		// Up with a screen stacked pops back to Messages and closes the drawer.
		base.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		SiteSession.settle();
		assertEquals("Messages", base.getActionBar().getTitle().toString());
		assertTrue(base.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MessagesFragment);
		animate(drawer);
		assertFalse(drawer.isDrawerVisible(list));
		// Up with nothing stacked opens the drawer instead.
		base.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		animate(drawer);
		assertTrue(drawer.isDrawerVisible(list));

		// Back pops the title with the screen (Robolectric's Activity.onBackPressed finishes
		// instead of popping fragments, so only the title stack is checked here).
		base.selectItem(BaseActivity.sMenu.Compose);
		SiteSession.settle();
		base.onBackPressed();
		assertEquals("Messages", base.getActionBar().getTitle().toString());
		assertEquals(0, base.getStackCounter());
	}

	@Test
	public void backWithNothingStackedOpensTheDrawer() {
		DrawerLayout drawer = (DrawerLayout) base.findViewById(R.id.drawer_layout);
		View list = base.findViewById(R.id.left_drawer);
		drawer.closeDrawers();
		animate(drawer);
		assertFalse(drawer.isDrawerVisible(list));
		// Back with nothing stacked opens the drawer and does not finish the activity.
		base.onBackPressed();
		animate(drawer);
		assertTrue(drawer.isDrawerVisible(list));
		assertFalse(base.isFinishing());
	}

	@Test
	public void settingsAreSavedAtOnceAndRescheduleTheAlarm() {
		SiteSession.drawerRow(base, 8);
		assertEquals("Settings", base.getActionBar().getTitle().toString());
		ToggleButton persist = (ToggleButton) base.findViewById(R.id.persistToggle);
		// Drawer row 8 is Settings; the toggle writes persist to shared values at once, with no
		// save step.
		persist.performClick();
		assertTrue(variableBase.getSharedValuesBoolean("persist"));
		Spinner update = (Spinner) base.findViewById(R.id.updateSpinner);
		assertEquals(3, update.getSelectedItemPosition());
		// Position 5 is saved and reschedules the alarm at 900000 ms, which is 900 seconds.
		update.setSelection(5);
		SiteSession.settle();
		assertEquals(5, variableBase.getSharedValuesInteger("updateTime"));
		assertEquals(900000L, Shadows.shadowOf(alarms()).peekNextScheduledAlarm().getIntervalMs());
		Spinner cache = (Spinner) base.findViewById(R.id.cacheSpinner);
		cache.setSelection(4);
		SiteSession.settle();
		assertEquals(4, variableBase.getSharedValuesInteger("cacheTime"));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		SiteSession.drawerRow(base, 9);
		assertEquals("Interpals EX 1.0", ((TextView) base.findViewById(R.id.app_name)).getText().toString());
	}

	@Test
	public void closeCancelsNotificationClearsCacheAndFinishes() throws Exception {
		File cached = new File(base.getCacheDir(), "image");
		assertTrue(cached.createNewFile());
		// Row 10, Close, finishes the activity, deletes cached files, stores today's date in
		// dd/MM/yyyy as the clear date and cancels all notifications.
		SiteSession.drawerRow(base, 10);
		assertTrue(base.isFinishing());
		assertFalse(cached.exists());
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()),
				variableBase.getSharedValuesString("cacheClearDate"));
		NotificationManager nm = (NotificationManager) base.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, Shadows.shadowOf(nm).size());
	}

	/** With the app in the background the alarm fires; waits for the notification it posts. */
	private ShadowNotificationManager alarmNotifies() throws Exception {
		// The activity is paused before the alarm's PendingIntent is sent, as when the app is in
		// the background.
		base.onPause();
		Shadows.shadowOf(alarms()).peekNextScheduledAlarm().operation.send();
		ShadowNotificationManager shadowNm = Shadows.shadowOf((NotificationManager) base.getSystemService(Context.NOTIFICATION_SERVICE));
		// The notice is posted after the send returns, so the count is polled.
		SiteSession.waitFor(() -> shadowNm.size() == 1);
		return shadowNm;
	}

	@Test
	public void alarmPostsNotificationThatResumeClears() throws Exception {
		ShadowNotificationManager shadowNm = alarmNotifies();
		Notification n = shadowNm.getAllNotifications().get(0);
		assertEquals("New Messages | Wall Post | Friend Req | Photo Cmt",
				Shadows.shadowOf(n).getContentText().toString());

		// Resuming cancels the notification.
		base.onResume();
		assertEquals(0, shadowNm.size());
	}

	@Test
	public void closeWithPersistLetsTheNextStartNotifyAgain() throws Exception {
		variableBase.editor = variableBase.preference.edit();
		// persist is written straight through the shared editor, which must be taken from
		// preference and then committed.
		variableBase.putSharedValuesBoolean("persist", true);
		variableBase.editor.commit();
		ShadowNotificationManager shadowNm = alarmNotifies();
		base.onResume();
		// With persist set, resuming keeps the notification; Close still cancels it.
		assertEquals(1, shadowNm.size());
		SiteSession.drawerRow(base, 10);
		assertEquals(0, shadowNm.size());

		// a new start in the same process
		base = SiteSession.login("anna_k", "anna123");
		// After a new login in the same process, the alarm must notify again.
		alarmNotifies();
	}

	/** parseLoginStatus: only counts that rose are named, and no new message means no notice. */
	@Test
	public void updateCountsNotifyOnlyWhatRose() throws Exception {
		NotificationManager nm = (NotificationManager) base.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationSet.startUp(base);
		// From zero, messages 2, friends 1 and notes 4 rose, so those three are named after one
		// New prefix; the empty wall and photo counts are left out.
		update("{\"pmNewCnt\":\" (2)\",\"wallNewCnt\":\"\",\"frNewCnt\":\" (1)\",\"phNewCnt\":\"\",\"ntNewCnt\":\" (4)\",\"uid\":\"1\"}");
		assertEquals("New Messages | Friend Req | Note Cmt", text(nm));

		// The flag left by the previous notice is reset before each further update.
		BaseActivity.setNotification(false);
		update("{\"pmNewCnt\":\" (2)\",\"wallNewCnt\":\" (12)\",\"frNewCnt\":\" (1)\",\"phNewCnt\":\"\",\"ntNewCnt\":\" (4)\",\"uid\":\"1\"}");
		// Only the wall count rose, from nothing to 12, so it alone is named.
		assertEquals("New Wall Post", text(nm));

		BaseActivity.setNotification(false);
		update("{\"pmNewCnt\":\" (2)\",\"wallNewCnt\":\" (12)\",\"frNewCnt\":\" (1)\",\"phNewCnt\":\"\",\"ntNewCnt\":\" (4)\",\"uid\":\"1\"}");
		// Equal counts still post a notice, whose text is No new events.
		assertEquals("No new events", text(nm));

		// cancelAll first makes the size check count only what this update posts: with empty
		// message counts and wall up to 20, nothing is posted and the flag stays false.
		nm.cancelAll();
		BaseActivity.setNotification(false);
		update("{\"pmNewCnt\":\"\",\"wallNewCnt\":\" (20)\",\"frNewCnt\":\"\",\"phNewCnt\":\"\",\"ntNewCnt\":\"\",\"uid\":\"1\"}");
		assertEquals(0, Shadows.shadowOf(nm).size());
		assertFalse(BaseActivity.hasNotification());
	}

	private void update(String firstLine) throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		// The JSON is the first line of the body, ended by a newline, inside a 200 response.
		response.setEntity(new StringEntity(firstLine + "\n"));
		variableBase.parseLoginStatus(response, variableBase.Parsing.UPDATE, base, false);
	}

	private static String text(NotificationManager nm) {
		Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
		return Shadows.shadowOf(n).getContentText().toString();
	}

	/**
	 * clearCache: daily, weekly, monthly and never, counted in calendar fields from the stored
	 * clear date (dom: today's day of the month).
	 */
	@Test
	public void cacheIsClearedByTheCacheTimeRule() throws Exception {
		int dom = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// cacheTime 0: a date earlier this month clears only when it falls before today; on the
		// 1st both days are 1 and nothing clears.
		assertCleared(0, Math.max(1, dom - 1), 0, dom >= 2);
		assertCleared(2, Math.max(1, dom - 1), 0, false);
		// cacheTime 2: yesterday stays, but the 1st of this month clears from the 8th on, seven
		// days later; on the 5th it is four days old and stays.
		assertCleared(2, 1, 0, dom >= 8);
		assertCleared(3, 1, 0, false);
		// cacheTime 3 needs a date in the previous month, and cacheTime 4 keeps even a date 24
		// months back.
		assertCleared(3, 1, 1, true);
		assertCleared(4, 1, 24, false);
	}

	private void assertCleared(int cacheTime, int day, int monthsAgo, boolean cleared) throws Exception {
		Calendar then = Calendar.getInstance();
		// The stored date keeps today's year and month, apart from the day set here and the months
		// subtracted.
		then.set(Calendar.DAY_OF_MONTH, day);
		then.add(Calendar.MONTH, -monthsAgo);
		variableBase.editor = variableBase.preference.edit();
		variableBase.putSharedValuesInteger("cacheTime", cacheTime);
		variableBase.putSharedValuesString("cacheClearDate", new SimpleDateFormat("dd/MM/yyyy").format(then.getTime()));
		variableBase.editor.commit();
		File cached = new File(base.getCacheDir(), "image");
		// The file may survive from the previous case, so the return value does not matter; only
		// its existence after clearCache counts.
		cached.createNewFile();
		Method clear = BaseActivity.class.getDeclaredMethod("clearCache", Context.class);
		clear.setAccessible(true);
		clear.invoke(base, base);
		// The message names the case, so a failure shows which rule broke.
		assertEquals("cacheTime " + cacheTime + ", day " + day + ", " + monthsAgo + " months ago", cleared, !cached.exists());
	}

	/** setRecurringAlarm: the update setting's position maps to seconds; 6 sets no repeating alarm. */
	@Test
	public void updateIntervalMapsToSeconds() {
		// Pairs of setting position and expected seconds: 0 gives 15, 3 gives 300 and 7 gives
		// 3600.
		int[][] cases = { { 0, 15 }, { 3, 300 }, { 7, 3600 } };
		for (int[] c : cases) {
			setUpdateTime(c[0]);
			assertEquals(c[1] * 1000L, Shadows.shadowOf(alarms()).peekNextScheduledAlarm().getIntervalMs());
		}
		setUpdateTime(6);
		// Position 6 leaves no alarm after the cancel.
		assertNull(Shadows.shadowOf(alarms()).peekNextScheduledAlarm());
	}

	private void setUpdateTime(int position) {
		variableBase.editor = variableBase.preference.edit();
		variableBase.putSharedValuesInteger("updateTime", position);
		variableBase.editor.commit();
		// The old alarm is cancelled before the new one is set, so peekNextScheduledAlarm sees
		// only the new interval.
		new AlarmManagerBroadcastReceiver().cancelAlarm(base);
		new AlarmManagerBroadcastReceiver().setRecurringAlarm(base);
	}
}
