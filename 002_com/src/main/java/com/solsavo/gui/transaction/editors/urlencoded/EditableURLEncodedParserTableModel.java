/*
 * Presents the parameters of a UrlEncodedParser as an editable two-column Swing table of name and
 * value strings. Reads and edits go straight to the UrlParameter row objects that getRowAt
 * returns. newRow supplies an empty parameter when the table adds a row.
 */
package com.solsavo.gui.transaction.editors.urlencoded;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.lib.UrlParameter;

public class EditableURLEncodedParserTableModel extends AbstractRowsTableModel<UrlParameter> {

  public EditableURLEncodedParserTableModel(UrlEncodedParser parser) {
    super(parser.getParameters());
  }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return String.class;
  }

  @Override
  public String getColumnName(int i) {
    // Any index other than 0 is reported as the value column.
    return i == 0 ? "Name" : "Value";
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    UrlParameter urlParameter = getRowAt(rowIndex);
    // Column 0 gives the name, and any other index gives the value.
    if (columnIndex == 0) {
      return urlParameter.getName();
    } else {
      return urlParameter.getValue();
    }
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return true;
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    UrlParameter parameter = getRowAt(rowIndex);
    // A missing row is ignored, and the switch also ignores a column outside 0 and 1; the cast
    // requires the editor to hand back a String.
    if (parameter != null) {
      switch (columnIndex) {
        case 0:
          parameter.setName((String) aValue);
          break;
        case 1:
          parameter.setValue((String) aValue);
          break;
      }
    }
  }

  @Override
  public UrlParameter newRow() {
    return new UrlParameter();
  }

}
