package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that read a server's directory listing. */
public class ListingTest {

   @Test
   public void unixListingLines() {
      RemoteFile.detectPlatform("UNIX");
      RemoteFile file = (RemoteFile) RemoteFile.create("-rw-r--r--   1 owner group   1234 Dec 17 23:18 notes.txt");
      assertEquals("notes.txt", file.getName());
      assertEquals(1234, file.getInfo().getSize());
      assertFalse(file.getInfo().directory);

      RemoteFile dir = (RemoteFile) RemoteFile.create("drwxr-xr-x   2 500 500   4096 Jan  3  2025 photos");
      assertEquals("photos", dir.getName());
      assertTrue(dir.getInfo().directory);

      assertEquals("my holiday notes.txt",
            RemoteFile.create("-rw-r--r--   1 owner group   12 Dec 17 23:18 my holiday notes.txt").getName());
      assertNull(RemoteFile.create("total 12"));
   }

   @Test
   public void windowsListingLines() {
      RemoteFile.detectPlatform("MS");
      try {
         RemoteFile file = (RemoteFile) RemoteFile.create("12-13-17  10:22AM                 1234 report 2017.txt");
         assertEquals("report 2017.txt", file.getName());
         assertEquals(1234, file.getInfo().getSize());
         assertFalse(file.getInfo().directory);

         RemoteFile dir = (RemoteFile) RemoteFile.create("06-18-02  05:56PM       <DIR>          subdir");
         assertEquals("subdir", dir.getName());
         assertTrue(dir.getInfo().directory);
      } finally {
         RemoteFile.detectPlatform("UNIX");
      }
   }
}
