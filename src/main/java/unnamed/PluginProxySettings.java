/*
 * Asks the browser plugin's proxy service which proxy serves the inherited url, storing the first
 * proxy's host and port.
 */
package unnamed;

import com.sun.java.browser.net.ProxyInfo;
import com.sun.java.browser.net.ProxyService;

import java.net.URL;

public class PluginProxySettings extends ProxySettings {

   public void loadProxy() {
      try {
         ProxyInfo[] proxies = ProxyService.getProxyInfo(new URL(url));

         // A null or empty list, or any exception, leaves host and port unchanged.
         if (proxies != null && proxies.length > 0) {
            host = proxies[0].getHost();
            port = proxies[0].getPort();
         }
      } catch (Exception e) {

      }

   }

}
