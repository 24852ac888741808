package my.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * List with a header like CustomListView's: a pull down while the first row shows asks for a
 * refresh, and reaching the last row asks for more; stopRefresh and stopLoadMore allow the next
 * request.
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {
	public static interface OnPullListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public LinearLayout headerLayout;
	private OnPullListener listener;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	// Row count when more was last asked for, so a list that did not change does not ask again.
	private int loadedCount = 0;
	private float downY;
	private int pullDistance;

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerLayout = new LinearLayout(context);
		headerLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		addHeaderView(headerLayout);
		// Example: 60 dp at density 2.0 is 120 px.
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnPullListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loadingMore = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The pull is measured from the down point to the up point. The event still goes to
			// super, so the list scrolls as usual.
			if (listener != null && !refreshing && getFirstVisiblePosition() == 0
					&& event.getY() - downY > pullDistance) {
				refreshing = true;
				listener.onRefresh();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header counts in totalItemCount, so a list with only the header has 0 rows and asks
		// for nothing.
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// No load more while a refresh runs. After stopLoadMore, it asks again only once the row
		// count has changed.
		if (listener != null && !loadingMore && !refreshing && rows > 0 && totalItemCount != loadedCount
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadingMore = true;
			loadedCount = totalItemCount;
			listener.onLoadMore();
		}
	}
}
