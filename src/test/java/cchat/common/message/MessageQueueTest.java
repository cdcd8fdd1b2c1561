/*
 * Sends one sample of each message class from an OutputQueue on one end of a loopback socket to an
 * InputQueue on the other, then compares every instance field of each arriving message with the
 * one sent. The list helper builds the one-element Vector of Properties that list-carrying
 * messages hold. The samples helper fills fields that constructors leave at their defaults.
 * assertSameFields walks each class and its superclasses by reflection, so Message's own fields
 * are compared as well.
 */
package cchat.common.message;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

import cchat.common.InputQueue;
import cchat.common.OutputQueue;

/** J25: every message class through Message.write/read and the queue threads over a socket. */
public class MessageQueueTest {

	static Vector list(String key, String value) {
		Properties p = new Properties();
		p.put(key, value);
		// The Comment value holds '=', ':', '#' and a non-ASCII letter, so the round trip must
		// keep separators and characters outside ASCII intact.
		p.put("Comment", "a = b: c # \u00e9");
		Vector v = new Vector();
		v.addElement(p);
		return v;
	}

	static Message[] samples() {
		MsgREQP rq = new MsgREQP("EXIST");
		rq.playerName = "alice";
		rq.room = 3;
		rq.mlPrivate = false;
		// 1234567890123 is beyond the int range, so this field checks that a long is carried in
		// full.
		rq.server = 1234567890123L;
		MsgJUMP j = new MsgJUMP("hall");
		j.roomNum = 2;
		j.rgnList = list("Area", "1,2 3,4");
		MsgLSND ls = new MsgLSND();
		ls.soundList = list("sdURL", "sounds/bell.au");
		MsgLAVS la = new MsgLAVS();
		la.avatarList = list("avURL", "faces/cat.gif");
		MsgPEOP pe = new MsgPEOP();
		pe.peopleList = list("User", "bob");
		MsgROOL ro = new MsgROOL();
		ro.roomList = list("rmURL", "hall");
		MsgCRYP cr = new MsgCRYP("alice", "bob");
		// The CRYP sample goes through sendKey and secure before it is sent, so the fields those
		// calls set are compared too.
		cr.sendKey("abc");
		cr.secure();
		MsgVOIC vo = new MsgVOIC();
		vo.ip = "host";
		vo.errCorr = 2;
		return new Message[] { new Message("NOP", "NOP"), new MsgADDP("bob", "faces/cat.gif", 10, 20),
				new MsgBANN("ads/banner.gif", "http://example.org/"), cr, j, la, new MsgLOFF("bob"), ls,
				new MsgMOVE("alice", "G.1", 5, 6, 3), new MsgNOIS("sounds/bell.au/once"), pe,
				new MsgQURY("Really?"), new MsgREFR(1, 2, 3), rq, ro, new MsgSYST(),
				new MsgTALK("alice", "G.1", "hello", 1), new MsgTALK("alice", "bob", new byte[] { 1, -2, 3 }, 5),
				vo };
	}

	@Test
	public void everyMessageComesBackWhole() throws Exception {
		// Port 0 asks for any free port. Connecting before accept works because the listen backlog
		// holds the connection until accept takes it.
		ServerSocket ss = new ServerSocket(0);
		Socket a = new Socket("127.0.0.1", ss.getLocalPort());
		Socket b = ss.accept();
		Observer none = new Observer() {
			public void update(Observable o, Object arg) {
			}
		};
		OutputQueue out = new OutputQueue(a, none);
		InputQueue in = new InputQueue(b, none);
		out.start();
		in.start();
		Message[] sent = samples();
		for (int i = 0; i < sent.length; i++)
			out.put(sent[i]);
		// Messages must come back in the order they were put. Each one gets up to ten seconds,
		// polled in 200 ms waits, before the test fails on a null.
		for (int i = 0; i < sent.length; i++) {
			long end = System.currentTimeMillis() + 10000;
			Message got = null;
			while (got == null && System.currentTimeMillis() < end) {
				in.waitformessage(200);
				got = in.get();
			}
			assertNotNull("message " + i, got);
			assertSame(sent[i].getClass(), got.getClass());
			assertSameFields(sent[i], got);
		}
		out.close();
		in.close();
		a.close();
		b.close();
		ss.close();
	}

	static void assertSameFields(Message sent, Message got) throws Exception {
		for (Class c = sent.getClass(); c != Object.class; c = c.getSuperclass()) {
			Field[] f = c.getDeclaredFields();
			for (int i = 0; i < f.length; i++) {
				if (java.lang.reflect.Modifier.isStatic(f[i].getModifiers()))
					continue;
				f[i].setAccessible(true);
				Object x = f[i].get(sent), y = f[i].get(got);
				// Byte arrays are compared by content. A null that was sent may come back as an
				// empty string or an empty Vector, and the cast fails for any other type.
				if (x instanceof byte[])
					assertTrue(Arrays.equals((byte[]) x, (byte[]) y));
				else if (x == null && y != null)
					assertTrue("a null is read back empty", "".equals(y) || ((Vector) y).isEmpty());
				else
					assertEquals(c.getName() + "." + f[i].getName(), x, y);
			}
		}
	}
}
