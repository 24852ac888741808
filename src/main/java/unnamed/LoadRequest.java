/*
 * Carries a VideoApi result callback to an HTTP response handler; the params array is accepted but
 * not stored.
 */
package unnamed;

public final class LoadRequest {
   public VideoApi.ResultCallback callback = null;

   public LoadRequest(VideoApi.ResultCallback callback, Object[] params) {
      this.callback = callback;
   }
}
