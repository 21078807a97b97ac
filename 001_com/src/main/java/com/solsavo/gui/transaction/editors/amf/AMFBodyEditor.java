/*
 * Lets the user edit an AMF message body as a tree table. When the viewer is created,
 * renderTransaction parses the body stream into an AmfMessage, wraps it in an AMFTreeTableModel,
 * builds and styles the tree table, and keeps table and message in an AMFEditorState. Cell edits
 * go through the model to the nodes of that message. When the view is deselected, writeTree
 * commits any open cell edit, serializes the kept message and stores the bytes as the body of the
 * same transaction side.
 */
package com.solsavo.gui.transaction.editors.amf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.solsavo.gui.transaction.viewers.amf.AMFTableMouseAdapter;
import com.solsavo.gui.transaction.viewers.amf.AbstractAMFViewer;
import com.solsavo.gui.transaction.viewers.lib.PropertyNode;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.elnera.AmfMessage;
import com.elnera.AMFParser;
import com.elnera.NotAMFException;
import com.elnera.AMFWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public class AMFBodyEditor extends AbstractAMFViewer {
    public AMFBodyEditor() {
        // Tells the base viewer which state class this editor produces, the type that onDeselect
        // casts its argument to.
        super(AMFEditorState.class);
    }

    @Override
    public final String getTitle() {
        return "AMF";
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions thrown here leave the method without a throws
     * clause.
     */
    @SneakyThrows
    private AMFEditorState renderTransaction(@NonNull TransactionRecord data, @NonNull TransactionSide side) {
        // A null stream means there is no body, and then no state is built and the method returns
        // null.
        InputStream is = openBodyStream(data, side);
        if (is != null) {
            try {
                AmfMessage root = new AMFParser().parse(is);
                // The parsed message sits under a single root node labelled AMF Message.
                AMFTreeTableModel amfTree = new AMFTreeTableModel(new PropertyNode("AMF Message", root));
                JTreeTable table = new JTreeTable(amfTree){

                    @Override
                    public void doLayout() {
                        // Column widths are fitted to their content before each layout pass, so
                        // they follow the values after edits or expansions.
                        TableUtils.autoSizeColumns(this);
                        super.doLayout();
                    }
                };
                table.getTree().addTreeExpansionListener(new SingleChildExpander());
                table.setDefaultEditor(TreeTableModel2.class, new DefaultCellEditor(new JTextField()));
                JComboBox<String> typeCombo = new JComboBox<String>(new String[]{"Boolean", "Number", "String", "Date", "Null", "Undefined"});
                // Column 1 holds the type. These names must match the strings
                // AMFTreeTableModel.setValueAt checks for column 1, or a choice does nothing.
                table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(typeCombo));
                // Row 2 is expanded before the loop reads the row count, so the rows it reveals
                // are included in the loop.
                table.getTree().expandRow(2);
                // Expand from the last row upwards so the rows above keep their indices
                int i = table.getTree().getRowCount() - 1;
                // Rows 0 to 2 are skipped. With 6 rows, for example, i runs 5, 4 and 3, expanding
                // rows 5 and 8, then 4 and 7, then 3 and 6; JTree ignores rows at or past its row
                // count.
                while (i >= 3) {
                    table.getTree().expandRow(i);
                    table.getTree().expandRow(i + 3);
                    --i;
                }
                table.addMouseListener(new AMFTableMouseAdapter(amfTree, data));
                table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
                TableUtils.applyTableStyle(table);
                // The state keeps the parsed message, so writeTree serializes the same objects the
                // user edited.
                return new AMFEditorState(data, side, table, root);
            }
            catch (NotAMFException e) {
                // Input that is not AMF gets a message pointing to the Text view. Unlike the
                // IOException case, no cause is attached.
                throw new TransactionViewerException("The data is not valid AMF. Please check the Text view to see if it contains unexpected data.");
            }
            catch (IOException e) {
                throw new TransactionViewerException("The data could not be parsed as AMF", e);
            }
            finally {
                try {
                    // The stream is closed on every path, including parse failures. A close error
                    // is only logged at debug level, so it cannot replace the result or the parse
                    // exception.
                    is.close();
                }
                catch (IOException e) {
                    log.debug(e.toString(), e);
                }
            }
        }
        return null;
    }

    /**
     * Returns true once the body is replaced and false if serialization throws IOException. With
     * validate set, a failure is only logged; otherwise the user also sees an error.
     */
    private static boolean writeTree(boolean validate, @NonNull AMFEditorState state) {
        // Runs first so that a value still held in a cell editor reaches the message before it is
        // serialized.
        TableUtils.stopEditingRecursively(state.getTable());
        AMFWriter encoder = new AMFWriter();
        try {
            AmfMessage amf = state.getMessage();
            AMFWriter amfEncoder = encoder;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            amfEncoder.writeMessage(amf, baos);
            // The body is replaced only after the whole message has been written, so a failed
            // write leaves the old body in place.
            byte[] bytes = baos.toByteArray();
            setBody(state.getTransaction(), state.getSide(), bytes);
            return true;
        }
        catch (IOException e) {
            log.warn(e.toString(), e);
            if (!validate) {
                CharlesContext.getInstance().error("Failed to serialize AMF tree: " + e.getMessage());
            }
            return false;
        }
    }

    @Override
    protected final ViewerContent createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        return this.renderTransaction(transaction, side);
    }

    @Override
    protected final boolean onDeselect(boolean validate, @NonNull ViewerContent viewerState) {
        // The cast holds because this class's createViewer returns only an AMFEditorState or null.
        return writeTree(validate, (AMFEditorState)viewerState);
    }
}
