/*
 * Stand-in for the page's upload handler, a server that can't be had here: takes the applet's
 * multipart POST, saves each file part in a folder and answers an HTML page naming each received
 * file with its byte count and the userfile_parent value. It also stands in for the service that
 * ProxyLookup asks: GET /proxy.php answers the host:port given as proxy=.
 * Arguments: folder=DIR [http=PORT] [https=PORT keystore=FILE storepass=PASSWORD] [proxy=HOST:PORT]
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class UploadServer {
   private static final Pattern FIELD = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

   public static void main(String[] args) throws Exception {
      for (HttpServer server : start(args)) {
         System.out.println("listening on port " + server.getAddress().getPort());
      }
   }

   /** Starts the servers asked for: the HTTP one first, then the HTTPS one. */
   public static List<HttpServer> start(String... args) throws Exception {
      Map<String, String> opts = BrowserHost.options(args);
      File folder = new File(opts.get("folder"));
      folder.mkdirs();
      List<HttpServer> servers = new ArrayList<>();
      if (opts.containsKey("http")) {
         servers.add(HttpServer.create(new InetSocketAddress(Integer.parseInt(opts.get("http"))), 0));
      }
      if (opts.containsKey("https")) {
         char[] password = opts.get("storepass").toCharArray();
         KeyStore ks = KeyStore.getInstance("PKCS12");
         try (FileInputStream in = new FileInputStream(opts.get("keystore"))) {
            ks.load(in, password);
         }
         KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
         kmf.init(ks, password);
         SSLContext ssl = SSLContext.getInstance("TLS");
         ssl.init(kmf.getKeyManagers(), null, null);
         HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.parseInt(opts.get("https"))), 0);
         https.setHttpsConfigurator(new HttpsConfigurator(ssl));
         servers.add(https);
      }
      for (HttpServer server : servers) {
         server.createContext("/", ex -> answer(ex, folder, opts.get("proxy")));
         server.start();
      }
      return servers;
   }

   private static void answer(HttpExchange ex, File folder, String proxy) throws IOException {
      System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().entrySet());
      StringBuilder page = new StringBuilder();
      String type = ex.getRequestHeaders().getFirst("Content-Type");
      if (ex.getRequestURI().getPath().equals("/proxy.php")) {
         page.append(proxy == null ? "" : proxy);
      } else if (type != null && type.contains("boundary=")) {
         String boundary = type.substring(type.indexOf("boundary=") + 9);
         String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
         page.append("<html><body><p>").append(ex.getRequestMethod()).append(' ').append(ex.getRequestURI())
               .append("</p><ul>");
         for (String part : body.split(Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher field = FIELD.matcher(part);
            if (headersEnd < 0 || !field.find() || field.start() > headersEnd) {
               continue;
            }
            // the part's content runs to the CRLF before the next delimiter
            String content = part.substring(headersEnd + 4, part.length() - 2);
            if (field.group(3) == null) {
               page.append("<li>").append(field.group(1)).append(": ").append(content).append("</li>");
            } else {
               Files.write(new File(folder, new File(field.group(3)).getName()).toPath(),
                     content.getBytes(StandardCharsets.ISO_8859_1));
               page.append("<li>").append(field.group(3)).append(": ").append(content.length()).append(" bytes</li>");
            }
         }
         page.append("</ul></body></html>");
      } else {
         page.append("<html><body>Upload handler stand-in</body></html>");
      }
      // the body was read as ISO-8859-1, so this gives back the bytes the applet sent (UTF-8 text)
      byte[] bytes = page.toString().getBytes(StandardCharsets.ISO_8859_1);
      ex.sendResponseHeaders(200, bytes.length);
      ex.getResponseBody().write(bytes);
      ex.close();
   }
}
