// Stand-in for the app's backend (which we do not have): the table of its paths.
package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Exact paths first, then the longest matching prefix. Paths are kept without a trailing "/" or "?". */
public class Routes {

	static class Entry {
		final String path;
		final boolean session;
		final Route route;

		Entry(String path, boolean session, Route route) {
			this.path = path;
			this.session = session;
			this.route = route;
		}
	}

	private final Map<String, Entry> exact = new HashMap<String, Entry>();
	// Longest prefix first
	private final TreeMap<String, Entry> prefixes = new TreeMap<String, Entry>((a, b) -> a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));

	/** A path; with session true a request without a valid session is answered state "-1". */
	public void add(String path, boolean session, Route route) {
		String p = normalize(path);
		exact.put(p, new Entry(p, session, route));
	}

	/** A path that carries parameters after it, e.g. "/checkVersion/versionNum" for ".../1.1". */
	public void addPrefix(String prefix, boolean session, Route route) {
		String p = normalize(prefix);
		prefixes.put(p, new Entry(p, session, route));
	}

	Entry find(String path) {
		Entry e = exact.get(path);
		if (e != null) {
			return e;
		}
		for (Entry p : prefixes.values()) {
			if (path.startsWith(p.path + "/")) {
				return p;
			}
		}
		return null;
	}

	static String normalize(String path) {
		String p = path;
		while (p.length() > 1 && (p.endsWith("/") || p.endsWith("?"))) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}
}
