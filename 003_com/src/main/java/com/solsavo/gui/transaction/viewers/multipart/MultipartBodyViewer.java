/*
 * Displays a multipart request or response body as a tree table of its parts. canView accepts a
 * side only when its headers mark it as multipart and it has a body. createViewer then parses the
 * body stream using the header content type. It wraps the parser in a MultipartTreeModel and puts
 * the resulting table in a MultipartViewerPanel, which keeps the parser.
 */
package com.solsavo.gui.transaction.viewers.multipart;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.tree.CharlesBasicTreeCellRenderer;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.lib.multipart.MultipartParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jdt.annotation.NonNull;

import lombok.SneakyThrows;

public class MultipartBodyViewer extends AbstractScrollPaneTransactionViewer {

    public MultipartBodyViewer() {
        super(MultipartViewerPanel.class);
    }

    @Override
    public final ViewerContentType getContentType() {
        return ViewerContentType.MULTIPART;
    }

    @Override
    public final String getTitle() {
        return "Multipart";
    }

    @SneakyThrows
    protected MultipartViewerPanel buildViewer(@NonNull final TransactionRecord transaction, @NonNull final TransactionSide side) {
        final Fields fields = transaction.getHeaders(side);
        final InputStream body = openBodyStream(transaction, side);
        final String contentType = ContentTypeUtils.getContentType(fields);
        final MultipartParser parser;
        final MultipartTreeModel treeModel;
        // Any IOException from parsing or building the model becomes a TransactionViewerException
        // with a fixed message.
        try {
            parser = new MultipartParser(body, contentType);
            treeModel = new MultipartTreeModel(parser);
        } catch (IOException e) {
            throw new TransactionViewerException("Failed to decode Multipart body");
        }
        final JTreeTable table = new JTreeTable(treeModel) {
            // Column widths are recomputed from content before every layout pass, so they track
            // the current rows.
            @Override
            public void doLayout() {
                TableUtils.autoSizeColumns(this);
                super.doLayout();
            }
        };
        // The root is the parser itself, so it stays hidden and the parts appear as top-level
        // rows. Expand handles are shown only when some part has children of its own.
        table.getTree().setRootVisible(false);
        table.getTree().setShowsRootHandles(treeModel.hasNestedParts());

        table.addMouseListener(new CellDoubleClickListener(1, 0));
        table.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
        createPopupMenu(table);
        return new MultipartViewerPanel(transaction, side, table, parser);
    }

    @Override
    public final boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        // Null headers leave nothing to inspect, so the side is rejected.
        Fields fields;
        if ((fields = transaction.getHeaders(side)) != null) {
            // The side must be multipart and have a body.
            return MultipartParser.isMultipart(fields) && hasBody(transaction, side);
        }
        return false;
    }

    @Override
    protected ViewerContent createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        return buildViewer(transaction, side);
    }

}
