/*
 * Builds a dialog that shows a spinner until a list of playlists arrives through the builder's
 * Handler. It then shows the first playlist's thumbnail and title and fills the list through a
 * SelectionAdapter. build creates the views that the Handler's messages fill or close, so messages
 * must only arrive after build has run. downloadSelected sends the chosen entry of the first
 * playlist to DownBoxActivity, and the dialog ignores ordinary dismiss calls until forceDismiss
 * runs.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import my.app.activity.DownBoxActivity;

import net.tsz.afinal.FinalBitmap;

public final class SelectItemDialog extends Dialog {
    public static interface ItemSelectListener {
        public abstract void onCancel();

        public abstract void onConfirm();
    }

    public static final class Builder implements View.OnClickListener {
        public ArrayList<Playlist> items;
        /**
         * Index into the first playlist's entries; -1 means nothing is chosen and makes
         * downloadSelected show a toast instead.
         */
        public int selectedIndex = -1;
        /**
         * Created together with the builder, so it binds to the looper of the thread that
         * constructed the builder and handles messages there.
         */
        public MessageHandler handler = new MessageHandler();
        public ItemSelectListener listener;
        Context context;

        private SelectItemDialog dialog;
        private FinalBitmap fb;
        private ProgressBar progress;
        private ListView list;
        private ImageView thumb;
        private TextView itemTitle;
        private TextView itemMessage;
        private TextView noData;
        private Button cancel;
        private Button confirm;

        public Builder(Context context) {
            this.context = context;
        }

        public final void setListener(ItemSelectListener listener) {
            this.listener = listener;
        }

        /**
         * Goes through forceDismiss because plain dismiss is ignored by this dialog.
         */
        public final void dismissDialog() {
            dialog.forceDismiss();
        }

        public final SelectItemDialog build() {
            // A builder can be shared by a list's rows: a new dialog starts with nothing chosen.
            selectedIndex = -1;
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new SelectItemDialog(this.context, ResIds.selectDialogTheme);
            View layout = inflater.inflate(ResIds.layoutSelectDialog, null);
            
            ImageButton ibClose = (ImageButton) layout.findViewById(ResIds.closeButton);
            ibClose.setOnClickListener(this);
            progress = (ProgressBar) layout.findViewById(ResIds.progressBar);
            Button ivSearch = (Button)layout.findViewById(ResIds.searchButton);
            ivSearch.setOnClickListener(this);
            cancel = (Button) layout.findViewById(ResIds.cancelButton);
            confirm = (Button) layout.findViewById(ResIds.confirmButton);
            list = (ListView) layout.findViewById(ResIds.itemList);
            dialog.setContentView(layout);
            thumb = (ImageView) layout.findViewById(ResIds.thumbImage);
            itemTitle = (TextView) layout.findViewById(ResIds.itemTitle);
            itemMessage = (TextView) layout.findViewById(ResIds.itemMessage);
            noData = (TextView) layout.findViewById(ResIds.noDataText);
            final boolean showTip = true;
            // The tip replaces the message text only when AppUtils.shouldShowTip agrees; otherwise
            // the layout's own text stays.
            if (AppUtils.shouldShowTip(this.context, showTip)) {
                String msg = this.context.getResources().getString(ResIds.tipMessage);
                itemMessage.setText(msg);
            }
            return dialog;
        }

        public final void onClick(View view) {
            int id = view.getId();
            // The close, search and cancel buttons report cancel.
            if (id == ResIds.closeButton && this.listener != null) this.listener.onCancel();
            if (id == ResIds.searchButton && this.listener != null) this.listener.onCancel();
            if (id == ResIds.cancelButton && this.listener != null) this.listener.onCancel();
            // Confirm only forwards to the listener; downloadSelected is not called here.
            if (id == ResIds.confirmButton && this.listener != null) this.listener.onConfirm();
        }
        
        /**
         * Shows a toast when nothing is chosen. Otherwise it passes the first playlist's title,
         * its thumbnail URL and its entry at selectedIndex to DownBoxActivity, then closes the
         * dialog. Any failure, such as an index beyond the entry list, is printed and the dialog
         * stays open.
         */
        public final void downloadSelected() {
            if (this.selectedIndex == -1) {
                String save = this.context.getResources().getString(ResIds.noSelectionMessage);
                Toast.makeText(context, save, Toast.LENGTH_LONG).show();
            } else {
                try {
                    String selectitem = this.items.get(0).getTitle();
                    String url = this.items.get(0).getThumbnailUrl();
                    Intent intent = new Intent(context, DownBoxActivity.class);
                    intent.putExtra("selecttitle", selectitem);
                    intent.putExtra("thumb", url);
                    Bundle b = new Bundle();
                    b.putSerializable("selectitem", this.items.get(0).getEntries().get(this.selectedIndex));
                    intent.putExtras(b);
                    context.startActivity(intent);
                    dialog.forceDismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * Message 710 carries the playlist list, and message 111 closes the dialog with a no-data
         * toast; other codes are ignored.
         */
        public final class MessageHandler extends Handler {
            private Builder caller;
            
            public MessageHandler(){
                this.caller = Builder.this;
            }

            public final void handleMessage(Message msg) {
                if (msg.what == 710) {
                    this.caller.items = (ArrayList<Playlist>) msg.obj;
                    // With no playlists the cancel and confirm buttons never get a click listener,
                    // so only close and search can report back. The no-data text replaces the
                    // spinner.
                    if (this.caller.items == null || this.caller.items.size() == 0) {
                        this.caller.cancel.setClickable(false);
                        this.caller.confirm.setClickable(false);
                        this.caller.noData.setVisibility(View.VISIBLE);
                        this.caller.progress.setVisibility(View.GONE);
                    } else {
                        // Cancel and confirm start reporting clicks only once data has arrived.
                        this.caller.cancel.setOnClickListener(this.caller);
                        this.caller.confirm.setOnClickListener(this.caller);
                        // Thumbnails are cached on disk under the settings' cache file path.
                        this.caller.fb = FinalBitmap.create(this.caller.context);
                        this.caller.fb.configDiskCachePath(DownloadSettings.instance.cacheFilePath);
                        this.caller.fb.display(this.caller.thumb, this.caller.items.get(0).getThumbnailUrl());
                        this.caller.itemTitle.setText(this.caller.items.get(0).getTitle());
                        SelectionAdapter adapter = new SelectionAdapter(this.caller.context, this.caller);
                        if (this.caller.items.size() == 0) {
                            this.caller.noData.setVisibility(View.VISIBLE);
                        } else {
                            this.caller.list.setAdapter(adapter);
                            this.caller.progress.setVisibility(View.GONE);
                        }
                    }
                } else if (msg.what == 111) {
                    final String nodata = this.caller.context.getResources().getString(ResIds.noDataMessage);
                    Logger.log("nodata=" + nodata);
                    this.caller.dismissDialog();
                    Toast.makeText(this.caller.context, nodata, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public SelectItemDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Never changed from true, so dismiss closes the dialog only once forceDismiss has set
     * dismissed.
     */
    private boolean cancelable = true;
    private boolean dismissed = false;

    /**
     * Calls from cancel, such as the back key, land here too and leave the dialog open until
     * forceDismiss has run.
     */
    @Override
    public final void dismiss() {
        if (!cancelable || dismissed) {
            super.dismiss();
        }
    }

    public final void forceDismiss() {
        dismissed = true;
        dismiss();
    }
}
