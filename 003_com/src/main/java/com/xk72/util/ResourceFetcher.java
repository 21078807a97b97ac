/*
 * Fetches a URI, passing a last-modified time and an ETag for conditional requests.
 */
package com.xk72.util;

import java.io.IOException;
import java.net.URI;

public interface ResourceFetcher {

	HttpResponse fetch(URI url, long ifModifiedSince, String etag) throws IOException;
}
