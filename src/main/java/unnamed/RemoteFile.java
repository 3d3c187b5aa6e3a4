/*
 * Holds a listing entry's FileInfo and name and acts as the factory for entries. A static flag set
 * by detectPlatform is shared by every call and picks the parser, so detectPlatform should run
 * before create.
 */
package unnamed;

public class RemoteFile implements FtpEntry {
  private static boolean msPlatform = false;
  public FileInfo info;
  public String name;

  public FileInfo getInfo() {
    return info;
  }

  /**
   * Returns the name
   * @return String
   */

  public String getName() {
    return name;
  }

  public static FtpEntry create(String s) {
    FtpEntry entry = null;

    if ( msPlatform )
      entry = new FtpListEntry(s);
    else
      entry = new ListingParser(s);

    // A parse that yields no name returns null instead of an entry.
    return (entry.getName() == null) ? null : entry;
  }

  public static void detectPlatform(String ftpPlatform) {
    // Matching is case-sensitive; "Windows_NT" sets the flag, but "windows" does not.
    msPlatform = ((ftpPlatform.indexOf("MS") != -1) || (ftpPlatform.indexOf("Windows") != -1));
  }
}
