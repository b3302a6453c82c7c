// Part of the site stand-in for tests: the wall pages of the fake site.
package sitestub;

public class WallPages {
	// wall: wall.php and the friends.php listing
	static void register(SiteServer s) {}
}
