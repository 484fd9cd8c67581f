// Stand-in for the app's backend (which we do not have): a file sent in a multipart request.
package stubserver;

public class Upload {

	/** Form field name, the client's file name, the part's content type (may be null). */
	public final String field;
	public final String fileName;
	public final String contentType;
	public final byte[] bytes;

	public Upload(String field, String fileName, String contentType, byte[] bytes) {
		this.field = field;
		this.fileName = fileName;
		this.contentType = contentType;
		this.bytes = bytes;
	}
}
