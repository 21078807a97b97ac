/*
 * Opens a TCP connection to the given address and port. When that connect fails with "No route to
 * host", the target passes isUsableAddress and isLocalBindRetryEnabled allows it, the constructor
 * retries from specific local source addresses. It first tries the address remembered in the
 * static fallbackAddress, then each usable local interface address in turn, and remembers the
 * first one that succeeds. If no retry succeeds, the original exception is rethrown.
 */
package com.xk72.proxy;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.LinkedList;

public class RoutableSocket extends ProxySocket {
    /**
     * Shared by all instances and volatile, so an address stored by one connecting thread is seen
     * by others; it stays null until a retry from the interface list succeeds.
     */
    private static volatile InetAddress fallbackAddress = null;

    public RoutableSocket(InetAddress address, int port) throws IOException {
        InetSocketAddress socketAddress = new InetSocketAddress(address, port);

        try {
            connectTcp(socketAddress);
        }
        catch (ConnectException ex) {
            // Only this exact message text starts a retry; any other ConnectException goes
            // straight to the rethrow below.
            if ("No route to host".equals(ex.getMessage()) && isUsableAddress(socketAddress.getAddress()) && isLocalBindRetryEnabled()) {
                //
                // attempt connection with last successful address
                //
                InetAddress lastUsed = fallbackAddress;
                if (lastUsed != null) {
                    try {
                        resetSocket();
                        // Port 0 fixes only the local source address and lets the system choose
                        // the local port; if this attempt fails, control falls through to the full
                        // interface scan.
                        bind(new InetSocketAddress(lastUsed, 0));

                        connectTcp(socketAddress);

                        return;
                    }
                    catch (IOException ignored) {
                    }
                }

                //
                // retry connection with different local address
                //
                LinkedList<InetAddress> addresses = new LinkedList<InetAddress>();

                // Every usable local address is gathered before any is tried, so attempts follow
                // the platform's interface and address enumeration order.
                Enumeration en1 = NetworkInterface.getNetworkInterfaces();
                while (en1.hasMoreElements()) {
                    NetworkInterface networkInterface = (NetworkInterface) en1.nextElement();

                    Enumeration<InetAddress> en2 = networkInterface.getInetAddresses();
                    while (en2.hasMoreElements()) {
                        InetAddress address2 = en2.nextElement();

                        if (isUsableAddress(address2)) {
                            addresses.add(address2);
                        }
                    }
                }

                for (InetAddress address2 : addresses) {
                    try {
                        resetSocket();
                        bind(new InetSocketAddress(address2, 0));

                        connectTcp(socketAddress);

                        // Only a success from this list updates the remembered address; a success
                        // on the remembered address leaves it as it is.
                        fallbackAddress = address2;

                        return;
                    }
                    catch (IOException ignored) {
                    }
                }
            }

            // The caller gets the first connect failure, not the error from the last retry.
            throw ex;
        }
    }

    private static boolean isUsableAddress(InetAddress address) {
        // A 16-byte raw address is IPv6, so IPv4 addresses never qualify, and wildcard,
        // link-local, loopback and multicast addresses are excluded as well.
        return !address.isAnyLocalAddress() && !address.isLinkLocalAddress() && !address.isLoopbackAddress() && !address.isMulticastAddress() && address.getAddress().length == 16;
    }

    private void connectTcp(InetSocketAddress address) throws IOException {
        // The timeout is in milliseconds, so each attempt waits up to five minutes; Nagle's
        // algorithm is then turned off so small writes go out without delay.
        connect(address, 300000);
        setTcpNoDelay(true);
    }
}
