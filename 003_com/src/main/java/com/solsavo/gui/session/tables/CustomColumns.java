/*
 * Holds a configurable list of CustomColumn entries, with equality, hashing and text all based
 * only on that list, so two instances with equal column lists compare equal.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.config.ConfigMarker;

import java.util.ArrayList;
import java.util.List;

public class CustomColumns implements ConfigMarker {

  /**
   * Starts as an empty list, but setColumns can replace it with null, which equals and hashCode
   * both handle.
   */
  private List<CustomColumn> columns = new ArrayList<>();

  public CustomColumns() {
  }

  public List<CustomColumn> getColumns() {
    return columns;
  }

  public void setColumns(final List<CustomColumn> columns) {
    this.columns = columns;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof CustomColumns other)) {
      return false;
    }
    final List<CustomColumn> thisColumns = getColumns();
    final List<CustomColumn> otherColumns = other.getColumns();
    if (thisColumns == null ? otherColumns != null : !thisColumns.equals(otherColumns)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    final List<CustomColumn> thisColumns = getColumns();
    // The hash is 59 plus the list's hash, or 59 + 43 = 102 for a null list, so two instances with
    // null lists get equal hashes, matching equals.
    return 59 + (thisColumns == null ? 43 : thisColumns.hashCode());
  }

  @Override
  public String toString() {
    return "ExtensibleSessionSequenceTableModel.CustomColumns(columns=" + getColumns() + ")";
  }

}
