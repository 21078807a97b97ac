/*
 * Tests CompiledRule on its own, without a running proxy. rule builds an active RewriteRule from a
 * type and four match/new fields, compile wraps it with a fresh RewriteFilter, and event creates a
 * bare ProxyEvent for the URL rules. Each test calls rewriteHeaders, rewriteBody or rewriteUrl. It
 * checks both the returned boolean, which reports whether anything changed, and the resulting
 * fields, body or URL.
 */
package com.solsavo.tools.rewrite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.http.HttpFields;

import org.junit.jupiter.api.Test;

/** The match and replace rules that the Rewrite tool applies to headers, URLs, bodies and statuses. */
class CompiledRuleTest {

	/**
	 * Tests pass null for any part that a given rule type does not use.
	 */
	private static RewriteRule rule(final int type, final String matchHeader, final String matchValue, final String newHeader, final String newValue) {
		final RewriteRule rule = new RewriteRule();
		rule.setActive(true);
		rule.setRuleType(type);
		rule.setMatchHeader(matchHeader);
		rule.setMatchValue(matchValue);
		rule.setNewHeader(newHeader);
		rule.setNewValue(newValue);
		return rule;
	}

	private static CompiledRule compile(final RewriteRule rule) {
		return new CompiledRule(new RewriteFilter("Rewrite"), rule);
	}

	private static ProxyEvent event(final String host, final int port, final String file) {
		// The empty anonymous ProxyEventSource exists only to satisfy the constructor.
		final ProxyEvent event = new ProxyEvent(new ProxyEventSource() {
		});
		event.setProtocol("http");
		event.setHost(host);
		event.setPort(port);
		event.setFile(file);
		return event;
	}

	@Test
	void headerRulesAddModifyWithGroupsAndRemove() {
		final Fields fields = new Fields();
		fields.addField("Accept", "text/html");
		fields.addField("X-Drop", "1");

		// The header name is given in lower case against the stored "Accept", so the name match
		// ignores case; the group captures "html" from "text/html", and $1 places it after
		// "application/".
		final RewriteRule modify = rule(RewriteRule.REPLACE_HEADER, "accept", "text/(\\w+)", null, "application/$1");
		modify.setMatchValueRegex(true);
		assertTrue(compile(modify).rewriteHeaders(null, fields, "header"));
		assertEquals("application/html", fields.getField("Accept"));

		// Runs on the same fields object, so Accept has already been rewritten at this point.
		assertTrue(compile(rule(RewriteRule.REMOVE_HEADER, "X-Drop", null, null, null)).rewriteHeaders(null, fields, "header"));
		assertNull(fields.getField("X-Drop"));

		assertTrue(compile(rule(RewriteRule.ADD_HEADER, null, null, "X-New", "v")).rewriteHeaders(null, fields, "header"));
		assertEquals("v", fields.getField("X-New"));

		// Removing a header that is not present returns false, meaning nothing changed.
		assertFalse(compile(rule(RewriteRule.REMOVE_HEADER, "X-Absent", null, null, null)).rewriteHeaders(null, fields, "header"));
	}

	@Test
	void wholeValueMatchingAndReplaceFirstOrAll() {
		final RewriteRule whole = rule(RewriteRule.REPLACE_HEADER, "X-A", "ab", null, "z");
		whole.setMatchWholeValue(true);
		final Fields fields = new Fields();
		fields.addField("X-A", "abab");
		// With whole-value matching, "ab" does not equal the whole value "abab", so nothing is
		// replaced and the call returns false.
		assertFalse(compile(whole).rewriteHeaders(null, fields, "header"));

		final RewriteRule first = rule(RewriteRule.BODY, null, "a", null, "o");
		// REPLACE_TYPE_REPLACE changes only the first match, so "aaa" becomes "oaa"; the next rule
		// keeps the default replace type and changes all three.
		first.setReplaceType(RewriteRule.REPLACE_TYPE_REPLACE);
		assertEquals("oaa", compile(first).rewriteBody(null, "aaa"));
		final RewriteRule all = rule(RewriteRule.BODY, null, "a", null, "o");
		assertEquals("ooo", compile(all).rewriteBody(null, "aaa"));
		// When nothing matches, the body comes back unchanged.
		assertEquals("bbb", compile(all).rewriteBody(null, "bbb"));
	}

	@Test
	void urlRulesChangeHostPathAndQuery() {
		final ProxyEvent event = event("a.test", 80, "/old/page?x=1&y=2");
		// The ":8080" in the new value is split off into the port.
		assertTrue(compile(rule(RewriteRule.HOST, null, "a.test", null, "b.test:8080")).rewriteUrl(event));
		assertEquals("b.test", event.getHost());
		assertEquals(8080, event.getPort());

		// Only the "/old/" part of the path is replaced, so "/old/page" becomes "/new/page" and
		// the query is not touched.
		assertTrue(compile(rule(RewriteRule.PATH, null, "/old/", null, "/new/")).rewriteUrl(event));
		assertEquals("/new/page", event.getPath());

		assertTrue(compile(rule(RewriteRule.REPLACE_QUERY_PARAM, "x", null, null, "9")).rewriteUrl(event));
		assertTrue(compile(rule(RewriteRule.REMOVE_QUERY_PARAM, "y", null, null, null)).rewriteUrl(event));
		assertTrue(compile(rule(RewriteRule.ADD_QUERY_PARAM, null, null, "z", "3")).rewriteUrl(event));
		// x was replaced in place, y was removed, and z was appended at the end.
		assertEquals("x=9&z=3", event.getQuery());

		// The match value is the full URL after the earlier changes; the replacement has no query,
		// so the query becomes null.
		assertTrue(compile(rule(RewriteRule.URL, null, "http://b.test:8080/new/page?x=9&z=3", null, "https://c.test/p")).rewriteUrl(event));
		assertEquals("https", event.getProtocol());
		assertEquals("c.test", event.getHost());
		assertEquals("/p", event.getPath());
		assertNull(event.getQuery());
	}

	@Test
	void responseStatusIsReplaced() {
		final HttpFields fields = new HttpFields();
		fields.setFirstLine("HTTP/1.1 200 OK");
		// The new value carries both a code and a reason, and getResponseStatus reads back only
		// the code, 404.
		assertTrue(compile(rule(RewriteRule.RESP_STATUS, null, "200", null, "404 Not Found")).rewriteHeaders(null, fields, "header"));
		assertEquals(404, fields.getResponseStatus());
		// The status is now 404, so a rule that matches 500 finds nothing and returns false.
		assertFalse(compile(rule(RewriteRule.RESP_STATUS, null, "500", null, "200")).rewriteHeaders(null, fields, "header"));
	}
}
