/*
 * Holds proxy host and port (default 80); loadProxy does nothing here, and ProxyLookup overrides
 * it.
 */
package unnamed;

public class ProxySettings
{
	public int port = 80;
	public String host;
	public String url;
	
	public void loadProxy()
	{
		// No proxy lookup by default
	}
	
	public String getHost()
	{
		return this.host;
	}
	
	public int getPort()
	{
		return this.port;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
}
