package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;
import com.sylaza.dnd.DNDAppletLite;

import standin.BrowserHost;
import standin.UploadServer;

/** HTTP(S) uploads from the applet to the upload-handler stand-in. */
public class UploadTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   static File received;
   static HttpServer server;
   static volatile boolean cancelled;

   @BeforeClass
   public static void startServer() throws Exception {
      received = Files.createTempDirectory("received").toFile();
      server = UploadServer.start("folder=" + received, "http=0").get(0);
   }

   @AfterClass
   public static void stopServer() {
      server.stop(0);
   }

   static String url() {
      return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
   }

   static DNDAppletLite open(String url, String... more) throws Exception {
      String[] args = new String[more.length + 1];
      args[0] = "url=" + url;
      System.arraycopy(more, 0, args, 1, more.length);
      return BrowserHost.open(args);
   }

   File file(String name, int size) throws Exception {
      return TestSupport.file(tmp.getRoot(), name, size);
   }

   @Test
   public void droppedFilesReachTheServerAndItsAnswerIsShown() throws Exception {
      // a folder name in UTF-8 takes more bytes than chars, and Content-Length must count bytes
      File a = file("Фотографии/a.txt", 10), b = file("Фотографии/b.bin", 3000);
      DNDAppletLite applet = open(url(), "session_id=s1", "full_path=no");
      applet.uploader.handleTransfer(TestSupport.files(a, b));
      TestSupport.waitForBox(applet, "b.bin: 3000 bytes");
      String box = TestSupport.boxText(applet);
      assertTrue(box, box.contains("POST /upload?session_id=s1") && box.contains("a.txt: 10 bytes")
            && box.contains("userfile_parent: " + a.getParent() + "\n"));
      assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(received, "b.bin").toPath()));
   }

   @Test
   public void droppedFolderSendsEveryFileInside() throws Exception {
      file("dir/x.txt", 20);
      file("dir/sub/y.txt", 700);
      DNDAppletLite applet = open(url(), "full_path=no");
      applet.uploader.handleTransfer(TestSupport.files(new File(tmp.getRoot(), "dir")));
      TestSupport.waitForBox(applet, "y.txt: 700 bytes");
      assertTrue(TestSupport.boxText(applet).contains("x.txt: 20 bytes"));
   }

   @Test
   public void pastedLinesAreUploaded() throws Exception {
      File a = file("pasted1.txt", 5), b = file("pasted2.txt", 6);
      DNDAppletLite applet = open(url(), "full_path=no");
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
            new StringSelection("file://" + a.getAbsolutePath() + "\n" + b.getAbsolutePath()), null);
      SwingUtilities.invokeAndWait(applet.uploader.pasteItem::doClick);
      TestSupport.waitForBox(applet, "pasted2.txt: 6 bytes");
      assertTrue(TestSupport.boxText(applet).contains("pasted1.txt: 5 bytes"));
   }

   @Test
   public void cancelStopsTheCopy() throws Exception {
      // more than the socket buffers hold, so the copy waits on the peer; 0 lifts the size limit
      int size = 16 * 1024 * 1024;
      File big = file("big.bin", size);
      ServerSocket slow = new ServerSocket();
      slow.setReceiveBufferSize(4096);
      slow.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
      ByteArrayOutputStream request = new ByteArrayOutputStream();
      Thread peer = new Thread(() -> {
         try (Socket s = slow.accept()) {
            // reads nothing until Cancel is pressed, then what was sent, then answers
            while (!cancelled) {
               Thread.sleep(20);
            }
            s.setSoTimeout(1000);
            InputStream in = s.getInputStream();
            byte[] buf = new byte[8192];
            try {
               for (int n; (n = in.read(buf)) != -1;) {
                  request.write(buf, 0, n);
               }
            } catch (SocketTimeoutException e) {
            }
            s.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\nanswer after cancel".getBytes());
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
      });
      peer.start();
      DNDAppletLite applet = open("http://127.0.0.1:" + slow.getLocalPort() + "/upload", "chap=dXNlcjpwYXNz",
            "extra_header=X-Page: demo");
      applet.uploader.maxUploadSize = 0;
      applet.uploader.handleTransfer(TestSupport.files(big));
      AbstractButton cancel = (AbstractButton) TestSupport.find(TestSupport.showing("Upload in Progress"),
            AbstractButton.class, "Cancel");
      SwingUtilities.invokeAndWait(cancel::doClick);
      cancelled = true;
      TestSupport.waitForBox(applet, "answer after cancel");
      slow.close();
      String head = request.toString("ISO-8859-1");
      assertTrue("sent " + head.length(), head.length() < size);
      assertTrue(head.contains("Authorization: Basic dXNlcjpwYXNz\r\n") && head.contains("\r\nX-Page: demo\r\n"));
   }

   @Test
   public void httpsTrustedGoesOnUntrustedAsks() throws Exception {
      File store = new File(tmp.getRoot(), "server.p12");
      Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", store.getPath(),
            "-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start();
      assertEquals(0, keytool.waitFor());
      List<HttpServer> servers = UploadServer.start("folder=" + received, "https=0", "keystore=" + store,
            "storepass=changeit");
      String url = "https://127.0.0.1:" + servers.get(0).getAddress().getPort() + "/upload";
      File a = file("secret.txt", 42);
      try {
         System.setProperty("javax.net.ssl.trustStore", store.getPath());
         System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
         DNDAppletLite trusted = open(url, "full_path=no");
         trusted.uploader.handleTransfer(TestSupport.files(a));
         TestSupport.waitForBox(trusted, "secret.txt: 42 bytes");

         System.clearProperty("javax.net.ssl.trustStore");
         System.clearProperty("javax.net.ssl.trustStorePassword");
         DNDAppletLite refused = open(url, "full_path=no");
         refused.uploader.handleTransfer(TestSupport.files(a));
         TestSupport.answer("Invalid Certificate", "No");
         assertTrue(TestSupport.answer("An Error Was Encountered", "OK").contains("SSLHandshakeException"));

         DNDAppletLite accepted = open(url, "full_path=no");
         accepted.uploader.handleTransfer(TestSupport.files(a));
         TestSupport.answer("Invalid Certificate", "Yes");
         TestSupport.waitForBox(accepted, "secret.txt: 42 bytes");
      } finally {
         servers.get(0).stop(0);
      }
   }

   @Test
   public void proxyFromTheLookupServiceCarriesTheFullUrl() throws Exception {
      int port = TestSupport.freePort();
      // the stand-in answers the lookup (reached through http.proxyHost) and is the proxy itself
      HttpServer proxy = UploadServer.start("folder=" + received, "http=" + port, "proxy=127.0.0.1:" + port).get(0);
      String vendor = System.getProperty("java.vendor");
      try {
         System.setProperty("http.proxyHost", "127.0.0.1");
         System.setProperty("http.proxyPort", Integer.toString(port));
         DNDAppletLite applet = open("http://uploads.example/upload", "full_path=no");
         applet.uploader.handleTransfer(TestSupport.files(file("proxied.txt", 7)));
         TestSupport.waitForBox(applet, "proxied.txt: 7 bytes");
         assertTrue(TestSupport.boxText(applet).contains("POST http://uploads.example/upload"));

         // on Sun's plug-in, PluginProxySettings asks the plug-in's ProxyService instead
         System.setProperty("java.vendor", "Sun Microsystems Inc.");
         DNDAppletLite plugin = open("http://uploads.example/upload", "full_path=no");
         plugin.uploader.handleTransfer(TestSupport.files(file("plugin.txt", 8)));
         TestSupport.waitForBox(plugin, "plugin.txt: 8 bytes");
      } finally {
         System.setProperty("java.vendor", vendor);
         System.clearProperty("http.proxyHost");
         System.clearProperty("http.proxyPort");
         proxy.stop(0);
      }
   }

   @Test
   public void pathOptionsAndSizeChecks() throws Exception {
      File a = file("path test.txt", 3);
      DNDAppletLite full = open(url(), "full_path=yes", "encode_path=yes");
      full.uploader.handleTransfer(TestSupport.files(a));
      TestSupport.waitForBox(full, URLEncoder.encode(a.getAbsolutePath(), "UTF-8") + ": 3 bytes");

      DNDAppletLite applet = open(url());
      File big = file("too big.bin", 513 * 1024);
      new Thread(() -> applet.uploader.handleTransfer(TestSupport.files(big))).start();
      assertEquals("Maximum upload size exceeded", TestSupport.answer("Upload Failed", "OK"));

      applet.uploader.handleTransfer(TestSupport.files(file("empty.txt", 0)));
      assertEquals("The files or folders you have chosen cannot be uploaded", TestSupport.answer("Message", "OK"));
   }

   @Test
   public void chunkedAnswerIsJoined() throws Exception {
      try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
         new Thread(() -> {
            try (Socket s = ss.accept()) {
               InputStream in = s.getInputStream();
               for (String seen = ""; !seen.endsWith("\r\n\r\n");) {
                  seen += (char) in.read();
               }
               OutputStream out = s.getOutputStream();
               // a 100 status first, then the answer, in one write; chunk sizes count UTF-8 bytes
               out.write(("HTTP/1.1 100 Continue\r\n\r\nHTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                     + "8\r\nGrüße,\r\ne\r\n chunked world\r\n0\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
               throw new RuntimeException(e);
            }
         }).start();
         HttpConnection c = new HttpConnection("http://127.0.0.1:" + ss.getLocalPort() + "/answer");
         c.connect();
         c.writePostHeaders();
         c.writeLine("");
         c.readHeaders();
         assertEquals("Grüße, chunked world", c.readResponse());
      }
   }
}
