/*
 * Interface through which client components reach their host applet. It provides the debug flag,
 * document and base URLs, host, user name and password, parameters, images and a replaceable
 * background, play requests for URLs, document display, interface properties and status text.
 */
package cchat.client;

import cchat.common.MultiProperties;

import java.applet.Applet;
import java.awt.Image;
import java.net.URL;

public interface Loader {
  public boolean debug();
  public URL getDoc();
  public URL getBase();
  public String getHost();
  public String getPassword();
  public String getUserName();
  public String getParameter(String name);
  public Applet getApplet();
  public void reset();

  public Image getImage(URL u);
  public Image getBackImage();
  public void setBackImage(Image newBack);

  public void doPlay(URL url);
  public void play(URL u);

  public void showDocument(URL u, String target);

  public MultiProperties getInterface();

  public void showStatus(String mess);
}
