/*
 * A horizontal strip of navigation items from NavAdapter, with each item given an equal share of
 * the screen width. A TextView underline (indicator_text) is moved under the selected item by
 * changing its left margin. setAdapter must run first, because it builds the items, records their
 * widths and finds the indicator views that setIndicator, updateIndicatorOffset and selectItem
 * use. curIndex remembers the highlighted item between selectItem calls.
 */
package my.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.NavAdapter;
import unnamed.ResIds;

public class IndicatorFixScrollView extends HorizontalScrollView {
	private NavAdapter adapter;

	private LinearLayout indicatorContainer;
	private int screenWidth;

	private int[] itemWidths;

	private TextView indicatorText;

	private LinearLayout.LayoutParams indicatorParams;

	private int curIndex = 0;
	private Context context;
	private boolean enabled = false;

	public IndicatorFixScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		// Read once, at construction; all item widths are derived from it.
		this.screenWidth = outMetrics.widthPixels;
		
		this.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent me) {

				// Returning false leaves every touch to the normal scrolling behaviour.
				return false;
			}
		});
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setAdapter(NavAdapter adapter) {
		this.adapter = adapter;

		indicatorText = (TextView) findViewById(ResIds.indicator_text);
		indicatorContainer = (LinearLayout) findViewById(ResIds.indicator_container);
		// Building starts from an empty container, so calling setAdapter again replaces the
		// earlier items.
		indicatorContainer.removeAllViews();

		int itemNum = adapter.getCount();
		itemWidths = new int[itemNum];
		// Integer division: 1080 px over 4 items gives 270 each, and over 7 items gives 154,
		// leaving 2 px unused. An adapter with no items throws ArithmeticException here.
		int itemWidth = this.screenWidth / itemNum;

		for (int i = 0; i < itemNum; i++) {
			View itemView = adapter.getView(i, null);
			indicatorContainer.addView(itemView);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView
					.getLayoutParams();
			
			layoutParams.width = itemWidth;
			itemWidths[i] = itemWidth;
			itemView.setLayoutParams(layoutParams);
		}

		indicatorParams = (LinearLayout.LayoutParams) indicatorText
				.getLayoutParams();

		// Places the indicator at curIndex, which is 0 unless setCurIndex ran earlier.
		this.setIndicator(this.curIndex);
	}

	public void setIndicator(int selectIndex) {
		int offset = 0;

		for (int i = 0; i < selectIndex; i++) {
			offset += this.itemWidths[i];
		}

		// With widths of 270 and selectIndex 2, offset is 540, the indicator width is 246 and the
		// left margin is 555.
		indicatorParams.width = itemWidths[selectIndex] - 8 * 3;
		indicatorParams.setMargins(offset + 15, 0, 0, 0);
		indicatorText.setLayoutParams(indicatorParams);
	}

	public final void updateIndicatorOffset(float offset, int index) {
		int distance = 0;

		for (int i = 0; i < index; i++) {
			distance += itemWidths[i];
		}

		indicatorParams.width = itemWidths[index] - 8 * 3;

		// offset is the fraction of the way toward the next item. With 270 px items, index 1 and
		// offset 0.5, the margin is 270 + 15 + 135 = 420.
		int offsetReal = (int) (itemWidths[index] * offset);

		indicatorParams.setMargins(distance + 15 + offsetReal, 0, 0, 0);
		indicatorText.setLayoutParams(indicatorParams);
	}

	final public void selectItem(int pos) {
		Resources res = this.context.getResources();

		// Expects the adapter's view for each position to have a TextView as its first child. The
		// previous item is recolored after the new one, so selecting curIndex again leaves the
		// normal color applied last.
		TextView selectedText = (TextView) ((ViewGroup) adapter.getView(pos, null)).getChildAt(0);
		selectedText.setTextColor(res.getColor(ResIds.color_selected));

		TextView previousText = (TextView) ((ViewGroup) adapter.getView(curIndex, null)).getChildAt(0);
		previousText.setTextColor(res.getColor(ResIds.color_normal));
		
		curIndex = pos;
		
		setIndicator(curIndex);
	}

	/**
	 * Only stores the index; the indicator moves on the next setAdapter or setIndicator call.
	 */
	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
	}
}
