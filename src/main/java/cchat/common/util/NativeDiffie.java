/*
 * Performs Diffie-Hellman key agreement plus ElGamal encryption and signatures modulo a prime with
 * a generator, both defaulting to constants in Diffie and replaceable by setParams. All state
 * lives in the fields: a private key from makePrivate or setPrivate is needed before makePublic,
 * computeShared, sign or decryption, and the peer key from setReceived is needed before
 * computeShared, verify or encrypt. Keys travel as lowercase hex. encrypt reuses messageKey, so
 * makeMessageKey must run before it, while sign draws a fresh one itself.
 */
package cchat.common.util;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 *
 * @see Diffie
**/
public class NativeDiffie extends Diffie {

	private static final Random random = new SecureRandom();

	public byte[][] sign(String message) {
		// The deprecated getBytes keeps only the low eight bits of each char, giving one byte per
		// char.
		byte[] messageb = new byte[message.length()];
		message.getBytes(0,message.length(),messageb,0);
		return sign(messageb);
	}

	public byte[][] sign(byte[] messageb) {
		byte[][] result = new byte[2][];
		makeMessageKey();
		BigInteger primeMinusOne = prime.subtract(BigInteger.ONE);
		// The bytes are read as two's complement, so a first byte of 0x80 or more makes the value
		// negative.
		BigInteger messageints = new BigInteger(messageb);
		BigInteger r = gen.modPow(messageKey,prime);
		result[0] = r.toByteArray();
		// s = k^-1 (m - x r) mod (p - 1); the inverse exists because makeMessageKey keeps gcd(k, p
		// - 1) = 1.
		result[1] = messageKey.modInverse(primeMinusOne).multiply(
			messageints.subtract(privateKey.multiply(r)).mod(primeMinusOne)
			).mod(primeMinusOne).toByteArray();
		return result;
	}

	public String makePublic() {
		publicKey = gen.modPow(privateKey,prime);
		return publicKey.toString(16).toLowerCase();
	}

	public void setPrivate(String key) {
		privateKey = new BigInteger(key,16);
	}

	public boolean verify(String message,byte[] r,byte[] s) {
		byte[] messageb = new byte[message.length()];
		message.getBytes(0,message.length(),messageb,0);
		return verify(messageb,r,s);
	}

	public boolean verify(byte[] messageb,byte[] r,byte[] s) {
		BigInteger rb = new BigInteger(r);
		BigInteger sb = new BigInteger(s);
		// a signature holds 0 < r < p and 0 < s < p - 1
		if (rb.signum() <= 0 || rb.compareTo(prime) >= 0 || sb.signum() <= 0
			|| sb.compareTo(prime.subtract(BigInteger.ONE)) >= 0)
			return false;
		BigInteger messageints = new BigInteger(messageb);
		// The signature is accepted when g^m equals y^r * r^s mod p, with y the received key.
		BigInteger left = gen.modPow(messageints,prime);
		BigInteger right = receivedKey.modPow(rb,prime).multiply(rb.modPow(sb,prime)).mod(prime);
		return left.equals(right);
	}

	public String computeShared() {
		sharedKey = receivedKey.modPow(privateKey,prime);
		return sharedKey.toString(16).toLowerCase();
	}

	public String getPrivate() {
		return privateKey.toString(16).toLowerCase();
	}

	public String getReverse() {
		return new StringBuffer().
			append(receivedKey.toString(16).toLowerCase()).
			append(publicKey.toString(16).toLowerCase()).
			toString();
	}

	public void makePrivate(int bits) {
		privateKey = new BigInteger(bits,random);
		// Forcing the top bit fixes the length: 128 bits gives a key in [2^127, 2^128).
		privateKey = privateKey.setBit(bits - 1);
	}

	public void makePrivate() {
		makePrivate(128);
	}

	public byte[][] encrypt(String message) {
		byte[] messageb = new byte[message.length()];
		message.getBytes(0,message.length(),messageb,0);
		return encrypt(messageb);
	}

	public byte[][] encrypt(byte[] messageb) {
		byte[][] result = new byte[2][];
		BigInteger messageints = new BigInteger(messageb);
		result[0] = gen.modPow(messageKey,prime).toByteArray();
		// c2 = y^k * m mod p, and decryptBuffer recovers m as c2 times the inverse of c1^x mod p.
		result[1] = 
			receivedKey.modPow(messageKey,prime).
			multiply(messageints).
			mod(prime).toByteArray();
		return result;
	}

	public byte[] decryptBuffer(byte[] key,byte[] message) {
		BigInteger keyb = new BigInteger(key);
		BigInteger messageb = new BigInteger(message);
		return messageb.multiply(keyb.modPow(privateKey,prime).modInverse(prime)).
			mod(prime).toByteArray();
	}

	public String getPublic() {
		return publicKey.toString(16).toLowerCase();
	}

	public void makeMessageKey() {
		BigInteger primeMinusOne = prime.subtract(BigInteger.ONE);
		BigInteger tmpMessageKey;
		do {
		tmpMessageKey = new BigInteger(prime.bitLength() - 1,random);
		// p - 1 is even for an odd prime, so an even k could never pass the gcd test.
		if (!tmpMessageKey.testBit(0)) tmpMessageKey = tmpMessageKey.setBit(0);
		} while (!(tmpMessageKey.gcd(primeMinusOne)).equals(BigInteger.ONE));
		messageKey = tmpMessageKey; 
	}

	public void setReceived(String key) {
		receivedKey = new BigInteger(key,16);
	}

	public String getBoth() {
		return new StringBuffer().
			append(publicKey.toString(16).toLowerCase()).
			append(receivedKey.toString(16).toLowerCase()).
			toString();
	}

	public void setParams(String primeHex, String genHex) {
		prime = new BigInteger(primeHex,16);
		gen = new BigInteger(genHex,16);
	}

	public String decrypt(byte[] key,byte[] message) {
		return new String(decryptBuffer(key,message),0);
	}

	private BigInteger prime = new BigInteger(Diffie.p1024,16),
		gen = new BigInteger(Diffie.g1024,16),
		privateKey, sharedKey, publicKey, receivedKey, messageKey;
}
