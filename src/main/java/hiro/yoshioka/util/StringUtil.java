/*
 * Null-tolerant string helpers, plus the charset names offered for command messages.
 */
package hiro.yoshioka.util;

import java.util.Collection;

public class StringUtil {
	/**
	 * Java charset names offered for reading a command's messages.
	 */
	public static final String[] ENCODINGS = { "UTF-8", "MS932", "EUC-JP", "ISO-8859-1" };
	public static final String DEFAULT_ENCODING = "UTF-8";

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String nvl(String s) {
		return s == null ? "" : s;
	}

	public static String join(Collection<?> list, String separator) {
		StringBuilder buf = new StringBuilder();
		for (Object o : list) {
			if (buf.length() > 0) {
				buf.append(separator);
			}
			buf.append(o);
		}
		return buf.toString();
	}

	/**
	 * Shortens s to max characters, ending in "..." when cut.
	 */
	public static String abbr(String s, int max) {
		// max must be at least 3 when s is longer; abbr("abcdefgh", 6) gives "abc...".
		if (s == null || s.length() <= max) {
			return s;
		}
		return s.substring(0, max - 3) + "...";
	}

	public static int parseIntNoneException(String s, int defaultValue) {
		try {
			// Surrounding spaces are trimmed, so " 42 " gives 42; null or a non-number gives
			// defaultValue.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
