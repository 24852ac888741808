// Stand-in for the afinal library's AjaxCallBack: the callback FinalHttp calls on the main thread.
package net.tsz.afinal.http;

/**
 * Callback for {@link net.tsz.afinal.FinalHttp#get}. Raw (non-generic) on purpose: the body
 * arrives in {@link #onSuccess(Object)} as a String. All bodies are empty, so subclasses may call
 * super.
 */
public class AjaxCallBack {

	public AjaxCallBack() {
	}

	/** Called before the request is sent. */
	public void onStart() {
	}

	/** Called with the response body (a UTF-8 decoded String) for a 2xx status. */
	public void onSuccess(Object t) {
	}

	/**
	 * Called when the request fails: errorNo is the HTTP status for a non-2xx response, or 0
	 * when no response was received.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
