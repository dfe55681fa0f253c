package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the SUS update server. It keeps, per package, the versions published to it under
 * dataDir/sus/&lt;package&gt;/&lt;version code&gt;/ (version.properties and the package file).
 * <ul>
 * <li>GET /adpserver/GetVIByPNFNorUser?PackageName&amp;AppVerCode&amp;ChannelKey...: RES=NOTFOUND for
 * an unknown package, LATESTVERSION when AppVerCode is the newest, else SUCCESS with the newest
 * version's fields (URL-encoded; FORMATTYPE is the file's extension) and its DownloadURL on this
 * server; EXCEPTION for a bad request.</li>
 * <li>GET /sus/download/&lt;package&gt;/&lt;version code&gt;/&lt;file&gt;: the file; "Range: bytes=N-[M]"
 * gives 206 with that part, a range past the end 416.</li>
 * <li>POST /sus/publish?PackageName&amp;VerCode&amp;VerName&amp;FileName[&amp;UpdateDesc][&amp;ForceUpdate]:
 * the body is the package file; adds (or replaces) that version.</li>
 * </ul>
 */
public class SusService implements StubServer.Service {
	private File mRoot;

	@Override
	public void register(StubServer server) throws IOException {
		mRoot = new File(server.dataDir(), "sus");
		mRoot.mkdirs();
		server.http().createContext("/adpserver/GetVIByPNFNorUser", this::query);
		server.http().createContext("/sus/download/", this::download);
		server.http().createContext("/sus/publish", this::publish);
	}

	/** Adds a version of a package to the server's data; returns its folder. */
	public static File publish(File dataDir, String packageName, int verCode, String verName, String fileName,
			String updateDesc, boolean forceUpdate, byte[] content) throws IOException {
		File dir = new File(new File(new File(dataDir, "sus"), safeName(packageName)), String.valueOf(verCode));
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, safeName(fileName)))) {
			out.write(content);
		}
		Properties p = new Properties();
		p.setProperty("VerCode", String.valueOf(verCode));
		p.setProperty("VerName", verName);
		p.setProperty("FileName", safeName(fileName));
		p.setProperty("UpdateDesc", updateDesc == null ? "" : updateDesc);
		p.setProperty("ForceUpdate", forceUpdate ? "Yes" : "No");
		try (OutputStream out = new FileOutputStream(new File(dir, "version.properties"))) {
			p.store(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8), null);
		}
		return dir;
	}

	private void query(HttpExchange ex) throws IOException {
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		Map<String, String> answer = new LinkedHashMap<String, String>();
		String pkg = q.get("PackageName");
		int appVerCode;
		try {
			appVerCode = Integer.parseInt(q.get("AppVerCode"));
		} catch (Exception e) {
			appVerCode = -1;
		}
		if (pkg == null || pkg.isEmpty() || appVerCode < 0 || !pkg.equals(safeName(pkg))) {
			answer.put("RES", "EXCEPTION");
		} else {
			Properties latest = latestVersion(new File(mRoot, pkg));
			if (latest == null) {
				answer.put("RES", "NOTFOUND");
			} else if (Integer.parseInt(latest.getProperty("VerCode")) <= appVerCode) {
				answer.put("RES", "LATESTVERSION");
			} else {
				String verCode = latest.getProperty("VerCode");
				String fileName = latest.getProperty("FileName");
				File file = new File(new File(new File(mRoot, pkg), verCode), fileName);
				String host = ex.getRequestHeaders().getFirst("Host");
				answer.put("RES", "SUCCESS");
				answer.put("VerCode", verCode);
				answer.put("VerName", latest.getProperty("VerName"));
				answer.put("ChannelKey", q.containsKey("ChannelKey") ? q.get("ChannelKey") : "");
				answer.put("DownloadURL", "http://" + host + "/sus/download/" + pkg + "/" + verCode + "/" + fileName);
				answer.put("Size", String.valueOf(file.length()));
				answer.put("UpdateDesc", latest.getProperty("UpdateDesc", ""));
				answer.put("FileName", fileName);
				answer.put("CustKey", "");
				answer.put("ForceUpdate", latest.getProperty("ForceUpdate", "No"));
				answer.put("PackageId", pkg + "_" + verCode);
				// the package file's format, read by the plugin update check
				answer.put("FORMATTYPE", fileName.lastIndexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.') + 1));
			}
		}
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, String> e : answer.entrySet()) {
			if (json.length() > 1) {
				json.append(',');
			}
			json.append('"').append(e.getKey()).append("\":\"")
					.append(URLEncoder.encode(e.getValue(), "utf-8")).append('"');
		}
		json.append('}');
		send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	private Properties latestVersion(File pkgDir) throws IOException {
		File[] versions = pkgDir.listFiles();
		Properties latest = null;
		int latestCode = -1;
		if (versions == null) {
			return null;
		}
		for (File v : versions) {
			File props = new File(v, "version.properties");
			if (!props.isFile()) {
				continue;
			}
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(props)) {
				p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			}
			int code = Integer.parseInt(p.getProperty("VerCode"));
			if (code > latestCode) {
				latestCode = code;
				latest = p;
			}
		}
		return latest;
	}

	private void download(HttpExchange ex) throws IOException {
		String rest = ex.getRequestURI().getPath().substring("/sus/download/".length());
		String[] parts = rest.split("/");
		if (parts.length != 3 || !parts[0].equals(safeName(parts[0])) || !parts[1].matches("\\d+")
				|| !parts[2].equals(safeName(parts[2]))) {
			send(ex, 404, new byte[0], "text/plain");
			return;
		}
		File file = new File(new File(new File(mRoot, parts[0]), parts[1]), parts[2]);
		if (!file.isFile()) {
			send(ex, 404, new byte[0], "text/plain");
			return;
		}
		long length = file.length();
		long start = 0;
		long end = length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", 2);
			try {
				start = Long.parseLong(se[0].trim());
				if (se.length > 1 && !se[1].trim().isEmpty()) {
					end = Math.min(end, Long.parseLong(se[1].trim()));
				}
			} catch (NumberFormatException e) {
				send(ex, 416, new byte[0], "text/plain");
				return;
			}
			if (start >= length || start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, new byte[0], "text/plain");
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		long count = end - start + 1;
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(status, count);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(start);
			byte[] buf = new byte[8192];
			while (count > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				count -= n;
			}
		}
	}

	private void publish(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, new byte[0], "text/plain");
			return;
		}
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		try {
			String pkg = q.get("PackageName");
			String fileName = q.get("FileName");
			if (pkg == null || !pkg.equals(safeName(pkg)) || fileName == null || !fileName.equals(safeName(fileName))) {
				throw new IllegalArgumentException("bad name");
			}
			publish(mRoot.getParentFile(), pkg, Integer.parseInt(q.get("VerCode")), q.get("VerName"), fileName,
					q.get("UpdateDesc"), "Yes".equals(q.get("ForceUpdate")), body);
			send(ex, 200, "OK".getBytes(StandardCharsets.UTF_8), "text/plain");
		} catch (RuntimeException e) {
			send(ex, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	/** A name kept as one plain path element: letters, digits, '.', '_' and '-', not "." or "..". */
	static String safeName(String name) {
		String s = name.replaceAll("[^A-Za-z0-9._-]", "_");
		return s.matches("\\.*") ? "_" + s : s;
	}

	private static Map<String, String> params(String rawQuery) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (rawQuery == null) {
			return map;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "utf-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8");
			map.put(k, v);
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
