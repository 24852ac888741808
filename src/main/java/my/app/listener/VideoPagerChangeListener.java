/*
 * Forwards ViewPager events to MainActivity's mainHandler using the same codes, 213 for scrolling
 * and 214 for selection. When a page after the first is selected, it also tells that page's
 * fragment to load its videos.
 */
package my.app.listener;

import android.os.Message;
import android.support.v4.view.ViewPager;

import my.app.activity.MainActivity;
import my.app.activity.VideoListFragment;

public class VideoPagerChangeListener implements ViewPager.OnPageChangeListener {
	private MainActivity activity;

	public VideoPagerChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Message msg = Message.obtain();
		// page scrolled
		msg.what = 213;
		msg.arg1 = position;
		msg.obj = positionOffset;

		activity.mainHandler.sendMessage(msg);
	}

	public void onPageSelected(int pos) {
		// Page 0 is excluded, and every later entry of mainFragList must be a VideoListFragment or
		// the cast fails. Loading starts before the selection message is sent.
		if (pos > 0) {
			((VideoListFragment) activity.mainFragList.get(pos)).loadVideos();
		}

		Message msg = Message.obtain();
		msg.arg1 = pos;
		// page selected
		msg.what = 214;
		activity.mainHandler.sendMessage(msg);
	}

}
