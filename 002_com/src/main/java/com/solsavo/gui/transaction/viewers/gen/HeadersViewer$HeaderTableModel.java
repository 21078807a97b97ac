/*
 * Two-column name/value model over the header fields of a transaction side. HTTP/1 fields get an
 * extra first row for the first line, and every later row is shifted by one to reach the field
 * index. HTTP/2 fields and other field types map rows to fields directly. The SizedTableModel
 * methods give no reference value, ask for every column's values to be measured, and set grow
 * weights for the name and value columns.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;

import javax.swing.table.AbstractTableModel;

class HeadersViewer$HeaderTableModel extends AbstractTableModel implements SizedTableModel {
  private final Fields fields;

  HeadersViewer$HeaderTableModel(Fields fields) {
    this.fields = fields;
  }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return String.class;
  }

  @Override
  public String getColumnName(int column) {
    if (column == 0)
      return "Name";
    return "Value";
  }

  @Override
  public int getRowCount() {
    // HTTP/1 headers get an extra first row for the request or status line
    if (this.fields instanceof HttpFields && !(this.fields instanceof Http2Fields))
      return this.fields.getFieldCount() + 1;
    return this.fields.getFieldCount();
  }

  @Override
  public Object getValueAt(int row, int column) {
    // In the HTTP/1 case row 0 has a null name and the first line as its value. Row 1 reads field
    // 0, so with 3 fields there are 4 rows.
    if (this.fields instanceof HttpFields && !(this.fields instanceof Http2Fields))
      if (row == 0) {
        if (column == 0)
          return null;
        return ((HttpFields)this.fields).getFirstLine();
      }
      else {
        row--;
      }
    return (column == 0) ? this.fields.getFieldName(row) : this.fields.getFieldValue(row);
  }

  @Override
  public Object referenceValue(int column) {
    return null;
  }

  @Override
  public boolean measureColumnValues(int column) {
    return true;
  }

  @Override
  public float growWeight(int column) {
    // The value column's weight of 1.0 is ten times the name column's 0.1; any other index gets 0.
    switch (column) {
      case 0:
        return 0.1F;
      case 1:
        return 1.0F;
    }
    return 0.0F;
  }
}
