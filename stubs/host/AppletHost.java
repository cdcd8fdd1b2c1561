/*
 * STAND-IN for the browser's applet viewer, which these machines lack (JDK 17 has none).
 * It does the host's part and no more: it creates the applet unnamed.CCLoader, gives it an AppletStub
 * and an AppletContext on a codebase folder, puts it in a Frame with the status line under it, and
 * calls init() and start().
 *
 *   java -cp target/classes:target/test-classes host.AppletHost web [NAME=VALUE ...]
 *
 * The codebase is file://localhost/<absolute folder>/, so that the applet's host is "localhost" and
 * the client reaches the chat server on this machine. NAME=VALUE are the applet parameters, names
 * matched without regard to case. What the applet asks of the host (status, documents, sounds) is
 * printed and kept in log.
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class AppletHost implements AppletStub, AppletContext {

	public final Applet applet;
	public final Frame frame = new Frame("Applet host");
	/** What the applet asked of the host: "status ...", "document URL target", "audio URL". */
	public final Vector log = new Vector();
	final URL codebase;
	final Hashtable params = new Hashtable();
	final Label status = new Label();

	public AppletHost(String folder, String[] nameValues) throws Exception {
		codebase = new URL("file", "localhost", new File(folder).getAbsolutePath() + "/");
		for (int i = 0; i < nameValues.length; i++) {
			int eq = nameValues[i].indexOf('=');
			params.put(nameValues[i].substring(0, eq).toUpperCase(), nameValues[i].substring(eq + 1));
		}
		applet = (Applet) Class.forName("unnamed.CCLoader").getDeclaredConstructor().newInstance();
		applet.setStub(this);
		frame.add(applet, BorderLayout.CENTER);
		frame.add(status, BorderLayout.SOUTH);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		frame.addNotify();
		applet.init();
		applet.start();
		frame.pack();
		frame.setVisible(true);
	}

	public static void main(String[] args) throws Exception {
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		new AppletHost(args[0], rest);
	}

	void record(String s) {
		System.out.println("[host] " + s);
		log.addElement(s);
	}

	// AppletStub
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return codebase;
	}

	public URL getCodeBase() {
		return codebase;
	}

	public String getParameter(String name) {
		return (String) params.get(name.toUpperCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setPreferredSize(new Dimension(width, height));
		frame.pack();
	}

	// AppletContext
	public AudioClip getAudioClip(final URL url) {
		record("audio " + url);
		return new AudioClip() {
			Clip clip;

			public synchronized void play() {
				try {
					stop();
					clip = AudioSystem.getClip();
					clip.open(AudioSystem.getAudioInputStream(url));
					clip.start();
				} catch (Throwable t) {
					System.out.println("[host] cannot play " + url + ": " + t);
				}
			}

			public void loop() {
				play();
				if (clip != null)
					clip.loop(Clip.LOOP_CONTINUOUSLY);
			}

			public synchronized void stop() {
				if (clip != null)
					clip.close();
			}
		};
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		Vector v = new Vector();
		v.addElement(applet);
		return v.elements();
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		record("document " + url + " " + target);
	}

	public void showStatus(String text) {
		record("status " + text);
		status.setText(text);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return null;
	}
}
