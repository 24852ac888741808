/*
 * Prepares shared startup state. It binds DownloadSettings to the application context, refreshes
 * the download path, loads the URL patterns used by AppRegistry.urlFilter and copies localized
 * download messages into AppRegistry.messages. Patterns come from a cache file unless a reload is
 * forced or the file is absent; in that case they are requested over HTTP and written to the file
 * on success.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;

public final class PatternLoader {
   private Context context;

   public PatternLoader(Context context) {
      this.context = context;
   }

   public final void loadPatterns(boolean forceReload) {
      DownloadSettings.instance.setContext(this.context.getApplicationContext());
      DownloadSettings.instance.reloadDownloadPath();
      final File cacheFile = new File(DownloadSettings.instance.cacheDirPath + "p");
      // With forceReload false and a cache file present, no network request is made.
      if(!forceReload && cacheFile.exists()) {
         applyPatterns(StorageUtils.readFile(cacheFile));
      } else {
         // downloaded patterns are applied and cached in the file for later starts
         VideoApi api = new VideoApi(this.context, new VideoApi.ResultCallback() {
            @Override
            public final void onSuccess(List list, Object result) {
               String patterns = (String)result;
               applyPatterns(patterns);
               StorageUtils.ensureDirectory(DownloadSettings.instance.cacheDirPath);
               StorageUtils.writeFile(cacheFile, patterns);
            }

            @Override
            public final void onError(int code) {
            }
         }, null);
         // PatternCallback receives this request, which carries the anonymous callback above.
         PatternRequest request = new PatternRequest(api.callback, null);

         FinalHttp http = new FinalHttp();
         // withCommonParams resets the shared builder's common parameters before the query is set.
         UrlBuilder builder = AppRegistry.requestParams.withCommonParams();
         builder.query = "m=pattern";
         String url = builder.buildUrl(true);
         Logger.log("patterns: " + url);
         http.configTimeout(AppRegistry.appConfig.timeout);
         http.get(url, new PatternCallback(request));
      }

      // Runs in both branches at once, without waiting for the HTTP request to finish.
      Resources resources = this.context.getResources();
      AppRegistry.messages.preparingText = resources.getString(ResIds.preparingText);
      AppRegistry.messages.networkErrorText = resources.getString(ResIds.networkErrorText);
      AppRegistry.messages.pauseLabel = resources.getString(ResIds.pauseText);
      AppRegistry.messages.invalidUrlText = resources.getString(ResIds.invalidUrlText);
      AppRegistry.messages.finishedLabel = resources.getString(ResIds.finishedText);
   }

   static void applyPatterns(String patterns) {
      PatternFilter filter = AppRegistry.urlFilter;
      ArrayList<String> list = PatternRequest.parsePatterns(patterns);
      // A null parse result keeps the previous pattern list, so a bad cache file or response
      // leaves filtering unchanged.
      if(list != null) {
         filter.patterns = list;
      }

   }
}
