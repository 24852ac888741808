/*
 * Turns ViewPager page events into messages on DownBoxActivity's downBoxHandler. Code 213 carries
 * scrolling with the page index and offset, and code 214 carries a newly selected page.
 * Scroll-state changes are ignored.
 */
package my.app.listener;

import android.os.Message;
import android.support.v4.view.ViewPager;

import my.app.activity.DownBoxActivity;

public class DownPagerChangeListener implements ViewPager.OnPageChangeListener
{
    private DownBoxActivity activity;
    
    public DownPagerChangeListener(DownBoxActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Message.obtain takes a message from the shared pool instead of allocating one for every
        // scroll frame.
        Message msg = Message.obtain();
        // page scrolled
        msg.what = 213;
        msg.arg1 = position;
        // The float offset runs from 0 up to 1 toward the next page. It is boxed into obj because
        // a Message has only int arguments.
        msg.obj = positionOffset;
        activity.downBoxHandler.sendMessage(msg);
    }
    
    @Override
    public void onPageSelected(int position)
    {    
        Message msg = Message.obtain();
        msg.arg1 = position;
        // page selected
        msg.what = 214;
        activity.downBoxHandler.sendMessage(msg);
    }
}
