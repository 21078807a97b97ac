/*
 * Shows an AMF remoting exchange as an expandable tree table that pairs each call in the request
 * with its result from the response. renderTransaction decodes both decoded bodies into AmfMessage
 * objects and asks AMFRPC to match them into a method list. It then wraps that list in an
 * AMFRPCTreeModel and displays it in an AutoSizeTreeTable. The table re-fits its columns to their
 * content on every layout pass. The view is offered only when the request side can be viewed, and
 * also the response side once a response header exists.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.elnera.AmfMessage;
import com.elnera.AMFContext;
import com.xk72.amf.rpc.AMFRPC;
import com.xk72.amf.rpc.AMFRPC.AMFMethodList;

import java.io.EOFException;
import java.io.IOException;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;

public class AMFRPCBodyViewer extends AbstractAMFViewer {
    public AMFRPCBodyViewer() {
        super(ComponentViewer.class);
    }

    @Override
    public final String getTitle() {
        return "AMF RPC";
    }

    @Override
    public final boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        // The side argument is ignored, because the tree always combines both sides and so needs
        // the request to be viewable whatever tab is asked for.
        if (!super.canView(transaction, TransactionSide.REQUEST)) {
            return false;
        }

        // A missing response header means no response has arrived yet, so the response is checked
        // only when one is present.
        if (transaction.getResponseHeader() != null && !super.canView(transaction, TransactionSide.RESPONSE)) {
            return false;
        }

        return true;
    }

    @SneakyThrows
    private ComponentViewer renderTransaction(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        try {
            final byte[] requestData = transaction.getDecodedRequestBody();
            final byte[] responseData = transaction.getDecodedResponseBody();
            // Without a request body there are no calls to list, so no viewer is produced.
            if (requestData == null) {
                return null;
            }
            // One context object is passed to both decodes, so the request and the response are
            // read with the same converter state.
            final AMFContext valueConverter = new AMFContext();
            final AmfMessage requestMessage = AMFRPC.decode(requestData, valueConverter);
            AmfMessage responseMessage;
            try {
                responseMessage = responseData != null ? AMFRPC.decode(responseData, valueConverter) : null;
            } catch (EOFException e) {
                responseMessage = null;
            }

            final AMFMethodList list = AMFRPC.getMethods(transaction, requestMessage, responseMessage);
            final AMFRPCTreeModel rpcModel = new AMFRPCTreeModel(list);
            final JTreeTable ttp = new AutoSizeTreeTable(this, rpcModel);
            ttp.getTree().addTreeExpansionListener(new SingleChildExpander());
            ttp.getTree().setRootVisible(false);
            ttp.getTree().setShowsRootHandles(true);
            // Rows are walked from last to first because expanding a row inserts rows below it,
            // and that would shift the indices of rows not yet visited. Row i and up to two rows
            // under it are opened. When there is more than one method, each top-level row is then
            // collapsed again. JTree keeps the expanded state of the descendants, so they are
            // already open when the user opens that method.
            for (int i = ttp.getRowCount() - 1; i >= 0; i--) {
                ttp.getTree().expandRow(i);
                ttp.getTree().expandRow(i + 2);
                ttp.getTree().expandRow(i + 1);
                if (list.size() > 1) {
                    ttp.getTree().collapseRow(i);
                }
            }

            ttp.addMouseListener(new AMFTableMouseAdapter(rpcModel, transaction));

            final CharlesTreeCellRenderer renderer = new CharlesTreeCellRenderer();
            ttp.getTree().setCellRenderer(renderer);

            applyTableStyle(ttp);

            return new ComponentViewer(transaction, side, ttp);
        } catch (IOException e) {
            throw new TransactionViewerException(e);
        }
    }

    @Override
    protected final ViewerContent createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        return renderTransaction(transaction, side);
    }

  static class AutoSizeTreeTable extends JTreeTable {

    final AMFRPCBodyViewer owner;


    AutoSizeTreeTable(AMFRPCBodyViewer owner, TreeTableModel2 model) {
      super(model);
      this.owner = owner;
    }


    @Override
    public void doLayout() {
      TableUtils.autoSizeColumns(this);
      super.doLayout();
    }

  }
}
