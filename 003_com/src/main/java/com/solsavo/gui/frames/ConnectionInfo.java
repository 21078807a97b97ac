/*
 * Holds the per-connection record: its connection, peer address, creation and termination times,
 * links to parent and next records, and counters. Most mutable fields are volatile, so other
 * threads read them without locking.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * State kept for a single Connection
 * 
 */
class ConnectionInfo
{
   public final Connection connection;
   public final List<RemoteEndpoint> entries = new LinkedList<RemoteEndpoint>();
   public final InetSocketAddress remoteAddress;
   /**
    * The only mutable field that is not volatile, so it should be changed only on the thread that
    * reads it.
    */
   public int index;
   public final Date createdAt;
   public volatile Date terminatedAt;
   public volatile ConnectionInfo parent;
   public volatile ConnectionInfo next;
   public volatile boolean open = true;
   public volatile int activeCount = 0;
   public volatile int retryCount = 0;
   
   ConnectionInfo(Connection connection, int index)
   {
      this.connection = connection;
      // The peer address is copied once at construction, so connection.getPeer() must be non-null
      // here.
      this.remoteAddress = new InetSocketAddress(connection.getPeer().getRemoteAddress(), connection.getPeer().getRemotePort());
      this.index = index;
      this.createdAt = new Date();
   }
};
