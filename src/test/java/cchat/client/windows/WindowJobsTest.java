/*
 * Drives the People, Rooms, Options and History windows of logged-in clients by pressing their
 * buttons and sending list events. It then checks row text, room changes and what another chatter
 * sees afterwards. The clients are kept in a and b so the @After method logs them off.
 */
package cchat.client.windows;

import static org.junit.Assert.*;
import static unnamed.Hosting.*;

import java.awt.Event;

import org.junit.After;
import org.junit.Test;

import cchat.client.comp.DirItem;
import cchat.client.comp.Directory;
import cchat.common.Literals;
import seldavan.Client;

/** J13-J16: the People, Rooms, Options and History windows against the server stand-in. */
public class WindowJobsTest {

	Client a, b;

	@After
	public void logOff() {
		logoff(a, b);
	}

	/**
	 * Returns the index of the first People row starting with start, or -1 when none does. A row
	 * reads as the name, the room in parentheses, then any markers.
	 */
	static int row(People p, String start) {
		for (int i = 0; i < p.PeopleList.countItems(); i++)
			if (p.PeopleList.getItem(i).startsWith(start))
				return i;
		return -1;
	}

	@Test
	public void j13PeopleWindow() throws Exception {
		a = chatter("j13a");
		b = chatter("j13b");
		b.output.put(new cchat.common.message.MsgJUMP("garden"));
		waitFor("j13b in the garden", () -> b.currentRoom == 2);
		People p = a.myPeopleList;
		press(a, a.PeopleOpt);
		waitFor("the list", () -> row(p, "j13b") >= 0);
		assertEquals("j13b (The Garden) ", p.PeopleList.getItem(row(p, "j13b")));
		p.PeopleList.select(row(p, "j13b"));
		p.handleEvent(new Event(p.PeopleList, Event.LIST_SELECT, null));
		// j13b has given no public details, so both Name and Mail show text 91.
		assertEquals(Literals.translate(91), p.Name.getText());
		assertEquals(Literals.translate(91), p.Mail.getText());

		// Pressing the list itself moves a to the selected chatter's room.
		press(p, p.PeopleList);
		waitFor("j13a in the garden", () -> a.currentRoom == 2 && a.players.get("j13b") != null);
		press(p, p.Refresh);
		waitFor("the list again", () -> row(p, "j13a (The Garden)") >= 0);
		p.PeopleList.select(row(p, "j13b"));
		press(p, p.Ignore);
		assertTrue(a.ignoreList.contains("j13b"));
		assertEquals("j13b (The Garden) (Ignored)", p.PeopleList.getItem(row(p, "j13b")));
		// A second Ignore press undoes the first, and then Private marks the row.
		press(p, p.Ignore);
		press(p, p.Private);
		assertEquals("j13b", a.privTarget);
		assertEquals("j13b (The Garden) (Private)", p.PeopleList.getItem(row(p, "j13b")));
		press(p, p.Close);
		assertFalse(p.isShowing());
	}

	static java.util.Vector shown(Directory d) {
		// revealedItems is a Directory field read through field: the rows currently shown.
		return (java.util.Vector) field(d, "revealedItems");
	}

	@Test
	public void j14RoomsWindow() throws Exception {
		a = chatter("j14a");
		Roomz r = a.myRoomList;
		press(a, a.RoomsOpt);
		waitFor("the rooms", () -> r.roomList != null);
		Directory d = r.RoomList.dir;
		// Five rows appear once the site's drawer is open; row 0 is the site and row 2 is the
		// garden.
		waitFor("the drawer open", () -> shown(d).size() == 5);
		DirItem site = (DirItem) shown(d).elementAt(0);
		assertEquals("Sample Site", site.getDescription());
		DirItem garden = (DirItem) shown(d).elementAt(2);
		assertEquals("The Garden", garden.getDescription());
		r.handleEvent(new Event(d, Directory.ITEM_ACTIVATED, garden));
		waitFor("the garden", () -> a.currentRoom == 2);

		press(r, r.Refresh);
		// Refresh first shows text 90 in row 0 until the list comes back.
		assertEquals(Literals.translate(90), ((DirItem) shown(d).elementAt(0)).getDescription());
		waitFor("the rooms again", () -> shown(d).size() == 5);
		press(r, r.Close);
		assertFalse(r.isShowing());
	}

	@Test
	public void j15OptionsWindow() throws Exception {
		a = chatter("j15a");
		b = chatter("j15b");
		Options o = a.myAvOp;
		press(a, a.PersonalOpt);
		o.UReal.setText("Jo Fifteen");
		o.UMail.setText("jo@example.org");
		o.IsPrivateInfo.setState(false);
		// Knock and the Cat face are chosen; after OK, b's People window shows the details a made
		// public.
		o.SoundLocation.select("Knock");
		java.awt.Choice faces = (java.awt.Choice) field(o, "PubAvatars");
		faces.select("Cat");
		press(o, o.OK);
		assertFalse(o.isShowing());
		waitFor("the new face", () -> "faces/cat.gif".equals(a.currentAv));
		assertEquals("sounds/knock.au", o.currentSd);

		People p = b.myPeopleList;
		press(b, b.PeopleOpt);
		waitFor("the list", () -> row(p, "j15a") >= 0);
		p.PeopleList.select(row(p, "j15a"));
		p.handleEvent(new Event(p.PeopleList, Event.LIST_SELECT, null));
		assertEquals("Jo Fifteen", p.Name.getText());
		assertEquals("jo@example.org", p.Mail.getText());

		press(a, a.PersonalOpt);
		// Text 89 is chosen and an ACTION_EVENT is sent, as AWT would send one for a Choice.
		o.SoundLocation.select(Literals.translate(89));
		o.handleEvent(new Event(o.SoundLocation, Event.ACTION_EVENT, null));
		press(o, o.OK);
		assertEquals("the last entry clears the arrival sound", "", o.currentSd);
	}

	@Test
	public void j16HistoryWindow() throws Exception {
		a = chatter("j16a");
		History h = a.myHistory;
		press(a, a.HistoryOpt);
		for (int i = 0; i < 55; i++)
			h.AddMessage("j16a : line " + i);
		assertEquals(50, h.MessageList.countItems());
		assertEquals("j16a : line 5", h.MessageList.getItem(0));
		// Acting on a history line puts the part after its first colon into Say, leading space
		// kept: "j16a : see: here" gives " see: here".
		h.handleEvent(new Event(h.MessageList, Event.ACTION_EVENT, "j16a : see: here"));
		assertEquals(" see: here", a.Say.getText());
		press(h, h.Clear);
		assertEquals(0, h.MessageList.countItems());
		press(h, h.Close);
		assertFalse(h.isShowing());
	}
}
