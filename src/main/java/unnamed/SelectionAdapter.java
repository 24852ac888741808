/*
 * Lists the entries of the first playlist in the dialog builder's items as single-choice rows
 * showing format and size. The choice is stored in the builder's selectedIndex, where -1 means
 * none, so the dialog reads it directly. The chosen row is drawn in the selected colour and the
 * others in the normal colour. Three fields point at the widgets of the row showing the chosen
 * entry, so a tap can uncheck and grey that row without rebinding it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

public final class SelectionAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	/**
	 * Shared with the dialog: its items supply the rows and its selectedIndex holds the choice.
	 */
	private SelectItemDialog.Builder data;
	private RadioButton lastRadioButton;
	private TextView lastTitleView;
	private TextView lastSizeView;

	public SelectionAdapter(Context context, SelectItemDialog.Builder data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Only the first playlist in items is listed; with no items the list is empty.
		if (data.items.size() > 0){
			return data.items.get(0).getEntries().size();
		} else {
			return 0;
		}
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
		final SelectionViewHolder holder;
		if (null == convertView) {
			holder = new SelectionViewHolder();
			convertView = inflater.inflate(ResIds.selectItemLayout, null);
			holder.radioButton = (RadioButton) convertView
					.findViewById(ResIds.selectRadio);
			holder.nameView = (TextView) convertView.findViewById(ResIds.titleText);
			holder.subtitleView = (TextView) convertView
					.findViewById(ResIds.sizeText);
			convertView.setTag(holder);
		} else {
			holder = (SelectionViewHolder) convertView.getTag();
		}

		// The click listener reaches the adapter's fields through this reference.
		final SelectionAdapter adapter = this;
		Playlist.Entry videoEntry = data.items.get(0).getEntries().get(position);
		holder.nameView.setText(videoEntry.getFormat());
		// A size of "0" is not shown.
		if (!"0".equals(videoEntry.getSize())) {
			holder.subtitleView.setText(videoEntry.getSize());
		} else {
			holder.subtitleView.setText("");
		}
		// A recycled row shows its own position's choice, and the remembered widgets are always
		// those of the row showing the chosen entry.
		boolean chosen = position == data.selectedIndex;
		holder.radioButton.setChecked(chosen);
		int color = context.getResources().getColor(chosen ? ResIds.selectedColor : ResIds.normalColor);
		holder.nameView.setTextColor(color);
		holder.subtitleView.setTextColor(color);
		// Updates the references when this row is chosen, or when its radio was the remembered one
		// but the row now shows another entry. For example, a recycled row moving from chosen
		// index 2 to index 9 clears all three.
		if (chosen || lastRadioButton == holder.radioButton) {
			lastRadioButton = chosen ? holder.radioButton : null;
			lastTitleView = chosen ? holder.nameView : null;
			lastSizeView = chosen ? holder.subtitleView : null;
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the checked row sets selectedIndex to -1; tapping any other row sets it
				// to this position.
				if (holder.radioButton.isChecked()) {
					adapter.data.selectedIndex = -1;
					holder.radioButton.setChecked(false);
					int grayColor = adapter.context.getResources().getColor(ResIds.normalColor);
					holder.nameView.setTextColor(grayColor);
					holder.subtitleView.setTextColor(grayColor);
					adapter.lastRadioButton = null;
					adapter.lastTitleView = null;
				} else {
					adapter.data.selectedIndex = position;
					holder.radioButton.setChecked(true);
					int redColor = adapter.context.getResources().getColor(ResIds.selectedColor);
					holder.nameView.setTextColor(redColor);
					holder.subtitleView.setTextColor(redColor);
					// The previously checked row, if on screen, is unchecked and greyed out through
					// the references to its widgets, not by rebinding it.
					if (adapter.lastRadioButton != null) {
						adapter.lastRadioButton.setChecked(false);
						int grayColor = adapter.context.getResources().getColor(ResIds.normalColor);
						adapter.lastTitleView.setTextColor(grayColor);
						adapter.lastSizeView.setTextColor(grayColor);
					}
					adapter.lastRadioButton = holder.radioButton;
					adapter.lastTitleView = holder.nameView;
					adapter.lastSizeView = holder.subtitleView;
				}
			}
		});
		return convertView;
	}

	final class SelectionViewHolder {
		public TextView nameView;
		public TextView subtitleView;
		public RadioButton radioButton;
	}
}
