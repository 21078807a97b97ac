/*
 * Table model for a live list of proxy connections, with one row per top-level connection and the
 * newest row first. Entries live in two structures: an ArrayList in insertion order, which rows
 * map onto in reverse, and a doubly linked list of the entries still open, used to find the entry
 * for a connection or for its parent. add links and appends a new entry; remove unlinks it and
 * marks it complete but keeps its row. trim later deletes rows closed for over five minutes and
 * reindexes the rest. The event methods change per-entry counters and fire row updates.
 */
package com.solsavo.gui.frames;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.gui.lib.table.ColumnNamesTableModel;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class ActiveConnectionsFrame$ActiveTableModel extends AbstractTableModel implements ColumnNamesTableModel, SizedTableModel {

	/**
	 * Every entry added and not yet trimmed, oldest first; each entry's index must equal its
	 * position here, which trim checks.
	 */
	private final ArrayList<ConnectionInfo> connections = new ArrayList<>();

	/**
	 * Head and tail of the linked list of open entries, joined through parent and next; add
	 * appends at the tail.
	 */
	private ConnectionInfo head;

	private ConnectionInfo tail;

	ActiveConnectionsFrame$ActiveTableModel() {
		super();
	}

	@Override
	public int[] getInitialPositions() {
		return new int[]{0, 2, -1, -1, -1, 3, 4, 5, 6, 7, -1, 8, 1};
	}

	@Override
	public String getColumnFullName(int col) {
		return getColumnName(col);
	}

	@Override
	public Class<?> getColumnClass(int col) {
		// Duration, Date and Integer classes let the row sorter compare these columns as values,
		// since all three are Comparable.
		switch (col) {
			case 11:
				return Duration.class;
			case 9:
			case 10:
				return Date.class;
			case 6:
			case 7:
			case 8:
				return Integer.class;
			default:
				return super.getColumnClass(col);
		}
	}

	@Override
	public int getRowCount() {
		return connections.size();
	}

	@Override
	public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Status";
            case 1:
                return "Type";
            case 2:
                return "Client Process";
            case 3:
                return "TLS";
            case 4:
                return "Connected From";
            case 5:
                return "Connected To";
            case 6:
                return "Connections";
            case 7:
                return "Transactions";
            case 8:
                return "Active";
            case 9:
                return "Start";
            case 10:
                return "End";
            case 11:
                return "Duration";
            case 12:
                return "Proxy";
            default:
                return null;
        }
	}

	@Override
	public int getColumnCount() {
		return 13;
	}

	@Override
	public Object getValueAt(int rowIndex, int colIndex) {
        final int size = connections.size();
        if (rowIndex < size) {
            // Rows are reversed, so row 0 is the last entry added; with 5 entries, row 0 reads
            // index 4 and row 4 reads index 0.
            final ConnectionInfo entry = connections.get(size - (1 + rowIndex));
            final Connection connection = entry.connection;
            switch (colIndex) {
                // Column -1 is not a display column; it returns the Connection object itself.
                case -1:
                    return connection;

                case 0:
                    // An open entry with no remote endpoint recorded yet shows Connecting.
                    if (entry.open) {
                        if (entry.entries.isEmpty()) {
                            return "Connecting";
                        }
                        return "Active";
                    }
                    return "Complete";

                case 1: {
                    final Connection.Type type = connection.getType();
                    if (type == null) {
                        return null;
                    } else {
                        return type.getDisplayName(connection);
                    }
                }

                case 2:
                    return connection.getName();

                case 3:
                    return connection.getDescription();

                case 4:
                    return entry.remoteAddress;

                case 5: {
                    final List<RemoteEndpoint> entries = entry.entries;
                    if (entries.isEmpty()) {
                        return null;
                    } else if (entries.size() == 1) {
                        return entries.get(0);
                    } else {
                        // Lists at most 100 endpoints, one per line; with 130 endpoints it prints
                        // the first 100 and then " and 30 more...".
                        final StringBuilder sb = new StringBuilder();
                        final Iterator<RemoteEndpoint> iterator = entries.iterator();
                        sb.append(iterator.next().toString());
                        for (int count = 1; iterator.hasNext() && count++ < 100; ) {
                            sb.append("\n").append(iterator.next());
                        }
                        if (entries.size() > 100) {
                            sb.append(" and ").append(entries.size() - 100).append(" more...");
                        }
                        return sb.toString();
                    }
                }

                case 6: // connections
                    return entry.entries.size();

                case 7: // transactions
                    return entry.activeCount;

                case 8: // active
                    return entry.retryCount;

                case 9:
                    return entry.createdAt;

                case 10:
                    return entry.terminatedAt;

                case 11: { // duration
                    final Date terminatedAt = entry.terminatedAt;
                    if (terminatedAt == null) {
                        // A row that is still open measures up to the current time, so its value
                        // grows each time the row is read.
                        return Duration.ofMillis(System.currentTimeMillis() - entry.createdAt.getTime());
                    } else {
                        return Duration.ofMillis(terminatedAt.getTime() - entry.createdAt.getTime());
                    }
                }

                case 12:
                    return connection.getRoute().getDisplayName(connection);
            }
        }
        return null;
	}

	/**
	 * Resolves a child connection to its parent's entry, so events from children update the
	 * top-level row. Only linked, still-open entries can be found; a closed one yields null.
	 */
	private synchronized ConnectionInfo findEntry(Connection connection) {
		final Connection owner = (connection.getParent() == null) ? connection : connection.getParent();
		for (ConnectionInfo entry = head; entry != null; entry = entry.next) {
			if ((entry.connection).equals(owner)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Matches the exact connection, not its parent, and fixes the neighbours: removing the head
	 * moves head forward, and removing the tail moves tail back.
	 */
	private synchronized ConnectionInfo unlinkEntry(Connection connection) {
		for (ConnectionInfo entry = head; entry != null; entry = entry.next) {
			if ((entry.connection).equals(connection)) {

				/* parent pointers */if (entry.parent == null) {
					head = entry.next;
				} else {
					entry.parent.next = entry.next;
				}
				if (entry.next == null) {
					tail = entry.parent;
				} else {
					entry.next.parent = entry.parent;
				}
				// The detached entry keeps no links to its old neighbours.
				entry.next = entry.parent = null;

				return entry;
			}
		}
		return null;
	}

	public synchronized void add(Connection connection) {
		// Nothing is added when the connection's own entry or its parent's entry is already open,
		// so child connections never get rows of their own.
		if (findEntry(connection) == null) {

			/* new connection */
			final ConnectionInfo ci = new ConnectionInfo(connection, connections.size());

			/* link up end */
			if (tail == null) {
				// An empty list has no tail, so the new entry becomes both head and tail.
				tail = head = ci;
			} else {
				ci.parent = tail;
				tail = tail.next = ci;
			}
			// The entry was built with the current size as its index, which matches its position
			// after this append; newest rows show first, so the insert is reported as row 0.
			connections.add(ci);

			/* notify gui */
			fireTableRowsInserted(0, 0);
		}
	}

	public synchronized void remove(Connection connection) {
		// Only top-level connections close a row; a child that closes leaves its parent's entry
		// untouched.
		if (connection.getParent() != null) {
			return;
		}
		final ConnectionInfo entry = unlinkEntry(connection);
		entry.terminatedAt = new Date();
		entry.open = false;

		/* notify gui */
		final int size = connections.size();
		// Converts the list index to a view row the same way getValueAt does; for example, size 5
		// and index 1 give row 3.
		final int rowOffset = size - (1 + entry.index);
		this.fireTableRowsUpdated(rowOffset, rowOffset); /* row status */
	}

	public synchronized void trim() {
		int deletions = 0;
		for (int index = 0; index < connections.size(); ++index) {
			final ConnectionInfo ci = connections.get(index);
			// Entries closed more than five minutes (300,000 ms) ago are deleted; later entries
			// have their index lowered by the number deleted so far.
			if (!ci.open && ci.terminatedAt.before(new Date(System.currentTimeMillis() - 1000 /* seconds */ * 60 /* minutes */ * 5))) {
				connections.remove(index);
				// The row is computed after the removal: with 5 entries, removing index 1 leaves
				// 4, so row 3 is reported, which is the row index 1 had before.
				final int row = connections.size() - index;
				fireTableRowsDeleted(row, row);
				// Steps back so the entry that moved into this slot is checked next.
				--index;
				deletions++;
			} else {
				ci.index -= deletions; /* time to reindex */
			}
		}

		// check consistency
		for (int i = 0; i < connections.size(); i++) {
			// Throws if the reindexing left any entry out of step with its position in the list.
			if (connections.get(i).index != i) {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Records each distinct endpoint the connection reached. Through an external proxy, the
	 * proxy's address and port are stored with its protocol instead of the target's.
	 */
	public void remoteConnection(Connection connection, ProxyEvent event) {
        final ConnectionInfo entry = findEntry(connection);

		final String proxyProtocol = event.getExternalProxyProtocol();
		final InetAddress address = (proxyProtocol == null) ? event.getRemoteAddress() : event.getProxyAddress();
		final int port = (proxyProtocol == null) ? event.getRemotePort() : event.getProxyPort();
		final RemoteEndpoint remote = new RemoteEndpoint(address, port, proxyProtocol);
		// Duplicates are detected by RemoteEndpoint.equals, which compares address, port and
		// protocol.
		if (!entry.entries.contains(remote)) {
			entry.entries.add(remote);
		}
	}

	public void transactionStarted(Connection connection) {
        final ConnectionInfo entry = findEntry(connection);
        // retryCount rises here and falls on completion or cancellation, so it counts transactions
        // in progress; activeCount falls only on cancellation.
        ++entry.retryCount;
        ++entry.activeCount;

		/* notify gui */
        final int rowOffset = connections.size() - (1 + entry.index);
		this.fireTableRowsUpdated(rowOffset, rowOffset);
	}

	public void transactionComplete(Connection connection) {
        final ConnectionInfo entry = findEntry(connection);
		// Completion lowers only retryCount, so finished transactions stay counted in activeCount.
		--entry.retryCount;

		/* notify gui */
		final int rowOffset = connections.size() - (1 + entry.index);
		this.fireTableRowsUpdated(rowOffset, rowOffset);
	}

	public void transactionCancelled(Connection connection) {
        final ConnectionInfo entry = findEntry(connection);
		// Cancellation undoes both increments made by transactionStarted.
		--entry.retryCount;
		--entry.activeCount;

		/* notify gui */
		final int rowOffset = connections.size() - (1 + entry.index);
		this.fireTableRowsUpdated(rowOffset, rowOffset);
	}

	@Override
	public Object referenceValue(int col) {
		// Returns a fixed sample value for each listed column, and null for the others.
		switch (col) {
			case 0:
				return "Connecting";
			case 1:
				return Connection.Type.WEBSOCKET.getDisplayName(null);
			case 12:
				return Connection.Route.SOCKS.getDisplayName(null);
			case 6:
				return 1000; /* connections */
			case 7:
				return 1000; /* transactions */
			case 8:
				return 1000; /* active */
			case 9:
				return new Date();
			case 11:
				return 99999; /* duration */
		}
		return null;
	}

	@Override
	public Integer preferredWidth(int col) {
		return null;
	}

	@Override
	public float growWeight(int col) {
		// Only column 5, Connected To, gets a non-zero weight.
		switch (col) {
			case 5:
				return 1.0F;
			default:
				return 0.0F;
		}
	}
}
