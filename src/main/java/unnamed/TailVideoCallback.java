/*
 * Parses a paged video-list response into VideoInfo objects and hands them, with the response's
 * tail_id, to the VideoListTask's callback. Any parse or network failure is reported as error 111.
 */
package unnamed;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class TailVideoCallback extends AjaxCallBack {

	private VideoListTask task;
	
	TailVideoCallback(VideoListTask task) {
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
			// {"data":[...],"tail_id":"..."}
			ArrayList<VideoInfo> videoList = new ArrayList<VideoInfo>();
			JSONObject root = (JSONObject) new JSONTokener(json).nextValue();
			JSONArray jsonArray = root.getJSONArray("data");
			int dLen = jsonArray.length();
			Logger.log("dLen__"+dLen);
			// Every field except "d" is read with getString, so one missing key abandons the whole
			// page and reports 111.
			for (int i = 0; i < dLen; i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				VideoInfo vif = new VideoInfo();
				vif.setId(jo.getString("vid"));
				vif.setIgnored(jo.getString("id"));
				vif.setTitle(jo.getString("title"));
				vif.setImageUrl(jo.getString("thumb_url"));
				vif.setUrl(jo.getString("media_url"));
				vif.setLikeCount(jo.getString("like_count"));
				vif.setDislikeCount(jo.getString("dislike_count"));
				vif.setViewCount(jo.getString("view_count"));
				vif.setDuration(jo.getString("duration"));
				// Only the string "1" marks a video checked; a missing "d" gives an empty string
				// and false.
				String checked = jo.optString("d");
				if("1".equals(checked)) {
					vif.setChecked(true);
				} else {
					vif.setChecked(false);
				}
				videoList.add(vif);
			}
			task.callback.onSuccess(videoList, root.getString("tail_id"));
		} catch (Exception e) {
			task.callback.onError(111);
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		System.out.println("ERR VIDEO..."+strMsg);
		task.callback.onError(111);
	}
}
