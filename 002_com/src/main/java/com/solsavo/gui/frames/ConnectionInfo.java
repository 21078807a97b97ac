/*
 * Holds one table row's data for a connection. The client address, index and start time are fixed
 * when the row is created. The end time, parent and child links, active flag and counters are
 * volatile, so writes from one thread are seen by others.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class ConnectionInfo {
   public final Connection connection;
   public final InetSocketAddress remoteAddress;
   public int index;
   public final List<ProxyTarget> routes = new LinkedList<>();
   public final Date startTime;
   public volatile Date endTime;
   public volatile ConnectionInfo parent;
   public volatile ConnectionInfo child;
   public volatile boolean active = true;
   public volatile int activeCount = 0;
   public volatile int blockedCount = 0;

   ConnectionInfo(final Connection connection, final int index) {
      this.connection = connection;
      // The connection and its client must be non-null; otherwise construction throws
      // NullPointerException.
      this.remoteAddress = new InetSocketAddress(connection.getClient().getAddress(), connection.getClient().getPort());
      this.index = index;
      this.startTime = new Date();
   }
}
