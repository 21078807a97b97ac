/*
 * Builds the editing view for a request line and its URL-encoded query parameters: an editable
 * method box, a URL text field and a protocol version box on top, with a table of parameters
 * beneath. The constructor fills each control from the transaction record and wraps the parsed
 * form data in an editable table model. The overridden hooks then hand the table, its header, the
 * top panel and an add/remove/up/down button panel to the base editor for layout.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.find.SearchCriteria;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.transaction.editing.BaseTransactionEditor;
import com.solsavo.gui.transaction.editors.urlencoded.EditableURLEncodedParserTableModel;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

class URLEditorView extends BaseTransactionEditor {

    /**
     * The leading null entry gives an empty choice, and the constructor makes the box editable so
     * methods not in the list can be typed.
     */
    final JComboBox<String> methodBox =
            new JComboBox<>(new String[] {null, "GET", "POST", "PUT", "DELETE", "HEAD", "TRACE", "OPTIONS"});

    final JTextField urlField;

    final JComboBox<String> versionBox;

    final @NonNull URLEncodedQueryTable queryTable;

    /**
     * Parsed query data from UrlEditor.requestInfo, which also serves as the data source of the
     * query table's model.
     */
    UrlEncodedParser formData;

    URLEditorView(final @NonNull UrlEditor urlEditor, final TransactionRecord record, final TransactionSide side) {
        super(record, side);

        methodBox.setEditable(true);
        urlField = new JTextField(10);
        UIUtils.styleTextField(urlField);
        versionBox = new JComboBox<>(new String[] {null, "HTTP/1.0", "HTTP/1.1", "HTTP/2.0"});
        versionBox.setEditable(true);

        queryTable = new URLEncodedQueryTable(this, "URLEncodedQueryEditor.TABLE_COLUMN_STATES");
        TableUtils.autoSizeColumns(queryTable);
        TableUtils.applyTableStyle(queryTable);
        queryTable.setRowSelectionAllowed(true);
        queryTable.setColumnSelectionAllowed(false);
        queryTable.setSurrendersFocusOnKeystroke(true);

        final String url = urlEditor.buildUrl(record);
        formData = UrlEditor.requestInfo(record, side);
        final EditableURLEncodedParserTableModel tableModel = new EditableURLEncodedParserTableModel(formData);

        queryTable.setModel(tableModel);

        methodBox.setSelectedItem(record.getMethod());
        urlField.setText(url);
        // Puts the caret after the last character so typing continues the URL.
        urlField.setCaretPosition(url.length());
        versionBox.setSelectedItem(record.getProtocolVersion());
    }

    @Override
    public final void handleFind(final @NonNull SearchCriteria searchCriteria) {
        // No searching for this type
    }

    @Override
    public final @NonNull JComponent getQueryTable() {
        return queryTable;
    }

    @Override
    public final @Nullable JComponent getHeaderComponent() {
        return queryTable.getTableHeader();
    }

    @Override
    public final @Nullable JComponent createTopPanel() {
        // Three columns with related gaps and no insets; the URL field grows and takes the spare
        // width while both combo boxes keep their preferred size.
        final JPanel panel = new JPanel(new MigLayout("wrap,fillx,ins 0", "[]r[]r[]", "[]"));

        panel.add(methodBox);
        panel.add(urlField, "growx, push");
        panel.add(versionBox);

        return panel;
    }

    @Override
    public final @Nullable JComponent createButtonPanel() {
        return AddRemoveUpDownTableHelper.createPanel(queryTable);
    }

    @Override
    public final void focusUrlField() {
        urlField.requestFocusInWindow();
    }
}
