/*
 * Compares a proxy event's remote address and port with the stored pair, and handles an event by
 * closing this connection before processing it.
 */
package com.xk72.proxy;

import java.net.InetAddress;

public abstract class AddressPortFilter extends SocketRemoteConnection {

   protected InetAddress remoteAddress;
   protected int remotePort;

   public void handleEvent(ProxyEvent event) {
      // close the connection
      close();
      // process the event normally
      process(event);
   }

   @Override
   public final boolean isActive() {
      return socket != null;
   }

   @Override
   public boolean matches(ProxyEvent event) {
      // True when either the address or the port differs; a null stored address equals only a null
      // event address, through safeEquals.
      return !(safeEquals(event.getRemoteAddress(), remoteAddress) && event.getRemotePort() == remotePort);
   }

   protected static boolean safeEquals(Object o1, Object o2) {
      if (o1 == null && o2 == null) {
         return true;
      } else if (o1 == null || o2 == null) {
         return false;
      } else {
         return o1.equals(o2);
      }
   }

   public final InetAddress getRemoteAddress() {
      return remoteAddress;
   }
}
