// Stand-in for the app's backend (which we do not have): an HTTP server on 127.0.0.1 answering the app's paths.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replies are HTTP 200 JSON {"state","status","data","msg"}: state "1" ok, "0" refused, "-1"
 * expired session. Unknown paths get HTTP 404. The session comes in the headers "codeUser" and "key".
 */
public class StubServer {

	public static final int DEFAULT_PORT = 18080;

	// Every area of paths; a new area class is added here
	private static final Area[] AREAS = {
		new LoginRoutes(),
		new FileRoutes(),
		new RegisterScreensRoutes(), new FriendsScreensRoutes(),
		new UserScreensRoutes(),
		new CircleEventScreensRoutes(),
		new HomeBoardScreensRoutes(),
		new ChatRoutes(),
		new FriendsChatRoutes(),
		new FeedRoutes(),
		new StartRoutes(),
		new PostRoutes(),
		new UserPageRoutes(),
		new UserCenterRoutes(),
		new CirclesEventsTopicsRoutes(),
	};

	private static StubServer running;

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final Routes routes = new Routes();

	private StubServer(int port) throws IOException {
		store = Store.load("/seed.json");
		for (Area a : AREAS) {
			a.register(routes);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts the server on the port, or returns the one already running in this JVM. */
	public static synchronized StubServer start(int port) throws IOException {
		if (running == null) {
			running = new StubServer(port);
		}
		return running;
	}

	public void stop() {
		synchronized (StubServer.class) {
			if (running == this) {
				running = null;
			}
		}
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	/** Starts on port 18080 (or the first argument) and blocks. */
	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("stub server at " + s.store.baseUrl());
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex, store);
			Routes.Entry e = routes.find(r.path());
			if (e == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + r.path()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (r.path().length() > e.path.length()) {
				r.tail = r.path().substring(e.path.length() + 1);
			}
			String state = "1";
			String msg = "";
			Object data;
			synchronized (store) {
				r.user = store.sessionUser(r.header("codeUser"), r.header("key"));
				try {
					if (e.session && r.user == null) {
						throw Refuse.expired();
					}
					data = e.route.handle(r);
				} catch (Refuse refuse) {
					state = refuse.state;
					msg = refuse.getMessage();
					data = refuse.data;
				}
			}
			if (data instanceof Raw) {
				Raw raw = (Raw) data;
				send(ex, raw.code, raw.contentType, raw.body);
				return;
			}
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("state", state);
			reply.put("status", "");
			reply.put("data", data == null ? "" : data);
			reply.put("msg", msg);
			send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException fault) {
			fault.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(fault).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
