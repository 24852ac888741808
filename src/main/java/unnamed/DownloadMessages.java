/*
 * Holds user-facing download status strings with English defaults; PatternLoader replaces five of
 * the six with localized resource strings.
 */
package unnamed;

public final class DownloadMessages {
   public String returnLastLevelText = "return last level";
   public String preparingText = "Data Preparing...";
   public String networkErrorText = "Network error or No storage space";
   public String pauseLabel = "pause";
   public String finishedLabel = "finished";
   public String invalidUrlText = "Download url invalid";
}
