/*
 * Immutable, serializable pair of a display name and a key, built from each entry of the category
 * list response.
 */
package unnamed;

import java.io.Serializable;

public final class Category implements Serializable {
   private String name;
   private String key;

   public Category(String name, String key) {
      this.name = name;
      this.key = key;
   }

   public final String getName() {
      return this.name;
   }

   public final String getKey() {
      return this.key;
   }
}
