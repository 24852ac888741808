package unnamed;

/**
 * One row of the file manager: a folder's display name and its absolute path.
 */
public final class FileItem {
   /**
    * Both fields are null until set.
    */
   public String name;
   public String path;
}
