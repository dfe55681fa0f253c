package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * The phone-city data update server (utils.phonecity.NumLocationManager): under /phonecity/ it serves
 * Version.txt, phone_city.bin and md5.txt (the MD5 of the served phone_city.bin, worked out from it).
 * Data: dataDir/phonecity/. A new data file is published with
 * POST /phonecity/publish?version=1.0.1 and the file as the body; Version.txt then reads
 * "1.0.0 1.0.1" (format, then data version): the six numbers the app reads.
 */
public class PhoneCityService implements StubServer.Service {

	@Override
	public void register(StubServer server) throws IOException {
		final File dir = new File(server.dataDir(), "phonecity");
		dir.mkdirs();
		server.http().createContext("/phonecity/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String name = ex.getRequestURI().getPath().substring("/phonecity/".length());
				File bin = new File(dir, "phone_city.bin");
				File version = new File(dir, "Version.txt");
				if ("POST".equals(ex.getRequestMethod()) && name.equals("publish")) {
					String query = ex.getRequestURI().getQuery();
					if (query == null || !query.matches("version=\\d+\\.\\d+\\.\\d+")) {
						send(ex, 400, "version=a.b.c needed".getBytes(StandardCharsets.UTF_8));
						return;
					}
					Files.write(bin.toPath(), readAll(ex.getRequestBody()));
					String v = query.substring("version=".length());
					Files.write(version.toPath(), ("1.0.0 " + v).getBytes(StandardCharsets.UTF_8));
					send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
				} else if (!"GET".equals(ex.getRequestMethod())) {
					send(ex, 405, new byte[0]);
				} else if (name.equals("Version.txt") && version.exists()) {
					send(ex, 200, Files.readAllBytes(version.toPath()));
				} else if (name.equals("phone_city.bin") && bin.exists()) {
					send(ex, 200, Files.readAllBytes(bin.toPath()));
				} else if (name.equals("md5.txt") && bin.exists()) {
					send(ex, 200, md5(Files.readAllBytes(bin.toPath())).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 404, new byte[0]);
				}
			}
		});
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
