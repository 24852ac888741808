/*
 * Holds one shared, mutable instance of each app-wide settings and helper object in public static
 * fields that any class can read or replace.
 */
package unnamed;

public final class AppRegistry {
   public static AppInfo appConfig = new AppInfo();
   public static UrlBuilder requestParams = new UrlBuilder();
   public static MessageIds messageIds = new MessageIds();
   public static RequestCodes requestCodes = new RequestCodes();
   public static DownloadMessages messages = new DownloadMessages();
   public static PatternFilter urlFilter = new PatternFilter();
}
