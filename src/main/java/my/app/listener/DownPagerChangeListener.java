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
    public void onPageScrollStateChanged(int arg0)
    {

    }
    
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
        Message msg = Message.obtain();
        // page scrolled
        msg.what = 213;
        msg.arg1 = arg0;
        msg.obj = arg1;
        activity.downBoxHandler.sendMessage(msg);
    }
    
    @Override
    public void onPageSelected(int arg0)
    {    
        Message msg = Message.obtain();
        msg.arg1 = arg0;
        // page selected
        msg.what = 214;
        activity.downBoxHandler.sendMessage(msg);
    }
}
