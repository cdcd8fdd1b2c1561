package seldavan;

import cchat.client.visual.VisualClient;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import unnamed.VersionInfo;

public class Client extends VisualClient {

	/**
	 * message types supported by this client
	**/
	public String msgSupport() {
		return ".ADDP.BANN.CRYP.JUMP.LAVS.LOFF.LSND.MOVE.NOIS." +
			"QURY.PEOP.REQP.ROOL.TALK.";
	}

	/**
	 * try to use the URL directly, and if that fails then build an
	 * address that goes through the chat proxy.
	 *
	 * @param u original URL
	 * @return the URL itself if reachable, else the proxied URL
	 * @exception MalformedURLException
	**/
	public URL translateURL(URL u) throws MalformedURLException {
		// try to reach the URL directly first
		try {
			URLConnection c = u.openConnection();
			c.connect();
			// the test connection is closed again
			if (c instanceof HttpURLConnection)
				((HttpURLConnection)c).disconnect();
			else
				c.getInputStream().close();
			return u;
		} catch (Exception e) { 
			// fall through to the proxy
		}

		int port = u.getPort();
		if (port < 0) port = 80;
		// the path without its leading "/"; a URL with no path has none
		String file = u.getFile().startsWith("/") ? u.getFile().substring(1) : u.getFile();

		String urlf = "";
		if (port != 80)
			urlf = new StringBuffer()
				.append("http://")
				.append(u.getHost())
				.append(":")
				.append(port)
				.append("/")
				.append(file)
				.toString();
		else 
			urlf = new StringBuffer()
				.append("http://")
				.append(u.getHost())
				.append("/")
				.append(file)
				.toString();
		String cch = new StringBuffer()
			.append("http://")
			.append(loader.getHost())
			.append(":")
			.append(VersionInfo.proxyPort)
			.append("/")
			.toString();
		Properties tmp = (Properties)loader.getInterface().get("Defaults");
		if (tmp != null) {
			cch = tmp.getProperty("ProxyURL",cch);
		}

		URL v = new URL(loader.getBase(),new StringBuffer()
			.append(cch)
			.append(urlf)
			.toString());
		return v;
	}

}
