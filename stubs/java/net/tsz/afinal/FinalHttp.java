// Stand-in for the afinal library's FinalHttp: a plain HttpURLConnection GET on a worker thread,
// with the AjaxCallBack methods posted to the main thread.
package net.tsz.afinal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	private static final int DEFAULT_TIMEOUT = 15000;

	private int timeout = DEFAULT_TIMEOUT;

	public FinalHttp() {
	}

	/** Connect and read timeout in milliseconds; 0 or less means the default (15000 ms). */
	public void configTimeout(int ms) {
		timeout = ms > 0 ? ms : DEFAULT_TIMEOUT;
	}

	/**
	 * Sends a GET request on a new worker thread. On the main thread the callback gets onStart,
	 * then onSuccess(body as String) for a 2xx status, or onFailure(throwable, status or 0,
	 * message) otherwise.
	 */
	public void get(final String url, final AjaxCallBack callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		final int timeoutMs = timeout;
		main.post(new Runnable() {
			public void run() {
				callback.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(timeoutMs);
					conn.setReadTimeout(timeoutMs);
					final int code = conn.getResponseCode();
					if (code >= 200 && code < 300) {
						final String body = readAll(conn.getInputStream());
						main.post(new Runnable() {
							public void run() {
								callback.onSuccess(body);
							}
						});
					} else {
						final String msg = "HTTP " + code;
						main.post(new Runnable() {
							public void run() {
								callback.onFailure(new IOException(msg), code, msg);
							}
						});
					}
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							callback.onFailure(e, 0, e.toString());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
