/*
 * Tabbed frame that compares two transactions. applyModel clones the first, attaches the second to
 * the clone under the "Transaction.Diff" property and hands the clone on as the only model, so
 * viewers read both sides from one record. An overview tab is added first, then DiffViewerTabs is
 * built on the same tabbed pane. The Request and Response actions select whichever panels it
 * currently shows.
 */
package com.solsavo.gui.transaction.diff;

import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.transaction.diff.viewers.DiffGeneralPanel;
import com.solsavo.gui.transaction.frames.TabbedViewFrame;
import com.solsavo.gui.transaction.general.TransactionEntry;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

public class TransactionDiffViewFrame extends TabbedViewFrame {
    DiffViewerTabs syncHelper;

    /**
     * Menu action that brings the request panel currently held by syncHelper to the front.
     */
    private final Action requestItem = new AbstractAction("Request") {
        @Override
        public void actionPerformed(final ActionEvent e) {
            tabbedPane.setSelectedComponent(syncHelper.getShownRequestPanel().getComponent());
        }
    };

    private final Action responseItem = new AbstractAction("Response") {
        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            tabbedPane.setSelectedComponent(syncHelper.getShownResponsePanel().getComponent());
        }
    };

    public TransactionDiffViewFrame(final SelectionListener selectionListener) {
        super(selectionListener);

        overviewView = new DiffGeneralPanel(new TransactionEntry(), new TransactionEntry());
        tabbedPane.add(overviewView.getComponent(), overviewView.getTitle());

        this.syncHelper = new DiffViewerTabs(this, tabbedPane);
    }

    /**
     * Shows the current pair again, after the diff tabs changed.
     */
    final void refreshViewers() {
        refresh();
    }

    /**
     * Besides the inherited readiness check, a ready frame also redraws its viewers through
     * refresh before returning true; a frame that is not ready skips the refresh.
     */
    @Override
    public final boolean isReady() {
        if (!super.isReady()) {
            return false;
        }
        refresh();
        return true;
    }

    @Override
    protected final void applyModel(final @NonNull Object model) {
        // The model is expected to be a ModelNode2 array holding at least two TransactionRecord
        // objects.
        final ModelNode2[] pair = (ModelNode2[]) model;

        final TransactionRecord tx1 = (TransactionRecord) pair[0];
        final TransactionRecord tx2 = (TransactionRecord) pair[1];

        // The clone of the first transaction carries the second one for the diff viewers
        final TransactionRecord mergedTxm = (TransactionRecord) tx1.clone();
        // DiffGeneralPanel, DiffHeadersViewer and DiffTextViewer read the second transaction back
        // through this same key.
        mergedTxm.setProperty("Transaction.Diff", tx2);

        showTransactionInfo(mergedTxm);
        setTransactionModels(new @NonNull ModelNode2[]{mergedTxm});
    }

    @Override
    protected final void populateViewMenu(final ViewMenu viewMenu) {
        // Shortcuts 1, 2 and 3 use the platform menu modifier, such as Command on macOS and Ctrl
        // elsewhere.
        viewMenu.add(overviewAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(requestItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(responseItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }
}
