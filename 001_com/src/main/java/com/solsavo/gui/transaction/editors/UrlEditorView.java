/*
 * Builds the URL editing view for one side of a transaction. A row holds an editable method box, a
 * URL field and an editable protocol version box, above a table of URL-encoded query parameters.
 * The table's model wraps the parser model that UrlEditor.renderTransaction builds. The
 * constructor fills every control from the transaction, and the overridden accessors hand the
 * table, that row, the table header and a helper panel to the base viewer for placement.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.transaction.editors.urlencoded.EditableURLEncodedParserTableModel;
import com.solsavo.gui.transaction.editors2.ViewerBase;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

class UrlEditorView extends ViewerBase {
    /**
     * The leading null gives the box a blank choice. The constructor makes the box editable, so
     * methods outside the list can also be typed.
     */
    final JComboBox<String> methodBox = new JComboBox<String>(new String[]{null, "GET", "POST", "PUT", "DELETE", "HEAD", "TRACE", "OPTIONS"});
    final JTextField urlField;
    final JComboBox<String> versionBox;
    final @NonNull UrlQueryTable table;
    /**
     * Passed to the table's model in the constructor, so the table reads its rows from this
     * object.
     */
    UrlEncodedParser parserModel;
    private UrlEditor owner;

    UrlEditorView(@NonNull UrlEditor editor, TransactionRecord transaction, TransactionSide side) {
        super(transaction, side);
        this.owner = editor;
        this.methodBox.setEditable(true);
        this.urlField = new JTextField(10);
        UIUtils.styleTextField(this.urlField);
        this.versionBox = new JComboBox<String>(new String[]{null, "HTTP/1.0", "HTTP/1.1", "HTTP/2.0"});
        this.versionBox.setEditable(true);
        this.table = new UrlQueryTable(this, "URLEncodedQueryEditor.TABLE_COLUMN_STATES", editor);
        TableUtils.enableTerminateEditOnFocusLost(this.table);
        TableUtils.applyTableStyle((JTable)this.table);
        ((JTable)this.table).setRowSelectionAllowed(true);
        ((JTable)this.table).setColumnSelectionAllowed(false);
        ((JTable)this.table).setSurrendersFocusOnKeystroke(true);
        // The URL text comes from the editor, while the query rows come from the static
        // renderTransaction, and both are read before any control is filled.
        String url = editor.getUrlText(transaction);
        this.parserModel = UrlEditor.renderTransaction(transaction, side);
        ((JTable)this.table).setModel(new EditableURLEncodedParserTableModel(this.parserModel));
        this.methodBox.setSelectedItem(transaction.getMethod());
        this.urlField.setText(url);
        // Puts the caret at the end so typing appends to the URL; getUrlText must not return null,
        // or length() throws.
        this.urlField.setCaretPosition(url.length());
        // Like the method box, the version box clears its selection when the transaction gives
        // null.
        this.versionBox.setSelectedItem(transaction.getProtocolVersion());
    }

    @Override
    public final @NonNull JComponent createComponent() {
        return this.table;
    }

    @Override
    public final @Nullable JComponent getSideComponent() {
        // A new panel is built on each call around the same three controls; a Swing component has
        // only one parent, so a second call moves them into the new panel.
        JPanel panel;
        (panel = new JPanel(new MigLayout("wrap,fillx,ins 0", "[]r[]r[]", "[]"))).add(this.methodBox);
        panel.add(this.urlField, "growx, push");
        panel.add(this.versionBox);
        return panel;
    }

    @Override
    public final @Nullable JComponent getBottomComponent() {
        // The table header is handed out on its own for the base viewer to place, since
        // createComponent returns only the bare table.
        return ((JTable)this.table).getTableHeader();
    }

    @Override
    public final @Nullable JComponent getExtraComponent() {
        return AddRemoveUpDownTableHelper.createPanel((JTable)this.table);
    }

    @Override
    public final void onActivate() {
        // When the view becomes active, focus goes to the URL field rather than to the table.
        this.urlField.requestFocusInWindow();
    }

    @Override
    public final void bindSearch(@NonNull SearchHit request) {
    }
}
