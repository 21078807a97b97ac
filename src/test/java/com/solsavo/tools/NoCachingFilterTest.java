/*
 * Drives the filter inside NoCachingTool directly on a ProxyEvent with hand-made request and
 * response headers. It calls receivedRequestHeader and then receivedResponseHeader, in the order
 * the proxy would, and checks the headers afterwards together with the event's tags. The location
 * check is overridden, so each test decides whether the filter acts.
 */
package com.solsavo.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.http.HttpFields;

import org.junit.jupiter.api.Test;

/**
 * The No Caching filter's header work: conditional request headers go and no-cache is asked for;
 * the response loses its validators and is marked not to be cached.
 */
class NoCachingFilterTest {

	/**
	 * Overrides isActiveFor to return the given flag, so the tests fix the result of the location
	 * check without any location configuration.
	 */
	private static NoCachingTool.NoCachingFilter filter(final boolean active) {
		return new NoCachingTool.NoCachingFilter("No Caching") {
			@Override
			public boolean isActiveFor(final ProxyEvent e) {
				return active;
			}
		};
	}

	private static ProxyEvent event() {
		final ProxyEvent event = new ProxyEvent(new ProxyEventSource() {
		});
		event.setProtocol("http");
		event.setHost("origin.test");
		event.setPort(80);
		event.setFile("/page");
		return event;
	}

	@Test
	void requestAndResponseLoseTheirCacheHeaders() {
		final NoCachingTool.NoCachingFilter filter = filter(true);
		final ProxyEvent event = event();

		final HttpFields request = new HttpFields();
		request.addField("If-Modified-Since", "Wed, 21 Oct 2015 07:28:00 GMT");
		request.addField("If-None-Match", "\"abc\"");
		event.setRequestHeader(request);
		// The headers are changed in place: the same HttpFields object is read back afterwards.
		filter.receivedRequestHeader(event);
		assertNull(request.getField("If-Modified-Since"));
		assertNull(request.getField("If-None-Match"));
		assertEquals("no-cache", request.getField("Pragma"));
		assertEquals("no-cache", request.getField("Cache-Control"));

		final HttpFields response = new HttpFields();
		response.setResponseStatus(200, "OK");
		response.addField("ETag", "\"abc\"");
		response.addField("Last-Modified", "Wed, 21 Oct 2015 07:28:00 GMT");
		response.addField("Expires", "Thu, 01 Dec 2044 16:00:00 GMT");
		response.addField("Cache-Control", "max-age=3600");
		event.setResponseHeader(response);
		filter.receivedResponseHeader(event);
		assertNull(response.getField("ETag"));
		assertNull(response.getField("Last-Modified"));
		// Expires is set to 0 rather than to a date.
		assertEquals("0", response.getField("Expires"));
		// Cache-Control may hold several values, so they are joined before the search for
		// no-cache.
		assertTrue(String.join(",", response.getFieldValues("Cache-Control")).contains("no-cache"));
		// The tag is the name that was passed to the filter's constructor.
		assertTrue(event.getTags().contains("No Caching"));
	}

	@Test
	void anEventOutsideTheSelectedLocationsIsLeftAlone() {
		final ProxyEvent event = event();
		final HttpFields request = new HttpFields();
		request.addField("If-None-Match", "\"abc\"");
		event.setRequestHeader(request);
		filter(false).receivedRequestHeader(event);
		assertEquals("\"abc\"", request.getField("If-None-Match"));
		assertNull(request.getField("Pragma"));
		// getTags stays null, not merely empty, when the filter does nothing.
		assertNull(event.getTags());
	}
}
