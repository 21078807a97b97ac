/*
 * Holds one table row's state for a proxied connection. The client address and start time are
 * fixed at creation. Volatile fields hold the activity flag, end time, linked parent and child
 * entries and transaction counts, which other threads may update.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class ConnectionEntry {
	public final InetSocketAddress clientAddress;
	public final Date startTime;
	public final Connection connection;
	public final List<HostKey> routes = new LinkedList<HostKey>();

	public volatile boolean active = true;
	public volatile Date endTime;
	public volatile ConnectionEntry parent;
	public volatile ConnectionEntry child;

	public volatile int activeTransactions = 0;
	public volatile int transactionCount = 0;
	public int index;

	ConnectionEntry(Connection conn, int index) {
		this.connection = conn;
		this.clientAddress = new InetSocketAddress(conn.getPeer().getRemoteAddress(),
				conn.getPeer().getRemotePort());
		this.index = index;
		// The start time is taken when the entry is constructed.
		this.startTime = new Date();
	}
}
