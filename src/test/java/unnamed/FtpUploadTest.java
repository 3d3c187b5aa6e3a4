package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sylaza.dnd.DNDAppletLite;

import standin.BrowserHost;
import standin.FtpServerMain;

/** FTP uploads to the real Apache FtpServer, the folder's listing shown in the box. */
public class FtpUploadTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   static File home;
   static FtpServer server;
   static int port;

   @BeforeClass
   public static void startServer() throws Exception {
      port = TestSupport.freePort();
      home = Files.createTempDirectory("ftphome").toFile();
      server = FtpServerMain.start("port=" + port, "user=demo", "password=secret", "home=" + home);
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   File file(String name, int size) throws Exception {
      return TestSupport.file(tmp.getRoot(), name, size);
   }

   @Test
   public void filesAreStoredPassiveAndActiveAndListed() throws Exception {
      String[] modes = {"passive", "active"};
      for (String mode : modes) {
         File a = file(mode + ".txt", 11), b = file(mode + ".bin", 2345);
         DNDAppletLite applet = BrowserHost.open(new String[] {"url=ftp://demo:secret@127.0.0.1:" + port + "/",
               "ftp_mode=" + mode, "style=http://127.0.0.1/style.css"});
         applet.uploader.handleTransfer(TestSupport.files(a, b, tmp.newFolder(mode + "-folder")));
         TestSupport.waitForBox(applet, mode + ".bin");
         String box = TestSupport.boxText(applet);
         assertTrue(box, box.contains("Directory listing") && box.contains(mode + ".txt") && box.contains("2345"));
         assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(home, mode + ".bin").toPath()));
         assertTrue(!new File(home, mode + "-folder").exists());
      }
   }

   @Test
   public void refusedLoginIsShown() throws Exception {
      DNDAppletLite applet = BrowserHost.open(new String[] {"url=ftp://demo:wrong@127.0.0.1:" + port + "/"});
      applet.uploader.handleTransfer(TestSupport.files(file("refused.txt", 5)));
      assertEquals("Login Failed", TestSupport.answer("Message", "OK"));
      TestSupport.waitForBox(applet, "An error occurred while uploading");
   }

   @Test
   public void refusedDataConnectionIsShown() throws Exception {
      FtpServerFactory factory = new FtpServerFactory();
      ListenerFactory listener = new ListenerFactory();
      listener.setPort(TestSupport.freePort());
      DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
      data.setActiveEnabled(false);
      listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
      factory.addListener("default", listener.createListener());
      factory.setUserManager(((DefaultFtpServer) server).getUserManager());
      FtpServer refusing = factory.createServer();
      refusing.start();
      try {
         DNDAppletLite applet = BrowserHost.open(new String[] {"url=ftp://demo:secret@127.0.0.1:" + listener.getPort() + "/",
               "ftp_mode=active"});
         applet.uploader.handleTransfer(TestSupport.files(file("refused.txt", 5)));
         assertTrue(TestSupport.answer("Upload Failed", "OK").startsWith("5"));
         TestSupport.waitForBox(applet, "An error occurred while uploading");
      } finally {
         refusing.stop();
      }
   }
}
