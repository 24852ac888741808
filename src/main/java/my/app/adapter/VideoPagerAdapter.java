/*
 * Backs a ViewPager with a caller-supplied list of fragments: each page index maps directly to a
 * list index, and the count is the list size.
 */
package my.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class VideoPagerAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragments = null;

	public VideoPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);

		this.fragments = fragments;
	}

	/**
	 * An index outside the list throws IndexOutOfBoundsException from the list.
	 */
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	public int getCount() {
		return fragments.size();
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}
}
