// Stand-in for the app's backend (which we do not have): a reply sent as is, outside the envelope.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A route returns this to send bytes (e.g. a stored file) instead of the JSON envelope. */
public class Raw {

	public final int code;
	public final String contentType;
	public final byte[] body;

	public Raw(int code, String contentType, byte[] body) {
		this.code = code;
		this.contentType = contentType;
		this.body = body;
	}

	/** A success envelope that carries a message too (the app toasts it). */
	public static Raw ok(Object data, String msg) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("state", "1");
		reply.put("status", "");
		reply.put("data", data == null ? "" : data);
		reply.put("msg", msg);
		return new Raw(200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}
}
