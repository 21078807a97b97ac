/*
 * Parses a transaction body as AMF into an editable tree table and serializes the edited message
 * back into the body. createEditor builds an AMFEditorState holding the table and the parsed
 * message. saveEditor later writes that same message object, which the tree model was built
 * around, so the state passed to saveEditor must come from createEditor. Parse failures become
 * TransactionViewerExceptions carrying a message for the user.
 */
package com.solsavo.gui.transaction.editors.amf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.transaction.viewers.amf.AMFTableMouseListener;
import com.solsavo.gui.transaction.viewers.amf.AMFViewer;
import com.solsavo.gui.transaction.viewers.lib.NamedValue;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.elnera.AMFParser;
import com.elnera.AmfMessage;
import com.elnera.AMFWriter;
import com.elnera.NotAMFException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Editor for AMF documents.
 */
@Slf4j
public class AMFBodyEditor extends AMFViewer {

    public AMFBodyEditor() {
        super(AMFEditorState.class);
    }

    @Override
    public final String getFormatName() {
        return "AMF";
    }

    /**
     * Returns null when openBodyStream yields no stream; SneakyThrows lets the exceptions thrown
     * from the catch blocks leave without a throws clause.
     */
    @SneakyThrows
    private AMFEditorState buildEditor(final @NonNull TransactionRecord record, final @NonNull TransactionSide side) {

        final InputStream is = openBodyStream(record, side);
        if (is != null) {
            try {
                final AMFParser input = new AMFParser();
                final AmfMessage message = input.parse(is);

                final AMFEditorTreeModel model = new AMFEditorTreeModel(new NamedValue("AMF Message", message));
                // Column widths are recomputed on every layout pass, before Swing lays out the
                // table.
                final JTreeTable treeTable = new JTreeTable(model) {
                    @Override
                    public void doLayout() {
                        TableUtils.autoSizeColumns(this);
                        super.doLayout();
                    }
                };
                treeTable.getTree().addTreeExpansionListener(new SingleChildExpander());
                treeTable.setDefaultEditor(TreeTableModel.class, new DefaultCellEditor(new JTextField()));

                final JComboBox valueTypes = new JComboBox(new String[]{"Boolean", "Number", "String", "Date", "Null",
                        "Undefined"});
                // Column 1 edits through a combo box whose labels are exactly the type names
                // AMFEditorTreeModel.setValueAt handles for that column.
                treeTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(valueTypes));

                treeTable.getTree().expandRow(2);
                // Walks from the last row upward, so each expansion, which inserts rows below row
                // i, leaves the indices of the rows still to visit unchanged.
                for (int i = treeTable.getTree().getRowCount() - 1, ii = 3; i >= ii; i--) {
                    treeTable.getTree().expandRow(i);
                    treeTable.getTree().expandRow(i + 3);
                }

                treeTable.addMouseListener(new AMFTableMouseListener(model, record));
                treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
                TableUtils.applyTableStyle(treeTable);

                return new AMFEditorState(record, side, treeTable, message);

            } catch (final NotAMFException ex) {
                throw new TransactionViewerException(
                        "The data is not valid AMF. Please check the Text view to see if it contains unexpected data.");
            } catch (IOException ex) {
                throw new TransactionViewerException("The data could not be parsed as AMF", ex);
            } finally {
                try {
                    is.close();
                } catch (final IOException ex) {
                    log.debug(ex.toString(), ex);
                }
            }
        }
        return null;
    }

    /**
     * Returns true once the serialized message has been set as the body; on an IOException it
     * logs, shows an error to the user unless silent is set, and returns false.
     */
    private static boolean saveTree(final boolean silent, final @NonNull AMFEditorState state) {

        // commit any cell edit in progress before serializing
        TableUtils.stopEditingRecursively(state.getTreeTable());

        final AMFWriter output = new AMFWriter();
        byte[] data;
        try {
            final AmfMessage message = state.getMessage();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            output.writeMessage(message, out);
            data = out.toByteArray();
            setBody(state.getRecord(), state.getSide(), data);
            return true;

        } catch (final IOException ex) {
            log.warn(ex.toString(), ex);
            if (!silent) {
                CharlesContext.getInstance().error("Failed to serialize AMF tree: " + ex.getMessage());
            }
        }
        return false;
    }

    /**
     * The cast in saveEditor relies on the editor having been produced by this method.
     */
    @Override
    protected final TransactionViewer2 createEditor(final @NonNull TransactionRecord transaction, final @NonNull TransactionSide side) {
        return buildEditor(transaction, side);
    }

    @Override
    protected final boolean saveEditor(final boolean silent, final @NonNull TransactionViewer2 editor) {
        return saveTree(silent, (AMFEditorState) editor);
    }
}
