/*
 * Stand-in for the Java plug-in's proxy API (com.sun.java.browser.net), which only a browser's
 * Java plug-in provides: one proxy's host and port.
 */
package com.sun.java.browser.net;

public class ProxyInfo {
   private final String host;
   private final int port;

   public ProxyInfo(String host, int port) {
      this.host = host;
      this.port = port;
   }

   public String getHost() {
      return host;
   }

   public int getPort() {
      return port;
   }
}
