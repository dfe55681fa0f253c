package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the feedback servers: the RPS ("Avatar") message server the RPSFeedback SDK talks to
 * and the feedbackWeb helpers. Messages are kept one JSON file each under dataDir/feedback/messages
 * (with an arrival number, newest = highest), their files under dataDir/feedback/files/&lt;id&gt;/.
 * <ul>
 * <li>POST /feedback/upload?mode=NEW|REPLY|ATTACH&amp;appKey&amp;messageID (multipart: Header,
 * HardEnvironment, SoftEnvironment, UploadParam, then Content:1-j:TYPE parts, MSG = {title, body,
 * label}): NEW keeps a topic, REPLY a reply to msgInfo.replyToID (the topic's latestReplyTime moves),
 * ATTACH adds the files to the existing message. Answers {"isSuccess":true,"errorCode":0}, or
 * isSuccess false with 1000 (bad request), 1010 (unknown topic/message) or 1030 (duplicate id).</li>
 * <li>POST /feedback/query?mode=QUERY (multipart QueryParam {fetchFilter{user ALL|OWN, fetchType
 * TOPIC|REPLY, fetchID, fromMessageID, limit, matchValue}, userInfo}): topics (OWN: those whose
 * userInfo.loginID is the asker's; every "k(v)" of matchValue must stand in the label) or the replies
 * of fetchID, newest first, after fromMessageID (exclusive), limit of them, with leftCount and
 * totalCount. Hidden topics are left out.</li>
 * <li>POST /feedback/vote?messageID: one more vote.</li>
 * <li>GET /feedback/file/&lt;id&gt;/&lt;name&gt;: an attachment.</li>
 * <li>POST /feedback/admin/reply?topicID (body: the text, UTF-8): an official reply ("[Avatar]").</li>
 * <li>POST /feedbackWeb/hide (form messageID, type=hide), POST /feedbackWeb/replied (form messageId,
 * replyId): {"ret":0} or {"ret":1} for an unknown message.</li>
 * <li>GET /feedbackWeb/script/module.txt: the module list kept in dataDir/feedback/module.txt (404
 * without one); POST to it replaces that list.</li>
 * <li>GET /common/service?lang=cn|tw|en: the terms page kept in dataDir/feedback/terms_&lt;lang&gt;.html.</li>
 * </ul>
 */
public class FeedbackService implements StubServer.Service {

	private static final String OFFICIAL = "[Avatar]";

	private File mRoot;
	private File mMessages;
	private File mFiles;
	private final Gson mGson = new Gson();

	@Override
	public void register(StubServer server) throws IOException {
		mRoot = new File(server.dataDir(), "feedback");
		mMessages = new File(mRoot, "messages");
		mFiles = new File(mRoot, "files");
		mMessages.mkdirs();
		mFiles.mkdirs();
		writeDefaultTerms();
		server.http().createContext("/feedback/upload", this::upload);
		server.http().createContext("/feedback/query", this::query);
		server.http().createContext("/feedback/vote", this::vote);
		server.http().createContext("/feedback/file/", this::file);
		server.http().createContext("/feedback/admin/reply", this::adminReply);
		server.http().createContext("/feedbackWeb/hide", this::hide);
		server.http().createContext("/feedbackWeb/replied", this::replied);
		server.http().createContext("/feedbackWeb/script/module.txt", this::modules);
		server.http().createContext("/common/service", this::terms);
	}

	private void writeDefaultTerms() throws IOException {
		String[][] terms = { { "cn", "服务条款" }, { "tw", "服務條款" }, { "en", "Service terms" } };
		for (String[] t : terms) {
			File f = new File(mRoot, "terms_" + t[0] + ".html");
			if (!f.exists()) {
				write(f, "<html><body><h1>" + t[1] + "</h1><p>" + t[1] + "</p></body></html>");
			}
		}
	}

	// ---- RPS ----

	private synchronized void upload(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String mode = q.get("mode");
		String messageID = q.get("messageID");
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		Map<String, String> fileNames = new LinkedHashMap<String, String>();
		try {
			parseMultipart(ex, fields, files, fileNames);
		} catch (IOException e) {
			answer(ex, 1000, null);
			return;
		}
		JsonObject param = firstOf(fields.get("UploadParam"));
		if (mode == null || messageID == null || param == null || !param.has("msgInfo")) {
			answer(ex, 1000, null);
			return;
		}
		JsonObject msgInfo = param.getAsJsonObject("msgInfo");
		JsonObject userInfo = param.has("userInfo") ? param.getAsJsonObject("userInfo") : new JsonObject();
		long now = System.currentTimeMillis();

		if ("ATTACH".equals(mode)) {
			JsonObject m = load(messageID);
			if (m == null) {
				answer(ex, 1010, null);
				return;
			}
			saveFiles(ex, m, files, fileNames);
			save(m);
			answer(ex, 0, null);
			return;
		}
		if (load(messageID) != null) {
			answer(ex, 1030, null);
			return;
		}
		JsonObject m = new JsonObject();
		m.addProperty("messageID", messageID);
		if ("REPLY".equals(mode)) {
			String topicID = str(msgInfo, "replyToID");
			JsonObject topic = topicID == null ? null : load(topicID);
			if (topic == null) {
				answer(ex, 1010, null);
				return;
			}
			m.addProperty("topicID", topicID);
			m.addProperty("replyToID", topicID);
			topic.addProperty("latestReplyTime", now);
			save(topic);
		} else if ("NEW".equals(mode)) {
			m.addProperty("topicID", messageID);
			m.addProperty("replyToID", "");
		} else {
			answer(ex, 1000, null);
			return;
		}
		JsonObject msg = null;
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (e.getKey().startsWith("Content:") && e.getKey().endsWith(":MSG")) {
				msg = JsonParser.parseString(e.getValue()).getAsJsonObject();
			}
		}
		m.addProperty("title", msg == null ? "" : str(msg, "title"));
		m.addProperty("body", msg == null ? "" : str(msg, "body"));
		m.addProperty("label", msg == null ? "" : str(msg, "label"));
		m.addProperty("serverTime", now);
		m.addProperty("latestReplyTime", 0L);
		m.addProperty("vote", 0);
		m.add("userInfo", userInfo);
		m.add("extra", extra(fields));
		m.addProperty("seq", nextSeq());
		saveFiles(ex, m, files, fileNames);
		save(m);
		answer(ex, 0, null);
	}

	/** Device facts of the sender, from its HardEnvironment and SoftEnvironment parts. */
	private static JsonObject extra(Map<String, String> fields) {
		JsonObject extra = new JsonObject();
		JsonObject hard = object(fields.get("HardEnvironment"));
		JsonObject soft = object(fields.get("SoftEnvironment"));
		if (hard != null) {
			copy(hard, extra, "deviceModel");
			copy(hard, extra, "resolution");
		}
		if (soft != null) {
			copy(soft, extra, "buildVersion");
			copy(soft, extra, "verName");
		}
		return extra;
	}

	private void saveFiles(HttpExchange ex, JsonObject m, Map<String, byte[]> files, Map<String, String> names)
			throws IOException {
		String id = m.get("messageID").getAsString();
		JsonObject file = m.has("file") ? m.getAsJsonObject("file") : new JsonObject();
		JsonArray types = file.has("dataType") ? file.getAsJsonArray("dataType") : new JsonArray();
		JsonArray urls = file.has("url") ? file.getAsJsonArray("url") : new JsonArray();
		File dir = new File(mFiles, safe(id));
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			// part name Content:<i>-<j>:<TYPE>
			String part = e.getKey();
			String type = part.substring(part.lastIndexOf(':') + 1);
			String name = urls.size() + "_" + safe(names.get(part) == null ? type.toLowerCase() : names.get(part));
			dir.mkdirs();
			try (OutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write(e.getValue());
			}
			types.add(type);
			urls.add("http://" + ex.getRequestHeaders().getFirst("Host") + "/feedback/file/" + safe(id) + "/" + name);
		}
		if (urls.size() > 0) {
			file.add("dataType", types);
			file.add("url", urls);
			m.add("file", file);
			m.addProperty("hasFile", true);
		} else {
			m.addProperty("hasFile", false);
		}
	}

	private synchronized void query(HttpExchange ex) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		try {
			parseMultipart(ex, fields, new LinkedHashMap<String, byte[]>(), new LinkedHashMap<String, String>());
		} catch (IOException e) {
			answer(ex, 1000, null);
			return;
		}
		JsonObject param = object(fields.get("QueryParam"));
		if (param == null || !param.has("fetchFilter")) {
			answer(ex, 1000, null);
			return;
		}
		JsonObject filter = param.getAsJsonObject("fetchFilter");
		String user = str(filter, "user");
		String fetchType = str(filter, "fetchType");
		String fetchID = str(filter, "fetchID");
		String from = str(filter, "fromMessageID");
		String matchValue = str(filter, "matchValue");
		int limit = filter.has("limit") ? filter.get("limit").getAsInt() : 100;
		String asker = param.has("userInfo") ? str(param.getAsJsonObject("userInfo"), "loginID") : null;

		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : all()) {
			String replyTo = str(m, "replyToID");
			if ("REPLY".equals(fetchType)) {
				if (fetchID == null || !fetchID.equals(replyTo)) {
					continue;
				}
			} else {
				if (replyTo != null && replyTo.length() > 0) {
					continue;
				}
				if (m.has("hidden") && m.get("hidden").getAsBoolean()) {
					continue;
				}
				if ("OWN".equals(user)) {
					String owner = m.has("userInfo") ? str(m.getAsJsonObject("userInfo"), "loginID") : null;
					if (asker == null || !asker.equals(owner)) {
						continue;
					}
				}
				if (!labelMatches(str(m, "label"), matchValue)) {
					continue;
				}
			}
			rows.add(m);
		}
		// newest first
		rows.sort((a, b) -> Long.compare(b.get("seq").getAsLong(), a.get("seq").getAsLong()));
		int start = 0;
		if (from != null && from.length() > 0) {
			start = rows.size();
			for (int i = 0; i < rows.size(); i++) {
				if (from.equals(str(rows.get(i), "messageID"))) {
					start = i + 1;
					break;
				}
			}
		}
		int end = Math.min(rows.size(), start + Math.max(0, limit));
		JsonArray messages = new JsonArray();
		for (int i = start; i < end; i++) {
			JsonObject m = rows.get(i).deepCopy();
			m.remove("seq");
			m.remove("hidden");
			m.remove("replied");
			messages.add(m);
		}
		JsonObject result = new JsonObject();
		result.add("messages", messages);
		result.addProperty("leftCount", rows.size() - end);
		result.addProperty("totalCount", rows.size());
		answer(ex, 0, result);
	}

	/** Every "key(value)" piece of the filter must stand in the label. */
	static boolean labelMatches(String label, String matchValue) {
		if (matchValue == null || matchValue.length() == 0) {
			return true;
		}
		if (label == null) {
			return false;
		}
		for (String piece : matchValue.split("/ /")) {
			if (piece.length() > 0 && !label.contains(piece)) {
				return false;
			}
		}
		return true;
	}

	private synchronized void vote(HttpExchange ex) throws IOException {
		drain(ex);
		JsonObject m = load(query(ex.getRequestURI().getRawQuery()).get("messageID"));
		if (m == null) {
			answer(ex, 1010, null);
			return;
		}
		m.addProperty("vote", m.get("vote").getAsInt() + 1);
		save(m);
		answer(ex, 0, null);
	}

	private void file(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().substring("/feedback/file/".length()).split("/");
		File f = p.length == 2 ? new File(new File(mFiles, safe(p[0])), safe(p[1])) : null;
		if (f == null || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	/** An official answer to a topic, as the feedback team would write it. */
	private synchronized void adminReply(HttpExchange ex) throws IOException {
		String topicID = query(ex.getRequestURI().getRawQuery()).get("topicID");
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		JsonObject topic = topicID == null ? null : load(topicID);
		if (topic == null || body.isEmpty()) {
			answer(ex, 1010, null);
			return;
		}
		long now = System.currentTimeMillis();
		JsonObject m = new JsonObject();
		String id = UUID.randomUUID().toString();
		m.addProperty("messageID", id);
		m.addProperty("topicID", topicID);
		m.addProperty("replyToID", topicID);
		m.addProperty("title", "");
		m.addProperty("body", body);
		m.addProperty("label", "");
		m.addProperty("serverTime", now);
		m.addProperty("latestReplyTime", 0L);
		m.addProperty("vote", 0);
		m.addProperty("hasFile", false);
		JsonObject userInfo = new JsonObject();
		userInfo.addProperty("name", "Feedback team");
		userInfo.addProperty("loginID", "official");
		userInfo.addProperty("loginIDType", OFFICIAL);
		m.add("userInfo", userInfo);
		m.add("extra", new JsonObject());
		m.addProperty("seq", nextSeq());
		save(m);
		topic.addProperty("latestReplyTime", now);
		save(topic);
		JsonObject data = new JsonObject();
		data.addProperty("messageID", id);
		answer(ex, 0, data);
	}

	// ---- feedbackWeb ----

	private synchronized void hide(HttpExchange ex) throws IOException {
		Map<String, String> form = query(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		JsonObject m = load(form.get("messageID"));
		if (m == null || !"hide".equals(form.get("type"))) {
			send(ex, 200, "application/json", "{\"ret\":1}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		m.addProperty("hidden", true);
		save(m);
		send(ex, 200, "application/json", "{\"ret\":0}".getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void replied(HttpExchange ex) throws IOException {
		Map<String, String> form = query(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		JsonObject topic = load(form.get("messageId"));
		String replyId = form.get("replyId");
		if (topic == null || replyId == null || load(replyId) == null) {
			send(ex, 200, "application/json", "{\"ret\":1}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonArray replied = topic.has("replied") ? topic.getAsJsonArray("replied") : new JsonArray();
		replied.add(replyId);
		topic.add("replied", replied);
		save(topic);
		send(ex, 200, "application/json", "{\"ret\":0}".getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void modules(HttpExchange ex) throws IOException {
		File f = new File(mRoot, "module.txt");
		if ("POST".equals(ex.getRequestMethod())) {
			byte[] body = readAll(ex.getRequestBody());
			try {
				JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data")
						.get("version").getAsString();
			} catch (RuntimeException e) {
				send(ex, 400, "text/plain", "bad module list".getBytes(StandardCharsets.UTF_8));
				return;
			}
			try (OutputStream out = new FileOutputStream(f)) {
				out.write(body);
			}
			send(ex, 200, "application/json", "{\"ret\":0}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "no module list".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "text/plain; charset=utf-8", Files.readAllBytes(f.toPath()));
	}

	private void terms(HttpExchange ex) throws IOException {
		String lang = query(ex.getRequestURI().getRawQuery()).get("lang");
		File f = new File(mRoot, "terms_" + safe(lang == null ? "en" : lang) + ".html");
		if (!f.isFile()) {
			f = new File(mRoot, "terms_en.html");
		}
		send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(f.toPath()));
	}

	// ---- storage ----

	private File fileOf(String id) {
		return new File(mMessages, safe(id) + ".json");
	}

	private JsonObject load(String id) throws IOException {
		if (id == null || id.isEmpty()) {
			return null;
		}
		File f = fileOf(id);
		return f.isFile() ? JsonParser.parseString(read(f)).getAsJsonObject() : null;
	}

	private void save(JsonObject m) throws IOException {
		write(fileOf(m.get("messageID").getAsString()), mGson.toJson(m));
	}

	private List<JsonObject> all() throws IOException {
		List<JsonObject> list = new ArrayList<JsonObject>();
		File[] files = mMessages.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(".json")) {
					list.add(JsonParser.parseString(read(f)).getAsJsonObject());
				}
			}
		}
		return list;
	}

	private long nextSeq() throws IOException {
		long max = 0;
		for (JsonObject m : all()) {
			max = Math.max(max, m.get("seq").getAsLong());
		}
		return max + 1;
	}

	// ---- helpers ----

	private void answer(HttpExchange ex, int errorCode, JsonObject queryResult) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("isSuccess", errorCode == 0);
		o.addProperty("errorCode", errorCode);
		if (queryResult != null) {
			if (queryResult.has("messages")) {
				o.add("queryMessageResult", queryResult);
			} else {
				o.add("data", queryResult);
			}
		}
		send(ex, 200, "application/json; charset=utf-8", mGson.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	/** UploadParam is a one-element array; QueryParam an object. */
	private static JsonObject firstOf(String json) {
		if (json == null) {
			return null;
		}
		JsonElement e = JsonParser.parseString(json);
		if (e.isJsonArray()) {
			return e.getAsJsonArray().size() > 0 ? e.getAsJsonArray().get(0).getAsJsonObject() : null;
		}
		return e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	private static JsonObject object(String json) {
		try {
			return firstOf(json);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static void copy(JsonObject from, JsonObject to, String key) {
		if (from.has(key)) {
			to.add(key, from.get(key));
		}
	}

	private static void parseMultipart(HttpExchange ex, Map<String, String> fields, Map<String, byte[]> files,
			Map<String, String> fileNames) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
			if (body.length == 0) {
				return;
			}
			throw new IOException("not multipart");
		}
		String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headerEnd < 0 || next < 0) {
				throw new IOException("bad multipart");
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // CRLF before the delimiter
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = param(headers, "name");
			String filename = param(headers, "filename");
			if (name != null) {
				if (filename != null) {
					files.put(name, data);
					fileNames.put(name, filename);
				} else {
					fields.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String param(String headers, String key) {
		String k = " " + key + "=\"";
		int i = headers.indexOf(k);
		if (i < 0) {
			k = ";" + key + "=\"";
			i = headers.indexOf(k);
		}
		if (i < 0) {
			return null;
		}
		int s = i + k.length();
		int e = headers.indexOf('"', s);
		return e < 0 ? null : headers.substring(s, e);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void drain(HttpExchange ex) throws IOException {
		readAll(ex.getRequestBody());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			try {
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				map.put(k, v);
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				// a bad pair is left out
			}
		}
		return map;
	}

	private static String safe(String name) {
		return name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Written whole, then moved in place, so a reader never sees half a file. */
	private static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		File tmp = new File(f.getPath() + ".tmp");
		try (OutputStream out = new FileOutputStream(tmp)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		Files.move(tmp.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
				java.nio.file.StandardCopyOption.ATOMIC_MOVE);
	}
}
