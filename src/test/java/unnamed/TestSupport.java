package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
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
      JDialog[] found = new JDialog[1];
      waitFor("dialog " + title, () -> (found[0] = showingDialog(title)) != null);
      JOptionPane pane = (JOptionPane) find(found[0], JOptionPane.class, null);
      AbstractButton b = (AbstractButton) find(found[0], AbstractButton.class, button);
      SwingUtilities.invokeAndWait(b::doClick);
      return String.valueOf(pane.getMessage());
   }

   private static JDialog showingDialog(String title) {
      for (Window w : Window.getWindows()) {
         if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
            return (JDialog) w;
         }
      }
      return null;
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
