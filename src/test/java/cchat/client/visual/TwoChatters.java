package cchat.client.visual;

import static unnamed.Hosting.*;

import org.junit.After;

import seldavan.Client;

/** Test base: the chatters a and b of one test, logged off after it. */
public abstract class TwoChatters {

	Client a, b;

	@After
	public void logOff() {
		logoff(a, b);
	}

	/** logs in a, then b, and waits until each sees the other in the room */
	void pair(String an, String bn) throws Exception {
		a = chatter(an);
		b = chatter(bn);
		waitFor(an + " and " + bn + " together", () -> RoomJobsTest.inRoom(a, bn) && RoomJobsTest.inRoom(b, an));
	}
}
