/*
 * Builds a titled message dialog with optional positive and negative buttons that report clicks to
 * a ButtonListener. build inflates the layout and finds the views, and setMessage, which needs
 * those views, must come after it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class SimpleDialog extends Dialog {
	public static interface ButtonListener {
		public abstract void onPositive();

		public abstract void onNegative();
	}

	public static final class Builder implements View.OnClickListener {
		private Context context;
		public ButtonListener listener = null;
		private TextView titleView = null;
		private TextView messageView = null;
		public Button positiveButton = null;
		private Button negativeButton = null;
		private View divider = null;
		private View buttonsLayout = null;
		private View titleLayout = null;
		public SimpleDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Needs build to have run, since dialog is set there.
		 */
		public final void dismissDialog() {
			dialog.dismiss();
		}

		/**
		 * Only ever makes views visible and never hides them, so a second call with fewer buttons
		 * leaves the earlier ones showing. A null title leaves the title area as the layout has
		 * it.
		 */
		public final SimpleDialog setMessage(String title, String message, boolean showPositiveButton, boolean showNegativeButton) {
			if (title != null && this.titleView != null) {
				this.titleView.setText(title);
				this.titleView.setVisibility(View.VISIBLE);
				this.titleLayout.setVisibility(View.VISIBLE);
			}
			this.messageView.setText(message);
			// Click listeners are attached here, not in build, so a button reports nothing until
			// setMessage has shown it.
			if (showPositiveButton && this.positiveButton != null && this.buttonsLayout != null) {
				this.positiveButton.setVisibility(View.VISIBLE);
				this.positiveButton.setOnClickListener(this);
				this.buttonsLayout.setVisibility(View.VISIBLE);
			}
			if (showNegativeButton && this.negativeButton != null && this.buttonsLayout != null) {
				this.negativeButton.setVisibility(View.VISIBLE);
				this.negativeButton.setOnClickListener(this);
				this.buttonsLayout.setVisibility(View.VISIBLE);
			}
			// The divider appears only when both buttons are requested.
			if (showPositiveButton && showNegativeButton && this.divider != null) {
				this.divider.setVisibility(View.VISIBLE);
			}
			return dialog;
		}

		public final SimpleDialog build() {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new SimpleDialog(this.context, ResIds.simpleDialogTheme);
			View layout = inflater.inflate(ResIds.layoutSimpleDialog, null);
			this.titleView = (TextView) layout.findViewById(ResIds.dialogTitle);
			this.messageView = (TextView) layout.findViewById(ResIds.dialogMessage);
			this.positiveButton = (Button) layout.findViewById(ResIds.positiveButton);
			this.negativeButton = (Button) layout.findViewById(ResIds.negativeButton);
			this.titleLayout = layout.findViewById(ResIds.titleLayout);
			this.buttonsLayout = layout.findViewById(ResIds.buttonsLayout);
			this.divider = layout.findViewById(ResIds.buttonDivider);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Clicks do not close the dialog; a listener that wants it closed calls dismissDialog.
		 */
		public final void onClick(View view) {
			int id = view.getId();
			if (id == ResIds.negativeButton) {
				if (this.listener != null) this.listener.onNegative();
			} else if (id == ResIds.positiveButton && this.listener != null) {
				this.listener.onPositive();
			}
		}
	}

	public SimpleDialog(Context context, int theme) {
		super(context, theme);
	}

}
