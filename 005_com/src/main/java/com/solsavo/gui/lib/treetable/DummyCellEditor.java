/*
 * A no-op CellEditor: it reports every cell editable, accepts every stop request and returns a
 * null value, so it never supplies an edited value. Registered listeners are kept in an
 * EventListenerList.
 */
package com.solsavo.gui.lib.treetable;

import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.event.CellEditorListener;
import javax.swing.event.EventListenerList;

public class DummyCellEditor implements CellEditor {

  private EventListenerList listenerList = new EventListenerList();

  @Override
  public Object getCellEditorValue() {
    return null;
  }

  @Override
  public boolean isCellEditable(EventObject anEvent) {
    return true;
  }

  @Override
  public boolean shouldSelectCell(EventObject anEvent) {
    // Returning false tells the caller not to change the selection when editing starts.
    return false;
  }

  @Override
  public boolean stopCellEditing() {
    return true;
  }

  @Override
  public void cancelCellEditing() {
  }

  @Override
  public void addCellEditorListener(CellEditorListener l) {
    listenerList.add(CellEditorListener.class, l);
  }

  @Override
  public void removeCellEditorListener(CellEditorListener l) {
    listenerList.remove(CellEditorListener.class, l);
  }
}
