/*
 * Carries the result callback both video response parsers report to, with request parameters.
 */
package unnamed;

public final class VideoListTask {
	public VideoApi.ResultCallback callback = null;
	public Object[] params;
	
	public VideoListTask(VideoApi.ResultCallback callback, Object[] params) {
		this.callback = callback;
		this.params = params;
	}
}
