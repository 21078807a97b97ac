package com.xk72.proxy;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * A Socket that tries to connect to the given address, and - if that fails with "No route to host" -
 * retries the connection bound to each usable local IPv6 address, remembering the one that worked.
 */
public class FallbackBindSocket extends ResettableSocket {

   /**
    * Shared by all instances. It is volatile so every thread sees the last local address that
    * worked.
    */
   private static volatile InetAddress fallbackAddress = null;

   public FallbackBindSocket(InetAddress host, int port) throws IOException {
      InetSocketAddress socketAddress = new InetSocketAddress(host, port);
      try {
         connectWithTimeout(socketAddress);
         return;
      } catch (ConnectException e) {
         // Only a "No route to host" failure to a usable IPv6 target triggers the retries. Any
         // other failure is rethrown unchanged.
         if ("No route to host".equals(e.getMessage()) && isUsableAddress(socketAddress.getAddress())) {
            // binding to another local address is only possible if the socket can be reset
            if (isResetAvailable()) {
               // if we've found a good address in the past, use it preferentially
               InetAddress cachedAddress = fallbackAddress;
               // The cached address is tried first. If it fails, the full interface scan below
               // still runs.
               if (cachedAddress != null) {
                  try {
                     // The socket has already attempted a connect, so it must be reset before it
                     // can be bound again.
                     reset();
                     bind(new InetSocketAddress(cachedAddress, 0));
                     connectWithTimeout(socketAddress);
                     return;
                  } catch (IOException e2) {}
               }

               // collect the usable addresses of all interfaces
               LinkedList<InetAddress> addresses = new LinkedList<>();

               for (Enumeration enumeration = NetworkInterface.getNetworkInterfaces(); enumeration.hasMoreElements();) {
                  NetworkInterface iface = (NetworkInterface) enumeration.nextElement();
                  for (Enumeration adr = iface.getInetAddresses(); adr.hasMoreElements();) {
                     InetAddress address = (InetAddress) adr.nextElement();
                     if (isUsableAddress(address)) {
                        addresses.add(address);
                     }
                  }
               }

               for (InetAddress address : addresses) {
                  try {
                     reset();
                     bind(new InetSocketAddress(address, 0));
                     connectWithTimeout(socketAddress);
                     // Only a successful connect updates the cache.
                     fallbackAddress = address;
                     return;
                  } catch (IOException e1) {}
               }
            }
         }
         // When every fallback fails, the caller gets the original exception, not the last
         // retry's.
         throw e;
      }
   }

   private static boolean isUsableAddress(InetAddress address) {
      // Requiring a 16-byte address limits candidates to IPv6.
      return !address.isAnyLocalAddress() && !address.isLinkLocalAddress() && !address.isLoopbackAddress() && !address.isMulticastAddress() && address.getAddress().length == 16;
   }

   private void connectWithTimeout(InetSocketAddress adr) throws IOException {
      // The timeout is 300000 ms, which is 5 minutes. TCP_NODELAY is set only after the connect
      // succeeds.
      connect(adr, 300000);
      setTcpNoDelay(true);
   }
}
