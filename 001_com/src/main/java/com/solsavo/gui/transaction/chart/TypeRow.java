/*
 * Shows one content type's totals from a TypeStats as a bar from zero up to its byte total, scaled
 * against the type model's maxSize. The label gives its share of the model's totalSize, its
 * compact byte count and its count. Rows sort by count, fewest first.
 */
package com.solsavo.gui.transaction.chart;

public class TypeRow extends ChartRow implements Comparable {

    private ChartTypeTableModel typeModel;

    private int count;

    public TypeRow(ChartTypeTableModel typeModel) {
        this.typeModel = typeModel;
    }

    /**
     * Returning this lets a row be created and loaded in one expression.
     */
    public final TypeRow load(TypeStats stats) {
        start = 0;
        value = stats.total;
        origin = 0;
        maximum = typeModel.maxSize;
        count = stats.count;

        return this;
    }

    @Override
    public String getLabel() {
        StringBuffer text = new StringBuffer();
        text
                .append(typeModel.formatter.formatPercent((double) value
                        / typeModel.totalSize));
        text.append(" ");
        text.append(typeModel.formatter.formatBytesCompact(value));
        text.append(" Count ");
        text.append(count);
        return text.toString();
    }

    @Override
    public String getValueText() {
        return typeModel.formatter.formatPercent((double) value
                / typeModel.totalSize)
                + " ("
                + typeModel.formatter.formatBytesCompact(value) + ")";
    }

    @Override
    public int compareTo(Object o) {
        TypeRow that = (TypeRow) o;
        if (this.count > that.count)
            return 1;
        else if (this.count < that.count)
            return -1;
        else
            return 0;
    }
}
