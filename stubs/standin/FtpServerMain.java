/*
 * Starts the real FTP server (Apache FtpServer, from Maven Central) that FTP uploads go to: one
 * user with a writable home folder.
 * Arguments: port=PORT user=NAME password=PASSWORD home=DIR
 */
package standin;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpServerMain {

   public static void main(String[] args) throws Exception {
      start(args);
   }

   public static FtpServer start(String... args) throws Exception {
      Map<String, String> opts = BrowserHost.options(args);
      FtpServerFactory factory = new FtpServerFactory();
      ListenerFactory listener = new ListenerFactory();
      listener.setPort(Integer.parseInt(opts.get("port")));
      factory.addListener("default", listener.createListener());
      BaseUser user = new BaseUser();
      user.setName(opts.get("user"));
      user.setPassword(opts.get("password"));
      File home = new File(opts.get("home"));
      home.mkdirs();
      user.setHomeDirectory(home.getAbsolutePath());
      user.setAuthorities(Collections.singletonList(new WritePermission()));
      factory.getUserManager().save(user);
      FtpServer server = factory.createServer();
      server.start();
      return server;
   }
}
