package unnamed;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Decodes the pattern response and reports the list with the decoded text, which PatternLoader
 * caches.
 */
final class PatternCallback extends AjaxCallBack {
   private PatternRequest request;

   PatternCallback(PatternRequest request) {
      this.request = request;
   }

   @Override
   public final void onSuccess(Object result) {
      super.onSuccess(result);
      String text = AppUtils.decodeResponse((String)result);
      // Error 111 covers any text that is not the expected JSON. This includes a non-Base64 body
      // that decodeResponse passed through unchanged.
      ArrayList<String> patterns = PatternRequest.parsePatterns(text);
      if(patterns == null) {
         this.request.callback.onError(111);
      } else {
         this.request.callback.onSuccess(patterns, text);
      }
   }
}
