// Stand-in for the app's backend (which we do not have): one path's handler.
package stubserver;

/** Answers one request; the returned object becomes the reply's "data" (or a Raw reply as is). */
public interface Route {
	Object handle(Req r) throws Refuse;
}
