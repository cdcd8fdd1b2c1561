/*
 * Drives two or three logged-in clients through room entry, arrivals and departures, public and
 * private talk, ignoring, walking and hotspots. It feeds AWT Events to each Client's handleEvent
 * in the form the frame would receive them. Helpers read a chatter's Avatar from the client's
 * players table and check its position, its room membership and the history lines. Assertions then
 * compare both clients' screens with what served reports. a and b come from TwoChatters.pair, and
 * the third client c is logged off by this class's own @After method.
 */
package cchat.client.visual;

import static org.junit.Assert.*;
import static unnamed.Hosting.*;

import java.awt.Component;
import java.awt.Event;

import org.junit.After;
import org.junit.Test;

import cchat.common.Literals;
import seldavan.Client;
import unnamed.VersionInfo;

/** J5-J11: two chatters in the server stand-in's rooms, the room driven as AWT delivers events. */
public class RoomJobsTest extends TwoChatters {

	Client c;

	@After
	public void logOffThird() {
		logoff(c);
	}

	/**
	 * Returns the Avatar that client c holds for name, or null when c's players table has no such
	 * entry.
	 */
	static Avatar figure(Client c, String name) {
		return (Avatar) c.players.get(name);
	}

	/** where the client's screen shows the figure, as "x,y" */
	static String place(Client c, String name) {
		return figure(c, name).posx + "," + figure(c, name).posy;
	}

	static boolean inRoom(Client c, String name) {
		Avatar f = figure(c, name);
		// An entry in the players table is not enough; the figure must also be a child of the room
		// picture.
		return f != null && f.getParent() == c.RoomImage;
	}

	static boolean history(Client c, String line) {
		// Reads the history window's MessageList through field and looks for an exact line match.
		String[] items = ((java.awt.List) field(c.myHistory, "MessageList")).getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].equals(line))
				return true;
		return false;
	}

	/** a mouse event at x, y of the room picture, as the frame gets it */
	static void mouse(Client c, int id, int x, int y, int modifiers) {
		// handleEvent on the frame expects frame coordinates, so the room picture's location and
		// the frame insets are added to x and y.
		c.handleEvent(new Event(c.RoomImage, System.currentTimeMillis(), id,
				x + c.RoomImage.location().x + c.insets().left, y + c.RoomImage.location().y + c.insets().top, 0,
				modifiers));
	}

	static void doubleClick(Client c, int x, int y) {
		// Sends a move and then two releases at one point; the tests rely on this pattern being
		// taken as a double click.
		mouse(c, Event.MOUSE_MOVE, x, y, 0);
		mouse(c, Event.MOUSE_UP, x, y, 0);
		mouse(c, Event.MOUSE_UP, x, y, 0);
	}

	static void say(Client c, String text) {
		c.Say.setText(text);
		// Key code 10 is Enter on the Say field, which sends the typed text.
		c.handleEvent(new Event(c.Say, 0, Event.KEY_PRESS, 0, 0, 10, 0));
	}

	static void click(Client c, Avatar f, int modifiers) {
		// Releases the mouse at the figure's position; the modifiers choose the action, Shift for
		// private talk and Ctrl for ignore in the tests below.
		mouse(c, Event.MOUSE_UP, f.posx, f.posy, modifiers);
	}

	@Test
	public void j5EnteringARoom() throws Exception {
		b = chatter("j5b");
		a = chatter("j5a");
		assertTrue(served("sound list to j5a") && served("face list to j5a"));
		waitFor("the arrival sound", () -> served("NOIS from j5a to room hall"));
		// 455,70 lies in the hall's hotspot to the garden (titled in j11), so the double click
		// moves j5a there and the server sees a second MOVE in the hall.
		doubleClick(a, 455, 70);
		String title = "Palaver " + VersionInfo.product + " - [Sample Site] The Garden";
		waitFor("the garden", () -> a.getTitle().equals(title) && servedTimes("MOVE from j5a to room hall") == 2);
		assertEquals(2, a.currentRoom);
		assertEquals(1, ((VisualClient) a).currentHots.regionCount());
		waitFor("the room sound", () -> host(a).log.contains("audio " + a.loader.getBase() + "sounds/knock.au"));
		waitFor("the arrival sound there", () -> served("NOIS from j5a to room garden"));
		waitFor("the hall sees j5a go", () -> !b.players.containsKey("j5a"));
		doubleClick(b, 455, 70);
		waitFor("j5b follows", () -> b.currentRoom == 2 && inRoom(b, "j5a") && inRoom(a, "j5b"));
		// both screens show j5a where the garden's ADDP put her, not at the hall's door
		Client[] screens = { a, b };
		for (int i = 0; i < 2; i++)
			assertEquals("40,200", place(screens[i], "j5a"));

		// A JUMP to faq opens the about page in a _blank window and leaves the client in room 2.
		a.output.put(new cchat.common.message.MsgJUMP("faq"));
		waitFor("the page", () -> host(a).log.contains("document " + a.loader.getBase() + "doc/About.html _blank"));
		assertEquals(2, a.currentRoom);
	}

	@Test
	public void j6PeopleComeAndGo() throws Exception {
		pair("j6a", "j6b");
		assertSame(a.self, figure(a, "j6a"));
		assertEquals("j6b", figure(a, "j6b").caption.text);
		logoff(b);
		waitFor("j6b gone", () -> !a.players.containsKey("j6b"));
		// b's own figure is taken off b's room picture when b logs off.
		assertNull(figure(b, "j6b").getParent());
		b = null;

		// A LOFF naming a itself, put on a's input queue, closes a's window; the sleep then checks
		// that it stays closed and disconnected.
		a.input.put(new cchat.common.message.MsgLOFF("j6a"));
		waitFor("the window closed", () -> !a.isDisplayable());
		Thread.sleep(500);
		assertFalse(a.isDisplayable() || a.connected);
	}

	@Test
	public void j7Talk() throws Exception {
		pair("j7a", "j7b");
		say(a, "hello there");
		// Sending clears Say, and a shows its own balloon and history line at once, without
		// waiting for the server.
		assertEquals("", a.Say.getText());
		assertTrue(says(a, "hello there") && history(a, "j7a : hello there"));
		waitFor("the balloon over j7a", () -> says(b, "hello there"));
		assertTrue(history(b, "j7a : hello there"));

		// A line starting with / goes out as a second TALK but is not written to a's history.
		say(a, "/who");
		waitFor("the command sent", () -> servedTimes("TALK from j7a to room hall") == 2);
		assertFalse(history(a, "j7a : /who"));

		c = chatter("j7c");
		c.output.put(new cchat.common.message.MsgJUMP("garden"));
		waitFor("j7c in the garden", () -> c.currentRoom == 2 && !b.players.containsKey("j7c"));
		// c, in the garden, talks to j7b in the hall; b shows this as an InfoBar and as a history
		// line built from text 136.
		c.output.put(new cchat.common.message.MsgTALK("j7c", "j7b", "over here", 1));
		waitFor("an info bar", () -> has(b, InfoBar.class));
		assertTrue(history(b, Literals.translate(136, "j7c", "over here")));
	}

	/**
	 * Checks whether the room picture holds any component of class k.
	 */
	static boolean has(Client c, Class k) {
		Component[] all = c.RoomImage.getComponents();
		for (int i = 0; i < all.length; i++)
			if (k.isInstance(all[i]))
				return true;
		return false;
	}

	@Test
	public void j8PrivateTalk() throws Exception {
		pair("j8a", "j8b");
		click(a, figure(a, "j8b"), Event.SHIFT_MASK);
		// A Shift click makes j8b the private target and locks both that figure and a's own
		// figure.
		assertEquals("j8b", a.privTarget);
		assertTrue(figure(a, "j8b").isLocked() && a.self.isLocked());
		say(a, "psst");
		waitFor("the private line", () -> history(b, Literals.translate(136, "j8a", "psst")));
		assertTrue(history(a, Literals.translate(133, "j8a", "j8b", "psst")));

		click(a, figure(a, "j8b"), Event.SHIFT_MASK);
		assertEquals("the same again is back to everyone", "", a.privTarget);
		assertFalse(figure(a, "j8b").isLocked());

		// j8b is chosen again and then leaves; once b is gone, a's private target must fall back
		// to empty.
		click(a, figure(a, "j8b"), Event.SHIFT_MASK);
		logoff(b);
		b = null;
		waitFor("back to everyone", () -> a.privTarget.equals(""));
	}

	@Test
	public void j9Ignore() throws Exception {
		pair("j9a", "j9b");
		// A Ctrl click ignores j9b and shows its caption in parentheses.
		click(a, figure(a, "j9b"), Event.CTRL_MASK);
		assertTrue(a.ignoreList.contains("j9b"));
		assertEquals("(j9b)", figure(a, "j9b").caption.text);
		say(b, "can you hear me");
		say(b, "and now");
		mouse(b, Event.MOUSE_UP, 350, 250, 0);
		// The move was sent after both lines of talk, so once it has arrived the two lines have
		// been handled while still ignored; un-ignoring now cannot let them through.
		waitFor("the talk handled before the move", () -> figure(a, "j9b").tox == 350);
		click(a, figure(a, "j9b"), Event.CTRL_MASK);
		assertEquals("j9b", figure(a, "j9b").caption.text);
		say(b, "yes");
		waitFor("talk heard again", () -> history(a, "j9b : yes"));
		assertFalse(history(a, "j9b : can you hear me") || history(a, "j9b : and now"));
	}

	@Test
	public void j10Move() throws Exception {
		pair("j10a", "j10b");
		mouse(a, Event.MOUSE_UP, 300, 250, 0);
		// The walk is animated, so the position is polled until it reaches the target.
		waitFor("j10a there", () -> place(a, "j10a").equals("300,250"));
		waitFor("j10a seen there", () -> place(b, "j10a").equals("300,250"));

		a.output.put(new cchat.common.message.MsgJUMP("garden"));
		waitFor("j10a in the garden", () -> a.currentRoom == 2 && a.self != null && inRoom(a, "j10a"));
		// b moves while a is in the garden, so a learns b's new place only on coming back.
		mouse(b, Event.MOUSE_UP, 350, 210, 0);
		waitFor("j10b there", () -> ((Avatar) b.self).posx == 350 && served("MOVE from j10b to room hall"));
		a.output.put(new cchat.common.message.MsgJUMP("hall"));
		waitFor("j10a back in the hall", () -> inRoom(a, "j10b") && inRoom(b, "j10a"));
		// both screens show each figure where the hall's ADDPs put it
		Client[] screens = { a, b };
		for (int i = 0; i < 2; i++) {
			assertEquals("40,200", place(screens[i], "j10a"));
			assertEquals("350,210", place(screens[i], "j10b"));
		}
	}

	@Test
	public void j11Hotspots() throws Exception {
		a = chatter("j11a");
		// Hovering over a hotspot puts its title in the frame title; 250,40 is titled with text
		// 112 and opens the about page when double-clicked.
		mouse(a, Event.MOUSE_MOVE, 450, 50, 0);
		assertEquals("<To the garden>", a.getTitle());
		mouse(a, Event.MOUSE_MOVE, 250, 40, 0);
		assertEquals(Literals.translate(112), a.getTitle());
		doubleClick(a, 250, 40);
		assertTrue(host(a).log.contains("document " + a.loader.getBase() + "doc/About.html " + VersionInfo.product));

		Thread.sleep(300);
		// 30,30 leads to the vault, which asks for a password; the dialog shows text 72, and a
		// wrong answer gets j11a refused.
		doubleClick(a, 30, 30);
		waitFor("the vault's password", () -> served("j11a is asked the password of vault"));
		assertEquals(Literals.translate(72), answer(true, "wrong"));
		waitFor("back in the hall", () -> served("j11a is refused vault"));
	}
}
