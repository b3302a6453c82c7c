// Part of the site stand-in for tests: the profile pages of the fake site.
package sitestub;

import java.io.IOException;

public class ProfilePages {
	// profile: /USERNAME (registerProfile), bookmarks.php, friends.php actions, block.php, report.php, mprofile.php, cb_status.php, views.php
	static void register(SiteServer s) {}

	static void friendsAction(Exchange ex) throws IOException { ex.notFound(); }
}
