/*
 * Turns files dropped or pasted onto a read-only editor pane into an upload, then shows the
 * server's reply in that same pane. Both drop and the overridden paste feed handleTransfer, which
 * gets a file list from the native file-list flavor or from newline-separated text and passes it
 * to uploadFiles. uploadFiles sums sizes into the shared totalSize field, rejects a batch over
 * maxUploadSize, and otherwise configures an Uploader on a new thread from the fields set through
 * the setters, so those setters must run before a drop. This object is registered as the
 * uploader's listener, and uploadCompleted stores the reply and status and updates the editor on
 * the Swing event thread.
 */
package unnamed;

import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class FileDropTarget extends DropTarget implements UploadCompletionListener {
   public long startTime = 0;
   /**
    * The value 1 makes uploadFiles set singleFile; no other value is tested in this class.
    */
   public int dropMode = 0;
   public boolean fullPath = true, translatePath = false;
   public String targetUrl, extraHeader, credentials;
   public String responseText, stripPrefix, styleSheet;
   public boolean encodePath;
   public int connectionMode;
   public JScrollPane scrollPane = new JScrollPane();
   public JEditorPane editor;
   public Properties serverProps;
   public long totalSize = 0;
   public boolean singleFile = false;
   public boolean uploading = false;
   /**
    * A value of 0 disables the check in uploadFiles; any other value caps the summed byte size of
    * one batch.
    */
   public long maxUploadSize = 512 * 1024; // 512K
   public JMenuItem pasteItem = new JMenuItem("Paste");
   /**
    * Set to -1 after an upload that returned no content and to 1 after one that did; written only
    * in uploadCompleted.
    */
   public int statusCode;

   public FileDropTarget() {
      // This anonymous subclass makes every paste call, including the one from pasteItem, go
      // through handleTransfer, so clipboard files are uploaded like dropped ones instead of being
      // inserted as text.
      editor = new JEditorPane() {
         public void paste() {
            Transferable clipboardContents = getToolkit().getSystemClipboard().getContents("");
            handleTransfer(clipboardContents);
         }
      };

      scrollPane.getViewport().add(editor);

      // The target is bound to the editor in both directions, so drops on the editor reach drop.
      setComponent(editor);

      editor.setDropTarget(this);
      editor.setDragEnabled(true);
      editor.setMargin(new Insets(0, 0, 0, 0));
      scrollPane.repaint();

      // Read-only, because the pane only displays the server response.
      editor.setEditable(false);

      pasteItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            editor.paste();
         }
      });
   }

   /**
    * Adds the lengths of a file, or of every file under a folder recursively, to totalSize without
    * resetting it; uploadFiles zeroes it first. Entries named "." or ".." are skipped. Example: a
    * folder with a 100-byte file and a subfolder holding a 50-byte file adds 150.
    */
   public void addSize(File file) {
      if (file.isDirectory()) {
         if (!file.getName().equals(".") && !file.getName().equals("..")) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
               if (files[i].isDirectory()) {
                  addSize(files[i]);
               } else {
                  totalSize += files[i].length();
               }
            }
         }
      } else {
         totalSize += file.length();
      }
   }

   /**
    * The drop is accepted as a copy before its data is read, and it is reported as successful once
    * handleTransfer returns.
    */
   public void drop(DropTargetDropEvent event) {
      Transferable transferable = event.getTransferable();
      event.acceptDrop(DnDConstants.ACTION_COPY);
      handleTransfer(transferable);
      event.dropComplete(true);
   }


   /**
    * Returns null when no server properties were set, the same as for a missing key, so callers
    * need one test.
    */
   public String getServerProperty(String name) {
      if (serverProps == null) {
         return null;
      }
      return serverProps.getProperty(name);
   }

   public JScrollPane getScrollPane() {
      return scrollPane;
   }

   public int getDropMode() {
      return dropMode;
   }

   public JComponent getEditor() {
      return editor;
   }


   /**
    * Walks the flavors in the order the Transferable lists them and stops at the first one that
    * gives files. A native file list always ends the search, even if reading it fails. A string
    * flavor ends it only when at least one line is recognised as a file.
    */
   public void handleTransfer(Transferable transferable) {

      boolean done = false;
      DataFlavor[] flavors = transferable.getTransferDataFlavors();
      for (int i = 0; !done && i < flavors.length; i++) {
         DataFlavor flavor = flavors[i];

         if (DataFlavor.javaFileListFlavor.equals(flavor)) {
            done = true;
            try {
               List files = (List) transferable.getTransferData(flavor);
               uploadFiles(files);
            } catch (IOException e) {
               e.printStackTrace();
            } catch (UnsupportedFlavorException e) {
               e.printStackTrace();
            }
            break;
         } else if (DataFlavor.stringFlavor.equals(flavor)) {
            try {
               // The text may be a newline-separated list of files
               String data = (String) transferable.getTransferData(flavor);
               String[] lines = data.split("\n");
               List files = new ArrayList(lines.length);

               for (int j = 0; j < lines.length; j++) {

                  // This is a file on the local file system
                  if (lines[j].startsWith("file://")) {
                     String path = lines[j].split("file://")[1].trim();
                     File file = new File(path);
                     files.add(file);
                  } else {
                     if (System.getProperty("os.name").indexOf("Windows") == -1) {
                        if (lines[j].startsWith("file:")) {
                           String path = lines[j].split("file:")[1].trim();
                           File file = new File(path);
                           files.add(file);
                        } else {
                           File file = new File(lines[j]);
                           // A plain line is kept only if a file exists at that path, so ordinary
                           // pasted text yields no files.
                           if (file.exists()) {
                              files.add(file);
                           }
                        }
                     }
                  }
               }
               // An empty list leaves done false, so the loop tries the next flavor.
               if (!files.isEmpty()) {
                  done = true;
                  uploadFiles(files);
               }
            } catch (Exception e) {
               // didn't really match!
            }
         }
      }
   }

   private void notifyJs() {
   }

   /**
    * Sizes the batch on the calling thread, then runs the transfer on a new thread so the caller,
    * such as a drop handler, is not blocked. The option fields are read only when that thread
    * runs.
    */
   public void uploadFiles(final List files) {
      singleFile = dropMode == 1;
      totalSize = 0;
      Iterator i = files.iterator();
      while (i.hasNext()) {
         addSize((File) i.next());
      }
      // Example: with the default limit of 512 * 1024 = 524288 bytes, a 600000-byte batch shows
      // the error dialog and nothing is sent.
      if (maxUploadSize != 0 && totalSize > maxUploadSize) {
         JOptionPane.showMessageDialog(scrollPane, "Maximum upload size exceeded", "Upload Failed", JOptionPane.ERROR_MESSAGE);

      } else {

         final Uploader u = Uploader.create(this, targetUrl);
         u.addListener(this);

         Thread t = new Thread() {
            public void run() {
               u.setTotalSize(totalSize);
               u.setStyleSheet(styleSheet);
               u.setConnectionMode(connectionMode);
               u.setFullPath(fullPath);
               u.setTranslatePath(translatePath);
               u.setEncodePath(encodePath);
               u.setStripPrefix(stripPrefix);
               u.setCredentials(credentials);
               u.setParent(scrollPane);
               // The parent field is built from the first file only, and it is added before
               // setFiles because MultipartUploader.setFiles writes formBody as soon as it starts
               // sending.
               if (u instanceof MultipartUploader) {
                  ((MultipartUploader) u).extraHeader = extraHeader;
                  ((MultipartUploader) u).addParentField((File) files.get(0));
               }
               u.setFiles(files);
            }
         };
         t.start();
      }
   }

   /**
    * Runs after a successful upload when no jsnotify server property is set; it does nothing here,
    * and a subclass can override it.
    */
   public void onDone() {
      // default stub
   }


   public void setCredentials(String v) {
      credentials = v;
   }

   public void setEncodePath(boolean encodePath) {
      this.encodePath = encodePath;
   }

   public void setExtraHeader(String extraHeader) {
      this.extraHeader = extraHeader;
   }

   public void setConnectionMode(int connectionMode) {
      this.connectionMode = connectionMode;
   }

   public void addToMenu(JPopupMenu popup) {
      popup.add(pasteItem);
   }

   public void setTargetUrl(String targetUrl) {
      this.targetUrl = targetUrl;
   }

   public void setFullPath(boolean fullPath) {
      this.fullPath = fullPath;
   }

   public void setTranslatePath(boolean translatePath) {
      this.translatePath = translatePath;
   }


   public void setStyleSheet(String styleSheet) {
      this.styleSheet = styleSheet;
   }


   /**
    * Null content marks a failure, which sets status -1 and a fixed message; otherwise the content
    * is shown as HTML. The text is set through invokeLater because this callback can run on the
    * upload thread.
    */
   public void uploadCompleted(UploadEvent event) {
      uploading = false;
      responseText = event.getContent();
      if (responseText == null) {
         statusCode = -1;
         responseText = "An error occurred while uploading, some files may have been transferred";
      } else {
         statusCode = 1;
         editor.setContentType("text/html");
      }

      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            editor.setText(responseText);
            scrollPane.repaint();
         }
      });

      // When a jsnotify server property exists, notifyJs replaces onDone; onDone is skipped after
      // a failed upload.
      if (getServerProperty("jsnotify") != null) {
         notifyJs();
      } else {
         if (statusCode != -1) {
            onDone();
         }
      }

   }

}
