/*
 * Handles the settings screen's buttons: back, choosing the download folder, clearing the cache
 * and toggling Wi-Fi-only downloads. The folder picker starts with request code 230, which
 * FileManageClickListener returns after saving a new path. Clearing the cache first asks for
 * confirmation in a SimpleDialog. Once confirmed, the dialog shows a progress message while
 * StorageUtils.createAppDirectories runs.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import my.app.activity.FileManageActivity;
import my.app.activity.SettingActivity;

public final class SettingClickListener implements View.OnClickListener {
   private SettingActivity activity = null;

   public SettingClickListener(SettingActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int id = view.getId();
      if(id == ResIds.backButton) {
         this.activity.finish();
      } else if(id == ResIds.downPathButton) {
         Intent intent = new Intent(this.activity, FileManageActivity.class);
         this.activity.startActivityForResult(intent, 230);
      } else if(id == ResIds.clearCacheButton) {
         // One builder serves both the confirmation and the progress message, so it is final and
         // captured by the listener.
         final SimpleDialog.Builder dialog = new SimpleDialog.Builder(this.activity);
         final Resources resources = this.activity.getResources();
         dialog.listener = new SimpleDialog.ButtonListener() {
            @Override
            public final void onPositive() {
               // The same dialog is rebuilt to show progress; clearing runs on this thread, so
               // the dialog closes once it returns.
               dialog.dismissDialog();
               dialog.build();
               String message = resources.getString(ResIds.clearingCacheText);
               String title = resources.getString(ResIds.clearCacheTitle);
               dialog.setMessage(title, message, false, true).show();
               StorageUtils.createAppDirectories();
               dialog.dismissDialog();
            }

            @Override
            public final void onNegative() {
               dialog.dismissDialog();
            }
         };
         dialog.build();
         dialog.setMessage(resources.getString(ResIds.clearCacheTitle), resources.getString(ResIds.clearCacheMessage), true, true).show();
      } else if(id == ResIds.downModeButton) {
         // The checkbox and the stored preference are flipped together, so after a click they
         // agree.
         if(this.activity.wifiOnlyToggle.isChecked()) {
            this.activity.wifiOnlyToggle.setChecked(false);
            DownloadSettings.instance.setWifiOnly(false);
         } else {
            this.activity.wifiOnlyToggle.setChecked(true);
            DownloadSettings.instance.setWifiOnly(true);
         }
      }

   }
}
