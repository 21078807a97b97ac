/*
 * Groups the current transactions by response content type and shows one row per type, with its
 * name and a size bar, followed by a footer row giving the total size. update() rebuilds the
 * groups and the max and total fields. getValueAt then reads them, building a fresh TypeRow for
 * each size cell.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartTypeTableModel extends AbstractChartTableModel implements SizedTableModel {
    /**
     * Starts as an empty list so that row counts and lookups work before update() first runs;
     * update() replaces the list rather than changing it.
     */
    private List<TypeStats> types = Collections.EMPTY_LIST;
    long totalSize;
    long maxSize;

    private static final String[] columnNames = {
        "Type",
        "Size"
    };

    private static final Class<?>[] columnClasses = {
        String.class,
        TypeRow.class
    };

    public ChartTypeTableModel() {
        super(columnNames, columnClasses, 1);
    }

    @Override
    protected ChartRow info(TransactionRecord recordedExchange) {
        // The per-transaction hook returns an unloaded TypeRow; the rows shown here are built per
        // type in getValueAt instead.
        return new TypeRow(this);
    }

    protected void update() {
        Map<String, TypeStats> typeMap = new HashMap<String, TypeStats>();

        for (TransactionRecord ex : transactions) {
            ModelNode2 n = ex;
            Fields responseHeaders = ex.getResponseHeader();

            // Transactions without response headers are skipped entirely, so their sizes are not
            // counted under any type or in the total.
            if (responseHeaders != null) {
                String contentType = ContentTypeUtils.getContentType(responseHeaders);
                TypeStats stats;

                if ((stats = typeMap.get(contentType)) == null) {
                    typeMap.put(contentType, stats = new TypeStats(this, contentType));
                }
                long size;
                // Each transaction adds its response size to its type's total and 1 to its count.
                stats.total += (size = n.getResponseSize());
                stats.count++;
            }
        }

        this.types = new ArrayList<TypeStats>(typeMap.values());
        // Sorting and then reversing leaves the types in the reverse of TypeTotalComparator's
        // order.
        Collections.sort(this.types, new TypeTotalComparator());
        Collections.reverse(this.types);

        // max and sum...
        int size = types.size();

        maxSize = 0;
        totalSize = 0;

        // maxSize becomes the largest type total and totalSize the sum. For example, totals of 300
        // and 100 give maxSize 300 and totalSize 400.
        for (int i = 0; i < size; i++) {
            long sz = types.get(i).total;
            if (sz > maxSize) {
                maxSize = sz;
            }
            totalSize += sz;
        }
    }

    public int getRowCount() {
        return types.size() + footerRows;
    }

    public Object getValueAt(int row, int column) {

        if (row < types.size()) {
            TypeStats stats = types.get(row);
            switch (column) {
            case 0: return stats.name;
            case 1: return new TypeRow(this).load(stats);
            default:return stats;
            }
        }
        // Rows past the type rows are passed on to the footer, with the index restarted at 0.
        return getFooterValueAt(row - types.size(), column);
    }

    // row is counted from the first footer row
    protected Object getFooterValueAt(int row, int column) {
        switch (column) {
        case 0: return "Total Size";
        // A zero total shows as an empty cell rather than a formatted zero.
        case 1: return totalSize == 0 ? null : formatter.formatBytes(totalSize);
        }
        return null;
    }

    @Override
    public Object referenceValue(int row) {
        return null;
    }

    public Integer preferredWidth(int column) {
        return null;
    }

    public float growWeight(int column) {
        return column == 0 ? 0.2f : 0.8f;
    }
}
