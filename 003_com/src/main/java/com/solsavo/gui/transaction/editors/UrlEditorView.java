/*
 * Editor view for a request line and its query. A method box, a URL field and a protocol-version
 * box sit in the top panel, while the main component is a table whose model wraps the URL-encoded
 * parser BetterURLEditor creates for this record and side. The constructor fills all the controls
 * from the record and the editor, and the accessory panel is built by AddRemoveUpDownTableHelper
 * for the same table.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.transaction.editors.urlencoded.EditableURLEncodedParserTableModel;
import com.solsavo.gui.transaction.editors2.BaseTransactionViewer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

class UrlEditorView extends BaseTransactionViewer {
	final JComboBox<String> methodBox;
	final JTextField urlField;
	final JComboBox<String> versionBox;
	final @NonNull BetterURLEditor$BetterURLEditorTransactionView$1 queryTable;
	UrlEncodedParser parser;
	
	UrlEditorView(final @NonNull BetterURLEditor editor, final TransactionRecord recordedTransaction, final TransactionSide transactionSide) {
		super(recordedTransaction, transactionSide);
		// The leading null entry is the first item, so the box starts blank; it is editable, so
		// methods outside the list can be typed.
		this.methodBox = new JComboBox<String>(new String[] { null, "GET", "POST", "PUT", "DELETE", "HEAD",
				"TRACE", "OPTIONS" });
		Objects.requireNonNull(editor);
		this.methodBox.setEditable(true);
		this.urlField = new JTextField(10);
		UIUtils.styleTextField(this.urlField);
		(this.versionBox = new JComboBox<String>(new String[] { null, "HTTP/1.0", "HTTP/1.1", "HTTP/2.0" }))
				.setEditable(true);
		this.queryTable = new BetterURLEditor$BetterURLEditorTransactionView$1(this, "URLEncodedQueryEditor.TABLE_COLUMN_STATES");
		TableUtils.enableTerminateEditOnFocusLost(this.queryTable);
		TableUtils.applyTableStyle(this.queryTable);
		this.queryTable.setRowSelectionAllowed(true);
		this.queryTable.setColumnSelectionAllowed(false);
		// A keystroke that starts editing a cell hands focus to the cell editor.
		this.queryTable.setSurrendersFocusOnKeystroke(true);
		// The URL text is read here but only written to the field after the table model and method
		// are set.
		final String s = editor.getUrlText(recordedTransaction);
		this.parser = BetterURLEditor.createParser(recordedTransaction, transactionSide);
		this.queryTable.setModel(new EditableURLEncodedParserTableModel(this.parser));
		this.methodBox.setSelectedItem(recordedTransaction.getMethod());
		this.urlField.setText(s);
		// Puts the caret after the last character, so typing appends to the URL.
		this.urlField.setCaretPosition(s.length());
		this.versionBox.setSelectedItem(recordedTransaction.getProtocolVersion());
	}
	
	@Override
	public final @NonNull JComponent getComponent() {
		return this.queryTable;
	}
	
	@Override
	public final @Nullable JComponent getHeader() {
		return this.queryTable.getTableHeader();
	}
	
	@Override
	public final @Nullable JComponent getTopComponent() {
		final JPanel panel;
		(panel = new JPanel(new MigLayout("wrap,fillx,ins 0", "[]r[]r[]", "[]"))).add(this.methodBox);
		panel.add(this.urlField, "growx, push");
		panel.add(this.versionBox);
		return panel;
	}
	
	@Override
	public final @Nullable JComponent getAccessory() {
		return AddRemoveUpDownTableHelper.createPanel(this.queryTable);
	}
	
	@Override
	public final void focusDefaultComponent() {
		// The URL field, not the table, takes focus first.
		this.urlField.requestFocusInWindow();
	}
	
	@Override
	public final void find(final com.solsavo.gui.find.@NonNull SearchHit context) {
	
	}
}
