/*
 * Checks the profile screens against the stub site: drawer rows open screens whose fragment, under
 * content_frame, reads the site's pages; tests read its views and the options menu it builds, and
 * after actions check what the site stored. setUp resets the site and logs in, so every test
 * starts on the messages screen with handles to the two users checked most. Two tests add a
 * response interceptor to the shared HTTP client to reshape pages before they are read, checking
 * parsing of cut or differently laid out pages. The helpers compare images by pixels and rebuild
 * the menu from the current fragment.
 */
package com.JaldeRo.interpals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import sitestub.Site;

/** Update status, profile views, own and another's profile with its actions, edit profile. */
@RunWith(SiteTestRunner.class)
public class ProfileTest {

	/**
	 * Set in setUp from the login, so every test shares the same logged-in activity.
	 */
	private BaseActivity act;
	private Site site;
	private Site.User anna, mark;

	@Before
	public void setUp() throws Exception {
		// The reset must come before logging in, so the session runs against the new site.
		SiteSession.freshSite();
		act = SiteSession.login("anna_k", "anna123");
		site = Site.get();
		anna = site.userByName("anna_k");
		mark = site.userByName("mark_b");
	}

	@Test
	public void ownProfileShowsItsPartsAndOwnMenu() {
		// Drawer row 2 opens the user's own profile.
		SiteSession.drawerRow(act, 2);
		assertEquals("Your Profile", act.getActionBar().getTitle());
		assertEquals("anna_k", text(R.id.user));
		assertEquals("Anna, 27", text(R.id.nameAge));
		// City and country sit in separate views, so the city keeps a trailing comma and space.
		assertEquals("Krakow, ", text(R.id.city));
		assertEquals("Poland", text(R.id.country));
		assertEquals("Joined 12 Mar 2019 Last login: Online now", text(R.id.joinedUpdate));
		assertEquals("Learning Spanish this summer!", text(R.id.status));
		assertTrue(shows(R.id.sex_image, R.drawable.female));
		assertTrue(shows(R.id.online_image, R.drawable.online9x9));
		// sections spanning two lines, in the middle and at the end of the page
		assertEquals("Hi, I am Anna from Krakow.\nI work in a bookshop and love travelling.", text(R.id.aboutMeText));
		assertEquals("I can help with Polish, you help with Spanish.", text(R.id.langExchangeText));
		assertEquals("Not all who wander are lost.\nCarpe diem.", text(R.id.quotesText));
		// spoken, then learning languages, each with its level icon
		TableLayout langs = (TableLayout) act.findViewById(R.id.languageSpeakTable);
		// Four rows, spoken languages then learning ones: row 3 is the last learning language with
		// the level 0 icon, row 0 has level 4.
		assertEquals(4, langs.getChildCount());
		TableRow japanese = (TableRow) langs.getChildAt(3);
		assertEquals("Japanese", ((TextView) japanese.getChildAt(1)).getText().toString());
		assertTrue(shows((ImageView) japanese.getChildAt(2), R.drawable.lang0));
		assertTrue(shows((ImageView) ((TableRow) langs.getChildAt(0)).getChildAt(2), R.drawable.lang4));
		TableLayout lookingFor = (TableLayout) act.findViewById(R.id.lookingForTable);
		assertEquals(3, lookingFor.getChildCount());
		assertEquals("Friendship", ((TextView) ((TableRow) lookingFor.getChildAt(0)).getChildAt(0)).getText().toString());
		// The photo loads after the text, so the test waits until a drawable is set.
		SiteSession.waitFor(() -> ((ImageView) act.findViewById(R.id.display_image)).getDrawable() != null);

		// One's own profile offers only these three items.
		assertEquals(Set.of(R.id.photos, R.id.wall, R.id.edit), menu());
		// one's own albums and wall open as one's own, without another's Bundle
		Shadows.shadowOf(act).clickMenuItem(R.id.photos);
		assertEquals("Your Albums", act.getActionBar().getTitle());
		// A null saved Bundle means no other user's data travels to the albums and wall screens.
		assertNull(act.getSavedData());
		Shadows.shadowOf(act).clickMenuItem(R.id.wall);
		assertEquals("Your Wall", act.getActionBar().getTitle());
		assertNull(act.getSavedData());
	}

	@Test
	public void profileViewsListVisitorsAndOpenTheirProfile() {
		SiteSession.drawerRow(act, 1);
		assertEquals("Profile Views", act.getActionBar().getTitle());
		GridView grid = (GridView) act.findViewById(R.id.griViewM);
		// The stub site lists three visitors, the first visited 5 minutes ago.
		assertEquals(3, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("tomas88", ((TextView) row.findViewById(R.id.user)).getText().toString());
		assertEquals("31", ((TextView) row.findViewById(R.id.age)).getText().toString());
		assertEquals("Spain", ((TextView) row.findViewById(R.id.country)).getText().toString());
		assertEquals("5 minutes ago", ((TextView) row.findViewById(R.id.lastView)).getText().toString());

		// Tapping a visitor opens that user's profile.
		tap(grid, 1);
		assertEquals("yuki_t's Profile", act.getActionBar().getTitle());
		assertEquals("yuki_t", text(R.id.user));
		// another's status: the text before "- updated"
		assertEquals("Studying for exams", text(R.id.status).trim());
		assertEquals("Manga and mystery novels", text(R.id.booksText));
		// This profile hides both the Requests label and its separator.
		assertEquals(View.GONE, act.findViewById(R.id.requestsLabel).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.requestsSep).getVisibility());
		// a bookmarked friend
		assertEquals(Set.of(R.id.compose, R.id.photos, R.id.wall, R.id.remove_bookmark, R.id.remove_friend, R.id.block, R.id.report), menu());
	}

	@Test
	public void anothersProfileActionsChangeTheSite() {
		SiteSession.drawerRow(act, 1);
		GridView grid = (GridView) act.findViewById(R.id.griViewM);
		tap(grid, 2);
		// no photo, no status
		assertEquals("mark_b", text(R.id.user));
		assertEquals("Mark, 35", text(R.id.nameAge));
		assertTrue(shows(R.id.sex_image, R.drawable.male));
		assertTrue(shows(R.id.online_image, R.drawable.offline9x9));
		assertEquals("", text(R.id.status));
		assertEquals("Engineer who likes mountains.", text(R.id.aboutMeText));
		// With no photo the image view stays without a drawable.
		assertNull(((ImageView) act.findViewById(R.id.display_image)).getDrawable());
		// a stranger (who asked anna to be friends)
		assertEquals(Set.of(R.id.compose, R.id.photos, R.id.wall, R.id.add_bookmark, R.id.add_friend, R.id.block, R.id.report), menu());
		// Each action settles before the next, so the site records all four in order.
		for (int id : new int[] {R.id.add_bookmark, R.id.add_friend, R.id.block, R.id.report}) {
			Shadows.shadowOf(act).clickMenuItem(id);
			SiteSession.settle();
		}
		assertTrue(Site.has(site.bookmarks, anna, mark));
		assertTrue(site.areFriends(anna, mark));
		assertTrue(Site.has(site.blocked, anna, mark));
		assertTrue(Site.has(site.reports, anna, mark));

		// Reopening the profile reads the page again, and the menu now offers the remove options.
		SiteSession.drawerRow(act, 1);
		tap((GridView) act.findViewById(R.id.griViewM), 2);
		assertEquals(Set.of(R.id.compose, R.id.photos, R.id.wall, R.id.remove_bookmark, R.id.remove_friend, R.id.block, R.id.report), menu());
		Shadows.shadowOf(act).clickMenuItem(R.id.remove_friend);
		SiteSession.settle();
		Shadows.shadowOf(act).clickMenuItem(R.id.remove_bookmark);
		SiteSession.settle();
		assertFalse(site.areFriends(anna, mark));
		assertFalse(Site.has(site.bookmarks, anna, mark));

		// photos, wall and compose open mark_b's (their screens are checked by their own tests)
		Shadows.shadowOf(act).clickMenuItem(R.id.photos);
		assertEquals("mark_b's Albums", act.getActionBar().getTitle());
		// The saved link carries this user's uid 1004, so the albums and wall screens load that
		// user's pages.
		assertEquals("http://www.interpals.net/albums.php?uid=1004", act.getSavedData().getString("albumLink"));
		Shadows.shadowOf(act).clickMenuItem(R.id.wall);
		assertEquals("mark_b's Wall", act.getActionBar().getTitle());
		assertEquals("http://www.interpals.net/wall.php?id=1004&offset=0", act.getSavedData().getString("link"));
		Shadows.shadowOf(act).clickMenuItem(R.id.compose);
		assertEquals("Message", act.getActionBar().getTitle());
		// Compose passes only the uid; the message screen resolves the thread from it.
		assertEquals("1004", act.getSavedData().getString("uid"));
	}

	@Test
	public void friendProfileBroughtBackByUpActsForThatFriend() {
		// Drawer row 5 opens the friends list.
		SiteSession.drawerRow(act, 5);
		tap((GridView) act.findViewById(R.id.griViewM), 0);
		// a friend who is not bookmarked
		Set<Integer> friendMenu = Set.of(R.id.compose, R.id.photos, R.id.wall, R.id.add_bookmark, R.id.remove_friend, R.id.block, R.id.report);
		assertEquals(friendMenu, menu());

		Shadows.shadowOf(act).clickMenuItem(R.id.wall);
		SiteSession.settle();
		// Up from the friend's wall restores the friend's profile with the same menu, and albums
		// still target uid 1002, so the profile data survives going back.
		Shadows.shadowOf(act).clickMenuItem(android.R.id.home);
		SiteSession.settle();
		assertEquals("tomas88's Profile", act.getActionBar().getTitle());
		assertEquals("tomas88", text(R.id.user));
		assertEquals(friendMenu, menu());
		Shadows.shadowOf(act).clickMenuItem(R.id.photos);
		assertEquals("http://www.interpals.net/albums.php?uid=1002", act.getSavedData().getString("albumLink"));
	}

	@Test
	public void editProfileSavesAndShowsTheNewText() {
		SiteSession.drawerRow(act, 2);
		// Edit is reached from one's own profile, whose menu offers it.
		Shadows.shadowOf(act).clickMenuItem(R.id.edit);
		SiteSession.settle();
		assertEquals("Edit Profile", act.getActionBar().getTitle());
		EditText about = (EditText) act.findViewById(R.id.aboutMe);
		assertEquals("Hi, I am Anna from Krakow.\nI work in a bookshop and love travelling.", about.getText().toString());
		assertEquals("Hiking, photography, baking", ((EditText) act.findViewById(R.id.interests)).getText().toString());
		((EditText) act.findViewById(R.id.interests)).setText("Chess\nGo");

		// Saving writes every field, the untouched about text included, and returns to the own
		// profile, which shows the new hobbies.
		Shadows.shadowOf(act).clickMenuItem(R.id.save);
		SiteSession.settle();
		assertEquals("Chess\nGo", anna.section("hobbies"));
		assertEquals("Hi, I am Anna from Krakow.\nI work in a bookshop and love travelling.", anna.section("about"));
		assertEquals("Your Profile", act.getActionBar().getTitle());
		assertEquals("Chess\nGo", text(R.id.hobbiesText));
	}

	@Test
	public void updateStatusShowsOnOwnProfile() {
		// Drawer row 0 opens the status dialog; Cancel closes it and leaves the status as it was.
		SiteSession.drawerRow(act, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Learning Spanish this summer!", anna.status);

		SiteSession.drawerRow(act, 0);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.status)).setText("  Off to Madrid ");
		// The stored status is trimmed of the spaces typed around it.
		dialog.findViewById(R.id.create).performClick();
		SiteSession.settle();
		assertEquals("Off to Madrid", anna.status);
		// the dialog opens no screen, so the title stays
		assertEquals("Messages", act.getActionBar().getTitle());
		SiteSession.drawerRow(act, 2);
		assertEquals("Off to Madrid", text(R.id.status));
	}

	@Test
	public void visitorCutOffAtTheEndOfViewsIsDropped() {
		// the connection drops before the last visitor's block link
		((DefaultHttpClient) HttpRequests.client).addResponseInterceptor((response, context) -> {
			// Only the views page, found by its heading text, is cut, at the last block link;
			// every other page passes whole, and the three visitors drop to two.
			String page = EntityUtils.toString(response.getEntity());
			int cut = page.contains("Last 100 to view") ? page.lastIndexOf("<a href=\"/block.php") : page.length();
			response.setEntity(new StringEntity(page.substring(0, cut)));
		});
		SiteSession.drawerRow(act, 1);
		GridView grid = (GridView) act.findViewById(R.id.griViewM);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("yuki_t", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.user)).getText().toString());
	}

	@Test
	public void profileLaidOutOverOtherLinesIsReadWhole() {
		// A status over two lines, an empty Requests section and a language-exchange text make the
		// page lay out differently.
		mark.status = "Hiking,\nskiing";
		mark.sections.put("requests", "");
		mark.sections.put("langex", "Teach me Japanese");
		// the name below the no-photo marker, a status from its marker's line on, no Requests section
		((DefaultHttpClient) HttpRequests.client).addResponseInterceptor((response, context) -> {
			String page = EntityUtils.toString(response.getEntity());
			// Adds a line break after the empty photo block, joins the status body onto its
			// marker's line and removes the Requests section, while the profile must still read
			// whole.
			response.setEntity(new StringEntity(page.replace("<div id=\"profPhotos\"></div>", "<div id=\"profPhotos\"></div>\n")
					.replace("<div id=prStatMsgBody>\n", "<div id=prStatMsgBody>")
					.replace("<h2>Requests</h2><div class=profDataBoxText></div>", "")));
		});
		SiteSession.drawerRow(act, 1);
		tap((GridView) act.findViewById(R.id.griViewM), 2);
		assertEquals("mark_b", text(R.id.user));
		// The status comes out without the line break.
		assertEquals("Hiking,skiing", text(R.id.status).trim());
		assertEquals("", text(R.id.requestsText));
		assertEquals("Teach me Japanese", text(R.id.langExchangeText));
	}

	private void tap(GridView grid, int pos) {
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		SiteSession.settle();
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private boolean shows(int id, int drawable) {
		return shows((ImageView) act.findViewById(id), drawable);
	}

	private boolean shows(ImageView view, int drawable) {
		// Compares pixels with the decoded resource; the cast assumes the view was given a bitmap
		// drawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(act.getResources(), drawable));
	}

	/** The items visible in the menu the current screen sets. */
	private Set<Integer> menu() {
		// A fresh menu is filled by the current fragment, so the result does not depend on the
		// activity's own menu state; only visible items are collected.
		Menu m = new RoboMenu(act);
		act.getFragmentManager().findFragmentById(R.id.content_frame).onCreateOptionsMenu(m, act.getMenuInflater());
		Set<Integer> shown = new HashSet<Integer>();
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).isVisible())
				shown.add(m.getItem(i).getItemId());
		return shown;
	}
}
