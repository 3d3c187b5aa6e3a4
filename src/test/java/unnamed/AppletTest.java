package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.sylaza.dnd.DNDAppletLite;

import standin.BrowserHost;

/** The applet started by its host, and links clicked in the box. */
public class AppletTest {

   @Test
   public void startShowsMessageAndHandsOnUrlWithSession() throws Exception {
      DNDAppletLite applet = BrowserHost.open(new String[] {"url=http://uploads.example/up?x=1",
            "session_id=s42", "message=<b>Drop files here</b>"});
      assertTrue(TestSupport.boxText(applet).contains("Drop files here"));
      assertEquals("http://uploads.example/up?x=1&session_id=s42", applet.uploader.targetUrl);
      Uploader u = Uploader.create(applet.uploader, applet.uploader.targetUrl);
      assertEquals("http://uploads.example/up?x=1&session_id=s42", u.path);

      HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      page.createContext("/", ex -> {
         byte[] body = "<html><body>Served welcome page</body></html>".getBytes();
         ex.sendResponseHeaders(200, body.length);
         ex.getResponseBody().write(body);
         ex.close();
      });
      page.start();
      try {
         DNDAppletLite loaded = BrowserHost.open(new String[] {"url=http://uploads.example/up",
               "message=http://127.0.0.1:" + page.getAddress().getPort() + "/welcome"});
         TestSupport.waitFor("the page", () -> TestSupport.boxText(loaded).contains("Served welcome page"));
      } finally {
         page.stop(0);
      }
   }

   @Test
   public void clickedLinkIsShownInItsTarget() throws Exception {
      DNDAppletLite applet = BrowserHost.open(new String[] {"url=http://uploads.example/up",
            "message=See <a href=\"http://docs.example/help.html\" target=\"help\">the help</a>"});
      int offset = TestSupport.boxText(applet).indexOf("the help") + 2;
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setOut(new PrintStream(printed, true));
      try {
         SwingUtilities.invokeAndWait(() -> {
            try {
               Rectangle2D r = applet.editor.modelToView2D(offset);
               applet.editor.dispatchEvent(new MouseEvent(applet.editor, MouseEvent.MOUSE_CLICKED,
                     System.currentTimeMillis(), 0, (int) r.getCenterX(), (int) r.getCenterY(), 1, false, MouseEvent.BUTTON1));
            } catch (Exception e) {
               throw new RuntimeException(e);
            }
         });
      } finally {
         System.setOut(out);
      }
      assertTrue(printed.toString(), printed.toString().contains("showDocument http://docs.example/help.html help"));
   }
}
