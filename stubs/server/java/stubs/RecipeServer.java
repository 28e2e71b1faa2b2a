package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the recipe servers that the app calls (api.*.example, api.garretix.com,
 * crash.example, picture and download hosts). Not the real service: a small HTTP server on this
 * machine that the app reaches through the JVM proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port), routing each request by its path. It
 * answers from the data file recipes.json, searches and pages the dishes for real, looks items up
 * by code, serves a placeholder picture for picture urls and bytes for download urls, and keeps
 * what is POSTed to it in {@link #posts}.
 */
public class RecipeServer {

	/** The served data; a test may replace a section (e.g. "version", "prompt") before a request. */
	public final JSONObject data;
	/** Every POST received: {path, body}, in arrival order. */
	public final List<String[]> posts = Collections.synchronizedList(new ArrayList<String[]>());
	private final byte[] picture;
	private final HttpServer server;

	public RecipeServer() throws IOException, JSONException {
		data = new JSONObject(new String(read(RecipeServer.class.getResourceAsStream("/recipes.json")), StandardCharsets.UTF_8));
		picture = read(RecipeServer.class.getResourceAsStream("/picture.png"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Points this JVM's HTTP requests at the stand-in. */
	public RecipeServer proxyThisJvm() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The bodies POSTed to a path, in arrival order. */
	public List<String> postsTo(String path) {
		List<String> bodies = new ArrayList<String>();
		synchronized (posts) {
			for (String[] post : posts) {
				if (post[0].equals(path)) bodies.add(post[1]);
			}
		}
		return bodies;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			String path = uri.getPath().replaceAll("/+$", "");
			Map<String, String> query = parseQuery(uri.getRawQuery());
			if (!host.endsWith(".example") && !host.endsWith("garretix.com")) {
				send(ex, 502, "text/plain", ("unknown host " + host).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if ("POST".equals(ex.getRequestMethod())) {
				posts.add(new String[] { path, new String(read(ex.getRequestBody()), StandardCharsets.UTF_8) });
				json(ex, "[{\"state\":\"ok\"}]");
				return;
			}
			if (path.endsWith(".png") || path.endsWith(".jpg")) {
				send(ex, 200, "image/png", picture);
				return;
			}
			if (path.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", ("placeholder package " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object reply = route(path, query);
			if (reply == null) {
				send(ex, 404, "text/plain", ("not found " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				json(ex, reply.toString());
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object route(String path, Map<String, String> q) throws JSONException {
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		switch (path) {
		case "/category/home/getNous":
			return pick(data.getJSONArray("nous"), "title", "img", "code");
		case "/zhishi5/nousInfo":
			JSONObject nous = byCode(data.getJSONArray("nous"), q.get("code"));
			return nous == null ? null : new JSONArray().put(nous);
		case "/category/so/getCateTagInfos":
			return data.getJSONArray("categories");
		case "/category/so/getSoCaipu":
			return pick(page(search(q.get("s")), page), "code", "name", "img");
		case "/so5/getSoData": {
			JSONArray dishs = page(search(q.get("s")), page);
			for (int i = 0; i < dishs.length(); i++) {
				JSONObject d = dishs.getJSONObject(i);
				dishs.put(i, pick(d, "code", "name", "img", "isFine", "allClick", "favorites").put("burdens", burdens(d)));
			}
			return new JSONArray().put(new JSONObject().put("dishs", dishs.length() > 0 ? dishs : JSONObject.NULL));
		}
		case "/category/caipu/getDishInfo": {
			JSONObject dish = byCode(data.getJSONArray("dishes"), q.get("code"));
			if (dish == null) return null;
			JSONObject info = new JSONObject(dish.toString());
			info.remove("tags");
			return new JSONArray().put(info);
		}
		case "/category/home/appRecommend": {
			JSONArray apps = page(data.getJSONArray("apps"), page);
			int first = (page - 1) * data.getInt("pageSize");
			for (int i = 0; i < apps.length(); i++) apps.getJSONObject(i).put("num", String.valueOf(first + i + 1));
			return apps;
		}
		case "/category/home/getAppData":
			return data.getJSONArray("appData");
		case "/category/home/getPromptMessage":
			return data.getJSONArray("prompt");
		case "/category/home/getAppVersionInfo":
			return data.getJSONArray("version");
		default:
			return null;
		}
	}

	/** Dishes whose name, ingredient or tag holds the word; none for an empty word. */
	private JSONArray search(String word) throws JSONException {
		JSONArray found = new JSONArray();
		if (word == null || word.isEmpty()) return found;
		JSONArray dishes = data.getJSONArray("dishes");
		for (int i = 0; i < dishes.length(); i++) {
			JSONObject d = dishes.getJSONObject(i);
			String text = d.getString("name") + "|" + d.getJSONArray("tags").join("|") + "|" + burdens(d);
			if (text.contains(word)) found.put(d);
		}
		return found;
	}

	private static String burdens(JSONObject dish) throws JSONException {
		List<String> names = new ArrayList<String>();
		JSONArray burden = dish.getJSONArray("burden");
		for (int j = 0; j < burden.length(); j++) names.add(burden.getJSONObject(j).getString("name"));
		return String.join("、", names);
	}

	/** One page (from 1) of copies of the items. */
	private JSONArray page(JSONArray all, int page) throws JSONException {
		int size = data.getInt("pageSize");
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.length(), page * size); i++) {
			out.put(new JSONObject(all.getJSONObject(i).toString()));
		}
		return out;
	}

	private static JSONObject byCode(JSONArray items, String code) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("code").equals(code)) return items.getJSONObject(i);
		}
		return null;
	}

	private static JSONArray pick(JSONArray items, String... keys) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) out.put(pick(items.getJSONObject(i), keys));
		return out;
	}

	private static JSONObject pick(JSONObject item, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : keys) out.put(key, item.get(key));
		return out;
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = input.read(buf)) != -1;) out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
