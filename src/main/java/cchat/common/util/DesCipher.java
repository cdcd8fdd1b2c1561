/*
 * Wraps the platform DES cipher for single blocks. The constructor builds one encrypting and one
 * decrypting Cipher from the first 8 key bytes. Any cipher exception is rethrown as an unchecked
 * RuntimeException.
 */
package cchat.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES on single 8-byte blocks; the key is the first 8 bytes given.
 */
public class DesCipher {

	private Cipher enc, dec;

	public DesCipher(byte[] key) {
		try {
			SecretKeySpec k = new SecretKeySpec(key, 0, 8, "DES");
			// ECB with no padding processes exactly 8 bytes per call, so the caller must supply a
			// full block at the given offsets.
			enc = Cipher.getInstance("DES/ECB/NoPadding");
			enc.init(Cipher.ENCRYPT_MODE, k);
			dec = Cipher.getInstance("DES/ECB/NoPadding");
			dec.init(Cipher.DECRYPT_MODE, k);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	public void encrypt(byte[] in, int inOff, byte[] out, int outOff) {
		run(enc, in, inOff, out, outOff);
	}

	public void decrypt(byte[] in, int inOff, byte[] out, int outOff) {
		run(dec, in, inOff, out, outOff);
	}

	private static void run(Cipher c, byte[] in, int inOff, byte[] out, int outOff) {
		try {
			c.doFinal(in, inOff, 8, out, outOff);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
}
