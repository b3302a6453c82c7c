// Part of the site stand-in for tests: the search pages of the fake site.
package sitestub;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Predicate;

public class SearchPages {
	private static final Map<String, String> CONTINENTS = Map.of("AF", "Africa", "AS", "Asia", "EU", "Europe",
		"NA", "North America", "OC", "Oceania", "SA", "South America");
	private static final Map<String, String> LOOKING_FOR = Map.of("lfor_email", "E-mail", "lfor_snail", "Snail mail",
		"lfor_langex", "Language exchange", "lfor_friend", "Friendship", "lfor_flirt", "Flirt", "lfor_relation", "Relationship");
	private static final int PAGE = 20, SNIPPET = 60;

	// search: search.php
	static void register(SiteServer s) {
		s.register("/search.php", SearchPages::search);
	}

	/** The members matching the query, PAGE of them from the last offset value, as .sResCont blocks. */
	static void search(Exchange ex) throws IOException {
		if (ex.user() == null) { ex.stranger(); return; }
		Map<String, List<String>> q = arrays(ex);
		int age1 = Integer.parseInt(Objects.requireNonNullElse(ex.param("age1"), "0"));
		int age2 = Integer.parseInt(Objects.requireNonNullElse(ex.param("age2"), "999"));
		String name = ex.param("username"), keywords = ex.param("keywords");
		List<Site.User> found = Site.filter(Site.get().users, u -> u.age >= age1 && u.age <= age2
			&& (!"true".equals(ex.param("photo")) || u.photo) && (!"true".equals(ex.param("online")) || u.online)
			&& any(q, "sex", v -> v.equalsIgnoreCase(u.sex))
			&& any(q, "continents", v -> u.continent.equals(CONTINENTS.get(v)))
			&& any(q, "countries", v -> v.equals(u.cc))
			&& any(q, "languages", v -> u.speaks.containsKey(new Locale(v).getDisplayLanguage(Locale.ENGLISH)))
			&& any(q, "lfor", v -> u.lookingFor.contains(LOOKING_FOR.get(v)))
			&& (name == null || u.username.toLowerCase().contains(name.toLowerCase()))
			&& (keywords == null || Arrays.stream(keywords.toLowerCase().split(" "))
				.allMatch(w -> (u.name + " " + String.join(" ", u.sections.values())).toLowerCase().contains(w))));
		if ("id".equals(ex.param("sort"))) found.sort(Comparator.comparingInt(u -> -u.uid));
		else if ("last_login".equals(ex.param("sort"))) found.sort(Comparator.comparing(u -> !u.online));
		List<String> offsets = ex.params("offset");
		int from = offsets.isEmpty() ? 0 : Math.max(0, Integer.parseInt(offsets.get(offsets.size() - 1)));
		StringBuilder b = new StringBuilder("<h1>Search results</h1>\n");
		for (Site.User u : found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size()))) {
			String about = u.section("about"), user = u.username, link = "<a href='/" + user + "'>", city = Site.esc(u.city);
			String snippet = Site.esc(about.substring(0, Math.min(SNIPPET, about.length()))).replace("\n", "<br />")
				+ (about.length() > SNIPPET ? "... [" + link + "more</a>]" : "");
			b.append("<div class=sResCont>\n<div class=sResThumb>" + link + "<img src='" + Images.userThumb(u, 100) + "'></a></div>\n"
				+ "<div class=sResMain>" + u.age + ", <b><a class=" + u.sex + " href='/" + user + "'>" + user + "</a></b> <img src='"
				+ Images.BASE + "icons/" + u.sex + ".png'> <img src='" + Images.flag(u.cc) + "'>\n<div class=sResLoc>"
				+ "<a href='/search.php?todo=search&amp;city=" + city + "'>" + city + "</a>, "
				+ "<a href='/search.php?todo=search&amp;countries[0]=" + u.cc + "'>" + Site.esc(u.country) + "</a></div>\n"
				+ "<div class=sResTxtField>" + snippet + "</div></div>\n"
				+ "<div class='sResLastOnline" + (u.online ? "" : " offline-now") + "'>" + Site.esc(u.lastOnline) + "</div>\n"
				+ "<div class=sResJoined>" + Site.esc(u.joined) + "</div>\n<div class=sResLinks>" + link + "Profile</a> "
				+ "<a href='/albums.php?uid=" + u.uid + "'>Photos</a> <a href='/wall.php?uid=" + u.uid + "'>Wall</a> "
				+ "<a href='/pm.php?action=send&amp;uid=" + u.uid + "'>Message</a></div>\n</div>\n");
		}
		ex.page("Search", b.toString());
	}

	/** No values of that array in the query (or only the "---" placeholder), or one that matches. */
	private static boolean any(Map<String, List<String>> q, String array, Predicate<String> match) {
		List<String> values = Site.filter(q.getOrDefault(array, List.of()), v -> !v.equals("---"));
		return values.isEmpty() || values.stream().anyMatch(match);
	}

	/** The query's arrays (name[i]=v) as PHP reads them: a later value for the same name[i] replaces the earlier one. */
	private static Map<String, List<String>> arrays(Exchange ex) {
		Map<String, String> last = new LinkedHashMap<>();
		for (String kv : String.valueOf(ex.http.getRequestURI().getRawQuery()).split("&")) {
			String k = URLDecoder.decode(kv.split("=", 2)[0], StandardCharsets.UTF_8);
			// A repeated empty index such as countries[]=a&countries[]=b keeps only its last value
			// here, because the whole key "countries[]" is the map key, while PHP appends each
			// value under its own new index.
			if (k.endsWith("]") && kv.contains("=")) last.put(k, URLDecoder.decode(kv.split("=", 2)[1], StandardCharsets.UTF_8));
		}
		Map<String, List<String>> out = new HashMap<>();
		last.forEach((k, v) -> out.computeIfAbsent(k.substring(0, k.indexOf('[')), x -> new ArrayList<>()).add(v));
		return out;
	}
}
