package stubs.gist;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the gist service of a GitHub Enterprise host, which Publish Gist reaches when its
 * settings name an enterprise URL: point that URL at this server (http://localhost:port). It
 * takes the calls the egit client makes under /api/v3: POST /gists stores the gist and answers it
 * with its id and html_url, GET /gists/{id} answers a stored gist, and GET /gists/{id} outside the
 * API path shows its files as the page the html_url names. Calls without a token are refused.
 */
public final class GistServer implements AutoCloseable {

	private static final String API = "/api/v3/gists";

	private final HttpServer server;
	private final Map<String, JsonObject> gists = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger();

	/** Starts on the loopback address; port 0 picks a free one. */
	public GistServer(final int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The URL to enter as the enterprise host in the Publish Gist settings. */
	public String getUrl() {
		return "http://localhost:" + getPort();
	}

	/** The gists published so far, by id. */
	public Map<String, JsonObject> getGists() {
		return gists;
	}

	private void handle(final HttpExchange exchange) throws IOException {
		try (exchange) {
			final String path = exchange.getRequestURI().getPath();
			final String method = exchange.getRequestMethod();
			if (path.startsWith(API)) {
				final String auth = exchange.getRequestHeaders().getFirst("Authorization");
				if (auth == null || !auth.startsWith("token ") || auth.length() <= 6) {
					send(exchange, 401, "application/json", "{\"message\":\"Requires authentication\"}");
					return;
				}
				if (path.equals(API) && method.equals("POST")) {
					create(exchange);
				} else if (method.equals("GET") && gists.containsKey(path.substring(API.length() + 1))) {
					send(exchange, 200, "application/json", new Gson().toJson(gists.get(path.substring(API.length() + 1))));
				} else {
					send(exchange, 404, "application/json", "{\"message\":\"Not Found\"}");
				}
			} else if (path.startsWith("/gists/") && gists.containsKey(path.substring(7))) {
				final StringBuilder page = new StringBuilder("<html><body>");
				final JsonObject gist = gists.get(path.substring(7));
				for (final String name : gist.getAsJsonObject("files").keySet()) {
					page.append("<h2>").append(escape(name)).append("</h2><pre>")
							.append(escape(gist.getAsJsonObject("files").getAsJsonObject(name).get("content").getAsString())).append("</pre>");
				}
				send(exchange, 200, "text/html; charset=utf-8", page.append("</body></html>").toString());
			} else {
				send(exchange, 404, "text/plain", "Not Found");
			}
		}
	}

	private void create(final HttpExchange exchange) throws IOException {
		final JsonObject gist;
		try (InputStream in = exchange.getRequestBody()) {
			gist = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (final RuntimeException e) {
			send(exchange, 400, "application/json", "{\"message\":\"Problems parsing JSON\"}");
			return;
		}
		if (!gist.has("files") || gist.getAsJsonObject("files").size() == 0) {
			send(exchange, 422, "application/json", "{\"message\":\"Validation Failed\"}");
			return;
		}
		final String id = Integer.toString(ids.incrementAndGet());
		gist.addProperty("id", id);
		gist.addProperty("url", getUrl() + API + "/" + id);
		gist.addProperty("html_url", getUrl() + "/gists/" + id);
		for (final String name : gist.getAsJsonObject("files").keySet()) {
			final JsonObject file = gist.getAsJsonObject("files").getAsJsonObject(name);
			file.addProperty("filename", name);
			file.addProperty("size", file.get("content").getAsString().getBytes(StandardCharsets.UTF_8).length);
		}
		gists.put(id, gist);
		send(exchange, 201, "application/json", new Gson().toJson(gist));
	}

	private static String escape(final String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(final HttpExchange exchange, final int status, final String type, final String body) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Runs the server on the given port (default 8089) until the process ends. */
	public static void main(final String[] args) throws IOException {
		final GistServer server = new GistServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Gist stand-in at " + server.getUrl());
	}
}
