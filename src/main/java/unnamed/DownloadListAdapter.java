/*
 * Binds each download task in the fragment's task list to a row with a thumbnail, the file name
 * and a status line. The action button's background shows whether the task is finished,
 * downloading or paused. Tapping it opens a finished file through a content URI, or pauses or
 * resumes the task through the shared DownloadManager. The delete button asks for confirmation,
 * then pauses the task, removes its files and database record, and drops it from both the
 * fragment's list and the manager. After each change to a task, message 711 is sent to the
 * fragment's handler.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import my.app.activity.DownListFragment;
import my.app.bean.TaskDown;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

/**
 * 下载列表adapter
 */
public final class DownloadListAdapter extends BaseAdapter {
	/**
	 * Used for dialogs, resources, the database and starting the viewer activity.
	 */
	Context context = null;
	private LayoutInflater inflater = null;
	private FinalBitmap imageLoader = null;
	/**
	 * Supplies the task list read by position in getCount and getView, and the handler told about
	 * changes.
	 */
	DownListFragment downListFragment = null;

	public DownloadListAdapter(Context context,DownListFragment downListFragment) {
		this.downListFragment = downListFragment;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Thumbnails load through FinalBitmap, with its disk cache placed at the configured cache
		// path.
		imageLoader = FinalBitmap.create(context);
		imageLoader.configDiskCachePath(DownloadSettings.instance.cacheFilePath);
	}

	@Override
	public int getCount() {
		// The count follows the fragment's list as it is at call time.
		return downListFragment.tasks.size();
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
		final DownloadViewHolder holder;
		// A row is inflated once and then recycled; the holder kept as the view's tag saves
		// repeating the child lookups.
		if (null == convertView) {
			holder = new DownloadViewHolder();
			convertView = inflater.inflate(ResIds.downItemLayout,
					null);
			holder.thumbView = (ImageView) convertView.findViewById(ResIds.thumbImage);
			holder.titleView = (TextView) convertView.findViewById(ResIds.titleText);
			holder.statusView = (TextView) convertView.findViewById(ResIds.statusText);
			holder.deleteButton = (ImageButton) convertView.findViewById(ResIds.deleteButton);
			holder.actionButton = (ImageButton) convertView
					.findViewById(ResIds.actionButton);
			convertView.setTag(holder);
		} else {
			holder = (DownloadViewHolder) convertView.getTag();
		}
		final TaskDown task = downListFragment.tasks.get(position);
		imageLoader.display(holder.thumbView, task.getThumb());
		holder.titleView.setText(task.getFilename());
		// Example: an unfinished task with size "12MB", rate "40%" and speed "1MB/s" gives "12MB
		// 40%   1MB/s". A finished task gets its size plus the finished label, and a size of "0"
		// is left out.
		String status = "";
		if (!"0".equals(task.getFilesize())) {
			status = status + task.getFilesize() + "   ";
		}
		if (!task.isFinished()) {
			status = status + task.getFinishedrate() + "   ";
			status = status + task.getSpeed();
		}
		// Finished is checked before downloading; any other state is shown as paused.
		if (task.isFinished()) {
			status = status + AppRegistry.messages.finishedLabel;
			holder.actionButton.setBackgroundResource(ResIds.finishedBackground);
		} else if (task.isDownloading()) {
			holder.actionButton.setBackgroundResource(ResIds.downingBackground);
		} else {
			holder.actionButton.setBackgroundResource(ResIds.pausedBackground);
		}
		
		holder.statusView.setText(status);
		// The listener is set again on every bind, so a recycled row acts on the task now at its
		// position.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SimpleDialog.Builder builder = new SimpleDialog.Builder(context);
				builder.listener = new SimpleDialog.ButtonListener() {
					@Override
					public void onPositive() {
						task.pause();
						DownloadManager.getInstance().pauseTask(task);
						// The saved file is deleted along with its ".bpf" and ".tmp" companions,
						// all named after the file name under the download path.
						String path = DownloadSettings.instance.getDownloadPath() + "/"
								+ task.getFilename();
						StorageUtils.deleteFile(path + ".bpf");
						StorageUtils.deleteFile(path + ".tmp");
						StorageUtils.deleteFile(path);
						// A database row is deleted only for a task with a positive id.
						if (task.getId() > 0) {
							FinalDb db = FinalDb.create(
									context,
									AppRegistry.appConfig.dbName);
							db.delete(task);
						}
						// The manager drops its entry by action id, while the fragment's list
						// drops the task object itself.
						int actionId = task.actionId;
						downListFragment.tasks.remove(task);
						DownloadManager.getInstance().removeTask(actionId);
						downListFragment.handler
								.sendEmptyMessage(711);
						builder.dismissDialog();
					}
					@Override
					public void onNegative() {
						builder.dismissDialog();
					}
				};
				builder.build();
				builder.setMessage(null, context.getResources().getString(ResIds.deleteMessageText),
						true, true);
				String label = context.getResources().getString(ResIds.deleteText);
				builder.positiveButton.setText(label);
				builder.dialog.show();
			}
		});

		// The thumbnail and title share one listener, which shows an info dialog for this task.
		TaskClickListener taskClickListener = new TaskClickListener(task);
		holder.thumbView.setOnClickListener(taskClickListener);
		holder.titleView.setOnClickListener(taskClickListener);
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A finished task is opened in a viewer; an unfinished one is paused or
					// resumed after a network check.
					if (task.isFinished()) {
						String filepath = task.getSavepath();
						Logger.log("filepath=" + filepath);
						File file = new File(filepath);
						if (file.exists()) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							// Shared through the app's file provider, typed by the file's extension.
							Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
							String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filepath.substring(filepath.lastIndexOf(".") + 1));
							intent.setDataAndType(uri, type != null ? type : "video/*");
							// Grants the receiving app read access to the content URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							context.startActivity(intent);
						} else {
							String label = context.getResources().getString(ResIds.fileNotFoundText);
							Toast.makeText(context, label,Toast.LENGTH_SHORT).show();
						}
					} else {
						// The check honours the wifi-only setting; on failure a toast is shown and
						// the task is left untouched.
						if (!AppUtils.checkNetwork(context, DownloadSettings.instance.isWifiOnly())) {
							String label = context.getResources().getString(ResIds.networkErrorText);
							Toast.makeText(context, label,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// A downloading task is paused and shows the pause label as its speed; any
						// other task is started with the preparing text as its speed.
						if (task.isDownloading()) {
							task.pause();
							task.setSpeed(AppRegistry.messages.pauseLabel);
							DownloadManager.getInstance().pauseTask(task);
						} else {
							task.setSpeed(AppRegistry.messages.preparingText);
							DownloadManager
									.getInstance().startTask(task, false);
						}
						downListFragment.handler
								.sendEmptyMessage(711);
					}
				} catch (Exception e) {
					// Any exception from the click is printed and not rethrown.
					e.printStackTrace();
				}
			}
		});
		// An auto-download task has its action button clicked while it is bound, which runs the
		// same network check and toggle as a user tap.
		if (task.isAutoDown()) {
			holder.actionButton.performClick();
		}
		return convertView;
	}

	final class DownloadViewHolder {
		public ImageView thumbView;
		public TextView titleView, statusView;
		public ImageButton actionButton, deleteButton;
	}

	/**
	 * Holds one task and shows a dialog whose two buttons both only close it.
	 */
	final class TaskClickListener implements View.OnClickListener {
		private TaskDown task;

		public TaskClickListener(TaskDown task) {
			this.task = task;
		}

		@Override
		public void onClick(View v) {
			final SimpleDialog.Builder builder = new SimpleDialog.Builder(context);
			builder.listener = new SimpleDialog.ButtonListener() {
				@Override
				public void onPositive() {
					builder.dismissDialog();
				}
				@Override
				public void onNegative() {
					builder.dismissDialog();
				}
			};
			builder.build();
			// The message is the save path for a finished task, and the file name otherwise.
			if (task != null && task.isFinished()) {
				builder.setMessage(null, task.getSavepath(),
						true, false);
			}else{
				builder.setMessage(null, task.getFilename(),	true, false);	
			}
			builder.dialog.show();
		}
	}
}
