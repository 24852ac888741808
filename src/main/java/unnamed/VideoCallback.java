/*
 * Parses a video-list response into VideoInfo objects for the VideoListTask's callback, passing
 * null where the paged parser passes a tail id. Parse and network failures both report error 111.
 */
package unnamed;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class VideoCallback extends AjaxCallBack {

	private VideoListTask task;
	
	public VideoCallback(VideoListTask task) {
		super();
		this.task = task;
	}
	
	@Override
	public final void onStart() {
		super.onStart();
	}
	
	@Override
	public final void onSuccess(Object t) {
		super.onSuccess(t);
		String json = AppUtils.decodeResponse((String) t);
		Logger.log(json);
		try {
			// {"data":[...]}
			ArrayList<VideoInfo> videoList = new ArrayList<VideoInfo>();
			JSONObject jo = (JSONObject) new JSONTokener(json).nextValue();
			JSONArray jsonArray = jo.getJSONArray("data");
			int dLen = jsonArray.length();
			Logger.log("dLen__"+dLen);
			for (int i = 0; i < dLen; i++) {
				// jo is reused for each element once the root's data array has been read, since
				// the root is no longer needed.
				jo = jsonArray.getJSONObject(i);
				VideoInfo vif = new VideoInfo();
				vif.setId(jo.getString("vid"));
				// Unlike the other required fields, "id" is optional here and becomes an empty
				// string when missing.
				vif.setIgnored(jo.optString("id"));
				vif.setTitle(jo.getString("title"));
				vif.setImageUrl(jo.getString("thumb_url"));
				vif.setUrl(jo.getString("media_url"));
				vif.setLikeCount(jo.getString("like_count"));
				vif.setDislikeCount(jo.getString("dislike_count"));
				vif.setViewCount(jo.getString("view_count"));
				vif.setDuration(jo.getString("duration"));
				String checked = jo.optString("d");
				// Only "1" sets checked; a missing "d" reads as empty and gives false.
				if("1".equals(checked)) {
					vif.setChecked(true);
				} else {
					vif.setChecked(false);
				}
				videoList.add(vif);
			}
			task.callback.onSuccess(videoList, null);
		} catch (Exception e) {
			task.callback.onError(111);
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		task.callback.onError(111);
	}
}
