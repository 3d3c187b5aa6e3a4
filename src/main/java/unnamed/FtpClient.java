/*
 * Minimal FTP client that speaks the control protocol over a socket built from an ftp URL. Calls
 * must follow the protocol order: connect, readWelcome, then login or loginFromUrl, then
 * directory, type or listing commands. Each command goes out through writeLine, and its reply is
 * checked by expectResponse, which leaves the reply text in lastResponse for callers to inspect.
 * Data transfers use a DataConnection, opened before the command in either passive mode
 * (connecting to the address from a 227 reply) or active mode (connectionMode 1, listening locally
 * and announcing the port with PORT). Listing lines are turned into entries by RemoteFile.create.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class FtpClient {

   public URL url;

   public Socket socket;

   public InputStream input;
   public OutputStream output;
   public Writer writer;

   /**
    * The value 1 selects active mode (PORT plus a local ServerSocket); any other value selects
    * passive mode.
    */
   public int connectionMode = 0;
   /**
    * Read timeout in milliseconds on the control socket, applied after connecting, so the connect
    * call itself is not bounded by it.
    */
   public int timeout = 60000;
   /**
    * Text of the most recent reply read; for a multi-line reply, all its lines joined with no
    * separator.
    */
   public String lastResponse;
   public String responseBuffer = "";

   //Carriage return - line feed pair, terminating FTP commands 
   public static final byte[] CRLF = {13, 10};

   /** The log stream, if logging is turned on. */
   private PrintStream debugLog = null;

   public FtpClient(String rawurl) throws MalformedURLException {
      url = new URL(rawurl);
   }

   public FtpClient() {

   }

   /**
    * Holds one side of a data channel: serverSocket in active mode, socket in passive mode. In
    * active mode, each getter call accepts a new incoming connection and blocks until the server
    * connects.
    */
   public class DataConnection {

      public ServerSocket serverSocket;
      public Socket socket;

      public InputStream getInputStream() throws IOException {
         if (connectionMode == 1) {
            return serverSocket.accept().getInputStream();
         } else {
            return socket.getInputStream();
         }
      }

      public OutputStream getOutputStream() throws IOException {
         if (connectionMode == 1) {
            return serverSocket.accept().getOutputStream();

         } else {
            return socket.getOutputStream();
         }
      }
   }

   /**
    * Maps a signed byte to 0–255 for the PORT text. Example: byte -64 becomes 192.
    */
   private short toUnsigned(byte b) {
      if (b < 0) {
         return (short) (b + 256);
      } else {
         return (short) b;
      }
   }

   /**
    * The port falls back to 21 when the URL has none, which getPort reports as -1.
    */
   public void connect() throws IOException, UnknownHostException {

      socket = new Socket();

      int port;

      if (url.getPort() < 0) {
         port = 21;
      } else {
         port = url.getPort();
      }

      InetSocketAddress sockAddr = new InetSocketAddress(url.getHost(), port);

      logLine("connect to " + url.getHost() + ":" + port);

      socket.connect(sockAddr);
      socket.setSoTimeout(timeout);

      input = socket.getInputStream();
      output = socket.getOutputStream();

      writer = new OutputStreamWriter(output);
   }

   public DataConnection openDataConnection() throws IOException {
      DataConnection dc = new DataConnection();

      if (connectionMode == 1) {
         dc.serverSocket = openActivePort();
      } else {
         dc.socket = openPassiveSocket();
      }

      // Returns null when the chosen mode could not be set up, for example when PASV got no 227
      // reply or PORT got no 200.
      return dc.serverSocket == null && dc.socket == null ? null : dc;
   }

   public void logLine(String line) {
      if (debugLog != null) {
         debugLog.println(line);
      }
   }

   /**
    * Reads reply lines while they start with "220-" and stops at the first other line, which stays
    * in lastResponse. If that final 220 line contains a particular server marker, RemoteFile is
    * told which listing platform to expect.
    */
   public void readWelcome() throws IOException {

      while (expectResponse("220-")) {
      }

      if (lastResponse != null && lastResponse.startsWith("220")) {
         if (lastResponse.indexOf("Microsoft") != -1) {
            RemoteFile.detectPlatform("MS");
         }
      }



   }

   public boolean changeToUrlPath() throws IOException {

      return changeDirectory(url.getPath());

   }

   /**
    * Returns true only if the single reply line starts with 250.
    */
   public boolean changeDirectory(String path) throws IOException {

      writeLine("CWD " + path);

      return expectResponse("250");
   }


   /**
    * A failure while reading the TYPE reply is swallowed and returned as false, the same as a
    * reply other than 200.
    */
   public boolean setTransferType(String type) throws IOException {

      writeLine("TYPE " + type);

      boolean result = false;
      try {
         result = expectResponse("200");
      } catch (IOException e) {
         // ignore;
      }

      return result;
   }


   /**
    * Has two modes, chosen by the argument's length. A 4-character code such as "220-" reads
    * exactly one line and tests its prefix, so the caller can loop over continuation lines. Any
    * other length, normally a 3-digit code, reads lines until one lacks the "code-" marker, joins
    * them into lastResponse, and succeeds if that last line starts with the code. Example: "226"
    * with the lines "226-Transfer" then "226 done" returns true.
    */
   public boolean expectResponse(String response) throws IOException {
      String line = null;
      boolean rd = false;

      if (response.length() == 4) {
         rd = false;
         lastResponse = readLine();

         logLine("> " + lastResponse);
         if ((lastResponse == null) || !lastResponse.startsWith(response)) {
            rd = false;
         } else {
            rd = true;
         }

      } else {

         lastResponse = "";  // reset the intermediate storage
         while (true) {
            line = readLine();

            logLine("> " + line);

            if (line == null) {
               break;
            }

            lastResponse += line;

            if (!line.startsWith(response + "-")) {  // no continuation marker, so the reply ends here
               break;
            }
         }

         if ((line == null) || !line.startsWith(response)) {
            rd = false;
         } else {
            rd = true;

         }

      }

      return rd;
   }

   public InputStream getInput() {
      return input;
   }

   public OutputStream getOutput() {
      return output;
   }

   public String getLastResponse() {
      return lastResponse;
   }

   /**
    * Returns true unless the next reply starts with 500 or 550.
    */
   public boolean checkExists() throws IOException {
      return !expectResponse("500") && !lastResponse.startsWith("550");
   }

   /**
    * The data channel is opened before LIST is sent. Either 150 or 125 is accepted as the first
    * reply; lines are then read until the server closes the data stream, and a final 226 is
    * required. Any other reply, or a channel that could not be opened, returns null. Lines that
    * RemoteFile.create returns null for are dropped.
    */
   public List listDirectory(String path) throws IOException {

      DataConnection dc = openDataConnection();
      List files = new ArrayList();

      if (dc != null) {

         if (path != null && !path.equals("")) {
            writeLine("LIST " + path);
         } else {
            writeLine("LIST");
         }

         if (expectResponse("150") || lastResponse.startsWith("125")) {

            InputStream is = dc.getInputStream();
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            while (true) {
               line = reader.readLine();

               if (line == null) {
                  break;
               }

               FtpEntry f = RemoteFile.create(line);

               if (f != null) {
                  files.add(f);
               }
            }

            reader.close();

            if (expectResponse("226")) {
               return files;
            }
         }
      }
      return null;
   }


   /**
    * Reads one byte at a time until a line feed, up to 4096 bytes, and decodes them with the
    * default charset. The line feed is not included, but a carriage return before it stays in the
    * text.
    */
   private String readLine() throws IOException {

      byte[] buff = new byte[1024 * 4];
      int n = 0;

      try {
         while (n < buff.length) {
            buff[n] = (byte) input.read();

            if (buff[n] == CRLF[1]) { //break on linefeed
               break;
            }
            n++;
         }
      } catch (IOException e) {
         throw e;
      }

      return new String(buff, 0, n);
   }

   public void setConnectionMode(int mode) {
      this.connectionMode = mode;
   }

   /**
    * Appends CRLF and flushes, so each command reaches the server immediately.
    */
   public void writeLine(String line) throws IOException {
      writer.write(line);
      writer.write("\r\n");
      writer.flush();
      logLine("> " + line);
   }


   /**
    * Without user info in the URL, logs in anonymously. Otherwise the info is split at colons, and
    * a user with no password passes null, which sendPassword replaces with a default. Example:
    * "bob:secret" calls login("bob", "secret").
    */
   public boolean loginFromUrl() throws IOException {
      String userInfo = url.getUserInfo();

      if (userInfo == null) {
         logLine("anonymous login");
         return login("anonymous", "pass");
      } else {
         String[] userPass = userInfo.split(":");

         return login(userPass[0], userPass.length > 1 ? userPass[1] : null);
      }
   }

   public boolean login(String user, String password) throws IOException {
      return sendUser(user) && sendPassword(password);
   }

   /**
    * Only a 331 reply counts as success, so a server that answers USER with 230 directly makes
    * this return false.
    */
   public boolean sendUser(String user) throws IOException {
      writeLine("user " + user);

      return expectResponse("331");
   }

   /**
    * Continuation lines of a "230-" reply are appended to responseBuffer until a line without the
    * marker arrives; success means that last line starts with 230.
    */
   public boolean sendPassword(String password) throws IOException {
      sendCommand("PASS", password != null ? password : "anonymous@localhost");


      if (expectResponse("230-")) {

         do {
            responseBuffer += lastResponse;
         } while (expectResponse("230-"));
         return lastResponse.startsWith("230");

      } else {
         return lastResponse.startsWith("230");
      }
   }


   public Socket openPassiveSocket() throws IOException {
      writeLine("pasv");

      if (expectResponse("227")) {
         // parse the reply string.
         int start = lastResponse.indexOf('(');
         int end = lastResponse.indexOf(')');

         String modeString = lastResponse.substring(start + 1, end);
         String ports[] = modeString.split(",");
         String ip = ports[0] + "." + ports[1] + "." + ports[2] + "." + ports[3];
         int serverDataPort = (Integer.parseInt(ports[4]) << 8) + Integer.parseInt(ports[5]);

         return new Socket(ip, serverDataPort);
      }

      return null;
   }

   /**
    * Listens on a free local port and announces it with the first four bytes of the control
    * socket's local address. Example: port 5001 is sent as 19,137. The listener is closed if the
    * reply is not 200.
    */
   public ServerSocket openActivePort() throws IOException {
      ServerSocket ss = new ServerSocket(0);
      InetAddress address = socket.getLocalAddress();

      int port = ss.getLocalPort();
      byte[] bytes = address.getAddress();
      byte[] portBytes = new byte[2];

      portBytes[0] = (byte) (port >> 8);
      portBytes[1] = (byte) (port & 255);

      writeLine("PORT " + toUnsigned(bytes[0]) + ","
         + toUnsigned(bytes[1]) + ","
         + toUnsigned(bytes[2]) + ","
         + toUnsigned(bytes[3]) + ","
         + toUnsigned(portBytes[0]) + ","
         + toUnsigned(portBytes[1]));

      if (expectResponse("200")) {
         return ss;
      } else {
         ss.close();
         return null;
      }
   }

   private void sendCommand(String command, String argument) throws IOException {
      writeLine(command + " " + argument);
   }
}
