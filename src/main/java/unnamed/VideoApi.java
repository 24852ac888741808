package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class VideoApi {
	public static interface ResultCallback {
		/**
		 * @param result For an extraction request, a list holding the extracted video.
		 *        For list and search requests, the list of videos.
		 * 
		 * @param extra Additional data; passed as null by extraction requests.
		 */
		public void onSuccess(List result, Object extra);
		public void onError(int errorId);
	}
	
	public ResultCallback callback = null;
	public Object[] args;
	
	/**
	 * 
	 * @param context  - Application or Activity context.
	 * @param callback - Result callback.
	 * @param args - Argument for requests.
	 */
	public VideoApi(Context context, ResultCallback callback, Object[] args) {
		this.callback = callback;
		this.args = args;
	}

	/**
	 * Extracts a playable video from the URL given as the first argument.
	 */
	public final void extractVideo() {
		ExtractRequest request = new ExtractRequest(this.callback, this.args);

		// The first argument must be present; an empty args array throws here, outside the try.
		String url = request.args[0].toString();
		Logger.log("Oldurl="+url);
			
		String encodedUL;		
		
		try{
			// The URL is percent-encoded first and then Base64-encoded, so the server receives it
			// as the "enurl" parameter.
			encodedUL = Uri.encode(url, "UTF-8");
			Logger.log("URLEncoder="+encodedUL);		
			// Base64.DEFAULT wraps lines, so the line breaks are stripped to keep the value on one
			// line.
			encodedUL = Base64.encodeToString(encodedUL.getBytes("UTF-8"), Base64.DEFAULT ).replace("\n","").replace("\r", "");
			Logger.log("Base64="+encodedUL);

			FinalHttp fh = new FinalHttp();
			UrlBuilder builder = AppRegistry.requestParams.withCommonParams()
				.addParam("enurl", encodedUL);
			builder.query = "m=get";
			String web_url = builder.buildUrl(true);
			Logger.log("getfile: " + web_url);			
			fh.configTimeout(AppRegistry.appConfig.timeout);
			fh.get(web_url, new AjaxCallBack() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object t) {
					String body = (String) t;
					super.onSuccess(body);

					String s1=AppUtils.decodeResponse(body);

					Logger.log(s1);
					List<unnamed.Playlist> videos = null;
					try {
						videos = new ArrayList<unnamed.Playlist>();
						unnamed.Playlist playlist = new unnamed.Playlist();
						// A body that is not a JSON object fails the cast and is reported as error
						// 111.
						JSONObject jobj = (JSONObject) new JSONTokener(s1).nextValue();
						playlist.setTitle(AppUtils.cleanTitle(jobj.optString("title")));

						//Thumbnail
						playlist.setThumbnailUrl(jobj.optJSONArray("thumbnails").getJSONObject(0).getString("url"));
						
						JSONArray farray = jobj.getJSONArray("formats");
						
						int fLen = farray.length();
						Logger.log("fLen__"+fLen);
						// Each format adds one entry; a format lacking any of the four fields
						// aborts the whole extraction.
						for(int j = 0; j < fLen;j++) {
							JSONObject format = farray.getJSONObject(j);
							playlist.addEntry(format.getString("format"),format.getString("ext"),format.getString("filesize"),format.getString("url"));
						}
						videos.add(playlist);
						// On success the list always holds exactly one playlist, and extra is
						// null.
						request.callback.onSuccess(videos, null);
					}catch (Exception e) {
						// extraction error id
						request.callback.onError(111);
						e.printStackTrace();
					}
	
				}
				@Override

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					request.callback.onError(111);
				}
				@Override
				public void onStart() {
					super.onStart();

				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Fetches list of video entries; the arguments are the category and the tail id.
	 */
	public final void listVideos() {
		VideoListTask request = new VideoListTask(this.callback, this.args);
		
		FinalHttp fh = new FinalHttp();
		// The first argument is the category and the second the tail id; both must be present.
		UrlBuilder builder = AppRegistry.requestParams.withCommonParams()
				.addParam("cat", request.params[0].toString())
				.addParam("tail_id", request.params[1].toString());
		builder.query = "m=list";
		String web_url = builder.buildUrl(true);
		Logger.log("video: " + web_url);	
		fh.configTimeout(AppRegistry.appConfig.timeout);
		fh.get(web_url, new TailVideoCallback(request));
	}
	
	/**
	 * Issues a search for videos; the arguments are the query and the tail id.
	 */
	public final void searchVideos() {
		VideoListTask request = new VideoListTask(this.callback, this.args);
		
		FinalHttp fh = new FinalHttp();
		// The first argument is the query text and the second the tail id.
		UrlBuilder builder = AppRegistry.requestParams.withCommonParams()
				.addParam("q", request.params[0].toString())
				.addParam("tail_id", request.params[1].toString());
		builder.query = "m=search";
		String web_url = builder.buildUrl(true);
		Logger.log("searchVideo: " + web_url);	
		fh.configTimeout(AppRegistry.appConfig.timeout);
		fh.get(web_url, new TailVideoCallback(request));
	}
	
}
