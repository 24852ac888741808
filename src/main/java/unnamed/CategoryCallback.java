/*
 * Turns an HTTP category response into a list of Category objects and hands it to the callback
 * held by a LoadRequest. The body is decoded and parsed as a JSON object whose "cat" array holds
 * one object per category, and each entry's "cname" and "cat" strings become a Category in array
 * order. A parse error and a transport failure both end in onError with code 111.
 */
package unnamed;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the category list response and reports it to the request's callback.
 */
public final class CategoryCallback extends AjaxCallBack {
   private LoadRequest request;

   public CategoryCallback(LoadRequest request) {
      this.request = request;
   }

   @Override
   public final void onSuccess(Object result) {
      String response = (String)result;
      super.onSuccess(response);
      String json = AppUtils.decodeResponse(response);
      Logger.log(json);

      try {
         ArrayList categories = new ArrayList<>();
         // Throws, and so reports 111, when the body is not a JSON object or has no "cat" array;
         // an empty array yields an empty list.
         JSONArray items = ((JSONObject)new JSONTokener(json).nextValue()).getJSONArray("cat");
         int length = items.length();
         Logger.log("cLen__" + length);

         for(int index = 0; index < length; ++index) {
            JSONObject item = items.getJSONObject(index);
            String name = item.getString("cname");
            // A missing "cname" or "cat" key in any one entry throws, and the whole list is
            // dropped.
            String key = item.getString("cat");
            categories.add(new Category(name, key));
         }

         // Categories have no second value, so null is passed in that slot.
         this.request.callback.onSuccess(categories, null);
      } catch (Exception e) {
         this.request.callback.onError(111);
         e.printStackTrace();
      }

   }

   @Override
   public final void onFailure(Throwable error, int code, String message) {
      super.onFailure(error, code, message);
      this.request.callback.onError(111);
   }

   @Override
   public final void onStart() {
      super.onStart();
   }
}
