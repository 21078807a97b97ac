/*
 * A table model event with row HEADER_ROW, signalling that the table's column structure changed
 * rather than its data.
 */
package com.solsavo.gui.lib.table;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class TableColumnsChangedEvent extends TableModelEvent {

    public TableColumnsChangedEvent(TableModel source) {
        super(source, TableModelEvent.HEADER_ROW);
    }
}
