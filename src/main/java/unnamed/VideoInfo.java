/*
 * Serializable video record whose setters turn raw server strings into display text: counts gain
 * digit grouping, and a duration in seconds becomes a clock string. The numeric setters parse
 * their input, so a null or non-numeric value throws NumberFormatException.
 */
package unnamed;

import java.io.Serializable;
import java.text.DecimalFormat;

public final class VideoInfo implements Serializable {
   private String id;
   private String title;
   private String imageUrl;
   private String url;
   private String likeCount;
   private String dislikeCount;
   private String viewCount;
   private String duration;
   private boolean checked;

   public final String getId() {
      return this.id;
   }

   public final void setId(String id) {
      this.id = id;
   }

   /**
    * Accepts its argument and discards it.
    */
   public final void setIgnored(String value) {
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final String getImageUrl() {
      return this.imageUrl;
   }

   public final void setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
   }

   public final String getUrl() {
      return this.url;
   }

   public final void setUrl(String url) {
      this.url = url;
   }

   public final String getLikeCount() {
      return this.likeCount;
   }

   public final void setLikeCount(String count) {
      // ",###" groups digits in threes with the default locale's separator, so "1234567" becomes
      // "1,234,567" in an English locale; dislikes and views use the same format.
      DecimalFormat format = new DecimalFormat(",###");
      this.likeCount = format.format(Long.valueOf(count));
   }

   public final String getDislikeCount() {
      return this.dislikeCount;
   }

   public final void setDislikeCount(String count) {
      DecimalFormat format = new DecimalFormat(",###");
      this.dislikeCount = format.format(Long.valueOf(count));
   }

   public final String getViewCount() {
      return this.viewCount;
   }

   public final void setViewCount(String count) {
      DecimalFormat format = new DecimalFormat(",###");
      this.viewCount = format.format(Long.valueOf(count));
   }

   public final String getDuration() {
      return this.duration;
   }

   // formats a number of seconds as [hh:]mm:ss
   public final void setDuration(String totalSeconds) {
      // Example: 3725 gives hours 1, minutes 2 and seconds 5, so the text is "01:02:05". 125 gives
      // "02:05" because zero hours add no part, and 36000 gives "10:00:00".
      int total = Integer.valueOf(totalSeconds).intValue();
      int hours = total / 3600;
      int minutes = total % 3600 / 60;
      int seconds = total % 60;
      String text;
      // Hours above 9 get no padding, so 100 hours start with "100:".
      if(hours > 9) {
         text = (new StringBuilder(String.valueOf(hours))).append(":").toString();
      } else if(hours == 0) {
         text = "";
      } else {
         text = "0" + hours + ":";
      }

      this.duration = text;
      StringBuilder builder = new StringBuilder(String.valueOf(this.duration));
      // Minutes are below 60 here, so both branches produce two digits.
      if(minutes > 9) {
         text = (new StringBuilder(String.valueOf(minutes))).append(":").toString();
      } else {
         text = "0" + minutes + ":";
      }

      this.duration = builder.append(text).toString();
      StringBuilder secondsBuilder = new StringBuilder(String.valueOf(this.duration));
      Object secondsText;
      if(seconds > 9) {
         secondsText = Integer.valueOf(seconds);
      } else {
         secondsText = "0" + seconds;
      }

      this.duration = secondsBuilder.append(secondsText).toString();
   }

   public final boolean isChecked() {
      return this.checked;
   }

   public final void setChecked(boolean checked) {
      this.checked = checked;
   }
}
