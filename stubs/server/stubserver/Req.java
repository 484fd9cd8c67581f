// Stand-in for the app's backend (which we do not have): one request as a route sees it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Parameters from the query string and the body (form or multipart), later values winning. */
public class Req {

	private final String path;
	private final String method;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
	private final HttpExchange ex;
	private final Store store;
	Map<String, Object> user;
	String tail = "";

	Req(HttpExchange ex, Store store) throws IOException {
		this.ex = ex;
		this.store = store;
		this.method = ex.getRequestMethod();
		this.path = Routes.normalize(decode(ex.getRequestURI().getRawPath()));
		form(ex.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, boundary(type));
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The path without query and without a trailing "/" or "?". */
	public String path() {
		return path;
	}

	public String method() {
		return method;
	}

	/** The parameter, or null when it was not sent. */
	public String param(String name) {
		return params.get(name);
	}

	/** The parameter, or def when it was not sent or is empty. */
	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	/** The parameter; refused with a Chinese message when missing or empty. */
	public String need(String name) throws Refuse {
		String v = params.get(name);
		if (v == null || v.trim().isEmpty()) {
			throw new Refuse("缺少必填项：" + name);
		}
		return v;
	}

	public Map<String, String> params() {
		return params;
	}

	/** The uploaded file of that form field, or null. */
	public Upload file(String name) {
		return files.get(name);
	}

	public Collection<Upload> files() {
		return files.values();
	}

	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	/** The signed-in user's record from the store, or null. */
	public Map<String, Object> user() {
		return user;
	}

	/** The signed-in user's codeUser; refused as an expired session without one. */
	public String userCode() throws Refuse {
		if (user == null) {
			throw Refuse.expired();
		}
		return (String) user.get("codeUser");
	}

	/** For prefix routes: the path after the prefix, e.g. "1.1" for "/checkVersion/versionNum/1.1". */
	public String tail() {
		return tail;
	}

	/** The path segment after the segment name, e.g. pathParam("sid") of "/file/sid/post/flagTemp/0". */
	public String pathParam(String name) {
		String[] seg = path.split("/");
		for (int k = 0; k < seg.length - 1; k++) {
			if (seg[k].equals(name)) {
				return seg[k + 1];
			}
		}
		return null;
	}

	public Store store() {
		return store;
	}

	// --- parsing

	private void form(String text) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			// "?token=&token=x": an empty value does not hide a later or earlier real one
			if (!v.isEmpty() || !params.containsKey(k)) {
				params.put(k, v);
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String boundary(String type) {
		for (String part : type.split(";")) {
			String p = part.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring(9);
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	private void multipart(byte[] body, String boundary) {
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			// "--" after the delimiter closes the body
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				return;
			}
			start = skipLine(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) {
				return;
			}
			// The part ends with CRLF before the next delimiter
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			part(Arrays.copyOfRange(body, start, Math.max(start, end)));
			at = next;
		}
	}

	private void part(byte[] p) {
		int split = indexOf(p, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		if (split < 0) {
			return;
		}
		String head = new String(p, 0, split, StandardCharsets.UTF_8);
		byte[] content = Arrays.copyOfRange(p, split + 4, p.length);
		String name = null, fileName = null, type = null;
		for (String line : head.split("\r\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = attribute(line, "name");
				fileName = attribute(line, "filename");
			} else if (lower.startsWith("content-type:")) {
				type = line.substring(13).trim();
			}
		}
		if (name == null) {
			return;
		}
		if (fileName != null) {
			files.put(name, new Upload(name, fileName, type, content));
		} else {
			params.put(name, new String(content, StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String line, String attr) {
		for (String piece : line.split(";")) {
			String t = piece.trim();
			if (t.startsWith(attr + "=")) {
				String v = t.substring(attr.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipLine(byte[] b, int from) {
		int k = from;
		while (k < b.length && b[k] != '\n') {
			k++;
		}
		return Math.min(k + 1, b.length);
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int k = from; k <= b.length - what.length; k++) {
			for (int j = 0; j < what.length; j++) {
				if (b[k + j] != what[j]) {
					continue outer;
				}
			}
			return k;
		}
		return -1;
	}
}
