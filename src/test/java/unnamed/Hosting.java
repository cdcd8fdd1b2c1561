package unnamed;

import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.Frame;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import host.AppletHost;
import seldavan.Client;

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
		l.handleEvent(new Event(l.Done, Event.ACTION_EVENT, null));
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

	public static boolean logged(AppletHost h, String line) {
		return h.log.contains(line);
	}

	public static void waitFor(String what, BooleanSupplier c) {
		long end = System.currentTimeMillis() + 15000;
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
}
