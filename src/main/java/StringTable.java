import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The game's texts, read from a UTF-8 resource of key=value lines (split at the first '=').
 * Blank lines and lines starting with '#' are skipped, and the two characters \n in a value
 * become a line break. Never throws: a missing file gives an empty table.
 */
public class StringTable {
	private Hashtable table = new Hashtable();

	/**
	 * @param midlet ignored (GameMidlet.instance is still null while the canvas is built)
	 * @param path absolute resource path, e.g. "/data/speak.txt"
	 */
	public StringTable(Object midlet, String path) {
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			parse(new String(out.toByteArray(), "UTF-8"));
		} catch (Throwable t) {
			System.out.println("read strings fail " + path);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private void parse(String s) {
		int pos = 0;
		while (pos < s.length()) {
			int end = s.indexOf('\n', pos);
			if (end < 0) {
				end = s.length();
			}
			String line = s.substring(pos, end);
			pos = end + 1;
			if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
				line = line.substring(1);
			}
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.length() == 0 || line.charAt(0) == '#' || eq < 0) {
				continue;
			}
			StringBuffer value = new StringBuffer();
			for (int i = eq + 1; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
					value.append('\n');
					i++;
				} else {
					value.append(c);
				}
			}
			table.put(line.substring(0, eq).trim(), value.toString().trim());
		}
	}

	/** The text for key, or the key itself when it is missing; never null. */
	public String get(String key) {
		if (key == null) {
			return "";
		}
		Object value = table.get(key);
		return value != null ? (String) value : key;
	}
}
