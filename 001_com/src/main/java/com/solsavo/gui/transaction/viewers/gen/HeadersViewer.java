package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.table.NameValueTableCellRenderer;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;

import java.util.EnumSet;

import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Name/value table of the headers for one side, with find support.
 */
public class HeadersViewer extends AbstractScrollPaneTransactionViewer {
    public HeadersViewer() {
        super(TableFindViewer.class);
    }

    @Override
    public final String getTitle() {
        return "Headers";
    }

    @Override
    public final boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        return transaction.getHeaders(side) != null;
    }

    @Override
    public final Integer findMatch(@NonNull SearchHit hit) {
        // Search hits with part mask 1 or 4 map to row 0; any other hit returns null.
        if (hit.getFlags() == 1 || hit.getFlags() == 4) {
            return 0;
        }
        return null;
    }

    @Override
    public final int getTabIndex() {
        // Tab order value, placed after Cookies at 70.
        return 80;
    }

    @Override
    protected final ViewerContent createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
        // Missing headers produce no viewer.
        Fields fields = exchange.getHeaders(side);
        if (fields != null) {
            final JTable table = new HeadersViewer$1(this, new HeadersViewer$HeaderTableModel(fields));
            table.addMouseListener(new CellDoubleClickListener(1, 0));
            // Both columns report String.class, so this renderer draws every cell.
            table.setDefaultRenderer(String.class, new NameValueTableCellRenderer());
            TableUtils.applyTableStyle(table,
                    EnumSet.of(TableUtils.TableOptions.NoStripes,
                            TableUtils.TableOptions.CustomFont,
                            TableUtils.TableOptions.ContentTextSize));
            // The grid and column header are hidden, and selection always covers whole rows.
            table.setShowGrid(false);
            table.setTableHeader(null);
            table.setColumnSelectionAllowed(false);
            table.setRowSelectionAllowed(true);

            return new TableFindViewer(exchange, side, table);
        } else {
            return null;
        }
    }
}
