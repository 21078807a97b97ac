/*
 * Turns a multipart body into an editable tree table and writes the edited parts back into the
 * transaction. buildViewer parses the body with the content type from the side's headers, wraps
 * the parser in a MultipartBodyModel and hands the table and parser to a MultipartViewerPanel;
 * createViewer simply delegates to it. On commit, saveBody serializes the panel's parts back into
 * the body and replaces the Content-Type header. The popup menu built here edits the same model
 * the table shows.
 */
package com.solsavo.gui.transaction.editors.multipart;

import com.solsavo.gui.lib.tree.CharlesBasicTreeCellRenderer;
import com.solsavo.gui.lib.treetable.ConsumerMouseListener;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.multipart.MultipartTreeModel;
import com.solsavo.gui.transaction.viewers.multipart.MultipartViewer;
import com.solsavo.gui.transaction.viewers.multipart.MultipartViewerPanel;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.ghti.MultipartBody;
import com.solsavo.lib.ghti.MultipartParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;

public class MultipartBodyEditor extends MultipartViewer {
    
    @Override
    protected final boolean canBuildViewer(TransactionRecord transaction, @NonNull TransactionSide side) {
        // Offered for every transaction and side; a body that cannot be parsed only fails later,
        // inside buildViewer.
        return true;
    }
    
    @Override
    @SneakyThrows
    protected final MultipartViewerPanel buildViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        final Fields headers = transaction.getHeaders(side);
        final InputStream bodyStream = getBodyStream(transaction, side);
        final String contentType = ContentTypeUtils.getContentType(headers);
        MultipartParser parser;
        MultipartTreeModel model;
        // Parsing happens eagerly here, so an I/O error while reading or decoding the body becomes
        // a viewer exception with the cause's message rather than an empty table.
        try {
            parser = new MultipartParser(bodyStream, contentType);
            model = new MultipartBodyModel(parser);
        } catch (IOException e) {
            throw new TransactionViewerException("Failed to decode Multipart body: " + e.getMessage());
        }
        final JTreeTable treeTable = new JTreeTable(model) {
            // Columns are resized to their content before each layout pass, so they follow edits
            // and added or removed parts.
            @Override
            public void doLayout() {
                TableUtils.autoSizeColumns(this);
                super.doLayout();
            }
        };
        treeTable.getTree().setRootVisible(false);
        // Root handles only appear when some part nests further parts; a flat body lists its parts
        // without expand controls.
        treeTable.getTree().setShowsRootHandles(model.hasNestedParts());
        treeTable.addMouseListener(new ConsumerMouseListener(this::handleMouse));
        treeTable.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
        UIDefaults uiDefaults = UIManager.getDefaults();
        final Integer left = (Integer)uiDefaults.get("Tree.leftChildIndent");
        final Integer right = (Integer)uiDefaults.get("Tree.rightChildIndent");
        final JTextField valueEditor = new JTextField();
        // The left inset is the sum of the tree's two child indents, so edited text lines up with
        // the indented tree label; with 7 and 13 it is 20 pixels, and a missing key counts as 0.
        valueEditor.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.black), new EmptyBorder(0, (left == null ? 0 : left) + (right == null ? 0 : right), 0, 0)));
        valueEditor.setHorizontalAlignment(SwingConstants.LEFT);
        UIUtils.styleTextField(valueEditor);
        valueEditor.setOpaque(true);
        // Registered for the TreeTableModel column class, so this text field edits the tree
        // column.
        treeTable.setDefaultEditor(TreeTableModel.class, new DefaultCellEditor(valueEditor));
        TableUtils.applyTableStyle(treeTable);
        return new MultipartViewerPanel(transaction, side, treeTable, parser);
    }
    
    private static boolean saveBody(MultipartViewerPanel panel) {
        // Pending cell edits are stopped first so their values reach the parts before they are
        // serialized.
        TableUtils.stopEditingRecursively(panel.getTreeTable());
        MultipartBody body = new MultipartBody(panel.getBody());
        try {
            // The body is replaced before the headers are read back and changed.
            setBody(panel.getTransaction(), panel.getSide(), body.toBytes());
            Fields headers = panel.getTransaction().getHeaders(panel.getSide());
            // Removing before adding leaves a single Content-Type field, set to whatever the
            // rebuilt body reports.
            headers.removeField("Content-Type");
            headers.addField("Content-Type", body.contentType());
        } catch (UnsupportedEncodingException e) {
            // ignored
        } catch (IOException e) {
            // ignored
        }
        // The commit reports success even when serializing or storing the body threw one of the
        // exceptions caught above.
        return true;
    }
    
    @Override
    protected final TransactionViewer2 createViewer(final @NonNull TransactionRecord transaction, final @NonNull TransactionSide side) {
        return buildViewer(transaction, side);
    }
    
    @Override
    protected final boolean commit(final boolean partialCommits, @NonNull final TransactionViewer2 viewer) {
        // partialCommits is not consulted; each commit rewrites the whole body.
        return saveBody((MultipartViewerPanel)viewer);
    }
    
    @Override
    protected final TransactionViewerPopupMenu createPopupMenu(@NonNull TransactionViewer2 viewer) {
        MultipartViewerPanel viewerPanel = (MultipartViewerPanel)viewer;
        return new MultipartBodyEditorPopupMenu(viewerPanel.getTransaction(), viewerPanel.getTreeTable());
    }
    
}
