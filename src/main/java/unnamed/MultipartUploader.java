/*
 * Sends files to an HTTP or HTTPS URL as a single multipart/form-data POST. buildParts first walks
 * the files, recursing into folders, and stores each file's part-header bytes in partData in the
 * order it visits them. setFiles then works out Content-Length from those headers, the total file
 * bytes reported by control and formBody, connects with proxy settings loaded by class name, and
 * streams the body. writeFiles must visit files in the same order as buildParts because it uses
 * partData by writeIndex, and addParentField must run before setFiles so its field is part of
 * formBody.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class MultipartUploader extends Uploader {

   public List partData = new ArrayList();
   public int fileIndex = 0, writeIndex = 0;

   public String boundary = "---------------------------236946332215246208634955RD39", parentPath;
   /**
    * Form fields that are not files, written before any file part and counted in Content-Length.
    */
   public StringBuffer formBody = new StringBuffer();
   public String extraHeader;


   public void setFiles(final List files) {


      // A total of zero bytes from control leads to the "cannot be uploaded" dialog instead of a
      // request.
      if (control.getTotalBytes() != 0) {

         pollTimer.start();

         buildParts(files.toArray());

         try {

            HttpConnection connection;
            if (path.startsWith("https")) {
               connection = new SecureConnection(path);
            } else {
               connection = new HttpConnection(path);
            }

            try {
               ProxySettings settings;

               // The proxy class is chosen by the java.vendor property and loaded by name. Any
               // failure here only skips setHost and setPort.
               if (System.getProperty("java.vendor").indexOf("Sun Micro") != -1) {
                  settings = (ProxySettings) Class.forName("unnamed.PluginProxySettings").newInstance();
               } else {
                  settings = (ProxySettings) Class.forName("unnamed.ProxyLookup").newInstance();
               }

               settings.setUrl(path);

               settings.loadProxy();

               connection.setHost(settings.getHost());
               connection.setPort(settings.getPort());
            } catch (Exception e) {
            }

            if  (credentials != null) {
                connection.setCredentials(credentials);
            }

            connection.connect();
            connection.writePostHeaders();

            connection.writeLine("Content-Type: multipart/form-data; boundary=" + boundary);
            // Content-Length is the file bytes plus each part header plus 4 bytes for the two
            // CRLFs around its content, plus the closing boundary line and 2, plus formBody and 2.
            // Example: one 1000-byte file with a 150-byte header, a closing line of C bytes and a
            // formBody of 80 bytes gives 1000 + 154 + C + 2 + 80 + 2.
            long length = control.getTotalBytes() + computeBodyLength() + formBody.toString().getBytes().length + 2;
            connection.writeLine("Content-Length: " + Long.toString(length));

            if (extraHeader != null) {
               connection.writeLine(extraHeader);
            }

            connection.finishRequest();
            OutputStream os = connection.getOutputStream();

            writeLine(os, formBody.toString());
            writeFiles(files.toArray(), os);

            done = true;

            writeLine(os, "--" + boundary + "--");

            os.flush();

            // The reply is read only after the body is flushed, and the response text becomes the
            // content of the completion event.
            connection.getInputStream();
            connection.readHeaders();

            UploadEvent doneEvent = new UploadEvent(this);

            String response = connection.readResponse();
            doneEvent.setContent(response);

            fireEvent(doneEvent);

         } catch (IOException e) {
            showError(e);
         }

      } else {
         JOptionPane.showMessageDialog(parent, "The files or folders you have chosen cannot be uploaded");
      }

      // cancel runs on every path: after success, after an IO error and after an empty selection.
      cancel();
   }

   /**
    * Each part counts its header length plus 4. Example: a 150-byte header counts 154.
    */
   private int computeBodyLength() {
      int formHeaderLength = 0;
      for (int i = 0; i < partData.size(); i++) {
         formHeaderLength += (((byte[]) partData.get(i)).length) + 4;
      }
      return formHeaderLength + ("--" + boundary + "--").getBytes().length + 2;
   }

   private void buildParts(Object[] files) {
      try {

         ByteArrayOutputStream partStream = new ByteArrayOutputStream();

         for (int i = 0; i < files.length; i++) {
            File f = (File) files[i];

            if (!f.isDirectory()) {
               String formItem = null;
               String path = null;

               if (fullPath) {
                  path = f.getAbsolutePath();

                  if (label != null) {
                     if (path.startsWith(label)) {
                        path = path.substring(label.length());
                     }
                  }

                  if (translatePath) {
                     path = path.replace('\\', '/');
                  }

                  if (stripPrefix != null) {
                     if (path.startsWith(stripPrefix)) {
                        path = path.substring(stripPrefix.length());
                     }
                  }

               } else {
                  path = f.getName();
               }


               if (encodePath) {
                  path = URLEncoder.encode(path, "UTF-8");
               }

               String fileField = "name=\"userfile[" + fileIndex + "]\"; " +
                  "filename=\"" + path + "\"";

               partStream.write(("--" + boundary).getBytes());
               partStream.write(Uploader.CRLF);
               partStream.write("Content-Disposition: form-data; ".getBytes());
               partStream.write(fileField.getBytes());
               partStream.write(Uploader.CRLF);


               // part headers
               partStream.write("Content-Type: ".getBytes());

               // The content type is looked up by file name, with application/octet-stream when
               // the lookup returns null.
               String mimeType = mimeMap.getContentTypeFor(f.getName());
               if (mimeType != null) {
                  partStream.write(mimeType.getBytes());
               } else {
                  partStream.write("application/octet-stream".getBytes());
               }

               partStream.write(Uploader.CRLF);
               partStream.write(("Content-Length: " + f.length()).getBytes());
               partStream.write(Uploader.CRLF);
	       // Each header is saved as its own array and the stream is reset, so the next file's
	       // header starts empty.
	       partData.add(partStream.toByteArray());
	       partStream.reset();
               
               fileIndex++;
            } else {
               buildParts(f.listFiles());
            }
         }
         control.setFileCount(fileIndex);

      } catch (IOException e) {

      }
   }

   /**
    * Checks control.isRunning before each file, so a cancel stops the loop between files. A socket
    * error also stops it; other IO errors show a message and the loop moves on to the next file.
    */
   public void writeFiles(Object[] files, OutputStream out) {

      for (int i = 0; i < files.length && control.isRunning(); i++) {

         try {
            File f = (File) files[i];

            if (!f.isDirectory()) {
               control.fileStarted(0, f, "");
               // initial part headers
               out.write((byte[]) partData.get(writeIndex));
               out.write(Uploader.CRLF);
            } else {
               writeFiles(f.listFiles(), out);
            }
            copyFile(f, out);

            if (!f.isDirectory()) {
               out.write(Uploader.CRLF);
               // writeIndex advances only here, after a file's content and trailing CRLF, keeping
               // it in step with the order of partData.
               bytesSent += ((byte[]) partData.get(writeIndex++)).length + 4;
            }
         } catch (SocketException e) {
            showInterruptedError(e);
            control.setRunning(false);
         } catch (IOException e) {
            showError(e);
         }
      }
   }

   /**
    * Adds a userfile_parent field holding the folder of the given file, or the file's own path
    * when it has no parent, with slashes if translatePath is set. The trailing slash is added to
    * parentPath only after it has been appended, so the value sent does not end with one unless
    * the path already did.
    */
   public void addParentField(File f) {
      formBody.append("--" + boundary + new String(Uploader.CRLF));
      formBody.append("Content-Disposition: form-data; name=\"userfile_parent\"");
      formBody.append(new String(Uploader.CRLF));
      formBody.append(new String(Uploader.CRLF));
      parentPath = f.getParent() != null ? f.getParentFile().getAbsolutePath() : f.getAbsolutePath();
      if (translatePath)      {
        parentPath = parentPath.replace('\\', '/');
      }
      formBody.append(parentPath);
      if (!parentPath.endsWith("/")) {
         parentPath = parentPath + "/";
      }
   }
}
