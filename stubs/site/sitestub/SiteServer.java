// Part of the site stand-in for tests: the HTTP (80) and HTTPS (443) server on 127.0.0.1 that dispatches to the pages.
package sitestub;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

public class SiteServer {
	private static SiteServer running;

	private final Map<String, Page> pages = new HashMap<>();
	private Page profile;
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;

	/** Starts the site once (later calls do nothing). Ports: sitestub.http / sitestub.https, default 80 / 443. */
	public static synchronized void start() throws Exception {
		if (running != null) return;
		SiteServer s = new SiteServer();
		LoginPages.register(s);
		MessagePages.register(s);
		ProfilePages.register(s);
		SearchPages.register(s);
		WallPages.register(s);
		AlbumPages.register(s);
		s.pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "site-stub"); t.setDaemon(true); return t; });
		HttpHandler root = s::serve;
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("sitestub.http", 80)), 50);
		s.http.createContext("/", root);
		s.http.setExecutor(s.pool);
		s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("sitestub.https", 443)), 50);
		s.https.createContext("/", root);
		s.https.setExecutor(s.pool);
		s.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		s.http.start();
		s.https.start();
		running = s;
	}

	private static SSLContext tls() throws Exception {
		char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) { ks.load(in, pw); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Registers a page for an exact path such as "/login.php". */
	public void register(String path, Page page) { pages.put(path, page); }

	/** Registers the page for "/USERNAME" (only called for names of existing users). */
	public void registerProfile(Page page) { profile = page; }

	private void serve(HttpExchange h) throws IOException {
		try {
			Exchange ex = new Exchange(h);
			String path = ex.path();
			synchronized (Site.class) {
				Page p = pages.get(path);
				if (p == null && path.startsWith("/img/")) p = Images::serve;
				if (p == null && profile != null && path.matches("/[^/]+") && Site.get().userByName(path.substring(1)) != null) p = profile;
				if (Site.get().down) ex.send(503, "text/plain", new byte[0]);
				else if (p == null) ex.notFound();
				else {
					try {
						p.handle(ex);
						if (!ex.answered) ex.html("");
					} catch (Exception e) {
						e.printStackTrace();
						StringWriter w = new StringWriter();
						e.printStackTrace(new PrintWriter(w));
						if (!ex.answered) ex.send(500, "text/plain", w.toString().getBytes(StandardCharsets.UTF_8));
					}
				}
			}
		} finally {
			h.close();
		}
	}
}
