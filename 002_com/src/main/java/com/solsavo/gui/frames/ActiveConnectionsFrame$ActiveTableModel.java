/*
 * Swing table model of proxy connections, one row per top-level connection, shown newest first.
 * Each entry is kept in two places: an ArrayList in arrival order that backs the rows, where each
 * entry stores its own position, and a doubly linked list from head to tail. add appends to both.
 * remove unlinks the entry and marks it ended but keeps its row, and trim later deletes rows that
 * ended more than five minutes ago. Connection lookups walk only the linked list, so events for
 * connections that are already removed are ignored.
 */
package com.solsavo.gui.frames;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.gui.lib.table.InitialPositionsTableModel;
import com.xk72.proxy.Connection;
import com.xk72.proxy.Connection$Route;
import com.xk72.proxy.Connection$Type;
import com.xk72.proxy.ProxyEvent;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class ActiveConnectionsFrame$ActiveTableModel extends AbstractTableModel implements InitialPositionsTableModel, SizedTableModel {
   /**
    * Row r on screen is element size-1-r, and each entry's index must equal its position in the
    * list; trim checks this.
    */
   private final ArrayList<ConnectionInfo> connections = new ArrayList<>();
   /**
    * remove unlinks entries from this list, so findEntry and unlinkEntry no longer see them.
    */
   private ConnectionInfo head;
   private ConnectionInfo tail;

   @Override
   public int[] getInitialPositions() {
      return new int[] { 0, 2, -1, -1, -1, 3, 4, 5, 6, 7, -1, 8, 1 };
   }

   @Override
   public String getColumnFullName(final int column) {
      return getColumnName(column);
   }
   
   /**
    * Columns 6 to 8 hold counts, 9 and 10 times and 11 an elapsed duration; the rest use the
    * superclass default.
    */
   @Override
   public Class<?> getColumnClass(final int column) {
      switch (column) {
      case 6:
      case 7:
      case 8:
         return Integer.class;
      case 9:
      case 10:
         return Date.class;
      case 11:
         return Duration.class;
      }
      return super.getColumnClass(column);
   }
   
   @Override
   public int getRowCount() {
      return this.connections.size();
   }

   @Override
   public String getColumnName(final int columnIndex) {
      switch (columnIndex) {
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
      }
      return null;
   }

   @Override
   public int getColumnCount() {
      return 13;
   }

   @Override
   public Object getValueAt(final int rowIndex, final int colIndex) {
      final int count = this.connections.size();
      // A row past the end returns null instead of throwing.
      if (rowIndex >= count) {
         return null;
      }
      // Rows are shown newest first
      final ConnectionInfo entry = this.connections.get(count - (rowIndex + 1));
      final Connection connection = entry.connection;
      switch (colIndex) {
         case 6 :
            return entry.targets.size();
         // activeCount rises when a transaction starts and falls only when one is cancelled.
         // blockedCount falls on either complete or cancel, so it counts transactions still in
         // progress.
         case 7 :
            return entry.activeCount;
         case 8 :
            return entry.blockedCount;
         case 9 :
            return entry.startTime;
         case 10 :
            return entry.endTime;
         case 3 :
            return connection.getDescription();
         case 11 : {
            // An open entry measures up to now, so the value grows each time the cell is read; an
            // ended entry uses its end time.
            final Date end = entry.endTime;
            if (end == null)
               return Duration.ofMillis(System.currentTimeMillis() - entry.startTime.getTime());
            else
               return Duration.ofMillis(end.getTime() - entry.startTime.getTime());
         }
         case 0:
            // An open entry with no remote target yet is "Connecting", an open one with a target
            // is "Active", and a removed one is "Complete".
            if (entry.active) {
               if (entry.targets.isEmpty()) {
                  return "Connecting";
               }
               return "Active";
            }
            return "Complete";
         case -1:
            return connection;
         case 1: {
            final Connection$Type type = connection.getType();
            if(type == null) {
               return null;
            }
            return type.getDisplayName(connection);
         }
         case 2:
            return connection.getLabel();
         case 4:
            return entry.remoteAddress;
         case 5:
            // No targets gives null and one target gives the object itself. More give at most 100
            // lines plus a suffix: 103 targets show 100 lines, then " and 3 more...".
            final List<ProxyTarget> targets = entry.targets;
            if (targets.isEmpty())
               return null;
            else if(targets.size() == 1)
               return targets.get(0);
            else {
               final StringBuilder ret = new StringBuilder();
               final Iterator<ProxyTarget> i = targets.iterator();
               ret.append(i.next().toString());
               int j = 1;
               while(i.hasNext() && j++ < 100) {
                  ret.append("\n").append(i.next());
               }
               if(targets.size() > 100)
                  ret.append(" and ").append(targets.size() - 100).append(" more...");
               return ret.toString();
            }
         case 12:
            return connection.getRoute().getDisplayName(connection);
         default :
            return null;
      }
   }

   /**
    * A child connection resolves to its parent, so its events update the parent's row. Only linked
    * entries are searched, one at a time.
    */
   private synchronized ConnectionInfo findEntry(final Connection connection) {
      final Connection c;
      if (connection.getParent() == null)
         c = connection;
      else
         c = connection.getParent();
      for (ConnectionInfo entry = this.head; entry != null; entry = entry.child) {
         if (entry.connection.equals(c))
            return entry;
      }
      return null;
   }

   /**
    * Matches the connection itself, without mapping to a parent. It splices the entry out, moving
    * head or tail when the entry was at an end, and clears the removed entry's links.
    */
   private synchronized ConnectionInfo unlinkEntry(final Connection connection) {
      for (ConnectionInfo entry = this.head; entry != null; entry = entry.child) {
         if (entry.connection.equals(connection)) {
            if (entry.parent == null)
               this.head = entry.child;
            else
               entry.parent.child = entry.child;
               
            if (entry.child == null)
               this.tail = entry.parent;
            else
               entry.child.parent = entry.parent;
            entry.child = null;
            entry.parent = null;
            return entry;
         }
      }
      return null;
   }

   public synchronized void add(final Connection connection) {
      // A repeated add is ignored, as is a child connection whose parent is already present.
      if (findEntry(connection) != null)
         return;
      // The index is the list position at insertion; rows are computed from it.
      final ConnectionInfo entry = new ConnectionInfo(connection, this.connections.size());
      if (this.tail == null)
         this.head = entry;
      else {
         this.tail.child = entry;
         entry.parent = this.tail;
      }
      this.tail = entry;
      this.connections.add(entry);
      // The new entry is the newest, so it appears at row 0.
      fireTableRowsInserted(0, 0);
   }

   public synchronized void remove(final Connection connection) {
      // Only top-level connections end a row; removing a child leaves the parent open.
      if (connection.getParent() != null)
         return;
      final ConnectionInfo entry = unlinkEntry(connection);
      if (entry == null)
         return;
      entry.endTime = new Date();
      entry.active = false;
      // With 10 rows and index 2, the row is 10-(2+1)=7.
      final int row = this.connections.size() - (entry.index + 1);
      fireTableRowsUpdated(row, row);
   }

   @SuppressWarnings("unused")
   public synchronized void trim() {
      int collapse = 0;
      for (int i = 0; i < this.connections.size(); i++) {
         final ConnectionInfo entry = this.connections.get(i);
         boolean rm = false;
         {
            final Date now = new Date(System.currentTimeMillis() - (5 * 60 * 1000));
            rm = !entry.active && entry.endTime.before(now);
         }
         if (rm) {
            this.connections.remove(i);
            // After removal the size is one smaller, so size-i is the old row: with 10 rows and
            // i=2, 9-2=7 equals 10-(2+1).
            final int row = this.connections.size() - i;
            fireTableRowsDeleted(row, row);
            // Steps back so the element that moved into slot i is checked.
            i--;
            collapse++;
         } else
            entry.index -= collapse;
      }
      for (int i = 0; i < this.connections.size(); i++) {
         if (this.connections.get(i).index != i)
            throw new IllegalStateException();
      }
   }

   /**
    * Records the external proxy address and port when a proxy protocol is set, otherwise the
    * remote address and port. Equal targets are skipped, and no table event is fired.
    */
   public void remoteConnection(final Connection connection, final ProxyEvent event) {
      final ConnectionInfo entry = findEntry(connection);
      if (entry == null) {
         return;
      }
      final String proxy = event.getExternalProxyProtocol();
      final InetAddress ip = (proxy != null) ? event.getProxyAddress() : event.getRemoteAddress();
      final int port = (proxy != null) ? event.getProxyPort() : event.getRemotePort();
      final ProxyTarget result = new ProxyTarget(ip, port, proxy);
      if (!entry.targets.contains(result)) {
         entry.targets.add(result);
      }
   }

   public void transactionStarted(final Connection connection) {
      final ConnectionInfo entry = findEntry(connection);
      if (entry == null) {
         return;
      }
      entry.blockedCount++;
      entry.activeCount++;
      final int row = this.connections.size() - (entry.index + 1);
      fireTableRowsUpdated(row, row);
   }

   public void transactionComplete(final Connection connection) {
      final ConnectionInfo entry = findEntry(connection);
      if (entry == null) {
         return;
      }
      --entry.blockedCount;
      final int row = this.connections.size() - (entry.index + 1);
      fireTableRowsUpdated(row, row);
   }

   public void transactionCancelled(final Connection connection) {
      final ConnectionInfo entry = findEntry(connection);
      if (entry == null) {
         return;
      }
      --entry.blockedCount;
      --entry.activeCount;
      final int row = this.connections.size() - (entry.index + 1);
      fireTableRowsUpdated(row, row);
   }

   @Override
   public Object referenceValue(final int index) {
      switch(index) {
      case 0:
         return "Connecting";
      case 1:
         return Connection$Type.WEBSOCKET.getDisplayName(null);
      case 12:
         return Connection$Route.SOCKS.getDisplayName(null);
      case 6:
         return 1000; // Connections
      case 7:
         return 1000; // Transactions
      case 8:
         return 1000; // Active
      case 9:
         return new Date(); // Start
      case 11:
         return 99999; // Duration
      }
      return null;
   }
   
   @Override
   public Integer preferredWidth(final int column) {
      return null;
   }
   
   /**
    * Only column 5 grows when the table widens; every other column has weight 0.
    */
   @Override
   public float growWeight(final int column) {
      switch(column) {
      case 5:
         return 1;
      default:
         return 0;
      }
   }
}
