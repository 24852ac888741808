/*
 * Feeds the search screen's pull-to-refresh list. A refresh requests the first page with tail id
 * "0", and loading more passes the tail id returned for the previous page. Results go into the
 * activity's list, and its handler gets message 419 on success or 111 on failure.
 */
package unnamed;

import java.util.List;

import my.app.activity.SearchActivity;
import my.app.view.PullListView;

public final class SearchListListener implements PullListView.OnPullListener {
   SearchActivity activity;

   public SearchListListener(SearchActivity activity) {
      this.activity = activity;
   }

   private void loadSearchPage(String tailId) {
      Object[] params = new Object[]{this.activity.query, tailId};
      (new VideoApi(null, new VideoApi.ResultCallback() {
         @Override
         public final void onSuccess(List list, Object nextTailId) {
            // The returned tail id marks where the next onLoadMore continues.
            activity.tailId = nextTailId.toString();
            // A refresh (tail id "0") replaces the results; a further page is appended.
            if ("0".equals(tailId)) {
               activity.searchVideos.clear();
            }
            activity.searchVideos.addAll(list);
            activity.searchHandler.sendEmptyMessage(419);
         }

         @Override
         public final void onError(int code) {
            activity.searchHandler.sendEmptyMessage(111);
         }
      }, params)).searchVideos();
   }

   @Override
   public final void onRefresh() {
      this.loadSearchPage("0");
   }

   @Override
   public final void onLoadMore() {
      Logger.log("onLoadingMore...");
      this.loadSearchPage(this.activity.tailId);
   }
}
