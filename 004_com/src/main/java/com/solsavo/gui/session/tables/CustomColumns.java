/*
 * Wraps the list of custom columns as one bean; getColumns gives an empty list, not null, until
 * setColumns replaces it.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.config.KUfq;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class CustomColumns implements KUfq {

    private List<CustomColumn> columns = new ArrayList<>();

    @Override
    public String toString() {
        return "ExtensibleSessionSequenceTableModel.CustomColumns(columns=" + getColumns() + ")";
    }

}
