/*
 * Shows one side of a transaction as two tab sets in a vertical split, with header viewers on top
 * and body viewers below. Subclasses supply the side and the divider key. setModels hands the
 * first record and that side to both tab sets, applyFind routes a search hit to one of them, and
 * clear resets both. Popup menus are wired only to the body viewers.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.lib.MemoryJSplitPane;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.solsavo.gui.find.SearchHit;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Displays two sets of viewers for one side of a transaction in a split pane
 *
 */
public abstract class TransactionPanel extends TransactionViewerBase
{
    /**
     * getDividerKey runs here, while this base class is being constructed and before any subclass
     * field is assigned, so overrides must not read subclass state.
     */
    private final @NonNull
    MemoryJSplitPane splitPane = new MemoryJSplitPane(JSplitPane.VERTICAL_SPLIT, getDividerKey(), 100);
    private final TransactionViewerTabs requestViewers;
    private final TransactionViewerTabs responseViewers;

    public TransactionPanel(@NonNull String id, List<TransactionViewer> headerViewers, List<TransactionViewer> bodyViewers, boolean preserveViewerSelections)
    {
        super(id);
        UIUtils.styleSplitPane(this.splitPane);
        this.splitPane.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);

        // Despite the field names, this set holds the header viewers and the next one holds the
        // body viewers; both are built with rebuildOnChange false.
        this.requestViewers = new TransactionViewerTabs(headerViewers, false);
        this.responseViewers = new TransactionViewerTabs(bodyViewers, false);

        this.splitPane.add(this.requestViewers.getTabbedPane());
        this.splitPane.add(this.responseViewers.getTabbedPane());

        for (TransactionViewer v : bodyViewers)
        {
            v.addMouseListener2(new ViewerPopupListener(this, v));
        }
    }

    @Override
    public final @NonNull
    JComponent getComponent()
    {
        return this.splitPane;
    }

    @Override
    public final void setModels(@NonNull ModelNode2[] nodes2)
    {
        // Only the first node is used. An empty array or a node that is not a TransactionRecord
        // throws here.
        TransactionRecord t = (TransactionRecord) nodes2[0];
        TransactionSide side = getSide();
        this.requestViewers.setTransaction(t, side);
        this.responseViewers.setTransaction(t, side);
    }

    protected abstract String getDividerKey();
    protected abstract TransactionSide getSide();

    @Override
    public final void applyFind(final SearchHit hit)
    {
        // Only flag values of exactly 16, 1 or 4 go to the header tabs; any other value, including
        // a sum such as 5, goes to the body tabs.
        if (hit.getFlags() == 16 || hit.getFlags() == 1 || hit.getFlags() == 4)
        {
            this.requestViewers.search(hit);
        }
        else
        {
            this.responseViewers.search(hit);
        }
    }

    @Override
    public final void clear()
    {
        this.requestViewers.reset();
        this.responseViewers.reset();
    }
}
