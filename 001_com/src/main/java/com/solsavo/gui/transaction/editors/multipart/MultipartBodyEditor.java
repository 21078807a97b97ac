/*
 * Builds an editable tree-table view of a multipart body for one side of a transaction and writes
 * the edits back when the view is left. buildViewer finds the boundary in the Content-Type header
 * and parses the body into a MultipartParser. That parser becomes the root of a
 * MultipartBodyTreeModel and is also stored in the returned MultipartViewerPanel. When the view is
 * deselected, encodeBody serializes that same parser and replaces the transaction's body and
 * Content-Type header. Edits made through the table therefore reach the bytes only at deselection.
 */
package com.solsavo.gui.transaction.editors.multipart;

import com.solsavo.gui.lib.tree.CharlesBasicTreeCellRenderer;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.ConsumerMouseListener;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.transaction.viewers.multipart.MultipartBodyViewer;
import com.solsavo.gui.transaction.viewers.multipart.MultipartTreeModel;
import com.solsavo.gui.transaction.viewers.multipart.MultipartViewerPanel;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.multipart.MultipartBody;
import com.solsavo.lib.multipart.MultipartParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.awt.Color;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.eclipse.jdt.annotation.NonNull;

public class MultipartBodyEditor extends MultipartBodyViewer {

    /**
     * Allows editing for every transaction and side without looking at either.
     */
    protected final boolean canEdit(final TransactionRecord exchange, final @NonNull TransactionSide side) {
        return true;
    }

    @Override
    protected final MultipartViewerPanel buildViewer(final @NonNull TransactionRecord transaction, final @NonNull TransactionSide side) {
        try {
            final var fields = transaction.getHeaders(side);
            final var bodyStream = openBodyStream(transaction, side);
            // The parser needs the boundary from the Content-Type header to split the stream into
            // parts.
            String boundary = MultipartParser.extractBoundary(ContentTypeUtils.getContentType(fields));
            MultipartParser body;
            final MultipartTreeModel treeModel;
            try {
                body = new MultipartParser(bodyStream, boundary);
                treeModel = new MultipartBodyTreeModel(body);
            } catch (final IOException e) {
                throw new TransactionViewerException("Failed to decode Multipart body: " + e.getMessage());
            }

            final JTreeTable treeTable = new JTreeTable(treeModel) {

                // Columns are re-sized before every layout pass, so widths follow the content
                // after cells are edited.
                @Override
                public void doLayout() {
                    TableUtils.autoSizeColumns(this);
                    super.doLayout();
                }
            };
            // The root is the parser itself, so hiding it shows each part as a top-level row.
            // Handles appear only when the model reports nested parts.
            treeTable.getTree().setRootVisible(false);
            treeTable.getTree().setShowsRootHandles(treeModel.hasNestedParts());

            createPopupMenu(treeTable);

            treeTable.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());

            // A missing UI default counts as 0. The two indents are added together as left padding
            // of the editor field, so text typed in the tree column lines up with the rendered
            // text. For example, indents of 7 and 13 give 20 pixels.
            final UIDefaults defaults = UIManager.getDefaults();
            final Integer leftChildIndentI = (Integer) defaults.get("Tree.leftChildIndent");
            final Integer rightChildIndentI = (Integer) defaults.get("Tree.rightChildIndent");
            final int leftChildIndent = leftChildIndentI == null ? 0 : leftChildIndentI.intValue();
            final int rightChildIndent = rightChildIndentI == null ? 0 : rightChildIndentI.intValue();

            final JTextField field = new JTextField();
            field.setBorder(BorderFactory.createCompoundBorder(
                    new LineBorder(Color.black),
                    new EmptyBorder(0, leftChildIndent + rightChildIndent, 0, 0)
            ));
            field.setHorizontalAlignment(SwingConstants.LEFT);
            UIUtils.styleTextField(field);

            field.setOpaque(true);
            // The editor applies to cells whose column class is TreeTableModel2.
            treeTable.setDefaultEditor(TreeTableModel2.class, new DefaultCellEditor(field));

            TableUtils.applyTableStyle(treeTable);

            // The panel keeps the very parser the model edits, which lets encodeBody serialize the
            // current parts.
            return new MultipartViewerPanel(transaction, side, treeTable, body);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns false if serializing or setting the body throws an IOException;
     * UnsupportedEncodingException is one such subclass.
     */
    private static boolean encodeBody(final MultipartViewerPanel viewer) {
        // Editing must stop first so a value still in an open cell editor is committed to the part
        // before the bytes are built.
        TableUtils.stopEditingRecursively(viewer.getTreeTable());

        final MultipartBody multipartBodyObj = new MultipartBody(viewer.getBody());

        try {
            setBody(viewer.getTransaction(), viewer.getSide(), multipartBodyObj.toBytes());

            final Fields headers = viewer.getTransaction().getHeaders(viewer.getSide());
            // The old Content-Type is dropped before the new one from the rebuilt body is added,
            // so the header describes the bytes just written.
            headers.removeField("Content-Type");
            headers.addField("Content-Type", multipartBodyObj.contentType());
        } catch (final UnsupportedEncodingException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        // Reports success once the body and headers are updated.
        return true;
    }

    @Override
    protected final ViewerContent createViewer(final @NonNull TransactionRecord transaction, final @NonNull TransactionSide side) {
        return buildViewer(transaction, side);
    }

    @Override
    protected final boolean onDeselect(final boolean commit, final @NonNull ViewerContent viewerContent) {
        return encodeBody((MultipartViewerPanel) viewerContent);
    }

    @Override
    protected final TransactionViewerPopupMenu createPopupMenu(final @NonNull ViewerContent viewerContent) {
        final MultipartViewerPanel viewer = (MultipartViewerPanel) viewerContent;
        return new MultipartBodyEditorPopupMenu(viewer.getTransaction(), viewer.getTreeTable());
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so callers need no throws clause; the
        // unchecked cast is erased at runtime.
        throw (T) thrown;
    }
}
