// Plain stand-in for the ad network's SDK initializer: it shows no ads; init does nothing.
package unnamed;

import android.content.Context;

public final class SdkInitializer {

	private SdkInitializer() {
	}

	/** Does nothing (the real SDK registered the app id here). */
	public static void init(Context context, String appId, boolean debug) {
	}
}
