package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.transaction.tabs.AbstractViewerTabs;

import javax.swing.JTabbedPane;

/**
 * Passes changes in the set of viewers to the owning frame so its layout is refreshed.
 */
final class ViewTabs extends AbstractViewerTabs {
    private TransactionViewFrame owner;

    ViewTabs(TransactionViewFrame owner, JTabbedPane tabbedPane) {
        super(tabbedPane);
        this.owner = owner;
    }

    @Override
    protected final void onViewersChanged() {
        // The first call comes from the AbstractViewerTabs constructor, before owner is set.
        if (this.owner != null) {
            this.owner.refresh();
        }
    }
}
