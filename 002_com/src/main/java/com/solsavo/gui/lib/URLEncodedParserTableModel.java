/*
 * Presents the name-value pairs of a UrlEncodedParser as a two-column table with one row per pair.
 * The parser is queried on every call, so the table follows its current contents. The
 * SizedTableModel sizing questions are answered with fixed values.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.lib.UrlEncodedParser;

import javax.swing.table.AbstractTableModel;

/**
 * 是 {@link javax.swing.table.TableModel} 的一种实现，以列表形式显示 {@link UrlEncodedParser} 的名称-值对。
 */
public class URLEncodedParserTableModel extends AbstractTableModel
    implements SizedTableModel {
  /**
   * Creates a new table model that will display values from the given
   * {@link UrlEncodedParser}.
   * 
   * @param parser the backing parser
   */
  public URLEncodedParserTableModel(UrlEncodedParser parser) {
    this.parser = parser;
  }
  
  @Override
  public int getColumnCount()
  {
    return 2;
  }
  
  @Override
  public Class<?> getColumnClass(int columnIndex)
  {
    return String.class;
  }
  
  @Override
  public String getColumnName(int columnIndex)
  {
    // Any index other than 0 is named Value.
    return columnIndex == 0 ? "Name" : "Value";
  }
  
  @Override
  public int getRowCount()
  {
    return parser.size();
  }
  
  @Override
  public Object getValueAt(
      int rowIndex, int columnIndex) {
    // The row index goes straight to getPair. Column 0 gives the name and every other column gives
    // the value.
    return columnIndex == 0 ? (parser.getPair(rowIndex)
    .getName()) : (parser.getPair(rowIndex).getValue());
  }

  
  @Override
  public boolean measureColumnValues(
      int column) {
    return true;
  }

  @Override
  public Object referenceValue(int column) {
    return null;
  }

  @Override
  public float growWeight(int column)
  {
    // The value column gets weight 1.0, ten times the name column's 0.1. Any other column index
    // gets 0.
    switch(column)
    {
      case 0:
      {
        return 0.1F;
      }
      
      case 1:
      {
        return 1.0F;
      }
    }
    return 0;
  }
  
  private final UrlEncodedParser parser;
}
