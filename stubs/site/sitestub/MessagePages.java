// Part of the site stand-in for tests: the messages pages of the fake site (threads, a thread, history, compose).
package sitestub;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessagePages {
	static final int THREADS = 9, HISTORY = 20;

	// messages: pm.php, cb_msg_hist.php, mcompose.php
	static void register(SiteServer s) {
		s.register("/pm.php", ex -> {
			Site.User u = ex.user();
			if (u == null) { ex.stranger(); return; }
			Site site = Site.get();
			String action = String.valueOf(ex.param("action")), id = ex.param(ex.param("thread") != null ? "thread" : "thread_id");
			Site.MsgThread t = Site.find(site.threads, x -> String.valueOf(x.id).equals(id) && (x.a == u || x.b == u));
			if (action.equals("send")) { // a profile's compose: the thread with that user, begun if there is none
				ex.redirect("/pm.php?thread_id=" + thread(site, u, site.userById(Integer.parseInt(ex.param("uid")))).id);
				return;
			}
			if (action.equals("more_threads")) {
				ex.html(json("body", threads(site, u, ex.param("filter"), Integer.parseInt(ex.param("from")))));
				return;
			}
			if (id != null && t == null) { ex.notFound(); return; }
			if (action.equals("send_message")) post(site, t, u, null, ex.param("message"));
			if (action.equals("delete_thread")) {
				site.messages.removeIf(m -> m.thread == t);
				site.threads.remove(t);
			}
			if ("1".equals(ex.param("block_user"))) {
				Site.add(site.reports, u, t.other(u)).text = "Reported from private messages";
				Site.add(site.blocked, u, t.other(u));
			}
			if (action.equals("load_messages") || action.equals("send_message"))
				ex.html(json("body", messages(site, u, t), "uid", String.valueOf(t.other(u).uid)));
			else ex.page("Messages", t != null && ex.param("thread") == null ? messages(site, u, t) : threads(site, u, ex.param("filter"), 0));
		});
		// The conversation with uid, newest first, HISTORY a page from offset (top, the thread it is asked from, adds nothing here).
		s.register("/cb_msg_hist.php", ex -> {
			Site.User u = ex.user();
			if (u == null) { ex.stranger(); return; }
			Site site = Site.get();
			Site.User o = site.userById(Integer.parseInt(ex.param("uid")));
			List<Site.Message> ms = Site.filter(site.messages, m -> m.from == u && m.to == o || m.from == o && m.to == u);
			Collections.reverse(ms);
			int from = Math.min(Integer.parseInt(ex.param("offset")), ms.size());
			StringBuilder b = new StringBuilder();
			for (Site.Message m : ms.subList(from, Math.min(from + HISTORY, ms.size())))
				b.append("<div class=mhMsgCont><div class=mhSent><a href='/").append(m.from.username).append("'>").append(m.from.username)
					.append("</a> ").append(m.date).append(" <a class=tzLink href='#'>GMT</a></div>\n<div class=mhBody><h2><a href='/pm.php?thread_id=")
					.append(m.thread.id).append("'>").append(Site.esc(m.subject)).append("</a></h2>").append(body(m)).append("</div></div>\n");
			ex.page("Message history", b.toString());
		});
		s.register("/mcompose.php", ex -> {
			Site.User u = ex.user();
			if (u == null) { ex.stranger(); return; }
			Site site = Site.get();
			Site.User to = site.userByName(String.valueOf(ex.param("to")));
			if ("send".equals(ex.param("todo")) && to != null && to != u)
				post(site, thread(site, u, to), u, ex.param("subject"), ex.param("message"));
			StringBuilder b = new StringBuilder("<form method=post action='/mcompose.php'><input type=hidden name=todo value=send>\n"
				+ "<select id=frChoose><option value=''>Choose a friend</option>");
			for (Site.User f : site.friendsOf(u)) b.append("<option value='").append(f.username).append("'>").append(f.username).append("</option>");
			ex.page("Compose", b.append("</select>\n<input type=text name=to> <input type=text name=subject>\n"
				+ "<textarea name=message></textarea> <input type=submit value=Send></form>").toString());
		});
	}

	/** One page of u's threads (filter new: with unread messages to u; online: the other user is online). */
	static String threads(Site site, Site.User u, String filter, int from) {
		List<Site.MsgThread> ts = Site.filter(site.threadsOf(u), t -> "new".equals(filter) ? unread(site, u, t) : !"online".equals(filter) || t.other(u).online);
		ts.sort(Comparator.comparing((Site.MsgThread t) -> last(site, t).date).reversed());
		StringBuilder b = new StringBuilder();
		for (Site.MsgThread t : ts.subList(Math.min(from, ts.size()), Math.min(from + THREADS, ts.size()))) {
			Site.User o = t.other(u);
			b.append("<div class='pm_thread").append(unread(site, u, t) ? " new" : "").append("' id=thread_").append(t.id)
				.append("><div class=th_user_thumb><img class=thumb src='").append(Images.userThumb(o, 50))
				.append("'></div><div class=th_user_info><div class=tui_username><a class=tui_el href='/").append(o.username).append("'>")
				.append(o.username).append("</a></div></div>\n<div class=th_snippet>").append(Site.esc(last(site, t).body)).append("</div></div>\n");
		}
		return b.toString();
	}

	/** A thread's messages under their day headings; a run of one sender's messages shows the thumb once. Read by u now. */
	static String messages(Site site, Site.User u, Site.MsgThread t) {
		StringBuilder b = new StringBuilder("<div class=pm_messages>\n");
		String day = "";
		Site.User prev = null;
		for (Site.Message m : site.messagesOf(t)) {
			if (m.to == u) m.unread = false;
			if (!m.date.startsWith(day + " ")) b.append("<div class=pm_date_div>").append(day = m.date.substring(0, 10)).append("</div>\n");
			b.append("<div class=pm_msg id=msg_").append(m.id).append("><div class=msg_user_thumb>")
				.append(m.from == prev ? "" : "<img src='" + Images.userThumb(m.from, 50) + "'>")
				.append("</div><a class=msg_username href='/").append(m.from.username).append("'>").append(m.from.username)
				.append("</a> <div class=msg_buttons>").append(m.date.substring(11)).append("</div>\n<div class=msg_body>").append(body(m)).append("</div></div>\n");
			prev = m.from;
		}
		return b.append("</div>").toString();
	}

	static Site.Message last(Site site, Site.MsgThread t) {
		List<Site.Message> ms = site.messagesOf(t);
		return ms.get(ms.size() - 1);
	}

	static String body(Site.Message m) { return Site.esc(m.body).replace("\n", "<br>"); }

	static boolean unread(Site site, Site.User u, Site.MsgThread t) {
		return Site.find(site.messagesOf(t), m -> m.to == u && m.unread) != null;
	}

	/** The thread between u and o, begun if there is none. */
	public static Site.MsgThread thread(Site site, Site.User u, Site.User o) {
		Site.MsgThread t = site.threadBetween(u, o);
		if (t != null) return t;
		t = new Site.MsgThread();
		t.id = site.newId();
		t.a = u;
		t.b = o;
		site.threads.add(t);
		return t;
	}

	public static void post(Site site, Site.MsgThread t, Site.User from, String subject, String body) {
		Site.Message m = new Site.Message();
		m.id = site.newId();
		m.thread = t;
		m.from = from;
		m.to = t.other(from);
		m.date = Site.now();
		m.subject = subject;
		m.body = body;
		m.unread = true;
		site.messages.add(m);
	}

	/** A JSON object of string values (the app reads it as text/html). */
	static String json(String... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "\"" : ",\"").append(kv[i]).append("\":\"")
				.append(kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")).append('"');
		return b.append('}').toString();
	}
}
