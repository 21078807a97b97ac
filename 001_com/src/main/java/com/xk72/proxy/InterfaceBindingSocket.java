/*
 * Opens an outbound TCP connection to a given address and port, falling back to binding a chosen
 * local source address when the first attempt fails. It relies on ResettableSocket.reset to reuse
 * this same Socket object across attempts. One remembered bind address is shared by all instances
 * through a static volatile field and tried before any interface scan.
 */
package com.xk72.proxy;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * A socket that, when an IPv6 connection fails with no route to host, retries bound to each
 * global local IPv6 address in turn and remembers the one that worked.
 */
public class InterfaceBindingSocket extends ResettableSocket {
    /**
     * Written only after a bound connect succeeds; read once into a local so a concurrent write
     * cannot change it mid-attempt.
     */
    private static volatile InetAddress cachedBindAddress = null;

    public InterfaceBindingSocket(InetAddress addr, int port) throws IOException {
        super();

        InetSocketAddress inetSocketAddress = new InetSocketAddress(addr, port);
        try {
            connectWithTimeout(inetSocketAddress);
        } catch (ConnectException e) {
            // The fallback runs only for this exact message, an IPv6 target that is not loopback,
            // link-local, multicast or wildcard, and when reset is available; any other
            // ConnectException goes straight to the rethrow below.
            if ("No route to host".equals(e.getMessage()) && isUsableAddress(inetSocketAddress.getAddress()) && isResetSupported()) {
                InetAddress bindAddress;

                if ((bindAddress = cachedBindAddress) != null) {
                    try {
                        reset();
                        // Port 0 lets the OS pick an ephemeral local port; only the source address
                        // is fixed.
                        bind(new InetSocketAddress(bindAddress, 0));
                        connectWithTimeout(inetSocketAddress);
                        // If this attempt fails, the cached address is left as it is and the full
                        // interface scan follows.
                        return;
                    } catch (IOException ignored) {
                    }
                }

                List<InetAddress> addresses = new LinkedList<InetAddress>();
                Enumeration networkInterfacesEnum = NetworkInterface.getNetworkInterfaces();
                while (networkInterfacesEnum.hasMoreElements()) {
                    NetworkInterface networkInterface = (NetworkInterface) networkInterfacesEnum.nextElement();
                    Enumeration addressesEnum = networkInterface.getInetAddresses();
                    while (addressesEnum.hasMoreElements()) {
                        InetAddress inetAddress = (InetAddress) addressesEnum.nextElement();
                        if (isUsableAddress(inetAddress)) {
                            addresses.add(inetAddress);
                        }
                    }
                }

                // Tried in enumeration order; the first address that connects wins and becomes the
                // cached one. An empty list falls through to the rethrow.
                for (InetAddress inetAddress : addresses) {
                    try {
                        reset();
                        bind(new InetSocketAddress(inetAddress, 0));
                        connectWithTimeout(inetSocketAddress);
                        cachedBindAddress = inetAddress;
                        return;
                    } catch (IOException ignored) {
                    }
                }
            }

            // Rethrows the first exception, not any from the fallback attempts, so callers see the
            // original failure.
            throw e;
        }
    }

    private static boolean isUsableAddress(InetAddress address) {
        // A 16-byte raw address means IPv6; IPv4 addresses are 4 bytes, so they are never used for
        // binding.
        return !address.isAnyLocalAddress() && !address.isLinkLocalAddress() && !address.isLoopbackAddress() && !address.isMulticastAddress() && address.getAddress().length == 16;
    }

    private void connectWithTimeout(InetSocketAddress address) throws IOException {
        // 300000 ms is a five-minute connect timeout; Nagle's algorithm is turned off only after a
        // connect succeeds.
        connect(address, 300000);
        setTcpNoDelay(true);
    }
}
