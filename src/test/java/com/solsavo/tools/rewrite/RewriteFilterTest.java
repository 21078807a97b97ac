/*
 * Builds a RewriteFilter from a configuration with one set and feeds it a synthetic exchange.
 * filter limits the set to http on port 80 at one host with any path, and gives it an ADD_HEADER
 * rule and a BODY rule, both marked as response rules. exchange fills in the request URL, the
 * request headers, a 200 text/plain UTF-8 response header and the body bytes in that order,
 * calling the matching filter callback after each step. body decodes whatever the filter left in
 * the receiving buffer.
 */
package com.solsavo.tools.rewrite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.config.LocationPatternConfiguration;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.http.HttpFields;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Rewrite filter as the proxy drives it for one exchange: URL, request header, response header,
 * then the buffered response body. A set limited to one host changes a response header and the
 * body there, and leaves other hosts alone.
 */
class RewriteFilterTest {

	private static RewriteFilter filter(final String host) {
		final RewriteSet set = new RewriteSet();
		set.setActive(true);
		set.setName("test");
		set.setHosts(new LocationPatternConfiguration(new ArrayList<>(List.of(new DefaultLocationMatch(new Location("http", host, 80, "/*"))))));

		final RewriteRule header = new RewriteRule();
		header.setActive(true);
		header.setRuleType(RewriteRule.ADD_HEADER);
		header.setResponseRule(true);
		header.setNewHeader("X-Rewritten");
		header.setNewValue("yes");

		final RewriteRule body = new RewriteRule();
		body.setActive(true);
		body.setRuleType(RewriteRule.BODY);
		body.setResponseRule(true);
		body.setMatchValue("hello");
		body.setNewValue("goodbye");

		set.setRules(new ArrayList<>(List.of(header, body)));
		final RewriteConfiguration config = new RewriteConfiguration();
		config.setSets(new ArrayList<>(List.of(set)));
		config.setToolEnabled(true);
		// Called after setRules, so the compiled set can include both rules.
		set.compile();

		final RewriteFilter filter = new RewriteFilter("Rewrite");
		filter.update(config);
		return filter;
	}

	/** Runs one exchange through the filter and returns the event as the client would get it. */
	private static ProxyEvent exchange(final RewriteFilter filter, final String host, final String responseBody) {
		final ProxyEvent event = new ProxyEvent(new ProxyEventSource() {
		});
		event.setProtocol("http");
		event.setHost(host);
		event.setPort(80);
		event.setFile("/page");
		// The URL callback runs first, when only the protocol, host, port and file are set on the
		// event.
		filter.receivedRequestURL(event);

		final HttpFields request = new HttpFields();
		request.addField("Host", host);
		event.setRequestHeader(request);
		filter.receivedRequestHeader(event);

		final HttpFields response = new HttpFields();
		response.setResponseStatus(200, "OK");
		// The charset named here matches the UTF-8 encoding used for the body bytes below.
		response.addField("Content-Type", "text/plain; charset=UTF-8");
		event.setResponseHeader(response);
		filter.receivedResponseHeader(event);

		final byte[] bytes = responseBody.getBytes(StandardCharsets.UTF_8);
		event.setReceivingBuffer(bytes);
		// The length is set separately from the array, and body reads only this many bytes.
		event.setReceivingBufferLength(bytes.length);
		filter.receivedResponse(event);
		return event;
	}

	private static String body(final ProxyEvent event) {
		// Decodes only up to getReceivingBufferLength, since the buffer may hold more bytes than
		// the content.
		return new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength(), StandardCharsets.UTF_8);
	}

	@Test
	void aMatchingResponseGetsTheHeaderAndTheNewBody() {
		final ProxyEvent event = exchange(filter("origin.test"), "origin.test", "hello world, hello");
		assertEquals("yes", event.getResponseHeader().getField("X-Rewritten"));
		// Both occurrences of "hello" are replaced, because the body rule keeps the default
		// replace type, which replaces every match.
		assertEquals("goodbye world, goodbye", body(event));
		assertTrue(event.getTags().contains("Rewrite"));
	}

	@Test
	void anotherHostIsLeftAlone() {
		final ProxyEvent event = exchange(filter("origin.test"), "elsewhere.test", "hello world");
		assertNull(event.getResponseHeader().getField("X-Rewritten"));
		assertEquals("hello world", body(event));
		// getTags may be null when nothing tagged the event, so both a null list and a list
		// without "Rewrite" count as untouched.
		assertTrue(event.getTags() == null || !event.getTags().contains("Rewrite"));
	}
}
