/*
 * Static helpers for HTTP rules: only POST and PUT count as body methods; http and ws default to
 * port 80, https and wss to 443. Other schemes throw from getDefaultPort but give false from
 * isDefaultPort. Scheme checks ignore case, except isSecureProtocol, which matches only lowercase.
 */
package com.xk72.proxy.http;

public final class HttpUtils {
	
	public static boolean isBodyMethod(String method) {
		return "POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method);
	}
	
	public static int getDefaultPort(String protocol) throws HttpUtils$UnsupportedProtocolException {
		if ("http".equalsIgnoreCase(protocol) || "ws".equalsIgnoreCase(protocol)) {
			return 80;
		} else if ("https".equalsIgnoreCase(protocol) || "wss".equalsIgnoreCase(protocol)) {
			return 443;
		}
		throw new HttpUtils$UnsupportedProtocolException(protocol);
	}
	
	public static boolean isDefaultPort(int port, String protocol) {
		try {
			return port == getDefaultPort(protocol);
		} catch (HttpUtils$UnsupportedProtocolException e) {
			return false;
		}
	}
	
	public static boolean isSecureProtocol(String protocol) {
		return "https".equals(protocol) || "wss".equals(protocol);
	}
	
}
