// Stand-in for the app's backend (which we do not have): a reply sent as is, outside the envelope.
package stubserver;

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
}
