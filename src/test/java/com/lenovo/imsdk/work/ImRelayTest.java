/*
 * Runs the IM client code against a local stub server that stands in for the HTTP and push
 * servers. Each login() fetches a code over HTTP and points the pusher bind intent at a freshly
 * created PushService. It then starts a ClientActionImpl and waits until a new service binding
 * appears. Callbacks from the HTTP, client and push layers all write into events, and await()
 * pumps the main looper until a key appears or ten seconds pass. setUp stores the server URL in
 * preferences before Config.loadServerUrl runs, and tearDown stops the clients, destroys the
 * services and stops the server.
 */
package com.lenovo.imsdk.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.imsdk.httpclient.Config;
import com.lenovo.imsdk.httpclient.message.HttpEventEnum;
import com.lenovo.imsdk.httpclient.message.HttpManager;
import com.lenovo.imsdk.httpclient.message.HttpRequestCallback;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyGetWebPass;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyLogin;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyUploadMedia;
import com.lenovo.imsdk.httpclient.message.bean.send.BaseReq;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqGetPass;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqGetWebPass;
import com.lenovo.imsdk.pushclient.message.ClientMessenger;
import com.lenovo.imsdk.pushclient.message.ProtocolParser;
import com.lenovo.imsdk.pushclient.message.PushMessageCallback;
import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.ProtocolEnum;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveMessage;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveSendMessageResult;
import com.lenovo.pushservice.service.PushService;

import stubserver.StubServer;

/** Two users of the IM server replacement: login, push link auth and bind, an IM relayed from one to the other. */
@RunWith(RobolectricTestRunner.class)
public class ImRelayTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;
	private Application app;
	/**
	 * A concurrent map, because callbacks may fire on threads other than the test's while await()
	 * polls it. Keys are event names, prefixed with the phone for client and push events; values
	 * are the reply or payload.
	 */
	private final Map<String, Object> events = new ConcurrentHashMap<String, Object>();
	/**
	 * Kept so that tearDown can destroy every push service a test created.
	 */
	private final List<ServiceController<PushService>> services = new ArrayList<ServiceController<PushService>>();
	/**
	 * Kept so that tearDown can stop every client a test started.
	 */
	private final List<ClientActionImpl> clients = new ArrayList<ClientActionImpl>();

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0, tmp.newFolder("data"));
		app = RuntimeEnvironment.getApplication();
		// as on a device: unbinding does not report the service as disconnected
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		// The URL must be in these preferences before Config.loadServerUrl runs below.
		app.getSharedPreferences(Config.SERVER_PREFS, 0).edit().putString(Config.SERVER_URL_KEY, server.baseUrl()).commit();
		// as the program's start does (ModelFactory, LenovoimController)
		com.lenovo.immonitor.AppMonitor.init(app);
		Config.loadServerUrl(app);
	}

	@After
	public void tearDown() throws Exception {
		for (ClientActionImpl client : clients) {
			// Clients stop first, then the push services they bound to, then the server they talk
			// to.
			client.stopWork();
		}
		for (ServiceController<PushService> service : services) {
			service.destroy();
		}
		server.stop();
	}

	@Test
	public void twoUsersExchangeAnImThroughThePushLink() throws Exception {
		// one push service per phone
		PushService serviceA = startPushService();
		PushService serviceB = startPushService();

		ClientActionImpl a = login("13800000001", serviceA);
		ClientActionImpl b = login("13800000002", serviceB);
		// Each login reply is keyed by its phone, so the two users' replies do not overwrite each
		// other, and the order of these two awaits does not matter.
		String idB = ((ReplyLogin) await("13800000002/LOGIN_OK")).data.user.id;
		String idA = ((ReplyLogin) await("13800000001/LOGIN_OK")).data.user.id;

		// sendText takes the receiver's numeric id and returns the message id. Both the receiver's
		// message and the sender's send result must carry that id.
		String msgId = a.sendText(Long.parseLong(idB), "hello over data");

		ReceiveMessage received = (ReceiveMessage) await("13800000002/RECEIVE_MESSAGE");
		assertEquals("hello over data", received.message);
		assertEquals(Long.parseLong(idA), received.senderId);
		assertEquals(msgId, received.msgId);
		ReceiveSendMessageResult sent = (ReceiveSendMessageResult) await("13800000001/RECEIVE_SEND_MESSAGE_RESULT");
		assertEquals(msgId, sent.msgId);
		// The send result is accepted as either 0 or 200.
		assertTrue(sent.result == 0 || sent.result == 200);
	}

	@Test
	public void mediaUploadedByOneUserDownloadsWithItsMd5() throws Exception {
		ClientActionImpl a = login("13800000004", startPushService());
		File media = tmp.newFile("photo.jpg");
		FileOutputStream os = new FileOutputStream(media);
		os.write("not really a jpeg".getBytes("UTF-8"));
		os.close();

		// Uploads to the stub server. The reply supplies the URL and the MD5 that the download is
		// then given to check against.
		a.uploadMedia("image/jpeg", media);
		ReplyUploadMedia uploaded = (ReplyUploadMedia) await("13800000004/UPLOAD_MEDIA_OK");
		File copy = new File(tmp.getRoot(), "copy.jpg");
		a.downloadMedia(uploaded.data.url, copy.getPath(), uploaded.data.md5);
		await("13800000004/DOWNLOAD_MEDIA_OK");
		assertEquals("not really a jpeg", new String(java.nio.file.Files.readAllBytes(copy.toPath()), "UTF-8"));
	}

	@Test
	public void aPushLinkWithATokenTheServerDoesNotKnowIsUnbound() throws Exception {
		login("13800000008", startPushService());
		// The login reply's server field holds host:port of the push link, so after split(":") the
		// host is at [0] and the port at [1].
		String[] push = ((ReplyLogin) await("13800000008/LOGIN_OK")).data.server.split(":");

		// A second push service is bound for the messenger below, so it does not reuse the first
		// login's service.
		bindPusherTo(startPushService());
		// The parser returns null for every frame and only onUnbind records anything, because the
		// test waits for nothing but the unbind.
		ClientMessenger messenger = new ClientMessenger(app, "13800000009", "10009",
				new PushMessageCallback(new ProtocolParser() {
					@Override
					public ProtocolData onParse(int pid, byte[] data) {
						return null;
					}
				}) {
					@Override
					public void onReceive(String phone, ProtocolEnum protocol, BaseProto data) {
					}

					@Override
					public void onSendFail(String phone, ProtocolEnum protocol, BaseProto data, int code, String msg) {
					}

					@Override
					public void onUnbind(String phone, int ret, String reason) {
						events.put(phone + "/UNBIND", ret);
					}
				});
		// Connects straight to the push link with a token the server never handed out.
		messenger.startWork(push[0], Integer.parseInt(push[1]), "not-a-token");
		// 1001 is boxed to an Integer and compared by equals with the Integer that onUnbind
		// stored.
		assertEquals(1001, await("13800000009/UNBIND"));
	}

	@Test
	public void aWrongCodeIsRefusedAndOpensNoPushLink() throws Exception {
		ClientActionImpl client = new ClientActionImpl(app, "13800000003", new MessageCallback() {
			@Override
			public void onRecvServerMessage(String user, ServerEvent event, Object o) {
				events.put(user + "/" + event.name(), o);
			}
		});
		// No push service is bound here, and the last assertion expects the failed login to leave
		// zero bound connections.
		client.startWork();
		clients.add(client);
		client.login("000000");
		BaseReply reply = (BaseReply) await("13800000003/LOGIN_FAIL");
		// The refusal arrives under LOGIN_FAIL as a BaseReply with result 1007.
		assertEquals(1007, reply.result);
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
	}

	private PushService startPushService() {
		// Only create() is called. The service is never started, because clients reach it by
		// binding.
		ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create();
		services.add(controller);
		return controller.get();
	}

	/** The Messenger that the next client binds to is this phone's own push service. */
	private void bindPusherTo(PushService service) {
		Intent pusher = new Intent("com.lenovo.action.push.PUSHER").setPackage(app.getPackageName());
		// Maps the pusher intent to this service's binder, so the next bindService for that intent
		// connects to this phone's own service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(pusher,
				new ComponentName(app, PushService.class), service.onBind(pusher));
	}

	/** preLogin (the server texts a code), the code as the server's admin page shows it, then login and the push link. */
	private ClientActionImpl login(String phone, PushService service) throws Exception {
		HttpManager http = new HttpManager(new HttpRequestCallback() {
			@Override
			public void onHttpRequestCallback(HttpEventEnum event, BaseReq req, BaseReply reply) {
				// HTTP events are stored without a phone prefix. That is why login removes them
				// after use; otherwise the next login would find the previous phone's GET_PASS_OK
				// at once.
				events.put(event.name(), reply);
			}
		});
		http.startWork();
		http.request(new ReqGetPass(null, phone));
		await("GET_PASS_OK");
		events.remove("GET_PASS_OK");
		http.request(new ReqGetWebPass(null, phone));
		String code = ((ReplyGetWebPass) await("GET_WEB_PASS_OK")).code;
		events.remove("GET_WEB_PASS_OK");
		assertNotNull(code);

		bindPusherTo(service);
		// Counts the bindings before the client starts, so the loop below can tell when the login
		// has opened a new push binding.
		int bound = shadowOf(app).getBoundServiceConnections().size();

		ClientActionImpl client = new ClientActionImpl(app, phone, new MessageCallback() {
			@Override
			public void onRecvServerMessage(String user, ServerEvent event, Object o) {
				events.put(user + "/" + event.name(), o);
			}
		});
		client.startWork();
		clients.add(client);
		client.login(code);
		long end = System.currentTimeMillis() + 10000;
		// Waits up to ten seconds for one more binding. On timeout it returns anyway, and the
		// later awaits fail instead.
		while (shadowOf(app).getBoundServiceConnections().size() == bound && System.currentTimeMillis() < end) {
			step();
		}
		return client;
	}

	private Object await(String key) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!events.containsKey(key) && System.currentTimeMillis() < end) {
			step();
		}
		// On timeout, the failure message lists the keys that did arrive.
		assertTrue("no " + key + " in " + events.keySet(), events.containsKey(key));
		return events.get(key);
	}

	private void step() throws InterruptedException {
		// Runs everything posted to the main looper, then sleeps 10 ms so that other threads can
		// make progress.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}
}
