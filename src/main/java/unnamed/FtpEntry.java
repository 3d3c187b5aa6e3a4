package unnamed;

/**
 * One entry of a remote directory listing.
 */
public interface FtpEntry {

   String getName();

}
