/*
 * Builds a horizontal tab strip whose underline indicator tracks the selected item. setAdapter
 * locates the indicator TextView and the LinearLayout container among this view's children. It
 * then fills the container with one view per adapter position and records each item's measured
 * width. setIndicator and scrollToItem place the indicator by summing the widths of the items
 * before the target and using that as a left margin. curIndex holds the selected position shared
 * by setIndicator, setActiveItem and selectItem. setAdapter must run first, because the other
 * methods read widths, params and container.
 */
package my.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ResIds;

public class IndicatorScrollView extends HorizontalScrollView {
	private Context context;
	private TextView indicator; 
	private LinearLayout container;
	private int[] widths;
	/**
	 * Display width in pixels, read once in the constructor; scrollToItem uses it to center the
	 * target item.
	 */
	private int screenWidth;
	private Adapter adapter;
	public int curIndex=0;
	public void setCurIndex(int i){
		curIndex=i;
	}
	public IndicatorScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();//和屏幕相关性
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth= outMetrics.widthPixels;
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	public static interface Adapter{
		public View getView(int i,View v);
		public int getCount();
	}
	private LinearLayout.LayoutParams params;
	public void setAdapter(Adapter adapter) {
		this.adapter=adapter;
		indicator = (TextView) findViewById(ResIds.indicator);
		container = (LinearLayout) findViewById(ResIds.container);
		// The first item is added and measured before the indicator's layout params are read;
		// addItems later removes it with removeAllViews.
		View tView = adapter.getView(0, null);
		container.addView(tView);
		measureView(tView);
		params= (LinearLayout.LayoutParams) indicator.getLayoutParams();
		addItems();
		// With the default curIndex of 0, item 0 is passed as both the active and the inactive
		// index, so it ends up in the active color.
		setIndicator(curIndex);
	}
	// Rebuilds the items from the adapter and records each item's measured width
	public final void addItems() {
		container.removeAllViews();
		int count = adapter.getCount();
		// Index i here matches child i of the container, which the margin sums rely on.
		widths = new int[count];
		for (int i = 0; i < count; i++) {
			View view = adapter.getView(i, null);
			container.addView(view);
			widths[i] = measureView(view)[0];
		}
	}
	public void setIndicator(int index) {
		int distance = 0;
		// With widths {100, 80, 120} and index 2, distance is 180, the margin becomes 198 and the
		// indicator width becomes 95.
		for (int i=0;i<index;i++) { distance+=widths[i]; }//整个给偏移了
		// Scales x from 0.7 to full size while pivoting on the indicator's right edge, so it grows
		// leftward over 400 ms.
		Animation animation = new ScaleAnimation(0.7f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
		animation.setDuration(400);
		params.width = widths[index]-25;
		params.setMargins(distance+18,0,0,0);
		indicator.setLayoutParams(params);
		indicator.setAnimation(animation);
		// Must run before curIndex is overwritten, so the previous item loses the active color.
		setActiveItem(index,curIndex);
		curIndex=index;
	}
	public void setActiveItem(int activeIndex,int deactiveIndex) {
		TextView tv;
		tv=(TextView) container.getChildAt(deactiveIndex).findViewById(ResIds.itemTitle);
		tv.setTextColor(getResources().getColor(ResIds.colorInactive));
		tv=((TextView)container.getChildAt(activeIndex).findViewById(ResIds.itemTitle));
		tv.setTextColor(getResources().getColor(ResIds.colorActive));
	}
	// Moves the indicator by a fraction of the item's width and centers the item on screen
	public final void scrollToItem(float offset,int index) {
		int distance = 0;
		for (int i=0;i<index;i++) { distance+=widths[i]; }
		params.width = widths[index]-25;
		// offset is a fraction of the current item's width; with widths {100, 80} and index 1,
		// offset 0.5 gives 100 + 17 + 40 = 157.
		distance = distance+17+(int) (offset * widths[index]);
		params.setMargins(distance,0,0,0);
		indicator.setLayoutParams(params);
		// Subtracting half the free screen space keeps the indicator's item centered; with a
		// screen width of 1080 and an item width of 80, the target is 157 - 500.
		scrollTo(distance-(screenWidth-widths[index])/2, 0);
	}
	public final void selectItem(int index){
		TextView itemText;
		Resources resources=context.getResources();
		itemText=(TextView) ((ViewGroup) adapter.getView(index, null)).getChildAt(0);
		itemText.setTextColor(resources.getColor(ResIds.colorActive));
		itemText=(TextView) ((ViewGroup) adapter.getView(curIndex, null)).getChildAt(0);
		itemText.setTextColor(resources.getColor(ResIds.colorNormal));
		setIndicator(index);
	}
	/**
	 * Returns {width, height} measured with no size constraint; if measuring throws, both stay 0.
	 */
	private static int[] measureView(View v) {
		int ret[] = new int[2];
		try {
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			v.measure(w, h);
			int height = v.getMeasuredHeight();
			int width = v.getMeasuredWidth();
			ret[0] = width;
			ret[1] = height;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
