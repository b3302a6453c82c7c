// Part of the site stand-in for tests: the albums pages of the fake site.
package sitestub;

import java.util.List;

public class AlbumPages {
	// view_acl and comment_acl as the positions of the app's album_visible_array and album_comment_array
	static final List<String> VIEW = List.of("all", "friends", "me"), COMMENT = List.of("all", "friends", "none");

	// albums: albums.php, album.php
	static void register(SiteServer s) {
		// A user's albums (uid, else one's own); a POST's todo new / modify / delete / upload (multipart slot0...) acts on one's own first.
		s.register("/albums.php", ex -> {
			Site site = Site.get();
			Site.User u = ex.user();
			if (u == null) { ex.stranger(); return; }
			String todo = ex.method().equals("POST") ? String.valueOf(ex.param("todo")) : "";
			Site.Album a = ex.param("aid") == null ? null : site.album(Integer.parseInt(ex.param("aid")));
			if (todo.equals("new")) {
				a = new Site.Album();
				a.id = site.newId(); a.owner = u; a.created = Site.now().substring(0, 10);
				site.albums.add(a);
			}
			if (a != null && a.owner == u) {
				if (todo.equals("new") || todo.equals("modify")) {
					a.title = ex.param("alb_title"); a.description = ex.param("alb_desc"); a.location = ex.param("alb_loc");
					a.viewAcl = VIEW.get(Integer.parseInt(ex.param("view_acl"))); a.commentAcl = COMMENT.get(Integer.parseInt(ex.param("comment_acl")));
				}
				if (todo.equals("delete")) site.albums.remove(a);
				for (int i = 0; todo.equals("upload") && ex.file("slot" + i) != null; i++) {
					Site.Photo p = new Site.Photo();
					p.id = site.newId(); p.album = a; p.bytes = ex.file("slot" + i);
					a.photos.add(p);
				}
			}
			Site.User owner = ex.param("uid") == null ? u : site.userById(Integer.parseInt(ex.param("uid")));
			StringBuilder b = new StringBuilder("<div id=albums>\n");
			for (Site.Album al : site.albumsOf(owner)) {
				if (!visible(site, al, u)) continue;
				String link = "/album.php?aid=" + al.id + "&amp;uid=" + owner.uid, descr = Site.esc(al.description)
					+ (al.location.isEmpty() ? "" : "<br>Location: " + Site.esc(al.location));
				b.append("<div class=editAlbumBox><h3><a href='").append(link).append("'>").append(Site.esc(al.title)).append("</a></h3>\n")
					.append("<a class=albEditThumb href='").append(link).append("'><img src='")
					.append(al.photos.isEmpty() ? Images.BASE + "thumbs/180x180/album_empty_s.png" : Images.photoThumb(al.photos.get(0), 180)).append("'></a>\n")
					.append("<div class=albumStats>").append(al.photos.size()).append(" photos|Created ").append(al.created)
					.append(al.viewAcl.equals("all") ? "" : "|Only " + al.viewAcl).append("</div>\n")
					.append(descr.isEmpty() ? "" : "<div class=albDescr>" + descr + "</div>\n")
					.append("<div class=albumActions><a href='").append(link).append("'>View</a></div></div>\n");
			}
			ex.page(owner.username + "'s albums", b.append("</div>").toString());
		});
		// One album's thumbnails.
		s.register("/album.php", ex -> {
			Site site = Site.get();
			Site.User u = ex.user();
			if (u == null) { ex.stranger(); return; }
			Site.Album a = site.album(Integer.parseInt(ex.param("aid")));
			StringBuilder b = new StringBuilder("<div id=mainContWBar>\n");
			if (a != null && visible(site, a, u))
				for (Site.Photo p : a.photos)
					b.append("<div class=albThumb><img src='").append(Images.photoThumb(p, 180)).append("'></div>\n");
			ex.page(a == null ? "Album" : Site.esc(a.title), b.append("</div>").toString());
		});
	}

	static boolean visible(Site site, Site.Album a, Site.User u) {
		return a.owner == u || a.viewAcl.equals("all") || a.viewAcl.equals("friends") && site.areFriends(a.owner, u);
	}
}
