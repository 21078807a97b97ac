/*
 * Base for a titled panel that shows one side of a transaction in an upper and a lower tab group,
 * each a ViewerTabsController over its own viewer list. Setting transactions hands the first
 * record and the subclass's side to both groups, find routes a hit to one group by its flags, and
 * clear resets both. Each lower viewer also gets a ViewerPopupListener2 mouse listener.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.gui.lib.MemoryJSplitPane;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import org.eclipse.jdt.annotation.NonNull;

public abstract class TransactionSplitPanel extends NamedContentPanel {
    /**
     * Initialized before the constructor body, so getDividerKey runs on the subclass before the
     * subclass's own fields are set.
     */
    private final @NonNull MemoryJSplitPane splitPane = new MemoryJSplitPane(JSplitPane.VERTICAL_SPLIT,
            getDividerKey(), 100);

    private final ViewerTabsController primaryPanel;
    private final ViewerTabsController secondaryPanel;

    public TransactionSplitPanel(@NonNull String title, List<TransactionViewer> a, List<TransactionViewer> b,
            boolean editable) {
        super(title);

        UIUtils.styleSplitPane(splitPane);
        splitPane.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);

        primaryPanel = new ViewerTabsController(a, false);
        secondaryPanel = new ViewerTabsController(b, false);

        // With no constraints, JSplitPane fills the top slot first, so the primary group is shown
        // above the secondary one.
        splitPane.add(primaryPanel.getTabbedPane());
        splitPane.add(secondaryPanel.getTabbedPane());

        // List b must not be null, since its viewers are iterated here.
        for (TransactionViewer viewer : b) {
            viewer.addMouseListener2(new ViewerPopupListener2(this, viewer));
        }
    }

    @Override
    public final @NonNull JComponent getComponent() {
        JComponent component = this.component;
        return splitPane;
    }

    @Override
    public final void setTransactions(com.solsavo.model.@NonNull ModelNode2 @NonNull [] transactions) {
        // Only the first node is shown. An empty array, or a node that is not a
        // TransactionRecord, throws here.
        TransactionRecord t = (TransactionRecord) transactions[0];
        TransactionSide side = getSide();

        primaryPanel.setNode(t, side);
        secondaryPanel.setNode(t, side);
    }

    protected abstract TransactionSide getSide();

    @Override
    public final void find(ModelNodeHit hit) {
        // hits with flags 1, 4 and 16 go to the upper viewers, all others to the lower ones
        if (hit.getFlags() != 16 && hit.getFlags() != 1 && hit.getFlags() != 4) {
            secondaryPanel.searchViewers(hit);
            return;
        }
        primaryPanel.searchViewers(hit);
    }

    @Override
    public final void clear() {
        primaryPanel.reset();
        secondaryPanel.reset();
    }

    protected abstract String getDividerKey();
}
