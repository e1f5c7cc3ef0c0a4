/*
 * Stand-in for the dealers' web service (service1.asmx) that the app calls. The app's hosts are
 * placeholders that resolve nowhere; the JVM's http.proxyHost/http.proxyPort point its requests
 * here, and the service answers by the method name (the URL's last path segment) whatever the
 * host. Any other request, such as the reachability probe, gets a plain 200.
 * Run alone: java -cp target/test-classes service.WheelsService [port]
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves every path containing ".asmx/" by calling the method registered under the last path
 * segment. It merges the query and the form body into one parameter map, where the body wins on a
 * repeated name, and runs the call while holding the store's lock so that calls never interleave.
 * An unknown method or a thrown exception gives a 500 with text, and any other path gives an empty
 * 200. string and tables build the XML replies, writing empty values as "~".
 */
public class WheelsService {

	/** One web method: the request's parameters in, the XML reply out. */
	public interface Call {
		String answer(Map<String, String> p) throws Exception;
	}

	public final Store store;
	private final HttpServer server;
	private final Map<String, Call> calls = new HashMap<>();

	public WheelsService(int port, Path data) throws IOException {
		store = new Store(data);
		Accounts.register(this);
		Messages.register(this);
		Dealers.register(this);
		Stock.register(this);
		Vehicles.register(this);
		Inventory.register(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void on(String method, Call call) {
		calls.put(method, call);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String reply = "";
		URI uri = ex.getRequestURI();
		String path = uri.getRawPath() == null ? "" : uri.getRawPath();
		if (path.contains(".asmx/")) {
			Call call = calls.get(path.substring(path.lastIndexOf('/') + 1));
			if (call == null) {
				status = 500;
				reply = "unknown method " + path;
			} else {
				Map<String, String> p = new LinkedHashMap<>();
				parse(uri.getRawQuery(), p);
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
				try {
					synchronized (store) {
						reply = call.answer(p);
					}
				} catch (Exception e) {
					status = 500;
					reply = String.valueOf(e);
				}
			}
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parse(String form, Map<String, String> into) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The ASMX reply for a single value. */
	static String string(String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + escape(text) + "</string>";
	}

	/** The ASMX DataSet reply: one Table element a row; an empty value is sent as "~". */
	static String table(List<Map<String, String>> rows) {
		return tables(List.of(rows));
	}

	/** The ASMX DataSet reply of several tables, named Table, Table1, Table2, ... in turn. */
	static String tables(List<List<Map<String, String>>> sets) {
		Map<String, List<Map<String, String>>> named = new LinkedHashMap<>();
		for (int t = 0; t < sets.size(); t++)
			named.put(t == 0 ? "Table" : "Table" + t, sets.get(t));
		return tables(named);
	}

	/** The DataSet reply of the tables by name, in turn: one element of the table's name a row. */
	static String tables(Map<String, List<Map<String, String>>> named) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<DataSet xmlns=\"http://tempuri.org/\"><NewDataSet>");
		for (Map.Entry<String, List<Map<String, String>>> table : named.entrySet()) {
			String name = table.getKey();
			for (Map<String, String> row : table.getValue()) {
				xml.append('<').append(name).append('>');
				for (Map.Entry<String, String> col : row.entrySet()) {
					String v = col.getValue() == null || col.getValue().isEmpty() ? "~" : col.getValue();
					xml.append('<').append(col.getKey()).append('>').append(escape(v)).append("</").append(col.getKey()).append('>');
				}
				xml.append("</").append(name).append('>');
			}
		}
		return xml.append("</NewDataSet></DataSet>").toString();
	}

	static String escape(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		WheelsService service = new WheelsService(port, Paths.get("stubs/server/data"));
		System.out.println("dealers' service stand-in on 127.0.0.1:" + service.port()
				+ "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + service.port());
	}
}
