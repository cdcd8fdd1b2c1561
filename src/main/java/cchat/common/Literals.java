package cchat.common;

import java.io.InputStream;
import java.net.URL;

/**
 * The numbered texts shown to the user, read from a language file in the
 * MultiProperties format ("n=text"). In a text, %1, %2 and %3 stand for the
 * arguments given to translate.
 */
public class Literals {

	static MultiProperties table = new MultiProperties();

	/**
	 * Read the text table.
	 *
	 * @param u the language file
	 * @exception Exception when the file cannot be read
	 */
	public static void load(URL u) throws Exception {
		MultiProperties t = new MultiProperties();
		InputStream in = u.openStream();
		try {
			t.load(in);
		} finally {
			in.close();
		}
		table = t;
	}

	/**
	 * @param n number of the text
	 * @return text n, or "#n" when the table has no such number
	 */
	public static String translate(int n) {
		return translate(n, new String[0]);
	}

	public static String translate(int n, String a) {
		return translate(n, new String[] { a });
	}

	public static String translate(int n, String a, String b) {
		return translate(n, new String[] { a, b });
	}

	public static String translate(int n, String a, String b, String c) {
		return translate(n, new String[] { a, b, c });
	}

	static String translate(int n, String[] args) {
		String s = table.getProperty(String.valueOf(n));
		if (s == null)
			return "#" + n;
		StringBuffer r = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int k = (i + 1 < s.length()) ? s.charAt(i + 1) - '1' : -1;
			if (c == '%' && k >= 0 && k < 3) {
				// an argument that is not given leaves its place empty
				if (k < args.length)
					r.append(args[k]);
				i++;
			} else {
				r.append(c);
			}
		}
		return r.toString();
	}
}
