// Part of the site stand-in for tests: the search pages of the fake site.
package sitestub;

public class SearchPages {
	// search: search.php
	static void register(SiteServer s) {}
}
