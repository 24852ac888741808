/*
 * Maps the main screen's search, download box and setting buttons to their activities. Each is
 * started with a plain intent, leaving the main activity underneath, and no result is requested.
 * Clicks on any other view do nothing.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import my.app.activity.DownBoxActivity;
import my.app.activity.MainActivity;
import my.app.activity.SearchActivity;
import my.app.activity.SettingActivity;

public final class MainClickListener implements View.OnClickListener {
   private MainActivity activity = null;

   public MainClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int id = view.getId();
      Intent intent;
      if(id == ResIds.searchButton) {
         intent = new Intent(this.activity, SearchActivity.class);
         this.activity.startActivity(intent);
      } else if(id == ResIds.downBoxButton) {
         intent = new Intent(this.activity, DownBoxActivity.class);
         this.activity.startActivity(intent);
      } else if(id == ResIds.settingButton) {
         intent = new Intent(this.activity, SettingActivity.class);
         this.activity.startActivity(intent);
      }

   }
}
