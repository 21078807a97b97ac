package com.xk72.common.net;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.xk72.common.util.RegexUtils;

/**
 * Matches locations against location patterns (a Location whose parts are globs; a null part
 * matches anything). Protocol and host compare without regard to case.
 */
public final class HostMatcher {

	private HostMatcher() {
	}

	private static boolean globMatches(String glob, String value, boolean ignoreCase, boolean nullMatches) {
		if (glob == null || glob.isEmpty()) {
			return true;
		}
		if (value == null) {
			return nullMatches || "*".equals(glob);
		}
		return RegexUtils.compileWithFlags(RegexUtils.globToRegex(glob), ignoreCase ? Pattern.CASE_INSENSITIVE : 0)
				.matcher(value).matches();
	}

	/**
	 * Whether the location lies in the pattern. With anyPath (anyQuery) a location without a path
	 * (query), such as a CONNECT tunnel before its requests are seen, passes any path (query)
	 * pattern.
	 */
	private static boolean matches(Location location, Location pattern, boolean anyPath, boolean anyQuery) {
		if (location == null || pattern == null) {
			return false;
		}
		return globMatches(pattern.getProtocol(), location.getProtocol(), true, false)
				&& globMatches(pattern.getHost(), location.getHost(), true, false)
				&& globMatches(pattern.getPort(), location.getPort(), false, false)
				&& globMatches(pattern.getPath(), location.getPath(), false, anyPath)
				&& globMatches(pattern.getQuery(), location.getQuery(), false, anyQuery);
	}

	public static boolean matches(Location location, Collection<? extends LocationMatch> patterns) {
		return matches(location, patterns, false, false);
	}

	/**
	 * Whether an enabled pattern of the list matches; see matches(Location, Location, boolean, boolean).
	 */
	public static boolean matches(Location location, Collection<? extends LocationMatch> patterns, boolean anyPath,
			boolean anyQuery) {
		if (patterns == null) {
			return false;
		}
		for (LocationMatch lm : patterns) {
			if (lm.isEnabled() && matches(location, lm.getLocation(), anyPath, anyQuery)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first enabled pattern that matches, or null.
	 */
	public static <T extends LocationMatch> T findMatch(Location location, Collection<? extends T> patterns) {
		return findMatch(location, patterns, true);
	}

	/**
	 * The first pattern that matches, or null; disabled patterns count unless enabledOnly.
	 */
	public static <T extends LocationMatch> T findMatch(Location location, Collection<? extends T> patterns,
			boolean enabledOnly) {
		if (patterns != null) {
			for (T lm : patterns) {
				if ((!enabledOnly || lm.isEnabled()) && matches(location, lm.getLocation(), false, false)) {
					return lm;
				}
			}
		}
		return null;
	}

	/**
	 * The first enabled pattern that matches and passes the filter, or null.
	 */
	public static <T extends LocationMatch> T findMatch(Location location, Collection<? extends T> patterns,
			Predicate<? super T> filter) {
		if (patterns != null) {
			for (T lm : patterns) {
				if (lm.isEnabled() && matches(location, lm.getLocation(), false, false) && filter.test(lm)) {
					return lm;
				}
			}
		}
		return null;
	}

	public static <T extends LocationMatch> T matchFor(Location location, Collection<? extends T> patterns) {
		return findMatch(location, patterns, true);
	}

	/**
	 * The pattern whose location equals the given one, enabled or not, or null. A pattern without a
	 * protocol (as SSL Proxying stores a selected host) stands for the location in any protocol.
	 */
	public static <T extends LocationMatch> T findExactMatch(Location location, Collection<? extends T> patterns) {
		final Location anyProtocol = location.clone();
		anyProtocol.setProtocol(null);
		if (patterns != null) {
			for (T lm : patterns) {
				if (location.equals(lm.getLocation()) || anyProtocol.equals(lm.getLocation())) {
					return lm;
				}
			}
		}
		return null;
	}

	/**
	 * Every enabled pattern that matches, in list order.
	 */
	public static <T extends LocationMatch> List<T> findMatches(Location location, Collection<? extends T> patterns) {
		final List<T> result = new ArrayList<>();
		if (patterns != null) {
			for (T lm : patterns) {
				if (lm.isEnabled() && matches(location, lm.getLocation(), false, false)) {
					result.add(lm);
				}
			}
		}
		return result;
	}

	/**
	 * A pattern for Location.toCanoncialString() of the locations that the given pattern matches.
	 */
	public static Pattern forLocation(Location pattern) {
		final StringBuilder rx = new StringBuilder();
		rx.append(pattern.getProtocol() == null ? "(?:[^:/?]+://)?" : RegexUtils.globToRegex(pattern.getProtocol()) + "://");
		rx.append(pattern.getHost() == null ? "[^/?]*?" : RegexUtils.globToRegex(pattern.getHost()));
		rx.append(pattern.getPort() == null ? "(?::[^/?]*)?" : ":" + RegexUtils.globToRegex(pattern.getPort()));
		rx.append(pattern.getPath() == null ? "[^?]*" : RegexUtils.globToRegex(pattern.getPath()));
		rx.append(pattern.getQuery() == null ? "(?:\\?.*)?" : "\\?" + RegexUtils.globToRegex(pattern.getQuery()));
		return RegexUtils.compileWithFlags(rx.toString(), Pattern.CASE_INSENSITIVE);
	}

	public static String getHostAndPort(Location location) {
		return location == null ? null : location.getHostAndPort();
	}

	/**
	 * The path pattern of a source location, or null when it matches any path.
	 */
	public static String getPathPattern(Location source) {
		final String path = source.getPath();
		return path == null || path.isEmpty() ? null : path;
	}

	/**
	 * The part of the path that the trailing '*' of the path pattern stands for: the whole path
	 * when there is no pattern, null when the pattern ends in no '*' or does not match.
	 */
	public static String remainingPath(Location source, String pathPattern, String path) {
		if (path == null || pathPattern == null) {
			return path;
		}
		if (!pathPattern.endsWith("*")) {
			return null;
		}
		final String head = pathPattern.substring(0, pathPattern.length() - 1);
		final Matcher m = RegexUtils.compile(RegexUtils.globToRegex(head) + "(.*)").matcher(path);
		return m.matches() ? m.group(1) : null;
	}

	/**
	 * The part of a request path below a mapping's path, as remainingPath; when the mapping has no
	 * path, the whole path if wholePath, else null.
	 */
	public static String getRelativePath(Location mapping, boolean wholePath, String path) {
		final String pathPattern = getPathPattern(mapping);
		if (pathPattern == null && !wholePath) {
			return null;
		}
		return remainingPath(mapping, pathPattern, path);
	}

	/**
	 * The leading part of the path that the source pattern matched before its trailing '*': the
	 * local counterpart of a target path ("" when the source has no path pattern).
	 */
	public static String resolvePath(Location source, String hostAndPort, String path) {
		if (path == null) {
			return "";
		}
		final String rest = remainingPath(source, getPathPattern(source), path);
		return rest == null ? path : path.substring(0, path.length() - rest.length());
	}

	/**
	 * As resolvePath, but "/" for an empty result, for use as a cookie path.
	 */
	public static String buildUrl(Location source, String path) {
		final String local = resolvePath(source, getHostAndPort(source), path);
		return local.isEmpty() ? "/" : local;
	}
}
