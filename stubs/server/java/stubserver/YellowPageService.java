package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the yellow-page data server (its real address and protocol are not in the source).
 * Data files under dataDir()/yellowpage/: home.json, category/ID.json, entries.json, cities.json,
 * expresses.json, tracking/COM/NUMBER.json, img/NAME, page/NAME; seeded once from the classpath
 * file stubserver/yellowpage.json. Endpoints (GET):
 *   /yp/home?version=V            home JSON; 304 when V is the stored version
 *   /yp/category?id=ID&version=V  one category's JSON (404 unknown), 304 as above
 *   /yp/cities?version=V, /yp/expresses?version=V   the city and express-company lists
 *   /yp/search?city=C&q=K&limit=N&page=P   entries of city C whose name, branch or description
 *                                          holds K, page P (from 1) of N
 *   /yp/nearby?q=K&lng=X&lat=Y&limit=N&page=P   entries holding K within 50 km, nearest first
 *   /yp/detail?source=S&id=ID      one entry: id, source, name, branch_name, desc, icon, numbers
 *   /yp/express?com=COM&nu=NUMBER  the parcel's tracking record (404 unknown)
 *   /yp/img/NAME, /yp/page/NAME    image and web page files
 * "{base}" in the served JSON stands for this server's own address.
 */
public class YellowPageService implements StubServer.Service {
	private static final double NEARBY_RADIUS_KM = 50;

	private File mDir;
	private String mBase;

	@Override
	public void register(StubServer server) throws IOException {
		mDir = new File(server.dataDir(), "yellowpage");
		mBase = server.baseUrl();
		if (!new File(mDir, "home.json").exists()) {
			seed();
		}
		server.http().createContext("/yp/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (RuntimeException e) {
					send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		});
	}

	private void seed() throws IOException {
		JsonObject seed;
		InputStream in = YellowPageService.class.getResourceAsStream("yellowpage.json");
		try {
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			in.close();
		}
		write(new File(mDir, "home.json"), seed.get("home").toString());
		write(new File(mDir, "entries.json"), seed.get("entries").toString());
		write(new File(mDir, "cities.json"), seed.get("cities").toString());
		write(new File(mDir, "expresses.json"), seed.get("expresses").toString());
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("categories").entrySet()) {
			write(new File(mDir, "category/" + e.getKey() + ".json"), e.getValue().toString());
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tracking").entrySet()) {
			write(new File(mDir, "tracking/" + e.getKey() + ".json"), e.getValue().toString());
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pages").entrySet()) {
			write(new File(mDir, "page/" + e.getKey()), e.getValue().getAsString());
		}
		// each icon a small square of one colour taken from its name
		for (JsonElement name : seed.getAsJsonArray("images")) {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.getAsString().hashCode() & 0xff) / 255f, 0.6f, 0.9f);
			for (int x = 0; x < 48; x++) {
				for (int y = 0; y < 48; y++) {
					img.setRGB(x, y, rgb);
				}
			}
			File f = new File(mDir, "img/" + name.getAsString());
			f.getParentFile().mkdirs();
			ImageIO.write(img, "png", f);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath().substring("/yp/".length());
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (path.equals("home") || path.equals("cities") || path.equals("expresses")) {
			sendVersioned(ex, new File(mDir, path + ".json"), q.get("version"));
		} else if (path.equals("category")) {
			sendVersioned(ex, new File(mDir, "category/" + safe(q.get("id")) + ".json"), q.get("version"));
		} else if (path.equals("search")) {
			sendJson(ex, page(search(q.get("city"), q.get("q")), q));
		} else if (path.equals("nearby")) {
			sendJson(ex, page(nearby(q.get("q"), Double.parseDouble(q.get("lng")),
					Double.parseDouble(q.get("lat"))), q));
		} else if (path.equals("detail")) {
			JsonObject found = null;
			for (JsonObject e : entries()) {
				if (e.get("id").getAsString().equals(q.get("id")) && e.get("source").getAsString().equals(q.get("source"))) {
					found = e;
				}
			}
			if (found == null) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			JsonObject r = new JsonObject();
			for (String field : new String[] { "id", "source", "name", "branch_name", "desc", "icon", "numbers" }) {
				if (found.has(field)) {
					r.add(field, found.get(field));
				}
			}
			sendJson(ex, r);
		} else if (path.equals("express")) {
			File f = new File(mDir, "tracking/" + safe(q.get("com")) + "/" + safe(q.get("nu")) + ".json");
			sendFile(ex, f, "application/json; charset=utf-8");
		} else if (path.startsWith("img/")) {
			sendFile(ex, new File(mDir, "img/" + safe(decode(path.substring(4)))), "image/png");
		} else if (path.startsWith("page/")) {
			sendFile(ex, new File(mDir, "page/" + safe(decode(path.substring(5)))), "text/html; charset=utf-8");
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private List<JsonObject> entries() throws IOException {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : JsonParser.parseString(read(new File(mDir, "entries.json"))).getAsJsonArray()) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static boolean matches(JsonObject e, String key) {
		if (key == null || key.isEmpty()) {
			return true;
		}
		for (String field : new String[] { "name", "branch_name", "desc" }) {
			if (e.has(field) && e.get(field).getAsString().contains(key)) {
				return true;
			}
		}
		return false;
	}

	/** A city given with or without its suffix (北京 / 北京市) is the same city. */
	private static boolean sameCity(String a, String b) {
		if (a == null || b == null || a.isEmpty() || b.isEmpty()) {
			return false;
		}
		return a.startsWith(b) || b.startsWith(a);
	}

	private List<JsonObject> search(String city, String key) throws IOException {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject e : entries()) {
			if (sameCity(city, e.has("city") ? e.get("city").getAsString() : null) && matches(e, key)) {
				out.add(e);
			}
		}
		return out;
	}

	private List<JsonObject> nearby(String key, double lng, double lat) throws IOException {
		final Map<JsonObject, Double> dist = new HashMap<JsonObject, Double>();
		for (JsonObject e : entries()) {
			if (e.has("lng") && e.has("lat") && matches(e, key)) {
				double d = distanceKm(lat, lng, e.get("lat").getAsDouble(), e.get("lng").getAsDouble());
				if (d <= NEARBY_RADIUS_KM) {
					dist.put(e, d);
				}
			}
		}
		List<JsonObject> out = new ArrayList<JsonObject>(dist.keySet());
		Collections.sort(out, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(dist.get(a), dist.get(b));
			}
		});
		return out;
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The page of rows, each with the fields of a result row only. */
	private static JsonArray page(List<JsonObject> rows, Map<String, String> q) {
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 20;
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * limit; i >= 0 && i < rows.size() && i < page * limit; i++) {
			JsonObject e = rows.get(i);
			JsonObject r = new JsonObject();
			for (String field : new String[] { "id", "name", "method", "source", "icon", "branch_name", "desc", "params" }) {
				if (e.has(field)) {
					r.add(field, e.get(field));
				}
			}
			out.add(r);
		}
		return out;
	}

	private void sendVersioned(HttpExchange ex, File f, String clientVersion) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String body = read(f);
		JsonObject o = JsonParser.parseString(body).getAsJsonObject();
		if (clientVersion != null && o.has("version") && o.get("version").getAsString().equals(clientVersion)) {
			ex.sendResponseHeaders(304, -1);
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", body.replace("{base}", mBase).getBytes(StandardCharsets.UTF_8));
	}

	private void sendJson(HttpExchange ex, JsonElement json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	private void sendFile(HttpExchange ex, File f, String type) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalArgumentException(s);
		}
	}

	/** A name used as a file name: no way out of the data folder. */
	private static String safe(String name) {
		if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
			throw new IllegalArgumentException("bad name " + name);
		}
		return name;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
