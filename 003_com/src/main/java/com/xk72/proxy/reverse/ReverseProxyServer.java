/*
 * Runs a reverse proxy that forwards one listening port to a fixed target host and port, with
 * Lombok accessors for its settings. Each connection gets a ReverseConnection. A
 * RewriteContextFactory listener rewrites responses when rewriteEnabled is set.
 */
package com.xk72.proxy.reverse;

import com.xk72.proxy.server.ServerContext;

import java.io.IOException;
import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReverseProxyServer extends com.xk72.proxy.ssl.intercept.SslInterceptor {
    private String targetHost;
    private int targetPort = -1;
    private boolean rewriteEnabled;
    private boolean preserveHost;

    /**
     * Each argument is listenPort:host:targetPort, such as "8080:backend:80", and starts its own
     * server. Any other token count throws, including an IPv6 host, whose colons add tokens.
     */
    public static void main(String[] args) throws IOException {
        for (String access : args) {
            final StringTokenizer st = new StringTokenizer(access, ":");
            if (st.countTokens() != 3) {
                throw new IllegalArgumentException(access);
            }

            final int listenPort = Integer.parseInt(st.nextToken());
            final String server = st.nextToken();
            final int targetPort = Integer.parseInt(st.nextToken());

            final ReverseProxyServer httpd = new ReverseProxyServer();
            httpd.targetHost = server;
            httpd.targetPort = targetPort;
            httpd.listen(listenPort);

            System.out.println("Started reverse proxy from " + listenPort + " to " + server + ":" + targetPort);
        }
    }

    public ReverseProxyServer() {
        super();
        setVerbose(true);
        addListener(new RewriteContextFactory(this));
    }

    @Override
    protected final ServerContext createContext() {
        return new ReverseConnection(this);
    }
}
