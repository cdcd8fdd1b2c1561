/*
 * Checks the secure talk's keys. Two Diffie objects that exchange public values compute the same
 * shared secret, and MD5 digests of that secret key DesCipher objects on two Client windows, which
 * must decrypt each other's text. A NativeDiffie pair must also sign and verify, and encrypt and
 * decrypt under a message key.
 */
package cchat.common.util;

import static org.junit.Assert.*;

import org.junit.Test;

import seldavan.Client;

/** J26 and the secure talk's keys: agreement, signatures, encryption, the DES key. */
public class DiffieTest {

	@Test
	public void twoKeysAgreeAndTheClientCiphersUnderTheirKey() {
		Diffie a = Diffie.makeDiffie(), b = Diffie.makeDiffie();
		String pa = a.makePublic(), pb = b.makePublic();
		a.setReceived(pb);
		b.setReceived(pa);
		assertEquals(a.computeShared(), b.computeShared());
		assertEquals(pa + pb, a.getBoth());

		MD5 m = new MD5();
		m.Update(a.computeShared());
		Client sender = new Client(), receiver = new Client();
		sender.curCipher = new DesCipher(m.Final());
		MD5 n = new MD5();
		n.Update(b.computeShared());
		receiver.curCipher = new DesCipher(n.Final());
		byte[] enc = sender.encrypt("meet me in the hall");
		// The 19-character text comes out as 24 bytes, three DES blocks of 8.
		assertEquals(24, enc.length);
		assertEquals("meet me in the hall", receiver.decrypt(enc));

		MD5 other = new MD5();
		other.Update("another key");
		receiver.curCipher = new DesCipher(other.Final());
		// A cipher keyed from a different digest must not give the text back.
		assertNotEquals("meet me in the hall", receiver.decrypt(enc));
	}

	@Test
	public void signsVerifiesEncryptsAndDecrypts() {
		// These casts work only while makeDiffie returns a NativeDiffie.
		NativeDiffie signer = (NativeDiffie) Diffie.makeDiffie();
		NativeDiffie reader = (NativeDiffie) Diffie.makeDiffie();
		reader.setReceived(signer.makePublic());
		signer.setReceived(reader.makePublic());

		byte[][] sig = signer.sign("hello");
		assertTrue(reader.verify("hello", sig[0], sig[1]));
		assertFalse(reader.verify("hellp", sig[0], sig[1]));

		signer.makeMessageKey();
		byte[][] enc = signer.encrypt("secret");
		assertEquals("secret", reader.decrypt(enc[0], enc[1]));
	}

}
