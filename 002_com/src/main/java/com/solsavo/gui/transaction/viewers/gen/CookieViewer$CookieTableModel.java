package com.solsavo.gui.transaction.viewers.gen;

import com.xk72.proxy.lib.cookies.Cookie;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import lombok.Generated;

public class CookieViewer$CookieTableModel extends AbstractTableModel {
  private final List<Cookie> cookies;

  public CookieViewer$CookieTableModel(List<Cookie> cookies) {
    this.cookies = cookies;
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
  public String getColumnName(int column) {
    if (column == 0)
      return "Name";
    return "Value";
  }

  @Override
  public int getRowCount() {
    return this.cookies.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    return (columnIndex == 0) ? ((Cookie)this.cookies.get(rowIndex)).getName() : ((Cookie)this.cookies
        .get(rowIndex)).getValue();
  }

  @Generated
  public List<Cookie> getCookies() {
    return this.cookies;
  }
}
