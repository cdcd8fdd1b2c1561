/*
 * Checks MultiProperties through in-memory ISO-8859-1 streams. It loads grouped text, where keys
 * under [.default] become top-level keys and every other group becomes a nested Properties, then
 * saves and reloads it. It also checks the fall-back to a parent Properties and that text in
 * another format is refused. The load helper lets each test give its input as a plain string.
 */
package cchat.common;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.Test;

/** J24: the grouped .cfg format and the parent fall-back. */
public class MultiPropertiesTest {

	static MultiProperties load(String text) throws IOException {
		MultiProperties m = new MultiProperties();
		m.load(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
		return m;
	}

	@Test
	public void loadsGroupsAndSavesThemBack() throws IOException {
		// The input has a leading comment line, CRLF endings, an escaped \n that must come back as
		// a real newline, one named group, and a key after [end] that load must ignore.
		MultiProperties m = load("# look\r\n[.default]\r\ntitle=A\\nB\r\n[Send]\r\nArea=1 2 3 4\r\n"
				+ "[end]\r\nlost=1\r\n");
		assertEquals("A\nB", m.getProperty("title"));
		assertEquals("1 2 3 4", ((Properties) m.get("Send")).getProperty("Area"));
		assertNull("nothing after [end] is read", m.get("lost"));

		// The added values hold a backslash, '=', ':' and a leading space, so reading them back
		// unchanged shows that save escapes what load would otherwise split or trim.
		m.put("path", "C:\\new");
		((Properties) m.get("Send")).put("Tip", " a=b: C:\\new");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.save(out);
		MultiProperties back = load(out.toString("ISO-8859-1"));
		assertEquals("A\nB", back.getProperty("title"));
		assertEquals("1 2 3 4", ((Properties) back.get("Send")).getProperty("Area"));
		assertEquals("C:\\new", back.getProperty("path"));
		assertEquals(" a=b: C:\\new", ((Properties) back.get("Send")).getProperty("Tip"));
	}

	@Test
	public void fallsBackToTheParentOnlyWhileDeepSearching() throws IOException {
		// Locally a is empty and b is set. The parent has all three keys, so each lookup shows a
		// different case: empty local value, local value, and parent only.
		MultiProperties m = load("a=\nb=mine\n");
		Properties parent = new Properties();
		parent.put("a", "inherited");
		parent.put("b", "theirs");
		parent.put("c", "only there");
		m.setParent(parent);
		assertEquals("an empty local value counts as absent", "inherited", m.getProperty("a"));
		assertEquals("mine", m.getProperty("b"));
		assertEquals("only there", m.get("c"));
		// With deep mode off, a key that only the parent has is no longer found.
		m.deepMode(false);
		assertNull(m.getProperty("c"));

		// The parent already has a Send group. Loading a Send group into m must give m its own
		// Properties and leave the parent's untouched.
		Properties theirs = new Properties();
		parent.put("Send", theirs);
		m.deepMode(true);
		m.load(new ByteArrayInputStream("[Send]\nArea=5\n".getBytes("ISO-8859-1")));
		assertNull("the parent's group stays as it was", theirs.getProperty("Area"));
		assertEquals("5", ((Properties) m.get("Send")).getProperty("Area"));
	}

	@Test(expected = IOException.class)
	public void refusesAFileInAnotherFormat() throws IOException {
		load("not a cfg file\n");
	}
}
