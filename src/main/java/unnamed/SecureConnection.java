/*
 * Opens an SSL socket for an HttpConnection, either directly or tunnelled through a proxy with an
 * HTTP CONNECT request. The constructor builds an SSL context whose trust decisions go to a
 * PromptingTrustManager. connect then leaves the inherited in and out streams bound to the SSL
 * socket.
 */
package unnamed;

import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SecureConnection extends HttpConnection
{
	
	public SSLContext sslContext = null;

	public SecureConnection(String url) throws MalformedURLException
	{
		super(url);
		try
		{
			// Any setup failure is printed and rethrown as a RuntimeException, so the constructor
			// fails instead of leaving sslContext null.
			this.sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, new TrustManager[] {new PromptingTrustManager(null) }, null);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			throw new RuntimeException(ex.toString());
		}
	}
	
	public void connect() throws IOException, UnknownHostException
	{
		int port; 
		// A negative port means the URL named none, so the HTTPS default 443 is used.
		if(this.url.getPort() < 0)
			port = 443;
		else
			port = this.url.getPort();
		String host = url.getHost();
		// Connect to the server
		if(this.host == null)
		{
			this.socket = this.sslContext.getSocketFactory().createSocket(host, port);
			((SSLSocket)this.socket).startHandshake();
			this.in = this.socket.getInputStream();
		    this.out = this.socket.getOutputStream();
		} 
		else
		{
			// A plain socket reaches the proxy, the CONNECT request is sent and one status line is
			// read. SSL is then layered over the same socket with autoClose true, so closing the
			// SSL socket also closes the proxy socket.
			Socket proxySocket = new Socket(this.host, this.port);
			SSLSocketFactory sslFact = this.sslContext.getSocketFactory();
			this.in = proxySocket.getInputStream();
			this.out = proxySocket.getOutputStream();
			// Send the connect command 
			String connectCommand = "CONNECT "+host+":"+port+" HTTP/1.1";
			this.out.write(connectCommand.getBytes());
			this.out.write("\r\n\r\n".getBytes());
			BufferedReader bf = new BufferedReader(new InputStreamReader(this.in));
			String response = bf.readLine();
			// Secure the socket
			this.socket = sslFact.createSocket(proxySocket, host, port, true);
			((SSLSocket)this.socket).startHandshake();
			this.out = this.socket.getOutputStream();
			this.in = this.socket.getInputStream();
		}
	}

}
