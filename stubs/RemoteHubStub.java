/*
 * STAND-IN, not the real service: a small local replacement for the remote browser hub
 * (BrowserStack, Sauce Labs) and for the iOS device that Appium drives. It listens on 127.0.0.1
 * (port 9515, or the first argument), starts Debian's chromedriver on a free port, ends it when it
 * ends, and forwards every WebDriver request to it unchanged, except:
 * - a new session whose platformName is iOS (the device) gets a headless Chromium session instead,
 *   with the binary and arguments of resources/config/default.desktop.config.json;
 * - a script starting with "browserstack_executor:" is not run: the session name, status and
 *   reason it sets are kept for the session, printed, and answered with {"value":null};
 * - Appium's contexts: NATIVE_APP (where a session starts) and WEBVIEW_1;
 * - Appium's touch actions: a tap at x,y is a W3C pointer move to x,y in the viewport, down, up;
 * - Appium's hide keyboard: the focused element of the page loses focus;
 * - the locators that Appium takes and chromedriver does not (id, name, class name) are sent as CSS.
 * Plain JDK, one file: start it with `java stubs/RemoteHubStub.java`.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteHubStub {

	private static final String DEVICE_SESSION = "{\"capabilities\":{\"alwaysMatch\":{\"browserName\":\"chrome\","
			+ "\"goog:chromeOptions\":{\"binary\":\"/usr/bin/chromium\",\"args\":[\"--headless\",\"--no-sandbox\","
			+ "\"--disable-gpu\",\"--disable-dev-shm-usage\",\"--no-first-run\",\"--disable-background-networking\","
			+ "\"--disable-component-update\",\"--disable-sync\"]}}}}";
	private static final List<String> CONTEXTS = List.of("NATIVE_APP", "WEBVIEW_1");
	private static final Pattern IOS = Pattern.compile("\"platformName\"\\s*:\\s*\"ios\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern SESSION = Pattern.compile("^/session/([^/]+)(/.*)?$");
	private static final Pattern LOCATOR = Pattern.compile("\"using\"\\s*:\\s*\"(id|name|class name)\"");
	private static final Pattern TAP = Pattern.compile("\"action\"\\s*:\\s*\"tap\"\\s*,\\s*\"options\"\\s*:\\s*\\{([^}]*)\\}");

	private static final Map<String, String> CONTEXT = new ConcurrentHashMap<>();
	private static final Map<String, Map<String, String>> EXECUTOR_STATE = new ConcurrentHashMap<>();
	private static String chromedriver;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9515;
		int driverPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			driverPort = socket.getLocalPort();
		}
		Process driver = new ProcessBuilder("chromedriver", "--port=" + driverPort).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(driver::destroy));
		chromedriver = "http://127.0.0.1:" + driverPort;
		for (int i = 0; i < 100 && send("GET", "/status", null)[0] == null; i++) {
			Thread.sleep(100);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", RemoteHubStub::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Remote hub and iOS device stand-in listening on http://127.0.0.1:" + port
				+ ", chromedriver on " + chromedriver);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher session = SESSION.matcher(path);
		String id = session.matches() ? session.group(1) : null;
		String command = id == null ? path : session.group(2) == null ? "" : session.group(2);
		String script = command.equals("/execute/sync") ? field(body, "script") : "";
		String[] answer;
		if (method.equals("POST") && path.equals("/session") && IOS.matcher(body).find()) {
			answer = send(method, path, DEVICE_SESSION);
			System.out.println("iOS device session started in headless Chromium");
		} else if (id != null && script.startsWith("browserstack_executor:")) {
			// BrowserStack's executor sets the status shown for the session on its dashboard. Here
			// name, status and reason are only kept in memory and printed, whatever action the
			// script names.
			answer = executor(id, script);
		} else if (id != null && command.equals("/contexts")) {
			// Appium lists the contexts the app really has; this list is always the same.
			answer = ok("[\"" + String.join("\",\"", CONTEXTS) + "\"]");
		} else if (id != null && command.equals("/context") && method.equals("GET")) {
			answer = ok("\"" + CONTEXT.getOrDefault(id, CONTEXTS.get(0)) + "\"");
		} else if (id != null && command.equals("/context")) {
			answer = context(id, body);
		} else if (id != null && command.equals("/touch/perform")) {
			answer = touch(id, body);
		} else if (id != null && command.equals("/appium/device/hide_keyboard")) {
			answer = send("POST", "/session/" + id + "/execute/sync", "{\"script\":\"document.activeElement.blur()\",\"args\":[]}");
		} else if (id != null && command.matches(".*/elements?") && LOCATOR.matcher(body).find()) {
			answer = send(method, path, css(body));
		} else {
			answer = send(method, path, method.equals("GET") || method.equals("DELETE") ? null : body);
		}
		if (answer[0] == null) {
			answer = new String[] { "502", error("unknown error", "chromedriver does not answer") };
		}
		byte[] bytes = answer[1].getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String[] executor(String id, String script) {
		Map<String, String> state = EXECUTOR_STATE.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
		for (String key : new String[] { "name", "status", "reason" }) {
			String value = field(script, key);
			if (!value.isEmpty()) {
				state.put(key, value);
			}
		}
		System.out.println("session " + id + ": " + state);
		return ok("null");
	}

	private static String[] context(String id, String body) {
		String name = field(body, "name");
		if (!CONTEXTS.contains(name)) {
			return new String[] { "404", error("no such context", "No context " + name) };
		}
		// Only the name is stored. Commands still go to the same Chromium page, unlike Appium,
		// where NATIVE_APP commands act on the native interface.
		CONTEXT.put(id, name);
		return ok("null");
	}

	/** A find by id, name or class name, as the same find by CSS selector. */
	private static String css(String body) {
		String using = field(body, "using");
		String value = field(body, "value");
		String selector = using.equals("class name") ? "." + value : "[" + using + "=\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"]";
		return "{\"using\":\"css selector\",\"value\":" + quote(selector) + "}";
	}

	/** Each tap becomes a W3C pointer action on the page; other touch actions are refused. */
	private static String[] touch(String id, String body) {
		// Appium's touch/perform also accepts press, moveTo, wait, longPress and release. Here
		// anything but tap is refused with 500.
		if (body.replaceAll("\"action\"\\s*:\\s*\"tap\"", "").contains("\"action\"")) {
			return new String[] { "500", error("unsupported operation", "Only tap is supported") };
		}
		Matcher tap = TAP.matcher(body);
		while (tap.find()) {
			Matcher x = Pattern.compile("\"x\"\\s*:\\s*(-?\\d+)").matcher(tap.group(1));
			Matcher y = Pattern.compile("\"y\"\\s*:\\s*(-?\\d+)").matcher(tap.group(1));
			if (!x.find() || !y.find()) {
				return new String[] { "400", error("invalid argument", "A tap needs x and y") };
			}
			String[] answer = send("POST", "/session/" + id + "/actions", "{\"actions\":[{\"type\":\"pointer\",\"id\":\"finger\","
					+ "\"parameters\":{\"pointerType\":\"mouse\"},\"actions\":[{\"type\":\"pointerMove\",\"duration\":0,"
					+ "\"origin\":\"viewport\",\"x\":" + x.group(1) + ",\"y\":" + y.group(1) + "},"
					+ "{\"type\":\"pointerDown\",\"button\":0},{\"type\":\"pointerUp\",\"button\":0}]}]}");
			if (!"200".equals(answer[0])) {
				return answer;
			}
		}
		return ok("null");
	}

	/** Sends a request to chromedriver: its status and body, or a null status when it cannot be reached. */
	private static String[] send(String method, String path, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(chromedriver + path).openConnection();
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = conn.getResponseCode();
			try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				return new String[] { String.valueOf(status), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8) };
			}
		} catch (IOException e) {
			return new String[] { null, null };
		}
	}

	private static String[] ok(String value) {
		return new String[] { "200", "{\"value\":" + value + "}" };
	}

	private static String error(String error, String message) {
		return "{\"value\":{\"error\":\"" + error + "\",\"message\":" + quote(message) + ",\"stacktrace\":\"\"}}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** The first string value of key in the JSON text, with its escapes undone; "" when there is none. */
	private static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"").matcher(json);
		StringBuilder out = new StringBuilder();
		for (int i = m.find() ? m.end() : json.length(); i < json.length() && json.charAt(i) != '"'; i++) {
			char c = json.charAt(i);
			if (c != '\\' || i + 1 >= json.length()) {
				out.append(c);
				continue;
			}
			char next = json.charAt(++i);
			if (next == 'u' && i + 4 < json.length()) {
				out.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				out.append(next == 'n' ? '\n' : next == 't' ? '\t' : next == 'r' ? '\r' : next);
			}
		}
		return out.toString();
	}
}
