package cchat.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * MultiProperties can contain multiple levels of property values. Notionally
 * this is roughly similar to a tree structure.
 */
public class MultiProperties extends Properties {

	/**
	 * Establish an arbitrary ancestral layer of property information.
	 */
	Properties parent;

	/**
	 * Whether lookups fall back to the parent.
	 */
	boolean deepSearch = true;

	/**
	 * Return value of specified property.
	 * 
	 * @param key
	 *            - The key to search
	 * @see java.util.Properties#getProperty(String)
	 * @return value of the specified property
	 */
	public String getProperty(String key) {
		// A local empty string counts as absent: with "a=" locally and "a=x" in the parent, the
		// result is "x".
		String r = super.getProperty(key);

		if (deepSearch && (parent != null)) {
			// if it is locally found,
			// inherited version is irrelevant
			return (r == null || r.equals("")) ? parent.getProperty(key) : r; //$NON-NLS-1$
		} else {
			return r;
		}
	}

	/**
	 * Return value of specified property.
	 * 
	 * @param key
	 *            - The key to search
	 * @param defValue
	 *            - The default value
	 * @return value of the specified property, or the default value if not
	 *         found
	 */
	public String getProperty(String key, String defValue) {
		// A local value equal to defValue cannot be told from a missing one, so the parent is
		// asked. Local "x", default "x" and parent "y" return "y".
		String r = super.getProperty(key, defValue);

		if (deepSearch && (parent != null)) {
			// if it is locally found,
			// inherited version is irrelevant
			return (r == null || r.equals(defValue)) ? parent.getProperty(key,
					defValue) : r;
		} else {
			return r;
		}
	}

	/**
	 * Find value associated with key.
	 * 
	 * @param key
	 *            - The key to search
	 * @see java.util.Properties#get(Object)
	 * @return value associated with key
	 */
	public Object get(Object key) {
		// Unlike getProperty, only a missing entry falls back. An empty string is returned as is.
		Object r = super.get(key);

		if (deepSearch && (parent != null)) {
			// if it is locally found,
			// inherited version is irrelevant
			return (r == null) ? parent.get(key) : r;
		} else {
			return r;
		}
	}

	public MultiProperties() {
		super();
		parent = null;
	}

	/**
	 * Create new object holding the entries of the specified properties.
	 * 
	 * @param copy
	 *            - properties to copy
	 */
	public MultiProperties(Properties copy) {
		// propertyNames() also lists keys from copy's defaults, whose get() gives null. put()
		// rejects null, so those keys are skipped. The parent stays unset.
		Enumeration e = copy.propertyNames();
		while (e.hasMoreElements()) {
			try {

				String key = (String) e.nextElement();

				put(key, copy.get(key));

			} catch (Exception f) {
				// skip entries that cannot be copied
			}
		}
	}

	/**
	 * Assign another Properties object to act as parent. Values defined in
	 * this object override those of the parent.
	 * 
	 * @param newParent
	 *            - Properties object to use as parent
	 */
	public void setParent(Properties newParent) {
		parent = newParent;
	}

	/**
	 * Enable or disable fallback to the parent on lookups.
	 * 
	 * @param what
	 *            - true to search the parent as well
	 */
	public void deepMode(boolean what) {
		deepSearch = what;
	}

	public synchronized void load(InputStream inStream) throws IOException {
		String curLine;
		Hashtable curHash = null;
		boolean doubleReturn = false;
		boolean formatTested = false;

		boolean eof = false;
		while (!eof) {
			StringBuffer curBuffer = new StringBuffer();
			// get line
			try {
				boolean eol = false;
				byte[] curByte = new byte[1];
				while (!eol)
				{
					// Each byte becomes one char as is, so multi-byte encodings are not decoded. A
					// read of 0 or -1 bytes ends the stream.
					if (inStream.read(curByte) > 0) {
						char curChar = (char) (curByte[0] & 0xFF);
						// doubleReturn is never set, so every \n or \r ends a line. "\r\n" yields
						// an extra empty line, which is skipped.
						if (((curChar == '\n') && (!doubleReturn))
								|| (curChar == '\r')) {
							eol = true;
						} else {
							curBuffer.append(curChar);
						}
					} else {
						eol = true;
						eof = true;
					}
				}
			} catch (IOException eofe)
			{
				// File has ended
				eof = true;
			}
			curLine = curBuffer.toString().trim();
			// the first meaningful line must be a group header or a key=value
			if ((formatTested == false) && (curLine.equals("") == false)
					&& (curLine.startsWith("#") == false)) {
				formatTested = (((curLine.startsWith("[")) && (curLine
						.endsWith("]")))
						|| (curLine.indexOf("=") > 0));
				if (formatTested == false) {
					throw new IOException("Bad file format !");
				}
			}
			if ((curLine.equals("")) || (curLine.startsWith("#"))) {
				// skip
			} else if ((curLine.startsWith("[")) && (curLine.endsWith("]"))) {
				// new group
				String groupName = curLine.substring(1, curLine.length() - 1);
				// [end] stops reading, and anything after it is ignored.
				if (groupName.equals("end")) {
					eof = true;
				} else {
					// A repeated header reuses the existing group and merges entries. [.default]
					// with no such group sets curHash to null, so the keys that follow go to the
					// top level.
					// only a group of this file's own: get() could hand back the parent's
					curHash = (Properties) super.get(groupName);
					if ((curHash == null)
							&& (groupName.equals(".default") == false)) {
						curHash = new Properties();
						put(groupName, curHash);
					}
				}
			} else if (curLine.indexOf("=") > 0) {
				// new value
				try {
					// The key is everything before the first '=' and the value everything after,
					// neither trimmed: "a = b" gives key "a " and value " b".
					String key = curLine.substring(0, curLine.indexOf("="));
					String value = curLine.substring(curLine.indexOf("=") + 1);
					StringBuffer tempbuf = new StringBuffer();
					// unescape "\n" and "\\"; other escapes are kept as written
					for (int x = 0; x < value.length(); x++) {
						char cur = value.charAt(x);
						if (cur == '\\') {
							// A trailing backslash makes charAt throw, and the whole line is
							// skipped.
							char next = value.charAt(++x);
							// \n becomes a newline and \\ one backslash. "\t" is kept as the two
							// characters backslash and t.
							if (next == 'n') {
								tempbuf.append('\n');
							} else if (next == '\\') {
								tempbuf.append(next);
							} else {
								tempbuf.append(cur);
								tempbuf.append(next);
							}
						} else {
							tempbuf.append(cur);
						}
					}
					value = tempbuf.toString();

					if (curHash != null) {
						curHash.put(key, value);
					} else {
						put(key, value);
					}
				} catch (Exception cnne) {
					// skip malformed line
				}
			}
		}
	}

	public synchronized void save(OutputStream outStream) {
		save(outStream, false);
	}

	public synchronized void save(OutputStream outStream, boolean nested) {
		PrintStream prStream = new PrintStream(outStream);
		boolean isFirst = false;

		// Nested saves omit the [.default] and [end] lines.
		if (!nested)
			prStream.println("[.default]"); //$NON-NLS-1$

		Enumeration keys = propertyNames();
		while (keys.hasMoreElements()) {
			try {
				String curKey = (String) keys.nextElement();
				try {
					// Keys with no string value here make the tokenizer throw and are skipped.
					// Groups are written by the pass below.
					String curValue = getProperty(curKey);
					// escape line feeds and backslashes, drop carriage returns
					StringTokenizer st = new StringTokenizer(curValue, "\n\r\\",
							true); //$NON-NLS-1$
					// \r is dropped, a newline is written as \n and a backslash as \\, which load()
					// turns back.
					StringBuffer temp = new StringBuffer();
					while (st.hasMoreTokens()) {
						String next = st.nextToken();
						if (next.equals("\n")) //$NON-NLS-1$
						{
							temp.append("\\n"); //$NON-NLS-1$
						} else if (next.equals("\\")) //$NON-NLS-1$
						{
							temp.append("\\\\"); //$NON-NLS-1$
						} else
							if (next.equals("\r")) //$NON-NLS-1$
							{ // do nothing - omit this token
							} else {
								temp.append(next);
							}
					}
					curValue = temp.toString();
					prStream.println(curKey + "=" + curValue); //$NON-NLS-1$
					isFirst = true;
				} catch (Exception e) {
					// not a string value
				}
			} catch (Exception e) {
			}
		}
		// write sub-groups; non-Properties values fail the cast and are skipped
		Enumeration moreKeys = propertyNames();
		while (moreKeys.hasMoreElements()) {
			try {
				String curKey = (String) moreKeys.nextElement();
				Properties curProps = (Properties) get(curKey);

				if (!curKey.equals("")) {
					// section header
					if (isFirst) {
						prStream.println();
					}
					prStream.println("[" + curKey + "]"); //$NON-NLS-1$ //$NON-NLS-2$
					isFirst = true;

					// A group is written in this file's own format, which load() reads back.
					new MultiProperties(curProps).save(prStream, true);
				}
			} catch (Exception e) {
			}
		}

		if (isFirst)
			prStream.println();

		// [end] closes the top level, and load() stops reading there.
		if (!nested)
			prStream.println("[end]"); //$NON-NLS-1$
	}

	/**
	 * The comment argument is ignored.
	 */
	public synchronized void save(OutputStream outStream, String incomment) {
		save(outStream);
	}

}
