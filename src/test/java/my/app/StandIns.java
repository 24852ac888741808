package my.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubs.StandInServer;

/** Starts the stand-in servers and waits for the app's background work, idling the main looper. */
public final class StandIns {
	public static final String HOST = "127.0.0.1:" + StandInServer.DEFAULT_PORT;

	public static void start() {
		StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for the app");
	}
}
