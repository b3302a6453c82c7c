// Part of the site stand-in for tests: one request to the fake site (parameters, files, session) and its answer.
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class Exchange {
	public static final String COOKIE = "PHPSESSID";
	// session token -> uid; kept across Site.reset()
	private static final Map<String, Integer> SESSIONS = new ConcurrentHashMap<>();
	private static final Random RANDOM = new Random();

	public final HttpExchange http;
	public boolean answered;
	private final Map<String, List<String>> params = new HashMap<>();
	private final Map<String, byte[]> fileBytes = new HashMap<>();

	Exchange(HttpExchange http) throws IOException {
		this.http = http;
		parseForm(http.getRequestURI().getRawQuery());
		byte[] body = http.getRequestBody().readAllBytes();
		String type = http.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type);
		else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8));
	}

	public String method() { return http.getRequestMethod(); }
	public String path() { return http.getRequestURI().getPath(); }
	public boolean https() { return http instanceof HttpsExchange; }
	public String param(String name) { List<String> v = params.get(name); return v == null ? null : v.get(0); }
	public List<String> params(String name) { return params.getOrDefault(name, List.of()); }
	public byte[] file(String name) { return fileBytes.get(name); }

	private void add(String name, String value) { params.computeIfAbsent(name, k -> new ArrayList<>()).add(value); }

	private void parseForm(String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String type) {
		String b = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] sep = ("--" + b).getBytes(StandardCharsets.ISO_8859_1), end = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2, next = indexOf(body, sep, start);
			if (next < 0) break;
			int hEnd = indexOf(body, end, start);
			String head = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, hEnd + 4, next - 2);
			String name = attr(head, "name");
			if (attr(head, "filename") != null) fileBytes.put(name, data);
			else add(name, new String(data, StandardCharsets.UTF_8));
			at = next;
		}
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) i = head.indexOf(";" + name + "=\"");
		if (i < 0) return null;
		i += name.length() + 3;
		return head.substring(i, head.indexOf('"', i));
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** The logged-in user of this request's session cookie, or null. */
	public Site.User user() {
		for (String h : http.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : h.split(";")) {
				String[] kv = c.trim().split("=", 2);
				Integer uid = kv.length == 2 && kv[0].equals(COOKIE) ? SESSIONS.get(kv[1]) : null;
				if (uid != null) return Site.get().userById(uid);
			}
		return null;
	}

	/** Starts a new session for u (every call a separate valid one) and sets its cookie. */
	public void setSession(Site.User u) {
		String token = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
		SESSIONS.put(token, u.uid);
		http.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
	}

	public void send(int status, String type, byte[] data) throws IOException {
		answered = true;
		if (type != null) http.getResponseHeaders().set("Content-Type", type);
		http.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = http.getResponseBody()) { out.write(data); }
	}

	public void html(String s) throws IOException { send(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
	public void json(String s) throws IOException { send(200, "application/json", s.getBytes(StandardCharsets.UTF_8)); }
	public void png(byte[] data) throws IOException { send(200, "image/png", data); }
	public void notFound() throws IOException { send(404, "text/html", "<html><body>Not Found</body></html>".getBytes()); }

	/** 302; a location starting with / is made absolute on this request's scheme and host. */
	public void redirect(String location) throws IOException {
		if (location.startsWith("/")) location = (https() ? "https://" : "http://") + http.getRequestHeaders().getFirst("Host") + location;
		http.getResponseHeaders().set("Location", location);
		send(302, "text/html", new byte[0]);
	}

	/** A full page: title, the welcome line of the logged-in user (if any) on its own line, then body. */
	public void page(String title, String body) throws IOException {
		Site.User u = user();
		html("<html><head><title>" + title + "</title></head><body>\n"
			+ (u == null ? "" : "<div class=topWelcome>Welcome " + u.username + "</div>\n") + body + "\n</body></html>\n");
	}

	/** What the site answers a request without session: the login page. */
	public void stranger() throws IOException {
		html("<html><head><title>Log in</title></head><body>\n<div class=loginBox><h1>Log in</h1>\n"
			+ "<form action='/login.php' method=post><input type=hidden name=action value=login>\n"
			+ "<input type=text name=login> <input type=password name=password> <input type=checkbox name=auto_login value=1>\n"
			+ "<input type=submit value='Log in'></form></div>\n</body></html>\n");
	}
}
