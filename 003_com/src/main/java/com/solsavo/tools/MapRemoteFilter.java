/*
 * Redirects requests whose location matches an enabled mapping to that mapping's destination by
 * rewriting the event's protocol, host, port, path and query. Matching is first tried when the
 * request address arrives, and only the address is changed then. The chosen mapping is stored as
 * an event attribute keyed by this filter, so at the URL stage the path and query are rewritten as
 * well; if nothing matched earlier, matching is retried there with a full rewrite. The original
 * protocol, host, path and query are kept in "MapFilter.ORIG_*" attributes, which feed the event's
 * note and the response-rewrite context.
 */
package com.solsavo.tools;

import com.solsavo.config.ConfigInitializer;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;
import com.xk72.common.util.RegexUtils;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http.HttpUtils.UnsupportedProtocolException;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.http2.Http2ProxyHandler;
import com.xk72.proxy.reverse.ResponseRewriter;
import com.xk72.proxy.reverse.RewriteContext;
import com.xk72.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MapRemoteFilter extends ResponseRewriter implements CharlesToolFilter {

	/**
	 * Holds only enabled mappings that have both a source and a destination location. The list is
	 * replaced wholesale by update.
	 */
	private List<MapMapping> rules;
	/**
	 * This tag is added to every event that a mapping is applied to.
	 */
	private final String tag;

	public MapRemoteFilter(String tag) {
		this.tag = tag;
	}
	
	@Override
	public final void update(ConfigInitializer config) {
		// A fresh list is built and assigned at the end, so the previous list is never modified.
		// Mappings without a source or destination are dropped because applyRule reads both
		// without null checks.
		ArrayList enabledRules = new ArrayList();

		MapToolConfiguration configuration;
		Iterator iterator;
		MapMapping enabledMapping;
		MapMapping mapping;
		for(configuration = (MapToolConfiguration)config, iterator = configuration.getMappings().iterator(); iterator.hasNext(); enabledMapping = null) {
			if ((enabledMapping = (mapping = (MapMapping)iterator.next()).isEnabled() ? mapping : null) != null
					&& enabledMapping.getSourceLocation() != null
					&& enabledMapping.getDestLocation() != null) {
				enabledRules.add(mapping);
			}
		}
		this.rules = enabledRules;
	}

	@Override
	protected final boolean isEnabled() {
		return true;
	}

	/**
	 * Returns a context only for events this filter mapped whose mapping does not preserve the
	 * Host header, giving it the original query, path, host and protocol; otherwise returns null.
	 */
	@Override
	protected final RewriteContext createContext(ProxyEvent event) {
		MapMapping mapping;
		return (mapping = (MapMapping) event.getAttribute(this)) != null && !mapping.isPreserveHostHeader()
				? new ReverseProxyTarget(this, (String) event.getAttribute("MapFilter.ORIG_QUERY"),
						(String) event.getAttribute("MapFilter.ORIG_PATH"),
						(String) event.getAttribute("MapFilter.ORIG_HOST"),
						(String) event.getAttribute("MapFilter.ORIG_PROTOCOL"), mapping)
				: null;
	}

	@Override
	public final void receivedRequestAddress(ProxyEvent event) {
		// Push promises are disabled against the current rules before mapping. At this stage only
		// the protocol, host and port are rewritten, and path and query wait for
		// receivedRequestURL.
		Http2ProxyHandler.disablePushPromiseFor(event, this.rules, "Push promise disabled due to matching Map Remote locations.");
		this.mapRequest(event, true);
	}

	@Override
	public final void receivedRequestURL(ProxyEvent event) {
		MapMapping mapping;
		// If the event was already matched at the address stage, the path and query are recorded
		// as they are now and the full rewrite is applied; otherwise matching is tried for the
		// first time.
		if ((mapping = (MapMapping) event.getAttribute(this)) != null) {
			event.setAttribute("MapFilter.ORIG_PATH", event.getPath());
			event.setAttribute("MapFilter.ORIG_QUERY", event.getQuery());
			this.applyRule(event, mapping, false);
		} else {
			this.mapRequest(event, false);
		}

	}

	/**
	 * Returns true and applies the rule when HostMatcher finds a mapping for the event's location.
	 * The mapping is stored under this filter so that later stages reuse it without matching
	 * again.
	 */
	private boolean mapRequest(ProxyEvent event, boolean addressOnly) {
		MapMapping mapping;
		if ((mapping = HostMatcher.findMatch(event.toLocation(), this.rules)) != null) {
			event.setAttribute("MapFilter.ORIG_PROTOCOL", event.getProtocol());
			// The port is included only when it is set and differs from the default, for example
			// "example.com:8080" on http but plain "example.com" for port 80.
			event.setAttribute("MapFilter.ORIG_HOST", event.getHost()
					+ (event.getPort() == event.getDefaultPort() || event.getPort() == -1 ? "" : ":" + event.getPort()));
			event.setAttribute("MapFilter.ORIG_PATH", event.getPath());
			event.setAttribute("MapFilter.ORIG_QUERY", event.getQuery());
			// Only the first original host is kept, so a later remap of the same event does not
			// overwrite it.
			if (event.getOriginalHost() == null) {
				event.setOriginalHost(event.getHost());
			}

			this.applyRule(event, mapping, addressOnly);
			event.setAttribute(this, mapping);
			return true;
		} else {
			return false;
		}
	}

	private void applyRule(ProxyEvent event, MapMapping mapping, boolean addressOnly) {
		Location dest;
		String protocol = (dest = mapping.getDestLocation()).getProtocol();
		String port = dest.getPort();
		String host = dest.getHost();
		if (!addressOnly) {
			event.addToListAttribute("com.solsavo.NOTES", String.valueOf((new StringBuilder())
					.append("Mapped from remote URL: ").append(event.getAttribute("MapFilter.ORIG_PROTOCOL"))
					.append("://").append(event.getAttribute("MapFilter.ORIG_HOST"))
					.append(event.getAttribute("MapFilter.ORIG_PATH") != null ? event.getAttribute("MapFilter.ORIG_PATH"): "")
					.append(
							event.getAttribute("MapFilter.ORIG_QUERY") != null ? "?" + event.getAttribute("MapFilter.ORIG_QUERY")
									: "")));
		}

		// A destination protocol also resets the default port, and an unsupported protocol keeps
		// the old default. An event with no explicit port gets a remote port of 0.
		if (protocol != null) {
			event.setMapped(true);
			event.setProtocol(protocol);

			try {
				event.setDefaultPort(HttpUtils.defaultPort(protocol));
				if (event.getPort() == -1) {
					event.setRemotePort(0);
				}
			} catch (UnsupportedProtocolException e) {
			}

			Object requestHeader = event.getRequestHeader();
			Http2Fields http2Fields;
			if (requestHeader instanceof Http2Fields) {
				// HTTP/2 headers cannot be sent over plain http, so downgrade them
				if ("http".equals(protocol)) {
					event.setRequestHeader((http2Fields = (Http2Fields) requestHeader).toHttpFields());
					event.setProtocolVersion("HTTP/1.1");
				}
			}
		}

		// The remote address is cleared so that the previous host's address is not reused.
		if (host != null) {
			event.setMapped(true);
			event.setHost(host);
			event.setRemoteAddress(null);
		}

		// An explicit destination port wins. An unparsable port is logged and the current port is
		// kept, but the remote port is still reset. With a new protocol and host but no port, the
		// port becomes -1, which is treated as the default elsewhere in this filter.
		if (port != null) {
			event.setMapped(true);

			try {
				event.setPort(Integer.parseInt(port));
			} catch (NumberFormatException e) {
				org.slf4j.LoggerFactory.getLogger(MapTool.class).warn("Invalid new port in: " + port);
			}

			event.setRemotePort(0);
		} else if (protocol != null && host != null) {
			event.setPort(-1);
			event.setRemotePort(0);
		}

		if (!addressOnly) {
			Location source = mapping.getSourceLocation();
			String path;
			// The destination path is followed by whatever part of the request path HostMatcher
			// reports as remaining after the source path pattern.
			if ((path = dest.getPath()) != null) {
				String remainder = HostMatcher.remainingPath(source, HostMatcher.getPathPattern(source), event.getPath());
				event.setPath(path + (remainder == null ? "" : remainder));
			}

			String query;
			// A blank destination query is ignored. With no request query, the destination query
			// is set unless it is "-". With no source query, it is appended, so "a=1" and "b=2"
			// give "a=1&b=2". Otherwise each match of the source query glob is replaced with the
			// destination query, or removed for "-", and a blank result drops the query.
			if ((query = dest.getQuery() == null || dest.getQuery().trim().isEmpty() ? null
					: dest.getQuery().trim()) != null) {
				if (event.getQuery() == null) {
					// "-" means remove the query
					if (!"-".equals(query)) {
						event.setQuery(query);
					}
				} else if (source.getQuery() == null) {
					event.setQuery(event.getQuery() + "&" + query);
				} else {
					String replaced = RegexUtils.globToRegex(source.getQuery());
					// quoteReplacement keeps any "$" or "\" in the destination query literal.
					String replacement = "-".equals(query) ? "" : Matcher.quoteReplacement(query);
					if (!StringUtil.isBlank(replaced = Pattern.compile(replaced).matcher(event.getQuery())
							.replaceAll(replacement))) {
						event.setQuery(replaced);
					} else {
						event.setQuery((String) null);
					}
				}
			}
		}

		event.addTag(tag);
	}

	/**
	 * For mapped events that do not preserve Host, the Host header is kept in step with the
	 * rewritten address. Port -1 gives a bare host, and port 8443 gives "api.test:8443".
	 */
	@Override
	public final void receivedRequestHeader(ProxyEvent event) {
		MapMapping mapping;
		Fields requestHeader;
		if ((mapping = (MapMapping) event.getAttribute(this)) != null && !mapping.isPreserveHostHeader()
				&& (requestHeader = event.getRequestHeader()) != null) {
			String host = event.getPort() == -1 ? event.getHost() : event.getHost() + ":" + event.getPort();
			if (!host.equals(requestHeader.getHost())) {
				requestHeader.setHost(host);
			}
		}

	}

	@Override
	public final int getOrder() {
		// The cookie and mirror filters in this package return 100 and 200 here.
		return 10;
	}
}
