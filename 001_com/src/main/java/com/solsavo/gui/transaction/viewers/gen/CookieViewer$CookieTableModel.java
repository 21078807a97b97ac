package com.solsavo.gui.transaction.viewers.gen;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import com.xk72.proxy.lib.cookies.Cookie;

import lombok.Generated;

public class CookieViewer$CookieTableModel extends AbstractTableModel {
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

    public CookieViewer$CookieTableModel(List<Cookie> cookies) {
        this.cookies = cookies;
    }

    @Generated
    public List<Cookie> getCookies() {
        return this.cookies;
    }
}
