package my.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import my.app.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tvd.App;
import unnamed.AppRegistry;
import unnamed.ResIds;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	@Test
	public void appStartsAndMainScreenShowsAllTab() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		StandIns.idleUntil(() -> !AppRegistry.urlFilter.patterns.isEmpty());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout tabs = (LinearLayout) activity.channelsSv.findViewById(ResIds.container);
		TextView first = (TextView) tabs.getChildAt(0).findViewById(ResIds.itemTitle);
		assertEquals("All", first.getText().toString());
	}
}
