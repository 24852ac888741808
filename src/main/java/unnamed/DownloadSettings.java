/*
 * Keeps download preferences in one static instance, backed by a SharedPreferences file named
 * after the app directory. Paths for downloads and the cache sit under a root on external storage,
 * computed when the instance is created. Every read and write builds a PreferenceStore from the
 * current context, so setContext must run first; PatternLoader does this before reloading the
 * download path. Getters refresh the in-memory fields from stored values, and setters write
 * through with commit.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public final class DownloadSettings {
   public static String innerAdName = "innerad";
   public static String popAdName = "popad";
   public static String pushAdName = "pushad";
   public static DownloadSettings instance = new DownloadSettings();
   private Context context;
   /**
    * Reads appDirName at instance creation; later changes to it do not move these paths.
    */
   private String storageRoot = Environment.getExternalStorageDirectory() + "/" + AppRegistry.appConfig.appDirName + "/";
   private String prefsName = AppRegistry.appConfig.appDirName + ".pref";
   private String channelsKey = "videosite";
   private String wifiKey = "downwifi";
   private String pathKey = "downpath";
   /**
    * Default used until a saved path is read by getDownloadPath or reloadDownloadPath.
    */
   private String downloadPath = this.storageRoot + "download";
   private boolean wifiOnly = true;
   public String cacheFilePath = this.storageRoot + "cache/i";
   public String cacheDirPath = this.storageRoot + "cache/";
   public boolean taskFinished = true;

   public final void setContext(Context context) {
      this.context = context;
   }

   /**
    * Serializes the value with Java serialization and stores its hex text under the channel key.
    * Everything reachable from the value must be Serializable; otherwise writeObject throws an
    * IOException, the trace is printed and nothing is committed.
    */
   public final void saveChannels(Object value) {
      PreferenceStore store = new PreferenceStore(this.context, this.prefsName);

      try {
         SharedPreferences.Editor editor = store.context.getSharedPreferences(store.prefsName, Context.MODE_PRIVATE).edit();
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         ObjectOutputStream output = new ObjectOutputStream(bytes);
         output.writeObject(value);
         editor.putString(this.channelsKey, PreferenceStore.toHex(bytes.toByteArray()));
         editor.commit();
         output.close();
         bytes.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns null when nothing is stored; the cast checks only that the object is an ArrayList,
    * not the type of its elements.
    */
   public final ArrayList<Channel> loadChannels() {
      Object stored = (new PreferenceStore(this.context, this.prefsName)).getObject(this.channelsKey);
      if(stored == null) {
         return null;
      }

      return (ArrayList<Channel>)stored;
   }

   public final void setWifiOnly(boolean wifiOnly) {
      this.wifiOnly = wifiOnly;
      PreferenceStore store = new PreferenceStore(this.context, this.prefsName);
      store.context.getSharedPreferences(store.prefsName, Context.MODE_PRIVATE).edit().putBoolean(this.wifiKey, wifiOnly).commit();
   }

   public final boolean isWifiOnly() {
      PreferenceStore store = new PreferenceStore(this.context, this.prefsName);
      // Yields false when no value was ever saved, and caches the result in the field.
      this.wifiOnly = store.context.getSharedPreferences(store.prefsName, Context.MODE_PRIVATE).getBoolean(this.wifiKey, false);
      return this.wifiOnly;
   }

   public final void setDownloadPath(String path) {
      this.downloadPath = path;
      new PreferenceStore(this.context, this.prefsName).putString(this.pathKey, path);
      // Makes sure the chosen directory exists after the path is saved.
      StorageUtils.ensureDirectory(this.downloadPath);
   }

   public final String getDownloadPath() {
      PreferenceStore store = new PreferenceStore(this.context, this.prefsName);
      // The current field is the fallback, so with nothing saved this returns the default path
      // under storageRoot.
      this.downloadPath = store.getString(this.pathKey, this.downloadPath);
      return this.downloadPath;
   }

   /**
    * Same lookup as getDownloadPath, but also makes sure the directory exists; PatternLoader calls
    * it at startup.
    */
   public final void reloadDownloadPath() {
      PreferenceStore store = new PreferenceStore(this.context, this.prefsName);
      this.downloadPath = store.getString(this.pathKey, this.downloadPath);
      StorageUtils.ensureDirectory(this.downloadPath);
   }

   public final void savePref(String key, String value) {
      // A null value is dropped, and any earlier stored value stays in place.
      if(value != null) {
         PreferenceStore store = new PreferenceStore(this.context, this.prefsName);
         store.putString(key, value);
      }
   }

   public final String loadPref(String key) {
      PreferenceStore store = new PreferenceStore(this.context, this.prefsName);
      // Yields "0" for a key that was never saved.
      return store.getString(key, "0");
   }
}
