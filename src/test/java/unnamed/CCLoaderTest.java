/*
 * Runs the CCLoader login applet inside AppletHost, with the web folder as its codebase. It checks
 * how the look and texts load, which keys the name field accepts, when the password field appears,
 * how an empty name or password is refused, that the client window opens, and the help link.
 * Before each test, noServer points VersionInfo.serverPort at a port that was just found free, so
 * no chat server answers there. After each test, closeAll disposes the host frame and its client
 * windows. Status lines and shown documents are checked in the host's log.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Hosting.*;

import java.awt.Color;
import java.awt.Event;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cchat.client.visual.VisualClient;
import cchat.common.Literals;
import host.AppletHost;
import seldavan.Client;

/** J1-J3: the login applet in the host stand-in, with no chat server on the port. */
public class CCLoaderTest {

	/**
	 * The current test's host. It stays null until a test sets it, which is why closeAll checks
	 * for null.
	 */
	AppletHost h;

	@Before
	public void noServer() throws Exception {
		// freePort closes its socket before returning, so the port is free and nothing listens on
		// it.
		VersionInfo.serverPort = freePort();
	}

	@After
	public void closeAll() {
		if (h != null)
			close(h);
	}

	@Test
	public void j1LoadsTheDefaultLookThenTheCopyright() throws Exception {
		h = ready("SERVER=1");
		CCLoader l = loader(h);
		assertEquals(Literals.translate(10), l.Info2.getText());
		assertTrue(logged(h, "status " + Literals.translate(11)));
		// The expected sizes are those of the default look's images under web.
		assertNotNull(((Properties) l.getInterface().get("RoomImage")).getProperty("Area"));
		assertEquals(500, l.getBackImage().getWidth(null));
		assertEquals(300, l.getBaseRoom().getHeight(null));
		assertEquals(32, l.getAvatar().getWidth(null));
		assertTrue(l.getAvatarURL().toString().endsWith("web/faces/guest.gif"));
		waitFor("the copyright line", () -> l.Info1.getText().indexOf("(c)") > 0);
	}

	@Test
	public void j1AMissingNamedLookFallsBackToTheDefault() throws Exception {
		// This look name has no file behind it, so the default look's keys and text 9 must appear
		// instead.
		h = ready("interface=nosuchlook");
		assertEquals(Literals.translate(9, VersionInfo.product), loader(h).Info1.getText());
		assertNotNull(loader(h).getInterface().get("Secure.checked"));
	}

	@Test
	public void j1WithNoLookAtAllThereIsNoLogin() throws Exception {
		// The codebase holds only the language file, so texts can be translated but no look can be
		// loaded.
		File dir = Files.createTempDirectory("codebase").toFile();
		new File(dir, "interface").mkdir();
		Files.copy(new File(WEB, "interface/language.cfg").toPath(), new File(dir, "interface/language.cfg").toPath());
		h = host(dir.getPath());
		CCLoader l = loader(h);
		waitFor("text 7", () -> l.Info1.getText().equals(Literals.translate(7)));
		assertEquals(Color.red, l.Info1.getForeground());
		// The pause gives the form time to enable Done, which must not happen without a look.
		Thread.sleep(300);
		assertFalse(l.Done.isEnabled());
	}

	static boolean key(CCLoader l, Object target, int key) {
		// Sends a KEY_PRESS straight to handleEvent. A true result means the form consumed the
		// key, so the name field never sees it.
		return l.handleEvent(new Event(target, 0, Event.KEY_PRESS, 0, 0, key, 0));
	}

	@Test
	public void j2TheNameFieldTakesLettersDigitsAndUnderscoreAndStarAsksForThePassword() throws Exception {
		h = ready();
		CCLoader l = loader(h);
		// Letters, underscore and backspace pass on to the field (false). A minus is consumed, and
		// '*' is consumed but also adds UserPass to the form.
		assertFalse(key(l, l.UserName, 'a'));
		assertFalse(key(l, l.UserName, '_'));
		assertFalse(key(l, l.UserName, Event.BACK_SPACE));
		assertTrue("other keys are dropped", key(l, l.UserName, '-'));
		assertNull(l.UserPass.getParent());
		assertTrue(key(l, l.UserName, '*'));
		assertSame(l, l.UserPass.getParent());
	}

	/** keys pressed and released as on a keyboard: the toolkit delivers a key press, then the character typed */
	static void type(Robot r, int... keys) {
		for (int i = 0; i < keys.length; i++) {
			r.keyPress(keys[i]);
			r.keyRelease(keys[i]);
		}
		r.waitForIdle();
	}

	@Test
	public void j2TypedKeysThatTheFormDropsStayOutOfTheNameAndTabGoesToThePassword() throws Exception {
		h = ready();
		CCLoader l = loader(h);
		Robot r = new Robot();
		// A real mouse click gives the name field focus, so the Robot's keys arrive through the
		// toolkit instead of through handleEvent.
		Point p = l.UserName.getLocationOnScreen();
		r.mouseMove(p.x + 5, p.y + 5);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitFor("the name field's focus", () -> l.UserName.hasFocus());
		// The keys typed are c, a, r, minus, o, l and the keypad '*'. The minus must be kept out,
		// leaving "carol", and the star must bring up the password field.
		type(r, KeyEvent.VK_C, KeyEvent.VK_A, KeyEvent.VK_R, KeyEvent.VK_MINUS, KeyEvent.VK_O, KeyEvent.VK_L,
			KeyEvent.VK_MULTIPLY);
		assertSame(l, l.UserPass.getParent());
		assertEquals("carol", l.UserName.getText());
		type(r, KeyEvent.VK_TAB);
		waitFor("the password field's focus", () -> l.UserPass.hasFocus());
	}

	@Test
	public void j2PasswordNoKeepsThePasswordFieldAway() throws Exception {
		h = ready("password=no");
		CCLoader l = loader(h);
		// With password=no, '*' is still consumed but the password field never joins the form.
		assertTrue(key(l, l.UserName, '*'));
		assertNull(l.UserPass.getParent());
	}

	@Test
	public void j2AnEmptyNameIsRefusedAndTheFormStaysUsable() throws Exception {
		h = ready();
		CCLoader l = loader(h);
		// Enter in an empty name field is consumed and gives the refusal status, and the form
		// stays enabled.
		assertTrue(key(l, l.UserName, '\n'));
		assertTrue(logged(h, "status You must enter a login name !"));
		assertTrue(l.Done.isEnabled() && l.UserName.isEnabled());
	}

	@Test
	public void j2PasswordStrictAsksForAPassword() throws Exception {
		// AppletHost upper-cases parameter names, so PASSWORD here and password elsewhere name the
		// same parameter.
		h = ready("PASSWORD=strict");
		CCLoader l = loader(h);
		l.UserName.setText("alice");
		press(l, l.Done);
		assertTrue(logged(h, "status You must enter a password !"));
		assertTrue(l.Done.isEnabled() && l.UserPass.isEnabled());
	}

	@Test
	public void j2DoneOpensTheClientAndLogOffResetsTheForm() throws Exception {
		h = ready();
		Client c = login(h, "alice");
		CCLoader l = loader(h);
		// Done stays disabled while the client window is open.
		assertFalse(l.Done.isEnabled());
		// With nothing listening, the client shows text 62 in a balloon, the status reaches text
		// 59 with 70, and socketed stays false.
		waitFor("the bouncer", () -> says(c, Literals.translate(62)));
		assertTrue(logged(h, "status " + Literals.translate(59, "70")));
		assertFalse(c.socketed);
		// Disposing the client window must enable the form again.
		c.dispose();
		assertTrue(l.Done.isEnabled() && l.UserName.isEnabled());
	}

	@Test
	public void j2UsernameLogsInByItself() throws Exception {
		// host is used instead of ready because, with USERNAME given, the client window opens
		// without Done being pressed. The loader keeps both the name and the password.
		h = host(WEB, "USERNAME=bob", "PASSWORD=secret");
		VisualClient c = client(loader(h));
		assertEquals("bob", c.loader.getUserName());
		assertEquals("secret", c.loader.getPassword());
	}

	@Test
	public void j3HelpShowsTheLoginHelp() throws Exception {
		h = ready();
		CCLoader l = loader(h);
		press(l, l.Help);
		// Help must ask the host to show doc/About.html#login under the codebase in a new window
		// (_blank).
		assertTrue(logged(h, "document " + l.getCodeBase() + "doc/About.html#login _blank"));
	}
}
