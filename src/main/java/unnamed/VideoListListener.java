/*
 * Feeds a category's video list in a fragment with pull-to-refresh paging. Each load asks VideoApi
 * for the fragment's category starting at a tail id, with "0" for a refresh. It stores the
 * returned tail id for the next page and posts the items to the fragment's handler: 217 for a
 * refresh, 216 for an appended page, 111 on error.
 */
package unnamed;

import android.content.Context;
import android.os.Message;

import java.util.List;

import my.app.activity.VideoListFragment;
import my.app.view.PullListView;

public final class VideoListListener implements PullListView.OnPullListener {
   private Context context;
   VideoListFragment fragment;

   public VideoListListener(VideoListFragment fragment) {
      this.fragment = fragment;
      // Read once here, so the fragment must already be attached to an activity when the listener
      // is created.
      this.context = fragment.getActivity();
   }

   private void loadVideoPage(String tailId, final boolean refresh) {
      Object[] params = new Object[]{this.fragment.category, tailId};
      (new VideoApi(this.context, new VideoApi.ResultCallback() {
         @Override
         public final void onSuccess(List items, Object nextTailId) {
            fragment.tailId = nextTailId.toString();
            Message message = new Message();
            message.obj = items;
            if(refresh) {
               message.what = 217;
            } else {
               message.what = 216;
            }

            fragment.handler.sendMessage(message);
         }

         @Override
         public final void onError(int code) {
            fragment.handler.sendEmptyMessage(111);
         }
      }, params)).listVideos();
   }

   @Override
   public final void onRefresh() {
      this.loadVideoPage("0", true);
   }

   @Override
   public final void onLoadMore() {
      this.loadVideoPage(this.fragment.tailId, false);
   }
}
