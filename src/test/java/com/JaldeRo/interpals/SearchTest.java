/*
 * Drives the app's search form and results screen through Robolectric against the local sitestub
 * site, logging in fresh before every test. The helpers act like a user: pick selects a spinner
 * row and lets its listener run, and check ticks a box. submit and menu press a control and return
 * the link the app stored under "link" in its saved data. users and row read the results grid
 * through its adapter. Reopening the form from drawer row 4 starts from the defaults, or from
 * saved settings once they exist, not from the previous inputs.
 */
package com.JaldeRo.interpals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.JaldeRo.interpals.Item.SearchItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import sitestub.Site;

/** The search form (drawer row 4) and its results, against the site stand-in. */
@RunWith(SiteTestRunner.class)
public class SearchTest {
	private static final String SEARCH = "http://www.interpals.net/search.php?todo=search";
	private BaseActivity act;

	@Before
	public void setUp() throws Exception {
		SiteSession.freshSite();
		act = SiteSession.login("anna_k", "anna123");
	}

	/** The form: the five labels fold their rows, picked countries and languages become labels, Submit searches. */
	@Test
	public void formFoldsSectionsTurnsPicksIntoLabelsAndSubmits() {
		SiteSession.drawerRow(act, 4);
		assertEquals("Search", act.getActionBar().getTitle());
		// The age spinners start at 16, so later picks use position = age - 16. For example,
		// position 4 gives 20, as the saved-settings test confirms.
		assertEquals("16", spinner(R.id.ageLower).getSelectedItem());
		assertEquals("28", spinner(R.id.ageUpper).getSelectedItem());
		assertEquals(View.GONE, view(R.id.lookingForRow6).getVisibility());
		assertEquals(View.GONE, view(R.id.advancedRow3).getVisibility());
		// Each pair is a section label and one row it folds. The loop does not assume the row's
		// starting state; it checks only that one tap changes the visibility and a second tap
		// restores it.
		int[][] sections = { { R.id.mainSearchLabel, R.id.mainsearchTable2 }, { R.id.locationSearchLabel, R.id.locationTable2 },
				{ R.id.languageSearchLabel, R.id.languageRow1 }, { R.id.lookingForSearchLabel, R.id.lookingForRow1 },
				{ R.id.advancedSearchLabel, R.id.advancedRow1 } };
		for (int[] s : sections) {
			int before = view(s[1]).getVisibility();
			view(s[0]).performClick();
			assertNotEquals(before, view(s[1]).getVisibility());
			view(s[0]).performClick();
			assertEquals(before, view(s[1]).getVisibility());
		}

		pick(R.id.countrySpinner, 4);
		pick(R.id.countrySpinner, 2);
		pick(R.id.languageSpinner, 3);
		// After each pick the country spinner returns to its first row, so the same spinner can
		// add several countries.
		assertEquals(0, spinner(R.id.countrySpinner).getSelectedItemPosition());
		assertEquals(View.VISIBLE, view(R.id.locationRow2).getVisibility());
		// labels collects into a TreeMap, so entries come sorted by name whatever the pick order.
		// A country label's tag is its two-letter code.
		assertEquals("{Poland=PL, United Kingdom=GB}", labels(R.id.locationTable3).toString());
		((ViewGroup) ((ViewGroup) view(R.id.locationTable3)).getChildAt(0)).getChildAt(0).performClick();
		// The tapped first label was United Kingdom, picked first at position 4, so tapping a
		// label removes that pick and leaves the other.
		assertEquals("{Poland=PL}", labels(R.id.locationTable3).toString());
		// A language label's tag is its spinner position, not a code. The link below turns
		// position 3 into languages[3]=pl.
		assertEquals("{Polish=3}", labels(R.id.languageTable3).toString());

		// No sex box is ticked, yet both sexes are sent. The remaining country PL follows the ---
		// entry.
		assertEquals(SEARCH + "&sort=last_login&age1=16&age2=28&sex[0]=MALE&sex[1]=FEMALE&countries[0]=---&countries[0]=PL"
				+ "&languages[3]=pl&offset=20&offset=0", submit());
		assertEquals("Search Results", act.getActionBar().getTitle());
		assertEquals("[anna_k]", users().toString());
	}

	/** The results: the grid of members, next and previous by 20 (previous hidden at first), a tap opens the profile. */
	@Test
	public void resultsShowMembersPageByTwentyAndOpenProfile() {
		SiteSession.drawerRow(act, 4);
		// Position 19 is age 35, which widens the range so that four members are found.
		pick(R.id.ageUpper, 35 - 16);
		String first = submit();
		assertEquals("[anna_k, yuki_t, tomas88, mark_b]", users().toString());
		View tomas = row(2);
		assertEquals("31", text(tomas, R.id.age));
		assertEquals("Valencia Spain", text(tomas, R.id.city) + " " + text(tomas, R.id.country));
		assertEquals("Last Online 3 hours ago", text(tomas, R.id.onlineLabel) + " " + text(tomas, R.id.lastOnline));
		assertEquals("Joined 5 Jan 2017", text(tomas, R.id.joined));
		assertEquals("Teacher from Valencia.\nI surf every weekend.", text(tomas, R.id.snippet));
		// A long about text is cut and ends in "... ", while a short one is shown whole, with its
		// line break.
		assertEquals("Hi, I am Anna from Krakow.\nI work in a bookshop and love tra... ", text(row(0), R.id.snippet));
		// A member who is online shows "Online!" and has the last-online time hidden rather than
		// filled.
		assertEquals("Online!", text(row(0), R.id.onlineLabel));
		assertEquals(View.GONE, row(0).findViewById(R.id.lastOnline).getVisibility());
		assertFalse(Shadows.shadowOf(act).getOptionsMenu().findItem(R.id.previousResult).isVisible());

		// String.replace changes only the trailing offset=0, because offset=20 does not contain
		// it. The expected next link therefore ends &offset=20&offset=20.
		assertEquals(first.replace("offset=0", "offset=20"), menu(R.id.nextResult));
		// All four members fit on the first page of 20, so the next page is empty.
		assertEquals("[]", users().toString());
		assertTrue(Shadows.shadowOf(act).getOptionsMenu().findItem(R.id.previousResult).isVisible());
		assertEquals(first, menu(R.id.previousResult));
		assertEquals(4, users().size());

		GridView grid = (GridView) view(R.id.griViewM);
		grid.performItemClick(row(2), 2, 2);
		assertEquals("tomas88's Profile", act.getActionBar().getTitle());
		Bundle data = act.getSavedData();
		assertEquals("https://www.interpals.net/tomas88", data.getString("profileLink"));
		assertEquals("tomas88", data.getString("profileName"));
	}

	/** createLink: ages ordered, one sex or both, continents and lfor counted from 0, sort, photo, online, keywords. */
	@Test
	public void linkCarriesEveryFieldAndTheSiteFiltersByIt() {
		SiteSession.drawerRow(act, 4);
		// The lower age is set to 40 and the upper to 30, yet the link still sends age1=30 and
		// age2=40: the smaller age comes first.
		pick(R.id.ageLower, 40 - 16);
		pick(R.id.ageUpper, 30 - 16);
		// Ticking only the male box sends one sex. With neither box ticked, as in the first test,
		// both sexes are sent.
		check(R.id.sexMaleCB);
		assertEquals(SEARCH + "&sort=last_login&age1=30&age2=40&sex[0]=MALE&countries[0]=---&offset=20&offset=0", submit());
		assertEquals("[tomas88, mark_b]", users().toString());

		SiteSession.drawerRow(act, 4);
		check(R.id.sexFemaleCB);
		// continent2CB and continent3CB become continents[0] and continents[1]: the index counts
		// ticked boxes from 0, not the box number.
		check(R.id.continent2CB);
		check(R.id.continent3CB);
		pick(R.id.languageSpinner, 2);
		assertEquals(SEARCH + "&sort=last_login&age1=16&age2=28&sex[0]=FEMALE&continents[0]=AS&continents[1]=EU"
				+ "&countries[0]=---&languages[2]=ja&offset=20&offset=0", submit());
		assertEquals("[yuki_t]", users().toString());

		SiteSession.drawerRow(act, 4);
		pick(R.id.ageUpper, 40 - 16);
		pick(R.id.sortSpinner, 2);
		check(R.id.photoCB);
		check(R.id.onlineCB);
		check(R.id.lookingFor3CB);
		check(R.id.lookingFor6CB);
		((EditText) view(R.id.keywordsTextBox)).setText("Krakow bookshop");
		((EditText) view(R.id.usernameTextBox)).setText("ann");
		// Sort position 2 sends sort=id. photo and online appear only because their boxes are
		// ticked. The space in the keywords is form-encoded as +.
		assertEquals(SEARCH + "&sort=id&age1=16&age2=40&sex[0]=MALE&sex[1]=FEMALE&photo=true&online=true&countries[0]=---"
				+ "&lfor[0]=lfor_langex&lfor[1]=lfor_relation&keywords=Krakow+bookshop&username=ann&offset=20&offset=0", submit());
		assertEquals("[anna_k]", users().toString());

		// an ampersand stays inside the keywords
		Site.get().userByName("tomas88").sections.put("about", "I like rock & roll.");
		// Both about texts contain "rock", but only one holds the whole phrase. A single match
		// therefore shows that the phrase reached the site intact.
		Site.get().userByName("yuki_t").sections.put("about", "Rock climbing.");
		SiteSession.drawerRow(act, 4);
		pick(R.id.ageUpper, 40 - 16);
		((EditText) view(R.id.keywordsTextBox)).setText("rock & roll");
		// The & is sent as %26. Exchange.parseForm splits the query on & before decoding, so an
		// unencoded & would cut the keywords short.
		assertTrue(submit().contains("&keywords=rock+%26+roll&"));
		assertEquals("[tomas88]", users().toString());
	}

	/** Menu Save settings stores every field; the next opening of the form shows them (each label with its own code) and searches by them. */
	@Test
	public void savedSettingsAreRestoredNextTime() {
		SiteSession.drawerRow(act, 4);
		pick(R.id.ageLower, 20 - 16);
		pick(R.id.ageUpper, 45 - 16);
		for (int id : new int[] { R.id.sexMaleCB, R.id.continent4CB, R.id.lookingFor6CB })
			check(id);
		for (int p : new int[] { 1, 3, 5 })
			pick(R.id.countrySpinner, p);
		for (int p : new int[] { 1, 2, 4 })
			pick(R.id.languageSpinner, p);
		pick(R.id.sortSpinner, 1);
		((EditText) view(R.id.keywordsTextBox)).setText("mountains");
		((EditText) view(R.id.usernameTextBox)).setText("mark");
		assertEquals("Save settings", Shadows.shadowOf(act).getOptionsMenu().findItem(R.id.saveSettings).getTitle());
		Shadows.shadowOf(act).clickMenuItem(R.id.saveSettings);

		SiteSession.drawerRow(act, 4);
		assertEquals("20 45", spinner(R.id.ageLower).getSelectedItem() + " " + spinner(R.id.ageUpper).getSelectedItem());
		// Records 1 for each ticked box and 0 for each unticked one, so the restored state
		// compares as one list. Only the three boxes ticked before saving come back ticked.
		List<Integer> ticked = new ArrayList<Integer>();
		for (int id : new int[] { R.id.sexMaleCB, R.id.sexFemaleCB, R.id.photoCB, R.id.onlineCB, R.id.continent1CB, R.id.continent4CB,
				R.id.lookingFor1CB, R.id.lookingFor6CB })
			ticked.add(((CheckBox) view(id)).isChecked() ? 1 : 0);
		assertEquals("[1, 0, 0, 0, 0, 1, 0, 1]", ticked.toString());
		assertEquals("{Japan=JP, Spain=ES, United States=US}", labels(R.id.locationTable3).toString());
		assertEquals("{English=1, Japanese=2, Spanish=4}", labels(R.id.languageTable3).toString());
		assertEquals("Last modified", spinner(R.id.sortSpinner).getSelectedItem());
		assertEquals("mountains mark", ((EditText) view(R.id.keywordsTextBox)).getText() + " "
				+ ((EditText) view(R.id.usernameTextBox)).getText());
		String link = submit();
		// Only the start and the end of the link are pinned, so the order of the country entries
		// between them is not checked.
		assertTrue(link, link.startsWith(SEARCH + "&sort=modified&age1=20&age2=45&sex[0]=MALE&continents[0]=NA&countries[0]=---&countries["));
		assertTrue(link, link.endsWith("&lfor[0]=lfor_relation&keywords=mountains&username=mark&offset=20&offset=0"));
		assertEquals("[mark_b]", users().toString());
	}

	private View view(int id) {
		return act.findViewById(id);
	}

	private Spinner spinner(int id) {
		return (Spinner) view(id);
	}

	private void check(int id) {
		((CheckBox) view(id)).setChecked(true);
	}

	/** As a pick from the list: the selection reaches the listener on the next layout, with the chosen row. */
	private void pick(int id, int position) {
		spinner(id).setSelection(position, false);
		// Advancing the main looper by 100 ms runs that layout pass, so the pick has reached the
		// form before the next assertion reads it.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** The label texts of a country or language table with their tags. */
	private Map<String, String> labels(int table) {
		// The TreeMap sorts by label text, and a second label with the same text would replace the
		// first. Each label needs a tag, or toString throws a NullPointerException.
		Map<String, String> out = new TreeMap<String, String>();
		ViewGroup t = (ViewGroup) view(table);
		for (int i = 0; i < t.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) t.getChildAt(i);
			if (row.getChildCount() > 0)
				out.put(((TextView) row.getChildAt(0)).getText().toString(), row.getChildAt(0).getTag().toString());
		}
		return out;
	}

	/** Submit; returns the link handed to the results screen. */
	private String submit() {
		view(R.id.submitBtn).performClick();
		return loaded();
	}

	private String menu(int id) {
		Shadows.shadowOf(act).clickMenuItem(id);
		return loaded();
	}

	private String loaded() {
		// The link is read as the click stored it. Only then does settle run the background load
		// and what it posts, so callers can inspect the grid straight away.
		String link = act.getSavedData().getString("link");
		SiteSession.settle();
		return link;
	}

	private List<String> users() {
		GridView grid = (GridView) view(R.id.griViewM);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add(((SearchItem) grid.getAdapter().getItem(i)).getUser());
		return out;
	}

	private View row(int position) {
		GridView grid = (GridView) view(R.id.griViewM);
		// A fresh view is built for the position with no recycled view, so rows not on screen can
		// be read too.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
