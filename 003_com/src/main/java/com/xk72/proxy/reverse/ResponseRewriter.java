/*
 * Rewrites response headers so that redirects and cookies from the target server point back at the
 * proxy. It acts on a response header only when isEnabled is true and createContext returns a
 * context. A 3xx response then has its Location, URI and Content-Location headers rewritten by
 * rewriteHeader. Every Set-Cookie header is parsed, has its Path and Domain mapped from the target
 * side to the local side, and is written back. Subclasses decide whether to act and which
 * locations map onto which.
 */
package com.xk72.proxy.reverse;

import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class ResponseRewriter extends ProxyAdapter {
    protected abstract boolean isEnabled();

    protected abstract RewriteContext createContext(final ProxyEvent proxyEvent);

    @Override
    public void receivedResponseHeader(ProxyEvent proxyEvent) {
        if (isEnabled()) {
            final HttpFields fields = (HttpFields) proxyEvent.getResponseHeader();
            if (fields != null) {
                final RewriteContext ctx = createContext(proxyEvent);
                if (ctx != null) {
                    // Integer division keeps only the hundreds digit, so 301, 302 and 307 all give
                    // 3.
                    if (fields.getResponseStatus() / 100 == 3) {
                        rewriteHeader(ctx, fields, "Location");
                        rewriteHeader(ctx, fields, "URI");
                        rewriteHeader(ctx, fields, "Content-Location");
                    }

                    // All values are read and the field cleared first, then each rewritten cookie
                    // is added back in the same order, so the number of Set-Cookie headers stays
                    // the same.
                    final String[] cookies = fields.getFieldValues("Set-Cookie");
                    if (cookies != null) {
                        fields.removeField("Set-Cookie");
                        for (final String header : cookies) {
                            final SetCookie cookie = SetCookie.parse(header);

                            // path
                            final String path = cookie.getPath();
                            // The target path stands for the upstream root, with "/" when it is
                            // unset. A cookie path equal to it becomes the local path. Otherwise,
                            // when the target path ends in '/', a cookie path under its parent
                            // keeps its tail: target "/app/" has parent "/app", so "/app/x"
                            // becomes the local path's parent plus "/x". Other paths stay as they
                            // are.
                            if (path != null) {
                                String originalDomain = ctx.getTargetLocation().getPath();
                                if (originalDomain == null) {
                                    originalDomain = "/";
                                }

                                String localDomain = HostMatcher.buildUrl(ctx.getSourceLocation(), ctx.getPath());

                                if (path.equals(originalDomain)) {
                                    cookie.setPath(localDomain);
                                } else if (originalDomain.endsWith("/")) {
                                    String test = parentPath(originalDomain);
                                    if (path.startsWith(test)) {
                                        cookie.setPath(parentPath(localDomain) + path.substring(test.length()));
                                    }
                                }
                            }

                            // domain
                            String domain = cookie.getDomain();
                            // convert .domain to domain
                            if (domain != null && domain.startsWith(".")) {
                                domain = domain.substring(1);
                            }
                            if (domain != null) {
                                String localDomain = ctx.getHostHeader();
                                int port = portColon(localDomain);
                                if (port >= 0) {
                                    localDomain = localDomain.substring(0, port);
                                }

                                String originalDomain = ctx.getTargetLocation().getHost();

                                if (originalDomain != null) {
                                    if (originalDomain.endsWith("." + domain)) {
                                        if (!localDomain.endsWith("." + domain)) {
                                            cookie.setDomain(localDomain);
                                        }
                                    } else if (originalDomain.equals(domain)) {
                                        cookie.setDomain(localDomain);
                                    }
                                }
                            }

                            fields.addField("Set-Cookie", SetCookie.format(cookie));
                        }
                    }
                }
            }
        }
    }

    /**
     * Rewrites one URL-valued header only when it points into the target. The scheme and host must
     * agree or be missing on one side, the path must start with the target path, and a non-blank
     * target query must occur inside the raw query. A value that is not a valid URI, or that does
     * not match, is left unchanged.
     */
    private static void rewriteHeader(RewriteContext ctx, Fields fields, String field) {
        final String value = fields.get(field);
        if (value != null) {
            try {
                final URI orig = new URI(value);

                final Location tLoc = ctx.getTargetLocation();
                String query = null;
                if (tLoc.getQuery() != null && !tLoc.getQuery().trim().isEmpty()) {
                    query = tLoc.getQuery().trim();
                }

                if ((orig.getScheme() == null || tLoc.getProtocol() == null || orig.getScheme().equalsIgnoreCase(tLoc.getProtocol())) &&
                        (orig.getHost() == null || tLoc.getHost() == null || orig.getHost().equals(tLoc.getHost())) &&
                        (tLoc.getPath() == null || orig.getPath().startsWith(tLoc.getPath())) &&
                        (query == null || (orig.getRawQuery() != null && orig.getRawQuery().contains(query)))) {
                    // A relative URL stays without a scheme. When the target sets no protocol the
                    // URL keeps its own scheme; otherwise the context's scheme is used.
                    final String protocol;
                    if (orig.getScheme() == null) {
                        protocol = null;
                    } else if (tLoc.getProtocol() == null) {
                        protocol = orig.getScheme();
                    } else {
                        protocol = ctx.getScheme();
                    }

                    // When the target names a host and port, they come from the client's Host
                    // header: "proxy:8080" gives host proxy and port 8080. A header with no port
                    // gives -1, so the URI leaves the port out. A URL with no host keeps none.
                    final String host;
                    final int port;
                    if (orig.getHost() == null) {
                        host = null;
                        port = -1;
                    } else {
                        final String hostHeader = ctx.getHostHeader();
                        final int colon = portColon(hostHeader);
                        if (tLoc.getHost() == null) {
                            host = orig.getHost();
                        } else if (colon < 0) {
                            host = hostHeader;
                        } else {
                            host = hostHeader.substring(0, colon);
                        }

                        if (tLoc.getPort() == null) {
                            port = orig.getPort();
                        } else if (colon < 0) {
                            port = -1;
                        } else {
                            port = Integer.parseInt(hostHeader.substring(colon + 1));
                        }
                    }

                    // The part of the URL path after the target path is added to the local path
                    // resolved from the source location, so with target path "/" the URL path
                    // "/a/b" adds "a/b".
                    final String path;
                    if (tLoc.getPath() == null) {
                        path = orig.getPath();
                    } else {
                        final Location sLoc = ctx.getSourceLocation();
                        final String localHost = HostMatcher.getHostAndPort(sLoc);
                        path = HostMatcher.resolvePath(sLoc, localHost, ctx.getPath()) + orig.getPath().substring(tLoc.getPath().length());
                    }

                    // When the source location has a query, the context query is merged in. It
                    // replaces the target query text, or goes in front of the URL's own query
                    // joined by '&'. Without a source query, the target query is dropped: the
                    // whole query when they are equal, otherwise just those parameters.
                    final String outQuery;
                    if (ctx.getSourceLocation().getQuery() != null) {
                        if (orig.getRawQuery() == null) {
                            outQuery = ctx.getQuery();
                        } else if (query == null) {
                            if (ctx.getQuery() == null) {
                                outQuery = orig.getRawQuery();
                            } else {
                                outQuery = ctx.getQuery() + "&" + orig.getRawQuery();
                            }
                        } else if (orig.getRawQuery().equals(query)) {
                            outQuery = ctx.getQuery();
                        } else {
                            if (ctx.getQuery() != null) {
                                outQuery = orig.getRawQuery().replace(query, ctx.getQuery());
                            } else {
                                outQuery = removeParam(orig.getRawQuery(), query);
                            }
                        }
                    } else {
                        if (orig.getRawQuery() == null) {
                            outQuery = null;
                        } else if (query == null) {
                            outQuery = orig.getRawQuery();
                        } else if (orig.getRawQuery().equals(query)) {
                            // remove the query, it's no longer necessary
                            outQuery = null;
                        } else {
                            outQuery = removeParam(orig.getRawQuery(), query);
                        }
                    }

                    final URI newUrl = new URI(protocol, null, host, port, path, null, null);

                    // Removes every value before adding, so the header ends with one value. The
                    // query is added as it stands, with its escapes kept.
                    fields.removeField(field);
                    fields.addField(field, outQuery == null ? newUrl.toString() : newUrl + "?" + outQuery);
                }
            } catch (URISyntaxException e) {
            }
        }
    }

    /**
     * The colon before the port in a Host header, or -1; an IPv6 address's colons stand inside its
     * brackets.
     */
    private static int portColon(String hostHeader) {
        // "[::1]:8080" gives 5, because that colon comes after the ']' at 4. "[::1]" and "host"
        // both give -1.
        final int colon = hostHeader.lastIndexOf(':');
        return colon > hostHeader.lastIndexOf(']') ? colon : -1;
    }

    /**
     * Removes p wherever it stands as whole parameters. Removing "t=2" from "a=1&t=2" gives "a=1".
     */
    private static String removeParam(String originalQuery, String paramToRemove) {
        // Wrapping the query in '&' lets parameters at either end match like inner ones. The loop
        // is needed because one replace pass skips a copy that shares its '&' with the copy just
        // removed. "&t=2&t=2&" becomes "&t=2&" and then "&", and Math.max keeps the final cut from
        // going below 1, so the result is "".
        originalQuery = "&" + originalQuery + "&";
        while (originalQuery.contains("&" + paramToRemove + "&")) {
            originalQuery = originalQuery.replace("&" + paramToRemove + "&", "&");
        }
        originalQuery = originalQuery.substring(1, Math.max(1, originalQuery.length() - 1));
        return originalQuery;
    }

    /**
     * "/app/x" gives "/app", a path whose only slash is the first character gives "/", and a
     * string with no slash gives "".
     */
    private static String parentPath(final String url) {
        final int lastSlash = url.lastIndexOf('/');
        if (lastSlash > 0) {
            return url.substring(0, lastSlash);
        } else if (lastSlash == 0) {
            return "/";
        } else {
            return "";
        }
    }
}
