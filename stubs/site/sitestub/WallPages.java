// Part of the site stand-in for tests: the wall pages of the fake site.
package sitestub;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class WallPages {
	static final int PAGE = 25;

	// wall: wall.php and the friends.php listing
	static void register(SiteServer s) {
		s.register("/wall.php", WallPages::wall);
		s.register("/friends.php", ex -> {
			if (ex.param("todo") != null) ProfilePages.friendsAction(ex);
			else friendsList(ex);
		});
	}

	/** The logged-in user's friends, one div.friendBox each. */
	static void friendsList(Exchange ex) throws IOException {
		Site.User u = ex.user();
		if (u == null) { ex.stranger(); return; }
		StringBuilder b = new StringBuilder("<h1>My Friends</h1>\n");
		for (Site.User f : Site.get().friendsOf(u))
			b.append("<div class=friendBox><a href='/").append(f.username).append("'><img class=thumb src='").append(Images.userThumb(f, 100))
				.append("'></a>\n<div class=user_info><a class=").append(f.sex).append(" href='/").append(f.username).append("'>").append(f.username)
				.append("</a> ").append(f.age).append(" <img class=status src='").append(Images.BASE).append("icons/").append(f.online ? "online" : "offline")
				.append(".png'>\n<div class=location><img src='").append(Images.flag(f.cc)).append("'> ").append(Site.esc(f.country)).append("</div></div></div>\n");
		ex.page("My Friends", b.toString());
	}

	/**
	 * GET: the wall of id (or the user's own), 25 posts from offset, newest first. POST: action=post (owner, message),
	 * action=delete (id and its poster, by the wall's owner or the poster), type=wall (item_id: flags the post), or user_a and user_b:
	 * all posts between those two.
	 */
	static void wall(Exchange ex) throws IOException {
		Site.User u = ex.user();
		if (u == null) { ex.stranger(); return; }
		Site site = Site.get();
		String action = ex.param("action");
		if ("post".equals(action)) {
			Site.WallPost w = new Site.WallPost();
			w.id = site.newId(); w.owner = site.userById(Integer.parseInt(ex.param("owner"))); w.poster = u; w.date = Site.now(); w.text = ex.param("message");
			site.wall.add(w);
		}
		Site.WallPost p = "delete".equals(action) ? site.wallPost(Integer.parseInt(ex.param("id"))) : null;
		if (p != null && p.poster.uid == Integer.parseInt(ex.param("poster")) && (p.owner == u || p.poster == u)) site.wall.remove(p);
		p = "wall".equals(ex.param("type")) ? site.wallPost(Integer.parseInt(ex.param("item_id"))) : null;
		if (p != null) Site.add(site.reports, u, p.poster).text = "wall post " + p.id + ": " + p.text;
		Site.User owner = action != null || ex.param("id") == null ? u : site.userById(Integer.parseInt(ex.param("id")));
		List<Site.WallPost> posts = site.wallOf(owner);
		if (ex.param("user_a") != null) {
			Site.User a = site.userById(Integer.parseInt(ex.param("user_a"))), b = site.userById(Integer.parseInt(ex.param("user_b")));
			posts = Site.filter(site.wall, w -> w.owner == a && w.poster == b || w.owner == b && w.poster == a);
			Collections.reverse(posts);
		}
		int from = ex.param("offset") == null || ex.param("user_a") != null ? 0 : Integer.parseInt(ex.param("offset")), to = Math.min(from + PAGE, posts.size());
		StringBuilder b = new StringBuilder("<form name=wallForm method=post action='/wall.php'><input type=hidden name=owner value=")
			.append(owner.uid).append("><input type=hidden name=owner_u value=").append(owner.username).append(">\n<textarea name=message></textarea></form>\n");
		if (!posts.isEmpty()) b.append("<div class=showingx>Displaying posts ").append(from + 1).append(" to ").append(to).append(" of ").append(posts.size()).append(".</div>\n");
		for (Site.WallPost w : posts.subList(Math.min(from, to), to)) {
			Site.User f = w.poster;
			b.append("<div class=wall_post><div class=wall_thumb><a href='/").append(f.username).append("'><img src='").append(Images.userThumb(f, 50))
				.append("'></a></div>\n<div class=wp-user-link><a class=").append(f.male() ? "male-dark" : "female-dark").append(" href='/").append(f.username).append("'>")
				.append(f.username).append("</a> ").append(f.age).append(" <span class=").append(f.online ? "online-now" : "offline-now").append("></span></div>\n")
				.append("<div class=wall_post_location><img src='").append(Images.flag(f.cc)).append("'> ").append(Site.esc(f.country)).append("</div>\n")
				.append("<div class=wall_post_msg>").append(Site.esc(w.text)).append("<label for=").append(w.id)
				.append("_textarea>Reply</label><input type=hidden name=owner value=").append(f.uid).append("></div></div>\n");
		}
		ex.page(owner.username + "'s Wall", b.toString());
	}
}
