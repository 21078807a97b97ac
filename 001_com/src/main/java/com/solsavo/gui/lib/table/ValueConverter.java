/*
 * Table model subtype that adds no members of its own.
 */
package com.solsavo.gui.lib.table;

import javax.swing.table.TableModel;

public interface ValueConverter extends TableModel {
}
