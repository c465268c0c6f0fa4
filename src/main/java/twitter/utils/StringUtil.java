package twitter.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringUtil {

	/**
	 * Every underscore becomes a space, as in Rock_music.
	 */
	public static String replaceUnderscore(String s) {
		return s.replace('_', ' ');
	}

	/**
	 * Only the first char changes, so gUITAR gives GUITAR. Empty comes back as is; null throws.
	 */
	public static String capitalize(String s) {
		if (s.length() == 0) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Gives a word the form of a DBpedia label: first letter upper-case, the rest lower-case.
	 */
	public static String capitalizeMe(String s) {
		return capitalize(s.toLowerCase());
	}

	/**
	 * Turns the percent-escapes of a DBpedia name into UTF-8 text, so Caf%C3%A9 gives Café. A '+'
	 * stays a '+'; a broken escape throws IllegalArgumentException.
	 */
	public static String encodeSubject(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
	}
}
