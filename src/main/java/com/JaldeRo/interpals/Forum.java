/*
 * Holds fixed forum section titles as public static lists, grouped into general topics, age groups
 * and language sections.
 */
package com.JaldeRo.interpals;

import android.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

public class Forum extends Fragment {

	  /**
	   * General topic titles in display order; static and mutable, so any change is seen by every
	   * reader in the process.
	   */
	  public static ArrayList<String> interpalsSection = new ArrayList<String>(Arrays.asList("Announcements & Rules",
			  "Suggestions & Feature Requests",
			  "Site Help & Feedback",
			  "Introductions",
			  "General",
			  "Books & Literature",
			  "Education & Homework",
			  "Family & Friends",
			  "Food & Drink",
			  "Fun and Jokes",
			  "History",
			  "Hobbies, Cars, Arts & Crafts",
			  "Love & Relationships",
			  "Movies & Entertainment",
			  "Music",
			  "Nature & Environment",
			  "News, Events & Politics",
			  "Religion & Philosophy",
			  "Science & Technology",
			  "Society and Culture",
			  "Sports",
			  "Tips & Advice",
			  "Travel",
			  "Writing & Poetry"
			  ));
	  /**
	   * Age-group section titles, from youngest upward.
	   */
	  public static ArrayList<String> ageSection = new ArrayList<String>(Arrays.asList("Teens",
			  "20 & Up",
			  "30 & Up",
			  "40 & Up"
			  ));
	  /**
	   * The first entry is a shared learning section; the rest are language sections, each titled
	   * in its own language and script.
	   */
	  public static ArrayList<String> foreignLanguagesSection = new ArrayList<String>(Arrays.asList("Learning Languages",
			  "العربية",
			  "中文",
			  "Česky",
			  "Dansk",
			  "Deutsch",
			  "Eesti",
			  "فارسی",
			  "Ελληνικά",
			  "Español",
			  "Français",
			  "עברית",
			  "Bahasa Indonesia",
			  "Íslenska",
			  "Italiano",
			  "Latviešu",
			  "Lietuvių",
			  "Magyar",
			  "Nederlands",
			  "Norsk",
			  "日本語",
			  "한국어",
			  "Polski",
			  "Português",
			  "Română",
			  "Русский",
			  "Slovenščina",
			  "Српски / Hrvatski",
			  "Suomi",
			  "Svenska",
			  "ไทย",
			  "Türkçe"
			  ));

}
