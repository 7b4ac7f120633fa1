package app.quarerio;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/** 
 * Supports loading translated text from a file and composing it with user input.
 */
public final class Localizer {

	/** Loaded translations. */
	private Hashtable strings;

	/** Looks up a translation for the given key. */
	public final String lookup(String key) {
		return (String) strings.get(key);
	}
	
	/**
	 * Looks up a translation for the given key and composes user input into it. In the format string,
	 * the '{' (html-escaped to '&#123;') begins a substitution pattern, in which the following
	 * digits before the closing '}' (html-escaped to '&#125;') are used to index the provided parameters.
	 * In case '{' or '}' is needed in the text, it can be escaped with backslash. In case backslash is
	 * needed in the text, it should also be escaped with backslash.
	 * 
	 * @param key key of message with format string
	 * @param params parameters of the format string
	 * @return composed text
	 */
	public final String format(String key, Object[] params) {
		String format = lookup(key);
		StringBuffer result = new StringBuffer();
		
		// Every '{' needs a matching '}' holding a decimal index below params.length. Otherwise
		// indexOf gives -1, or parseInt or the array access throws.
		for (int c = 0; c < format.length(); c++) {
			char ch = format.charAt(c);
			if (ch == '\\') {
				// A backslash as the last character is dropped.
				if (c + 1 < format.length()) {
					result.append(format.charAt(c + 1));
					c++;
				}
			}
			else if (ch == '{') {
				int end = format.indexOf('}', c + 1);
				int index = Integer.parseInt(format.substring(c + 1, end));
				// A null parameter is appended as "null".
				result.append(params[index]);
				c = end;
			}
			else {
				result.append(ch);
			}
		}
		
		return result.toString();
	}

	/**
	 * Loads all translations in the file into memory and closes the file.
	 * 
	 * @param stream properties file with translations
	 * @return localizer with all translations
	 */
	public static Localizer load(InputStream stream) {
		return new Localizer(stream);
	}

	private Localizer(InputStream is) {
		strings = readProperties(is);
	}

	/**
	 * Expects one "key=value" per line. Only the first '=' splits, so later ones stay in the
	 * value. Lines without '=' are skipped.
	 */
	private static Hashtable readProperties(InputStream is) {
		Hashtable result = new Hashtable();
		InputStreamReader reader = null;
		
		try {
			reader = new InputStreamReader(is, "UTF-8");
			StringBuffer part = new StringBuffer();
			String key = null;
			int c;
			
			while ((c = reader.read()) != -1) {
				char ch = (char)c;
				// Only '\n' ends a line, so a '\r' before it stays in the value.
				if (ch == '\n' || (ch == '=' && key == null)) {
					if (ch == '=' && key == null) {
						key = part.toString();
						part.delete(0, part.length());
					}
					else if (ch == '\n') {
						if (key != null) {							
							result.put(key, part.toString());
							key = null;
						}
						part.delete(0, part.length());
					}
				}
				else {
					part.append(ch);
				}
			}
			
			// Stores a last line that has no trailing newline.
			if (key != null) {				
				result.put(key, part.toString());
			}
		}
		catch (Exception ex) {
			// ignore
		}
		finally {
			if (reader != null) { 
				try { 
					reader.close();
				}
				catch (Exception e) {
					// ignore
				}
			}
			if (is != null) { 
				try { 
					is.close();
				}
				catch (Exception e) {
					// ignore
				}
			}
		}
		
		return result;
	}

}
