package unnamed;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Pairs a result callback with the request parameters for the site list (m=site).
 */
public final class SiteTask {
   public VideoApi.ResultCallback callback = null;
   public Object[] params;

   public SiteTask(VideoApi.ResultCallback callback, Object[] params) {
      this.callback = callback;
      this.params = params;
   }

   /**
    * Parses {"site":[{"label","icon","url","bgcolor","color"}]} into Channels: the label is kept as
    * the id, the icon URL as the name and the site address as the image URL, as VideoSiteAdapter
    * reads them.
    */
   public static final class ResponseHandler extends AjaxCallBack {
      private SiteTask task;

      public ResponseHandler(SiteTask task) {
         this.task = task;
      }

      @Override
      public final void onSuccess(Object result) {
         super.onSuccess(result);
         String json = AppUtils.decodeResponse((String)result);
         Logger.log(json);

         try {
            ArrayList<Channel> sites = new ArrayList<Channel>();
            // A missing key in any entry throws, so the whole list fails with 111; no partial list
            // is reported.
            JSONArray items = ((JSONObject)new JSONTokener(json).nextValue()).getJSONArray("site");

            for(int index = 0; index < items.length(); ++index) {
               JSONObject item = items.getJSONObject(index);
               Channel channel = new Channel();
               // The swapped mapping described above is what VideoSiteAdapter reads. Keep the two
               // in step.
               channel.setId(item.getString("label"));
               channel.setName(item.getString("icon"));
               channel.setImageUrl(item.getString("url"));
               channel.setBackgroundColor(item.getString("bgcolor"));
               channel.setTextColor(item.getString("color"));
               sites.add(channel);
            }

            // Unlike PatternCallback, no decoded text is passed with the result.
            this.task.callback.onSuccess(sites, null);
         } catch (Exception e) {
            this.task.callback.onError(111);
            e.printStackTrace();
         }
      }
   }
}
