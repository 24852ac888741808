package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import my.app.activity.VideoSiteFragment;
import my.app.activity.WebActivity;

import net.tsz.afinal.FinalBitmap;

public final class VideoSiteAdapter extends BaseAdapter {
	Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Supplies the sites list and starts the activities opened from a tile.
	 */
	VideoSiteFragment fragment = null;
	private FinalBitmap imageLoader = null;

	public VideoSiteAdapter(Context context, VideoSiteFragment fragment) {
		this.fragment = fragment;
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = FinalBitmap.create(context);
		imageLoader.configDiskCachePath(DownloadSettings.instance.cacheFilePath);
	}

	@Override
	public int getCount() {
		return fragment.sites.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		VideoSiteViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(ResIds.siteItemLayout,
					null);
			holder = new VideoSiteViewHolder();
			holder.backgroundLayout = (LinearLayout) convertView
					.findViewById(ResIds.siteLayout);
			holder.iconView = (ImageView) convertView.findViewById(ResIds.siteIcon);
			holder.labelView = (TextView) convertView.findViewById(ResIds.siteNameText);
			convertView.setTag(holder);
		} else {
			holder = (VideoSiteViewHolder) convertView.getTag();
		}
		// An invalid colour string from Color.parseColor throws; the catch leaves that row bound
		// but for its colours.
		try {
			// The catch also covers the list lookup and the listener setup, not only the colour
			// parsing.
			final Channel channel = fragment.sites.get(position);
			// SiteTask stores the icon URL in name and the site label in id.
			imageLoader.display(holder.iconView, channel.getName());
			holder.labelView.setText(channel.getId());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = channel.getImageUrl();
					if (url != null && url.startsWith(("market://"))) {
						try {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							// Started through the fragment; if no app handles the market URI, the
							// exception is caught and a toast is shown.
							fragment.startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(context, "No Market App", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					} else {
						Intent intent = new Intent(context,WebActivity.class);
						intent.putExtra("url", "http://" + url);
						// Request code 130 sends the result back to the fragment.
						fragment.startActivityForResult(intent,130);
					}
				}

			});
			// If the background string fails, the text colour is not applied either, and a
			// recycled tile keeps the colours of its previous channel.
			holder.backgroundLayout.setBackgroundColor(Color.parseColor(channel
					.getBackgroundColor()));
			holder.labelView.setTextColor(Color.parseColor(channel.getTextColor()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	final class VideoSiteViewHolder {
		public LinearLayout backgroundLayout;
		public ImageView iconView;
		public TextView labelView;
	}

}
