// Plain stand-in for the ad network's AdManager: it shows no ads; every method does nothing.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;

public final class AdManager {

	private AdManager() {
	}

	/** Does nothing (the real SDK bound its ad views to the activity and handler). */
	public static void attach(Activity activity, Handler handler) {
	}

	/** Does nothing; the container is left empty. */
	public static void showAd(Context context, LinearLayout container) {
	}

	/** Does nothing; the container is left empty. */
	public static void loadAd(Context context, LinearLayout container) {
	}

	/** Does nothing. */
	public static void updateView() {
	}
}
