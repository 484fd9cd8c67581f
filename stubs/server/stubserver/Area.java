// Stand-in for the app's backend (which we do not have): a group of paths of one area.
package stubserver;

/** An area class registers its paths; StubServer.AREAS lists every area. */
public interface Area {
	void register(Routes routes);
}
