/*
 * Drives the album screens through BaseActivity under Robolectric and checks both the grid rows
 * and the Site data behind them. Each test logs in on a freshly reset Site, then opens a screen
 * from the drawer or through saved profile data. It acts through long-press menus, dialogs and the
 * gallery pager. Helpers wait for background work with settle, and they read rows either through
 * newly built adapter views or through the grid's children.
 */
package com.JaldeRo.interpals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import sitestub.Images;
import sitestub.Site;
import truba.touchgallery.GalleryWidget.GalleryViewPager;

/** Albums (own from drawer row 7, another's from a profile) and the album gallery against the site stand-in. */
@RunWith(SiteTestRunner.class)
public class AlbumsTest {

	/**
	 * The logged-in activity; setUp replaces it for every test.
	 */
	private BaseActivity act;

	@Before
	public void setUp() throws Exception {
		// Resetting the Site before logging in gives every test the same users, albums and photos,
		// whatever earlier tests changed.
		SiteSession.freshSite();
		act = SiteSession.login("anna_k", "anna123");
	}

	@Test
	public void ownAlbumsFromDrawer() {
		// Food without a location: its description carries no "Location:"
		Site.get().album(5002).location = "";
		// Drawer row 7 is the user's own albums; the location is cleared before the grid is built,
		// so row 1 comes up without a location line.
		drawer(7);
		assertEquals("Your Albums", act.getActionBar().getTitle());
		assertEquals(2, grid().getCount());
		assertEquals("Krakow walks", text(0, R.id.albumName));
		assertEquals("3 photos", text(0, R.id.albumPhotos));
		// stats of two parts, and a description with "Location:"
		assertEquals("Created 2023-04-02", text(0, R.id.albumCreated));
		assertEquals("Old town and the river", text(0, R.id.albumDescription));
		assertEquals("Location: Krakow, Poland", text(0, R.id.albumLocation));
		// stats of three parts, and a description without "Location:"
		assertEquals("Created 2023-06-10\nOnly friends", text(1, R.id.albumCreated));
		assertEquals("Things I baked", text(1, R.id.albumDescription));
		// Album 5002's row hides its location view rather than showing an empty label.
		assertEquals(View.GONE, grid().getAdapter().getView(1, null, grid()).findViewById(R.id.albumLocation).getVisibility());
		// the 180x180 thumbnail is fetched as 50x50
		assertEquals(50, imageWidth((ImageView) grid().getChildAt(0).findViewById(R.id.display_image)));
		assertEquals(Arrays.asList("View Album", "Add Photo", "Edit", "Delete"), longPress(0, null));
	}

	@Test
	public void anotherUsersAlbumsFromProfile() {
		// The uid picks whose albums load; another user's menu offers only View Album.
		openAlbumsOf(1002, "tomas88");
		assertEquals("tomas88's Albums", act.getActionBar().getTitle());
		assertEquals(1, grid().getCount());
		assertEquals("Beach", text(0, R.id.albumName));
		assertEquals(Arrays.asList("View Album"), longPress(0, null));
	}

	@Test
	public void noAlbumsShowsDialogWhoseReturnGoesBack() {
		openAlbumsOf(1004, "mark_b");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("There are no photos", shadowOf(alert).getMessage());
		// The dialog's positive button acts as Back.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// BaseActivity's Back: the title and the counted screen are popped (the fragment pop itself is
		// Activity.onBackPressed's, which Robolectric's shadow replaces with finish())
		assertEquals("Messages", act.getActionBar().getTitle());
		assertEquals(0, act.getStackCounter());
	}

	@Test
	public void addAlbumCreatesIt() {
		drawer(7);
		shadowOf(act).clickMenuItem(R.id.addAlbum);
		// Spinner position 1 is stored as view access friends, and comment access comes out as
		// all, as the field list below shows.
		fillAlbumDialog("Tatra hike", "Two days up", "Zakopane", 1);
		// The new album is appended after the two existing ones, as row 2.
		assertEquals(3, grid().getCount());
		assertEquals("Tatra hike", text(2, R.id.albumName));
		Site.Album a = Site.get().albumsOf(Site.get().userByName("anna_k")).get(2);
		assertEquals(Arrays.asList("Two days up", "Zakopane", "friends", "all"), Arrays.asList(a.description, a.location, a.viewAcl, a.commentAcl));
	}

	@Test
	public void addAlbumWithoutTitleShowsTitleRequired() {
		drawer(7);
		shadowOf(act).clickMenuItem(R.id.addAlbum);
		// A title of only spaces counts as missing: the dialog names the rule, and the Site still
		// holds its four albums across all users.
		fillAlbumDialog("  ", "No title", "", 0);
		assertEquals("Title required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(4, Site.get().albums.size());
	}

	@Test
	public void addPhotoUploadsPickedImage() throws Exception {
		drawer(7);
		// A 64 px PNG is written to a temp file so that its bytes can be compared with what the
		// Site stores.
		byte[] png = Images.png(64, 0x3366cc);
		File file = File.createTempFile("picked", ".png");
		Files.write(file.toPath(), png);
		final String path = file.getPath();
		Uri picked = Uri.parse("content://media/external/images/media/42");
		// the MediaStore row the picked Uri points to
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				row.addRow(new Object[] { path });
				return row;
			}
			public String getType(Uri uri) { return "image/png"; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		// picked twice: the shared client takes the second upload too
		for (int n = 1; n <= 2; n++) {
			// Row 1 is album 5002; its Add Photo action must start a pick intent for images.
			longPress(1, "Add Photo");
			ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			assertEquals("image/*", pick.intent.getType());
			shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
			// Album 5002 starts with one photo, so after pick n it holds 1 + n photos: 2 after the
			// first pick and 3 after the second, with the newest at index n.
			final int photos = 1 + n;
			// The upload finishes in the background, so the size is polled instead of read once.
			SiteSession.waitFor(() -> Site.get().album(5002).photos.size() == photos);
			assertArrayEquals(png, Site.get().album(5002).photos.get(n).bytes);
		}
	}

	@Test
	public void editChangesAlbum() {
		drawer(7);
		longPress(0, "Edit");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Krakow walks", ((EditText) d.findViewById(R.id.albumTitle)).getText().toString());
		// the location without the list's label, kept as it is when left untouched
		assertEquals("Krakow, Poland", ((EditText) d.findViewById(R.id.albumLocation)).getText().toString());
		((EditText) d.findViewById(R.id.albumTitle)).setText("Krakow by night");
		((EditText) d.findViewById(R.id.albumDescription)).setText("Lights on the river");
		d.findViewById(R.id.create).performClick();
		settle();
		// Album 5001 is row 0; its title and description change while the untouched location keeps
		// its value.
		Site.Album a = Site.get().album(5001);
		assertEquals(Arrays.asList("Krakow by night", "Lights on the river", "Krakow, Poland"), Arrays.asList(a.title, a.description, a.location));
		// Opening the drawer row again rebuilds the grid from the Site, so the rows show the
		// stored edit.
		drawer(7);
		assertEquals("Krakow by night", text(0, R.id.albumName));
		assertEquals("Lights on the river", text(0, R.id.albumDescription));
		assertEquals("Location: Krakow, Poland", text(0, R.id.albumLocation));
	}

	@Test
	public void deleteRemovesAlbum() {
		drawer(7);
		// Deleting row 0 leaves Food as the only row and removes album 5001 from the Site.
		longPress(0, "Delete");
		assertEquals(1, grid().getCount());
		assertEquals("Food", text(0, R.id.albumName));
		assertNull(Site.get().album(5001));
	}

	@Test
	public void tapAlbumShowsSwipeablePhotos() {
		drawer(7);
		// the long-press View Album opens it as a tap does
		longPress(0, "View Album");
		assertEquals("Krakow walks Album", act.getActionBar().getTitle());
		shadowOf(act).clickMenuItem(android.R.id.home);
		settle();
		// Tapping a thumbnail opens the album's pager with one page per photo.
		grid().performItemClick(grid().getChildAt(0), 0, 0);
		settle();
		assertEquals("Krakow walks Album", act.getActionBar().getTitle());
		GalleryViewPager pager = act.findViewById(R.id.viewer);
		assertEquals(3, pager.getAdapter().getCount());
		// mCurrentView is set by the pager adapter's setPrimaryItem for the page in view.
		View first = pager.mCurrentView;
		// the page shows the photo (100 px) that the thumbnail's URL was rewritten to, not the 180 px thumbnail
		assertEquals(100, imageWidth(pager.mCurrentView));
		swipeLeft(pager);
		// One swipe moves from page 0 to page 1, and setPrimaryItem then points mCurrentView at a
		// different view.
		assertEquals(1, pager.getCurrentItem());
		assertNotSame(first, pager.mCurrentView);
		assertEquals(100, imageWidth(pager.mCurrentView));
	}

	/** SiteSession.settle; then, while a task's progress dialog is up, waits for it; then a second of frames (layout, fade animators). */
	private static void settle() {
		SiteSession.settle();
		// The wait holds only while the latest dialog is a ProgressDialog that is still showing;
		// any other latest dialog ends it at once.
		SiteSession.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * Clicks drawer row n and waits for the screen it opens.
	 */
	private void drawer(int n) {
		SiteSession.drawerRow(act, n);
		settle();
	}

	/** What ProfileFragment's photos item saves for another user's albums. */
	private void openAlbumsOf(int uid, String name) {
		// Data is saved before selectItem because the Photos screen reads it as it opens.
		Bundle data = new Bundle();
		data.putString("albumLink", "http://www.interpals.net/albums.php?uid=" + uid);
		data.putString("profileName", name);
		act.saveData(data);
		act.selectItem(BaseActivity.sMenu.Photos);
		settle();
	}

	private GridView grid() {
		return act.findViewById(R.id.griViewM);
	}

	private String text(int row, int id) {
		// Builds a new row for the position instead of reading a visible child, so any row can be
		// read; the text is trimmed before comparing.
		return ((TextView) grid().getAdapter().getView(row, null, grid()).findViewById(id)).getText().toString().trim();
	}

	/** Long-presses a row; returns the options offered and picks one (if given). */
	private List<String> longPress(int row, String option) {
		// row is a child index, which equals the adapter position only while the grid is scrolled
		// to its top.
		grid().getChildAt(row).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		List<String> options = new ArrayList<String>();
		// Each entry in the long-press dialog's list is a MenuItem, and its title becomes one
		// option string.
		for (int i = 0; i < items.getCount(); i++)
			options.add(((MenuItem) items.getItem(i)).getTitle().toString());
		if (option != null) {
			// option must be one of the offered titles, since its index in the list is what gets
			// clicked.
			shadowOf(menu).clickOnItem(options.indexOf(option));
			settle();
		}
		return options;
	}

	/** Fills the open album dialog and presses Create (or Update). */
	private void fillAlbumDialog(String title, String description, String location, int visible) {
		// Works on the latest dialog, so the album dialog must be the last one opened; visible is
		// a spinner position.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.albumTitle)).setText(title);
		((EditText) d.findViewById(R.id.albumDescription)).setText(description);
		((EditText) d.findViewById(R.id.albumLocation)).setText(location);
		((Spinner) d.findViewById(R.id.albumVisible)).setSelection(visible);
		d.findViewById(R.id.create).performClick();
		settle();
	}

	private static int imageWidth(final ImageView v) {
		// The image arrives after the view is built, so the width is read only once a drawable is
		// set, and that drawable must be a BitmapDrawable.
		SiteSession.waitFor(() -> v.getDrawable() != null);
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// The swipe runs along half the view's height, from 90% of its width to 10%.
		float w = v.getWidth(), y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		// Eight moves, 20 ms apart, each step 10% of the width to the left and reach 10% at 160
		// ms; the release follows at 180 ms, 80% of the width from the start.
		for (int i = 1; i <= 8; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		settle();
		// nothing draws under Robolectric: the frames that end the scroll
		for (int i = 0; i < 2; i++) {
			v.computeScroll();
			settle();
		}
	}
}
