/*
 * Handles the folder picker's back and confirm buttons. Confirming with no row selected
 * (selectedPosition -1) only shows a toast. Otherwise the chosen FileItem's path becomes the saved
 * download path, and the activity finishes with result code 230, the request code
 * SettingClickListener uses to open this screen.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import my.app.activity.FileManageActivity;

public final class FileManageClickListener implements View.OnClickListener {
   private FileManageActivity activity = null;

   public FileManageClickListener(FileManageActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int id = view.getId();
      if(id == ResIds.backButton) {
         this.activity.finish();
      } else if(id == ResIds.confirmButton) {
         if(this.activity.fileAdapter.selectedPosition == -1) {
            String text = this.activity.getResources().getString(ResIds.noSelectionText);
            Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
         } else {
            FileItem item = this.activity.files.get(this.activity.fileAdapter.selectedPosition);
            DownloadSettings.instance.setDownloadPath(item.path);
            this.activity.setResult(230);
            this.activity.finish();
         }
      }

   }
}
