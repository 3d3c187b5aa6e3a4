/*
 * Base for an upload progress display that also holds the running flag uploaders check; subclasses
 * provide the user interface through the abstract methods. cancelUpload clears running and hides
 * the display, which makes MultipartUploader.writeFiles stop before its next file. timeFormat uses
 * GMT so an elapsed time in milliseconds prints as HH:mm:ss without a local-zone shift.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public abstract class UploadProgress implements TransferListener {
   public long totalBytes;
   public long shownTime;
   public long elapsedTime;
   public long bytesDone;
   public long startTime;
   public long fileNumber;
   public long totalSize;
   public long avgSpeed;
   public long timeLeft;

   public String statusText = "";

   public SimpleDateFormat timeFormat;

   public boolean download = false, finished = false, running = true;

   public long fileCount;

   public void setFileCount(long fileCount) {
      this.fileCount = fileCount;
   }

   public abstract void setTotalSize(long totalSize);


   public UploadProgress() {
      timeFormat = new SimpleDateFormat("HH:mm:ss");
      timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
   }

   public void cancelUpload(ActionEvent e) {
      running = false;
      setVisible(false);
   }

   public boolean isRunning() {
      return running;
   }

   public abstract void setVisible(boolean b);

   public abstract boolean updateProgress(long bytes);

   public long getTotalBytes() {
      return totalBytes;
   }

   /**
    * Above 10,000,000 bytes the result is in units of 1,000,000, above 102,400 in units of 1024,
    * and otherwise in bytes. Example: 150000 gives "146Kb".
    */
   public String formatSize(long bytes) {
      if (bytes > 10000000)
         return Long.toString(bytes / 1000000) + "Mb";

      if (bytes > 102400)
         return Long.toString(bytes / 1024) + "Kb";

      return Long.toString(bytes) + " bytes";
   }


   public abstract void fileStarted(int status, File file, String message);

   public abstract boolean isShowing();

   public void setRunning(boolean b) {
      running = b;
   }

}
