// Stand-in for the afinal library's FinalBitmap: loads an image URL into an ImageView through a
// simple on-disk cache, fetching on a worker thread.
package net.tsz.afinal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class FinalBitmap {

	private static final int TIMEOUT = 15000;

	private String cacheDir;

	private FinalBitmap(Context context) {
		cacheDir = context.getCacheDir().getAbsolutePath();
	}

	/** A new loader; its cache directory is the context's cache dir until configured. */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** Directory where downloaded images are kept (created when first needed). */
	public void configDiskCachePath(String dir) {
		cacheDir = dir;
	}

	/**
	 * Tags the view with the url, then on a worker thread reuses or downloads the cached file
	 * (named by the MD5 of the url), decodes it and sets it on the view on the main thread if the
	 * view's tag still equals the url. Null or empty urls are skipped; errors are printed.
	 */
	public void display(final ImageView view, final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		view.setTag(url);
		final File dir = new File(cacheDir);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					dir.mkdirs();
					File file = new File(dir, md5(url));
					if (!file.exists()) {
						download(url, file);
					}
					final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bitmap == null) {
						return;
					}
					main.post(new Runnable() {
						public void run() {
							if (url.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** Writes to a temporary file first so a failed download never leaves a partial cache file. */
	private static void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			File tmp = File.createTempFile("img", ".tmp", file.getParentFile());
			try (InputStream in = conn.getInputStream()) {
				Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
