package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Parses one line of a Unix-style directory listing, e.g.
 * "-rw-r--r--   1 owner group   1234 Dec 17 23:18 name". A line with fewer fields, such as
 * "total 12", leaves the name null.
 */
public class ListingParser extends RemoteFile {
  public ListingParser(String fileLine) {
    // type, links, owner, group, size, month, day, time or year, name (which may hold spaces)
    String[] tokens = fileLine.trim().split("\\s+", 9);
    if (tokens.length < 9) {
      return;
    }
    info = new FileInfo();
    info.parseType(tokens[0]);
    info.setLinkCount(toInt(tokens[1]));
    info.setOwnerId(toInt(tokens[2]));
    info.setGroupId(toInt(tokens[3]));
    info.setSize(Long.parseLong(tokens[4]));

    // "Dec 17 23:18" is within the last year, "Dec 17 2025" names its year
    String date = tokens[5] + " " + tokens[6] + " " + tokens[7];
    try {
      if (tokens[7].indexOf(':') != -1) {
        date += " " + Calendar.getInstance().get(Calendar.YEAR);
        info.setModifiedTime(new SimpleDateFormat("MMM d HH:mm yyyy", Locale.US).parse(date).getTime());
      } else {
        info.setModifiedTime(new SimpleDateFormat("MMM d yyyy", Locale.US).parse(date).getTime());
      }
    } catch (ParseException e) {
    }

    name = tokens[8];
  }

  // Owner and group may be names rather than numbers: those give 0
  private static int toInt(String s) {
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
