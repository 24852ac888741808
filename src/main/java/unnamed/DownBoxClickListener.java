/*
 * Routes clicks on the download box screen: the back button finishes the activity and the setting
 * button opens SettingActivity on top of it. Any other view id is ignored.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import my.app.activity.DownBoxActivity;
import my.app.activity.SettingActivity;

public final class DownBoxClickListener implements View.OnClickListener {
   private DownBoxActivity activity = null;

   public DownBoxClickListener(DownBoxActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int id = view.getId();
      if(id == ResIds.backButton) {
         this.activity.finish();
      } else if(id == ResIds.settingButton) {
         Intent intent = new Intent(this.activity, SettingActivity.class);
         this.activity.startActivity(intent);
      }

   }
}
