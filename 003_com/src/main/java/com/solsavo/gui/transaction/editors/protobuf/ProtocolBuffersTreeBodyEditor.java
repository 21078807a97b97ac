/*
 * Shows a parsed protobuf message as an editable tree table and writes edits back into the
 * transaction body. createEditor, also used for plain viewing, builds the table, installs the
 * custom cell editors, binds DELETE and BACK_SPACE to row deletion, and wraps it all in
 * ProtobufTreeEditorState. saveMessage stops editing, reads the root node's value and serializes
 * it in one of three forms, chosen by the parse result. The popup menu is built from the state's
 * transaction.
 */
package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.protobuf.ProtocolBuffersEditableViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufFieldSource;
import com.solsavo.gui.transaction.viewers.protobuf.ParseResult;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.google.protobuf.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public class ProtocolBuffersTreeBodyEditor extends ProtocolBuffersEditableViewer {

    @Override
    protected final ProtobufTreeEditorState createEditor(@NonNull final ParseResult viewer, @NonNull final TransactionRecord transaction, @NonNull final TransactionSide side) {
        final JTreeTable table = createTreeBodyViewer(new EditableProtobufTreeModel(viewer));
        // Editing ends when the table loses focus.
        TableUtils.enableTerminateEditOnFocusLost(table);
        // Columns 0 and 2 each get their own editor instance, so their active-editor state is
        // separate.
        table.getColumnModel().getColumn(0).setCellEditor(new ProtocolBuffersTableCellEditor());
        table.getColumnModel().getColumn(2).setCellEditor(new ProtocolBuffersTableCellEditor());
        // Both keys map to the same action name, which the action map binds to row deletion.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "delete");
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("BACK_SPACE"), "delete");
        table.getActionMap().put("delete", new DeleteRowAction(this, table));
        return new ProtobufTreeEditorState(transaction, side, table, viewer);
    }

    private boolean saveMessage(final boolean autosave, @NonNull final ProtobufTreeEditorState state) {
        // Pending cell edits are committed first, so the root read below reflects them. The state
        // must have been built with a table.
        TableUtils.stopEditingRecursively(state.getTable());
        try {
            final Object value = ((EditableProtobufTreeModel)state.getTable().getTreeTableModel()).getRoot();
            if (!(value instanceof ProtobufFieldSource)) {
                throw new IllegalStateException("Root node must be a ContentNode");
            }
            final Object message = ((ProtobufFieldSource)value).getValue();
            // Here the root value is a list of messages.
            if (state.getViewer().isComplete()) {
                // Several messages: written one after another, each length-delimited
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                for (final Message msg : (List<Message>)message) {
                    msg.writeDelimitedTo(baos);
                }
                setBody(state.getTransaction(), state.getSide(), baos.toByteArray());
            }
            else {
                final Message msg = (Message)message;
                // A truncated parse is saved as JSON text produced with the parse result's
                // registry, not as binary.
                if (state.getViewer().isTruncated()) {
                    final String text = printJson(state.getViewer().getRegistry(), msg);
                    setBodyText(state.getTransaction(), state.getSide(), text);
                }
                else {
                    // A single, fully parsed message is saved as its binary encoding.
                    setBody(state.getTransaction(), state.getSide(), msg.toByteArray());
                }
            }
            return true;
        }
        catch (IOException e) {
            // Failures are always logged, but the user sees an error only for a manual save.
            // Returning false tells the caller the save failed.
            log.warn(e.toString(), e);
            if (!autosave) {
                CharlesContext.getInstance().error("Failed to serialize protocol buffers message: " + e.getMessage());
            }
            return false;
        }
    }

    @Override
    protected final ProtobufTreeEditorState createViewer(@NonNull final ParseResult viewer, @NonNull final TransactionRecord transaction, @NonNull final TransactionSide side) {
        // Viewing and editing use the same editable tree table.
        return createEditor(viewer, transaction, side);
    }

    @Override
    protected final boolean saveMessage(final boolean autosave, @NonNull final TransactionViewer2 viewer) {
        // The cast relies on the state having been made by createEditor.
        return saveMessage(autosave, (ProtobufTreeEditorState)viewer);
    }

    @Override
    protected final TransactionViewerPopupMenu createPopupMenu(@NonNull final TransactionViewer2 viewer) {
        final ProtobufTreeEditorState state = (ProtobufTreeEditorState)viewer;
        return new ProtocolBuffersEditorPopupMenu(state.getTransaction());
    }

}
