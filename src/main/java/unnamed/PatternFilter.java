/*
 * Tests a string against a list of regular expressions and answers true once one of them matches
 * the whole string.
 */
package unnamed;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class PatternFilter {
   public ArrayList<String> patterns = new ArrayList<>();

   public final boolean matches(String text) {
      boolean matched = false;

      // Each pattern is compiled again on every call; an empty list yields false.
      for(int index = 0; index < this.patterns.size(); ++index) {
         if(Pattern.compile(this.patterns.get(index)).matcher(text).matches()) {
            matched = true;
            break;
         }
      }

      return matched;
   }
}
