/*
 * Supplies one title view per entry in the activity's navs list to the indicator scroll view.
 * Tapping a title moves the activity's pager to that position with animation and marks the same
 * index as selected in the nav scroll view, keeping the two in step.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import my.app.activity.DownBoxActivity;
import my.app.view.IndicatorScrollView;

public final class NavAdapter implements IndicatorScrollView.Adapter {
	DownBoxActivity activity = null;
	private LayoutInflater inflater = null;

	public NavAdapter( DownBoxActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return activity.navs.size();
	}

	@Override
	public View getView(final int position, View convertView) {
		// A fresh view is inflated on every call; the passed convertView is overwritten, and the
		// holder set as the tag is never read back here.
		convertView = inflater.inflate(ResIds.navItemLayout, null);
		NavViewHolder holder = new NavViewHolder();
		holder.titleView = (TextView) convertView
				.findViewById(ResIds.titleText);
		convertView.setTag(holder);
		String nav = activity.navs.get(position);
		holder.titleView.setText(nav);
		holder.titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.downPager.setCurrentItem(position,true);
				activity.navSv.selectItem(position);
			}

		});
		return convertView;
	}

	final class NavViewHolder {
		public TextView titleView;
	}

}
