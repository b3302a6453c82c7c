// Part of the site stand-in for tests: the profile pages of the fake site.
package sitestub;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

public class ProfilePages {
	// profile: /USERNAME (registerProfile), bookmarks.php, friends.php actions, block.php, report.php, mprofile.php, cb_status.php, views.php
	static final String[] KEYS = {"about", "requests", "langex", "hobbies", "music", "movies", "tv", "books", "quotes"};
	static final String[] HEADS = {"About", "Requests", "Language Exchange Requests", "Hobbies & Interests", "Favorite Music", "Favorite Movies",
		"Favorite TV Shows", "Favorite Books", "Favorite Quotes"};
	// the textareas of mprofile.php?section=about; description edits "about", the others the section of their name
	static final String[] EDITOR = {"description", "requests", "hobbies", "music", "books", "movies", "tv", "quotes"};
	// when a status was saved through cb_status.php (the seeded ones have no time)
	static final Map<Site.User, String> STATUS_TIME = new WeakHashMap<>();

	interface Member { void handle(Exchange ex, Site.User v) throws IOException; }

	/** A page that needs a session: v is the logged-in user. */
	static Page member(Member m) {
		return ex -> { Site.User v = ex.user(); if (v == null) ex.stranger(); else m.handle(ex, v); };
	}

	static void register(SiteServer s) {
		s.registerProfile(member((ex, v) -> profile(ex, v, Site.get().userByName(ex.path().substring(1)))));
		s.register("/bookmarks.php", member(ProfilePages::action));
		s.register("/block.php", member(ProfilePages::action));
		s.register("/report.php", member(ProfilePages::action));
		s.register("/mprofile.php", member(ProfilePages::editor));
		s.register("/cb_status.php", member((ex, v) -> {
			if ("save".equals(ex.param("todo"))) { v.status = ex.param("status_msg"); STATUS_TIME.put(v, Site.now()); }
			ex.html(Site.esc(v.status));
		}));
		s.register("/views.php", member(ProfilePages::views));
	}

	/** friends.php with todo (todo=add, uid / todo=delete, friend); WallPages registers friends.php and hands these on. */
	static void friendsAction(Exchange ex) throws IOException { member(ProfilePages::action).handle(ex); }

	/**
	 * bookmarks.php (todo=new|delete, mark_id), friends.php (todo=add, uid: accepts u's request, else asks u; todo=delete, friend),
	 * block.php (todo=block, uid), report.php (todo=user, uid); then answers u's profile.
	 */
	static void action(Exchange ex, Site.User v) throws IOException {
		Site site = Site.get();
		String id = ex.param("mark_id") != null ? ex.param("mark_id") : ex.param("uid") != null ? ex.param("uid") : ex.param("friend");
		Site.User u = id == null ? null : site.userById(Integer.parseInt(id));
		if (u == null || u == v) { ex.notFound(); return; }
		switch (ex.path() + " " + ex.param("todo")) {
		case "/bookmarks.php new": if (!Site.has(site.bookmarks, v, u)) Site.add(site.bookmarks, v, u); break;
		case "/bookmarks.php delete": Site.remove(site.bookmarks, v, u); break;
		case "/friends.php add":
			if (Site.has(site.requests, u, v)) { Site.remove(site.requests, u, v); Site.add(site.friends, v, u); }
			else if (!site.areFriends(v, u) && !Site.has(site.requests, v, u)) Site.add(site.requests, v, u);
			break;
		case "/friends.php delete": Site.remove(site.friends, v, u); Site.remove(site.friends, u, v); break;
		case "/block.php block": if (!Site.has(site.blocked, v, u)) Site.add(site.blocked, v, u); break;
		case "/report.php user": Site.add(site.reports, v, u).text = "profile"; break;
		default: ex.notFound(); return;
		}
		profile(ex, v, u);
	}

	/** u's profile as v sees it, each marker on the line where ProfileFragment reads it. */
	static void profile(Exchange ex, Site.User v, Site.User u) throws IOException {
		Site site = Site.get();
		boolean own = u == v;
		StringBuilder b = new StringBuilder("<div id=profBodyTop>\n");
		// without a photo the name line follows on the same line (the parser reads that line again)
		b.append(u.photo ? "<img src='" + Images.userThumb(u, 180) + "' width='180' height='180'>\n" : "<div id=\"profPhotos\"></div>");
		b.append("<div class=\"profileBox\"> <h1 style=\"display:inline\">").append(u.username).append("&nbsp;&nbsp;</h1> ").append(Site.esc(u.name))
			.append(", ").append(u.age).append(" <img src='").append(Images.BASE).append("icons/").append(u.sex).append(".png' width=14 height=14></div>\n");
		b.append("<img src=\"").append(Images.flag(u.cc)).append("\" width=\"24\" height=\"24\">\n");
		b.append("<a href='/search.php?city=").append(Site.esc(u.city)).append("'>").append(Site.esc(u.city)).append("</a>, <a href='country.php?cc=").append(u.cc)
			.append("'>").append(Site.esc(u.country)).append("</a> <img src='").append(Images.BASE).append("icons/").append(u.online ? "online" : "offline").append(".png'>\n");
		if (own) b.append("<div id=prStatMsg><span id=prStatMsgTxt>").append(Site.esc(u.status)).append("</span></div>\n");
		else if (u.status.isEmpty()) b.append("<div id=prStatMsgBody></div>\n");
		else b.append("<div id=prStatMsgBody>\n").append(Site.esc(u.status)).append(" - updated ").append(STATUS_TIME.getOrDefault(u, "a while ago")).append("</div>\n");
		b.append("<h3>Speaks</h3>\n");
		languages(b, u.speaks);
		b.append("<h3>Learning</h3>\n");
		languages(b, u.learns);
		b.append("<h3>Looking for</h3><div class=lfor>").append(String.join("<br />", u.lookingFor)).append("</div></div></div>\n");
		b.append("<div class=prDates>").append(u.joined).append("\nLast login: ").append(u.lastOnline).append("<br />")
			.append(!own && site.areFriends(v, u) ? "You are friends with " + u.username : "").append("</div>\n");
		boolean marked = Site.has(site.bookmarks, v, u);
		b.append("<div class=prActions><a href=\"/albums.php?uid=").append(u.uid).append("\" class=prPhotos>Photos</a> ").append(own
			? "<a href='/mprofile.php?section=about'>Edit profile</a>"
			: "<a href='/bookmarks.php?todo=" + (marked ? "delete" : "new") + "&mark_id=" + u.uid + "'>" + (marked ? "Delete" : "Add") + " Bookmark</a>").append("</div>\n");
		// every section, empty ones too: the parser tells them apart by their order on the page
		b.append("<div class=profData>");
		for (int i = 0; i < KEYS.length; i++)
			b.append(i == 0 ? "" : "</div>").append("<h2>").append(HEADS[i]).append("</h2><div class=profDataBoxText>")
				.append(Site.esc(u.section(KEYS[i])).replace("\n", "<br />\n"));
		ex.page(u.username + "'s profile", b.append("</div></div><div class=\"wall\">\n</div>").toString());
	}

	// one line a language; its level is the 6th character from the line's end
	private static void languages(StringBuilder b, Map<String, Integer> langs) {
		for (Map.Entry<String, Integer> l : langs.entrySet())
			b.append("<img src='").append(Images.BASE).append("flags/lang/").append(l.getKey().toLowerCase()).append(".png' width=14 height=14><div class=langFlag>")
				.append(l.getKey()).append("</div><img src='").append(Images.BASE).append("icons/level.png' width=39 height=30><em>").append(l.getValue()).append("</em>\n");
	}

	/** mprofile.php?section=about: the eight textareas; todo=update saves them first. */
	static void editor(Exchange ex, Site.User v) throws IOException {
		StringBuilder b = new StringBuilder("<form method=post action='/mprofile.php'><input type=hidden name=todo value=update><input type=hidden name=section value=about>\n");
		for (String f : EDITOR) {
			String key = f.equals("description") ? "about" : f;
			if ("update".equals(ex.param("todo")) && ex.param(f) != null) v.sections.put(key, ex.param(f));
			b.append("<textarea class=markitup id=").append(f).append(" name=").append(f).append(">").append(Site.esc(v.section(key))).append("</textarea>\n");
		}
		ex.page("Edit profile", b.append("<input type=submit value=Save></form>").toString());
	}

	/** views.php: after "Last 100 to view", four lines a visitor (user, country, time of the view, block link), newest first. */
	static void views(Exchange ex, Site.User v) throws IOException {
		StringBuilder b = new StringBuilder("<h1>Profile views</h1>\n<div class=viewsTop>Last 100 to view your profile</div>\n");
		for (Site.View w : Site.get().viewsOf(v)) {
			Site.User u = w.viewer;
			b.append("<div class=viewRow><div class=viewBox><a href='/").append(u.username).append("'><img src='").append(Images.userThumb(u, 100))
				.append("' width='100' height='100'></a><img src='").append(Images.BASE).append("icons/").append(u.online ? "online" : "offline")
				.append(".png'> <a href='/").append(u.username).append("' title='View profile' class=").append(u.sex).append(">").append(u.username)
				.append("</a> ").append(u.age).append(" <div class=\"location\">\n<a href='country.php?cc=").append(u.cc).append("'><img src=\"")
				.append(Images.flag(u.cc)).append("\" width=\"16\" height=\"16\"></a>").append(Site.esc(u.country)).append("</div> </div></div>\n<span class=viewTime>")
				.append(Site.esc(w.time)).append("</span>\n<a href=\"/block.php?todo=block&uid=").append(u.uid).append("\" class=viewBlock>Block</a>\n");
		}
		ex.page("Profile views", b.toString());
	}
}
