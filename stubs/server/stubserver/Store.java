// Stand-in for the app's backend (which we do not have): its data, kept in memory.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the server knows, loaded from seed.json: top-level lists of records by key
 * ("users", "circles", "activities", "subjects", "posters", "notices", "versions", and any
 * list later paths add), plus sessions and uploaded files. Routes run one at a time
 * (StubServer holds the store's lock around each), so they need no locking of their own.
 */
public class Store {

	private final Map<String, Object> data;
	// codeUser -> key of the open session
	private final Map<String, String> sessions = new HashMap<String, String>();
	// saved sign-in token (the app keeps it for the "auto" login) -> codeUser
	private final Map<String, String> loginTokens = new HashMap<String, String>();
	private final Map<String, Upload> files = new HashMap<String, Upload>();
	private long seq = 100000;
	String baseUrl = "";

	@SuppressWarnings("unchecked")
	Store(String seedJson) {
		data = (Map<String, Object>) Json.parse(seedJson);
	}

	static Store load(String resource) throws IOException {
		try (InputStream in = Store.class.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IOException("seed not on the class path: " + resource);
			}
			return new Store(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The records under a top-level key; created empty when absent. Changes stay in the store. */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String key) {
		Object l = data.get(key);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			data.put(key, l);
		}
		return (List<Map<String, Object>>) l;
	}

	/** The first record under key whose field equals value (compared as text), or null. */
	public Map<String, Object> find(String key, String field, String value) {
		if (value == null) {
			return null;
		}
		for (Map<String, Object> m : list(key)) {
			Object v = m.get(field);
			if (v != null && value.equals(String.valueOf(v))) {
				return m;
			}
		}
		return null;
	}

	public Map<String, Object> user(String codeUser) {
		return find("users", "codeUser", codeUser);
	}

	/** A new id, unique in this run (seed ids stay below 100000). */
	public String nextId() {
		return String.valueOf(++seq);
	}

	/** The server's own address, e.g. "http://127.0.0.1:18080". */
	public String baseUrl() {
		return baseUrl;
	}

	// --- sessions

	/** Opens a session for the user (replacing an older one) and returns its key. */
	public String openSession(String codeUser) {
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(codeUser, key);
		return key;
	}

	public void closeSession(String codeUser) {
		sessions.remove(codeUser);
	}

	/** The user of the session (codeUser, key), or null when there is none. */
	public Map<String, Object> sessionUser(String codeUser, String key) {
		if (codeUser == null || key == null || !key.equals(sessions.get(codeUser))) {
			return null;
		}
		return user(codeUser);
	}

	/** A new saved sign-in token for the user. */
	public String newLoginToken(String codeUser) {
		String token = UUID.randomUUID().toString().replace("-", "");
		loginTokens.put(token, codeUser);
		return token;
	}

	/** The codeUser that the saved sign-in token belongs to, or null. */
	public String loginTokenUser(String token) {
		return token == null ? null : loginTokens.get(token);
	}

	// --- files

	/** Keeps an uploaded file and returns its id. */
	public String putFile(Upload u) {
		String id = nextId();
		files.put(id, u);
		return id;
	}

	public Upload file(String id) {
		return files.get(id);
	}

	/** The url the server serves the file at. */
	public String fileUrl(String id) {
		return baseUrl + "/files/" + id;
	}
}
