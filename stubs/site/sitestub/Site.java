// Part of the site stand-in for tests: the in-memory state of the fake site, seeded from site-data.txt.
package sitestub;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;

public class Site {
	public static class User {
		public int uid, age, phComments, ntComments;
		public String username, password, name, sex, city, country, cc, continent, lastOnline, joined, status;
		public boolean photo, online;
		public Map<String, Integer> speaks = new LinkedHashMap<>(), learns = new LinkedHashMap<>();
		public List<String> lookingFor = new ArrayList<>();
		// keys: about requests langex hobbies music movies tv books quotes
		public Map<String, String> sections = new LinkedHashMap<>();
		public String section(String key) { return sections.getOrDefault(key, ""); }
		public boolean male() { return "male".equals(sex); }
	}
	public static class Pair { public User a, b; public String text; }
	public static class MsgThread {
		public int id; public User a, b;
		public User other(User u) { return u == a ? b : a; }
	}
	public static class Message { public int id; public MsgThread thread; public User from, to; public String date, body, subject; public boolean unread; }
	public static class WallPost { public int id; public User owner, poster; public String date, text; public boolean seen; }
	public static class Album {
		public int id; public User owner; public String title, description, location, created, viewAcl, commentAcl;
		public List<Photo> photos = new ArrayList<>();
	}
	// bytes null: a generated image is served
	public static class Photo { public int id; public Album album; public byte[] bytes; }
	public static class View { public User viewer, viewed; public String time; }

	public List<User> users = new ArrayList<>();
	// friends: a,b either way; requests: a asked b; bookmarks, blocked: a owns; reports: a reported b for text
	public List<Pair> friends = new ArrayList<>(), requests = new ArrayList<>(), bookmarks = new ArrayList<>(),
		blocked = new ArrayList<>(), reports = new ArrayList<>();
	public List<MsgThread> threads = new ArrayList<>();
	public List<Message> messages = new ArrayList<>();
	public List<WallPost> wall = new ArrayList<>();
	public List<Album> albums = new ArrayList<>();
	public List<View> views = new ArrayList<>();
	private int nextId = 1000;
	// while set, the site is down: every request is answered 503
	public boolean down;

	private static Site site;

	public static synchronized Site get() {
		if (site == null) reset();
		return site;
	}

	public static synchronized void reset() {
		Site s = new Site();
		try (InputStream in = Site.class.getResourceAsStream("/sitestub/site-data.txt")) {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;)
				if (!line.isBlank() && !line.startsWith("#")) s.load(line.replace("\\n", "\n").split("\\|", -1));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		site = s;
	}

	private void load(String[] f) {
		switch (f[0]) {
		case "user":
			User u = new User();
			u.uid = id(f[1]); u.username = f[2]; u.password = f[3]; u.name = f[4]; u.age = Integer.parseInt(f[5]);
			u.sex = f[6]; u.city = f[7]; u.country = f[8]; u.cc = f[9]; u.continent = f[10]; u.photo = f[11].equals("yes");
			u.online = f[12].equals("1"); u.lastOnline = f[13]; u.joined = f[14]; u.status = f[15];
			u.phComments = Integer.parseInt(f[16]); u.ntComments = Integer.parseInt(f[17]);
			users.add(u);
			break;
		case "speaks": case "learns":
			for (String l : f[2].split(",")) {
				String[] p = l.split(":");
				(f[0].equals("speaks") ? userByName(f[1]).speaks : userByName(f[1]).learns).put(p[0], Integer.parseInt(p[1]));
			}
			break;
		case "lfor": userByName(f[1]).lookingFor.addAll(Arrays.asList(f[2].split(","))); break;
		case "text": userByName(f[1]).sections.put(f[2], f[3]); break;
		case "friend": pair(friends, f); break;
		case "request": pair(requests, f); break;
		case "bookmark": pair(bookmarks, f); break;
		case "block": pair(blocked, f); break;
		case "report": pair(reports, f).text = f[3]; break;
		case "thread":
			MsgThread t = new MsgThread();
			t.id = id(f[1]); t.a = userByName(f[2]); t.b = userByName(f[3]);
			threads.add(t);
			break;
		case "msg":
			Message m = new Message();
			m.id = id(f[1]); m.thread = threadById(Integer.parseInt(f[2])); m.from = userByName(f[3]); m.to = m.thread.other(m.from);
			m.date = f[4]; m.unread = f[5].equals("1"); m.body = f[6];
			messages.add(m);
			break;
		case "wall":
			WallPost w = new WallPost();
			w.id = id(f[1]); w.owner = userByName(f[2]); w.poster = userByName(f[3]); w.date = f[4]; w.seen = f[5].equals("1"); w.text = f[6];
			wall.add(w);
			break;
		case "view":
			View v = new View();
			v.viewer = userByName(f[1]); v.viewed = userByName(f[2]); v.time = f[3];
			views.add(v);
			break;
		case "album":
			Album a = new Album();
			a.id = id(f[1]); a.owner = userByName(f[2]); a.title = f[3]; a.description = f[4]; a.location = f[5]; a.created = f[6];
			a.viewAcl = f[7]; a.commentAcl = f[8];
			albums.add(a);
			break;
		case "photo":
			Photo p = new Photo();
			p.id = id(f[1]); p.album = album(Integer.parseInt(f[2]));
			p.album.photos.add(p);
			break;
		default: throw new IllegalArgumentException("site-data.txt: " + f[0]);
		}
	}

	private int id(String s) {
		int i = Integer.parseInt(s);
		nextId = Math.max(nextId, i + 1);
		return i;
	}

	private Pair pair(List<Pair> list, String[] f) {
		return add(list, userByName(f[1]), userByName(f[2]));
	}

	/** A fresh id for any new object (message, thread, post, album, photo). */
	public synchronized int newId() { return nextId++; }

	public static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")); }

	public static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static <T> T find(List<T> list, Predicate<T> p) {
		for (T t : list) if (p.test(t)) return t;
		return null;
	}

	public static <T> List<T> filter(List<T> list, Predicate<T> p) {
		List<T> out = new ArrayList<>();
		for (T t : list) if (p.test(t)) out.add(t);
		return out;
	}

	public User userByName(String name) { return find(users, u -> u.username.equalsIgnoreCase(name)); }
	public User userById(int uid) { return find(users, u -> u.uid == uid); }

	/** Pair lists are one-way (a to b); use areFriends and friendsOf for friends. */
	public static boolean has(List<Pair> list, User a, User b) { return find(list, p -> p.a == a && p.b == b) != null; }
	public static void remove(List<Pair> list, User a, User b) { list.removeIf(p -> p.a == a && p.b == b); }

	public static Pair add(List<Pair> list, User a, User b) {
		Pair p = new Pair();
		p.a = a; p.b = b;
		list.add(p);
		return p;
	}

	public boolean areFriends(User a, User b) { return has(friends, a, b) || has(friends, b, a); }

	public List<User> friendsOf(User u) {
		List<User> out = new ArrayList<>();
		for (Pair p : friends) if (p.a == u) out.add(p.b); else if (p.b == u) out.add(p.a);
		return out;
	}

	public MsgThread threadById(int id) { return find(threads, t -> t.id == id); }
	public MsgThread threadBetween(User a, User b) { return find(threads, t -> t.a == a && t.b == b || t.a == b && t.b == a); }

	/** Threads of u that hold messages, the one with the newest message first. */
	public List<MsgThread> threadsOf(User u) {
		List<MsgThread> out = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			MsgThread t = messages.get(i).thread;
			if ((t.a == u || t.b == u) && !out.contains(t)) out.add(t);
		}
		return out;
	}

	/** Oldest first. */
	public List<Message> messagesOf(MsgThread t) { return filter(messages, m -> m.thread == t); }
	public Message message(int id) { return find(messages, m -> m.id == id); }

	/** Newest first. */
	public List<WallPost> wallOf(User u) {
		List<WallPost> out = filter(wall, w -> w.owner == u);
		Collections.reverse(out);
		return out;
	}

	public WallPost wallPost(int id) { return find(wall, w -> w.id == id); }
	public List<Album> albumsOf(User u) { return filter(albums, a -> a.owner == u); }
	public Album album(int id) { return find(albums, a -> a.id == id); }

	public Photo photo(int id) {
		for (Album a : albums) for (Photo p : a.photos) if (p.id == id) return p;
		return null;
	}

	/** Who viewed u, newest first (add new views at index 0). */
	public List<View> viewsOf(User u) { return filter(views, v -> v.viewed == u); }

	public int unreadFor(User u) { return filter(messages, m -> m.to == u && m.unread).size(); }
	public int newWallFor(User u) { return filter(wall, w -> w.owner == u && w.poster != u && !w.seen).size(); }
	public int requestsTo(User u) { return filter(requests, p -> p.b == u).size(); }
}
