/*
 * Pages a ViewPager through a caller-supplied list of fragments. FragmentStatePagerAdapter keeps
 * only nearby fragments alive and saves the state of the others.
 */
package my.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class DownPagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * The list is held by reference, not copied, so the count follows the caller's list. After
     * changing the list, the caller must call notifyDataSetChanged.
     */
    private List<Fragment> fragments = null;
  
    public DownPagerAdapter(FragmentManager fm, List<Fragment> fragments)
    {
        super(fm);
        this.fragments = fragments;
    }
    
    @Override  
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }
    
    @Override  
    public int getCount()
    {
        return fragments.size();
    }
    
    @Override
    public void finishUpdate(ViewGroup container) {
    	super.finishUpdate(container);
    }
}
