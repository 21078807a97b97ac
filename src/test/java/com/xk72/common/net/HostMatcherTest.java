package com.xk72.common.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class HostMatcherTest {

	private static Location url(String s) {
		return Location.parseURL(s);
	}

	@Test
	void parseUrlSplitsEveryPartAndPrintsItBack() {
		final Location l = url("https://[::1]:8443/a/b?x=1");
		assertEquals("https", l.getProtocol());
		assertEquals("[::1]", l.getHost());
		assertEquals("8443", l.getPort());
		assertEquals("/a/b", l.getPath());
		assertEquals("x=1", l.getQuery());
		assertEquals("https://[::1]:8443/a/b?x=1", l.toCanoncialString());
		assertEquals(new Location(null, "example.com", 80, null, null), url("example.com:80"));
	}

	@Test
	void globPatternsMatchEachPartAndNullPartsMatchAnything() {
		final List<LocationMatch> patterns = List.of(new DefaultLocationMatch(url("*.example.com/api/*")));
		assertTrue(HostMatcher.matches(new Location("https", "www.EXAMPLE.com", 443, "/api/v1", "q=1"), patterns));
		assertFalse(HostMatcher.matches(new Location("https", "example.com", 443, "/api/v1", null), patterns));
		assertFalse(HostMatcher.matches(new Location("https", "www.example.com", 443, "/web", null), patterns));
		// a tunnel has no path yet: only the lenient form lets it pass a path pattern
		final Location tunnel = new Location("https", "www.example.com", 443);
		assertFalse(HostMatcher.matches(tunnel, patterns));
		assertTrue(HostMatcher.matches(tunnel, patterns, true, true));
	}

	@Test
	void disabledPatternsOnlyCountWhenAskedFor() {
		final DefaultLocationMatch off = new DefaultLocationMatch(url("example.com"), false);
		final List<LocationMatch> patterns = List.of(off);
		final Location l = new Location("http", "example.com", 80, "/", null);
		assertFalse(HostMatcher.matches(l, patterns));
		assertNull(HostMatcher.findMatch(l, patterns));
		assertSame(off, HostMatcher.findMatch(l, patterns, false));
		assertSame(off, HostMatcher.findExactMatch(url("example.com"), patterns));
	}

	@Test
	void pathRemainderAndCanonicalPattern() {
		final Location source = url("example.com/app/*");
		assertEquals("x/y.js", HostMatcher.remainingPath(source, HostMatcher.getPathPattern(source), "/app/x/y.js"));
		assertEquals("/app/", HostMatcher.resolvePath(source, "example.com", "/app/x/y.js"));
		assertNull(HostMatcher.remainingPath(url("example.com/app"), "/app", "/app"));
		assertTrue(HostMatcher.forLocation(source).matcher("http://example.com:8080/app/z?q").matches());
		assertFalse(HostMatcher.forLocation(source).matcher("http://example.org/app/z").matches());
	}
}
