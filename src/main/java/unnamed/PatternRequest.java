package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Pairs a result callback with the request parameters for the URL patterns (m=pattern).
 */
public final class PatternRequest {
   public VideoApi.ResultCallback callback = null;
   public Object[] params;

   public PatternRequest(VideoApi.ResultCallback callback, Object[] params) {
      this.callback = callback;
      this.params = params;
   }

   /**
    * Reads {"patterns":["regex", ...]}; null when the text is missing or not of that form.
    */
   static ArrayList<String> parsePatterns(String text) {
      try {
         // Null text, a non-object, or a missing "patterns" array throws and gives null. An empty
         // array gives an empty list, not null.
         JSONArray items = ((JSONObject)new JSONTokener(text).nextValue()).getJSONArray("patterns");
         ArrayList<String> patterns = new ArrayList<String>();
         for(int index = 0; index < items.length(); ++index) {
            patterns.add(items.getString(index));
         }
         return patterns;
      } catch (Exception e) {
         return null;
      }
   }
}
