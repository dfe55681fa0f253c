/*
 * Drives the feedback screens and SDK end to end in Robolectric against one stub HTTP server
 * started for the whole class, then reads the server's data folder to see what was sent. Before
 * each test, setUp points the app's feedback and web hosts at that server through the package's
 * manifest meta-data, so activities built afterwards talk to it. Asynchronous work is awaited with
 * waitFor, which idles the main looper and polls a condition. stored and storedWithBody find a
 * sent message by its body text. rowWithText and textInList force a layout so ListView rows exist
 * before they are searched.
 */
package com.lenovo.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lenovo.RPSFeedback.sdk.api.RPSFeedback;
import com.lenovo.RPSFeedback.sdk.callbacklistener.OnVoteListener;
import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;
import com.lenovo.RPSFeedback.sdk.model.server.Header;
import com.lenovo.RPSFeedback.sdk.model.server.HttpRPSResponseUpload;
import com.lenovo.RPSFeedback.sdk.task.CommitMessageTask;
import com.lenovo.RPSFeedback.sdk.util.JsonUtil;
import com.lenovo.feedback.editimage.ImageEditActivity;
import com.lenovo.feedback.feedback.FeedbackActivity;
import com.lenovo.feedback.feedback.ModuleTypeActivity;
import com.lenovo.feedback.feedback.WebTipActivity;
import com.lenovo.feedback.network.feedback.FeedbackInfo;
import com.lenovo.feedback.setting.SettingsActivity;
import com.lenovo.feedback.setting.UserModel;
import com.lenovo.feedback.util.avatar.AvatarApi;
import com.lenovo.feedback.util.avatar.QueryTopicListener;
import com.lenovo.feedback.feedback.im.FeedbackIMActivity;
import com.lenovo.feedback.feedback.query.MyFeedbackActivity;
import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;
import stubserver.StubServer;

/** The feedback part against the stub feedback server (one server for the class: the SDK keeps its host). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Class rule: the folder is created before the server starts and deleted after the last test,
	 * and it holds both the server's data folder and the files tests write.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static and started once, so messages sent by earlier tests stay stored; lookups therefore
	 * match on body text that is unique to each test.
	 */
	private static StubServer server;
	private Application app;

	@BeforeClass
	public static void startServer() throws IOException {
		// Tests never use a fixed address; every URL below is built from baseUrl().
		server = StubServer.start(0, tmp.newFolder("data"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DeviceHost.install();
		// Edits the application meta-data held by Robolectric's package manager shadow, so code
		// reading these keys from ApplicationInfo.metaData gets the stub server. The RPS host gets
		// the /feedback prefix, while the web host is the bare base URL.
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData;
		meta.putString("lenovo:RPSFeedbackHost", server.baseUrl() + "/feedback");
		meta.putString("lenovo:FeedbackWebHost", server.baseUrl());
	}

	/**
	 * Polls up to 300 times, idling the main looper before each check so posted callbacks run, and
	 * sleeps 30 ms between checks. That bounds the wait at about 9 seconds plus check time; a
	 * condition still false then fails the test with an AssertionError.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(30);
		}
		throw new AssertionError("timed out");
	}

	/** The messages the server keeps. */
	static List<JsonObject> stored() throws IOException {
		List<JsonObject> list = new ArrayList<JsonObject>();
		// listFiles returns null when the folder does not exist yet, for example before anything
		// was sent, so that case is read as an empty folder.
		File[] files = new File(server.dataDir(), "feedback/messages").listFiles();
		for (File f : files == null ? new File[0] : files) {
			// Only .json files are parsed; anything else in the folder is skipped.
			if (!f.getName().endsWith(".json")) {
				continue;
			}
			list.add(JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
					.getAsJsonObject());
		}
		return list;
	}

	static JsonObject storedWithBody(String body) throws IOException {
		for (JsonObject m : stored()) {
			// Returns the first stored message whose body equals the text, or null when none does
			// yet; waitFor callers rely on that null.
			if (body.equals(m.get("body").getAsString())) {
				return m;
			}
		}
		return null;
	}

	/**
	 * setDoOutput makes HttpURLConnection send a POST. The whole response comes back as UTF-8
	 * text. Tests use this to act as the feedback team or to seed files on the server.
	 */
	static String post(String path, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Writes a feedback on the compose screen and sends it; returns the server's topic. */
	private JsonObject sendFromComposeScreen(String text) throws Exception {
		// The extras give the compose screen a package, an entry and a version code; the full test
		// below expects versionCode(3) in the topic label.
		Intent intent = new Intent(app, FeedbackActivity.class).putExtra("pkgname", app.getPackageName())
				.putExtra("entry", "about").putExtra("version_code", 3);
		final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.fbContentEt)).setText(text);
		((Spinner) activity.findViewById(R.id.fbTypeSpinner)).setSelection(5);
		// Sending is asynchronous: the activity finishing is the signal it is done, and RESULT_OK
		// confirms success before the stored topic is looked up.
		activity.findViewById(R.id.fbCommitBtn).performClick();
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return storedWithBody(text);
	}

	@Test
	public void composeScreenSendsANewTopicWithAMarkedUpScreenshot() throws Exception {
		// Two distinct small files, so the test can tell the original screenshot's path from the
		// marked-up one handed back by the editor.
		File shot = tmp.newFile("shot.png");
		File marked = tmp.newFile("marked.jpg");
		Files.write(shot.toPath(), new byte[] { 1, 2, 3 });
		Files.write(marked.toPath(), new byte[] { 4, 5, 6, 7 });
		Intent intent = new Intent(app, FeedbackActivity.class).putExtra("pkgname", app.getPackageName())
				.putExtra("entry", "about").putExtra("version_code", 3).setData(Uri.fromFile(shot));
		final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		// the screenshot is marked up in ImageEditActivity, which hands back a new picture
		LinearLayout images = (LinearLayout) activity.findViewById(R.id.fbImagesLyt);
		// Clicking the first thumbnail should start the image editor with the original
		// screenshot's path.
		images.getChildAt(0).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(shot.getPath(), edit.getStringExtra("imagePath"));
		// Delivers an editor result carrying the marked picture, as if the user had saved an edit.
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK,
				new Intent().putExtra("imagePath", marked.getPath()).putExtra("imageId", 0));

		((EditText) activity.findViewById(R.id.fbContentEt)).setText("The dialer freezes");
		((Spinner) activity.findViewById(R.id.fbTypeSpinner)).setSelection(5);
		((CheckBox) activity.findViewById(R.id.fbLogCb)).setChecked(true);
		activity.findViewById(R.id.fbCommitBtn).performClick();
		waitFor(activity::isFinishing);
		JsonObject topic = storedWithBody("The dialer freezes");
		// A new topic starts its own thread, so its message ID and topic ID are expected to match.
		assertEquals(topic.get("messageID").getAsString(), topic.get("topicID").getAsString());
		String label = topic.get("label").getAsString();
		assertTrue(label, label.contains("pkg(com.lenovo.ideafriend)"));
		assertTrue(label, label.contains("type(reboot)"));
		assertTrue(label, label.contains("versionCode(3)"));
		// Attachment kinds are read from file.dataType; the checked log box should add LOG beside
		// the picture.
		String files = topic.getAsJsonObject("file").getAsJsonArray("dataType").toString();
		assertTrue(files, files.contains("PIC") && files.contains("LOG"));
	}

	@Test
	public void composeScreenFromAboutOpensMyFeedbackAndTheContactDetails() {
		// Starts at the About screen and uses the intent its feedback entry starts, so the compose
		// screen gets exactly the extras that screen sets.
		Activity about = Robolectric.buildActivity(com.lenovo.lenovoabout.LenovoAboutActivity.class).setup().get();
		about.findViewById(R.id.tivFeedback).performClick();
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(about).getNextStartedActivity()).setup().get();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertTrue(menu.findItem(R.id.menuMyFeedback).isVisible());
		activity.onOptionsItemSelected(menu.findItem(R.id.menuMyFeedback));
		assertEquals(MyFeedbackActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.findItem(R.id.menuMyInformation).isVisible());
		activity.onOptionsItemSelected(menu.findItem(R.id.menuMyInformation));
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void silentSubmitSendsWithALogcatZipAndAnswers() throws Exception {
		// A broadcast alone submits the report; no screen is opened, and the reply arrives as
		// another broadcast.
		app.sendBroadcast(new Intent("com.lenovo.feedback.notificationsubmit").putExtra("message", "Silent report")
				.putExtra("pkgName", app.getPackageName()).putExtra("type", "exception")
				.putExtra("versionCode", Integer.valueOf(7)));
		// Waits for any response broadcast; the loop after it keeps the extra of the last such
		// broadcast seen.
		waitFor(() -> {
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				if ("com.lenovo.feedback.response".equals(i.getAction())) {
					return true;
				}
			}
			return false;
		});
		String response = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.lenovo.feedback.response".equals(i.getAction())) {
				response = i.getStringExtra("response");
			}
		}
		// The test expects "1" in the response extra, and a stored topic whose first attachment
		// kind is LOG.
		assertEquals("1", response);
		JsonObject topic = storedWithBody("Silent report");
		assertEquals("LOG", topic.getAsJsonObject("file").getAsJsonArray("dataType").get(0).getAsString());
	}

	@Test
	public void sentFeedbackShowsInMyFeedbackWithTheOfficialReplyMarked() throws Exception {
		// Steps: send a topic, see it listed with no new-reply marker, reply as the team, refresh
		// the update count, then see the marker on a fresh list.
		JsonObject topic = sendFromComposeScreen("Contacts lose their photos");
		String fid = topic.get("messageID").getAsString();
		// My feedback lists it (and notes when it was last refreshed) ...
		MyFeedbackActivity first = Robolectric.buildActivity(MyFeedbackActivity.class,
				new Intent().putExtra("entry", "about")).setup().get();
		final ListView firstList = (ListView) first.findViewById(R.id.myFeedbackListView);
		waitFor(() -> rowWithText(firstList, "Contacts lose their photos") != null);
		assertEquals(View.GONE, rowWithText(firstList, "Contacts lose their photos").findViewById(R.id.newImgView)
				.getVisibility());
		// Lets time pass after the list's refresh, so the reply posted next is later than it.
		Thread.sleep(300);
		// ... then the feedback team answers through the server ...
		post("/feedback/admin/reply?topicID=" + fid, "Fixed in the next version");
		// Single-element array so the lambda can write to it; it stays -1 until the callback
		// reports a count, and waitFor waits for any non-negative value.
		final int[] count = { -1 };
		com.lenovo.feedback.feedback.FeedbackModel.getInstance(app).queryMyFeedbackUpdateCount(
				UserModel.getInstance(app).getUserId(), n -> count[0] = n);
		waitFor(() -> count[0] >= 0);
		// ... and the topic is marked as having a new reply.
		MyFeedbackActivity second = Robolectric.buildActivity(MyFeedbackActivity.class,
				new Intent().putExtra("entry", "about")).setup().get();
		final ListView list = (ListView) second.findViewById(R.id.myFeedbackListView);
		waitFor(() -> rowWithText(list, "Contacts lose their photos") != null);
		assertEquals(View.VISIBLE, rowWithText(list, "Contacts lose their photos").findViewById(R.id.newImgView)
				.getVisibility());
	}

	@Test
	public void myFeedbackReloadedOfflineAfterASendListsEachTopicOnce() throws Exception {
		sendFromComposeScreen("Ringtone resets");
		Intent intent = new Intent(app, MyFeedbackActivity.class).putExtra("entry", "about");
		ActivityController<MyFeedbackActivity> screen = Robolectric.buildActivity(MyFeedbackActivity.class, intent).setup();
		final ListView list = (ListView) screen.get().findViewById(R.id.myFeedbackListView);
		waitFor(() -> rowWithText(list, "Ringtone resets") != null);
		final com.lenovo.feedback.feedback.FeedbackModel model = com.lenovo.feedback.feedback.FeedbackModel.getInstance(app);
		// Waits until the cached .fb_message.json parses to as many topics as the list shows, so
		// the cache and the screen agree before going offline.
		waitFor(() -> model.parseFeedbackMessages(".fb_message.json").size() == list.getAdapter().getCount());
		// another topic is sent, then the phone goes offline and the screen is brought back
		sendFromComposeScreen("Ringtone resets again");
		// Clearing the active network makes the device look disconnected for the reload that
		// follows.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// newIntent brings back the existing screen instead of building another; idling then runs
		// what it posted.
		screen.newIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// HashSet.add returns false for a fid already seen, so a topic listed twice fails the
		// assertion.
		Set<String> fids = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertTrue(fids.add(((FeedbackInfo) list.getAdapter().getItem(i)).fid));
		}
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void myFeedbackOnATabletOpensTheNewestTopicBesideTheList() throws Exception {
		sendFromComposeScreen("Tablet layout topic");
		final MyFeedbackActivity activity = Robolectric.buildActivity(MyFeedbackActivity.class,
				new Intent().putExtra("entry", "about")).setup().get();
		// The detail pane is a fragment in fb_im_detail_lyt, and it is expected to show the topic
		// just sent, the newest one.
		waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.fb_im_detail_lyt) != null);
		final View detail = activity.findViewById(R.id.fb_im_detail_lyt);
		waitFor(() -> {
			TextView content = (TextView) detail.findViewById(R.id.feedback_content);
			return content != null && "Tablet layout topic".contentEquals(content.getText());
		});
	}

	@Test
	public void conversationShowsTheOfficialReplyAndSendsOne() throws Exception {
		JsonObject topic = sendFromComposeScreen("Search misses pinyin");
		final String fid = topic.get("messageID").getAsString();
		post("/feedback/admin/reply?topicID=" + fid, "Which keyboard do you use?");
		// Only fid, message and package are filled in on the FeedbackInfo passed to the
		// conversation screen.
		FeedbackInfo info = new FeedbackInfo();
		info.fid = fid;
		info.fmsg = "Search misses pinyin";
		info.pkgName = app.getPackageName();
		FeedbackIMActivity activity = Robolectric.buildActivity(FeedbackIMActivity.class,
				new Intent().putExtra("feedback", info)).setup().get();
		final ListView replies = (ListView) activity.findViewById(R.id.reply_list);
		// The team's reply should appear in a row's incoming view.
		waitFor(() -> textInList(replies, R.id.incoming, "Which keyboard do you use?"));

		((EditText) activity.findViewById(R.id.editor)).setText("The stock one");
		activity.findViewById(R.id.btn_send).performClick();
		waitFor(() -> storedWithBody("The stock one") != null);
		final String rid = storedWithBody("The stock one").get("messageID").getAsString();
		// The user's answer is stored as its own message, with replyToID pointing at the topic.
		assertEquals(fid, storedWithBody("The stock one").get("replyToID").getAsString());
		// the app tells feedbackWeb that the topic got this reply
		waitFor(() -> {
			JsonObject t = storedWithBody("Search misses pinyin");
			return t.has("replied") && t.getAsJsonArray("replied").toString().contains(rid);
		});
	}

	@Test
	public void modulePickerListsModulesTakesTheServersListAndOpensCompose() throws Exception {
		// Seeds the server's module list with version 2, one catalog and one module whose
		// component is backup.
		post("/feedbackWeb/script/module.txt", "{\"ret\":0,\"data\":{\"version\":\"2\",\"catalogs\":[{\"name\":\"system\","
				+ "\"modules\":[{\"name\":\"x\",\"name_zh\":\"x\",\"name_tw\":\"x\",\"name_en\":\"Backup\","
				+ "\"component\":\"backup\",\"packageName\":[]}]}]}}");
		ModuleTypeActivity activity = Robolectric.buildActivity(ModuleTypeActivity.class,
				new Intent().putExtra("pkgname", app.getPackageName())).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.moduleListView);
		// the bundled list's first catalog, then "Specific application"
		assertEquals(5, list.getAdapter().getCount());
		final File kept = new File(Environment.getExternalStorageDirectory(), ".modules.json");
		waitFor(kept::exists);
		assertTrue(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).contains("backup"));

		// Tapping the first row should open the compose screen with bugModuleType set to contacts.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("contacts", next.getStringExtra("bugModuleType"));
	}

	@Test
	public void termsPageLoadsFromTheFeedbackServer() throws Exception {
		WebTipActivity activity = Robolectric.buildActivity(WebTipActivity.class).setup().get();
		// Robolectric's WebView shadow only records the URL it was asked to load, so the test
		// fetches that URL itself to check that the stub serves the terms page.
		String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "/common/service?lang=en", url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Service terms"));
	}

	@Test
	public void settingsRefuseABadPhoneAndKeepGoodDetails() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.fbNameEt)).setText("Li Lei");
		EditText phone = (EditText) activity.findViewById(R.id.fbPhoneEt);
		phone.setText("12345");
		((EditText) activity.findViewById(R.id.fbEmailEt)).setText("lilei@mail.example");
		activity.findViewById(R.id.fbSaveBtn).performClick();
		// A five-digit number gets an error on the phone field, and the screen stays open.
		assertNotNull(phone.getError());
		assertTrue(!activity.isFinishing());

		// With a valid mobile number the same save finishes the screen, and the name, phone and
		// email are kept in UserModel.
		phone.setText("13812345678");
		activity.findViewById(R.id.fbSaveBtn).performClick();
		assertTrue(activity.isFinishing());
		UserModel user = UserModel.getInstance(app);
		assertEquals("13812345678", user.getUserPhone());
		assertEquals("lilei@mail.example", user.getUserEmail());
	}

	@Test
	public void settingsKeepALandlineWithAZeroInItsAreaCode() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.fbPhoneEt)).setText("01062345678");
		activity.findViewById(R.id.fbSaveBtn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("01062345678", UserModel.getInstance(app).getUserPhone());
	}

	@Test
	public void sdkPagesTopicsThirteenAtATimeAndVotes() throws Exception {
		// Sends 14 topics one at a time and waits for each to be stored, so their server order
		// follows i.
		for (int i = 0; i < 14; i++) {
			final String body = "Paging topic " + i;
			RPSFeedback.sendMessage(app, "", body, "pkg(paging.example)");
			waitFor(() -> storedWithBody(body) != null);
		}
		final QueryMessageResult[] page = { null };
		QueryTopicListener listener = new QueryTopicListener() {
			@Override
			public void onQueryTopicSuccess(QueryMessageResult result) {
				page[0] = result;
			}

			@Override
			public void onQueryTopicFail(int errorCode) {
				throw new AssertionError("query failed " + errorCode);
			}
		};
		// A null start ID asks for the first page; the test expects the 13 newest topics, newest
		// first, and a left count of 1.
		AvatarApi.getInstance(app).queryAllTopics(null, "paging.example", null, listener);
		waitFor(() -> page[0] != null);
		assertEquals(13, page[0].getMessages().length);
		assertEquals(1, page[0].getLeftCount());
		assertEquals("Paging topic 13", page[0].getMessages()[0].getBody());
		String last = page[0].getMessages()[12].getMessageID();
		page[0] = null;
		// Passing the first page's last message ID fetches the next page, which holds only the
		// oldest topic.
		AvatarApi.getInstance(app).queryAllTopics(last, "paging.example", null, listener);
		waitFor(() -> page[0] != null);
		assertEquals(1, page[0].getMessages().length);
		assertEquals("Paging topic 0", page[0].getMessages()[0].getBody());

		final String[] voted = { null };
		// The first page runs from topic 13 at index 0 down to topic 1 at index 12, so voting for
		// last should raise the stored vote of Paging topic 1 to 1.
		AvatarApi.getInstance(app).vote(last, new OnVoteListener() {
			@Override
			public void onSuccess(String id) {
				voted[0] = id;
			}

			@Override
			public void onFail(String id, int errCode) {
				voted[0] = "fail " + errCode;
			}
		});
		waitFor(() -> voted[0] != null);
		assertEquals(last, voted[0]);
		assertEquals(1, storedWithBody("Paging topic 1").get("vote").getAsInt());
	}

	@Test
	public void sdkUploadAnswerKeepsTheDataItReturns() {
		// jsonData is a JSON string nested inside JSON, and it is expected back as that raw
		// string, not parsed.
		HttpRPSResponseUpload answer = JsonUtil.fromJson(
				"{\"isSuccess\":true,\"errorCode\":0,\"jsonData\":\"{\\\"messageID\\\":\\\"m1\\\"}\"}",
				HttpRPSResponseUpload.class);
		assertTrue(answer.isSuccess());
		assertEquals("{\"messageID\":\"m1\"}", answer.getJsonData());
	}

	@Test
	public void sdkSendsNoTopicWhoseAttachmentIsGone() throws Exception {
		// Sends an ordinary topic first and waits until it is stored.
		RPSFeedback.sendMessage(app, "", "Before the lost picture", "pkg(lost.example)");
		waitFor(() -> storedWithBody("Before the lost picture") != null);
		// a picture that is no longer there when the queued upload runs
		FileAttachment picture = new FileAttachment();
		picture.setFilePath(new File(tmp.getRoot(), "removed.png").getPath());
		picture.setType(FileAttachment.FileType.PIC);
		// Builds the upload by hand: NEW mode, count 1, data types PIC,MSG with matching local
		// names, and a picture path that was never created.
		CommitMessageTask upload = new CommitMessageTask();
		upload.init();
		upload.getHeaderJson().setMode(Header.Mode.NEW);
		upload.getHeaderJson().setCount(1);
		upload.getUploadParamJson().getMsgInfo().setDataType("PIC,MSG");
		upload.getUploadParamJson().getMsgInfo().setLocalFileName("removed.png,null");
		upload.setAttachment(Collections.singletonList(picture));
		upload.setMsgBody("Topic with a lost picture");
		// run() executes on the test thread, so the check right after it needs no waiting.
		upload.run();
		assertNull(storedWithBody("Topic with a lost picture"));
	}

	static boolean textInList(ListView list, int id, String text) {
		// measure and layout at 480 by 4000 pixels make the ListView create child views; without
		// them getChildCount would be 0. Only rows that fit in that height are searched.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				return true;
			}
		}
		return false;
	}

	static View rowWithText(ListView list, String text) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without a feedback_text view are skipped; the first row whose text matches is
			// returned.
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.feedback_text);
			if (tv != null && text.contentEquals(tv.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
