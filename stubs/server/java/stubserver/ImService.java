/*
 * Serves the IM app's HTTP API and its push link from JSON files under the data directory.
 * register() loads the users and pending stores, opens a loopback socket whose daemon thread
 * starts one reader thread per client, and maps the HTTP paths to handleApi, handlePage and
 * handleMediaDownload. handleApi routes each request while holding the service lock, then rewrites
 * both stores unless routing throws. Push frames pass the MD5 checksum before they are dispatched.
 * relay() either writes a message frame to the target's bound link or stores it hex-encoded in
 * pending, and BIND_IM hands that backlog over while still holding the same lock.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the IM servers (lenovoim/imsdk HTTP API and the push service's TCP link).
 * HTTP: form-encoded POSTs (multipart for files), header "token", JSON replies {result, msg, data}; the
 * request's path is what counts, its host is whatever the app's server setting names.
 * TCP: frames of a varint32 length and a wrapper {1 id, 2 time, 3 checksum, 4 body}; auth, heartbeat,
 * bind/unbind IM and the IM frames (send, status, batch), relayed to the target user's link and kept
 * for it when it is offline. Users, contacts, media and messages are files under dataDir/im.
 */
public class ImService implements StubServer.Service {

	// protocol ids shared with pushservice (LP* commands/events) and imsdk (send/in beans)
	static final int AUTH = 0x00010F01, AUTH_RESULT = 0x00010F02;
	static final int HEARTBEAT = 0x00020F01, HEARTBEAT_REPLY = 0x00020F02;
	static final int BIND_IM = 0x02010F01, BIND_IM_RESULT = 0x02010F02;
	static final int UNBIND_IM = 0x02020F01;
	static final int SEND_MESSAGE = 0x00010101, SEND_MESSAGE_RESULT = 0x00010102;
	static final int SEND_BATCH = 0x00020101, SEND_BATCH_RESULT = 0x00020102;
	static final int SEND_STATUS = 0x00030101, MESSAGE = 0x00030102;
	static final int STATUS = 0x00040102;
	static final String SECRET_KEY = "YOUR_SECRET_KEY";

	/** Result codes of the API. */
	static final int OK = 0, SENT_OFFLINE = 200, TOKEN_EXPIRED = 1001, WRONG_CODE = 1007, PEER_OFFLINE = 1008,
			BAD_REQUEST = 1002;

	private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
	private final Random random = new Random();
	private File dir;
	private StubServer server;
	private ServerSocket pushSocket;
	/** users by phone; each a JSON object {id, phone, name, signature, token, code, settings{}, icon, contacts{}} */
	private JsonObject users;
	/** messages kept for users who are offline: {userId: [message]} */
	private JsonObject pending;
	private final Map<String, Link> links = new ConcurrentHashMap<String, Link>();

	@Override
	public void register(StubServer server) throws IOException {
		this.server = server;
		dir = new File(server.dataDir(), "im");
		new File(dir, "media").mkdirs();
		users = load("users.json");
		pending = load("pending.json");
		pushSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "im-push-accept");
		accept.setDaemon(true);
		accept.start();
		server.onStop(new Runnable() {
			public void run() {
				try {
					pushSocket.close();
				} catch (IOException e) {
					// closing anyway
				}
				for (Link link : links.values()) {
					link.close();
				}
			}
		});
		HttpHandler api = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleApi(ex);
			}
		};
		server.http().createContext("/login/", api);
		server.http().createContext("/friend/", api);
		server.http().createContext("/webim/", api);
		server.http().createContext("/im/media/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleMediaDownload(ex);
			}
		});
	}

	/** "host:port" of the push link, as login replies give it. */
	String pushServer() {
		return "127.0.0.1:" + pushSocket.getLocalPort();
	}

	// ---------------------------------------------------------------- storage

	private JsonObject load(String name) throws IOException {
		File f = new File(dir, name);
		if (!f.exists()) {
			return new JsonObject();
		}
		InputStream is = new FileInputStream(f);
		try {
			return JsonParser.parseString(new String(readAll(is), "UTF-8")).getAsJsonObject();
		} finally {
			is.close();
		}
	}

	private synchronized void save() throws IOException {
		write("users.json", users);
		write("pending.json", pending);
	}

	private void write(String name, JsonObject obj) throws IOException {
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8");
		try {
			gson.toJson(obj, w);
		} finally {
			w.close();
		}
	}

	private void appendLog(String line) throws IOException {
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "messages.log"), true), "UTF-8");
		try {
			w.write(line + "\n");
		} finally {
			w.close();
		}
	}

	private synchronized JsonObject userByToken(String token) {
		if (token == null || token.length() == 0) {
			return null;
		}
		for (Map.Entry<String, JsonElement> e : users.entrySet()) {
			JsonObject u = e.getValue().getAsJsonObject();
			if (u.has("token") && token.equals(u.get("token").getAsString())) {
				return u;
			}
		}
		return null;
	}

	private synchronized JsonObject userByIccid(String iccid) {
		for (Map.Entry<String, JsonElement> e : users.entrySet()) {
			JsonObject u = e.getValue().getAsJsonObject();
			if (iccid != null && u.has("iccid") && iccid.equals(u.get("iccid").getAsString())) {
				return u;
			}
		}
		return null;
	}

	private synchronized JsonObject userById(String id) {
		for (Map.Entry<String, JsonElement> e : users.entrySet()) {
			JsonObject u = e.getValue().getAsJsonObject();
			if (u.get("id").getAsString().equals(id)) {
				return u;
			}
		}
		return null;
	}

	private synchronized JsonObject userOrNew(String phone) {
		JsonObject u = users.has(phone) ? users.getAsJsonObject(phone) : null;
		if (u == null) {
			u = new JsonObject();
			u.addProperty("id", String.valueOf(10000 + users.size() + 1));
			u.addProperty("phone", phone);
			u.addProperty("name", "");
			u.addProperty("signature", "");
			JsonObject settings = new JsonObject();
			for (int i = 1; i <= 4; i++) {
				settings.addProperty(String.valueOf(i), "true");
			}
			u.add("settings", settings);
			u.add("contacts", new JsonObject());
			users.add(phone, u);
		}
		return u;
	}

	// ---------------------------------------------------------------- HTTP API

	private void handleApi(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/login/pages/")) {
			handlePage(ex, path.substring("/login/pages/".length()));
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		parseBody(ex, form, files);
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form.putAll(parseForm(query));
		}
		String token = ex.getRequestHeaders().getFirst("token");
		if (token != null) {
			token = URLDecoder.decode(token, "UTF-8");
		}
		JsonObject reply;
		try {
			synchronized (this) {
				reply = route(path, form, files, token);
				save();
			}
		} catch (RuntimeException e) {
			reply = result(BAD_REQUEST, String.valueOf(e));
		}
		if (reply == null) {
			send(ex, 404, "text/plain", "no such path".getBytes("UTF-8"));
			return;
		}
		send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes("UTF-8"));
	}

	private JsonObject route(String path, Map<String, String> form, Map<String, byte[]> files, String token)
			throws IOException {
		if (path.equals("/login/auth/preLogin")) {
			String phone = required(form, "phone");
			JsonObject u = userOrNew(phone);
			u.addProperty("code", String.format("%06d", random.nextInt(1000000)));
			return result(OK, "code sent");
		}
		if (path.equals("/login/admin/code")) {
			// the code pending for a number; the app also asks with a SIM's ICCID in "phone"
			String key = required(form, "phone");
			JsonObject u = users.has(key) ? users.getAsJsonObject(key) : userByIccid(key);
			JsonObject r = result(OK, null);
			if (u != null && u.has("code")) {
				r.addProperty("code", u.get("code").getAsString());
			}
			return r;
		}
		if (path.equals("/login/auth/login")) {
			JsonObject u = users.getAsJsonObject(required(form, "phone"));
			String code = form.get("code");
			if (u == null || code == null || !u.has("code") || !code.equals(u.get("code").getAsString())) {
				return result(WRONG_CODE, "wrong code");
			}
			u.remove("code");
			return loginReply(u, false);
		}
		if (path.equals("/login/auth/loginImsi")) {
			// quick register: the SIM's ICCID (sent as imsi) vouches for the number
			String phone = required(form, "phone");
			JsonObject u = userOrNew(phone);
			u.addProperty("iccid", required(form, "imsi"));
			// the reply's code logs the number in (/login/auth/login) like a texted one
			String code = String.format("%06d", random.nextInt(1000000));
			u.addProperty("code", code);
			JsonObject r = loginReply(u, true);
			r.getAsJsonObject("data").addProperty("code", code);
			return r;
		}
		if (path.equals("/login/auth/queryCode")) {
			String iccid = form.containsKey("iccid") ? form.get("iccid") : form.get("imsi");
			JsonObject u = userByIccid(iccid);
			if (u == null) {
				return result(WRONG_CODE, "unknown sim");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			u.addProperty("code", code);
			JsonObject r = result(OK, null);
			JsonObject data = new JsonObject();
			data.addProperty("phone", u.get("phone").getAsString());
			data.addProperty("code", code);
			r.add("data", data);
			return r;
		}
		if (path.equals("/login/push/imServer")) {
			// the push service asks again where the push link is after failing to reconnect
			if (userByToken(form.get("token")) == null) {
				return result(TOKEN_EXPIRED, "token expired");
			}
			JsonObject data = new JsonObject();
			data.addProperty("address", pushServer());
			JsonObject r = result(OK, null);
			r.add("data", data);
			return r;
		}
		if (path.equals("/login/auth/uploadPhoneInfo")) {
			return result(OK, null);
		}
		// everything below needs a valid token
		JsonObject me = userByToken(token);
		if (path.startsWith("/login/") || path.startsWith("/friend/") || path.startsWith("/webim/")) {
			if (me == null) {
				return result(TOKEN_EXPIRED, "token expired");
			}
		}
		if (path.equals("/login/user/setting")) {
			JsonObject r = result(OK, null);
			r.add("data", settings(me));
			return r;
		}
		if (path.equals("/login/user/switchSetting")) {
			String setting = required(form, "setting");
			me.getAsJsonObject("settings").addProperty(setting, required(form, "value"));
			JsonObject changes = me.has("changes") ? me.getAsJsonObject("changes") : new JsonObject();
			changes.addProperty(setting, String.valueOf(System.currentTimeMillis()));
			me.add("changes", changes);
			JsonObject r = result(OK, null);
			r.add("data", settings(me));
			return r;
		}
		if (path.equals("/login/user/editInfo")) {
			if (form.containsKey("name")) {
				me.addProperty("name", form.get("name"));
			}
			if (form.containsKey("signature")) {
				me.addProperty("signature", form.get("signature"));
			}
			return result(OK, null);
		}
		if (path.equals("/login/user/uploadIcon")) {
			byte[] icon = files.get("icon");
			if (icon == null) {
				return result(BAD_REQUEST, "no icon");
			}
			String url = storeMedia(icon);
			me.addProperty("icon", url);
			JsonObject r = result(OK, null);
			r.add("data", icons(me));
			return r;
		}
		if (path.equals("/login/user/stats")) {
			JsonObject r = result(OK, null);
			JsonObject stats = new JsonObject();
			int histo = me.has("sent") ? me.get("sent").getAsInt() : 0;
			stats.addProperty("monTime", System.currentTimeMillis());
			stats.addProperty("histo", histo);
			stats.addProperty("mon", histo);
			JsonObject data = new JsonObject();
			data.add("sendStats", stats);
			r.add("data", data);
			return r;
		}
		if (path.equals("/login/media/upload")) {
			byte[] media = files.get("media");
			if (media == null) {
				return result(BAD_REQUEST, "no media");
			}
			JsonObject data = new JsonObject();
			data.addProperty("url", storeMedia(media));
			data.addProperty("md5", md5Hex(media));
			data.addProperty("mediaType", form.get("type"));
			long now = System.currentTimeMillis();
			data.addProperty("createdTime", now);
			data.addProperty("expireTime", now + 7L * 24 * 3600 * 1000);
			JsonObject r = result(OK, null);
			r.add("data", data);
			return r;
		}
		if (path.equals("/friend/manager/query") || path.equals("/friend/manager/queryMsg")) {
			// the service's own accounts and what they sent, from managers.json (edited by whoever runs
			// the service): {"managers":[{id,name,phone}], "messages":[{content,msgId,senderPhone,senderId,timestamp}]}
			JsonObject managers = load("managers.json");
			String key = path.endsWith("queryMsg") ? "messages" : "managers";
			long since = parseTime(form.get("time"));
			JsonArray list = new JsonArray();
			if (managers.has(key)) {
				for (JsonElement e : managers.getAsJsonArray(key)) {
					JsonObject m = e.getAsJsonObject();
					if (!m.has("timestamp") || m.get("timestamp").getAsLong() > since) {
						list.add(m);
					}
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("time", String.valueOf(System.currentTimeMillis()));
			data.add("managers", list);
			JsonObject r = result(OK, null);
			r.add("data", data);
			return r;
		}
		if (path.equals("/friend/contactnew/upUser") || path.equals("/friend/contactnew/up")) {
			JsonObject contacts = me.getAsJsonObject("contacts");
			String info = form.get("info");
			if (info != null && info.length() > 0) {
				JsonArray list = JsonParser.parseString(info).getAsJsonObject().getAsJsonArray("list");
				for (JsonElement e : list) {
					JsonObject c = e.getAsJsonObject();
					String p = c.get("p").getAsString();
					String o = c.has("o") ? c.get("o").getAsString() : "a";
					if ("d".equals(o)) {
						contacts.remove(p);
					} else {
						contacts.addProperty(p, c.has("n") ? c.get("n").getAsString() : "");
					}
				}
			}
			return rosterReply(me, form.get("time"));
		}
		if (path.equals("/friend/contactnew/downUser") || path.equals("/friend/contactnew/down")) {
			return rosterReply(me, form.get("time"));
		}
		return null;
	}

	private static long parseTime(String time) {
		try {
			return time == null || time.length() == 0 ? 0 : Long.parseLong(time);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String required(Map<String, String> form, String key) {
		String v = form.get(key);
		if (v == null || v.length() == 0) {
			throw new IllegalArgumentException("missing " + key);
		}
		return v;
	}

	private JsonObject loginReply(JsonObject u, boolean quick) {
		String token = UUID.randomUUID().toString();
		u.addProperty("token", token);
		JsonObject data = new JsonObject();
		data.addProperty("token", token);
		data.addProperty("server", pushServer());
		if (quick) {
			data.addProperty("phone", u.get("phone").getAsString());
		} else {
			JsonObject user = new JsonObject();
			user.addProperty("id", u.get("id").getAsString());
			user.addProperty("phone", u.get("phone").getAsString());
			user.addProperty("name", u.get("name").getAsString());
			user.addProperty("signature", u.get("signature").getAsString());
			user.add("icon", icons(u));
			user.add("settings", settings(u));
			data.add("user", user);
		}
		JsonObject r = result(OK, null);
		r.add("data", data);
		return r;
	}

	private JsonArray settings(JsonObject u) {
		JsonArray arr = new JsonArray();
		JsonObject changes = u.has("changes") ? u.getAsJsonObject("changes") : new JsonObject();
		for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("settings").entrySet()) {
			JsonObject s = new JsonObject();
			s.addProperty("setting", e.getKey());
			s.addProperty("value", e.getValue().getAsString());
			s.addProperty("lastChange", changes.has(e.getKey()) ? changes.get(e.getKey()).getAsString() : "0");
			arr.add(s);
		}
		return arr;
	}

	private JsonArray icons(JsonObject u) {
		JsonArray arr = new JsonArray();
		if (u.has("icon")) {
			JsonObject icon = new JsonObject();
			icon.addProperty("location", u.get("icon").getAsString());
			icon.addProperty("width", "0");
			icon.addProperty("height", "0");
			arr.add(icon);
		}
		return arr;
	}

	/** The registered users among my contacts: all of them as added ("a"), stamped with now. */
	private JsonObject rosterReply(JsonObject me, String time) {
		JsonArray added = new JsonArray();
		for (Map.Entry<String, JsonElement> e : me.getAsJsonObject("contacts").entrySet()) {
			JsonObject friend = users.has(e.getKey()) ? users.getAsJsonObject(e.getKey()) : null;
			if (friend != null && friend.has("token")) {
				JsonObject r = new JsonObject();
				r.addProperty("id", Long.parseLong(friend.get("id").getAsString()));
				r.addProperty("p", friend.get("phone").getAsString());
				r.addProperty("n", friend.get("name").getAsString());
				r.add("icon", icons(friend));
				added.add(r);
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("time", String.valueOf(System.currentTimeMillis()));
		data.add("a", added);
		data.add("d", new JsonArray());
		data.add("u", new JsonArray());
		JsonObject r = result(OK, null);
		r.add("data", data);
		return r;
	}

	private String storeMedia(byte[] content) throws IOException {
		String name = UUID.randomUUID().toString();
		OutputStream os = new FileOutputStream(new File(new File(dir, "media"), name));
		try {
			os.write(content);
		} finally {
			os.close();
		}
		return server.baseUrl() + "/im/media/" + name;
	}

	/** The service's web pages (the terms), files under dataDir/im/pages, written the first time. */
	private void handlePage(HttpExchange ex, String name) throws IOException {
		File pages = new File(dir, "pages");
		File f = new File(pages, name + ".html");
		if (name.equals("agreement") && !f.exists()) {
			pages.mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			try {
				w.write("<html><body><h3>Free SMS terms of use</h3>"
						+ "<p>Messages to other users are sent over your data connection.</p>"
						+ "<p>Your number, profile and the numbers of your contacts are kept by the service "
						+ "to find your friends who use it.</p></body></html>");
			} finally {
				w.close();
			}
		}
		if (name.contains("/") || !f.isFile()) {
			send(ex, 404, "text/plain", "no such page".getBytes("UTF-8"));
			return;
		}
		InputStream is = new FileInputStream(f);
		try {
			send(ex, 200, "text/html; charset=UTF-8", readAll(is));
		} finally {
			is.close();
		}
	}

	private void handleMediaDownload(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/im/media/".length());
		File f = new File(new File(dir, "media"), name);
		if (name.contains("/") || !f.isFile()) {
			send(ex, 404, "text/plain", "no such media".getBytes("UTF-8"));
			return;
		}
		InputStream is = new FileInputStream(f);
		try {
			send(ex, 200, "application/octet-stream", readAll(is));
		} finally {
			is.close();
		}
	}

	private static JsonObject result(int code, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("result", code);
		if (msg != null) {
			r.addProperty("msg", msg);
		}
		return r;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static void parseBody(HttpExchange ex, Map<String, String> form, Map<String, byte[]> files)
			throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9);
			if (boundary.indexOf(';') >= 0) {
				boundary = boundary.substring(0, boundary.indexOf(';'));
			}
			boundary = boundary.replace("\"", "").trim();
			parseMultipart(body, boundary, form, files);
		} else if (body.length > 0) {
			form.putAll(parseForm(new String(body, "UTF-8")));
		}
	}

	private static Map<String, String> parseForm(String s) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			map.put(k, v);
		}
		return map;
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> form,
			Map<String, byte[]> files) throws IOException {
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			int next = indexOf(body, delim, headerEnd);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, "UTF-8");
			byte[] content = new byte[next - 2 - (headerEnd + 4)];
			System.arraycopy(body, headerEnd + 4, content, 0, content.length);
			String name = headerValue(headers, "name");
			if (name != null) {
				if (headerValue(headers, "filename") != null) {
					files.put(name, content);
				} else {
					form.put(name, new String(content, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		String marker = " " + key + "=\"";
		int i = headers.indexOf(marker);
		if (i < 0) {
			marker = ";" + key + "=\"";
			i = headers.indexOf(marker);
		}
		if (i < 0) {
			return null;
		}
		int s = i + marker.length();
		return headers.substring(s, headers.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String md5Hex(byte[] data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- push link

	private void acceptLoop() {
		while (!pushSocket.isClosed()) {
			try {
				final Link link = new Link(pushSocket.accept());
				Thread t = new Thread(new Runnable() {
					public void run() {
						link.readLoop();
					}
				}, "im-push-link");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One client's push link. */
	private class Link {
		final Socket socket;
		String userId;
		boolean authed;

		Link(Socket socket) {
			this.socket = socket;
		}

		void readLoop() {
			try {
				InputStream is = socket.getInputStream();
				while (true) {
					CodedInputStream in = CodedInputStream.newInstance(is);
					int length = in.readRawVarint32();
					byte[] frame = in.readRawBytes(length);
					onFrame(frame);
				}
			} catch (Exception e) {
				// link closed
			} finally {
				close();
			}
		}

		void onFrame(byte[] frame) throws IOException {
			Map<Integer, Object> wrap = parse(frame, 4);
			int id = ((Number) wrap.get(1)).intValue();
			long time = wrap.containsKey(2) ? ((Number) wrap.get(2)).longValue() : 0;
			byte[] body = wrap.containsKey(4) ? ((ByteString) wrap.get(4)).toByteArray() : new byte[0];
			String checksum = (String) wrap.get(3);
			if (checksum == null || !checksum.equalsIgnoreCase(checkSum(id, time, body))) {
				return; // frames that fail the checksum are dropped
			}
			Map<Integer, Object> fields = parse(body, 0);
			switch (id) {
				case AUTH: {
					JsonObject u = userByToken((String) fields.get(1));
					authed = u != null;
					if (authed) {
						userId = u.get("id").getAsString();
					}
					send(AUTH_RESULT, fields(1, authed ? OK : TOKEN_EXPIRED, 2, authed ? "ok" : "token expired"));
					break;
				}
				case HEARTBEAT:
					send(HEARTBEAT_REPLY, new byte[0]);
					break;
				case BIND_IM: {
					JsonObject u = userByToken((String) fields.get(1));
					if (u == null || !authed) {
						send(BIND_IM_RESULT, fields(1, userId, 2, TOKEN_EXPIRED, 3, "token expired"));
						break;
					}
					userId = u.get("id").getAsString();
					// binding and handing over what was kept is one step against relay()
					synchronized (ImService.this) {
						links.put(userId, this);
						send(BIND_IM_RESULT, fields(1, userId, 2, OK, 3, "ok"));
						deliverPending(userId);
					}
					break;
				}
				case UNBIND_IM:
					if (userId != null && links.get(userId) == this) {
						links.remove(userId);
					}
					break;
				case SEND_MESSAGE:
					if (authed) {
						onSendMessage(fields);
					}
					break;
				case SEND_BATCH:
					if (authed) {
						onSendBatch(fields);
					}
					break;
				case SEND_STATUS:
					if (authed) {
						String sender = String.valueOf(number(fields.get(3)));
						deliver(sender, STATUS, fields(1, fields.get(1), 2, number(fields.get(2)), 12, sender));
					}
					break;
				default:
					// acks and anything else: accepted, nothing to answer
					break;
			}
		}

		void onSendMessage(Map<Integer, Object> f) throws IOException {
			String target = String.valueOf(number(f.get(2)));
			String msgId = (String) f.get(3);
			int result = relay(target, (String) f.get(1), msgId, (String) f.get(6), (int) number(f.get(7)));
			send(SEND_MESSAGE_RESULT, fields(1, result, 2, message(result), 3, msgId, 4, result == OK, 12, userId));
		}

		void onSendBatch(Map<Integer, Object> f) throws IOException {
			List<?> ids = list(f.get(2));
			List<?> msgIds = list(f.get(3));
			List<Object> rets = new ArrayList<Object>();
			for (int i = 0; ids != null && i < ids.size(); i++) {
				String target = String.valueOf(ids.get(i));
				rets.add(relay(target, (String) f.get(1), (String) msgIds.get(i), (String) f.get(6), (int) number(f.get(7))));
			}
			send(SEND_BATCH_RESULT, fields(1, ids, 2, rets, 3, msgIds, 12, userId));
		}

		/** Hands a message to the target's link, or keeps it for the target; unknown targets fail. */
		int relay(String target, String text, String msgId, String attachment, int type) throws IOException {
			JsonObject to = userById(target);
			JsonObject me = userById(userId);
			if (to == null || me == null) {
				return PEER_OFFLINE;
			}
			long now = System.currentTimeMillis();
			synchronized (ImService.this) {
				me.addProperty("sent", (me.has("sent") ? me.get("sent").getAsInt() : 0) + 1);
				save();
			}
			appendLog(now + "\t" + userId + "\t" + target + "\t" + msgId + "\t" + text);
			byte[] frame = fields(1, text, 2, Long.parseLong(userId), 3, msgId, 4, now, 6, attachment, 7, type,
					8, me.get("phone").getAsString(), 12, target);
			synchronized (ImService.this) {
				if (deliver(target, MESSAGE, frame)) {
					return OK;
				}
				JsonArray list = pending.has(target) ? pending.getAsJsonArray(target) : new JsonArray();
				JsonObject m = new JsonObject();
				m.addProperty("id", MESSAGE);
				m.addProperty("body", hex(frame));
				list.add(m);
				pending.add(target, list);
				save();
			}
			return SENT_OFFLINE;
		}

		synchronized void send(int id, byte[] body) throws IOException {
			long time = System.currentTimeMillis();
			byte[] wrapper = fields(1, id, 2, time, 3, checkSum(id, time, body), 4, ByteString.copyFrom(body));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			CodedOutputStream cos = CodedOutputStream.newInstance(out);
			cos.writeRawVarint32(wrapper.length);
			cos.writeRawBytes(wrapper);
			cos.flush();
			OutputStream os = socket.getOutputStream();
			os.write(out.toByteArray());
			os.flush();
		}

		void close() {
			if (userId != null && links.get(userId) == this) {
				links.remove(userId);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private static String message(int result) {
		return result == OK ? "ok" : result == SENT_OFFLINE ? "sent offline" : "peer offline";
	}

	private boolean deliver(String userId, int id, byte[] body) {
		Link link = links.get(userId);
		if (link == null) {
			return false;
		}
		try {
			link.send(id, body);
			return true;
		} catch (IOException e) {
			link.close();
			return false;
		}
	}

	private void deliverPending(String userId) throws IOException {
		JsonArray list;
		synchronized (this) {
			list = pending.has(userId) ? pending.getAsJsonArray(userId) : null;
			pending.remove(userId);
			save();
		}
		for (int i = 0; list != null && i < list.size(); i++) {
			JsonObject m = list.get(i).getAsJsonObject();
			deliver(userId, m.get("id").getAsInt(), unhex(m.get("body").getAsString()));
		}
	}

	static String checkSum(int id, long time, byte[] body) {
		try {
			String s = hex(body) + id + time + SECRET_KEY;
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static List<?> list(Object o) {
		if (o == null || o instanceof List) {
			return (List<?>) o;
		}
		List<Object> one = new ArrayList<Object>();
		one.add(o);
		return one;
	}

	private static long number(Object o) {
		return o == null ? 0 : ((Number) o).longValue();
	}

	/**
	 * Reads a protobuf body into {tag: value}: varints as Long, length-delimited fields as String (but
	 * rawTag's, kept as ByteString), a tag seen more than once as a list.
	 */
	static Map<Integer, Object> parse(byte[] data, int rawTag) throws IOException {
		Map<Integer, Object> map = new HashMap<Integer, Object>();
		CodedInputStream in = CodedInputStream.newInstance(data);
		int tag;
		while ((tag = in.readTag()) != 0) {
			int field = WireFormat.getTagFieldNumber(tag);
			Object value;
			switch (tag & 7) {
				case WireFormat.WIRETYPE_VARINT:
					value = in.readInt64();
					break;
				case WireFormat.WIRETYPE_LENGTH_DELIMITED:
					value = in.readBytes();
					break;
				case WireFormat.WIRETYPE_FIXED64:
					value = in.readFixed64();
					break;
				case WireFormat.WIRETYPE_FIXED32:
					value = in.readFixed32();
					break;
				default:
					in.skipField(tag);
					continue;
			}
			Object old = map.get(field);
			if (old == null) {
				map.put(field, value);
			} else if (old instanceof RepeatedList) {
				((RepeatedList) old).add(value);
			} else {
				RepeatedList list = new RepeatedList();
				list.add(old);
				list.add(value);
				map.put(field, list);
			}
		}
		for (Map.Entry<Integer, Object> e : map.entrySet()) {
			if (e.getValue() instanceof ByteString && e.getKey() != rawTag) {
				e.setValue(((ByteString) e.getValue()).toStringUtf8());
			} else if (e.getValue() instanceof RepeatedList) {
				RepeatedList list = (RepeatedList) e.getValue();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) instanceof ByteString) {
						list.set(i, ((ByteString) list.get(i)).toStringUtf8());
					}
				}
			}
		}
		return map;
	}

	/** A field seen more than once. */
	private static class RepeatedList extends ArrayList<Object> {
	}

	/** Writes (tag, value) pairs; null values are left out, lists become repeated fields. */
	static byte[] fields(Object... pairs) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CodedOutputStream cos = CodedOutputStream.newInstance(out);
		for (int i = 0; i < pairs.length; i += 2) {
			int tag = (Integer) pairs[i];
			Object v = pairs[i + 1];
			if (v instanceof List) {
				for (Object e : (List<?>) v) {
					writeField(cos, tag, e);
				}
			} else if (v != null) {
				writeField(cos, tag, v);
			}
		}
		cos.flush();
		return out.toByteArray();
	}

	private static void writeField(CodedOutputStream cos, int tag, Object v) throws IOException {
		if (v instanceof String) {
			cos.writeString(tag, (String) v);
		} else if (v instanceof ByteString) {
			cos.writeBytes(tag, (ByteString) v);
		} else if (v instanceof Boolean) {
			cos.writeBool(tag, (Boolean) v);
		} else if (v instanceof Integer) {
			cos.writeInt32(tag, (Integer) v);
		} else {
			cos.writeInt64(tag, ((Number) v).longValue());
		}
	}
}
