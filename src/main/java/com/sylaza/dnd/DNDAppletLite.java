/*
 * Hosts a drag-and-drop file upload component in an applet and configures it from page parameters.
 * The constructor creates the FileDropTarget inside a privileged action, puts its scroll pane in
 * the content pane, and wires a right-click popup menu and this hyperlink listener onto its HTML
 * editor pane. init then passes the session, target URL, credentials, connection mode and path
 * options to the uploader. start fills the editor with the message, either as HTML text or as a
 * page loaded from a URL. Activated links are opened through the applet context, keeping any
 * target frame named on the anchor.
 */
package com.sylaza.dnd;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;

import javax.swing.JApplet;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

import unnamed.FileDropTarget;

public class DNDAppletLite
  extends JApplet
  implements HyperlinkListener
{

  // Version string
  public String        version   = "Example Uploader Lite. Version 2.02.1";
  // Upload component
  public FileDropTarget uploader;
  // Copyright notice
  public String        copyright = "Copyright (c) 2003-2005 Example Vendor",
                homepage  = "http://www.vendor.example/";
  // Session id
  public String        sessionId;
  // Message (html)
  public String        message   = "Select the files to be uploaded, then Drag and Drop them into this box.";
// Popup Menu class
  public ContextMenu   popupMenu = new ContextMenu();
  // Status Label
  public JEditorPane   editor;

  /**
   * Class to handle the context menu
   */
  public class ContextMenu
      extends JPopupMenu
      implements MouseListener {
    // Method to handle the context menu
    public void mouseClicked(MouseEvent e) {
      // The menu opens only when the third (usually right) mouse button is in the modifiers; a
      // click while the menu is already visible is ignored, so the menu is not re-packed or moved.
      if ( (e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
        if (this.isVisible()) {
          return;
        }
        // pack sizes the menu to the items that uploader.addToMenu added in the constructor, and
        // show places it at the click position relative to the clicked component.
        pack();
        show( (Component) e.getSource(), e.getX(), e.getY());
      }
    }

    // Unused user events
    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}
  }

  /**
   * Get the applet parameter, but handle nullpointer
   */
  public String getParameter(String param) {
    // Applet.getParameter goes through the applet stub, so with no stub set it throws
    // NullPointerException; that case returns null like a missing parameter.
    try {
      return super.getParameter(param);
    }
    catch (NullPointerException e) {}
    return null;
  }

  /**
   * Hyperlink handler for the applet
   */

  public void hyperlinkUpdate(HyperlinkEvent e) {
    URL url = e.getURL();
    // Only ACTIVATED events open a page; entered and exited events fall through and do nothing.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      javax.swing.text.Element el = e.getSourceElement();
      String target = null;
      // The target is found by scanning the source element's attributes for the anchor key ("a" or
      // "A"), whose value is itself an AttributeSet, and then scanning that set for "target"; if
      // several match, the last one wins.
      if (el instanceof javax.swing.text.AbstractDocument.AbstractElement) {
        javax.swing.text.AbstractDocument.AbstractElement abel = (javax.swing.text.AbstractDocument.
            AbstractElement)
            el;
        Enumeration en = abel.getAttributes().getAttributeNames();
        while (en.hasMoreElements()) {
          Object obj = en.nextElement();
          if (obj.toString().equals("a") || obj.toString().equals("A")) {
            javax.swing.text.AttributeSet attr = (javax.swing.text.AttributeSet) abel.getAttribute(obj);
            Enumeration en2 = attr.getAttributeNames();
            while (en2.hasMoreElements()) {
              obj = en2.nextElement();
              if (obj.toString().equals("target") || obj.toString().equals("TARGET")) {
                target = attr.getAttribute(obj).toString();
              }
            }
          }
        }
      }
      // With a target, the document opens in that named frame or window; without one, showDocument
      // replaces the current page.
      if (target != null) {

        getAppletContext().showDocument(url, target);
      }
      else {
        getAppletContext().showDocument(url);
      }
    }
  }

  /**
   * Initialize the applet, using the parameters passed in by the web page
   */
  public void init() {
    System.out.println(version);
    System.out.println(copyright);
    System.out.println(homepage);
    // session_id is appended to the URL only when both it and url are present; a null url reaches
    // setTargetUrl unchanged.
    sessionId = getParameter("session_id");
    if (getParameter("message") != null) {
      message = getParameter("message");
    }
    uploader.setStyleSheet(getParameter("style"));
    String url = getParameter("url");
    if (sessionId != null && url != null) {
      // For example, url "up.php?x=1" with session "abc" becomes "up.php?x=1&session_id=abc", and
      // "up.php" becomes "up.php?session_id=abc".
      if (url.indexOf('?') != -1) {
        url += "&session_id=" + sessionId;
      }
      else {
        url += "?session_id=" + sessionId;
      }
    }
    uploader.setTargetUrl(url);
    uploader.setCredentials(getParameter("chap"));
    String value = getParameter("ftp_mode");
    if (value != null) {
      // "active" selects mode 1 and any other present value selects 0; if the parameter is absent,
      // the uploader keeps its own mode.
      if (value.equals("active")) {
        uploader.setConnectionMode(1);
      }
      else {
        uploader.setConnectionMode(0);
      }
    }

    value = getParameter("full_path");
    if (value != null) {
      // translate_path and encode_path are read only when full_path is present, and each option is
      // true only for the exact value "yes".
      uploader.setFullPath(value.equals("yes"));
      value = getParameter("translate_path");
      if (value != null) {
        uploader.setTranslatePath(value.equals("yes"));
      }
      value = getParameter("encode_path");
      if (value != null) {
        uploader.setEncodePath(value.equals("yes"));
      }
    }
    uploader.setExtraHeader(getParameter("extra_header"));
  }

  /**
   * Class to get everything going
   */
  public DNDAppletLite() {
    // Creating the component runs in doPrivileged, so permission checks stop at this code's own
    // protection domain. If creation throws, a dialog reports it and run still returns null.
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        try {
          // Initialize the upload component
          uploader = new FileDropTarget();
          editor = (JEditorPane) uploader.getEditor();
          // The popup menu is also the editor's mouse listener, which is how right-clicks in the
          // drop area reach mouseClicked.
          editor.addMouseListener(popupMenu);
          // An HTML content type and a fresh HTMLDocument make the message render as HTML and let
          // its links raise hyperlink events.
          editor.setContentType("text/html");
          HTMLDocument doc = new HTMLDocument();
          editor.setDocument(doc);
        }
        catch (Exception ex) {
          javax.swing.JOptionPane.showMessageDialog(editor, "Permission to upload files denied, cannot continue",
              "Error", JOptionPane.ERROR_MESSAGE);
        }
        return null;
      }
    });

    // This runs after the privileged block, so the uploader must already exist here to add its
    // items to the popup menu.
    uploader.addToMenu(popupMenu);
    // Set the layout manager, and add the panel to the applet
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(uploader.getScrollPane(), BorderLayout.CENTER);
    editor.addHyperlinkListener(this);
  }

  /**
   * Set the status label while we are running
   */
  public void start() {
    super.start();
    if (!message.startsWith("http://") && !message.startsWith("https://")) {
      editor.setText(message);
    }
    else {
      try {
        URL page = new URL(message);
        editor.setPage(page);
      }
      catch (Exception ex) {
        editor.setText(message);
      }
    }
    editor.repaint();
    repaint();
  }

}
