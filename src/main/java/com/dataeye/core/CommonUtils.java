/*
 * Static helpers that read device, network and app state through Android system services, do small
 * file and shell I/O, and upload protobuf messages over HTTP. Uploads run sendData, then buildUrl,
 * then postData. postData applies 10-second timeouts, a proxy chosen from the network's extra info
 * and the shared retry handler, then buffers the response and shuts the client down. sendData
 * counts only an HTTP 200 whose body is exactly {"code":0} as success. Every failure goes through
 * handleUploadFailure, which updates UploadManager.failureCount and may switch hosts. isRooted
 * feeds shell lines to execCommand, and parseJsonToMap calls isClassExists for each entry.
 */
package com.dataeye.core;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.dataeye.codec.ProtoMessage;

public class CommonUtils {

	/**
	 * Truncates milliseconds to whole seconds, e.g. 1700000000999 ms gives 1700000000.
	 */
	public static int getTimeSeconds() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	public static String getFilesDirPath(Context appContext) {
		return appContext.getFilesDir().getAbsolutePath();
	}

	/**
	 * Creates the directory and any missing parents. An existing path is left alone, and failures
	 * are only printed.
	 */
	public static void makeDirs(String path) {
		File newDir = new File(path);
		try {
			if (!newDir.exists()) {
				newDir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getScreenResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Puts the smaller dimension first so the string is the same in portrait and landscape,
		// e.g. 1920 wide by 1080 high gives "1080x1920".
		if (height > width)
			return (width + "x" + height);
		else
			return (height + "x" + width);
	}

	/**
	 * True only if every listed permission is granted to this package. With no permissions passed,
	 * the loop is skipped and the result is true.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		PackageManager pm = context.getPackageManager();
		for (int i = 0; i < permissions.length; i++)
			if (pm.checkPermission(permissions[i],
					context.getPackageName()) != PackageManager.PERMISSION_GRANTED)
				return false;
		return true;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getExternalStorageDir(Context context) {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * Encodes as UTF-8 form data, so a space becomes '+'. Returns an empty string if the encoding
	 * is reported unsupported.
	 */
	public static String urlEncode(String url) {
		String _url = "";
		try {
			_url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {

		}
		return _url;
	}

	/**
	 * Starts command as a process, writes each entry of shellCommand to its standard input, then
	 * writes "exit", and collects every line the process prints.
	 */
	public static ArrayList execCommand(String command, ArrayList shellCommand) {
		ArrayList output = new ArrayList();
		BufferedOutputStream shellInputStream = null;
		BufferedReader shellOutputStream = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			shellInputStream = new BufferedOutputStream(process.getOutputStream());
			shellOutputStream = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String temp : (ArrayList<String>) shellCommand) {
				// Appending 2>&1 merges the error stream into the returned lines, e.g. "ls -l
				// /x/su" is sent as "ls -l /x/su 2>&1" plus a newline.
				String line = temp + " 2>&1" + "\n";
				shellInputStream.write(line.getBytes());
			}
			// The trailing exit ends the shell, so the read loop below reaches end of stream
			// instead of waiting for more commands.
			shellInputStream.write("exit\n".getBytes());
			shellInputStream.flush();
			String currentLine = null;
			while ((currentLine = shellOutputStream.readLine()) != null) {
				output.add(currentLine);
			}
			process.waitFor();
		} catch (Exception e) {

		} finally {
			try {
				if (shellInputStream != null)
					shellInputStream.close();
				if (shellOutputStream != null)
					shellOutputStream.close();
			} catch (IOException e) {
			}
			// The process is destroyed after both streams are closed, whether or not the commands
			// finished.
			if (process != null)
				process.destroy();
		}
		// On any exception, the lines read so far are returned. The list is empty if the process
		// never started.
		return output;
	}

	/**
	 * Returns 1 if the class loads by name and 0 on any Throwable, including errors raised while
	 * initializing the class.
	 */
	public static int isClassExists(String className) {
		try {
			Class.forName(className);
			return 1;
		} catch (Throwable localThrowable) {
		}
		return 0;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and hex-encodes the digest through
	 * PreferenceStore.toHex. Returns null if any step throws.
	 */
	public static String md5(final String input) {
		String md5 = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(input.getBytes());
			md5 = unnamed.PreferenceStore.toHex(digest.digest());
		} catch (Exception e) {
		}
		return md5;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Requires an active network that is both connected and of Wi-Fi type. A missing active
		// network gives false.
		if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * One instance is shared by every client that postData builds.
	 */
	static HttpRequestRetryHandler retryHandler = new RetryHandler();

	/**
	 * Returns true only for HTTP 200 with the exact body {"code":0}. targetHost is the stored
	 * host, or the default when none is stored. On success a different host is saved and the
	 * failure count is reset. A 200 with any other body reports a session event before counting
	 * the failure. Other statuses and exceptions count the failure without a report.
	 */
	@SuppressWarnings("deprecation")
	public static boolean sendData(String host, ProtoMessage content) {
		// Start time for the elapsed milliseconds passed to the session report.
		long stimeSpan = System.currentTimeMillis();
		String tUrl = buildUrl("http://%1$s/async/dc/appstore", host);
		String targetHost = PrefStore.getString(UploadManager.HOST_KEY,
				UploadManager.DEFAULT_HOST);

		HttpResponse response = null;
		try {
			response = postData(tUrl, content);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				// This is an exact string comparison, so a variant such as {"code": 0} with a
				// space counts as a failure.
				if ("{\"code\":0}".equals(result)) {
					if (!targetHost.equals(host))
						PrefStore.putString(UploadManager.HOST_KEY, host);
					UploadManager.failureCount = 0;
					return true;
				} else {
					SessionReporter.reportSession("_dc_oss_def_intercept",
							false, System.currentTimeMillis() - stimeSpan, content.toByteArray().length,
							host);
					handleUploadFailure(host, targetHost);
					return false;
				}
			} else {
				handleUploadFailure(host, targetHost);
			}
		} catch (Exception ex) {
			handleUploadFailure(host, targetHost);
		}

		return false;
	}

	/**
	 * A host other than the stored one switches immediately. For the stored host the counter is
	 * incremented and switchHost runs once it reaches 4, e.g. a count of 3 becomes 4 and switches.
	 */
	private static void handleUploadFailure(String host, String targetHost) {
		if (!targetHost.equals(host))
			UploadManager.switchHost();
		else {
			UploadManager.failureCount++;
			if (UploadManager.failureCount >= 4)
				UploadManager.switchHost();
		}
	}

	/**
	 * Builds a new client per call, sends the message bytes with the "dataeye-binary-data" content
	 * type and returns the response with its entity buffered in memory. An IOException is rethrown
	 * unchecked. The connection manager is shut down in finally on every path.
	 */
	@SuppressWarnings("deprecation")
	public static HttpResponse postData(String url, ProtoMessage content) {

		DefaultHttpClient client = null;
		HttpPost post = null;
		HttpResponse response = null;
		ByteArrayEntity entity = null;
		try {
			HttpParams httpParam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParam, 10 * 1000);
			HttpConnectionParams.setSoTimeout(httpParam, 10 * 1000);

			// The proxy lookup needs the app context. Without it the request connects directly.
			if (UploadManager.getAppContext() != null) {
				String extraInfo = getNetworkExtraInfo(UploadManager.getAppContext());
				HttpHost host = getProxyHost(extraInfo);
				if (host != null)
					httpParam.setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
			}
			client = new DefaultHttpClient(httpParam);
			client.setHttpRequestRetryHandler(retryHandler);
			post = new HttpPost(url);
			post.setHeader("Content-Type", "dataeye-binary-data");
			entity = new ByteArrayEntity(content.toByteArray());
			post.setEntity(entity);
			response = client.execute(post);
			// The body is read now, before the connection manager is shut down below.
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
		} catch (IOException e) {
			// rethrow never returns; the throw keyword only satisfies the compiler.
			throw rethrow(e);
		} finally {
			if (client != null)
				if (client.getConnectionManager() != null)
					client.getConnectionManager().shutdown();
		}

		return response;
	}

	public static String buildUrl(String url, String host) {
		if (!TextUtils.isEmpty(host))
			url = String.format(url, host);
		else
			url = String.format(url, UploadManager.DEFAULT_HOST);

		DebugLogger.logError("upload data appurl:" + url);
		return url;
	}

	public static String getBrandModel() {

		StringBuilder brandModel = new StringBuilder();
		// Joins brand and model with a pipe, e.g. brand X and model Y give "X|Y".
		brandModel.append(Build.BRAND).append("|").append(Build.MODEL);

		return brandModel.toString();
	}

	public static String getCpuAbi() {
		return Build.CPU_ABI;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getPackageName(Context context) {
		if (context != null)
			return context.getPackageName();
		else
			return "";
	}

	/**
	 * Prefers the DC_APPVERSION value in the "current" preferences file. It falls back to the
	 * package's versionName, or to "" when the package is not found. The fallback value is not
	 * written back.
	 */
	public static String getAppVersion(Context context) {
		String appVersion = PrefStore.getCurrentString(context, "DC_APPVERSION", "");
		if(TextUtils.isEmpty(appVersion)){
			PackageManager pm = context.getPackageManager();
			PackageInfo info = null;
			try {
				info = pm.getPackageInfo(context.getPackageName(), 0);
				appVersion = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				DebugLogger.logThrowable("Invoke getAppVersion error" + e.getMessage(), e);
				appVersion = "";
			}
		}
		return appVersion;
	}

	public static void writeFile(String file, String content) {
		FileWriter fw = null;
		try {
			// FileWriter without the append flag truncates, so the file ends up holding only
			// content. Errors are ignored.
			fw = new FileWriter(file);
			fw.append(content);
			fw.flush();
		} catch (Exception ex) {
		} finally {
			try {
				if (fw != null)
					fw.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns the first line without its terminator. Returns null when the file is missing,
	 * unreadable or empty.
	 */
	public static String readFirstLine(String file) {
		BufferedReader br = null;
		String line = null;
		try {
			br = new BufferedReader(new FileReader(file));
			line = br.readLine();
		} catch (Exception ex) {
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
			}
		}
		return line;
	}

	/**
	 * Codes are 2 for wifi, 1 for mobile, 4 for edge and 3 for any other type. 3 is also returned
	 * when there is no context or no active network. Type names are compared in lower case.
	 */
	public static int getNetworkType(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				if ("wifi".equals(ni.getTypeName().toLowerCase()))
					return 2;
				else if ("mobile".equals(ni.getTypeName().toLowerCase()))
					return 1;
				else if ("edge".equals(ni.getTypeName().toLowerCase()))
					return 4;
				else
					return 3;
			}
		}

		return 3;
	}

	/**
	 * Null or empty input gives "". A whitespace-only string also becomes "" after trimming.
	 */
	public static String trimString(String str) {
		String result = "";
		if (!TextUtils.isEmpty(str)) {
			result = str.trim();
		}
		return result;
	}

	public static String getSimOperator(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getSimOperator();
	}

	public static String getHostAddress(String anHost) {
		InetAddress anInetAddr = null;
		try {
			anInetAddr = InetAddress.getByName(anHost);
		} catch (Exception e) {
			e.printStackTrace();
			return "0.0.0.0";
		}

		return anInetAddr.getHostAddress();
	}

	/**
	 * Returns "" for a null context or when Wi-Fi reports no MAC address.
	 */
	public static String getMacAddress(Context context) {
		String macAddress = "";
		if (context == null)
			return macAddress;
		DebugLogger.logError("MonitorService getMacAddress start context : " + context);
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DebugLogger.logError("MonitorService getMacAddress end context : " + context);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		macAddress = wifiInfo.getMacAddress();
		if (TextUtils.isEmpty(macAddress))
			macAddress = "";
		return macAddress;
	}

	public static String getCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * Returns "" when the context is null, when the ID is empty, or when the lookup throws.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "";
		if (context == null)
			return deviceId;
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			deviceId = telManager.getDeviceId();
			if (TextUtils.isEmpty(deviceId))
				deviceId = "";
		} catch (Exception e) {
			DebugLogger.logThrowable("Invoke DCUtils.getImsi error , reason:" + e.getMessage(), e);
		}

		return deviceId;
	}

	public static String getSubscriberId(Context context) {
		String subscriberId = "";
		// No null check here: a null context throws inside the try and is caught, so the result is
		// "".
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			subscriberId = telManager.getSubscriberId();
			if (TextUtils.isEmpty(subscriberId))
				subscriberId = "";
		} catch (Exception e) {
			DebugLogger.logThrowable("Invoke DCUtils.getImsi error , reason:" + e.getMessage(), e);
		}

		return subscriberId;
	}

	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// Checks availability, not connection, so a network that is available but still
			// connecting counts as true.
			if (ni != null)
				return ni.isAvailable();
		}
		return false;
	}

	// Maps each key to "1" if the class named by its value is loadable, else "0"; null for empty input.
	public static Map parseJsonToMap(String json) {
		Map result = new HashMap();
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				Iterator it = jsonObj.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					// Each value is a class name, and the map stores the check's result as the
					// string "1" or "0". Malformed JSON makes the catch return null as well.
					String fullKey = jsonObj.getString(key);
					result.put(key, "" + isClassExists(fullKey));
				}
				return result;
			}
		} catch (Exception ex) {
			DebugLogger.logThrowable("Invoke findThirdBird error,reason:" + ex.getMessage(), ex);
			return null;
		}

		return null;
	}

	/**
	 * Decompresses the whole gzip array into memory in 32-byte chunks. The for loop's update
	 * clause does the write, so its body is empty. Corrupt data throws IOException.
	 */
	public static byte[] gunzip(byte[] zipBytes) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(zipBytes);
		GZIPInputStream gzip = new GZIPInputStream(in, 32);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[32];
		for (int len; (len = gzip.read(data)) != -1; out.write(data, 0, len))
			;

		gzip.close();
		in.close();
		return out.toByteArray();
	}

	/**
	 * Returns the active network's extra info when it is available, or "" otherwise. getExtraInfo
	 * can return null, which getProxyHost treats like an empty string.
	 */
	private static String getNetworkExtraInfo(Context context) {
		String extraInfo = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isAvailable())
				return ni.getExtraInfo();
		} catch (Exception e) {
			DebugLogger.logWarnThrowable(
					"invoke DCUtils.getNetworkState error, reason:" + e.getMessage(), e);
		}

		return extraInfo;
	}

	/**
	 * Matches the lower-cased extra info by prefix against fixed proxy hosts on port 80. Any other
	 * value gives null, so postData connects directly.
	 */
	private static HttpHost getProxyHost(String extraInfo) {
		HttpHost result = null;
		if (!TextUtils.isEmpty(extraInfo)) {
			String param = extraInfo.toLowerCase();
			if (param.startsWith("uniwap") || param.startsWith("3gwap"))
				result = new HttpHost("10.0.0.172", 80);
			else if (param.startsWith("cmwap"))
				result = new HttpHost("10.0.0.172", 80);
			else if (param.startsWith("ctwap"))
				result = new HttpHost("10.0.0.200", 80);
		}

		return result;
	}

	/**
	 * Builds an "ls -l <dir>/su" line for each PATH entry and runs them all in one /system/bin/sh.
	 * It then joins the output lines with no separator and checks for a setuid root listing.
	 */
	public static boolean isRooted() {
		String path = System.getenv("PATH");
		String[] pathDirs = path.split(":");

		ArrayList shell = new ArrayList();
		for (String str : pathDirs)
			shell.add("ls -l " + str + "/su");

		ArrayList resultOfCommand = execCommand("/system/bin/sh", shell);

		String isRooted = "";
		for (int i = 0; i < resultOfCommand.size(); i++)
			isRooted = isRooted + (String) resultOfCommand.get(i);

		// The match depends on the exact column spacing of the ls output.
		if (isRooted.contains("-rwsr-sr-x root     root"))
			return true;
		else
			return false;
	}

	/**
	 * Gives the short standard-time name in the US locale, because daylight is false, e.g.
	 * "GMT+08:00".
	 */
	public static String getTimeZoneName() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getDisplayName(false, TimeZone.SHORT, Locale.US);
	}

	/**
	 * True when this package's process is listed with any importance other than foreground. False
	 * if the process is not in the list.
	 */
	public static boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (RunningAppProcessInfo rai : list) {
			if (rai.processName.equals(context.getPackageName())
					&& rai.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static boolean isScreenLocked(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original exception is thrown unchanged,
		// checked or not.
		throw (T) thrown;
	}
}
