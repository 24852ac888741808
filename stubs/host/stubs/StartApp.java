package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import my.app.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ResIds;

/**
 * The start: stands in for the Android device that hosts the app. Robolectric creates tvd.App
 * from the manifest and starts the launcher MainActivity against the stand-in servers, then this
 * prints what the main screen shows and writes target/screen.png. It is not a test (surefire's
 * default run leaves it out); README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@BeforeClass
	public static void startServers() {
		StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@Test
	public void start() throws Exception {
		// The analytics setting points the collector at the stand-in.
		RuntimeEnvironment.getApplication().getSharedPreferences("dc.tvd-app.preferences", Context.MODE_PRIVATE)
				.edit().putString("DC_CURRENT_HOST", "127.0.0.1:" + StandInServer.DEFAULT_PORT).commit();
		// The native graphics set up their JNI state on first decode; doing one here keeps the image
		// loader's threads from racing to set it up (seen to abort the run).
		File warm = File.createTempFile("warm", ".png");
		try (FileOutputStream out = new FileOutputStream(warm)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BitmapFactory.decodeFile(warm.getPath());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) activity.findViewById(ResIds.container);
		GridView sites = (GridView) activity.findViewById(ResIds.site_grid);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && (tabs.getChildCount() < 2 || !iconsShown(sites))) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		StringBuilder text = new StringBuilder("Tabs:");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			text.append(" [").append(((TextView) tabs.getChildAt(i).findViewById(ResIds.itemTitle)).getText()).append("]");
		}
		text.append("\nSites:");
		for (int i = 0; i < sites.getChildCount(); i++) {
			text.append(" [").append(((TextView) sites.getChildAt(i).findViewById(ResIds.siteNameText)).getText()).append("]");
		}
		System.out.println(text);

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}

	/** Sites are listed and each shows its icon. */
	private static boolean iconsShown(GridView sites) {
		for (int i = 0; i < sites.getChildCount(); i++) {
			if (((ImageView) sites.getChildAt(i).findViewById(ResIds.siteIcon)).getDrawable() == null) return false;
		}
		return sites.getChildCount() > 0;
	}
}
