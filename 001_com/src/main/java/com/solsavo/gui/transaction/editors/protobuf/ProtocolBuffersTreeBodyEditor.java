/*
 * Builds an editable tree-table view of a parsed Protobuf body and writes the edited tree back
 * into the transaction on save. createEditor, also used by viewMessage, sets up the table, its
 * cell editors and a delete key action, then wraps the table in a ProtocolBuffersEditorContext.
 * saveEditor passes that context to writeEditorContent. That method commits pending cell edits,
 * reads the value of the model's root node and stores it as delimited bytes, single-message bytes
 * or JSON text.
 */
package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.transaction.viewers.protobuf.ParseResult;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufFieldSource;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtocolBuffersEditableViewer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.google.protobuf.Message;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Protocol buffers tree body editor.
 */
@Slf4j
@SuppressWarnings({"serial", "java:S110"})
public class ProtocolBuffersTreeBodyEditor extends ProtocolBuffersEditableViewer
{
    @Override
    protected final @NonNull ProtocolBuffersEditorContext createEditor(@NonNull final ParseResult messageType, @NonNull final TransactionRecord transaction, @NonNull final TransactionSide side)
    {
        final JTreeTable table = createTreeBodyViewer(new ProtobufEditorTreeModel(messageType));
        TableUtils.enableTerminateEditOnFocusLost(table);
        
        // Columns 0 and 2 get separate editor instances, because each instance tracks its own
        // active editor and value.
        table.getColumnModel().getColumn(0).setCellEditor(new ProtocolBuffersTableCellEditor());
        table.getColumnModel().getColumn(2).setCellEditor(new ProtocolBuffersTableCellEditor());

        // Delete and Backspace both map to the same action key, which is active while focus is
        // anywhere inside the table.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "delete");
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("BACK_SPACE"), "delete");
        table.getActionMap().put("delete", new AbstractAction()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // JTree returns null here when nothing is selected, which is why the next line
                    // checks for it.
                    final TreePath[] selectionPaths = table.getTree().getSelectionPaths();
                    
                    if (selectionPaths != null)
                    {
                        // Each selected node is cleared, or an element of a list or map is
                        // reset, once per selected path.
                        for(final TreePath path: selectionPaths)
                        {
                            ((ProtobufNode) path.getLastPathComponent()).refreshFromParent();
                        }
                    }
                }
            });

        return new ProtocolBuffersEditorContext(transaction, side, table, messageType);
    }

    // Returns true after storing the body, and false when serialising throws an IOException.
    // Non-interactive saves also show the error through CharlesContext.
    private boolean writeEditorContent(final boolean interactive, @NonNull final ProtocolBuffersEditorContext context)
    {
        // Stops any open cell editor first, so a value still being typed is committed to the model
        // before the root value is read.
        TableUtils.stopEditingRecursively((Container) context.getTreeTable());

        try
        {
            // The model's root value is what gets serialized, so a root that is no field source cannot
            // be saved.
            final Object rootNode = ((ProtobufEditorTreeModel) context.getTreeTable().getTreeTableModel()).getRoot();
            
            if (!(rootNode instanceof ProtobufFieldSource))
            {
                throw new IllegalStateException("Root node must be a ContentNode");
            }
            
            // Read once; whether this is a List or a single Message depends on the parse result,
            // as the two branches below expect.
            final Object messageElement = ((ProtobufFieldSource) rootNode).getValue();

            // A delimited result holds a List of messages. Each one is written length-delimited,
            // one after another, into a single body.
            if (context.getMessageType().isComplete())
            {
                final ByteArrayOutputStream output = new ByteArrayOutputStream();

                // An empty list gives an empty body. Each message is prefixed with its varint
                // length, so the messages can be read back in order.
                for(final Message message: (List<Message>) messageElement)
                {
                    message.writeDelimitedTo(output);
                }

                setBody(context.getTransaction(), context.getSide(), output.toByteArray());
            }
            else
            {
                final Message message = (Message) messageElement;
                
                // A JSON body is written back as JSON text, with the parse result's registry
                // resolving Any types, not as protobuf bytes.
                if (context.getMessageType().isTruncated())
                {
                    final String json = printJson(context.getMessageType().getRegistry(), message);
                    setBodyText(context.getTransaction(), context.getSide(), json);
                }
                else
                {
                    // Otherwise the message's binary encoding replaces the body.
                    setBody(context.getTransaction(), context.getSide(), message.toByteArray());
                }
            }

            return true;
        }
        catch(final IOException e)
        {
            log.warn(e.toString(), e);

            if (!interactive)
            {
                CharlesContext.getInstance().error("Failed to serialize protocol buffers message: " + e.getMessage());
            }

            return false;
        }
    }

    @Override
    protected final @NonNull ProtocolBuffersEditorContext viewMessage(@NonNull final ParseResult messageType, @NonNull final TransactionRecord transaction, @NonNull final TransactionSide side)
    {
        // Viewing reuses the editor setup, so the viewer is editable from the start.
        return createEditor(messageType, transaction, side);
    }
    
    @Override
    protected final boolean saveEditor(final boolean interactive, @NonNull final ViewerContent viewer)
    {
        return writeEditorContent(interactive, (ProtocolBuffersEditorContext) viewer);
    }
    
    @Override
    protected final @NonNull TransactionViewerPopupMenu createPopupMenu(@NonNull final ProtocolBuffersEditorContext viewer)
    {
        // The popup menu is built from the transaction alone.
        return new ProtocolBuffersEditorPopupMenu(viewer.getTransaction());
    }

}
