/*
 * Window that lists proxy connections in a sortable, read-only table. The constructor schedules a
 * repeating TrimConnectionsTask through the background executor, and shutdown cancels it.
 * makeTable creates the table model and stores it in the package-private activeTableModel field.
 * The proxy listener and the tasks reach the model through that field, which stays null until
 * makeTable has run.
 */
package com.solsavo.gui.frames;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.lib.JTableFrame;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;
import com.xk72.proxy.ProxyListener;

import java.util.EnumSet;
import java.util.TimerTask;

import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

import lombok.Getter;

@SuppressWarnings("serial")
public class ActiveConnectionsFrame extends JTableFrame implements FrameMarker {

   final static Object lock = new Object();
   private final TimerTask task = new TrimConnectionsTask(this);

   public ActiveConnectionsFrame() {
      super(BundleUtils.getString(Strings_.WINDOW_ACTIVECONNECTIONS_NAME));
      com.app.common.util.BackgroundExecutor.scheduleRepeating(this.task);
   }

   public void shutdown() {
      this.task.cancel();
   }

   @Override
   protected JTable makeTable() {
      this.activeTableModel = new ActiveConnectionsFrame$ActiveTableModel();
      final TableRowSorter<ActiveConnectionsFrame$ActiveTableModel> sorter = new TableRowSorter<ActiveConnectionsFrame$ActiveTableModel>(this.activeTableModel);
      // Column states are kept under this fixed key.
      final MemoryJTable table = new MemoryJTable(this.activeTableModel, sorter, "ActiveConnectionsFrame.TABLE_COLUMN_STATES") {
         @Override
         protected void layoutColumns() {
            // Column widths are recomputed by auto-sizing on every layout.
            TableUtils.autoSizeColumns(this);
         }
      };
      table.addMouseListener(new ConnectionTableMouseListener(this));
      TableUtils.applyTableStyle(table, EnumSet.of(TableUtils.TableOptions.ReadOnly));
      return table;
   }

   ActiveConnectionsFrame$ActiveTableModel activeTableModel;
   @Getter
   private final ProxyListener listener = new ActiveConnectionsListener(this);

}
