package my.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.android.controller.ActivityController;

import stubs.StandInServer;

/** Starts the stand-in servers and waits for the app's background work, idling the main looper. */
public final class StandIns {
	public static final String HOST = "127.0.0.1:" + StandInServer.DEFAULT_PORT;

	public static void start() {
		StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	/** Turns the device to landscape; true when the screen is kept, not re-created. */
	public static boolean keptWhenTurned(ActivityController<?> screen) {
		// The same instance afterwards means the activity dealt with the change itself.
		Activity before = screen.get();
		Configuration turned = new Configuration(before.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		screen.configurationChange(turned);
		return screen.get() == before;
	}

	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// After 20 seconds the test fails rather than hanging.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Results of background work are posted to the main looper, so it is run before each
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			// Gives background threads time to make progress between checks.
			Thread.sleep(20);
		}
		fail("timed out waiting for the app");
	}
}
