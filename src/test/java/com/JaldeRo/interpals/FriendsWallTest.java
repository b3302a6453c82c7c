/*
 * Exercises the friends grid and the wall screens through BaseActivity. It covers rows read from
 * the Site, profile navigation, writing, replying, flagging, deleting, the conversation view and
 * paging by 25 rows. Options-menu state is read by building a new menu each time, and context
 * menus are driven through the latest alert dialog. Each step that starts site work is followed by
 * SiteSession.settle.
 */
package com.JaldeRo.interpals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sitestub.Site;

/** Friends (drawer 5) and the wall (drawer 6 or a profile's wall item) against the site stand-in. */
@RunWith(SiteTestRunner.class)
public class FriendsWallTest {

	private BaseActivity act;
	/**
	 * The Site reset in setUp, used to check posts and reports directly.
	 */
	private Site site;

	@Before
	public void setUp() throws Exception {
		SiteSession.freshSite();
		site = Site.get();
		act = SiteSession.login("anna_k", "anna123");
	}

	@Test
	public void friendsShowsEachFriendAndTapOpensProfile() {
		GridView g = open(5);
		assertEquals("Friends", act.getActionBar().getTitle());
		assertEquals(Arrays.asList("tomas88", "yuki_t"), SiteSession.column(g, R.id.user));
		assertEquals(Arrays.asList("31", "24"), SiteSession.column(g, R.id.age));
		assertEquals(Arrays.asList("Spain", "Japan"), SiteSession.column(g, R.id.country));
		View tomas = g.getAdapter().getView(0, null, g), yuki = g.getAdapter().getView(1, null, g);
		// Row background colour follows the friend's gender resource, and the online icon is
		// checked by one pixel of its bitmap.
		assertEquals(act.getColor(R.color.male_background), ((GradientDrawable) tomas.getBackground()).getColor().getDefaultColor());
		assertEquals(act.getColor(R.color.female_background), ((GradientDrawable) yuki.getBackground()).getColor().getDefaultColor());
		assertEquals(0xFFA0A0A0, pixel(tomas, R.id.online_image));
		assertEquals(0xFF20C020, pixel(yuki, R.id.online_image));

		// A tap opens the friend's profile and leaves the profile link and name in saved data.
		g.performItemClick(tomas, 0, 0);
		assertEquals("tomas88's Profile", act.getActionBar().getTitle());
		assertEquals("http://www.interpals.net/tomas88", act.getSavedData().getString("profileLink"));
		assertEquals("tomas88", act.getSavedData().getString("profileName"));
	}

	@Test
	public void ownWallShowsPostsAndWritesOnIt() {
		GridView g = open(6);
		assertEquals("Your Wall", act.getActionBar().getTitle());
		assertEquals(Arrays.asList("tomas88", "yuki_t"), SiteSession.column(g, R.id.user));
		assertEquals(Arrays.asList("Great photos from Krakow.", "Happy birthday Anna!"), SiteSession.column(g, R.id.wallText));
		Menu m = menu();
		assertFalse(m.findItem(R.id.previousResult).isVisible());
		assertFalse(m.findItem(R.id.nextResult).isVisible());

		select(R.id.writeOnWall);
		Dialog d = ShadowDialog.getLatestDialog();
		// Cancel closes the write dialog without posting; the second open is the one that writes.
		d.findViewById(R.id.cancel).performClick();
		assertFalse(d.isShowing());
		select(R.id.writeOnWall);
		write("Hello wall");
		// The new post comes first on the user's wall, and first again when the wall is reopened.
		Site.WallPost p = site.wallOf(user("anna_k")).get(0);
		assertEquals("Hello wall", p.text);
		assertEquals("anna_k", p.poster.username);
		assertEquals("Hello wall", SiteSession.column(open(6), R.id.wallText).get(0));
	}

	@Test
	public void profileWallItemOpensAnotherWall() throws Exception {
		GridView g = openWallOf("1002", "tomas88");
		assertEquals("tomas88's Wall", act.getActionBar().getTitle());
		// The Wall screen consumes the saved data, so none is left after it opens.
		assertNull(act.getSavedData());
		// The fragment's private link field is read by reflection; it uses https with offset 0,
		// while the saved link used http.
		assertEquals("https://www.interpals.net/wall.php?id=1002&offset=0", field(act.getFragmentManager().findFragmentById(R.id.content_frame), "cLink"));
		assertEquals(Arrays.asList("Enjoy the beach!"), SiteSession.column(g, R.id.wallText));
		// On another user's wall, the only long-press action is Reply.
		assertEquals(Arrays.asList("Reply"), longPress(g, 0, null));

		select(R.id.writeOnWall);
		write("Hola Tomas");
		assertEquals("Hola Tomas", site.wallOf(user("tomas88")).get(0).text);

		// Row 0 is now the user's own post, so tapping it opens the user's own profile.
		g.performItemClick(g.getChildAt(0), 0, 0);
		assertEquals("anna_k's Profile", act.getActionBar().getTitle());
		assertEquals("https://www.interpals.net/anna_k", act.getSavedData().getString("profileLink"));
		// Up brings back tomas88's wall, not one's own
		SiteSession.settle();
		Shadows.shadowOf(act).clickMenuItem(android.R.id.home);
		SiteSession.settle();
		assertEquals("tomas88's Wall", act.getActionBar().getTitle());
		assertEquals(Arrays.asList("Hola Tomas", "Enjoy the beach!"), SiteSession.column((GridView) act.findViewById(R.id.griViewM), R.id.wallText));
	}

	@Test
	public void longPressRepliesFlagsAndDeletes() {
		GridView g = open(6);
		// A reply is written on the poster's wall, not on the wall being shown.
		assertEquals(Arrays.asList("Reply", "Delete", "Conversation", "Flag"), longPress(g, 0, "Reply"));
		write("Thanks!");
		Site.WallPost reply = site.wallOf(user("tomas88")).get(0);
		assertEquals("Thanks! anna_k", reply.text + " " + reply.poster.username);

		longPress(g, 1, "Flag");
		// Flagging records a report from the user against the poster and leaves both rows in
		// place.
		assertTrue(Site.has(site.reports, user("anna_k"), user("yuki_t")));
		assertEquals(2, g.getAdapter().getCount());

		longPress(g, 1, "Delete");
		// Post 4001 is the one in row 1; deleting it removes it from both the Site and the grid.
		assertNull(site.wallPost(4001));
		assertEquals(Arrays.asList("Great photos from Krakow."), SiteSession.column(g, R.id.wallText));
	}

	@Test
	public void longPressConversationShowsPostsBetweenTheTwo() {
		GridView g = open(6);
		longPress(g, 0, "Conversation");
		// The conversation lists the posts the two users left on each other's walls, with the
		// user's own post first.
		assertEquals(Arrays.asList("anna_k", "tomas88"), SiteSession.column(g, R.id.user));
		assertEquals(Arrays.asList("Enjoy the beach!", "Great photos from Krakow."), SiteSession.column(g, R.id.wallText));
	}

	@Test
	public void pagesOf25FollowOffsetsAndDisplayingLine() {
		// 53 extra posts join the two already on the wall, 55 in all; later ones are newer, so
		// post 52 leads.
		for (int i = 0; i < 53; i++) {
			Site.WallPost w = new Site.WallPost();
			w.id = site.newId(); w.owner = user("anna_k"); w.poster = user("mark_b"); w.date = Site.now(); w.text = "post " + i;
			site.wall.add(w);
		}
		GridView g = open(6);
		assertPage(g, "post 52", 25, false, true);
		select(R.id.nextResult);
		// The second page starts 25 posts later: 52 - 25 = 27.
		assertPage(g, "post 27", 25, true, true);
		select(R.id.nextResult);
		// The third page holds post 2 down to post 0 plus the two older posts, 5 rows, and has no
		// next page.
		assertPage(g, "post 2", 5, true, false);
		longPress(g, 0, "Flag");
		assertPage(g, "post 2", 5, true, false);
		select(R.id.previousResult);
		assertPage(g, "post 27", 25, true, true);
		select(R.id.previousResult);
		assertPage(g, "post 52", 25, false, true);
		select(R.id.writeOnWall);
		write("newest");
		select(R.id.nextResult);
		// Writing adds one newer post and shifts every later page by one, so the second page now
		// starts at post 28.
		assertPage(g, "post 28", 25, true, true);
	}

	@Test
	public void wallWithoutPostsShowsPrivacyDialogWhoseReturnGoesBack() {
		openWallOf("1004", "mark_b");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("User has restricted privacy settings.", Shadows.shadowOf(d).getMessage());
		Menu m = menu();
		assertFalse(m.findItem(R.id.nextResult).isVisible() || m.findItem(R.id.previousResult).isVisible() || m.findItem(R.id.writeOnWall).isVisible());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SiteSession.settle();
		assertFalse(d.isShowing());
		// The positive button acts as Back, leaving no counted screen and the Messages title.
		assertEquals(0, act.getStackCounter());
		assertEquals("Messages", act.getActionBar().getTitle());
	}

	private GridView open(int row) {
		ListView l = act.findViewById(R.id.left_drawer);
		// The click uses a newly built row view, with the row as both position and id; friends and
		// wall screens share the returned grid id.
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		SiteSession.settle();
		return act.findViewById(R.id.griViewM);
	}

	/** What ProfileFragment's wall item saves before it selects the Wall screen. */
	private GridView openWallOf(String uid, String username) {
		Bundle data = new Bundle();
		data.putString("link", "http://www.interpals.net/wall.php?id=" + uid + "&offset=0");
		data.putString("userID", uid);
		data.putString("username", username);
		act.saveData(data);
		// The Wall screen reads the saved link, id and name as it opens, so they are saved first.
		act.selectItem(BaseActivity.sMenu.Wall);
		SiteSession.settle();
		return act.findViewById(R.id.griViewM);
	}

	private void assertPage(GridView g, String first, int count, boolean previous, boolean next) {
		assertEquals(first, SiteSession.column(g, R.id.wallText).get(0));
		assertEquals(count, g.getAdapter().getCount());
		Menu m = menu();
		assertEquals(previous, m.findItem(R.id.previousResult).isVisible());
		assertEquals(next, m.findItem(R.id.nextResult).isVisible());
	}

	private Menu menu() {
		// A new menu is built through onCreatePanelMenu on each call, so item visibility reflects
		// the screen's current state.
		Menu m = new RoboMenu(act);
		act.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		return m;
	}

	private void select(int id) {
		// The item is taken from a newly built menu and passed to onMenuItemSelected, as a tap
		// would pass it.
		act.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(id));
		SiteSession.settle();
	}

	private void write(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.wallMessage)).setText(text);
		d.findViewById(R.id.write).performClick();
		SiteSession.settle();
	}

	/** Long-presses row pos, returns the context menu's titles and picks the one given. */
	private List<String> longPress(GridView g, int pos, String pick) {
		// Child indexes count from the first visible row, so the adapter position is shifted to
		// find the row's view.
		g.getChildAt(pos - g.getFirstVisiblePosition()).showContextMenu();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++)
			titles.add(d.getListView().getAdapter().getItem(i).toString());
		if (pick != null) {
			// pick must be one of the offered titles, since its index is what gets clicked.
			Shadows.shadowOf(d).clickOnItem(titles.indexOf(pick));
			SiteSession.settle();
		}
		return titles;
	}

	private static int pixel(View row, int id) {
		// Reads the pixel at (4, 4) of the view's bitmap, which must be a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap().getPixel(4, 4);
	}

	private Site.User user(String name) {
		return site.userByName(name);
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there and not in a superclass.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
