package start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import devicehost.DeviceHost;
import devicehost.DevicePackageManager;
import stubserver.StubServer;

/**
 * The program's start (README): boots Robolectric as the host, starts the stub server, installs
 * the device stand-ins, launches the launcher alias (or the alias/activity named by -Dstart) and
 * writes the screen to target/start-&lt;name&gt;.png.
 *
 *   mvn -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false [-Dstart=.alias.PeopleActivity]
 *
 * -Dstart takes an alias or activity short name (".alias.callLogsActivity",
 * ".base.activity.LaunchSpeedHelperActivity") or a full class name. The class name does not match
 * surefire's test patterns, so a plain `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { DeviceAsyncQueryHandler.class, DevicePackageManager.class })
public class StartScreen {

	static final String LAUNCHER = ".alias.DialtactsActivity";

	@Test
	public void start() throws Exception {
		String start = System.getProperty("start", LAUNCHER);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();

		StubServer server = StubServer.start(Integer.getInteger("start.port", 8090),
				new File("target/stubdata"));
		try {
			DeviceHost.install();

			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			String className = start.startsWith(".") ? pkg + start : start;
			intent.setComponent(new ComponentName(pkg, className));
			Activity activity = launch(intent, className);
			// A trampoline (LaunchSpeedHelperActivity) finishes at once after starting the
			// screen it stands for: that screen is the one shown.
			Intent next;
			while (activity.isFinishing()
					&& (next = shadowOf(activity).getNextStartedActivity()) != null
					&& next.getComponent() != null) {
				activity = launch(next, next.getComponent().getClassName());
			}
			// Lets the screen's loads on background threads (and the SIM info rebuild, 200 ms after
			// the card is announced) come back before the screen is drawn: one second of the
			// main looper's time.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			}

			View decor = activity.getWindow().getDecorView();
			File png = new File("target/start-" + start.replaceAll("[^A-Za-z0-9]+", "_")
					.replaceAll("^_", "") + ".png");
			writePng(decor, png);
			System.out.println("start: " + className + " -> " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** Builds the activity an alias points at (its targetActivity), keeping the alias in the intent. */
	static Activity launch(Intent intent, String className) throws Exception {
		String target = className;
		try {
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(intent.getComponent(), 0);
			if (info.targetActivity != null) {
				target = info.targetActivity;
			}
		} catch (Exception e) {
			// not in the manifest: started by class name
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(target).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(target + " (for " + className + ") is not in the build yet;"
					+ " start another activity with -Dstart=<alias or class>", e);
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	static void writePng(View view, File png) throws Exception {
		int width = view.getWidth() > 0 ? view.getWidth() : 720;
		int height = view.getHeight() > 0 ? view.getHeight() : 1280;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		assertNotNull(png.exists() ? png : null);
	}
}
