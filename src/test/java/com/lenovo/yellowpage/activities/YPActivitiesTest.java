/*
 * Drives each yellow-page screen end to end under Robolectric against a StubServer started in a
 * fresh temporary folder, whose address setUp writes to the server-URL preference before any
 * screen runs. Screens are reached the way the program reaches them: through the alias component
 * on the main activity, or through YPEventProcess turning a list item into an intent that
 * dispatched captures and dispatch then starts. Work on the yellow-page thread pool posts back to
 * the main looper, so checks go through waitFor, which keeps idling that looper. newProcess clears
 * the cached singletons before and after each test, and startHeld keeps pool threads busy while a
 * screen starts so answers cannot arrive before it is set up.
 */
package com.lenovo.yellowpage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.yellowpage.activities.commonui.YPBaseListItem;
import com.lenovo.yellowpage.activities.express.YPExpressDetailActivity;
import com.lenovo.yellowpage.activities.mainactivity.YPMainActivity;
import com.lenovo.yellowpage.activities.myfavorite.YPMyfavoriteActivity;
import com.lenovo.yellowpage.activities.search.YPSearchActivity;
import com.lenovo.yellowpage.activities.sublist.YPSubListActivity;
import com.lenovo.yellowpage.provider.YellowPageProviderContract;
import com.lenovo.yellowpage.activities.express.YPExpressUtils;
import com.lenovo.yellowpage.activities.search.YPSearchUtils;
import com.lenovo.yellowpage.utils.YPBDLocationManager;
import com.lenovo.yellowpage.utils.YPEventProcess;
import com.lenovo.yellowpage.utils.YPGlobalValues;
import com.lenovo.yellowpage.utils.YellowPageInit;
import com.lenovo.yellowpage.utils.YellowPageNetwork;
import com.lenovo.yellowpage.utils.YellowPageUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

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

import stubserver.StubServer;

/** The yellow-page screens against the in-process stub server, each started as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class YPActivitiesTest {
	/**
	 * A new folder per test holds the server's data, so files a test writes, such as entries.json,
	 * do not carry over to the next test.
	 */
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private StubServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		// Cleared first so singletons built by an earlier test in the same JVM do not keep that
		// test's application context.
		newProcess();
		// The address is read back through baseUrl() rather than assumed, and stored in the
		// preference below before any screen or singleton can make a request.
		mServer = StubServer.start(0, mTmp.newFolder("stub"));
		mContext = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putString(YellowPageNetwork.PREF_SERVER_URL, mServer.baseUrl()).commit();
	}

	@After
	public void tearDown() throws Exception {
		mServer.stop();
		// Cleared again so singletons created during this test are not seen by a later test class
		// that does not reset them.
		newProcess();
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 polls 10 ms apart, about five seconds plus looper work; each poll idles the
		// main looper so results posted by pool threads are delivered.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so a timeout fails here with an assertion error instead of the loop
		// ending silently.
		assertTrue(condition.call());
	}

	/**
	 * Starts a screen while the yellow-page workers are held: their answers are taken only by a
	 * visible fragment, and here the network is quicker than the screen's start.
	 */
	private static Activity startHeld(Callable<Activity> start) throws Exception {
		final CountDownLatch gate = new CountDownLatch(1);
		// Each of the three tasks blocks on the latch, so the pool threads they occupy run nothing
		// else until the latch opens.
		for (int i = 0; i < 3; i++) {
			YellowPageUtils.getThreadPoolExecutor().execute(() -> {
				try {
					gate.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the pool thread can still see it.
					Thread.currentThread().interrupt();
				}
			});
		}
		try {
			return start.call();
		} finally {
			// Opened in finally so the pool is released even when starting the screen throws;
			// otherwise later tests would find those threads still blocked.
			gate.countDown();
		}
	}

	/** A new process for each test: the yellow-page singletons keep the context they first saw. */
	private static void newProcess() throws Exception {
		// Each pair is a class and the exact name of its static field; a renamed field makes
		// getDeclaredField throw NoSuchFieldException and setUp fail.
		Object[][] statics = { { YellowPageInit.class, "sInstance" }, { YPBDLocationManager.class, "sInstance" },
				{ YPSearchUtils.class, "sYPSearchUtils" }, { YPExpressUtils.class, "sYpExpressUtils" },
				{ YellowPageUtils.class, "sYPPicPath" } };
		for (Object[] s : statics) {
			Field field = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
			// Access is forced because the fields are private; the null target passed to set is
			// ignored for static fields.
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Depth-first: each TextView's text followed by '|', so a row with TextViews showing A and
		// B yields "A|B|". EditText is a TextView, so typed text is included too.
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** A tap on a service: the dispatcher's intent, then the screen it names started with it. */
	private Activity dispatch(String method, String id, String name, String paramKey, String paramValue)
			throws Exception {
		Intent next = dispatched(method, id, name, paramKey, paramValue);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		// The captured intent is passed on so its extras reach the screen, with the pool held
		// during setup.
		return startHeld(() -> Robolectric.buildActivity(screen, next).setup().get());
	}

	/** The intent of the screen that a tap on a service starts. */
	private Intent dispatched(String method, String id, String name, String paramKey, String paramValue) {
		// A plain activity acts as sender; Robolectric records what it starts instead of launching
		// it, so the intent can be read back.
		Activity from = Robolectric.setupActivity(Activity.class);
		YPBaseListItem item = new YPBaseListItem();
		item.mMethod = method;
		item.mSystemId = id;
		item.mName = name;
		// At most one parameter can be given; a null key adds none.
		if (paramKey != null) {
			item.addParam(paramKey, paramValue);
		}
		YPEventProcess.eventProcess(from, item);
		// Null when the event started no activity.
		return Shadows.shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void homeGridIsSeededThenRefreshedFromServer() throws Exception {
		// Held so the first server answer waits until the screen has been set up.
		final Activity activity = startHeld(() -> Robolectric.setupActivity(YPMainActivity.class));
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		// "美食" is only in the server's newer home, not in the bundled one
		waitFor(() -> {
			// The list stays empty until seeding or the server fills it; only the first row's grid
			// is searched.
			if (list.getAdapter().getCount() == 0) {
				return false;
			}
			// A null convertView asks the adapter for a new row view on every poll instead of
			// reusing an old one.
			View first = list.getAdapter().getView(0, null, list);
			GridView grid = (GridView) first.findViewById(R.id.sub_item_grid_view);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (texts(grid.getAdapter().getView(i, null, grid)).contains("美食")) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void yellowPageAliasOpensTheHomeTabOfTheMainScreen() throws Exception {
		devicehost.DeviceHost.install();
		Intent intent = new Intent().setComponent(
				new android.content.ComponentName(mContext, "com.lenovo.ideafriend.alias.YellowPageActivity"));
		// the bundled data is seeded before the screen is in its window, then the list shows it
		org.robolectric.android.controller.ActivityController<?> start = Robolectric.buildActivity(
				com.lenovo.ideafriend.base.activity.IdeafriendMainActivity.class, intent)
				.create().start().postCreate(null).resume();
		// Polled while the activity is resumed but not yet visible, so the looper delivers the
		// posted init work before the window is attached.
		waitFor(() -> !YellowPageInit.getInstance(mContext).isIniting());
		Activity activity = (Activity) start.visible().get();
		// The tab is found by the alias's short name; any other fragment type fails the assertion
		// below.
		final android.app.Fragment tab = activity.getFragmentManager().findFragmentByTag(".alias.YellowPageActivity");
		assertTrue(tab instanceof com.lenovo.yellowpage.activities.mainactivity.YPMainFragment);
		waitFor(() -> texts(tab.getView()).contains("生活服务"));
	}

	@Test
	public void mainScreenOpensWhileTheHomeIsNotStoredYet() throws Exception {
		// the seeding is recorded but its home is not stored yet: the tab opens empty, then fills
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putBoolean(YellowPageUtils.SHARED_PREF_KEY_INIT_STATUS, true).commit();
		devicehost.DeviceHost.install();
		Intent intent = new Intent().setComponent(
				new android.content.ComponentName(mContext, "com.lenovo.ideafriend.alias.YellowPageActivity"));
		Activity activity = startHeld(() -> Robolectric.buildActivity(
				com.lenovo.ideafriend.base.activity.IdeafriendMainActivity.class, intent).setup().get());
		final android.app.Fragment tab = activity.getFragmentManager().findFragmentByTag(".alias.YellowPageActivity");
		// Checked at once, before any waitFor runs the looper: with the init flag stored and no
		// home row in the provider, the list starts with zero rows.
		assertEquals(0, ((ListView) tab.getView().findViewById(R.id.listview)).getAdapter().getCount());
		waitFor(() -> texts(tab.getView()).contains("生活服务"));
	}

	@Test
	public void nativeListOpensTheCategoryFromTheServer() throws Exception {
		// the server answers before the list is in its window: the answer is kept all the same
		org.robolectric.android.controller.ActivityController<YPSubListActivity> start = Robolectric.buildActivity(
				YPSubListActivity.class, dispatched("nativeList", "food", "美食", null, null)).create().start();
		final ListView list = (ListView) start.get().findViewById(R.id.listview);
		// Waits while the screen is only created and started, so the rows must be kept until
		// resume.
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Only now resumed and attached; rows already in the adapter must still show the expected
		// names.
		start.resume().visible();
		waitFor(() -> texts(list).contains("肯德基"));
		assertTrue(texts(list).contains("快餐"));
	}

	@Test
	public void searchShowsTheServersRowsForTheCity() throws Exception {
		// Saved before the screen opens so the search can read the city when it starts.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putString(YPGlobalValues.YP_SEARCH_LAST_SELECT_CITY_PREF, "北京").commit();
		Activity activity = Robolectric.setupActivity(YPSearchActivity.class);
		((EditText) activity.findViewById(R.id.et_search)).setText("银行");
		// Runs the search with the text just entered.
		activity.findViewById(R.id.iv_search_btn).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.lv_search);
		waitFor(() -> texts(list).contains("工商银行"));
		String shown = texts(list);
		assertTrue(shown.contains("中国银行"));
		// One bank name must be missing, so the rows shown are filtered rather than every entry.
		assertFalse(shown.contains("建设银行"));
	}

	@Test
	public void cityPickerOpenedBeforeTheSeedShowsTheServersCitiesThenSavesThePick() throws Exception {
		// Opened with no seeding run, so the cities can only come from the server.
		Activity activity = startHeld(() -> Robolectric.setupActivity(
				com.lenovo.yellowpage.activities.search.YPCitySelectActivity.class));
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		waitFor(() -> texts(list).contains("上海"));
		// Stays -1 if no row matches; waitFor above has already seen the name, so the loop is
		// expected to find it.
		int shanghai = -1;
		for (int i = 0; i < list.getAdapter().getCount() && shanghai < 0; i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains("上海")) {
				shanghai = i;
			}
		}
		// A null view is enough here: position and id are both the row's index.
		list.performItemClick(null, shanghai, shanghai);
		// The choice lands in the same preference the search test sets before opening the search
		// screen.
		assertTrue(activity.isFinishing());
		assertEquals("上海", PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(YPGlobalValues.YP_SEARCH_LAST_SELECT_CITY_PREF, null));
	}

	/** Puts the device at a fixed spot and opens the nearby-banks list as the home grid's tile does. */
	private Activity openNearbyBanks() throws Exception {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled first so the simulated fix is reported for an active GPS
		// provider.
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.40);
		here.setLatitude(39.91);
		// Robolectric delivers this fix to registered listeners and keeps it as GPS's last known
		// location.
		Shadows.shadowOf(lm).simulateLocation(here);
		return dispatch("nearby", "bank", "附近银行", "keyword", "银行");
	}

	@Test
	public void nearbyListsWhatIsAroundTheDevice() throws Exception {
		Activity activity = openNearbyBanks();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		waitFor(() -> texts(list).contains("工商银行"));
		assertFalse(texts(list).contains("建设银行"));
	}

	@Test
	public void nearbyLoadMoreTappedTwiceBeforeThePageArrivesLoadsItOnce() throws Exception {
		StringBuilder rows = new StringBuilder("[");
		// 25 rows with ids 5001 to 5025 and names 网点1 to 网点25; row i lies i × 0.001 degrees of
		// latitude from the device.
		for (int i = 1; i <= 25; i++) {
			rows.append(i > 1 ? "," : "").append("{\"id\":\"" + (5000 + i) + "\",\"source\":\"0\",\"name\":\"网点" + i
					+ "\",\"desc\":\"银行\",\"lng\":116.40,\"lat\":" + (39.91 + i * 0.001) + ",\"method\":\"nativeView\"}");
		}
		// Written before the screen opens, so its first request already sees these 25 rows.
		java.nio.file.Files.write(new java.io.File(mServer.dataDir(), "yellowpage/entries.json").toPath(),
				rows.append("]").toString().getBytes("UTF-8"));
		final Activity activity = openNearbyBanks();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		// 20 rows and the load-more row
		waitFor(() -> list.getAdapter().getCount() == 21);
		// Both taps happen while the pool is held, so the first page request cannot finish before
		// the second tap arrives.
		startHeld(() -> {
			// Position 20 is the load-more row, the last of the 21.
			list.performItemClick(null, 20, 20);
			list.performItemClick(null, 20, 20);
			return activity;
		});
		final java.util.concurrent.ThreadPoolExecutor workers = YellowPageUtils.getThreadPoolExecutor();
		// Waits for the count to change and for the pool to be idle with an empty queue, so a
		// second load, had one been queued, would also have run.
		waitFor(() -> list.getAdapter().getCount() != 21 && workers.getActiveCount() == 0 && workers.getQueue().isEmpty());
		// One more looper pass delivers anything the last task posted after the check above.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// 20 plus the remaining five, with the load-more row gone.
		assertEquals(25, list.getAdapter().getCount());
	}

	@Test
	public void expressDetailShowsTrackingStatus() throws Exception {
		// The extras carry a company and number for which the network test also receives a stored
		// tracking record.
		Intent intent = new Intent(mContext, YPExpressDetailActivity.class)
				.putExtra("expressCompany", "shunfeng").putExtra("expressNumber", "123456789012");
		final Activity activity = startHeld(() -> Robolectric.buildActivity(YPExpressDetailActivity.class, intent).setup().get());
		final TextView status = (TextView) activity.findViewById(R.id.tv_status);
		// contentEquals compares the CharSequence the view holds, which need not be a String.
		waitFor(() -> "已签收".contentEquals(status.getText()));
		// Three tracking steps, the same count the network test parses from the stored record.
		assertEquals(3, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void detailShowsTheServersEntryAndStarsIt() throws Exception {
		final Activity activity = dispatch("nativeView", "1001", "麦当劳", null, null);
		waitFor(() -> texts(activity.findViewById(R.id.listview)).contains("4008-517-517"));
		// clickMenuItem returns false if the menu item with id 1 did not handle the click.
		assertTrue(Shadows.shadowOf(activity).clickMenuItem(1));
		// The row is found by the entry's system id; moveToFirst fails the test if starring stored
		// no row.
		android.database.Cursor c = mContext.getContentResolver().query(YellowPageProviderContract.YPEntry.CONTENT_URI,
				new String[] { "starred", "viewed_time" }, "system_id='1001'", null, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		assertTrue(c.getLong(1) > 0);
		c.close();
	}

	@Test
	public void favouritesListTheStarredEntries() throws Exception {
		// A minimal JSON body with starred set to 1, inserted straight into the provider.
		ContentValues values = new ContentValues();
		values.put("source_id", "0");
		values.put("system_id", "1002");
		values.put("content", "{\"id\":\"1002\",\"source\":\"0\",\"name\":\"肯德基\"}");
		values.put("starred", 1);
		mContext.getContentResolver().insert(YellowPageProviderContract.YPEntry.CONTENT_URI, values);
		// the yellow-page tab's action-bar button opens them
		devicehost.DeviceHost.install();
		Intent intent = new Intent().setComponent(
				new android.content.ComponentName(mContext, "com.lenovo.ideafriend.alias.YellowPageActivity"));
		com.lenovo.ideafriend.base.activity.IdeafriendMainActivity main = Robolectric.buildActivity(
				com.lenovo.ideafriend.base.activity.IdeafriendMainActivity.class, intent).setup().get();
		// Button 0 of the main screen's action bar must be shown on the yellow-page tab.
		View button = main.getIdeafriendBaseInterface().getActionBarButton(0);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The click only records the intent; the favourites screen is built from it below.
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(YPMyfavoriteActivity.class.getName(), next.getComponent().getClassName());
		final Activity activity = Robolectric.buildActivity(YPMyfavoriteActivity.class, next).setup().get();
		// Searches every text in the window rather than a single list.
		waitFor(() -> texts(activity.getWindow().getDecorView()).contains("肯德基"));
	}

	@Test
	public void balanceInquiryTextsTheCarrierOfTheSim() throws Exception {
		devicehost.DeviceHost.install();
		com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper.getDefault().init(mContext);
		// the SIM's subscription for SmsManager.getDefault(), which asks no SMS service then
		org.robolectric.util.ReflectionHelpers.setField(android.telephony.SmsManager.getDefault(), "mSubId", devicehost.DeviceHost.SUB_ID);
		Activity from = Robolectric.setupActivity(Activity.class);
		YPBaseListItem item = new YPBaseListItem();
		item.mMethod = "sendSMS";
		YPEventProcess.eventProcess(from, item);
		// one SIM: the inquiry is confirmed, then texted to its carrier (a China Mobile ICCID here)
		android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The cast fails if the latest dialog is not an AlertDialog.
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so work posted by the click completes before the provider is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Reads the first stored message's address and body from the SMS provider.
		android.database.Cursor c = mContext.getContentResolver().query(android.net.Uri.parse("content://sms"),
				new String[] { "address", "body" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("10086", c.getString(0));
		assertEquals("CXYE", c.getString(1));
		c.close();
	}

	@Test
	public void embedWebOpensTheServicePage() throws Exception {
		String url = mServer.baseUrl() + "/yp/page/weather.html";
		Activity activity = dispatch("embedWeb", "weather", "天气", "url", url);
		// The WebView must be the first child of the content view; the cast fails otherwise.
		android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Robolectric's WebView records the URL it was asked to load without fetching it.
		assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void thirdAppOpensTheActivityOfTheNamedApp() throws Exception {
		android.content.ComponentName express = new android.content.ComponentName("com.Kingdee.Express", "com.Kingdee.Express.MainActivity");
		// Registered so resolveActivity can find the named component; without it, target would be
		// null.
		Shadows.shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(express);
		Activity from = Robolectric.setupActivity(Activity.class);
		YPBaseListItem item = new YPBaseListItem();
		item.mMethod = "thirdApp";
		item.addParam("package_name", express.getPackageName());
		item.addParam("package_class", express.getClassName());
		YPEventProcess.eventProcess(from, item);
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		// Resolving shows the intent targets exactly this component.
		android.content.pm.ResolveInfo target = mContext.getPackageManager().resolveActivity(next, 0);
		org.junit.Assert.assertNotNull("the named app's activity is found", target);
		assertEquals(express, target.activityInfo.getComponentName());
	}
}
