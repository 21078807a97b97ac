/*
 * Table model of proxy connections that keeps two views of the same ConnectionEntry objects. The
 * connections list holds every row in arrival order, live or ended, and each entry's index must
 * equal its position there. The doubly linked chain from head to tail holds only live entries, and
 * findEntry searches just that chain. Rows are shown newest first, so row r maps to list position
 * size - (r + 1). add links and appends an entry, remove unlinks it and marks it complete, the
 * transaction methods adjust counters, and trim later deletes ended rows and renumbers the
 * indices.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;
import com.solsavo.gui.lib.table.ColumnInfoTableModel;
import com.solsavo.gui.lib.table.SizedTableModel;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class ActiveTableModel extends AbstractTableModel implements SizedTableModel, ColumnInfoTableModel {
    /**
     * Grows through add and shrinks only in trim; remove leaves the entry here so the ended
     * connection stays visible.
     */
    private final ArrayList<ConnectionEntry> connections = new ArrayList();
    /**
     * Ends of the chain of live entries, linked through parent and child; both are null when no
     * connection is live.
     */
    private ConnectionEntry head;
    private ConnectionEntry tail;

    ActiveTableModel() {
    }

    @Override
    public int[] getInitialPositions() {
        // One value per column, 13 in all, matching getColumnCount.
        return new int[]{0, 2, -1, -1, -1, 3, 4, 5, 6, 7, -1, 8, 1};
    }

    @Override
    public String getColumnFullName(int column) {
        return this.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Counts, times and duration report their types so the row sorter compares them as numbers
        // and dates rather than text; the other columns fall back to the superclass.
        switch(column) {
            case 6 -> {
                return Integer.class;
            }
            case 7 -> {
                return Integer.class;
            }
            case 8 -> {
                return Integer.class;
            }
            case 9 -> {
                return Date.class;
            }
            case 10 -> {
                return Date.class;
            }
            case 11 -> {
                return Duration.class;
            }
            default -> {
                return super.getColumnClass(column);
            }
        }
    }

    @Override
    public int getRowCount() {
        return this.connections.size();
    }

    @Override
    public String getColumnName(int column) {
        switch(column) {
            case 0 -> {
                return "Status";
            }
            case 1 -> {
                return "Type";
            }
            case 2 -> {
                return "Client Process";
            }
            case 3 -> {
                return "TLS";
            }
            case 4 -> {
                return "Connected From";
            }
            case 5 -> {
                return "Connected To";
            }
            case 6 -> {
                return "Connections";
            }
            case 7 -> {
                return "Transactions";
            }
            case 8 -> {
                return "Active";
            }
            case 9 -> {
                return "Start";
            }
            case 10 -> {
                return "End";
            }
            case 11 -> {
                return "Duration";
            }
            case 12 -> {
                return "Proxy";
            }
            default -> {
                return null;
            }
        }
    }

    @Override
    public int getColumnCount() {
        return 13;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // With 5 entries, row 0 reads position 4 (the newest) and row 4 reads position 0; rows
        // past the end give null instead of failing.
        int size = this.connections.size();
        if (row >= size) {
            return null;
        } else {
            // rows are listed newest first
            ConnectionEntry entry = this.connections.get(size - (row + 1));
            Connection connection = entry.connection;
            switch(column) {
                // Column -1 is not a displayed column; it returns the Connection itself for
                // callers that need the object behind a row.
                case -1 -> {
                    return connection;
                }
                case 0 -> {
                    // A live entry with no route recorded yet reads Connecting; once
                    // remoteConnection adds a route it reads Active, and after remove it reads
                    // Complete.
                    if (entry.active) {
                        return entry.routes.isEmpty() ? "Connecting" : "Active";
                    } else {
                        return "Complete";
                    }
                }
                case 1 -> {
                    Connection.Type type;
                    return (type = connection.getType()) == null ? null : type.getDisplayName(connection);
                }
                case 2 -> {
                    return connection.getName();
                }
                case 3 -> {
                    return connection.getDescription();
                }
                case 4 -> {
                    return entry.clientAddress;
                }
                case 5 -> {
                    List routes;
                    if ((routes = entry.routes).isEmpty()) {
                        return null;
                    } else if (routes.size() == 1) {
                        return routes.get(0);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        Iterator iterator = routes.iterator();
                        builder.append(iterator.next().toString());
                        int count = 1;
                        // The first route is appended before the loop, and the loop adds at most
                        // 99 more, one per line; with 150 routes the cell shows 100 lines followed
                        // by " and 50 more...".
                        while(iterator.hasNext() && count++ < 100) {
                            builder.append("\n");
                            builder.append(iterator.next());
                        }

                        if (routes.size() > 100) {
                            builder.append(" and ");
                            builder.append(routes.size() - 100);
                            builder.append(" more...");
                        }

                        return builder.toString();
                    }
                }
                case 6 -> {
                    return entry.routes.size();
                }
                case 7 -> {
                    return entry.transactionCount;
                }
                case 8 -> {
                    return entry.activeTransactions;
                }
                case 9 -> {
                    return entry.startTime;
                }
                case 10 -> {
                    return entry.endTime;
                }
                case 11 -> {
                    Date endTime;
                    // Live entries have no endTime, so their duration runs up to the current time
                    // and grows each time the cell is read.
                    return (endTime = entry.endTime) == null ? Duration.ofMillis(System.currentTimeMillis() - entry.startTime.getTime()) : Duration.ofMillis(endTime.getTime() - entry.startTime.getTime());
                }
                case 12 -> {
                    return connection.getRoute().getDisplayName(connection);
                }
                default -> {
                    return null;
                }
            }
        }
    }

    private synchronized ConnectionEntry findEntry(Connection connection) {
        // A child connection is counted against its parent's row; only one level of parent is
        // followed.
        Connection root = connection.getParent() == null ? connection : connection.getParent();

        // Only the live chain is searched, so events for a connection that has already been
        // removed find nothing and are ignored.
        for(ConnectionEntry entry = this.head; entry != null; entry = entry.child) {
            if (entry.connection.equals(root)) {
                return entry;
            }
        }

        return null;
    }

    private synchronized ConnectionEntry removeEntry(Connection connection) {
        for(ConnectionEntry entry = this.head; entry != null; entry = entry.child) {
            if (entry.connection.equals(connection)) {
                // Unlinking moves head when the entry is first and tail when it is last; removing
                // the only entry leaves both null.
                if (entry.parent == null) {
                    this.head = entry.child;
                } else {
                    entry.parent.child = entry.child;
                }

                if (entry.child == null) {
                    this.tail = entry.parent;
                } else {
                    entry.child.parent = entry.parent;
                }

                // Clearing the links keeps the detached entry from pointing back into the chain.
                entry.child = null;
                entry.parent = null;
                return entry;
            }
        }

        return null;
    }

    public synchronized void add(Connection connection) {
        // A connection already present, or a child whose parent is present, adds no row.
        if (this.findEntry(connection) == null) {
            // The index is the position the entry is about to take at the end of connections.
            ConnectionEntry entry = new ConnectionEntry(connection, this.connections.size());
            if (this.tail == null) {
                this.head = entry;
            } else {
                (this.tail).child = entry;
                entry.parent = this.tail;
            }

            this.tail = entry;
            this.connections.add(entry);
            // The newest entry is shown at the top, so the inserted row is always row 0.
            this.fireTableRowsInserted(0, 0);
        }

    }

    public synchronized void remove(Connection connection) {
        // Child connections never have their own entry, so their end changes nothing.
        if (connection.getParent() != null) {
            return;
        }

        ConnectionEntry entry;
        // a connection that began before the window opened has no entry
        if ((entry = this.removeEntry(connection)) == null) {
            return;
        }
        entry.endTime = new Date();
        entry.active = false;
        // For example, with 10 entries the entry at index 3 is shown at row 10 - 4 = 6.
        int row = this.connections.size() - (entry.index + 1);
        this.fireTableRowsUpdated(row, row);
    }

    // drops connections that ended more than five minutes ago
    public synchronized void trim() {
        int removed = 0;

        for(int i = 0; i < this.connections.size(); ++i) {
            ConnectionEntry entry = this.connections.get(i);
            // remove sets endTime at the same time as it clears active, so every inactive entry
            // has an endTime to compare here.
            Date cutoff = new Date(System.currentTimeMillis() - 300000L);
            if (!entry.active && entry.endTime.before(cutoff)) {
                this.connections.remove(i);
                // The row is computed after the removal: with 3 entries and position 0 expiring,
                // the new size 2 minus 0 gives row 2, the row that entry occupied before.
                int row = this.connections.size() - i;
                this.fireTableRowsDeleted(row, row);
                // Stepping i back re-reads the entry that slid into this position.
                --i;
                ++removed;
            } else {
                // Each surviving entry moves down by the number of entries removed before it,
                // keeping index equal to position; after one removal at position 0, the entry with
                // old index 1 becomes 0.
                entry.index -= removed;
            }
        }

        // Throws IllegalStateException if any index still disagrees with its position.
        for(int i = 0; i < this.connections.size(); ++i) {
            if ((this.connections.get(i)).index != i) {
                throw new IllegalStateException();
            }
        }

    }

    public void remoteConnection(Connection connection, ProxyEvent event) {
        ConnectionEntry entry = this.findEntry(connection);
        // a connection that began before the window opened has no entry
        if (entry == null) {
            return;
        }
        String externalProxyProtocol;
        // Through an external proxy, the proxy's address and port are recorded instead of the
        // remote ones, keyed together with the proxy protocol.
        InetAddress address = (externalProxyProtocol = event.getExternalProxyProtocol()) == null ? event.getRemoteAddress() : event.getProxyAddress();
        int port = externalProxyProtocol == null ? event.getRemotePort() : event.getProxyPort();
        HostKey hostKey;
        // A repeated route is kept once, as judged by HostKey equality, so the Connections column
        // counts distinct routes.
        if (!entry.routes.contains(hostKey = new HostKey(address, port, externalProxyProtocol))) {
            entry.routes.add(hostKey);
        }

    }

    public void transactionStarted(Connection connection) {
        ConnectionEntry entry = this.findEntry(connection);
        if (entry == null) {
            return;
        }
        // Each started transaction raises both the active and total counts; completion lowers only
        // active, while cancellation lowers both, so a cancelled transaction leaves the total
        // unchanged.
        ++entry.activeTransactions;
        entry.transactionCount++;
        int row = this.connections.size() - (entry.index + 1);
        this.fireTableRowsUpdated(row, row);
    }

    public void transactionComplete(Connection connection) {
        ConnectionEntry entry = this.findEntry(connection);
        if (entry == null) {
            return;
        }
        entry.activeTransactions--;
        int row = this.connections.size() - (entry.index + 1);
        this.fireTableRowsUpdated(row, row);
    }

    public void transactionCancelled(Connection connection) {
        ConnectionEntry entry = this.findEntry(connection);
        if (entry == null) {
            return;
        }
        entry.activeTransactions--;
        entry.transactionCount--;
        int row = this.connections.size() - (entry.index + 1);
        this.fireTableRowsUpdated(row, row);
    }

    @Override
    public Object referenceValue(int column) {
        switch(column) {
            case 0 -> {
                return "Connecting";
            }
            case 1 -> {
                return Connection.Type.WEBSOCKET.getDisplayName(null);
            }
            case 6 -> {
                return 1000;
            }
            case 7 -> {
                return 1000;
            }
            case 8 -> {
                return 1000;
            }
            case 9 -> {
                return new Date();
            }
            case 11 -> {
                return 99999;
            }
            case 12 -> {
                return Connection.Route.SOCKS.getDisplayName(null);
            }
            default -> {
                return null;
            }
        }
    }

    @Override
    public Integer preferredWidth(int column) {
        return null;
    }

    @Override
    public float growWeight(int column) {
        // Only the Connected To column gets a nonzero grow weight.
        switch(column) {
            case 5 -> {
                return 1.0F;
            }
            default -> {
                return 0.0F;
            }
        }
    }
}
