// Stand-in for the app's backend (stubs/server): one JDK HttpServer on 127.0.0.1 answering
// POST /NewVehicle/<cmd> (JSON body, HTTP 200 + {"code":0,...} or {"code":n,"msg":..}) through the
// first of Accounts / Box that has a public "JSONObject <cmd>(JSONObject)", the OBD box's uploads at
// POST /device/report, the files it hands out at GET /files/<name> and its HTML pages.
// Start: java server.Server [port (8151)] [state file]   or in-process: Server.start(0).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class Server {
	public final Store store;
	final Object[] handlers;
	final HttpServer http;

	Server(int port, String stateFile) throws Exception {
		store = new Store(stateFile);
		Object box = null;
		try {
			box = Class.forName("server.Box").getConstructor(Store.class).newInstance(store);
		} catch (ClassNotFoundException e) {
			System.out.println("server.Box not present: device endpoints off");
		}
		handlers = box == null ? new Object[] {new Accounts(store)} : new Object[] {new Accounts(store), box};
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", this::handle);
		http.start();
		store.save();
	}

	public static Server start(int port) throws Exception {
		return new Server(port, null);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] a) throws Exception {
		Server s = new Server(a.length > 0 ? Integer.parseInt(a[0]) : 8151, a.length > 1 ? a[1] : null);
		System.out.println("server listening on " + s.store.baseUrl + (a.length > 1 ? " (state in " + a[1] + ")" : ""));
		Thread.currentThread().join();
	}

	void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("POST")) {
				String body = new String(read(ex.getRequestBody()), "UTF-8");
				JSONObject res;
				synchronized (store) {
					res = path.equals("/device/report") ? call("report", body) : path.startsWith("/NewVehicle/") ? call(path.substring(12), body) : null;
					if (res != null) store.save();
				}
				if (res == null) send(ex, 404, "text/plain", "no such protocol");
				else send(ex, 200, "application/json;charset=UTF-8", res.toString());
				return;
			}
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] f = path.startsWith("/files/") ? store.file(path.substring(7)) : null;
			if (f != null) {
				ex.getResponseHeaders().set("Content-Type", type(path));
				ex.sendResponseHeaders(200, f.length);
				ex.getResponseBody().write(f);
				ex.close();
				return;
			}
			String page = null;
			synchronized (store) {
				if (path.equals("/NewVehicle/toIllegal.do")) page = ((Accounts) handlers[0]).illegalPage(q.get("userId"));
				else if (handlers.length > 1) {
					try {
						Method m = handlers[1].getClass().getMethod("page", String.class, Map.class);
						page = (String) m.invoke(handlers[1], path, q);
					} catch (NoSuchMethodException e) {
						page = null;
					}
				}
			}
			if (page == null) send(ex, 404, "text/plain", "not found");
			else send(ex, 200, "text/html;charset=UTF-8", page);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e));
			} catch (Exception ignored) {
				ex.close();
			}
		}
	}

	/** The answer of the first handler with a public "JSONObject cmd(JSONObject)", or null if none has one. */
	JSONObject call(String cmd, String body) {
		for (Object h : handlers) {
			Method m;
			try {
				m = h.getClass().getMethod(cmd, JSONObject.class);
			} catch (NoSuchMethodException e) {
				continue;
			}
			if (m.getReturnType() != JSONObject.class) continue;
			JSONObject res;
			try {
				res = (JSONObject) m.invoke(h, request(body));
			} catch (InvocationTargetException e) {
				Throwable t = e.getCause();
				if (!(t instanceof Fail)) t.printStackTrace();
				return Accounts.o("code", t instanceof Fail ? ((Fail) t).code : 1, "msg", t instanceof Fail ? ((Fail) t).msg : String.valueOf(t.getMessage()));
			} catch (Exception e) {
				return Accounts.o("code", 1, "msg", String.valueOf(e));
			}
			if (res == null) res = new JSONObject();
			if (!res.has("code")) Store.put(res, "code", 0);
			return res;
		}
		return null;
	}

	/** The body as JSON: raw, or the single form field whose value (or key) is the JSON; empty = {}. */
	static JSONObject request(String body) throws Exception {
		String b = body.trim();
		if (b.isEmpty()) return new JSONObject();
		if (!b.startsWith("{") && b.contains("=")) {
			int i = b.indexOf('=');
			String k = URLDecoder.decode(b.substring(0, i), "UTF-8").trim(), v = URLDecoder.decode(b.substring(i + 1), "UTF-8").trim();
			b = v.startsWith("{") ? v : k;
		} else if (!b.startsWith("{")) b = URLDecoder.decode(b, "UTF-8");
		return new JSONObject(b);
	}

	static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<>();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	static String type(String name) {
		return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, String text) throws Exception {
		byte[] b = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
