/*
 * Table for URL-encoded query parameters that sizes its columns to their content when it lays them
 * out; it requires a non-null view.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.utils.TableUtils;

import java.util.Objects;

class URLEncodedQueryTable extends MemoryJTable {
    final URLEditorView view;

    URLEncodedQueryTable(URLEditorView tableModel, String id) {
        super(id);
        this.view = Objects.requireNonNull(tableModel);
    }

    @Override
    protected void layoutColumns() {
        TableUtils.autoSizeColumns(this);
    }
}
