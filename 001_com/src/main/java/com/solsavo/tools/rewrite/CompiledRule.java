/*
 * Compiles a rewrite rule's name and value fields into patterns once, then applies the rule to one
 * part of a proxied exchange: the request's host, path, URL or query, a list of header fields, or
 * a decoded body string. Each apply method first checks the rule type, so calling one for a rule
 * of another type returns false or the body unchanged. Matching runs through nameMatches and
 * matchValue, and the RegexMatchResult carries the live Matcher into replaceValue, so replacement
 * continues from the match already found. The URL and header methods report whether they changed
 * anything, and rewriteHeaders also logs each change through the owning filter when its debug flag
 * is on.
 */
package com.solsavo.tools.rewrite;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http.HttpUtils.UnsupportedProtocolException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A rewrite rule with its patterns compiled once, applied to a request's URL, to a set of header
 * fields, or to a decoded body. An empty match field matches anything; an empty new field leaves
 * that part as it was. Literal values are matched as plain text, regex values may be referred to
 * in the new value as $1 and so on.
 */
final class CompiledRule {

	/**
	 * The owning filter, read here only for its debug flag when a header rewrite is logged.
	 */
	private final RewriteFilter filter;
	private final RewriteRule rule;
	/** Null when the rule names no header or query parameter. */
	private final Pattern namePattern;
	/** Null when the rule names no value. */
	private final Pattern valuePattern;

	/**
	 * @throws java.util.regex.PatternSyntaxException if a regex field does not compile
	 */
	CompiledRule(final RewriteFilter filter, final RewriteRule rule) {
		this.filter = filter;
		this.rule = rule;
		// Called before any field is read, so the patterns compiled below see whatever defaults it
		// fills in.
		rule.initDefaults();
		final String name = rule.getMatchHeader();
		// Names always match ignoring case, and a literal name is quoted so characters such as '.'
		// or '*' match only themselves; the literal "X-Id" matches "x-id" but not "XaId".
		namePattern = isEmpty(name) ? null
				: Pattern.compile(rule.isMatchHeaderRegex() ? name : Pattern.quote(name), Pattern.CASE_INSENSITIVE);
		final String value = rule.getMatchValue();
		// Case sensitivity applies only to the value pattern; UNICODE_CASE carries
		// case-insensitive matching beyond ASCII letters.
		final int flags = rule.resolveCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		valuePattern = isEmpty(value) ? null : Pattern.compile(rule.isMatchValueRegex() ? value : Pattern.quote(value), flags);
	}

	private static boolean isEmpty(final String s) {
		return s == null || s.isEmpty();
	}

	private boolean nameMatches(final String name) {
		// matches() needs the whole name to match, so a pattern "id" does not match "userid"; a
		// null name fails unless there is no name pattern at all.
		return namePattern == null || (name != null && namePattern.matcher(name).matches());
	}

	private RegexMatchResult matchValue(final String value) {
		if (valuePattern == null) {
			// An empty match value matches every value, null included.
			return RegexMatchResult.MATCHED;
		}
		if (value == null) {
			return RegexMatchResult.UNMATCHED;
		}
		final Matcher m = valuePattern.matcher(value);
		// In whole-value mode the entire string must match; otherwise find() takes the first
		// occurrence anywhere, so "bar" matches "foobar" only in the second mode. The Matcher is
		// kept in its found state for replaceValue.
		final boolean found = rule.isMatchWholeValue() ? m.matches() : m.find();
		return found ? new RegexMatchResult(m) : RegexMatchResult.UNMATCHED;
	}

	/**
	 * The value after the rule's replacement, given a successful match; the value itself when the
	 * rule has no new value.
	 */
	private String replaceValue(final String value, final RegexMatchResult match) {
		final String newValue = rule.getNewValue();
		if (isEmpty(newValue)) {
			return value;
		}
		final Matcher m = match.getMatcher();
		// Without a Matcher the whole value is swapped for the new value.
		if (m == null) {
			return newValue;
		}
		// A literal rule's new value is quoted so '$' and '\' are copied as they are; only a regex
		// rule can use $1 and the like.
		final String replacement = rule.isMatchValueRegex() ? newValue : Matcher.quoteReplacement(newValue);
		final StringBuilder sb = new StringBuilder();
		if (rule.isMatchWholeValue()) {
			m.appendReplacement(sb, replacement);
		} else {
			// the first match is already found
			do {
				// Only REPLACE_TYPE_APPEND goes on to later occurrences: with match "a" and new
				// value "b", "a-a-a" becomes "b-b-b" with that type and "b-a-a" with any other.
				m.appendReplacement(sb, replacement);
			} while (rule.getReplaceType() == RewriteRule.REPLACE_TYPE_APPEND && m.find());
		}
		// Copies the text after the last replaced match, so an unmatched suffix is kept.
		m.appendTail(sb);
		return sb.toString();
	}

	/** Applies a host, path, URL or query parameter rule to the request; true if it changed. */
	boolean rewriteUrl(final ProxyEvent event) {
		switch (rule.getRuleType()) {
			case RewriteRule.HOST: {
				final String host = event.getHost();
				final RegexMatchResult match = matchValue(host);
				// An unmatched host, or a rule with no new value, leaves the event untouched.
				if (!match.isMatched() || isEmpty(rule.getNewValue())) {
					return false;
				}
				final String newHost = replaceValue(host, match);
				// A replacement that yields the same text counts as no change.
				if (newHost.equals(host)) {
					return false;
				}
				// A trailing ":port" sets the port: "example.com:8443" gives host "example.com"
				// and port 8443. The ']' check keeps an IPv6 literal such as "[::1]" whole, while
				// "[::1]:8080" is still split because no ']' follows its last colon; a colon at
				// index 0 is not read as a port.
				final int colon = newHost.lastIndexOf(':');
				if (colon > 0 && newHost.indexOf(']', colon) == -1) {
					try {
						event.setPort(Integer.parseInt(newHost.substring(colon + 1)));
					} catch (final NumberFormatException e) {
						RewriteFilter.log.warn("Invalid new port in: " + newHost);
						// parseInt fails before setPort runs, so a bad port leaves host and port
						// as they were.
						return false;
					}
					event.setHost(newHost.substring(0, colon));
				} else {
					event.setHost(newHost);
				}
				// The resolved remote address and port belonged to the old host, so both are
				// reset.
				event.setRemoteAddress(null);
				event.setRemotePort(0);
				return true;
			}
			case RewriteRule.PATH: {
				final String path = event.getPath();
				final RegexMatchResult match = matchValue(path);
				if (!match.isMatched() || isEmpty(rule.getNewValue())) {
					return false;
				}
				final String newPath = replaceValue(path, match);
				if (newPath.equals(path)) {
					return false;
				}
				event.setPath(newPath);
				return true;
			}
			case RewriteRule.URL:
				return rewriteWholeUrl(event);
			case RewriteRule.ADD_QUERY_PARAM:
			case RewriteRule.REPLACE_QUERY_PARAM:
			case RewriteRule.REMOVE_QUERY_PARAM:
				return rewriteQuery(event);
			default:
				return false;
		}
	}

	private boolean rewriteWholeUrl(final ProxyEvent event) {
		final String url = event.getProtocol() + "://" + event.getHost() + (event.getPort() != -1 ? ":" + event.getPort() : "")
				+ (event.getFile() != null ? event.getFile() : "");
		final RegexMatchResult match = matchValue(url);
		if (!match.isMatched() || isEmpty(rule.getNewValue())) {
			return false;
		}
		final String newUrl = replaceValue(url, match);
		if (newUrl.equals(url)) {
			return false;
		}
		final URI uri;
		try {
			uri = new URI(newUrl);
		} catch (final URISyntaxException e) {
			// An unparsable result is only logged; the event is left as it was.
			RewriteFilter.log.warn("Invalid rewritten URL: " + newUrl);
			return false;
		}
		// The protocol changes only when the new URL names a different scheme, and its default
		// port follows; for a scheme HttpUtils does not support, the old default port stays.
		if (uri.getScheme() != null && !uri.getScheme().equals(event.getProtocol())) {
			event.setProtocol(uri.getScheme());
			try {
				event.setDefaultPort(HttpUtils.defaultPort(uri.getScheme()));
			} catch (final UnsupportedProtocolException e) {
				// keeps the previous default port
			}
		}
		if (uri.getHost() != null && !uri.getHost().equals(event.getHost())) {
			event.setHost(uri.getHost());
			event.setRemoteAddress(null);
		}
		// Always taken from the URI, so a new URL with no explicit port sets -1 even if the old
		// one had a port.
		event.setPort(uri.getPort());
		event.setRemotePort(0);
		event.setPath(isEmpty(uri.getRawPath()) ? "/" : uri.getRawPath());
		event.setQuery(uri.getRawQuery());
		return true;
	}

	private boolean rewriteQuery(final ProxyEvent event) {
		final String query = event.getQuery();
		final List<String[]> params = new ArrayList<>();
		if (!isEmpty(query)) {
			// The limit -1 keeps trailing empty pieces, so "a=1&" gives the pairs "a=1" and "".
			// Only the first '=' splits, so "a=b=c" has value "b=c"; a pair with no '=' gets a
			// null value, which the rebuild writes back with no '='.
			for (final String pair : query.split("&", -1)) {
				final int eq = pair.indexOf('=');
				params.add(eq == -1 ? new String[] { pair, null } : new String[] { pair.substring(0, eq), pair.substring(eq + 1) });
			}
		}
		boolean changed = false;
		if (rule.getRuleType() == RewriteRule.ADD_QUERY_PARAM) {
			if (isEmpty(rule.getNewHeader())) {
				return false;
			}
			// Added at the end even when a parameter of that name already exists.
			params.add(new String[] { rule.getNewHeader(), rule.getNewValue() });
			changed = true;
		} else {
			for (int i = 0; i < params.size(); i++) {
				final String[] param = params.get(i);
				if (!nameMatches(param[0])) {
					continue;
				}
				final RegexMatchResult match = matchValue(param[1]);
				if (!match.isMatched()) {
					continue;
				}
				if (rule.getRuleType() == RewriteRule.REMOVE_QUERY_PARAM) {
					// Stepping i back makes the loop look at the parameter that slid into this
					// slot.
					params.remove(i--);
					changed = true;
				} else {
					final String name = isEmpty(rule.getNewHeader()) ? param[0] : rule.getNewHeader();
					// A parameter without a value is treated as "" for replacement; with no new
					// value the old value, possibly null, is kept.
					final String value = isEmpty(rule.getNewValue()) ? param[1] : replaceValue(param[1] == null ? "" : param[1], match);
					// The pair is only rewritten when its name or value really differs.
					if (!name.equals(param[0]) || (value != null && !value.equals(param[1]))) {
						params.set(i, new String[] { name, value });
						changed = true;
					}
				}
			}
		}
		if (changed) {
			final StringBuilder sb = new StringBuilder();
			for (final String[] param : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(param[0]);
				if (param[1] != null) {
					sb.append('=').append(param[1]);
				}
			}
			// When every parameter has been removed the query is set to null rather than to an
			// empty string.
			event.setQuery(params.isEmpty() ? null : sb.toString());
		}
		return changed;
	}

	/**
	 * Applies a header or response status rule to the given fields; true if it matched.
	 *
	 * @param part names the fields in the debug log
	 */
	boolean rewriteHeaders(final ProxyEvent event, final Fields fields, final String part) {
		boolean changed = false;
		switch (rule.getRuleType()) {
			case RewriteRule.ADD_HEADER:
				if (!isEmpty(rule.getNewHeader())) {
					// Added even when a field of that name exists, and a missing new value becomes
					// an empty field value.
					fields.addField(rule.getNewHeader(), rule.getNewValue() != null ? rule.getNewValue() : "");
					changed = true;
				}
				break;
			case RewriteRule.REMOVE_HEADER:
				for (int i = 0; i < fields.getFieldCount(); i++) {
					if (nameMatches(fields.getFieldName(i)) && matchValue(fields.getFieldValue(i)).isMatched()) {
						// Stepping i back keeps the field that slid into this index from being
						// skipped.
						fields.removeField(i--);
						changed = true;
					}
				}
				break;
			case RewriteRule.REPLACE_HEADER:
				for (int i = 0; i < fields.getFieldCount(); i++) {
					final String name = fields.getFieldName(i);
					final String value = fields.getFieldValue(i);
					if (!nameMatches(name)) {
						continue;
					}
					final RegexMatchResult match = matchValue(value);
					if (!match.isMatched()) {
						continue;
					}
					final String newName = isEmpty(rule.getNewHeader()) ? name : rule.getNewHeader();
					// A null value is replaced as ""; with no new value replaceValue returns it
					// unchanged, so the rule can only rename the field.
					final String newValue = replaceValue(value == null ? "" : value, match);
					if (!newName.equals(name) || !newValue.equals(value)) {
						fields.setField(i, newName, newValue);
						changed = true;
					}
				}
				break;
			case RewriteRule.RESP_STATUS:
				if (fields instanceof HttpFields) {
					final HttpFields httpFields = (HttpFields) fields;
					// The numeric status is matched as text, for example 404 as "404".
					final String status = String.valueOf(httpFields.getResponseStatus());
					final RegexMatchResult match = matchValue(status);
					if (match.isMatched() && !isEmpty(rule.getNewValue())) {
						// Split at the first space into code and reason: "302 Found" gives 302
						// with reason "Found", and "302" alone passes a null reason. parseInt runs
						// before setResponseStatus, so a non-numeric code leaves the status as it
						// was.
						final String newStatus = replaceValue(status, match).trim();
						final int space = newStatus.indexOf(' ');
						try {
							httpFields.setResponseStatus(Integer.parseInt(space == -1 ? newStatus : newStatus.substring(0, space)),
									space == -1 ? null : newStatus.substring(space + 1));
							changed = true;
						} catch (final NumberFormatException e) {
							RewriteFilter.log.warn("Invalid new response status: " + newStatus);
						}
					}
				}
				break;
			default:
				break;
		}
		// Logs only when something changed, the filter's debug flag is on and info logging is
		// enabled.
		if (changed && filter.debug && RewriteFilter.log.isInfoEnabled()) {
			RewriteFilter.log.info(event + "\tRewrote " + part + ": " + rule);
		}
		return changed;
	}

	/** Applies a body rule to the decoded body, returning the new body (the same when unmatched). */
	String rewriteBody(final ProxyEvent event, final String body) {
		// Any other rule type hands the body back untouched.
		if (rule.getRuleType() != RewriteRule.BODY) {
			return body;
		}
		final RegexMatchResult match = matchValue(body);
		if (!match.isMatched()) {
			return body;
		}
		return replaceValue(body, match);
	}

	@Override
	public String toString() {
		// Log lines show the underlying rule.
		return rule.toString();
	}
}
