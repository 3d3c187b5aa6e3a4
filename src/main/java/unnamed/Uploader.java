/*
 * Shared base for uploaders. The factory picks a subclass by URL scheme and drop mode, and file
 * bytes are streamed while a counter tracks them. A Swing timer polls the shared progress and done
 * fields under lock every 400 ms, drives the progress control, and cancels once done is set.
 * Registered completion listeners are notified through fireEvent.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class Uploader {
  /**
   * The listener vector is replaced, never changed in place, so a fireEvent already looping keeps
   * its own vector.
   */
  public Vector listeners;

  public Timer pollTimer;
  public UploadProgress control = new ProgressDialog();

  public final static byte[] CRLF = new byte[] {13, 10};
  public boolean done = false;
  public long progress = 0;
  /**
   * lock guards done and progress between upload code and the timer callback.
   */
  public Object lock = new Object();
  public JComponent parent = null;
  public java.net.FileNameMap mimeMap;
  public long bytesSent = 0;
  public String path = "", label, stripPrefix, mimeType, credentials, styleSheet;
  public boolean fullPath, translatePath, encodePath;
  public int connectionMode = 0;

  public void setFiles( List liFiles ) {
  }

  public Uploader() {
    listeners = new Vector();
    fullPath = true;
	translatePath = false;
    mimeMap = java.net.URLConnection.getFileNameMap();

    // The constructor creates the timer but does not start it.
    pollTimer = new Timer( 400, new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        synchronized( lock ) {
          // The first positive progress reading updates the control and shows it if it is hidden.
          if ( done ) {
            cancel();
          } else if ( progress > 0 ) {
            control.updateProgress( progress );
            if ( !control.isShowing() ) {
              control.setVisible( true );
            }
          }
        }	// end synchronized
      }	// end actionPerformed()
    }); // end actionListener
  }	// end Uploader()

  public void addListener( UploadCompletionListener listener ) {
    Vector v = (listeners == null)? new Vector(2): (Vector)listeners.clone();
    // A listener already present is not added a second time.
    if (!v.contains(listener)) {
      v.addElement(listener);
      listeners = v;
    }
  }

  public static Uploader create(FileDropTarget dt, String s) {
    Uploader u = null;
    try {
      if (s.startsWith("ftp://")) {
        if (dt == null || dt.getDropMode() == 0)
          u = (Uploader)Class.forName("unnamed.FtpUploader").newInstance();
        else
          u = (Uploader)Class.forName("com.sylaza.dnd.FTPPosterPlus").newInstance();
      } else {
        if (dt == null || dt.getDropMode() == 0)
          u = (Uploader)Class.forName("unnamed.MultipartUploader").newInstance();
        else
	        u = (Uploader)Class.forName("com.sylaza.dnd.PosterPlus").newInstance();
      }
      u.setPath(s);
      if (dt != null)
        u.setParent(dt.getScrollPane());
    } catch (Exception e) { }
    return u;
  }

  public void fireEvent(UploadEvent e) {
    if (listeners != null) {
      int cnt = listeners.size();
      for (int i = 0; i < cnt; ++i) {
        UploadCompletionListener l = (UploadCompletionListener)listeners.elementAt(i);
        l.uploadCompleted(e);
      }
    }
  }

  public void showError(Exception e) {
    JOptionPane.showMessageDialog(this.parent, e.toString(), "An Error Was Encountered", JOptionPane.ERROR_MESSAGE);
  }

  public void showInterruptedError(Exception e) {
    JOptionPane.showMessageDialog(this.parent, e.toString(), "File Upload Interrupted", JOptionPane.ERROR_MESSAGE);
  }


  public void copyFile(File f, OutputStream s) throws IOException {
    int numRead = 0;
    final int bufSize = 512;
    byte[] ba = new byte[bufSize];

    // do not allow directory drops
    if (!f.isDirectory()) {
      FileInputStream i = new FileInputStream(f);
      // closed also when the copy is cancelled or a write fails
      try {
        while( true ) {
          numRead = i.read(ba, 0, bufSize);
          // The running state is checked after each read. Once stopped, the cursor is reset and
          // the method returns without an exception.
          if (!control.isRunning()) {
            if (parent != null)
              parent.setCursor(null);
            return;
          }
          if (numRead != -1) {
            s.write(ba, 0, numRead);
            bytesSent += numRead;
          }
          // The copy ends at the first read shorter than 512 bytes, including -1 at end of file.
          // Only full buffers update progress.
          if (numRead < bufSize) {
            return;
          } else {
            progress = bytesSent;
          }
        }
      } finally {
        i.close();
      }
    }
  }

  public void setCredentials(String s) {
    credentials = s;
  }

  public void setTotalSize(long size) {
    control.setTotalSize(size);
  }

  public void setEncodePath(boolean b) {
    encodePath = b;
  }

  public void setConnectionMode(int i) {
    connectionMode = i;
  }

  public void setParent(JComponent p) {
    parent = p;
  }

  public void setPath(String s) {
    path = s;
  }

  public void setStripPrefix(String s) {
    stripPrefix = s;
  }

  public void setFullPath(boolean b) {
    fullPath = b;
  }

  public void setTranslatePath(boolean b) {
    translatePath = b;
  }

  public void setStyleSheet(String s) {
    styleSheet = s;
  }

  public void cancel() {
    synchronized( lock ) {
      pollTimer.stop();
      // Resets progress and done so the timer starts from a clean state on the next run.
      progress = 0;
      control.setVisible(false);
      done = false;
    }
  }

  public void writeLine(OutputStream s, String line) throws UnsupportedEncodingException, IOException {
  	s.write(line.getBytes());
  	s.write(CRLF);
  	// Counts the line's bytes plus 2 for CRLF, so "abc" adds 5.
  	bytesSent += line.getBytes().length + 2;
  }

}
