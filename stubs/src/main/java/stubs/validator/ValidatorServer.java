/*
 * Answers the markup, feed and CSS validator paths with checks run locally on the request body.
 * Each handler decodes its input, runs its check and writes a plain-text or SOAP reply. The
 * constructor starts the server at once, and close stops it.
 */
package stubs.validator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the three public validation services that Validate posts to, for use without
 * network access: point the validator hosts at it with Map Remote (validator.w3.org and
 * jigsaw.w3.org to http://localhost:port). It checks what a small server can - HTML tag nesting
 * and the doctype (answered in the markup validator's "gnu" text form on /nu/), feed XML
 * well-formedness and root element (/feed/check.cgi) and CSS brace and declaration syntax
 * (/css-validator/validator), the last two answered as SOAP 1.2 messages with error elements.
 */
public final class ValidatorServer implements AutoCloseable {

	private static final Set<String> VOID_ELEMENTS = Set.of("area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param",
			"source", "track", "wbr");
	private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9-]*)[^>]*?(/?)>|<!--.*?-->|<!(?i:doctype)[^>]*>", Pattern.DOTALL);

	private final HttpServer server;

	/** Starts on the loopback address; port 0 picks a free one. */
	public ValidatorServer(final int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/nu/", this::markup);
		server.createContext("/feed/check.cgi", this::feed);
		server.createContext("/css-validator/validator", this::css);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** One problem found: line and column (1-based, 0 when unknown) and text. */
	record Problem(int line, int column, String message) {
	}

	private void markup(final HttpExchange exchange) throws IOException {
		try (exchange) {
			final String html = new String(read(exchange), charset(exchange.getRequestHeaders().getFirst("Content-Type")));
			final StringBuilder out = new StringBuilder();
			for (final Problem p : checkHtml(html)) {
				out.append("\"text/html\":").append(p.line()).append('.').append(p.column()).append(": error: ").append(p.message()).append('\n');
			}
			send(exchange, "text/plain; charset=utf-8", out.toString());
		}
	}

	/**
	 * Only tag nesting and a leading doctype are checked here, while the public Nu validator
	 * applies full HTML parsing and also checks attributes and content models.
	 */
	static List<Problem> checkHtml(final String html) {
		final List<Problem> problems = new ArrayList<>();
		final Deque<String> open = new ArrayDeque<>();
		final Deque<Integer> openAt = new ArrayDeque<>();
		if (!html.stripLeading().regionMatches(true, 0, "<!doctype html", 0, 14)) {
			problems.add(new Problem(1, 1, "Start tag seen without seeing a doctype first. Expected \"<!DOCTYPE html>\"."));
		}
		final Matcher m = TAG.matcher(html);
		while (m.find()) {
			if (m.group(2) == null) {
				continue;
			}
			final String name = m.group(2).toLowerCase();
			if (m.group(1).isEmpty()) {
				if (!VOID_ELEMENTS.contains(name) && m.group(3).isEmpty()) {
					open.push(name);
					openAt.push(m.start());
				}
				if (name.equals("script") || name.equals("style")) {
					final int end = html.toLowerCase().indexOf("</" + name, m.end());
					m.region(end == -1 ? html.length() : end, html.length());
				}
			} else if (open.contains(name)) {
				// An end tag that closes an element with open children reports each child, even
				// one such as p whose end tag HTML lets be left out, which the public validator
				// accepts without error.
				while (!open.peek().equals(name)) {
					problems.add(problem(html, m.start(), "End tag \"" + name + "\" seen, but there were open elements (\"" + open.pop() + "\")."));
					openAt.pop();
				}
				open.pop();
				openAt.pop();
			} else if (!VOID_ELEMENTS.contains(name)) {
				problems.add(problem(html, m.start(), "Stray end tag \"" + name + "\"."));
			}
		}
		while (!open.isEmpty()) {
			final String name = open.pop();
			final int at = openAt.pop();
			if (!Set.of("html", "head", "body", "p", "li", "td", "tr", "option").contains(name)) {
				problems.add(problem(html, at, "Unclosed element \"" + name + "\"."));
			}
		}
		return problems;
	}

	private void feed(final HttpExchange exchange) throws IOException {
		try (exchange) {
			final Map<String, String> form = parseForm(new String(read(exchange), StandardCharsets.UTF_8));
			final List<Problem> problems = new ArrayList<>();
			final String[] root = new String[1];
			try {
				// Only well-formedness and the root element are checked; the public feed validator
				// also checks the elements a feed needs and their values.
				SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(form.getOrDefault("rawdata", ""))), new DefaultHandler() {
					@Override
					public void startElement(final String uri, final String localName, final String qName, final org.xml.sax.Attributes attributes) {
						if (root[0] == null) {
							root[0] = qName.contains(":") ? qName.substring(qName.indexOf(':') + 1) : qName;
						}
					}
				});
				if (!Set.of("rss", "feed", "RDF").contains(root[0])) {
					problems.add(new Problem(1, 1, "This feed does not validate: unknown root element \"" + root[0] + "\"."));
				}
			} catch (final SAXParseException e) {
				problems.add(new Problem(e.getLineNumber(), e.getColumnNumber(), e.getMessage()));
			} catch (final Exception e) {
				problems.add(new Problem(0, 0, e.getMessage()));
			}
			send(exchange, "application/soap+xml; charset=utf-8", soap(problems));
		}
	}

	private void css(final HttpExchange exchange) throws IOException {
		try (exchange) {
			final String type = exchange.getRequestHeaders().getFirst("Content-Type");
			final String body = new String(read(exchange), StandardCharsets.UTF_8);
			final String text = type != null && type.contains("boundary=") ? multipartField(body, type.substring(type.indexOf("boundary=") + 9), "text")
					: parseForm(body).getOrDefault("text", "");
			send(exchange, "application/soap+xml; charset=utf-8", soap(checkCss(text == null ? "" : text)));
		}
	}

	/**
	 * Only braces and the shape of each declaration are checked, not whether a property name or
	 * value exists, which the public CSS validator does check.
	 */
	static List<Problem> checkCss(final String css) {
		final List<Problem> problems = new ArrayList<>();
		final String text = Pattern.compile("(?s)/\\*.*?\\*/").matcher(css).replaceAll(m -> m.group().replaceAll("[^\n]", " "));
		int depth = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c == '{') {
				depth++;
				start = i + 1;
			} else if (c == '}') {
				if (depth == 0) {
					problems.add(problem(text, i, "Parse Error: unexpected \"}\"."));
				} else {
					checkDeclarations(text, start, i, problems);
					depth--;
				}
			}
		}
		if (depth > 0) {
			problems.add(problem(text, text.length(), "Parse Error: missing \"}\"."));
		}
		return problems;
	}

	private static void checkDeclarations(final String text, final int from, final int to, final List<Problem> problems) {
		int at = from;
		for (final String declaration : text.substring(from, to).split(";", -1)) {
			if (!declaration.isBlank() && !declaration.contains("{") && !declaration.matches("(?s)\\s*-?[a-zA-Z-]+\\s*:\\s*\\S.*")) {
				problems.add(problem(text, at + declaration.length() - declaration.stripLeading().length(), "Parse Error: \"" + declaration.strip() + "\" is not a declaration."));
			}
			at += declaration.length() + 1;
		}
	}

	private static Problem problem(final String text, final int offset, final String message) {
		int line = 1;
		int lineStart = 0;
		for (int i = 0; i < offset && i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				line++;
				lineStart = i + 1;
			}
		}
		return new Problem(line, offset - lineStart + 1, message);
	}

	private static String soap(final List<Problem> problems) {
		final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<env:Body><m:response xmlns:m=\"urn:validator\"><m:validity>").append(problems.isEmpty()).append("</m:validity><m:errors><m:errorcount>")
				.append(problems.size()).append("</m:errorcount><m:errorlist>");
		for (final Problem p : problems) {
			out.append("<m:error><m:line>").append(p.line()).append("</m:line><m:column>").append(p.column()).append("</m:column><m:message>")
					.append(p.message().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</m:message></m:error>");
		}
		// The warning count is fixed at 0, whereas the public validators can report warnings.
		return out.append("</m:errorlist></m:errors><m:warnings><m:warningcount>0</m:warningcount></m:warnings></m:response></env:Body></env:Envelope>\n")
				.toString();
	}

	private static Map<String, String> parseForm(final String body) {
		final Map<String, String> form = new HashMap<>();
		for (final String pair : body.split("&")) {
			final int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String multipartField(final String body, final String boundary, final String name) {
		for (final String part : body.split("--" + boundary.replace("\"", ""))) {
			final int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd != -1 && part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
				final String value = part.substring(headerEnd + 4);
				return value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
			}
		}
		return null;
	}

	private static String charset(final String contentType) {
		if (contentType != null && contentType.toLowerCase().contains("charset=")) {
			return contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim();
		}
		return "UTF-8";
	}

	private static byte[] read(final HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return in.readAllBytes();
		}
	}

	private static void send(final HttpExchange exchange, final String type, final String body) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Runs the server on the given port (default 8090) until the process ends. */
	public static void main(final String[] args) throws IOException {
		final ValidatorServer server = new ValidatorServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Validator stand-in at http://localhost:" + server.getPort());
	}
}
