package cchat.client.visual;

import cchat.client.Loader;
import cchat.common.MultiProperties;

import java.applet.Applet;
import java.awt.Image;
import java.net.URL;

/**
 * This Interface allows clients to support, as accurately
 * as possible, both application and applet versions. The
 * aim here is that the client not have to care if the loader
 * is an applet or application.
 */
public interface VisualLoader extends Loader
{
	
	/**
	 * get the interface properties
	 */
	public MultiProperties getInterface();
	
	/**
	 * play an audio clip
	 * 
	 * @param clip  the url of the clip to play
	 */
	public void doPlay(URL clip);
	
	/**
	 * Asks the loader for the chat area background image. 
	 */
	public Image getBackImage();
	
	/**
	 * Asks the loader to replace the chat area background image. 
	 */
	public void setBackImage(Image img);
	
	/**
	 * Some data went wrong, and we don't want to try
	 * to reconnect again where ever we end up.
	 */
	public void reset();

	/**
	 * returns a handle to the applet part so that
	 * the client part can pop a window some where.
	 */
	public Applet getApplet();

	public String getPassword();

	public Image getAvatar();

	public URL getDoc();

	public URL getBase();

	public void play(URL clip);

	public Image getBaseRoom();

	public String getHost();

	public void showDocument(URL url, String string);

	public boolean debug();

	public void showStatus(String status);

	public Image getImage(URL url);

	public String getParameter(String name);

	public URL getAvatarURL();
	
	/**
	 * retrieve user name asked by the loader
	 */
	public String getUserName();

}
