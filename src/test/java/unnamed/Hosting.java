package unnamed;

import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.Frame;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import cchat.client.windows.MultiDialog;
import host.AppletHost;
import seldavan.Client;
import server.ChatServer;

/** Test helper: the applet in the host stand-in, its form driven as AWT delivers events. */
public class Hosting {

	public static final String WEB = System.getProperty("codebase", "web");

	public static AppletHost host(String folder, String... params) throws Exception {
		return new AppletHost(folder, params);
	}

	public static CCLoader loader(AppletHost h) {
		return (CCLoader) h.applet;
	}

	/** Starts the applet on the codebase folder and waits until Done can be pressed. */
	public static AppletHost ready(String... params) throws Exception {
		AppletHost h = host(WEB, params);
		waitFor("the form", () -> loader(h).Done.isEnabled());
		return h;
	}

	/** Types the name and presses Done; returns the client window that opens. */
	public static Client login(AppletHost h, String name) throws Exception {
		CCLoader l = loader(h);
		l.UserName.setText(name);
		press(l, l.Done);
		return client(l);
	}

	public static Client client(CCLoader l) {
		Client[] c = new Client[1];
		waitFor("the client window", () -> {
			Frame[] f = Frame.getFrames();
			for (int i = 0; i < f.length; i++)
				if (f[i] instanceof Client && ((Client) f[i]).loader == l)
					c[0] = (Client) f[i];
			return c[0] != null;
		});
		return c[0];
	}

	/** a click on a button or list of the window, as AWT delivers it */
	public static void press(java.awt.Component window, Object target) {
		window.handleEvent(new Event(target, Event.ACTION_EVENT, null));
	}

	/** the balloon in the client's room that says the text, or null */
	public static java.awt.Component balloon(Client c, String text) {
		java.awt.Component[] k = c.RoomImage.getComponents();
		for (int i = 0; i < k.length; i++)
			if (k[i] instanceof cchat.client.visual.Balloon && text.equals(field(k[i], "talk")))
				return k[i];
		return null;
	}

	public static boolean says(Client c, String text) {
		return balloon(c, text) != null;
	}

	public static boolean logged(AppletHost h, String line) {
		return h.log.contains(line);
	}

	public static void waitFor(String what, BooleanSupplier c) {
		long end = System.currentTimeMillis() + 25000;
		while (!c.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	public static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	public static void close(AppletHost h) {
		Frame[] f = Frame.getFrames();
		for (int i = 0; i < f.length; i++)
			if (f[i] instanceof Client && ((Client) f[i]).loader == h.applet)
				f[i].dispose();
		h.frame.dispose();
	}

	static ChatServer server;

	/** The chat server stand-in on a free port, started once; the client is pointed at it. */
	public static ChatServer server() throws Exception {
		if (server == null)
			server = new ChatServer(freePort(), "stubs/server/chatserver.cfg");
		VersionInfo.serverPort = server.listener.getLocalPort();
		return server;
	}

	/** A chatter logged in to the server stand-in, standing in the first room. */
	public static Client chatter(String name) throws Exception {
		server();
		Client c = login(ready(), name);
		waitFor(name + " in the room", () -> c.connected && c.self != null && c.soundList != null);
		return c;
	}

	public static AppletHost host(Client c) {
		return (AppletHost) c.loader.getApplet().getAppletContext();
	}

	public static boolean served(String line) {
		return server.log.contains(line);
	}

	/** how often the server logged the line */
	public static int servedTimes(String line) {
		return java.util.Collections.frequency(server.log, line);
	}

	public static void logoff(Client... cs) {
		for (int i = 0; i < cs.length; i++)
			if (cs[i] != null)
				close(host(cs[i]));
	}

	/** a field the test's package can't see */
	public static Object field(Object o, String name) {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (Exception e) {
			}
		throw new IllegalArgumentException(name);
	}

	static MultiDialog showing(MultiDialog other) {
		java.awt.Window[] w = java.awt.Window.getWindows();
		for (int i = 0; i < w.length; i++)
			if (w[i] instanceof MultiDialog && w[i] != other && w[i].isShowing())
				return (MultiDialog) w[i];
		return null;
	}

	/** waits for a dialog to show, answers it through its buttons, waits until it has closed */
	public static String answer(boolean ok, String password) {
		waitFor("a dialog", () -> showing(null) != null);
		MultiDialog d = showing(null);
		// a person answers later than at once: answering while the dialog's show() is still
		// starting its modal wait can leave it waiting
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
		String said = ((java.awt.Label) field(d, "infoLabel1")).getText();
		((java.awt.TextField) field(d, "Password")).setText(password);
		press(d, field(d, ok ? "okButton" : "cancelButton"));
		waitFor("the dialog closed", () -> !MultiDialog.inModal || showing(d) != null);
		return said;
	}
}
