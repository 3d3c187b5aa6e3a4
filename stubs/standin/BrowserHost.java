/*
 * Stand-in for the applet's host, a web browser with a Java plug-in, which can't be had: takes
 * the page's parameters as name=value arguments, gives DNDAppletLite an AppletStub and an
 * AppletContext (showDocument prints the URL and target), calls init, shows it in a window and
 * calls start. It does the host's part and no more.
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

import com.sylaza.dnd.DNDAppletLite;

public class BrowserHost implements AppletStub, AppletContext {
   private final Map<String, String> parameters;

   private BrowserHost(Map<String, String> parameters) {
      this.parameters = parameters;
   }

   /** name=value arguments, as the stand-ins in this folder take them. */
   static Map<String, String> options(String... args) {
      Map<String, String> options = new HashMap<>();
      for (String arg : args) {
         int eq = arg.indexOf('=');
         options.put(arg.substring(0, eq), arg.substring(eq + 1));
      }
      return options;
   }

   public static void main(String[] args) throws Exception {
      open(args);
   }

   /** Loads the applet with the page's name=value parameters, as the browser does. */
   public static DNDAppletLite open(String[] args) throws Exception {
      BrowserHost host = new BrowserHost(options(args));
      DNDAppletLite applet = new DNDAppletLite();
      applet.setStub(host);
      applet.init();
      JFrame frame = new JFrame("DNDAppletLite");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(applet);
      frame.setSize(500, 300);
      frame.setVisible(true);
      applet.start();
      return applet;
   }

   // AppletStub
   public boolean isActive() {
      return true;
   }

   public URL getDocumentBase() {
      return getCodeBase();
   }

   public URL getCodeBase() {
      try {
         return new File(".").toURI().toURL();
      } catch (Exception e) {
         return null;
      }
   }

   public String getParameter(String name) {
      return parameters.get(name);
   }

   public AppletContext getAppletContext() {
      return this;
   }

   public void appletResize(int width, int height) {
   }

   // AppletContext
   public void showDocument(URL url) {
      System.out.println("showDocument " + url);
   }

   public void showDocument(URL url, String target) {
      System.out.println("showDocument " + url + " " + target);
   }

   public void showStatus(String status) {
      System.out.println(status);
   }

   public AudioClip getAudioClip(URL url) {
      return null;
   }

   public Image getImage(URL url) {
      return null;
   }

   public Applet getApplet(String name) {
      return null;
   }

   public Enumeration<Applet> getApplets() {
      return Collections.emptyEnumeration();
   }

   public void setStream(String key, InputStream stream) {
   }

   public InputStream getStream(String key) {
      return null;
   }

   public Iterator<String> getStreamKeys() {
      return Collections.emptyIterator();
   }
}
