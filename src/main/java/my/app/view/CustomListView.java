/*
 * A ListView that always carries an empty LinearLayout as its first header, and that measures
 * itself tall enough to show every row.
 */
package my.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class CustomListView extends ListView {
	public LinearLayout headerLayout;

	public CustomListView(Context context) {
		super(context);
		
		initHeader(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initHeader(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initHeader(context);
	}

	private void initHeader(Context context) {
		headerLayout = new LinearLayout(context);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		headerLayout.setLayoutParams(layoutParams);

		// The header is added in every constructor, so list position 0 is this header. Positions
		// passed to item callbacks are therefore one higher than the adapter's positions.
		this.addHeaderView(headerLayout);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST height lets the list take the total height of its rows instead of
		// the space its parent offers. As a result, it does not scroll on its own.
		int expandSpec = MeasureSpec.makeMeasureSpec(0x1fffffff, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
