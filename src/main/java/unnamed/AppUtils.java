package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Base64;
import android.util.Patterns;

import com.dataeye.core.CommonUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Small helpers shared by the screens and the request classes.
 */
public final class AppUtils {

   /**
    * Name of the process with the given pid; the package name when it is not listed.
    */
   public static String getProcessName(Context context, int pid) {
      ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
      // The process list can be null, or lack this pid; both cases fall back to the package name.
      if(processes != null) {
         for(ActivityManager.RunningAppProcessInfo process : processes) {
            if(process.pid == pid && process.processName != null) {
               return process.processName;
            }
         }
      }
      return context.getPackageName();
   }

   /**
    * Makes a title usable in a file name: characters that file systems refuse become "_".
    */
   public static String cleanTitle(String title) {
      if(title == null) {
         return "";
      }
      // Replacement runs before trim, so a trailing newline becomes "_" and stays: "a/b\n" gives
      // "a_b_". A null title gives "".
      return title.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
   }

   /**
    * The API's wire encoding of a query: URL-safe Base64 of its UTF-8 bytes, on one line.
    */
   public static String encodeQuery(String query) {
      try {
         // URL_SAFE uses "-" and "_" for "+" and "/", and NO_PADDING drops "=": two bytes give 3
         // characters, not 4. A null query throws inside the try and gives "".
         return Base64.encodeToString(query.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
      } catch (Exception e) {
         return "";
      }
   }

   /**
    * Decodes an API response (Base64 of UTF-8 text); a body that is not Base64 is returned as is.
    */
   public static String decodeResponse(String body) {
      if(body == null) {
         return "";
      }
      try {
         // Surrounding whitespace is trimmed first. Text that is not valid Base64 throws and is
         // returned untrimmed. Plain text that happens to be valid Base64 is decoded.
         return new String(Base64.decode(body.trim(), Base64.DEFAULT), "UTF-8");
      } catch (Exception e) {
         return body;
      }
   }

   /**
    * Size text such as "512B", "1.5KB", "2.25MB" or "1.02GB".
    */
   public static String formatSize(long size) {
      DecimalFormat format = new DecimalFormat("0.##");
      // "0.##" drops trailing zeros: 1023 gives "1023B", 1536 gives "1.5KB", 2048 gives "2KB".
      // Negative sizes always take the "B" branch.
      if(size < 1024L) {
         return size + "B";
      } else if(size < 1024L * 1024L) {
         return format.format(size / 1024.0) + "KB";
      } else if(size < 1024L * 1024L * 1024L) {
         return format.format(size / (1024.0 * 1024.0)) + "MB";
      }
      return format.format(size / (1024.0 * 1024.0 * 1024.0)) + "GB";
   }

   public static boolean isUrl(String text) {
      // matches() needs the whole text to be a URL, not just contain one. A null text throws.
      return Patterns.WEB_URL.matcher(text).matches();
   }

   /**
    * True when a download may run: on Wi-Fi when wifiOnly is set, otherwise on any available
    * network.
    */
   public static boolean checkNetwork(Context context, boolean wifiOnly) {
      if(wifiOnly) {
         // With wifiOnly set, other connected networks do not count.
         return CommonUtils.isWifiConnected(context);
      }
      return CommonUtils.isNetworkAvailable(context);
   }

   /**
    * Whether the format dialog shows its tip: only when asked to.
    */
   public static boolean shouldShowTip(Context context, boolean showTip) {
      return showTip;
   }
}
