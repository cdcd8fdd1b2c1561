/*
 * Parity tests and bit counting; byte and int inputs are masked before widening, so byte -1 counts
 * 8 ones, not 64.
 */
package cchat.common.util;

/**
 *
 *	assorted utility functions
**/
public class Utils {

	/**
	 * even
	**/
	public static boolean even(long x) {
		if ( (x & 1) != 0 )
			return false;
		return true;
	}

	public static boolean odd(long x) {
		if ( (x & 1) == 0 )
			return false;
		return true;
	}


	public static int countOnes(byte b) {
		long l = b & 0xff;
		return countOnes(l);
	}

	public static int countOnes(int i) {
		long l = i & 0xffffffffL;
		return countOnes(l);
	}

	public static int countOnes(long l) {
		int count = 0;
		// The unsigned shift ends the loop for any value.
		for (long i = l;i != 0;i >>>=1)
			if (Utils.odd(i)) count++;
		return count;
	}

}
