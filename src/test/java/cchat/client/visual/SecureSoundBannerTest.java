/*
 * Tests sound clips, the quick help window, secure private talk, questions from the server, and
 * the ad banner with its URL rewriting, all on logged-in clients. played counts playback from the
 * host log. noise puts a MsgNOIS straight onto a client's input queue as if another chatter had
 * sent it. Dialogs are answered with answer, whose result is the text the dialog showed.
 */
package cchat.client.visual;

import static org.junit.Assert.*;
import static unnamed.Hosting.*;
import static cchat.client.visual.RoomJobsTest.*;

import java.awt.Event;
import java.net.URL;
import java.util.Properties;

import org.junit.Test;

import cchat.client.comp.GifReader;
import cchat.common.Literals;
import cchat.common.message.MsgNOIS;
import cchat.common.message.MsgQURY;
import seldavan.Client;
import unnamed.VersionInfo;

/** J12 and J17-J20: sounds, quick help, secure talk, server questions and the banner. */
public class SecureSoundBannerTest extends TwoChatters {

	/**
	 * Counts the audio lines for clip in c's host log; since the count only grows, tests compare
	 * it against a value taken beforehand.
	 */
	static int played(Client c, String clip) {
		return java.util.Collections.frequency(host(c).log, "audio " + c.loader.getBase() + clip);
	}

	static void noise(Client to, String clip, String from) {
		MsgNOIS n = new MsgNOIS(clip);
		n.sender = from;
		n.destination = "G.1";
		to.input.put(n);
	}

	@Test
	public void j12Sounds() throws Exception {
		pair("j12a", "j12b");
		// The sound list has three entries; TextAudio swaps the Say field for the Sounds choice.
		assertEquals(3, a.Sounds.countItems());
		press(a, a.TextAudio);
		assertTrue(a.Sounds.isVisible() && !a.Say.isVisible());
		a.Sounds.select("Knock");
		int before = played(b, "sounds/knock.au");
		press(a, a.Send);
		assertTrue(history(a, Literals.translate(132, "j12a", "Knock")) && says(a, "<Knock>"));
		// The sender hears its own knock once, as well as the receiver.
		waitFor("j12a's knock", () -> played(a, "sounds/knock.au") == 1);
		waitFor("the knock heard", () -> played(b, "sounds/knock.au") == before + 1);
		// the history line is written before the balloon is made
		waitFor("the knock logged", () -> history(b, Literals.translate(132, "j12a", "Knock")) && says(b, "<Knock>"));
	}

	@Test
	public void j12OnceClipsIgnoredChattersAndSoundOff() throws Exception {
		b = chatter("j12c");
		a = chatter("j12d");
		waitFor("j12d seen", () -> inRoom(b, "j12d"));
		int before = played(b, "sounds/bell.au");
		// A /once clip plays once per sender: j12x's two bells count as one, j12y's counts as one,
		// and j12d's plain bell adds one, three in all.
		noise(b, "sounds/bell.au/once", "j12x");
		noise(b, "sounds/bell.au/once", "j12x");
		noise(b, "sounds/bell.au/once", "j12y");
		noise(b, "sounds/bell.au", "j12d");
		waitFor("two once and one plain", () -> played(b, "sounds/bell.au") == before + 3);

		// Ignoring j12d drops its bell. The second ignore call undoes the first, so the following
		// knock is logged, but sound off keeps it silent.
		b.ignore("j12d");
		noise(b, "sounds/bell.au", "j12d");
		((java.awt.Checkbox) field(b.myAvOp, "SoundOff")).setState(true);
		press(b.myAvOp, field(b.myAvOp, "OK"));
		b.ignore("j12d");
		int knocks = played(b, "sounds/knock.au");
		noise(b, "sounds/knock.au", "j12d");
		waitFor("the knock logged", () -> history(b, Literals.translate(132, "j12d", "Knock")));
		Thread.sleep(300);
		assertEquals("the ignored chatter's bell is dropped", before + 3, played(b, "sounds/bell.au"));
		assertEquals("sound off", knocks, played(b, "sounds/knock.au"));
	}

	@Test
	public void j17QuickHelp() throws Exception {
		a = chatter("j17a");
		press(a, a.About);
		assertTrue(a.quick.isShowing());
		java.awt.List commands = (java.awt.List) field(a.quick, "Commands");
		// Eleven commands, the last being text 108; choosing entry n opens the about page at
		// anchor HLPn.
		assertEquals(11, commands.countItems());
		assertEquals(Literals.translate(108), commands.getItem(10));
		assertEquals(VersionInfo.product + " " + VersionInfo.version, ((java.awt.Label) field(a.quick, "L1")).getText());
		commands.select(2);
		press(a.quick, field(a.quick, "More"));
		assertTrue(logged(host(a), "document " + a.loader.getBase() + "doc/About.html#HLP2 " + VersionInfo.product));
		commands.select(10);
		press(a.quick, commands);
		assertTrue(logged(host(a), "document " + a.loader.getBase() + "doc/About.html#HLP10 " + VersionInfo.product));
	}

	/** a and b in one room, a talking to b alone */
	void partners(String an, String bn) throws Exception {
		pair(an, bn);
		// Shift-clicking b's figure makes b a's private target.
		click(a, figure(a, bn), Event.SHIFT_MASK);
	}

	@Test
	public void j18SecurePrivateTalk() throws Exception {
		partners("j18a", "j18b");
		// Secure starts the exchange: a dialog for a shows text 115 naming b, then b's dialog
		// shows text 121. The texts typed into the two dialogs must match.
		press(a, a.Secure);
		assertEquals(Literals.translate(115, "j18b"), answer(true, ""));
		assertEquals(Literals.translate(121, "j18a"), answer(true, ""));
		waitFor("both secure", () -> a.secured && b.secured);
		assertEquals("j18a", b.privTarget);
		say(a, "top secret");
		// the history line is written before the balloon is made
		waitFor("the clear text", () -> history(b, Literals.translate(136, "j18a", "top secret")) && says(b, "top secret"));
		// b shows the clear text in a Balloon of type ENCRYPT, while the server only sees a TALK
		// from a to b.
		assertEquals(Balloon.ENCRYPT, ((Balloon) balloon(b, "top secret")).type);
		assertTrue(served("TALK from j18a to j18b"));

		logoff(a);
		a = null;
		// When a leaves, b is told with text 127 and falls back to public talk without security.
		assertEquals("the partner left", Literals.translate(127), answer(true, ""));
		waitFor("back to everyone", () -> b.privTarget.equals("") && !b.secured);
	}

	@Test
	public void j18RefusedWrongAndBrokenExchanges() throws Exception {
		partners("j18c", "j18d");
		press(a, a.Secure);
		// The second dialog is refused, so a is shown text 129 and falls back to everyone.
		answer(true, "");
		answer(false, "");
		assertEquals(Literals.translate(129), answer(true, ""));
		waitFor("back to everyone", () -> a.privTarget.equals(""));
		assertFalse(a.secured);

		click(a, figure(a, "j18d"), Event.SHIFT_MASK);
		press(a, a.Secure);
		// Different texts are typed on the two sides: the second dialog is the request to j18d,
		// then texts 126 and 130 end the exchange on both sides.
		answer(true, "one");
		assertTrue(answer(true, "two").startsWith("j18c asks you"));
		assertEquals(Literals.translate(126), answer(true, ""));
		assertEquals(Literals.translate(130), answer(true, ""));
		waitFor("both back to everyone", () -> a.privTarget.equals("") && b.privTarget.equals(""));

		click(a, figure(a, "j18d"), Event.SHIFT_MASK);
		press(a, a.Secure);
		answer(true, "same");
		answer(true, "same");
		waitFor("both secure", () -> a.secured && b.secured);
		// Clicking the partner again while secured ends secure mode and shows text 127.
		click(a, figure(a, "j18d"), Event.SHIFT_MASK);
		assertFalse(a.secured);
		assertEquals(Literals.translate(127), answer(true, ""));

		// With no private target left, Secure only shows text 117.
		press(a, a.Secure);
		assertEquals(Literals.translate(117), answer(true, ""));
	}

	@Test
	public void j19ServerQuestions() throws Exception {
		a = chatter("j19a");
		// A JUMP to vault asks for a password with text 72; answering sesame takes the client to
		// room 3.
		a.output.put(new cchat.common.message.MsgJUMP("vault"));
		assertEquals(Literals.translate(72), answer(true, "sesame"));
		waitFor("the vault", () -> a.currentRoom == 3);
		// A MsgQURY on the input queue shows its text in a dialog, and answering yes sends true to
		// the server.
		a.input.put(new MsgQURY("Stay a while?"));
		assertEquals("Stay a while?", answer(true, ""));
		waitFor("the answer", () -> served("j19a answers true"));
	}

	@Test
	public void j20Banner() throws Exception {
		a = chatter("j20a");
		Object reader = field(a.AdBanner, "reader");
		// The banner's reader counts two frames.
		assertEquals("animated frame by frame", 2, field(reader, "total"));
		a.handleEvent(new Event(a.AdBanner, Event.MOUSE_UP, null));
		waitFor("the click", () -> served("j20a clicked the banner ads/banner.gif for doc/About.html"));
		assertTrue(logged(host(a), "document " + a.loader.getBase() + "doc/About.html " + VersionInfo.product));

		// An image URL on another host is fetched through the proxy on VersionInfo.proxyPort by
		// prefixing it with the proxy URL. A ProxyURL in the Defaults replaces that prefix, and
		// URLs under the code base are left unchanged.
		String away = "http://localhost:" + freePort() + "/ads/banner.gif";
		assertEquals("http://localhost:" + VersionInfo.proxyPort + "/" + away, a.translateURL(new URL(away)).toString());
		((Properties) a.loader.getInterface().get("Defaults")).put("ProxyURL", "http://localhost:9/proxy/");
		assertEquals("http://localhost:9/proxy/" + away, a.translateURL(new URL(away)).toString());
		URL here = new URL(a.loader.getBase(), "ads/banner.gif");
		assertEquals(here, a.translateURL(here));

		// a 2x2 GIF whose global colour 0 is marked transparent: pixel 0,0 is see-through
		java.io.File f = java.io.File.createTempFile("clear", ".gif");
		f.deleteOnExit();
		java.nio.file.Files.write(f.toPath(), new java.math.BigInteger("47494638396102000200f00000000000ff000021f904"
			+ "01000000002c0000000002000200000203440005003b", 16).toByteArray());
		// Grabs only pixel 0,0; an alpha of 0 in its top byte shows that the transparent colour
		// was honoured.
		int[] px = new int[1];
		new java.awt.image.PixelGrabber(new GifReader(f.toURI().toURL()).getNextImage(), 0, 0, 1, 1, px, 0, 1).grabPixels();
		assertEquals(0, px[0] >>> 24);
	}
}
