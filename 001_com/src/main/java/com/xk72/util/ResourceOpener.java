/*
 * Contract for opening a URI with a timeout and accept-language value.
 */
package com.xk72.util;

import java.io.IOException;
import java.net.URI;

public interface ResourceOpener
{
    public UrlResponse open(URI uri, long TimeoutMillis, String AcceptLanguage) throws IOException;
}
