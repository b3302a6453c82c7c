// Part of the site stand-in for tests: the albums pages of the fake site.
package sitestub;

public class AlbumPages {
	// albums: albums.php, album.php
	static void register(SiteServer s) {}
}
