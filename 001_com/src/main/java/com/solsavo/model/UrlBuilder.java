package com.solsavo.model;

import com.xk72.proxy.http.HttpUtils;

final class UrlBuilder {

	public static String getUrl(TransactionRecord ycx) {
		return buildUrl(ycx.getProtocol(), ycx.getHost(), ycx.getPort(), ycx.getFile());
	}

    public static String buildUrl(String protocol, String host, int configuredPort, String file) {
        int port;
        // A negative configured port means the protocol default; for an unsupported protocol the
        // negative value is kept and written as it is.
        if (configuredPort >= 0) {
            port = configuredPort;
        } else {
            try {
                port = HttpUtils.defaultPort(protocol);
            } catch (HttpUtils.UnsupportedProtocolException e) {
                port = configuredPort;
            }
        }

        int portLength = port == 80 ? 2 : (port == 443 ? 3 : 5);
        // A null or empty path becomes "/", so port 8080 with no path ends in ":8080/"; portLength
        // only sets the starting size of the buffer.
        if (file == null || file.isEmpty()) {
            file = "/";
        }
        int length = protocol.length() + host.length() + portLength + file.length() + 4;
        StringBuffer sb = new StringBuffer(length);

        sb.append(protocol);
        sb.append("://");
        sb.append(host);
        sb.append(":");
        sb.append(port);
        sb.append(file);
        return sb.toString();
    }

}
