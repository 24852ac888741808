package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import my.app.activity.MainActivity;
import my.app.view.IndicatorScrollView;

/**
 * Feeds the category names to the main screen's tab strip; a tap moves the pager and the
 * indicator to the same position.
 */
public final class ChannelNavAdapter implements IndicatorScrollView.Adapter {
	MainActivity activity = null;
	private LayoutInflater inflater = null;

	public ChannelNavAdapter(MainActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return activity.vchannels.size();
	}

	@Override
	public View getView(final int position, View convertView) {
		// A new row is inflated on every call; convertView is never reused.
		convertView = inflater.inflate(ResIds.channelItemLayout, null);
		TextView titleView = (TextView) convertView.findViewById(ResIds.itemTitle);
		titleView.setText(activity.vchannels.get(position).getName());
		// position is final, so each row's listener keeps its own index.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pager and the strip are moved together so both show the same category.
				activity.videoPager.setCurrentItem(position, true);
				activity.channelsSv.selectItem(position);
			}
		});
		return convertView;
	}
}
