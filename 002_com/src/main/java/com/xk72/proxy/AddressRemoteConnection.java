/*
 * A socket-backed channel tied to one remote address and port, which it uses to decide whether it
 * can serve an event; it counts as connected while a socket is held.
 */
package com.xk72.proxy;

import java.net.InetAddress;

import lombok.Getter;

public abstract class AddressRemoteConnection extends SocketRemoteConnection {

  @Getter
  protected InetAddress remoteAddress;
  protected int remotePort;

  @Override
  public final boolean isConnected() {
    return socket != null;
  }

  public void closeOnEvent(ProxyEvent event) {
    disconnect();
    onEvent(event);
  }

  @Override
  public boolean rejectsEvent(ProxyEvent event) {
    // Accepts an event only when both address (null matching null) and port equal this
    // connection's, so Connection.routeEvent moves on to another handler otherwise.
    if (equalsNullSafe(event.getRemoteAddress(), this.remoteAddress) && event.getRemotePort() == this.remotePort) {
      return false;
    }
    return true;
  }

  protected static boolean equalsNullSafe(Object a, Object b) {
    if (a == null && b == null) {
      return true;
    }
    if (a != null && b != null) {
      return a.equals(b);
    }
    return false;
  }

}
