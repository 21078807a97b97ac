package com.solsavo.gui.frames;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.JTableFrame;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.ProxyListener;

import java.util.EnumSet;
import java.util.TimerTask;

import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

import lombok.Getter;

/**
 * Table of top-level proxy connections. The listener feeds activeTableModel, and a repeating
 * TrimTask drops rows that ended long ago.
 */
public class ActiveConnectionsFrame extends JTableFrame implements TableRowMarker {
    static final Object lock = new Object();
    ActiveTableModel activeTableModel;
    private final TimerTask task = new TrimTask(this);
    @Getter
    private final ProxyListener listener = new ActiveConnectionsListener(this);

    public ActiveConnectionsFrame() {
        super(BundleUtils.getString(Strings_.WINDOW_ACTIVECONNECTIONS_NAME));
        // Scheduled before makeTable may have run. TrimTask skips while activeTableModel is null,
        // and shutdown cancels the task.
        BackgroundExecutor.scheduleRepeating(this.task);
    }

    public void shutdown() {
        this.task.cancel();
    }

    @Override
    protected JTable makeTable() {
        // This field is read by TrimTask and by listener tasks, so they see a model only after
        // this point.
        this.activeTableModel = new ActiveTableModel();
        TableRowSorter sorter = new TableRowSorter(this.activeTableModel);
        JTable table = new MemoryJTable(this.activeTableModel, sorter, "ActiveConnectionsFrame.TABLE_COLUMN_STATES") {
            @Override
            protected void layoutColumns() {
                TableUtils.autoSizeColumns(this);
            }
        };
        table.addMouseListener(new ConnectionTablePopupListener(this));
        TableUtils.applyTableStyle(table, EnumSet.of(TableUtils.TableOptions.ReadOnly));
        return table;
    }
}
