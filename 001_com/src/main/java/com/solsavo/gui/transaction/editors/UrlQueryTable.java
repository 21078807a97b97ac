/*
 * Table for the URL editor view whose column layout always sizes columns through
 * TableUtils.autoSizeColumns; it keeps references to its owner view and editor.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.utils.TableUtils;

class UrlQueryTable extends MemoryJTable {
	final UrlEditor urlEditor;
	final UrlEditorView owner;

	UrlQueryTable(UrlEditorView owner, String name, UrlEditor urlEditor) {
		super(name);
		this.owner = owner;
		this.urlEditor = urlEditor;
	}

	@Override
	protected void layoutColumns() {
		TableUtils.autoSizeColumns(this);
	}
}
