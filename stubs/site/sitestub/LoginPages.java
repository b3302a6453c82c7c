// Part of the site stand-in for tests: login.php and online_update.php (session check and new-event counts).
package sitestub;

public class LoginPages {
	static void register(SiteServer s) {
		s.register("/login.php", ex -> {
			Site.User u = Site.get().userByName(String.valueOf(ex.param("login")));
			if (!"login".equals(ex.param("action")) || u == null || !u.password.equals(ex.param("password"))) {
				ex.stranger();
				return;
			}
			ex.setSession(u);
			ex.html("<html><head><title>Home</title></head><body>\n<div class=topWelcome>Welcome " + u.username + "</div>\n"
				+ "<div class=home><a href='/" + u.username + "'>" + Site.esc(u.name) + "</a></div>\n</body></html>\n");
		});
		s.register("/online_update.php", ex -> {
			Site.User u = ex.user();
			if (u == null) { ex.stranger(); return; }
			Site site = Site.get();
			ex.html("{\"pmNewCnt\":\"" + count(site.unreadFor(u)) + "\",\"wallNewCnt\":\"" + count(site.newWallFor(u))
				+ "\",\"frNewCnt\":\"" + count(site.requestsTo(u)) + "\",\"phNewCnt\":\"" + count(u.phComments)
				+ "\",\"ntNewCnt\":\"" + count(u.ntComments) + "\",\"uid\":\"" + u.uid + "\"}\n<div class=topWelcome>Welcome " + u.username + "</div>\n");
		});
	}

	// The app reads the value of the 5th comma part up to its last character, so a key must follow ntNewCnt.
	private static String count(int n) { return n == 0 ? "" : " (" + n + ")"; }
}
