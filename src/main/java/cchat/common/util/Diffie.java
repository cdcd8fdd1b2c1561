package cchat.common.util;

/**
 * Diffie-Hellman key agreement over a fixed 1024-bit group: the second
 * Oakley group of RFC 2409, generator 2.
 *
 * @see NativeDiffie
 */
public abstract class Diffie {

	public static final String p1024 =
		"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1" +
		"29024E088A67CC74020BBEA63B139B22514A08798E3404DD" +
		"EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245" +
		"E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED" +
		"EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381" +
		"FFFFFFFFFFFFFFFF";
	public static final String g1024 = "2";

	/**
	 * @return a Diffie with its private key made, or null when none can be made
	 */
	public static Diffie makeDiffie() {
		try {
			NativeDiffie d = new NativeDiffie();
			d.makePrivate();
			return d;
		} catch (Throwable t) {
			return null;
		}
	}

	/** @return the public key to send, in hex */
	public abstract String makePublic();

	/** @param key the other side's public key, in hex */
	public abstract void setReceived(String key);

	/** @return the shared secret, in hex */
	public abstract String computeShared();

	/** @return own public key followed by the received one, in hex */
	public abstract String getBoth();
}
