package cchat.common.util;

import java.security.MessageDigest;

/**
 * MD5 digest of the strings given to Update, one byte a character.
 */
public class MD5 {

	private MessageDigest md;
	private byte[] digest;

	public MD5() {
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	public void Update(String s) {
		byte[] b = new byte[s.length()];
		s.getBytes(0, s.length(), b, 0);
		md.update(b);
	}

	/** @return the 16-byte digest; later calls give the same value */
	public byte[] Final() {
		if (digest == null)
			digest = md.digest();
		return digest;
	}

	/** @return the digest in hex */
	public String asHex() {
		byte[] d = Final();
		StringBuffer r = new StringBuffer();
		for (int i = 0; i < d.length; i++) {
			r.append(Character.forDigit((d[i] >> 4) & 0xf, 16));
			r.append(Character.forDigit(d[i] & 0xf, 16));
		}
		return r.toString();
	}
}
