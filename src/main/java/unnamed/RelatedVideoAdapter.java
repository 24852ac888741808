/*
 * Shows a caller-supplied list of videos as rows with a thumbnail, duration, title and a view
 * count followed by a localised label. Videos that are checked and whose URL matches the app's URL
 * filter get an extract button. It shows the shared selection dialog and runs VideoApi extraction
 * on the video's URL; results go to the dialog's handler as message 710, and errors close the
 * dialog with a toast. Tapping the title or thumbnail opens VideoDetailActivity with the video as
 * an extra.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import my.app.activity.VideoDetailActivity;

import net.tsz.afinal.FinalBitmap;

public final class RelatedVideoAdapter extends BaseAdapter {
	Context context = null;
	private ArrayList<VideoInfo> videos;
	private LayoutInflater inflater = null;
	private FinalBitmap imageLoader = null;
	/**
	 * Replaced in the constructor by the localised resource string.
	 */
	private String viewsLabel = "views";
	/**
	 * Supplied by the caller and shared by every row, so each extract tap builds and shows this
	 * same builder.
	 */
	SelectItemDialog.Builder dialog;

	public RelatedVideoAdapter(Context context, ArrayList<VideoInfo> videos, SelectItemDialog.Builder dialog) {
		this.context = context;
		this.videos = videos;
		this.dialog = dialog;
		this.inflater = LayoutInflater.from(context);
		viewsLabel = context.getResources().getString(ResIds.viewsLabelText);
		imageLoader = FinalBitmap.create(context);
		imageLoader.configDiskCachePath(DownloadSettings.instance.cacheFilePath);
	}

	@Override
	public int getCount() {
		return videos.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RelatedVideoViewHolder holder;
		if (convertView == null) {
			holder = new RelatedVideoViewHolder();
			convertView = inflater
					.inflate(ResIds.videoItemLayout, null);
			holder.thumbView = (ImageView) convertView.findViewById(ResIds.thumbImage);
			holder.durationView = (TextView) convertView.findViewById(ResIds.durationText);
			holder.titleView = (TextView) convertView
					.findViewById(ResIds.videoTitleText);
			holder.viewsView = (TextView) convertView.findViewById(ResIds.viewsText);
			holder.extractButton = (ImageButton) convertView
					.findViewById(ResIds.extractButton);
			convertView.setTag(holder);
		} else {
			holder = (RelatedVideoViewHolder) convertView.getTag();
		}
		final VideoInfo video = videos.get(position);
		imageLoader.display(holder.thumbView, video.getImageUrl());
		holder.durationView.setText(video.getDuration());
		holder.titleView.setText(video.getTitle());
		holder.viewsView.setText(video.getViewCount() + " " + viewsLabel);
		// Both conditions are needed for the button. Hiding it otherwise also resets a recycled
		// row that had it showing.
		if (video.isChecked() && AppRegistry.urlFilter.matches(video.getUrl())) {
			holder.extractButton.setVisibility(View.VISIBLE);
			holder.extractButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.build().show();
					// Only the first of the two parameter slots is filled, with the video URL.
					Object[] params = new Object[2];
					params[0] = video.getUrl();
					VideoApi videoApi = new VideoApi(context,
							new VideoApi.ResultCallback() {
								@Override
								public void onSuccess(List result,
										Object obj) {
									// The result list reaches the dialog as the message object of
									// message 710, through its handler, rather than being handed
									// over directly from the callback.
									Message message = new Message();
									message.obj = result;
									message.what = 710;
									dialog.handler.sendMessage(message);
								}

								@Override
								public void onError(int error) {
									// The error code is not used; every failure shows the same
									// extraction-error text.
									String errorMsg = context.getResources().getString(ResIds.extractErrorText);
									dialog.dismissDialog();
									Toast.makeText(context, errorMsg,
											Toast.LENGTH_SHORT).show();
								}
							}, params);
					videoApi.extractVideo();
				}
			});
		} else {
			holder.extractButton.setVisibility(View.GONE);
		}
		// A new listener on each bind keeps a recycled row pointed at the video now at its
		// position.
		RelatedVideoClickListener clickListener = new RelatedVideoClickListener(video);	
		holder.titleView.setOnClickListener(clickListener);
		holder.thumbView.setOnClickListener(clickListener);
		return convertView;
	}

	final class RelatedVideoViewHolder {
		public ImageView thumbView;
		public TextView durationView, titleView, viewsView;
		public ImageButton extractButton;
	}

	final class RelatedVideoClickListener implements View.OnClickListener {
		private VideoInfo video;

		public RelatedVideoClickListener(VideoInfo video) {
			this.video = video;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,VideoDetailActivity.class);
			intent.putExtra("video", video);
		    context.startActivity(intent);
		}
	}
}
