/*
 * Size cell for a media-type row. setType loads the entry's byte count as the bar size measured
 * against the model's largest type, and the text and tooltip show its share of the model total.
 * Cells are ordered by transaction count.
 */
package com.solsavo.gui.transaction.chart;

public class TypeStatCell extends CellValue implements Comparable {
  private int count;
  private ChartTypeTableModel typeModel;

  public TypeStatCell(final ChartTypeTableModel typeModel) {
    super();
    this.typeModel = typeModel;
  }

  public final TypeStatCell setType(final ChartEntry entry) {
    offset = 0;
    size = entry.start;
    minValue = 0;
    maxValue = typeModel.maxSize;
    count = entry.index;
    return this;
  }

  @Override
  public final String getToolTip() {
    final StringBuilder buf;
    (buf = new StringBuilder()).append(typeModel.formatter.formatPercent((double) size / typeModel.totalSize));
    buf.append(" ");
    buf.append(typeModel.formatter.formatBytesDetailed(size));
    buf.append(" Count ");
    buf.append(count);
    return buf.toString();
  }

  @Override
  public final String getText() {
    // With 250 bytes out of a total of 1000, the fraction passed to formatPercent is 0.25.
    return typeModel.formatter.formatPercent((double) size / (double) typeModel.totalSize) + " (" + typeModel.formatter.formatBytesCompact(size) + ")";
  }

  @Override
  public int compareTo(final Object o) {
    final TypeStatCell other = (TypeStatCell) o;
    final TypeStatCell self = this;
    if (self.count > other.count)
      return 1;

    if (self.count < other.count)
      return -1;

    return 0;
  }
}
