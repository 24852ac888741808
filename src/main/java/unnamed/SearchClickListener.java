/*
 * Handles the search screen's buttons: back finishes the activity, and the submit button starts a
 * search through loadSearchVideo. Other ids are ignored.
 */
package unnamed;

import android.view.View;

import my.app.activity.SearchActivity;

public final class SearchClickListener implements View.OnClickListener {
   private SearchActivity activity = null;

   public SearchClickListener(SearchActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int id = view.getId();
      if(id == ResIds.backButton) {
         this.activity.finish();
      } else if(id == ResIds.searchSubmitButton) {
         this.activity.loadSearchVideo();
      }

   }
}
