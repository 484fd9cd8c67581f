// Stand-in for the app's backend (which we do not have): a refused request.
package stubserver;

/** Answered as state "0" (or "-1" for an expired session) with a Chinese msg. */
public class Refuse extends Exception {

	private static final long serialVersionUID = 1L;

	public final String state;
	public final Object data;

	public Refuse(String msg) {
		this("0", msg, null);
	}

	/** A refusal that still carries data (e.g. {"errorType":"5"}). */
	public Refuse(String msg, Object data) {
		this("0", msg, data);
	}

	private Refuse(String state, String msg, Object data) {
		super(msg);
		this.state = state;
		this.data = data;
	}

	/** The session is missing or stale: the app sends the user to the login screen. */
	public static Refuse expired() {
		return new Refuse("-1", "登录已过期，请重新登录", null);
	}
}
