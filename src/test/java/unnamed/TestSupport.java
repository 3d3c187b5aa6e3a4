package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import com.sylaza.dnd.DNDAppletLite;

/** Waits, reads the box and answers the applet's dialogs as a user would. */
public class TestSupport {

   public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
      long end = System.currentTimeMillis() + 20000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         Thread.sleep(50);
      }
   }

   public static void waitForBox(DNDAppletLite applet, String text) throws InterruptedException {
      waitFor(text, () -> boxText(applet).contains(text));
   }

   /** A file of this many random bytes, and the folders it needs. */
   public static File file(File folder, String name, int size) throws Exception {
      File f = new File(folder, name);
      f.getParentFile().mkdirs();
      byte[] data = new byte[size];
      new Random(size).nextBytes(data);
      Files.write(f.toPath(), data);
      return f;
   }

   /** A port nothing listens on, for a server that must be told its port before it starts. */
   public static int freePort() throws Exception {
      try (ServerSocket free = new ServerSocket(0)) {
         return free.getLocalPort();
      }
   }

   /** What a drop of these files hands to the applet. */
   public static Transferable files(File... files) {
      return new Transferable() {
         public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {DataFlavor.javaFileListFlavor};
         }

         public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.javaFileListFlavor.equals(flavor);
         }

         public Object getTransferData(DataFlavor flavor) {
            return Arrays.asList(files);
         }
      };
   }

   /** The text the box shows. */
   public static String boxText(DNDAppletLite applet) {
      try {
         Document doc = applet.editor.getDocument();
         return doc.getText(0, doc.getLength());
      } catch (Exception e) {
         return "";
      }
   }

   /** Waits for the dialog with this title, presses the button and returns the dialog's message. */
   public static String answer(String title, String button) throws Exception {
      Window found = showing(title);
      JOptionPane pane = (JOptionPane) find(found, JOptionPane.class, null);
      AbstractButton b = (AbstractButton) find(found, AbstractButton.class, button);
      SwingUtilities.invokeAndWait(b::doClick);
      return String.valueOf(pane.getMessage());
   }

   /** Waits for the dialog or frame with this title to show. */
   public static Window showing(String title) throws InterruptedException {
      Window[] found = new Window[1];
      waitFor("window " + title, () -> {
         for (Window w : Window.getWindows()) {
            String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
            if (w.isShowing() && title.equals(t)) {
               found[0] = w;
            }
         }
         return found[0] != null;
      });
      return found[0];
   }

   /** The first component of the type (with this text, for a button) under c. */
   public static Component find(Component c, Class<?> type, String text) {
      if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
         return c;
      }
      if (c instanceof Container) {
         for (Component child : ((Container) c).getComponents()) {
            Component hit = find(child, type, text);
            if (hit != null) {
               return hit;
            }
         }
      }
      return null;
   }
}
