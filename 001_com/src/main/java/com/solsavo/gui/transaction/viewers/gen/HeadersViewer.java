/*
 * Shows the headers of one side of a transaction as a two-column name and value table without a
 * column header. For HTTP/1 fields, the first row holds the request or status line.
 * HeaderTableModel maps table rows onto header fields. AutoSizeTable re-fits the columns to their
 * content before each layout. The sizing hints in the model let the value column take most of the
 * extra width. Search hits with flag value 1 or 4 select this viewer at position 0.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.table.NameValueTableCellRenderer;
import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;

import java.util.EnumSet;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.eclipse.jdt.annotation.NonNull;
import org.violetlib.vaquaclient.JTableWithMargins;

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
        // The view is offered whenever the side has headers at all, even when there are no fields,
        // so the table may have no header rows.
        return transaction.getHeaders(side) != null;
    }

    @Override
    public final Integer findMatch(@NonNull SearchHit hit) {
        // Other flag values return null, leaving the hit to other viewers.
        if (hit.getFlags() == 1 || hit.getFlags() == 4) {
            return 0;
        }
        return null;
    }

    @Override
    public final int getTabIndex() {
        return 80;
    }

    @Override
    protected final ViewerContent createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
        Fields fields = exchange.getHeaders(side);
        if (fields != null) {
            final JTable table = new AutoSizeTable(this, new HeaderTableModel(fields));
            table.addMouseListener(new CellDoubleClickListener(1, 0));
            table.setDefaultRenderer(String.class, new NameValueTableCellRenderer());
            // No stripes, a custom font and the content text size are applied. Together with the
            // hidden grid and header below, this makes the table read as plain name and value
            // lines.
            TableUtils.applyTableStyle(table,
                    EnumSet.of(TableUtils.TableOptions.NoStripes,
                            TableUtils.TableOptions.CustomFont,
                            TableUtils.TableOptions.ContentTextSize));
            table.setShowGrid(false);
            table.setTableHeader(null);
            table.setColumnSelectionAllowed(false);
            table.setRowSelectionAllowed(true);

            return new TableFindViewer(exchange, side, table);
        } else {
            // Without headers there is nothing to show, so no viewer is created.
            return null;
        }
    }

    static class AutoSizeTable extends JTableWithMargins {
        final HeadersViewer owner;

        @Override
        public void doLayout() {
            // Widths are fitted to the current cells before the normal layout places them.
            TableUtils.autoSizeColumns(this);
            super.doLayout();
        }

        AutoSizeTable(HeadersViewer owner, TableModel model) {
            this.owner = owner;
            super(model);
        }
    }

    static class HeaderTableModel extends AbstractTableModel implements SizedTableModel {
        private final Fields fields;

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
            // HTTP/1 headers get an extra first row for the request or status line
            if (fields instanceof HttpFields && !(fields instanceof Http2Fields)) {
                return fields.getFieldCount() + 1;
            } else {
                return fields.getFieldCount();
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // HTTP/1 rows are shifted down by one to make room for the first line. Example: with 3
            // fields there are 4 rows, and row 2 shows field index 1. HTTP/2 fields have no such
            // line and map rows directly.
            if (fields instanceof HttpFields && !(fields instanceof Http2Fields)) {
                if (rowIndex == 0) {
                    if (columnIndex == 0) {
                        // The first-line row has no name, so its name cell is empty.
                        return null;
                    }
                    return ((HttpFields) fields).getFirstLine();
                }

                rowIndex--;
            }
            if (columnIndex == 0) {
                return fields.getFieldName(rowIndex);
            } else {
                return fields.getFieldValue(rowIndex);
            }
        }

        @Override
        public Object referenceValue(int column) {
            // No reference value is given; together with measureColumnValues returning true, this
            // means widths come from the actual cell contents.
            return null;
        }

        @Override
        public boolean measureColumnValues(int column) {
            return true;
        }

        @Override
        public float growWeight(int column) {
            // With weights of 0.1 and 1.0, the value column receives ten times the share of any
            // extra width that the name column does. Columns beyond the second receive none.
            switch (column) {
                case 0:
                    return 0.1f;
                case 1:
                    return 1.0f;
                default:
                    return 0.0f;
            }
        }

        HeaderTableModel(Fields fields) {
            this.fields = fields;
        }
    }
}
