// Replacement for the app's own content server, which cannot be had: a small HTTP server that
// answers every request the app's screens make from the sample content in content.json and from
// what was posted (accounts, comments, trial applications). It also serves the pictures and mp3
// files of the fixed hosts (img.example, images.babyapp.example, media.example) that the JVM's
// proxy setting sends to it. Tests and the start command run it in-process.
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ContentServer {
	public static final int PORT = Integer.getInteger("server.port", 18080);
	private static ContentServer running;

	private final HttpServer http;
	private final JsonObject data;
	private final Set<String> images = new HashSet<String>();
	private final Set<String> mp3s = new HashSet<String>();
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	private final AtomicInteger nextUid = new AtomicInteger(1001);
	private final List<JsonObject> comments = new ArrayList<JsonObject>();
	private final Map<String, Integer> tryCounts = new HashMap<String, Integer>();

	/** Starts the server on PORT, or returns the one already running in this JVM. */
	public static synchronized ContentServer start() throws IOException {
		if (running == null) {
			running = new ContentServer(PORT);
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	private ContentServer(int port) throws IOException {
		String text;
		try (InputStreamReader in = new InputStreamReader(ContentServer.class.getResourceAsStream("content.json"),
				StandardCharsets.UTF_8)) {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				sb.append(buf, 0, n);
			}
			text = sb.toString();
		}
		data = new Gson().fromJson(text, JsonObject.class);
		Matcher m = Pattern.compile("http://(img\\.example|images\\.babyapp\\.example)(/[^'\"]+)").matcher(text);
		while (m.find()) {
			images.add(m.group(1) + m.group(2));
		}
		for (JsonObject o : items("stories")) mp3s.add("/image/babymp3/beva_mp3/" + s(o, "story_nid") + ".mp3");
		for (JsonObject o : items("music")) mp3s.add("/image/babymp3/mp3/" + s(o, "tai_nid") + ".mp3");
		for (JsonObject o : items("songs")) mp3s.add("/image/babymp3/baidu_erge/" + s(o, "id") + ".mp3");
		for (JsonObject o : items("poems"))
			mp3s.add("/image/babymp3/ts/" + s(o, "index_tangshi_album") + "_" + s(o, "story_tangshi_num") + ".mp3");
		comments.addAll(items("comments"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** How many applications the trial with this id has had. */
	public synchronized int tryCount(String id) {
		return tryCounts.getOrDefault(id, 0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").split(":")[0];
			String path = uri.getRawPath();
			Map<String, String> q = query(uri.getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace('+', ' ')));
			}
			if (images.contains(host + path)) {
				send(ex, "image/png", png(path));
			} else if ("media.example".equals(host) && mp3s.contains(path)) {
				send(ex, "audio/mpeg", mp3());
			} else {
				Object answer = "localhost".equals(host) || "127.0.0.1".equals(host) ? route(path, q) : null;
				if (answer == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					String type = answer instanceof String ? path.endsWith(".html") ? "text/html" : "text/plain" : "application/json";
					send(ex, type + "; charset=utf-8",
							answer.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} finally {
			ex.close();
		}
	}

	private synchronized Object route(String path, Map<String, String> q) {
		Matcher link = Pattern.compile("/page/([^/]+)\\.html").matcher(path);
		if (link.matches()) {
			for (JsonObject o : where(items("shares"), "id", link.group(1))) {
				return "<html><head><meta charset=\"utf-8\"><title>" + s(o, "title") + "</title></head><body><h1>"
						+ s(o, "title") + "</h1><img src=\"" + s(o, "imgurl") + "\"><p>" + s(o, "content")
						+ "</p><p>价格：" + s(o, "price") + "元</p></body></html>";
			}
			return null;
		}
		switch (path) {
		// encyclopedia: getOneClass and getTwoClass drop the first character of each key, except
		// for the second level of these two categories
		case "/baby/cate1":
			return flat(counts(items("articles"), "type"), true);
		case "/baby/cate2":
			return flat(counts(where(items("articles"), "type", q.get("name")), "type1"),
					!"儿童疾病".equals(q.get("name")) && !"妈咪健康".equals(q.get("name")));
		case "/baby/list":
			return page(where(where(items("articles"), "type", q.get("name1")), "type1", q.get("name2")), q);
		case "/baby/search":
			return page(matching(items("articles"), "title", q.get("name")), q);
		case "/product/cate1":
			return universityList(counts(items("products"), "type"));
		case "/product/cate2":
			return universityList(counts(where(items("products"), "type", q.get("name")), "type1"));
		case "/product/brands":
			return universityList(counts(where(items("products"), "type", q.get("name")), "brand"));
		case "/product/list":
			return page(where(where(items("products"), "type", q.get("name1")), "type1", q.get("name2")), q);
		case "/product/listbybrand":
			return page(where(where(items("products"), "type", q.get("name1")), "brand", q.get("name2")), q);
		case "/product/search":
			return page(matching(items("products"), "name", q.get("q")), q);
		case "/product/comments":
			return page(where(comments, "pid", q.get("id")), q);
		case "/topic/cate":
			return page(items("topics"), q);
		case "/topic/articles":
			return page(where(items("topic_articles"), "cid", q.get("cid")), q);
		case "/story/cate_type":
			return flat(counts(items("stories"), "type"), false);
		case "/story/cate_age":
			return flat(counts(items("stories"), "index_story_age"), false);
		case "/story/list_type":
			return page(where(items("stories"), "type", q.get("name")), q);
		case "/story/list_age":
			return page(where(items("stories"), "index_story_age", q.get("name")), q);
		case "/story/search":
			return page(matching(items("stories"), "story_name", q.get("q")), q);
		case "/music/cate_age":
			return flat(counts(items("music"), "age"), false);
		case "/music/cate_type":
			return flat(counts(items("music"), "type"), false);
		case "/music/list_age":
			return page(where(items("music"), "age", q.get("name")), q);
		case "/music/list_type":
			return page(where(items("music"), "type", q.get("name")), q);
		case "/music/search":
			return page(matching(items("music"), "tai_name", q.get("q")), q);
		case "/song/cate":
			return flat(counts(items("songs"), "type"), false);
		case "/song/list":
			return page(where(items("songs"), "type", q.get("name")), q);
		case "/song/search":
			return page(matching(items("songs"), "music_name", q.get("q")), q);
		case "/poem/cate":
			return flat(counts(items("poems"), "type"), false);
		case "/poem/list":
			return page(where(items("poems"), "type", q.get("name")), q);
		case "/poem/search":
			return page(matching(items("poems"), "story_tangshi_name", q.get("q")), q);
		case "/try/list":
			List<JsonObject> trials = where(items("trials"), "doing", q.get("doing"));
			if (!"全部".equals(q.get("brand"))) {
				trials = where(trials, "brand", q.get("brand"));
			}
			trials = q.containsKey("trySearch") ? matching(trials, "title", q.get("trySearch")) : trials;
			List<JsonObject> counted = new ArrayList<JsonObject>();
			for (JsonObject t : trials) {
				// mix: how many applications the trial has had
				JsonObject c = t.deepCopy();
				c.addProperty("mix", String.valueOf(tryCount(s(t, "id"))));
				counted.add(c);
			}
			return page(counted, q);
		case "/try/brands":
			JsonArray brands = new JsonArray();
			for (String b : counts(items("trials"), "brand").keySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("user", b);
				brands.add(o);
			}
			return content(brands);
		case "/try/count":
			tryCounts.merge(q.get("item"), 1, Integer::sum);
			return String.valueOf(tryCounts.get(q.get("item")));
		case "/share/all":
			return page(items("shares"), q);
		case "/share/second":
			return page(where(items("shares"), "type", q.get("second_classify")), q);
		case "/share/search":
			List<JsonObject> found = matching(items("shares"), "content", q.get("search"));
			for (JsonObject o : matching(items("shares"), "title", q.get("search"))) {
				if (!found.contains(o)) found.add(o);
			}
			return page(found, q);
		case "/share/classified":
			JsonArray classes = new JsonArray();
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("share_classes").entrySet()) {
				List<String> names = new ArrayList<String>();
				for (JsonElement n : e.getValue().getAsJsonArray()) names.add(n.getAsString());
				JsonObject o = new JsonObject();
				o.addProperty("title", e.getKey());
				o.addProperty("type", String.join("--", names));
				classes.add(o);
			}
			return content(classes);
		case "/user/reg":
			return register(q.get("username"), q.get("password"), q.get("email"));
		case "/user/login":
			String[] user = users.get(q.get("username"));
			return user != null && user[1].equalsIgnoreCase(q.get("password")) ? user[0] : "0";
		case "/user/comment":
			for (JsonObject c : comments) {
				if (s(c, "pid").equals(q.get("pid")) && s(c, "user").equals(q.get("nickname"))) return "1";
			}
			JsonObject c = new JsonObject();
			c.addProperty("pid", q.get("pid"));
			c.addProperty("user", q.get("nickname"));
			c.addProperty("comment", q.get("comment"));
			c.addProperty("buytime", String.valueOf(System.currentTimeMillis() / 1000));
			comments.add(c);
			return "0";
		case "/conf/rule":
			JsonObject rules = data.getAsJsonObject("rules").getAsJsonObject(q.get("channel"));
			if (rules == null) return null;
			JsonObject rule = new JsonObject();
			rule.add("rule_list", rules);
			return rule;
		case "/app/latest":
			JsonObject app = data.getAsJsonObject("app");
			return newer(s(app, "version"), q.getOrDefault("version", "")) ? s(app, "url") : "";
		default:
			return null;
		}
	}

	private Object register(String name, String password, String email) {
		if (name.matches("\\d.*")) return "-3";
		if (name.matches(".*[\\u4e00-\\u9fa5].*")) return "-4";
		if (!name.matches("\\w+")) return "-5";
		if (users.containsKey(name)) return "-1";
		for (String[] u : users.values()) {
			if (u[2].equalsIgnoreCase(email)) return "-2";
		}
		String uid = String.valueOf(nextUid.getAndIncrement());
		users.put(name, new String[] { uid, md5(password), email });
		JsonObject o = new JsonObject();
		o.addProperty("uid", uid);
		return o;
	}

	private static boolean newer(String latest, String running) {
		String[] a = latest.split("\\."), b = running.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
			if (x != y) return x > y;
		}
		return false;
	}

	private List<JsonObject> items(String kind) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray(kind)) list.add(e.getAsJsonObject());
		return list;
	}

	private static String s(JsonObject o, String field) {
		return o.has(field) ? o.get(field).getAsString() : "";
	}

	private static List<JsonObject> where(List<JsonObject> list, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list) {
			if (s(o, field).equals(value)) out.add(o);
		}
		return out;
	}

	private static List<JsonObject> matching(List<JsonObject> list, String field, String term) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list) {
			if (term != null && !term.isEmpty() && s(o, field).contains(term)) out.add(o);
		}
		return out;
	}

	private static LinkedHashMap<String, Integer> counts(List<JsonObject> list, String field) {
		LinkedHashMap<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JsonObject o : list) {
			if (!s(o, field).isEmpty()) counts.merge(s(o, field), 1, Integer::sum);
		}
		return counts;
	}

	/** ["name","count",...]; with prefix each name gets a sort digit the client drops. */
	private static JsonArray flat(Map<String, Integer> counts, boolean prefix) {
		JsonArray a = new JsonArray();
		int i = 0;
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			a.add((prefix ? String.valueOf(Character.forDigit(++i % 36, 36)) : "") + e.getKey());
			a.add(String.valueOf(e.getValue()));
		}
		return a;
	}

	private static JsonObject universityList(Map<String, Integer> counts) {
		JsonObject list = new JsonObject();
		for (Map.Entry<String, Integer> e : counts.entrySet()) list.addProperty(e.getKey(), String.valueOf(e.getValue()));
		JsonObject o = new JsonObject();
		o.add("universityList", list);
		return o;
	}

	/** Items [start, start + rows); no rows, or rows 0, gives all from start; a page with none is "-1". */
	private static Object page(List<JsonObject> list, Map<String, String> q) {
		int start = Math.min(Integer.parseInt(q.getOrDefault("start", "0")), list.size());
		int rows = Integer.parseInt(q.getOrDefault("rows", "0"));
		JsonArray a = new JsonArray();
		for (JsonObject o : list.subList(start, rows > 0 ? Math.min(list.size(), start + rows) : list.size())) a.add(o);
		return a.size() == 0 ? "-1" : content(a);
	}

	private static JsonObject content(JsonArray a) {
		JsonObject o = new JsonObject();
		o.add("content", a);
		return o;
	}

	/** Splits on & and the first =, decoding %XX as UTF-8 and keeping + as it is. */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A solid-colour PNG whose colour and height follow the path. */
	private static byte[] png(String path) throws IOException {
		int h = path.hashCode();
		BufferedImage img = new BufferedImage(160, 100 + Math.floorMod(h, 121), BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(Math.floorMod(h, 360) / 360f, 0.45f, 0.9f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Placeholder audio: a few silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz). */
	private static byte[] mp3() {
		byte[] body = new byte[417 * 40];
		for (int i = 0; i < body.length; i += 417) {
			body[i] = (byte) 0xFF;
			body[i + 1] = (byte) 0xFB;
			body[i + 2] = (byte) 0x90;
			body[i + 3] = (byte) 0x44;
		}
		return body;
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}
}
