/*
 * Handles the in-app browser's toolbar and error page. The back and forward buttons hide the error
 * layout and show the WebView before navigating, home calls loadCurrentUrl, and retry blanks the
 * WebView before reloading it. The download button opens a selection dialog and asks VideoApi to
 * extract media from the page URL. Results reach the dialog's handler as message 710, or 111 on
 * failure. The remaining buttons open search, the download box or settings.
 */
package unnamed;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import java.util.List;

import my.app.activity.DownBoxActivity;
import my.app.activity.SearchActivity;
import my.app.activity.SettingActivity;
import my.app.activity.WebActivity;

public final class WebClickListener implements View.OnClickListener {
   SelectItemDialog.Builder dialog;
   private WebActivity activity = null;

   public WebClickListener(WebActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int id = view.getId();
      if(id == ResIds.searchButton) {
         Intent intent = new Intent(this.activity, SearchActivity.class);
         // Passes the page's URL to prefill the search.
         intent.putExtra("querytext", this.activity.mainWv.currentUrl);
         this.activity.startActivity(intent);
      } else if(id == ResIds.backButton) {
         this.activity.finish();
      } else if(id == ResIds.downBoxButton) {
         Intent intent = new Intent(this.activity, DownBoxActivity.class);
         this.activity.startActivity(intent);
      } else if(id == ResIds.settingButton) {
         Intent intent = new Intent(this.activity, SettingActivity.class);
         this.activity.startActivity(intent);
      } else if(id == ResIds.pageBackButton) {
         // The error page is hidden before navigating.
         this.activity.errpageLay.setVisibility(View.GONE);
         this.activity.mainWv.setVisibility(View.VISIBLE);
         this.activity.mainWv.goBack();
      } else if(id == ResIds.pageForwardButton) {
         this.activity.errpageLay.setVisibility(View.GONE);
         this.activity.mainWv.setVisibility(View.VISIBLE);
         this.activity.mainWv.goForward();
      } else if(id == ResIds.homeButton) {
         this.activity.mainWv.loadCurrentUrl();
      } else if(id == ResIds.retryButton) {
         // Blanks the WebView's content before the error layout is hidden and the page is
         // reloaded.
         this.activity.mainWv.loadData("", "", "");
         this.activity.errpageLay.setVisibility(View.GONE);
         this.activity.mainWv.setVisibility(View.VISIBLE);
         this.activity.mainWv.reload();
      } else if(id == ResIds.webDownloadButton) {
         // An exception while building the dialog or starting extraction is printed and not
         // rethrown.
         try {
            this.dialog = new SelectItemDialog.Builder(this.activity);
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
            // getUrl returns null before any page has loaded, so the activity's stored currentUrl
            // is used instead.
            String url = this.activity.mainWv.getUrl();
            if(url == null) {
               url = this.activity.mainWv.currentUrl;
            }

            Logger.log("weburl=" + url);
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
                  // Unlike the detail screen, a failure here goes to the dialog's handler instead
                  // of closing the dialog directly.
                  dialog.handler.sendEmptyMessage(111);
               }
            }, params)).extractVideo();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
