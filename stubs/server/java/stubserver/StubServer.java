package stubserver;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the remote servers that the app calls (yellow pages, feedback, SUS update,
 * IM HTTP API and push link, phone-city data). It is not the real servers: one small
 * program on loopback, one service a part, each keeping its data as files under a data folder.
 * Run: java stubserver.StubServer [port] [data folder]; tests call start(0, folder).
 */
public class StubServer {

	/** One remote service: adds its HTTP contexts (and any socket it needs) to the server. */
	public interface Service {
		void register(StubServer server) throws IOException;
	}

	private final HttpServer mHttp;
	private final File mDataDir;
	private final List<Runnable> mOnStop = new ArrayList<Runnable>();

	private StubServer(HttpServer http, File dataDir) {
		mHttp = http;
		mDataDir = dataDir;
	}

	static List<Service> services() {
		List<Service> list = new ArrayList<Service>();
		// IM
		list.add(new ImService());

		// yellow pages
		list.add(new YellowPageService());

		// feedback
		list.add(new FeedbackService());

		// about and update
		list.add(new SusService());

		// dialer and call log
		list.add(new PhoneCityService());

		return list;
	}

	public static StubServer start(int port, File dataDir) throws IOException {
		dataDir.mkdirs();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		StubServer server = new StubServer(http, dataDir);
		for (Service service : services()) {
			service.register(server);
		}
		http.start();
		return server;
	}

	public HttpServer http() {
		return mHttp;
	}

	public File dataDir() {
		return mDataDir;
	}

	public int port() {
		return mHttp.getAddress().getPort();
	}

	/** The base URL that the app's server settings point at, e.g. http://127.0.0.1:8090 */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** Work to do when the server stops, such as closing a service's own socket. */
	public void onStop(Runnable r) {
		mOnStop.add(r);
	}

	public void stop() {
		for (Runnable r : mOnStop) {
			r.run();
		}
		mHttp.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File data = new File(args.length > 1 ? args[1] : "target/stubdata");
		StubServer server = start(port, data);
		System.out.println("stub server on " + server.baseUrl() + ", data in " + data.getAbsolutePath());
	}
}
