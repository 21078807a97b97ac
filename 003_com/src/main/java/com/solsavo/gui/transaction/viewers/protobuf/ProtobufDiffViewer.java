/*
 * Builds a side-by-side diff view of two protobuf messages: a transaction record and the record
 * stored under its "Transaction.Diff" attribute. createViewer parses both for the same side and
 * wraps each in a ProtobufTreeModel. One DiffTreeTableModel.diff call turns the pair into two
 * linked table models. Each model is shown in its own scrolling DiffJTreeTable, and the two tables
 * share scrolling and tree expansion inside a horizontal split pane.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.transaction.diff.DiffCharlesTreeCellRenderer;
import com.solsavo.gui.transaction.diff.DiffJTreeTable;
import com.solsavo.gui.transaction.diff.DiffTreeTableModel;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.utils.ScrollPaneSynchronizer;
import com.solsavo.gui.utils.TreeExpansions;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ProtobufDiffViewer extends AbstractProtobufTreeViewer<@NonNull ComponentViewer> {
    public ProtobufDiffViewer() {
        super(ComponentViewer.class);
    }

    @Override
    public final boolean canView(@NonNull TransactionRecord t, @NonNull TransactionSide side) {
        // The view is offered only when a comparison record is attached, and both that record and
        // this one must pass the parent check for the same side.
        TransactionRecord diff = (TransactionRecord)t.getAttribute("Transaction.Diff");
        if (diff == null) {
            return false;
        }
        return super.canView(diff, side) && super.canView(t, side);
    }

    @Override
    protected final @Nullable ComponentViewer viewMessage(@NonNull ParseResult pr, @NonNull TransactionRecord t, TransactionSide side) {
        throw new UnsupportedOperationException("Unimplemented method 'viewMessage'");
    }

    @Override
    protected final ComponentViewer createViewer(@NonNull TransactionRecord t, @NonNull TransactionSide side) throws TransactionViewerException {
        return resolveConfigLocation(t, side);
    }

    private ComponentViewer resolveConfigLocation(@NonNull TransactionRecord t, @NonNull TransactionSide side) throws TransactionViewerException {
        try {
            TransactionRecord diff = (TransactionRecord)t.getAttribute("Transaction.Diff");
            ParseResult pr1;
            ParseResult pr2;
            // Short-circuit order matters here: the diff record is parsed only if the current one
            // parsed. A null from either parse returns null, so no viewer is built.
            if ((pr1 = this.parseMessage(t, side, this.resolveMessageParams(t, side))) == null
                    || (pr2 = this.parseMessage(diff, side, this.resolveMessageParams(diff, side))) == null) {
                return null;
            }
            ProtobufTreeModel m1 = new ProtobufTreeModel(pr1);
            ProtobufTreeModel m2 = new ProtobufTreeModel(pr2);
            // Both table models come from one diff call. models[0] belongs
            // with m1 and models[1] with m2.
            DiffTreeTableModel[] models = DiffTreeTableModel.diff(m1, m2);
            // Returning false stops the table from shrinking to the viewport, so a wide tree gets
            // a horizontal scroll bar instead of squeezed columns.
            DiffJTreeTable dt1 = new DiffJTreeTable(models[0]) {
                @Override
                public boolean getScrollableTracksViewportWidth() {
                    return false;
                }
            };
            DiffJTreeTable dt2 = new DiffJTreeTable(models[1]) {
                @Override
                public boolean getScrollableTracksViewportWidth() {
                    return false;
                }
            };
            // Each table is configured with the tree model of its own side, and its renderer is
            // replaced before prepareStyle runs.
            this.configureTable(dt1, m1);
            dt1.getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
            dt1.prepareStyle();
            this.configureTable(dt2, m2);
            dt2.getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
            dt2.prepareStyle();
            JScrollPane dtsp1 = new JScrollPane(dt1);
            JScrollPane dtsp2 = new JScrollPane(dt2);
            // Linking scroll positions and tree expansion keeps matching rows of the two sides
            // level while the user browses.
            ScrollPaneSynchronizer.synchronize(dtsp1, dtsp2);
            TreeExpansions.syncExpansion(dt1.getTree(), dt2.getTree(), false);
            // The two trees sit left and right. A resize weight of 0.5 shares extra width equally.
            JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitter.setResizeWeight(0.5);
            splitter.setLeftComponent(dtsp1);
            splitter.setRightComponent(dtsp2);
            return new ComponentViewer(t, side, splitter);
        } catch (Exception e) {
            throw new TransactionViewerException(e);
        }
    }
}
