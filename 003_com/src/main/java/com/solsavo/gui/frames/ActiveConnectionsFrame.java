/*
 * Window that lists active proxy connections in a sortable, read-only table. The constructor
 * creates the listener that callers get through getListener, and schedules a repeating trim task
 * on the background executor. shutdown cancels that task. makeTable builds the table model and
 * keeps it in activeTableModel so tasks reaching the frame can update it. It then wraps the model
 * in a row sorter and a MemoryJTable, and adds a popup mouse listener.
 */
package com.solsavo.gui.frames;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.lib.JTableFrame;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.ProxyListener;

import java.util.EnumSet;
import java.util.TimerTask;

import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import lombok.Getter;

public class ActiveConnectionsFrame extends JTableFrame implements MarkerInterface {

    static final Object lock = new Object();

    @Getter
    private final ProxyListener listener;
    private final TimerTask task;
    ActiveConnectionsFrame$ActiveTableModel activeTableModel;

    public ActiveConnectionsFrame() {
        super(BundleUtils.getString(Strings_.WINDOW_ACTIVECONNECTIONS_NAME));
        task = new TrimTask(this);
        listener = new ActiveConnectionsListener(this);

        // The task keeps running on the background executor until shutdown cancels it.
        BackgroundExecutor.scheduleRepeating(task);
    }

    public void shutdown() {
        task.cancel();
    }

    @Override
    protected JTable makeTable() {
        // Kept in the field as well, so TransactionCancelledTask reaches the same model the table
        // shows through listener.frame.
        final TableModel tableModel = this.activeTableModel = new ActiveConnectionsFrame$ActiveTableModel();
        final TableRowSorter<TableModel> rowSorter = new TableRowSorter<>(tableModel);
        final MemoryJTable table;
        // The string is the key the table is created with for its column states.
        table = new MemoryJTable(tableModel, rowSorter, "ActiveConnectionsFrame.TABLE_COLUMN_STATES") {
            @Override
            protected void layoutColumns() {
                TableUtils.autoSizeColumns(this);
            }
        };
        table.addMouseListener(new ConnectionTablePopupListener(this));
        TableUtils.applyTableStyle(table, EnumSet.of(TableOptions.ReadOnly));
        return table;
    }
}
