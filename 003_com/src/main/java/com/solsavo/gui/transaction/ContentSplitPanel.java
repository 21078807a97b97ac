/*
 * Content tab that stacks two TransactionFindable panels in a vertical MemoryJSplitPane.
 * Transactions and clear calls go to both halves, while find sends each hit to one half by its
 * flag value. The halves appear in the split pane only after layoutPanels runs, and clearSplit
 * takes them out again.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.gui.lib.MemoryJSplitPane;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import org.eclipse.jdt.annotation.NonNull;

@SuppressWarnings("serial")
public final class ContentSplitPanel extends NamedContentPanel {
    private final @NonNull MemoryJSplitPane splitPane;

    private final TransactionFindable topPanel;
    private final TransactionFindable bottomPanel;

    public ContentSplitPanel(TransactionFindable a, TransactionFindable b) {
        super("Contents");

        topPanel = a;
        bottomPanel = b;

        splitPane = new MemoryJSplitPane(JSplitPane.VERTICAL_SPLIT, "RequestResponsePanel.DIVIDER_LOCATON", 150);
        // Lets code that holds only the split pane look this panel up under the property key.
        splitPane.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
        UIUtils.styleSplitPane(splitPane);
    }

    public final void layoutPanels() {
        splitPane.setTopComponent(topPanel.getComponent());
        splitPane.setBottomComponent(bottomPanel.getComponent());
    }

    /**
     * Removes both halves; layoutPanels must run again to show them.
     */
    public final void clearSplit() {
        splitPane.removeAll();
    }

    @Override
    public final void clear() {
        topPanel.clear();
        bottomPanel.clear();
    }

    @Override
    public final @NonNull JComponent getComponent() {
        JComponent component = this.component;
        return splitPane;
    }

    @Override
    public final void setTransactions(com.solsavo.model.@NonNull ModelNode2 @NonNull [] transactions) {
        topPanel.setTransactions(transactions);
        bottomPanel.setTransactions(transactions);
    }

    @Override
    public final void find(ModelNodeHit hit) {
        // Flags 1, 2 and 16 go to the top panel, 4 and 8 to the bottom; any other value, for
        // example 32, reaches neither.
        switch (hit.getFlags()) {
        case 1:
        case 2:
        case 16:
            topPanel.find(hit);
            break;

        case 4:
        case 8:
            bottomPanel.find(hit);
            break;
        }
    }
}
