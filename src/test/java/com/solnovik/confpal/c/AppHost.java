/*
 * Gives each test its own stub event server and points the app's server and geocoding roots at it.
 * launch resets the app's static state and database, then starts the splash activity. runUntil
 * acts as the system: it idles the main looper, builds each activity the app asks to start, and
 * tracks the latest one in current. Tests construct an AppHost, launch it, call runUntil as often
 * as needed and finally stop it, which shuts the server and restores the roots. screenshot and
 * sample are independent static helpers.
 */
package com.solnovik.confpal.c;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.SplashActivity;
import com.solnovik.confpal.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a device, under Robolectric: starts the app's launcher activity against the
 * stub event server on loopback, and launches the activity that each recorded intent names.
 */
public class AppHost {

	public final StubServer server;
	/**
	 * The last activity built by launch or runUntil, which may already be finishing.
	 */
	public Activity current;

	/**
	 * Starts the stub server (dataFile null: the sample conference) and points the app at it, as
	 * ServerSettingActivity does with the root the user types, and the geocoding root at its
	 * stand-in for that service.
	 */
	public AppHost(String dataFile) throws Exception {
		server = new StubServer(dataFile);
		server.start(0);
		// The roots are read after start so they hold the address the server actually listens on.
		Constants.SERVER_ROOT = server.getRoot();
		Constants.GEOCODE_ROOT = server.getRoot();
	}

	/** Starts the launcher activity as a new process on a fresh install does. */
	public Activity launch() throws Exception {
		// The database is closed before it is deleted. The splash stage, the running-activity
		// list, the conference and the user are static, so they are cleared to keep state from
		// leaking in from an earlier test.
		Configuration.closeDb();
		RuntimeEnvironment.getApplication().deleteDatabase(Constants.DB_NAME);
		Field stage = SplashActivity.class.getDeclaredField("loadingStage");
		stage.setAccessible(true);
		stage.setInt(null, 0);
		Field running = BaseActivity.class.getDeclaredField("runningActivities");
		running.setAccessible(true);
		((List<?>) running.get(null)).clear();
		BaseActivity.conference = null;
		BaseActivity.user = null;
		current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return current;
	}

	/**
	 * Runs the main looper and starts each activity that the app asks for, until one of the given
	 * class is shown; null when none is within the time.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T runUntil(Class<T> wanted, long millis) throws Exception {
		// Wall-clock deadline; the looper is idled on each pass.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents without a component cannot be mapped to a class and are skipped.
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				// An activity that finishes itself in onCreate is not resumed, as on a device.
				ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, next).create();
				if (!started.get().isFinishing()) {
					started.start().postCreate(null).resume().visible();
				}
				current = started.get();
			}
			// An activity of the wanted class is returned only while it is not finishing. One that
			// finished in onCreate stays current but is never returned.
			if (wanted.isInstance(current) && !current.isFinishing()) {
				return (T) current;
			}
			// Sleeps only when nothing was started, giving background threads time to post; after
			// a start it loops at once.
			if (next == null) {
				Thread.sleep(100);
			}
		}
		return null;
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Exact 480×800 measurement and layout give the view tree a size even though no real
		// screen holds it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(path);
		// The path must have a parent directory, which is created if missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A change to the sample data. */
	public interface Change {
		void apply(JSONObject data) throws Exception;
	}

	/** The sample data with a change, in a temporary file, for a server of its own. */
	public static String sample(Change change) throws Exception {
		// The path is relative to the working directory of the test run.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/sample-conference.json")), StandardCharsets.UTF_8));
		change.apply(data);
		// The returned path is meant for new AppHost(dataFile).
		File file = File.createTempFile("sample", ".json");
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	public void stop() {
		server.stop();
		Configuration.closeDb();
		// Both roots go back to their initial values so code after this host doesn't reach the
		// stopped server.
		Constants.SERVER_ROOT = Constants.INIT_SERVER_ROOT;
		Constants.GEOCODE_ROOT = Constants.INIT_GEOCODE_ROOT;
	}
}
