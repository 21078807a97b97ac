package com.solsavo.tools;

import com.solsavo.config.ToolSettings;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;
import com.app.common.util.RegexUtils;
import com.xk72.proxy.Connection;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.Protocol;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.http2.Http2ProxyHandler;
import com.xk72.proxy.reverse.ReverseProxyFilter;
import com.xk72.proxy.reverse.RouteInfo;
import com.xk72.util.FileNameSplitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps requests to remote locations according to the enabled mapping rules.
 */
public final class MapLocalFilter extends ReverseProxyFilter implements CharlesToolFilter {
	/**
	 * Holds only enabled rules with both locations set, so applyRule can use getToLocation without
	 * a null check.
	 */
	private List<MapRemoteRule> rules;

	private final String tag;

	public MapLocalFilter(String tag) {
		super();

		this.tag = tag;
	}

	@Override
	public final void update(ToolSettings settings) {
		MapToolConfiguration config = (MapToolConfiguration) settings;

		// The list is filled before it is assigned, so the previous list is never modified in
		// place.
		List<MapRemoteRule> rules = new ArrayList<>();
		for (MapRemoteRule rule : config.getMappings()) {
			if (rule.isEnabled() && rule.getFromLocation() != null && rule.getToLocation() != null) {
				rules.add(rule);
			}
		}
		this.rules = rules;
	}

	@Override
	protected final boolean isActive() {
		// Always active, because whether a request is routed depends only on the rule attribute
		// that mapRequest sets.
		return true;
	}

	@Override
	protected final RouteInfo createRouteInfo(ProxyEvent event) {
		// The filter itself is the attribute key, and mapRequest stores the matched rule under it.
		MapRemoteRule rule = (MapRemoteRule) event.getAttribute(this);
		if (rule != null) {
			// Ignored rules yield no route info, and receivedRequestHeader skips them as well.
			if (!rule.isIgnored()) {
				String query = (String) event.getAttribute("MapFilter.ORIG_QUERY");
				String path = (String) event.getAttribute("MapFilter.ORIG_PATH");
				String host = (String) event.getAttribute("MapFilter.ORIG_HOST");
				String protocol = (String) event.getAttribute("MapFilter.ORIG_PROTOCOL");
				ReverseMappingResult mappingResult = new ReverseMappingResult(this, query, path, host, protocol, rule);

				return mappingResult;
			}
		}

		return null;
	}

	@Override
	public final void receivedRequestAddress(ProxyEvent event) {
		// Disable push promises for matching locations, then map the address only.
		Http2ProxyHandler.disablePushPromiseFor(event, rules,
				"Push promise disabled due to matching Map Remote locations.");
		// At the address stage only protocol, host and port are mapped; path and query wait for
		// receivedRequestURL.
		mapRequest(event, true);
	}

	@Override
	public final void receivedRequestURL(ProxyEvent event) {
		MapRemoteRule matchedRule;
		if ((matchedRule = (MapRemoteRule) event.getAttribute(this)) != null) {
			// This event is already mapped - just need to make some modifications.
			event.setAttribute("MapFilter.ORIG_PATH", event.getPath());
			event.setAttribute("MapFilter.ORIG_QUERY", event.getQuery());
			// false here means path and query are now mapped and the note is added, using the
			// ORIG_ values just saved.
			applyRule(event, matchedRule, false);
		} else {
			// This request is not mapped yet.
			mapRequest(event, false);
		}
	}

	/**
	 * Looks up the rule matching the request's original location and, if one is
	 * found, maps the event with it. The event attribute for this tool is set to
	 * the rule that matches.
	 *
	 */
	private boolean mapRequest(ProxyEvent event, boolean fromConnect) {
		Location clientLocation = getOriginalLocation(event);

		MapRemoteRule rule = LocationMatcher.findRule(clientLocation, this.rules);
		if (rule != null) {
			// Skipped when the event is already mapped, so the values recorded before the first
			// mapping are kept.
			if (!event.isMapped()) {
				event.setAttribute("MapFilter.ORIG_PROTOCOL", clientLocation.getProtocol());
				// The port is appended only when it differs from the protocol's default. For
				// example, 8080 on a protocol whose default is 80 gives "host:8080".
				event.setAttribute("MapFilter.ORIG_HOST", clientLocation.getHost()
						+ (isNonDefaultPort(clientLocation.getProtocol(), clientLocation.getPort()) ? ":" + clientLocation.getPort() : ""));
				event.setAttribute("MapFilter.ORIG_PATH", clientLocation.getPath());
				event.setAttribute("MapFilter.ORIG_QUERY", clientLocation.getQuery());

				// Fills the original host only if nothing has set it yet.
				if (event.getOriginalHost() == null)
					event.setOriginalHost(clientLocation.getHost());
			}

			// applyRule reads the ORIG_ attributes for its note, so they must be set before this
			// call.
			applyRule(event, rule, fromConnect);
			event.setAttribute(this, rule);
			// Only a CONNECT stores an origin, for the later requests on the same connection.
			storeOrigin(event, clientLocation);
			return true;
		}

		return false;
	}

	/**
	 * A missing or empty port counts as the default. An unknown protocol or an unparseable port
	 * counts as non-default, so the port is kept in the host string.
	 */
	private static boolean isNonDefaultPort(String protocol, String port) {
		if (port == null || port.isEmpty())
			return false;

		Optional<Protocol> p = Protocol.forName(protocol);
		if (p.isEmpty())
			return true;

		try {
			if (Integer.parseInt(port) != p.get().defaultPort())
				return true;
		} catch (NumberFormatException e) {
			return true;
		}

		return false;
	}

	/**
	 * For a request other than CONNECT, uses the origin stored on the Connection
	 * by an earlier CONNECT together with the request's path and query. Otherwise
	 * the event's own location is used.
	 *
	 */
	private static Location getOriginalLocation(ProxyEvent event) {
		if (!("CONNECT".equalsIgnoreCase(event.getMethod()))) {
			Connection connection = event.getConnection();
			if (connection != null) {
				Object origin = connection.getAttribute((Object) "MapFilter.ORIGIN");
				if ((origin instanceof Location)) {
					Location location = (Location) origin;
					// Protocol, host and port come from the stored CONNECT origin; path and query
					// come from this request.
					return new Location(location.getProtocol(), location.getHost(), location.getPort(), event.getPath(), event.getQuery());
				}
			}
		}
		return event.toLocation();
	}

	private static void storeOrigin(ProxyEvent event, Location location) {
		if (!("CONNECT".equalsIgnoreCase(event.getMethod()))) {
			return;
		}
		Connection connection = event.getConnection();
		if (connection != null) {
			// Path and query are dropped, so only protocol, host and port carry over to later
			// requests on the connection.
			connection.setAttribute("MapFilter.ORIGIN", new Location(location.getProtocol(), location.getHost(), location.getPort(), null, null));
		}
	}

	/**
	 * Applies the rule's destination to the event - any blank values are ignored.
	 * If useRelative is true only the protocol, host and port are mapped; no note
	 * is added and path and query are left unchanged.
	 *
	 */
	private void applyRule(ProxyEvent event, MapRemoteRule rule, boolean useRelative) {
		Location to = rule.getToLocation();

		// Any of these may be null, in which case that part is left unchanged
		String toProtocol = to.getProtocol();
		String toPort = to.getPort();
		String toHost = to.getHost();

		String path;

		if (!useRelative) {
			StringBuilder note = new StringBuilder();
			note.append("Mapped from remote URL: ");
			note.append(event.getAttribute("MapFilter.ORIG_PROTOCOL"));
			note.append("://");
			note.append(event.getAttribute("MapFilter.ORIG_HOST"));
			// A null original path or query is left out, and a query is prefixed with "?".
			note.append((event.getAttribute("MapFilter.ORIG_PATH") != null
					? event.getAttribute("MapFilter.ORIG_PATH")
					: ""));
			note.append((event.getAttribute("MapFilter.ORIG_QUERY") != null
					? "?" + event.getAttribute("MapFilter.ORIG_QUERY")
					: ""));
			event.addToListAttribute("com.solsavo.NOTES", note.toString());
		}

		// If useRelative is true then we're at the address level of the request, so
		// only process the protocol/host/port, not query, path
		// APPLY PROTOCOL
		if (toProtocol != null) {
			// Any non-null target part marks the event mapped, which stops mapRequest from
			// overwriting the ORIG_ values later.
			event.setMapped(true);
			event.setProtocol(toProtocol);

			Protocol.forName(toProtocol).ifPresent(protocol -> {
				event.setDefaultPort(protocol.defaultPort());

				// With no explicit port, the remote port is reset to 0, as in the port branches
				// below.
				if (event.getPort() == -1)
					event.setRemotePort(0);
			});

			Fields header = event.getRequestHeader();
			// Only an HTTP/2 header is converted, and only when the mapping target is plain http.
			if ((header instanceof Http2Fields)) {
				Http2Fields http2Fields = (Http2Fields) header;

				if ("http".equals(toProtocol)) {
					// switch the request header to HTTP/1.1
					event.setRequestHeader(http2Fields.toHttpFields());
					event.setProtocolVersion("HTTP/1.1");
				}
			}
		}

		// APPLY HOST
		if (toHost != null) {
			event.setMapped(true);
			event.setHost(toHost);
			// Drops the remote address so that it no longer refers to the old host.
			event.setRemoteAddress(null);
		}

		// APPLY PORT
		if (toPort != null) {
			event.setMapped(true);

			try {
				// An unparseable port is only logged. The event keeps its previous port, but the
				// remote port is still reset.
				event.setPort(Integer.parseInt(toPort));
			} catch (NumberFormatException ex) {
				MapTool.logger.warn("Invalid new port in: " + toPort);
			}

			event.setRemotePort(0);
		} else if (toProtocol != null && toHost != null) {
			// clear the port so that it defaults to whatever the protocol requires
			event.setPort(-1);
			event.setRemotePort(0);
		}

		// APPLY PATH
		if (!useRelative) {
			Location from = rule.getFromLocation();

			path = to.getPath();
			// The new path is the target path plus whatever resolvePath returns for the request
			// path relative to the from path's base.
			if (path != null && !pathMatches(rule, event, path)) {
				String relative = LocationMatcher.resolvePath(from, LocationMatcher.basePath(from), event.getPath());
				event.setPath(path + (relative != null ? relative : ""));
			}

			// APPLY QUERY
			String toQuery = (to.getQuery() == null || to.getQuery().trim().isEmpty()) ? null : to.getQuery().trim();
			if (toQuery != null) {
				if (event.getQuery() == null) {
					// remote query string was empty
					if (!"-".equals(toQuery)) {
						event.setQuery(toQuery);
					}
				} else {
					if (from.getQuery() == null) {
						// append to existing query
						event.setQuery(event.getQuery() + "&" + toQuery);
					} else {
						String fromQuery = RegexUtils.globToRegex(from.getQuery());
						// empty string replacement will delete the match
						String toQueryWithGroupTokens = "-".equals(toQuery) ? "" : Matcher.quoteReplacement(toQuery);
						// turn the fromQuery rule string into a regex so that it supports wildcards and
						// multiple matches before replacing
						String newQuery = Pattern.compile(fromQuery).matcher(event.getQuery())
								.replaceAll(toQueryWithGroupTokens);

						// A query emptied by the replacement becomes null rather than an empty
						// string.
						if (!FileNameSplitter.isEmpty(newQuery)) {
							event.setQuery(newQuery);
						} else {
							event.setQuery(null);
						}
					}
				}
			}
		}
		// The tag is added whenever a rule is applied, at both stages.
		event.addTag(tag);
	}

	private static boolean pathMatches(MapRemoteRule rule, ProxyEvent event, String toPath) {
		// if this is path-only mapping, and the remote path is not the root, and the request path starts
		// with the remote path then no path mapping needs to happen
		if (rule.isPathOnly() && !toPath.equals("/")) {
			String path = event.getPath();
			return path != null && path.startsWith(toPath);
		}

		// Otherwise the path is always rewritten.
		return false;
	}

	/**
	 * If the event is mapped, makes sure the Host header matches the mapped host
	 * and port of the event.
	 *
	 */
	@Override
	public final void receivedRequestHeader(ProxyEvent event) {
		MapRemoteRule matchedRule = (MapRemoteRule) event.getAttribute(this);
		if ((matchedRule != null) && (!matchedRule.isIgnored())) {
			Fields header = event.getRequestHeader();
			if (header == null) {
				return;
			}
			// -1 means no explicit port, so the header carries the host alone. For example,
			// example.com with port 8443 gives "example.com:8443".
			String shouldBe = (event.getPort() == -1) ? event.getHost()
					: (event.getHost() + ":" + event.getPort());

			if (!shouldBe.equals(header.getHost())) {
				header.setHost(shouldBe);
			}
		}
	}

	@Override
	public final int getOrder() {
		return 10;
	}
}
