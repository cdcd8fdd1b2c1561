/*
 * JUnit tests of the client window's connection life: logging in, a log-in that is refused, a
 * server that rejects or never answers, logging off, and the site logo. Each test keeps the
 * clients it opens in a and b so that the @After method logs them off. A test that has already
 * logged one off sets that field to null.
 */
package cchat.client;

import static org.junit.Assert.*;
import static unnamed.Hosting.*;

import java.awt.Event;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import cchat.common.Literals;
import cchat.common.message.Message;
import cchat.common.message.MsgREQP;
import host.AppletHost;
import seldavan.Client;
import unnamed.VersionInfo;

/** J4 and J21-J23: the client window against the server stand-in. */
public class ClientJobsTest {

	Client a, b;

	@After
	public void logOff() {
		logoff(a, b);
	}

	@Test
	public void j4ConnectsAndLogsIn() throws Exception {
		a = chatter("j4a");
		assertEquals("j4a", a.playerName);
		assertEquals(1, a.currentRoom);
		assertEquals("sounds/chime.au", a.myAvOp.currentSd);
		// The server's log line must begin with the chatter name, code base and document, and end
		// with the server number and the client's msgSupport value.
		String login = "login of \"j4a\" from " + a.loader.getBase() + " on " + a.loader.getDoc() + " |";
		boolean seen = false;
		for (int i = 0; i < server().log.size(); i++) {
			String l = (String) server().log.elementAt(i);
			seen |= l.startsWith(login) && l.endsWith("server 0, supports " + a.msgSupport());
		}
		assertTrue(seen);
	}

	@Test
	public void j4ARefusedLoginShowsTheExitPage() throws Exception {
		a = chatter("j4b");
		AppletHost h = ready();
		b = login(h, "j4b");
		// Logging in a second time under j4b, which a already holds, must send the browser to the
		// login anchor of the exit page in the _top frame. Afterwards b's window is gone and the
		// loader's Done button is usable again.
		waitFor("the exit page", () -> logged(h, "document " + b.loader.getBase() + "doc/About.html#login _top"));
		waitFor("the form usable", () -> !b.isDisplayable() && ((java.awt.Button) field(b.loader, "Done")).isEnabled());
	}

	/** a server on a free port that reads the log-in and answers it with a message, or nothing */
	static Socket fakeServer(Client[] c, Message answer) throws Exception {
		// Port 0 takes any free port; setting VersionInfo.serverPort to it makes the client
		// started next connect to this socket.
		ServerSocket ss = new ServerSocket(0);
		VersionInfo.serverPort = ss.getLocalPort();
		c[0] = login(ready(), "j4c");
		// accept blocks until the client connects; the listener is then closed because only this
		// one connection is needed.
		Socket s = ss.accept();
		ss.close();
		// The first message the client sends must be a MsgREQP.
		assertTrue(Message.read(new DataInputStream(s.getInputStream())) instanceof MsgREQP);
		// With a null answer nothing is written, so the client is left waiting for a reply.
		if (answer != null) {
			DataOutputStream o = new DataOutputStream(s.getOutputStream());
			answer.write(o);
			o.flush();
		}
		return s;
	}

	@Test
	public void j4TheBouncerSaysWhyWhenNoExitPageIsGiven() throws Exception {
		Client[] c = new Client[1];
		// This MsgREQP answer names no exit page, so the client must show text 64 and keep its
		// window open.
		Socket s = fakeServer(c, new MsgREQP("TOO*MANY"));
		a = c[0];
		waitFor("text 64", () -> says(a, Literals.translate(64)));
		assertTrue(a.isDisplayable());
		s.close();
	}

	@Test
	public void j4AServerThatDoesNotAnswer() throws Exception {
		Client[] c = new Client[1];
		Socket s = fakeServer(c, null);
		a = c[0];
		waitFor("text 73", () -> says(a, Literals.translate(73)));
		s.close();
	}

	@Test
	public void j21LogOff() throws Exception {
		a = chatter("j21a");
		b = chatter("j21b");
		waitFor("j21a seen", () -> b.players.containsKey("j21a"));
		// The room's animation thread is taken before disconnecting, so the test can wait for it
		// to end.
		Thread room = (Thread) field(a.RoomImage, "animate");
		press(a, a.Disco);
		assertFalse(a.isDisplayable() || a.myHistory.isDisplayable() || a.myPeopleList.isDisplayable());
		waitFor("the room's animation ended", () -> !room.isAlive());
		waitFor("j21a gone", () -> !b.players.containsKey("j21a"));
		Thread.sleep(300);
		// The pause leaves time for any second log-off message; exactly one must be served.
		assertEquals(1, servedTimes("j21a logs off"));
		assertTrue(((java.awt.Button) field(a.loader, "Done")).isEnabled());
		// a is cleared so the @After method does not log it off again.
		a = null;

		// Closing b's socket from outside must end b's session, closing its window and enabling
		// Done.
		b.socket.close();
		waitFor("the session ended", () -> !b.isDisplayable() && ((java.awt.Button) field(b.loader, "Done")).isEnabled());
		waitFor("j21b gone", () -> served("j21b leaves"));
	}

	@Test
	public void j22SiteLogoAndJ23ConnectivityCheck() throws Exception {
		a = chatter("j22a");
		a.handleEvent(new Event(a.SiteLogo, Event.MOUSE_ENTER, null));
		assertEquals("Click here to visit Palaver's Web site...", a.getTitle());
		press(a, a.SiteLogo);
		assertTrue(logged(host(a), "document http://www.palaver.example/ " + VersionInfo.product));
		waitFor("the echo", () -> served("j22a answered the connectivity check"));
	}
}
