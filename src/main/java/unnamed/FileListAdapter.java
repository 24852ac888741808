/*
 * Lists the activity's files as rows, each with a radio button and an enter button, and keeps at
 * most one row selected through selectedPosition. A row named with the return-to-parent text hides
 * both controls; tapping it navigates to its path via setFilesLv, which is also what the enter
 * button does for other rows. selectedRadioButton points at the on-screen radio of the selected
 * row, so a new pick can uncheck it directly without rebinding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import my.app.activity.FileManageActivity;

public final class FileListAdapter extends BaseAdapter {
	private FileManageActivity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Null whenever the selected row is not bound to any visible view.
	 */
	private RadioButton selectedRadioButton;
	/**
	 * Index into activity.files of the chosen row; -1 means nothing is chosen.
	 */
	public int selectedPosition = -1;

	public FileListAdapter(FileManageActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return activity.files.size();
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
		final FileViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(ResIds.fileItemLayout,
					null);
			holder = new FileViewHolder();
			holder.radioButton = (RadioButton) convertView
					.findViewById(ResIds.fileRadio);
			holder.nameView = (TextView) convertView.findViewById(ResIds.titleText);
			holder.enterButton = (ImageButton) convertView
					.findViewById(ResIds.enterButton);
			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
		}
		final FileItem fileItem = activity.files.get(position);
		holder.nameView.setText(fileItem.name);
		// The parent entry is recognised only by its name matching the return-to-parent label.
		if (AppRegistry.messages.returnLastLevelText.equals(fileItem.name)) {
			holder.radioButton.setVisibility(View.GONE);
			holder.enterButton.setVisibility(View.GONE);
		} else {
			holder.radioButton.setVisibility(View.VISIBLE);
			holder.enterButton.setVisibility(View.VISIBLE);
			// The remembered radio is always the one showing the picked row.
			if (this.selectedPosition == position) {
				holder.radioButton.setChecked(true);
				this.selectedRadioButton = holder.radioButton;
			} else {
				holder.radioButton.setChecked(false);
				// A recycled radio that now shows another position no longer stands for the
				// selection, so the reference is dropped.
				if (this.selectedRadioButton == holder.radioButton) {
					this.selectedRadioButton = null;
				}
			}
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppRegistry.messages.returnLastLevelText.equals(fileItem.name)) {
					activity.setFilesLv(fileItem.path);
				} else {
					// Tapping the chosen row clears the selection. Tapping another row unchecks
					// the previous radio and moves the selection; for example, picking row 3 while
					// row 1 was chosen changes selectedPosition from 1 to 3.
					if (holder.radioButton.isChecked()) {
						selectedPosition = -1;
						holder.radioButton.setChecked(false);
					} else {
						if (selectedRadioButton != null) {
							selectedRadioButton.setChecked(false);
						}
						holder.radioButton.setChecked(true);
						selectedPosition = position;
						selectedRadioButton = holder.radioButton;
					}
				}
			}
		});
		holder.enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button opens the item's path in the list.
				activity.setFilesLv(fileItem.path);
			}
		});
		return convertView;
	}

	final class FileViewHolder {
		public RadioButton radioButton;
		public TextView nameView;
		public ImageButton enterButton;
	}
}
