/*
 * Window listing proxy connections in a read-only sortable table backed by ActiveTableModel. Its
 * ProxyListener is exposed for registration with the proxy. A TrimTask, scheduled to repeat in the
 * constructor, keeps pruning ended rows until shutdown cancels it. Popup actions built by the
 * table's mouse listener release, shut down or disconnect the chosen connection.
 */
package com.solsavo.gui.frames;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.JTableFrame;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyListener;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.Objects;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

import lombok.Getter;

public class ActiveConnectionsFrame extends JTableFrame implements TableRowMarker {
    static final Object lock = new Object();
    ActiveTableModel activeTableModel;
    /**
     * Kept in a field so that shutdown can cancel the repeating schedule.
     */
    private final TimerTask task = new TrimTask(this);
    @Getter
    private final ProxyListener listener = new ActiveConnectionsListener(this);

    public ActiveConnectionsFrame() {
        super(BundleUtils.getString(Strings_.WINDOW_ACTIVECONNECTIONS_NAME));
        BackgroundExecutor.scheduleRepeating(this.task);
    }

    public void shutdown() {
        this.task.cancel();
    }

    @Override
    protected JTable makeTable() {
        // The model is created here rather than in the constructor, so it stays null until the
        // table is built.
        this.activeTableModel = new ActiveTableModel();
        TableRowSorter sorter = new TableRowSorter(this.activeTableModel);
        JTable table = new MemoryJTable(this.activeTableModel, sorter, "ActiveConnectionsFrame.TABLE_COLUMN_STATES") {
            @Override
            protected void layoutColumns() {
                TableUtils.autoSizeColumns(this);
            }
        };
        // Mouse events on the table go to ConnectionTablePopupListener, which is given this frame.
        table.addMouseListener(new ConnectionTablePopupListener(this));
        TableUtils.applyTableStyle(table, EnumSet.of(TableUtils.TableOptions.ReadOnly));
        return table;
    }

	/**
	 * Popup action that calls release on its connection; a null connection makes it do nothing.
	 */
	static class ReleaseConnectionAction extends AbstractAction {

		final Connection connection;

		final ConnectionTablePopupListener popupListener;

		ReleaseConnectionAction(ConnectionTablePopupListener popupListener, String name, Connection connection) {
			super(name);
			this.connection = connection;
			this.popupListener = Objects.requireNonNull(popupListener);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
	        final Connection connection = this.connection;

	        if (connection != null) {
	            connection.release();
	        }
		}
	}

	/**
	 * Same as the release action, but it calls shutdown on the connection.
	 */
	static class ShutdownConnectionAction extends AbstractAction {

		final Connection connection;

		final ConnectionTablePopupListener popupListener;

		ShutdownConnectionAction(ConnectionTablePopupListener popupListener, String name, Connection connection) {
			super(name);
			this.connection = connection;
			this.popupListener = Objects.requireNonNull(popupListener);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
	        final Connection connection = this.connection;

	        if (connection != null) {
	            connection.shutdown();
	        }
		}
	}
}
