/*
 * Models one video's download choices as a serializable thumbnail, title and ordered entries. Each
 * entry holds a format, file extension, display size and media URL.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable thumbnail URL and title with an ordered list of downloadable entries.
 */
public final class Playlist implements Serializable {
   private String thumbnailUrl;
   private String title;
   private ArrayList<Entry> entries = new ArrayList<>();

   public final void setThumbnailUrl(String thumbnailUrl) {
      this.thumbnailUrl = thumbnailUrl;
   }

   public final String getThumbnailUrl() {
      return this.thumbnailUrl;
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   /**
    * Returns the live list, so changes a caller makes show up in this playlist.
    */
   public final ArrayList<Entry> getEntries() {
      return this.entries;
   }

   public final void addEntry(String format, String extension, String size, String mediaUrl) {
      Entry entry = new Entry(format, extension, size, mediaUrl);
      this.entries.add(entry);
   }

   /**
    * A non-static inner class, so each Entry keeps a reference to its Playlist, and serializing an
    * entry also serializes that playlist.
    */
   public final class Entry implements Serializable {
      private String format;
      private String extension;
      private String size;
      private String mediaUrl;

      public Entry(String format, String extension, String size, String mediaUrl) {
         this.format = format;
         this.extension = extension;
         // The literal text "null" marks an unknown size and is stored as "0". Any other value
         // must parse as a long, or Long.valueOf throws NumberFormatException; the parsed number
         // is formatted by AppUtils.formatSize.
         if("null".equals(size)) {
            this.size = "0";
         } else {
            this.size = AppUtils.formatSize(Long.valueOf(size).longValue());
         }

         this.mediaUrl = mediaUrl;
      }

      public final String getFormat() {
         return this.format;
      }

      public final String getExtension() {
         return this.extension;
      }

      public final String getSize() {
         return this.size;
      }

      public final String getMediaUrl() {
         return this.mediaUrl;
      }
   }
}
