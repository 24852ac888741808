/*
 * Starts a download from the video detail screen. The download button opens a selection dialog at
 * once and asks VideoApi to extract the video's URL. A successful extraction posts the items to
 * the dialog's handler as message 710; a failure closes the dialog and shows a toast. Confirming
 * in the dialog downloads the selected item.
 */
package unnamed;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import my.app.activity.VideoDetailActivity;

public final class VideoDetailClickListener implements View.OnClickListener {
   VideoDetailActivity activity = null;
   SelectItemDialog.Builder dialog = null;

   public VideoDetailClickListener(VideoDetailActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      if(view.getId() == ResIds.detailDownloadButton) {
         String url = this.activity.video.getUrl();
         this.dialog = new SelectItemDialog.Builder(this.activity);
         // These listeners read the dialog field when they run, so they act on whichever dialog
         // was built most recently.
         this.dialog.setListener(new SelectItemDialog.ItemSelectListener() {
            @Override
            public final void onCancel() {
               dialog.dismissDialog();
            }

            @Override
            public final void onConfirm() {
               dialog.downloadSelected();
            }
         });
         this.dialog.build().show();
         // Only the URL slot is filled; the second slot stays null.
         Object[] params = new Object[2];
         params[0] = url;
         (new VideoApi(this.activity, new VideoApi.ResultCallback() {
            @Override
            public final void onSuccess(List items, Object result) {
               Message message = new Message();
               message.obj = items;
               message.what = 710;
               dialog.handler.sendMessage(message);
            }

            @Override
            public final void onError(int code) {
               String text = activity.getResources().getString(ResIds.extractFailedText);
               dialog.dismissDialog();
               Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
         }, params)).extractVideo();
      }

   }
}
