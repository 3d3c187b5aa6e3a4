/*
 * Sends an HTTP/1.1 POST over a raw socket and reads the reply, either directly to the URL's host
 * or through a separate host and port. The expected order is connect, which opens the socket and
 * sets in and out, then writePostHeaders, then finishRequest, then readResponse. One UTF-8
 * BufferedReader is shared between readHeaders and readResponse. readHeaders records statusCode,
 * transferEncoding and contentType, and readResponse uses them to choose between plain and chunked
 * body reading.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpConnection {
	public InputStream in;
	public OutputStream out;
	public Socket socket;
	public URL url;
	public String host;
	public int port;
	public String credentials;
	public String transferEncoding = "";
	public String contentType = "text/html";
	public int contentLength;
	public boolean continuePending = false;
	public boolean multiReadMode = false;
	public StringBuffer sb = new StringBuffer();
	public int bytesRead = 0;
	public final static byte[] CRLF = new byte[] {13, 10};
	public String statusCode;
	public BufferedReader reader;

	/**
	 * Only parses the URL; no socket exists until connect runs.
	 */
	public HttpConnection(String location) throws MalformedURLException {
		url = new URL(location);
	}

	/**
	 * getBytes uses the platform default charset, and every line gets a CRLF ending.
	 */
	public void writeLine(String s) throws IOException {
		out.write(s.getBytes());
		out.write(CRLF);
	}

	public void finishRequest() throws IOException {
		out.write(CRLF); // blank line
		// The 30-second timeout covers every later read on the socket, including header and body
		// reads.
		socket.setSoTimeout(30000);

		// make sure the server sent something
		if (in.available() == 0)
			return;

		readHeaders();
	}

	public String readResponse() {
		// A 100 status means a second header block follows, so it is consumed before any body
		// lines.
		if (statusCode != null && statusCode.equals("100"))
			readHeaders();

		char[] ba = new char[1024];
		String s = "";
		try {
			for (String line; (line = reader.readLine()) != null;) {
				// Counts characters per line, without line terminators.
				bytesRead += line.length();

				if (transferEncoding.equals("chunked") && !line.equals("")) {
					int totalRead = 0;
					// Chunk sizes are hex, so a size line "1a" gives 26, and a size of 0 marks the
					// final chunk.
					int chunkSize = Integer.parseInt(line.trim(), 16);

					// read the last chunk
					if (chunkSize == 0) break;

					while(totalRead < chunkSize) {
						// A char is at most 3 UTF-8 bytes, so reading a third of the bytes left stays
						// inside the chunk.
						int numRead = reader.read(ba, 0, Math.min(ba.length, Math.max(1, (chunkSize - totalRead) / 3)));
						if (numRead == -1) break;
						s = new String(ba, 0, numRead);
						if (s == null) break;
						// Counts the UTF-8 bytes that the reader decoded; each half of a surrogate pair
						// counts 2.
						for (int k = 0; k < numRead; k++)
							totalRead += ba[k] < 0x80 ? 1 : ba[k] < 0x800 || Character.isSurrogate(ba[k]) ? 2 : 3;
						sb.append(s);
					}
				} else {
					sb.append(line);
					// In plain mode reading stops when the counted characters equal contentLength.
					// When contentLength is 0 it reads until the end of the stream.
					if (bytesRead == contentLength && bytesRead != 0)
						break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// An empty body returns a fixed message instead of an empty string.
		if (sb.length() != 0)
			return sb.toString();
		else
			return "The document contained no data";
	}

	public String readHeaders() {
		String responseHeaders = new String();
		String line = "";

		try {
			// One reader for the whole answer, so a second header block (after a 100 status) and the
			// body are read from what it has already buffered.
			if (reader == null)
				reader = new BufferedReader(
						new InputStreamReader(in, "UTF-8"));

			do {
				// The loop reads lines until an empty line ends the header block.
				line = reader.readLine();
				if (line == null) {
					// continue jumps to the loop condition, which passes because line is null, so
					// the read is retried once while a continue is pending.
					if (continuePending) {
						continuePending = false;
						continue;
					} else
						return responseHeaders;
				}

				line = line.trim();
				responseHeaders = new StringBuffer()
									.append(responseHeaders)
									.append(line)
									.append("\n")
									.toString(); //save headers

				if (line.startsWith("Transfer-Encoding")) {
					String[] s = line.split(":");
					transferEncoding = s[1].trim();
					// Any encoding not ending in "chunked", such as "gzip", makes the method
					// return null.
					if (!transferEncoding.endsWith("chunked"))
						return null; // not supported
				} else if (line.startsWith("Content-Type")) {
					String[] s = line.split(":");
					// The value is the text after the first colon, so "Content-Type: text/html;
					// charset=UTF-8" gives "text/html; charset=UTF-8".
					contentType = s[1].trim();
				}

				if (line.indexOf("HTTP") != -1) {
					// The second space-separated token is the status, so "HTTP/1.1 100 Continue"
					// sets statusCode to "100".
					String[] s = line.split(" ");
					statusCode = s[1];
				}
			} while (reader != null && (line == null || line.length() != 0));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return responseHeaders;
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void writePostHeaders() throws IOException {
		String s = "POST ";

		// With a separate host set, the request line carries the absolute URL. Otherwise it
		// carries the path and query, for example "POST /up?x=1 HTTP/1.1".
		if (host != null) {
			s = new StringBuffer()
				.append(s)
				.append(url)
				.toString();
		} else {
			s = new StringBuffer()
					.append(s)
					.append(url.getPath())
					.toString();
			if (url.getQuery() != null)
				s = new StringBuffer()
					.append(s)
					.append("?")
					.append(url.getQuery())
					.toString();
		}

		s = new StringBuffer()
			.append(s)
			.append(" HTTP/1.1")
			.toString();

		writeLine(s);

		// The Host header always comes from the URL, even when connecting to a separate host.
		writeLine(new StringBuffer()
				.append("Host: ")
				.append(url.getHost())
				.toString());
		// The credentials are appended exactly as given; no encoding happens here.
		if (credentials != null)
			writeLine(new StringBuffer()
					.append("Authorization: Basic ")
					.append(credentials)
					.toString());
		writeLine("Connection: close"); // tell server to close this connection when done
	}

	public void connect() throws IOException, UnknownHostException {
		socket = new Socket();
		// When the URL has no port, getPort returns -1 and port 80 is used.
		InetSocketAddress address = (host != null)?
				new InetSocketAddress(host, port):
				new InetSocketAddress(url.getHost(), (url.getPort() < 0) ? 80 : url.getPort());
		socket.connect(address);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	public void setCredentials(String s) {
		credentials = s;
	}

	public void setHost(String s) {
		host = s;
	}

	public void setPort(int i) {
		port = i;
	}
}
