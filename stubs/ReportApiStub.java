/*
 * STAND-IN, not the real service: a small local replacement for the report API, the real-time
 * results API and the queue status API that the framework posts to. It listens on 127.0.0.1 (port
 * 5000, or the first argument), keeps every JSON body it receives (PUT or POST) by request path,
 * answers GET on a path with a JSON array of what it kept there, and answers 400 to a body that is
 * not JSON. Plain JDK, one file: start it with `java stubs/ReportApiStub.java`.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportApiStub {

	private static final Map<String, List<String>> KEPT = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ReportApiStub::handle);
		server.start();
		System.out.println("Report API stand-in listening on http://127.0.0.1:" + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (exchange.getRequestMethod().equals("GET")) {
			List<String> bodies = KEPT.getOrDefault(path, new ArrayList<>());
			synchronized (bodies) {
				answer(exchange, 200, "[" + String.join(",", bodies) + "]");
			}
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!isJson(body)) {
			answer(exchange, 400, "{\"error\":\"body is not JSON\"}");
			return;
		}
		List<String> bodies = KEPT.computeIfAbsent(path, p -> new ArrayList<>());
		synchronized (bodies) {
			bodies.add(body.trim());
		}
		System.out.println(exchange.getRequestMethod() + " " + path + " kept ("
				+ exchange.getRequestHeaders().getFirst("ch-subscription-key") + ")");
		answer(exchange, 200, "{\"status\":\"ok\"}");
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static boolean isJson(String text) {
		JsonCheck check = new JsonCheck(text);
		try {
			check.value();
			check.space();
			return check.pos == text.length();
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** A recursive descent check of JSON syntax. */
	private static final class JsonCheck {
		private final String s;
		private int pos;

		JsonCheck(String s) {
			this.s = s;
		}

		void space() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		char peek() {
			space();
			if (pos >= s.length()) {
				throw new IllegalStateException("end of text");
			}
			return s.charAt(pos);
		}

		void expect(char c) {
			if (peek() != c) {
				throw new IllegalStateException("expected " + c);
			}
			pos++;
		}

		void value() {
			char c = peek();
			if (c == '{') {
				members('}', true);
			} else if (c == '[') {
				members(']', false);
			} else if (c == '"') {
				string();
			} else if (s.startsWith("true", pos) || s.startsWith("null", pos)) {
				pos += 4;
			} else if (s.startsWith("false", pos)) {
				pos += 5;
			} else {
				int start = pos;
				while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
					pos++;
				}
				Double.parseDouble(s.substring(start, pos));
			}
		}

		void members(char close, boolean named) {
			pos++;
			if (peek() == close) {
				pos++;
				return;
			}
			while (true) {
				if (named) {
					space();
					string();
					expect(':');
				}
				value();
				if (peek() == close) {
					pos++;
					return;
				}
				expect(',');
			}
		}

		void string() {
			expect('"');
			while (s.charAt(pos) != '"') {
				pos += s.charAt(pos) == '\\' ? 2 : 1;
			}
			pos++;
		}
	}
}
