package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.cookies.Cookie;

import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Table of cookie names and values parsed from the headers of the chosen side.
 */
public class CookieViewer extends AbstractScrollPaneTransactionViewer {
    public CookieViewer() {
        super(ComponentViewer.class);
    }

    @Override
    public final String getTitle() {
        return "Cookies";
    }

    @Override
    public final int getTabIndex() {
        // Tab order value; the Headers tab uses 80 and so comes after this one.
        return 70;
    }

    @Override
    public final boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        final Fields headers = transaction.getHeaders(side);
        if (headers != null) {
            // Only a Cookie header counts. A side without one, or without headers at all, gets no
            // Cookies tab.
            return headers.get("Cookie") != null;
        } else {
            return false;
        }
    }

    /**
     * Overridable so that a subclass can supply a different table model.
     */
    protected CookieTableModel createModel(List<Cookie> cookies) {
        return new CookieTableModel(cookies);
    }

    @Override
    protected final ViewerContent createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        final CookieTableModel model = createModel(Cookie.parseCookies(transaction.getHeaders(side)));
        final TableRowSorter<CookieTableModel> sorter = new TableRowSorter<>(model);
        // Column states are saved and restored under this key.
        final JTable table = new AutoSizeTable(this, model, sorter, "CookieViewer.TABLE_COLUMN_STATES");
        configureTable(table);
        return new ComponentViewer(transaction, side, table);
    }

    /**
     * Styles the table and lets a double click show a cell's value. The cookie editor sets up
     * editing here instead.
     */
    protected void configureTable(JTable table) {
        applyTableStyle(table);
        table.addMouseListener(new CellDoubleClickListener(1, 0));
    }

    /**
     * Table whose column layout is always sized to content. MemoryJTable's own layoutColumns is not
     * called.
     */
    static class AutoSizeTable extends MemoryJTable {
        final CookieViewer owner;

        @Override
        protected void layoutColumns() {
            TableUtils.autoSizeColumns(this);
        }

        AutoSizeTable(CookieViewer owner, TableModel model, RowSorter sorter, String columnStatesKey) {
            this.owner = owner;
            super(model, sorter, columnStatesKey);
        }
    }

    public static class CookieTableModel extends AbstractTableModel {
        private final List<Cookie> cookies;

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Name" : "Value";
        }

        @Override
        public int getRowCount() {
            return cookies.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return cookies.get(rowIndex).getName();
            } else {
                return cookies.get(rowIndex).getValue();
            }
        }

        public CookieTableModel(List<Cookie> cookies) {
            this.cookies = cookies;
        }

        @Generated
        public List<Cookie> getCookies() {
            return this.cookies;
        }
    }
}
