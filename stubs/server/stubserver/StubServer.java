/*
 * Stand-in for the app's servers, which can't be had: the HTTP API of Consts.API_*, in memory,
 * on loopback. Started once per JVM by the tests and by the start command (AppStart); each
 * answer is made from what the app sent before.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

	/** The address that the app reads from the same setting (Consts.API_SERVER_DOMIN). */
	public static final String DOMAIN = System.getProperty("goddess.server", "http://127.0.0.1:8360");
	public static final String HOST = "127.0.0.1";
	public static final int HTTP_PORT = Integer.parseInt(DOMAIN.substring(DOMAIN.lastIndexOf(':') + 1));
	public static final int CHAT_PORT = HTTP_PORT + 1, PUSH_PORT = HTTP_PORT + 2;

	private static StubServer server;

	/** The answer to one path: a map made into JSON, or a String sent as it is. */
	public interface Route {
		Object answer(Request request) throws Exception;
	}

	/** What the app sent: the form or query fields and the uploaded files. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Gson gson = new Gson();
	private HttpServer http;

	public static synchronized StubServer start() throws IOException {
		if (server == null) {
			StubServer s = new StubServer();
			s.http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 50);
			s.http.createContext("/", s.new Dispatcher());
			s.http.start();
			new Api(s).register();
			new AccountApi(s).register();
			new HallApi(s).register();
			new ChatApi(s).register();
			new PartyApi(s).register();
			new DynamicApi(s).register();
			new PersonApi(s).register();
			new GiftApi(s).register();
			new PayApi(s).register();
			new SettingApi(s).register();
			new PushApi(s).register();
			server = s;
		}
		return server;
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** A JSON answer of the shape that HttpBaseResponse reads, with the given data. */
	public static Map<String, Object> ok(Object data) {
		Map<String, Object> m = answer(1, "");
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	public static Map<String, Object> answer(int ret, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ret", ret);
		m.put("msg", msg);
		return m;
	}

	/** Builds a JSON object from name, value pairs. */
	public static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	private class Dispatcher implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			Request request = new Request(exchange.getRequestURI().getPath());
			try {
				parseForm(exchange.getRequestURI().getRawQuery(), request);
				byte[] body = readAll(exchange.getRequestBody());
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data")) {
					parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
				} else {
					parseForm(new String(body, "UTF-8"), request);
				}
				Route route = routes.get(request.path);
				// 以 "/" 结尾的路径服务其下的所有文件
				if (route == null && request.path.indexOf('/', 1) > 0) {
					route = routes.get(request.path.substring(0, request.path.indexOf('/', 1) + 1));
				}
				int status = 200;
				byte[] out;
				String contentType = "application/json; charset=utf-8";
				Object answer = route == null ? null : route.answer(request);
				if (answer == null) {
					status = 404;
					out = "{}".getBytes("UTF-8");
				} else {
					if (answer instanceof byte[]) {
						out = (byte[]) answer;
						contentType = "application/octet-stream";
					} else if (answer instanceof String) {
						out = ((String) answer).getBytes("UTF-8");
						contentType = "text/html; charset=utf-8";
					} else {
						out = gson.toJson(answer).getBytes("UTF-8");
					}
				}
				exchange.getResponseHeaders().set("Content-Type", contentType);
				exchange.sendResponseHeaders(status, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Request request) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				request.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Splits a multipart body into its fields and files. */
	private static void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
		byte[] mark = ("--" + boundary).getBytes("ISO-8859-1");
		int start = indexOf(body, mark, 0);
		while (start >= 0) {
			int headStart = start + mark.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headStart);
			int next = indexOf(body, mark, headStart);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, "UTF-8");
			byte[] value = new byte[next - 2 - (headEnd + 4)];
			System.arraycopy(body, headEnd + 4, value, 0, value.length);
			String name = between(head, "name=\"", "\"");
			if (head.contains("filename=\"")) {
				request.files.put(name, value);
			} else {
				request.params.put(name, new String(value, "UTF-8"));
			}
			start = next;
		}
	}

	private static String between(String s, String from, String to) {
		int i = s.indexOf(from) + from.length();
		return s.substring(i, s.indexOf(to, i));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
