/*
 * Loads the language file from the codebase folder (system property codebase, default web) and
 * checks that Literals.translate puts each argument into its numbered text.
 */
package cchat.common;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** The numbered texts of the shipped language file, with their arguments in place. */
public class LiteralsTest {

	@Test
	public void putsTheArgumentsInTheirPlaces() throws Exception {
		Literals.load(new File(System.getProperty("codebase", "web"), "interface/language.cfg").toURI().toURL());
		assertEquals("alice to bob (private): hi", Literals.translate(133, "alice", "bob", "hi"));
		assertEquals("Setting up the chat: 40%", Literals.translate(59, "40"));
		// Text 115 is asked for with no arguments, so the expected text keeps two spaces where the
		// argument would have gone.
		assertEquals("an argument not given leaves its place empty",
				"Secure private talk  - a shared password is optional.", Literals.translate(115));
		assertEquals("#13", Literals.translate(13));
	}
}
