/*
 * Detects whether an upstream proxy offered the Basic scheme and adds Basic credentials for a
 * connection's route. hasBasicChallenge scans the Proxy-Authenticate values of a response, and
 * addBasicAuthorization looks up the route by connection name in the registry and appends a
 * Proxy-Authorization field only when that route requires authentication.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ConnectionRegistry;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ExternalProxyConfiguration;

import java.util.Base64;

public final class BasicProxyAuth implements ProxyAuthScheme {
    public static boolean hasBasicChallenge(Fields headers) {
        String[] proxyAuthenticateHeaders = headers.getFieldValues("Proxy-Authenticate");
        if (proxyAuthenticateHeaders == null) {
            return false;
        }
        for (String proxyAuthenticateHeader : proxyAuthenticateHeaders) {
            // The prefix test ignores case, so "basic realm=x" and "BASIC" both count, and one
            // matching value among several is enough.
            if (proxyAuthenticateHeader.toUpperCase().startsWith("Basic".toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    public static void addBasicAuthorization(ConnectionRegistry registry, String connectionName, Fields fields) {
        ExternalProxyConfiguration route = registry.findRoute(connectionName);
        if (route.isRequiresAuthentication()) {
            String username = route.getUsername();
            String password = route.getPassword();
            String str = username + ":" + password;
            // The credentials are joined as username:password, turned into bytes in the platform
            // default charset and Base64-encoded; for username "u" and password "p" the value is
            // "Basic dTpw".
            fields.addField("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(str.getBytes()));
        }
    }
}
