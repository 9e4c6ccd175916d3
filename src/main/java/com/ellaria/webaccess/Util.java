package com.ellaria.webaccess;

import java.net.URL;
import java.security.SecureRandom;

public class Util {

	private static SecureRandom _secrand = null;
	private static String _basedir = null;

	/**
	 * Computes the base directory once, from where this class file was loaded, and caches it;
	 * later calls only append the resource.
	 */
	public static String getResourcePath(String resource) {
		if (_basedir == null) {
			ClassLoader loader = Util.class.getClassLoader();
			URL url = loader.getResource(Util.class.getName().replace('.', '/') + ".class");
			if (url != null) {
				int i = url.getPath().indexOf("WEB-INF");
				// A URL path only starts with "file:" for nested URLs such as jar:file:, and that
				// prefix is dropped. For example, the path "file:/srv/app/WEB-INF/lib/x.jar!/..."
				// of a jar and the path "/srv/app/WEB-INF/classes/..." of a class folder both give a
				// base of "/srv/app/". WEB-INF must follow at least one character, or null is
				// returned.
				if (i > 0)
					_basedir = url.getPath().substring(url.getPath().startsWith("file:") ? 5 : 0, i);
				else
					return null;
			}
		}
		return _basedir + resource;
	}

	/**
	 * Synchronized because all callers share one lazily created SecureRandom.
	 */
	public static synchronized String getRandomId(int len) {
		String hexStr = "_";
		if (_secrand == null)
			_secrand = new SecureRandom();

		// The result is always len characters: "_" plus len - 1 random hex digits. For example, 5
		// gives "_3fa0". A len of 1 or less gives just "_".
		for (int i = 1; i < len; i++) {
			hexStr += Integer.toHexString(_secrand.nextInt(16));
		}
		return hexStr;
	}

	public enum XmlState {
		PROCESSING_INSTR, IN_OPEN_TAG, IN_CLOSE_TAG, IN_VALUE, IN_QUOTE
	}

	/**
	 * Single-pass re-indenter for XML, adding four spaces per open element. prev records the state
	 * to return to after a quote.
	 */
	public static String beautify(String in) {
		XmlState prev = XmlState.IN_VALUE, curr = XmlState.IN_VALUE;
		String out = "";
		char c = '\0';
		String indent = "";
		int val_len = 0;
		int last_non_space = 0;
		char quote = '"';

		for (int i = 0; i < in.length(); i++) {
			c = in.charAt(i);
			switch (curr) {
			case PROCESSING_INSTR: // only inside <?...?>
				if (c == '?') {
					out += "?>\n";
					while (i + 1 < in.length()) {
						if (in.charAt(i + 1) != '<')
							break;
						i++;
					}
					// Steps over the '>' that follows '?', since "?>" has already been written.
					i++;
					prev = curr;
					curr = XmlState.IN_VALUE;
				} else {
					out += c;
				}
				break;
			case IN_OPEN_TAG: // we are inside a open tag <xtag ...>
				switch (c) {
				case ' ':
				case '\t':
				case '\r':
				case '\n': // clean extra spaces and newlines
					out += "\n" + indent;
					// Collapses a whole whitespace run into one newline plus indent, so each
					// attribute lands on its own line.
					while (i + 1 < in.length()) {
						c = in.charAt(i + 1);
						if (c == ' ' || c == '\t' || c == '\r' || c == '\n')
							i++;
						else
							break;
					}
					break;
				case '/': // either the end of a full xml tag <xtag/>
					if (in.charAt(i + 1) == '>') {
						// A self-closing tag removes the indent that its opening '<' added.
						indent = indent.substring(0, indent.length() - 4);
						i++;
						out += "/>\n";
						prev = curr;
						curr = XmlState.IN_VALUE;
					}
					break;
				case '>': // or the end of the opening tag of a multi-line
					// value
					prev = curr;
					curr = XmlState.IN_VALUE;
					out += ">\n";
					break;
				case '"':
				case '\'':
					prev = curr;
					// Inside quotes, '>' and '/' are copied as is; the closing quote of the same
					// kind returns to prev.
					quote = c;
					curr = XmlState.IN_QUOTE;
					// Fall thru
				default:
					out += c;
				}
				break;
			case IN_CLOSE_TAG: // we are inside a closing tag </xtag ...>
				switch (c) {
				case '>':
					prev = curr;
					// After a closing tag, the next value starts fresh.
					last_non_space = val_len = 0;
					curr = XmlState.IN_VALUE;
					out += ">\n";
					break;
				default:
					out += c;
					break;
				}
				break;
			case IN_QUOTE:
				if (c == quote) {
					curr = prev;
				}
				out += c;
				break;
			case IN_VALUE:
				switch (c) {
				case '<': {
					char next = in.charAt(i + 1);
					if (next == '?') {
						// Case - Processing instruction
						out += c;
						// Rewriting c lets the shared write below emit "<?", and the extra i++
						// consumes the '?'.
						c = '?';
						i++;
						prev = curr;
						curr = XmlState.PROCESSING_INSTR;
					} else if (next == '/') {
						// handle previous multi-line string if necessary
						if (last_non_space != 0) {
							// Drops trailing whitespace of the preceding value, keeping text up to
							// its last non-space character.
							out = out.substring(0, last_non_space) + "\n";
						}
						last_non_space = 0;

						// Case - Closing tag
						indent = indent.substring(0, indent.length() - 4);
						out += indent;
						prev = curr;
						curr = XmlState.IN_CLOSE_TAG;
					} else {
						// handle previous multi-line string if necessary
						if (last_non_space != 0) {
							out = out.substring(0, last_non_space) + "\n";
						}
						last_non_space = 0;

						// Case - opening tag
						out += indent;
						indent += "    ";
						prev = curr;
						curr = XmlState.IN_OPEN_TAG;
					}
					val_len = 0;
					out += c;
					break;
				}
				case ' ':
				case '\t':
				case '\r':
				case '\n': {
					// Whitespace before a value's first character is dropped.
					if (val_len == 0)
						break;
					val_len++;
					out += c;
					if (c == '\n')
						out += indent;
					break;
				}
				default: {
					// Only the first character of a value is preceded by the indent.
					if (last_non_space == 0)
						out += indent;
					val_len++;
					out += c;
					last_non_space = out.length();
				}
				}
				break;
			}
		}
		return out;
	}
}
