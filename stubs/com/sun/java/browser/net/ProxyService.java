/*
 * Stand-in for the Java plug-in's proxy API (com.sun.java.browser.net), which only a browser's
 * Java plug-in provides: answers from java.net.ProxySelector (e.g. -Dhttp.proxyHost).
 */
package com.sun.java.browser.net;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ProxyService {

   /** The HTTP proxies for the URL, none when it is reached directly. */
   public static ProxyInfo[] getProxyInfo(URL url) throws Exception {
      List<ProxyInfo> found = new ArrayList<>();
      for (Proxy proxy : ProxySelector.getDefault().select(url.toURI())) {
         if (proxy.type() == Proxy.Type.HTTP) {
            InetSocketAddress address = (InetSocketAddress) proxy.address();
            found.add(new ProxyInfo(address.getHostString(), address.getPort()));
         }
      }
      return found.toArray(new ProxyInfo[0]);
   }
}
