package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable URL and title with an ordered list of downloadable entries.
 */
public final class Playlist implements Serializable {
   private String url;
   private String title;
   private ArrayList<Entry> entries = new ArrayList<>();

   public final void setUrl(String url) {
      this.url = url;
   }

   public final String getUrl() {
      return this.url;
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final ArrayList<Entry> getEntries() {
      return this.entries;
   }

   public final void addEntry(String url, String title, String size, String coverUrl) {
      Entry entry = new Entry(url, title, size, coverUrl);
      this.entries.add(entry);
   }

   /**
    * An inner non-static class, so serializing an entry also serializes its Playlist.
    */
   public final class Entry implements Serializable {
      private String url;
      private String title;
      private String size;
      private String coverUrl;

      public Entry(String url, String title, String size, String coverUrl) {
         this.url = url;
         this.title = title;
         // The literal text "null" becomes size "0"; anything else must parse as a long or
         // Long.valueOf throws NumberFormatException.
         if("null".equals(size)) {
            this.size = "0";
         } else {
            // The stored size is the formatted text, not the byte count.
            this.size = AppUtils.formatSize(Long.valueOf(size).longValue());
         }

         this.coverUrl = coverUrl;
      }

      public final String getUrl() {
         return this.url;
      }

      public final String getTitle() {
         return this.title;
      }

      public final String getSize() {
         return this.size;
      }

      public final String getCoverUrl() {
         return this.coverUrl;
      }
   }
}
