/*
 * Covers the IM features end to end against the stub server: the controller's start, the quick
 * register dialog reached from messaging settings, the SIM change tip, the MMS offline setting,
 * and finding contacts who have IM accounts. Before each test, newProcess resets the IM singletons
 * through reflection and DeviceHost is installed. A stub server is started with the IM server URL
 * preference pointed at it, the SIM info cache is initialised, and the push service binding is
 * wired by hand. tearDown takes down the controller, the push service and the server in that
 * order. waitFor drives the main looper while client threads work and fails the test if the
 * condition never holds.
 */
package com.lenovo.lenovoim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;
import com.lenovo.imsdk.httpclient.Config;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyDownloadRosters;
import com.lenovo.imsdk.httpclient.message.bean.send.CContactSync;
import com.lenovo.imsdk.httpclient.message.bean.send.CSyncContacts;
import com.lenovo.imsdk.work.ClientActionImpl;
import com.lenovo.imsdk.work.MessageCallback;
import com.lenovo.imsdk.work.ServerEvent;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.authentication.AuthenticationService;
import com.lenovo.lenovoim.model.bean.UserInfo;
import com.lenovo.pushservice.service.PushService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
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
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import devicehost.DeviceHost;
import devicehost.DevicePackageManager;
import stubserver.StubServer;

/** The IM start, the quick register dialog and the SIM change tip, against the IM server replacement. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = DevicePackageManager.class)
public class LenovoimStartTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private StubServer mServer;
	private Application mApp;
	/**
	 * Kept so tearDown can destroy the same push service instance whose binder setUp handed out.
	 */
	private ServiceController<PushService> mPush;

	/**
	 * A new process for each test: the IM singletons keep the context they first saw, and each
	 * test here has its own application.
	 */
	private static void newProcess() throws Exception {
		// The factory bound to the previous application is closed first, then sFactory is replaced
		// by a new instance from the private constructor, so model lookups start empty.
		ModelFactory.close(RuntimeEnvironment.getApplication());
		Field factory = ModelFactory.class.getDeclaredField("sFactory");
		factory.setAccessible(true);
		Constructor<ModelFactory> created = ModelFactory.class.getDeclaredConstructor();
		created.setAccessible(true);
		factory.set(null, created.newInstance());
		// Clearing the static instance and mContext makes getInstance build a new controller bound
		// to this test's application.
		Field controller = LenovoimController.class.getDeclaredField("instance");
		controller.setAccessible(true);
		controller.set(null, null);
		Field context = LenovoimController.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, null);
	}

	@Before
	public void setUp() throws Exception {
		newProcess();
		DeviceHost.install();
		mServer = StubServer.start(0, mTmp.newFolder("stub"));
		mApp = RuntimeEnvironment.getApplication();
		// as the program's start does: the SIM info cache that SimApi reads
		SIMInfoWrapper.getDefault().init(mApp);
		// Every IM request goes to the URL in this preference, so it must be written before the
		// controller or any client starts.
		mApp.getSharedPreferences(Config.SERVER_PREFS, 0).edit().putString(Config.SERVER_URL_KEY, mServer.baseUrl()).commit();
		// the push service that the IM client binds to (Robolectric binds to no service by itself)
		mPush = Robolectric.buildService(PushService.class).create();
		// Robolectric hands the given binder to a bindService call whose intent matches this one,
		// so the action and package must be the ones the IM client binds with.
		Intent pusher = new Intent("com.lenovo.action.push.PUSHER").setPackage(mApp.getPackageName());
		Shadows.shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(pusher,
				new ComponentName(mApp, PushService.class), mPush.get().onBind(pusher));
	}

	@After
	public void tearDown() {
		// The controller is destroyed before the push service and server it uses are taken down.
		LenovoimController.getInstance().destroy();
		mPush.destroy();
		mServer.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1000 polls, 10 ms apart, about 10 seconds; the loop ends as soon as the condition
		// holds.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more, so a timeout fails the test here.
		assertTrue(condition.call());
	}

	@Test
	public void startEnablesTheAccountServicesThenAnImFromAnotherUserLandsInTheInbox() throws Exception {
		// The active flag is set before init, so init takes the path that enables the IM
		// components.
		GlobalSetting.setActive(mApp, true);
		LenovoimController.getInstance().init(mApp);
		PackageManager pm = mApp.getPackageManager();
		// The component is checked right after init with no wait, so init enables it
		// synchronously.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(new ComponentName(mApp, AuthenticationService.class)));
		// the device tells of the enabled components; the controller starts again and logs the SIM in
		waitFor(() -> {
			UserInfo user = ModelFactory.getUserModel(mApp).getUserInfoBySlot(0);
			// A non-null token on the slot 0 user whose phone is the SIM's number shows that the
			// login finished.
			return user != null && DeviceHost.LINE1_NUMBER.equals(user.phone) && user.token != null;
		});
		// another user, logged in with the code the server texted, finds the SIM's number among the
		// registered ones and sends it an IM
		post("/login/auth/preLogin", "phone=13900000001");
		String code = JsonParser.parseString(post("/login/admin/code", "phone=13900000001")).getAsJsonObject()
				.get("code").getAsString();
		// A concurrent map because the callback runs on the client's threads while the test thread
		// polls it; only the last payload of each event name is kept.
		final Map<String, Object> events = new ConcurrentHashMap<String, Object>();
		ClientActionImpl other = new ClientActionImpl(mApp, "13900000001", new MessageCallback() {
			@Override
			public void onRecvServerMessage(String user, ServerEvent event, Object o) {
				events.put(event.name(), o);
			}
		});
		other.startWork();
		other.login(code);
		waitFor(() -> events.containsKey("LOGIN_OK"));
		ArrayList<CContactSync> contacts = new ArrayList<CContactSync>();
		contacts.add(new CContactSync(DeviceHost.LINE1_NUMBER, "SIM owner", CContactSync.OPS_ADD));
		other.syncContactsAndGetUsers(new CSyncContacts(contacts), "0");
		waitFor(() -> events.containsKey("SYNC_CONTACTS_AND_GET_USERS_OK"));
		// The first entry of the sync reply is the registered user matching the SIM's number, and
		// its id is the address the text is sent to.
		other.sendText(((ReplyDownloadRosters) events.get("SYNC_CONTACTS_AND_GET_USERS_OK")).data.a.get(0).id,
				"Hello over data");
		waitFor(() -> {
			// The IM must land as exactly one inbox row whose address is the sender's number and
			// whose body is the sent text.
			Cursor c = mApp.getContentResolver().query(Uri.parse("content://sms/inbox"), null,
					"address=? AND body=?", new String[] { "13900000001", "Hello over data" }, null);
			boolean landed = c.getCount() == 1;
			c.close();
			return landed;
		});
		other.stopWork();
	}

	/**
	 * setDoOutput makes HttpURLConnection send a POST, the form goes out as UTF-8, and the body of
	 * the reply comes back as a UTF-8 string.
	 */
	private String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(mServer.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void turningImOnOffersQuickRegisterWhichLogsTheSimIn() throws Exception {
		// the switch shows in the messaging settings once the dialer's dark code was typed
		DarkCodeModule.setDarkCodeUse(mApp, true);
		android.preference.PreferenceActivity settings = Robolectric.setupActivity(
				com.lenovo.ideafriend.mms.android.ui.MmsSettingsPreferenceActivity.class);
		// Clicking with the preference screen acts as a tap on the IM switch, which must start
		// QuickRegisterDialog.
		settings.findPreference("pref_key_open_im").performClick(settings.getPreferenceScreen());
		Intent next = Shadows.shadowOf(mApp).getNextStartedActivity();
		assertEquals(QuickRegisterDialog.class.getName(), next.getComponent().getClassName());
		// setup() runs create, start and resume, so the views and their listeners are ready to
		// click.
		final Activity dialog = Robolectric.buildActivity(QuickRegisterDialog.class, next).setup().get();
		final ListView list = (ListView) dialog.findViewById(R.id.im_autoregister_list);
		// One row is expected for the single SIM set up for this test.
		assertEquals(1, list.getAdapter().getCount());
		// the terms box reads, and its link opens the terms
		CheckBox agree = (CheckBox) dialog.findViewById(R.id.im_check_read_agree);
		assertEquals(dialog.getString(R.string.im_read_agree), agree.getText().toString());
		TextView terms = (TextView) dialog.findViewById(R.id.im_tx_terms);
		assertEquals(dialog.getString(R.string.im_terms), terms.getText().toString());
		terms.performClick();
		assertEquals(TermsActivity.class.getName(),
				Shadows.shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		// OK takes a tap only while the box, ticked at the start, stays ticked
		View ok = dialog.findViewById(R.id.dialog_btn_right);
		assertTrue(agree.isChecked() && ok.isClickable());
		agree.performClick();
		assertFalse(ok.isClickable());
		agree.performClick();
		assertTrue(ok.isClickable());
		ok.performClick();
		// OK starts the registration off the main thread; the dialog finishes once it completes,
		// and the slot 0 user is read only after that.
		waitFor(() -> dialog.isFinishing());
		UserInfo user = ModelFactory.getUserModel(mApp).getUserInfoBySlot(0);
		assertNotNull(user);
		assertEquals(DeviceHost.LINE1_NUMBER, user.phone);
	}

	@Test
	public void simReadyShowsTheChangeTipWhichOffersRelogin() throws Exception {
		DarkCodeModule.setDarkCodeUse(mApp, true);
		mApp.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "READY"));
		// Advancing the main looper's clock by 11 seconds runs the delayed post that starts the
		// tip.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Intent tip = Shadows.shadowOf(mApp).getNextStartedActivity();
		assertEquals(SimStatusChangeTipDialog.class.getName(), tip.getComponent().getClassName());

		// a SIM with no account yet: the tip offers to log it in
		Activity dialog = Robolectric.buildActivity(SimStatusChangeTipDialog.class, tip).setup().get();
		assertEquals(dialog.getString(R.string.im_dialog_simcard_change_message),
				((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString());
		dialog.findViewById(R.id.dialog_btn_right).performClick();
		Intent next = Shadows.shadowOf(dialog).getNextStartedActivity();
		assertEquals(PhoneNumActivity.class.getName(), next.getComponent().getClassName());
		// The tip passes slot 0 on to PhoneNumActivity as the SIM to log in.
		assertEquals(0, next.getIntExtra("slot", -1));
	}

	@Test
	public void aSwappedCardIsLoggedOutOnRelogin() throws Exception {
		UserInfo user = new UserInfo();
		user.phone = "13900000000";
		user.pass = "123456";
		user.slot = 0;
		user.iccid = "89860000000000000099"; // not the SIM in slot 0 now
		ModelFactory.getUserModel(mApp).saveUserToDb(user);
		// Built without extras, the tip works from the saved slot 0 user whose ICCID differs from
		// the current card.
		Activity dialog = Robolectric.setupActivity(SimStatusChangeTipDialog.class);
		dialog.findViewById(R.id.dialog_btn_right).performClick();
		// logged out: the row stays with its slot, without credentials
		assertEquals("", ModelFactory.getUserModel(mApp).getUserInfoByPhone("13900000000").pass);
		Intent next = Shadows.shadowOf(dialog).getNextStartedActivity();
		assertEquals(PhoneNumActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("slot", -1));
	}

	@Test
	public void theMmsFallbackSwitchLeavesTheSmsFallbackAsItWas() throws Exception {
		GlobalSetting.setActive(mApp, true);
		UserInfo user = new UserInfo();
		user.phone = DeviceHost.LINE1_NUMBER;
		user.pass = "123456";
		user.slot = 0;
		ModelFactory.getUserModel(mApp).saveUserToDb(user);
		android.preference.PreferenceActivity settings = Robolectric.setupActivity(SettingIMActivity.class);
		// After one tap the MMS fallback is off for this user while the SMS fallback stays on.
		settings.findPreference("pref_key_im_set_media_off_line_msg").performClick(settings.getPreferenceScreen());
		assertFalse(ModelFactory.getSettingModel(mApp).isMediaOffLineMsg(user.phone));
		assertTrue(ModelFactory.getSettingModel(mApp).isOffLineMsg(user.phone));
	}

	@Test
	public void contactsWhoUseImAreFoundWhenTheSimRegisters() throws Exception {
		// 13800000006, in the phone's contacts, has an IM account (the server's data)
		mServer.stop();
		File data = mTmp.newFolder("im-users");
		new File(data, "im").mkdirs();
		Files.write(new File(data, "im/users.json").toPath(), ("{\"13800000006\": {\"id\": \"10009\","
				+ " \"phone\": \"13800000006\", \"name\": \"\", \"signature\": \"\", \"token\": \"t\","
				+ " \"settings\": {}, \"contacts\": {}}}").getBytes("UTF-8"));
		mServer = StubServer.start(0, data);
		mApp.getSharedPreferences(Config.SERVER_PREFS, 0).edit().putString(Config.SERVER_URL_KEY, mServer.baseUrl()).commit();
		ContentResolver cr = mApp.getContentResolver();
		ContentValues v = new ContentValues();
		// A phone number is added as a raw contact plus a Data row of the phone type that points
		// at it.
		v.put(Data.RAW_CONTACT_ID, ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues())));
		v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, "13800000006");
		cr.insert(Data.CONTENT_URI, v);

		GlobalSetting.setActive(mApp, true);
		LenovoimController.getInstance().init(mApp);
		// The lookup succeeds only once init has synced the contacts and the server has reported
		// this number as a registered user.
		waitFor(() -> ModelFactory.getRegisterPersonModel(mApp).isRegisterPerson("13800000006"));
	}
}
