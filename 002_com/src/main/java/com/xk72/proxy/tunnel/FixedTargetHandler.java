/*
 * An SSL proxy handler whose requests always go to one configured target instead of the host the
 * client asked for. `buildRequestLine` gives a connection without a first line a synthetic CONNECT
 * line. It picks a host name from the configured host, a loopback address or the client's TLS
 * hello. `writeRequest` then rewrites each request path into an absolute URL on that host before
 * the base class writes it.
 */
package com.xk72.proxy.tunnel;

import com.xk72.proxy.ClientSession;
import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http.Protocol;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.server.ProxyContext;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.ssl.SSLProxyHandler;
import com.xk72.proxy.ssl.SSLSnooper;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FixedTargetHandler extends SSLProxyHandler {
	
	private final InetAddress targetAddress;
	private final String targetHost;
	private final int targetPort;

	public FixedTargetHandler(ProxyContext context, Route route, InetAddress targetAddress, String targetHost, int targetPort) {
		super(context, route);
		this.targetAddress = targetAddress;
		this.targetHost = targetHost;
		this.targetPort = targetPort;
	}

	@Override
	protected final String buildRequestLine(ProxyEvent event) {
		// Pins the event's remote endpoint to the fixed address before the base class builds the
		// line.
		if (targetAddress != null) {
			event.setRemoteAddress(targetAddress);
			event.setRemotePort(targetPort);
		}
		HttpFields header = (HttpFields) event.getRequestHeader();
		// Only a header with no first line gets a synthetic CONNECT; an existing first line passes
		// through unchanged.
		if (header.getFirstLine() == null) {
			String targetHost;
			if (this.targetHost != null) {
				targetHost = this.targetHost;
			} else if (targetAddress.isLoopbackAddress()) {
				targetHost = "localhost";
			} else {
				// Last resort: peek at the client's TLS hello for a server name, which returns
				// null when none is found.
				targetHost = extractSniHost(event.getConnection().getClient());
			}
			if (targetHost != null) {
				header.setConnect(targetHost, targetPort, "HTTP/1.0");
			} else {
				// With no name available, the address's host name is used and the attribute marks
				// it as raw.
				header.setConnect(targetAddress.getHostName(), targetPort, "HTTP/1.0");
				event.setAttribute("HttpProxyHandler.HOST_NAME_IS_RAW", Boolean.TRUE);
			}
		}
		return super.buildRequestLine(event);
	}

    private static String extractSniHost(ClientSession clientSession) {
        /* Peek at the SSL client hello packet to extract the SNI host name (from the SSL server name extension). */
        try {
            // The server name extension has type 0; its data is a two-byte list length followed by
            // entries of one type byte, a two-byte name length and the name bytes.
            for (SSLExtension extension : SSLSnooper.readClientHello(clientSession.getInput()).getExtensions()) {
                if (extension.getType() == 0) {
                    byte[] serverNameList = extension.getData();
                    if (serverNameList.length > 0) {
                        int pos = 0;
                        // Example: with leading bytes 0x00 0x0E, `listLength` is 14 and `endPos`
                        // is 16. An entry of type 0 with length bytes 0x00 0x0B then yields the
                        // 11-byte name at positions 5 to 15.
                        final int listLength = ((serverNameList[pos++] & 0xFF) << 8)
                                + (serverNameList[pos++] & 0xFF);
                        final int endPos = pos + listLength;
                        while (pos < endPos) {
                            final int type = serverNameList[pos++];
                            final int nameLength = ((serverNameList[pos++] & 0xFF) << 8)
                                    + (serverNameList[pos++] & 0xFF);
                            if (type == 0) {
                                // name type 0 is a host name
                                return new String(serverNameList, pos, nameLength, StandardCharsets.US_ASCII);
                            }
                            // Entries of other types are skipped by their declared length.
                            pos += nameLength;
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
        // Any parse failure, such as a list shorter than its declared length, is swallowed above
        // and also ends here with null.
        return null;
    }

    @Override
	protected final void writeRequest(ProxyEvent context, String path) throws ProxyException {
		final String protocol, file;
		// Origin-form paths are treated as plain http; absolute URLs keep their own scheme, and
		// only their file part is reused.
		if (path.startsWith("/")) {
			protocol = "http";
			file = path;
		} else {
			try {
				final URL url = UrlUtil.parse(path);
				protocol = url.getProtocol();
				file = url.getFile();
			} catch (MalformedURLException e) {
				throw new IllegalStateException("Fully qualified URLs should always parse");
			}
		}
		path = file;
		final String host;
		if (targetHost != null) {
			// Example: `targetHost` "host.test" with port 8080 over http gives "host.test:8080".
			// Port 80 or -1 gives just "host.test".
			if (targetPort == -1 || HttpUtils.isDefaultPort(targetPort, protocol)) {
				host = targetHost;
			} else {
				host = targetHost + ':' + targetPort;
			}
		} else {
			String header;
			// Without a configured host, the client's Host header wins, and the target address is
			// used only when that header is absent.
			if ((header = context.getRequestHeader().getHost()) != null) {
				host = header;
			} else {
				host = this.targetAddress.getHostName() + (targetPort != -1 ? ":" + targetPort : "");
			}
		}
		// The scheme is replaced by the protocol resolved from the request header when it names a
		// known protocol; an unknown scheme is kept as is.
		super.writeRequest(context,
				Protocol.fromScheme(protocol).map(p -> resolveProtocol(p, context.getRequestHeader()).protocol()).orElse(protocol)
				+ "://" + host + path
		);
	}

}
