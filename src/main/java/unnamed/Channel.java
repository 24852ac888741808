/*
 * Serializable channel record whose setters normalize server values: name and image URL lose every
 * backslash, and the background color gains a leading '#' when it lacks one. The text color is
 * stored as given.
 */
package unnamed;

import java.io.Serializable;

public final class Channel implements Serializable {
   private String id;
   private String name;
   private String imageUrl;
   private String backgroundColor = "#ffffff";
   private String textColor = "#888888";

   public final String getId() {
      return this.id;
   }

   public final void setId(String id) {
      this.id = id;
   }

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      // The regex "\\\\" matches one literal backslash, so a\/b becomes a/b; the argument must be
      // non-null.
      this.name = name.replaceAll("\\\\", "");
   }

   public final String getImageUrl() {
      return this.imageUrl;
   }

   public final void setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl.replaceAll("\\\\", "");
   }

   public final String getBackgroundColor() {
      return this.backgroundColor;
   }

   public final void setBackgroundColor(String color) {
      // A value that already starts with '#', such as "#ff0000", is kept; "ff0000" becomes
      // "#ff0000".
      if(color != null && !"".equals(color) && color.indexOf("#") == 0) {
         this.backgroundColor = color;
      } else {
         this.backgroundColor = "#" + color;
      }
   }

   public final String getTextColor() {
      return this.textColor;
   }

   public final void setTextColor(String textColor) {
      this.textColor = textColor;
   }
}
