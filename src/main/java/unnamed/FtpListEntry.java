/*
 * Parses one line of a Windows-style FTP directory listing at fixed column positions into a
 * FileInfo and a name. The date, the directory marker, the size and the name are each read from
 * their own columns.
 */
package unnamed;

public class FtpListEntry extends RemoteFile {
  public FtpListEntry(String fileLine) {
    // input should look like this:
    // 11-18-03  04:18PM       36312175 longfile.txt
    // 06-18-02  05:56PM       <DIR> subdir

    String mod = "";
    info = new FileInfo();

    mod = new StringBuffer()
            .append(fileLine.substring(0, 9))
            .append(fileLine.substring(10, 17))
            .toString();
    // The two date pieces are the first 9 characters and columns 10 to 16, which together must
    // match "MM-dd-yy hh:mma". If parsing fails, setModifiedTime is not called.
    java.text.DateFormat fmt = new java.text.SimpleDateFormat("MM-dd-yy hh:mma", java.util.Locale.US);
    try {
      java.util.Date d = fmt.parse(mod);
      info.setModifiedTime(d.getTime());
    } catch (java.text.ParseException e) {
    }

    if (fileLine.substring(24, 29).equals("<DIR>")) {
      info.setDirectory(true);
    } else {
      // Columns 17 to 38 hold the right-aligned size, and the name starts at column 39. A line
      // shorter than 39 characters throws StringIndexOutOfBoundsException, and a non-numeric size
      // throws NumberFormatException.
      String field = fileLine.substring(17, 39);
      if (field == null)
        field = "0";
      info.setSize(Long.parseLong(field.trim()));
    }

    name = fileLine.substring(39, fileLine.length());
  }

  public FtpListEntry() {
  }
}
