package unnamed;

/**
 * App-wide configuration; MyApp fills it from the package info and the manifest meta-data.
 */
public final class AppInfo {
   /**
    * These fields stay null or 0 until MyApp fills them; only appDirName and timeout have
    * defaults.
    */
   public String appName;
   public String dbName;
   public String versionName;
   public int versionCode;
   public String appId;
   public String channelId;
   public String language;
   public String country;
   // Read by DownloadSettings when it first loads, before MyApp runs.
   public String appDirName = "tvd";
   /**
    * 15 * 1000 = 15000.
    */
   public int timeout = 15 * 1000;
}
