package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend (the dispatch, login/auth, api and file servers), which
 * can't be had. One HTTP server on the JDK's com.sun.net.httpserver, bound to loopback only,
 * on the port of the app's setting {@code server.disp} (src/main/res/raw/config_debug.properties). It plays
 * all four servers: /gslb/servers hands out its own address for each.
 *
 * Every answer is the envelope {"result","description","data"} with HTTP 200, computed by a
 * handler from the in-memory {@link Store} and the {@link Request}. Areas register their routes
 * in {@link #AREAS}.
 */
public class StubServer {

	/** The app's raw config resource (res/raw/config_debug.*), relative to the working directory (the project root). */
	public static final String CONFIG_DIR = "src/main/res/raw";
	public static final String CONFIG_NAME = "config_debug";
	/** Setting with the dispatch base URL; the server listens on its port. */
	public static final String SETTING_DISP = "server.disp";
	/** Seed data on the test class path (stubs/server/seed.json). */
	public static final String SEED = "/seed.json";

	/** The areas: each registers its routes on construction. */
	interface Area {
		void register(StubServer server);
	}

	static final Area[] AREAS = { new ConfigApi(), new AccountsApi(), new HomeApi(), new ContentApi(), new CommentsApi(), new FavoritesApi(), new SubscribeApi(), new SearchApi(), new MessagesApi(), new StatsApi(), new FilesApi(), new WeikeApi(), new ForumApi(), new ReelsApi(), new EmotionApi(), new UserHomeApi(), new PointsApi(), new PaymentApi(), new DiscoverApi() };

	/** A route handler: returns the envelope's data (any object Gson writes), or a {@link Raw}. */
	public interface Handler {
		Object handle(Request req) throws ApiException;
	}

	static final class Route {
		final String method;
		final String[] parts;
		final int literals;
		final Handler handler;

		Route(String method, String pattern, Handler handler) {
			this.method = method;
			this.parts = split(pattern);
			int n = 0;
			for (String p : parts) {
				if (!p.startsWith("{")) {
					n++;
				}
			}
			this.literals = n;
			this.handler = handler;
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Store store;
	private final List<Route> routes = new ArrayList<Route>();
	private HttpServer http;
	private ExecutorService executor;

	public StubServer(Store store) {
		this.store = store;
		for (Area area : AREAS) {
			area.register(this);
		}
	}

	/** Loads the seed and starts on the port of the app's dispatch setting. */
	public static StubServer start() throws IOException {
		StubServer server = new StubServer(Store.load(SEED));
		server.listen(URI.create(setting(SETTING_DISP)).getPort());
		return server;
	}

	/** A key of the app's config file (read from the working directory). */
	public static String setting(String key) throws IOException {
		File dir = new File(System.getProperty("user.dir"), CONFIG_DIR);
		File[] found = dir.listFiles((d, name) -> name.equals(CONFIG_NAME) || name.startsWith(CONFIG_NAME + "."));
		if (found == null || found.length == 0) {
			throw new IOException("no " + CONFIG_NAME + " in " + dir);
		}
		File file = found[0];
		Properties props = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			props.load(in);
		}
		String value = props.getProperty(key);
		if (value == null) {
			throw new IOException("no " + key + " in " + file);
		}
		return value.trim();
	}

	public void listen(int port) throws IOException {
		// Test runs on one machine share the configured port: wait until another run frees it.
		long end = System.currentTimeMillis() + 600000;
		while (true) {
			try {
				http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
				break;
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					throw new IOException(ie);
				}
			}
		}
		executor = Executors.newFixedThreadPool(8);
		http.setExecutor(executor);
		http.createContext("/", this::exchange);
		http.start();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	public Store store() {
		return store;
	}

	public String host() {
		return http.getAddress().getAddress().getHostAddress();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** This server's own base URL, for URLs it hands out in data. */
	public String baseURL() {
		return "http://" + host() + ":" + port();
	}

	/** A URL the app opens as is: a path of this server ("/...") made absolute, else unchanged. */
	public String url(String pathOrUrl) {
		return pathOrUrl != null && pathOrUrl.startsWith("/") ? baseURL() + pathOrUrl : pathOrUrl;
	}

	// ------------------------------------------------------------------ routes

	public void get(String pattern, Handler handler) {
		route("GET", pattern, handler);
	}

	public void post(String pattern, Handler handler) {
		route("POST", pattern, handler);
	}

	public void put(String pattern, Handler handler) {
		route("PUT", pattern, handler);
	}

	public void delete(String pattern, Handler handler) {
		route("DELETE", pattern, handler);
	}

	/** Path pattern like "/um/users/{id}/logoff"; {name} stands for one path segment. */
	public void route(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern, handler));
	}

	static String[] split(String path) {
		String p = path;
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		if (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p.isEmpty() ? new String[0] : p.split("/");
	}

	/** The route with most literal segments that matches; fills the path parameters. */
	Route match(String method, String[] segs, Map<String, String> vars) {
		Route best = null;
		for (Route r : routes) {
			if (!r.method.equals(method) || r.parts.length != segs.length) {
				continue;
			}
			boolean ok = true;
			for (int i = 0; i < segs.length && ok; i++) {
				ok = r.parts[i].startsWith("{") || r.parts[i].equals(segs[i]);
			}
			if (ok && (best == null || r.literals > best.literals)) {
				best = r;
			}
		}
		if (best != null) {
			for (int i = 0; i < segs.length; i++) {
				if (best.parts[i].startsWith("{")) {
					vars.put(best.parts[i].substring(1, best.parts[i].length() - 1), segs[i]);
				}
			}
		}
		return best;
	}

	// ------------------------------------------------------------------ exchange

	private void exchange(HttpExchange ex) throws IOException {
		try {
			Request req = new Request(this, ex);
			Route route = match(req.method, split(req.path), req.vars);
			Object data;
			int result = 0;
			String desc = "执行成功";
			if (route == null) {
				data = null;
				result = 404;
				desc = "接口不存在: " + req.method + " " + req.path;
			} else {
				try {
					synchronized (store) {
						data = route.handler.handle(req);
					}
				} catch (ApiException e) {
					data = null;
					result = e.code;
					desc = e.getMessage();
				}
			}
			if (data instanceof Raw) {
				((Raw) data).send(ex);
			} else {
				JsonObject env = new JsonObject();
				env.addProperty("result", result);
				env.addProperty("description", desc);
				env.add("data", data == null ? JsonNull.INSTANCE : (data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data)));
				send(ex, 200, "application/json;charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			JsonObject env = new JsonObject();
			env.addProperty("result", 500);
			env.addProperty("description", "服务器错误: " + e);
			send(ex, 200, "application/json;charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** A reply that is not the JSON envelope: a page, a file, a redirect. */
	public static class Raw {
		public int status = 200;
		public String type = "application/octet-stream";
		public byte[] body = new byte[0];
		public final Map<String, String> headers = new java.util.LinkedHashMap<String, String>();

		public static Raw of(String type, byte[] body) {
			Raw raw = new Raw();
			raw.type = type;
			raw.body = body;
			return raw;
		}

		public static Raw html(String html) {
			return of("text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		void send(HttpExchange ex) throws IOException {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				ex.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			StubServer.send(ex, status, type, body);
		}
	}
}
