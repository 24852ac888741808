/*
 * Shows the videos held by the hosting VideoDetailActivity as rows with a thumbnail, duration,
 * title and view count. For checked videos whose URL passes the app's filter, the extract button
 * builds a new selection dialog whose confirm downloads the chosen item. It then runs VideoApi on
 * the URL and posts the results to that dialog as message 710. Tapping a title or thumbnail sets
 * the activity's current video and reloads its related videos.
 */
package unnamed;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import my.app.activity.VideoDetailActivity;

import net.tsz.afinal.FinalBitmap;

public final class VideoGridAdapter extends BaseAdapter {
	Context context = null;
	private VideoDetailActivity activity = null;
	private LayoutInflater inflater = null;
	private FinalBitmap imageLoader = null;
	private String viewsLabel = "views";
	/**
	 * Holds the dialog from the latest extract tap; each tap replaces it, and that tap's callbacks
	 * read it.
	 */
	SelectItemDialog.Builder dialog = null;

	public VideoGridAdapter(Context context) {
		this.context = context;
		// The cast throws ClassCastException unless the context is a VideoDetailActivity.
		this.activity = (VideoDetailActivity) context;
		this.inflater = LayoutInflater.from(context);
		viewsLabel = context.getResources().getString(ResIds.viewsLabelText);
		imageLoader = FinalBitmap.create(context);
		imageLoader.configDiskCachePath(DownloadSettings.instance.cacheFilePath);
	}

	@Override
	public int getCount() {
		// The count follows activity.videos as it is at call time.
		return activity.videos.size();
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
		final VideoViewHolder holder;
		if (convertView == null) {
			holder = new VideoViewHolder();
			convertView = inflater.inflate(ResIds.videoItemLayout, null);
			holder.thumbView = (ImageView) convertView.findViewById(ResIds.thumbImage);
			holder.durationView = (TextView) convertView.findViewById(ResIds.durationText);
			holder.titleView = (TextView) convertView
					.findViewById(ResIds.videoTitleText);
			holder.viewsView = (TextView) convertView.findViewById(ResIds.viewsText);
			holder.extractButton = (ImageButton) convertView
					.findViewById(ResIds.extractButton);
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		final VideoInfo video = activity.videos.get(position);
		imageLoader.display(holder.thumbView, video.getImageUrl());
		holder.durationView.setText(video.getDuration());
		holder.titleView.setText(video.getTitle());
		holder.viewsView.setText(video.getViewCount() + " " + viewsLabel);
		if (video.isChecked() && AppRegistry.urlFilter.matches(video.getUrl())) {
			holder.extractButton.setVisibility(View.VISIBLE);
			holder.extractButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only dismisses the dialog; confirm calls downloadSelected on it.
					dialog = new SelectItemDialog.Builder(context);
					dialog
							.setListener(new SelectItemDialog.ItemSelectListener() {
								@Override
								public void onCancel() {
									dialog.dismissDialog();
								}

								@Override
								public void onConfirm() {
									dialog.downloadSelected();
								}
							});
					dialog.build().show();
					// Only the first of the two parameter slots is filled, with the video URL.
					Object[] params = new Object[2];
					params[0] = video.getUrl();
					VideoApi videoApi = new VideoApi(context,
							new VideoApi.ResultCallback() {
								@Override
								public void onSuccess(List result,
										Object obj) {
									// The result list is delivered as the object of message 710
									// through the dialog's handler.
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
			// Hiding the button also resets a recycled row that had it showing.
			holder.extractButton.setVisibility(View.GONE);
		}

		VideoItemClickListener clickListener = new VideoItemClickListener(video);	
		holder.titleView.setOnClickListener(clickListener);
		holder.thumbView.setOnClickListener(clickListener);
		return convertView;
	}

	final class VideoViewHolder {
		public ImageView thumbView;
		public TextView durationView, titleView, viewsView;
		public ImageButton extractButton;
	}

	final class VideoItemClickListener implements View.OnClickListener {
		private VideoInfo video=null;

		public VideoItemClickListener(VideoInfo video) {
			this.video = video;
		}

		@Override
		public void onClick(View v) {
			// Makes the tapped video the activity's current one before related videos are reloaded
			// for it.
			activity.video = video;
			activity.loadRelatedVideos();
		}
	}
}
