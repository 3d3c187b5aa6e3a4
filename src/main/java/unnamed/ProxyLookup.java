/*
 * Fills the inherited proxy host and port from the first line of a fixed lookup URL, expected as
 * "host:port".
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProxyLookup extends ProxySettings
{
	public void loadProxy()
	{
		try
		{
			URL url = new URL("http://lookup.vendor.example/proxy.php");
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			BufferedReader buff = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String rs = buff.readLine();
			// A line without a colon keeps the previous values. Any exception, such as a null line
			// or a non-numeric port, is caught and also leaves them unchanged.
			if(rs.indexOf(":") != -1)
			{
				String param[] = rs.split(":");
				this.host = param[0];
				this.port = Integer.parseInt(param[1]);
			}
		}
		catch (Exception ex)
		{
			
		}
	}
}
