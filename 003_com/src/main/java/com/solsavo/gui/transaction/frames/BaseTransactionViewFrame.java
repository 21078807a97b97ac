package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.session.sequence.SessionContext;
import com.solsavo.gui.transaction.general.TransactionTreeBase;
import com.solsavo.model.ModelNode2;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Superclass for frames that show {@link ModelNode2} objects.
 * <p>
 * The common behavior is to show the title of the model and show a tabbed interface.
 */
public abstract class BaseTransactionViewFrame extends AbstractTabbedModelViewFrame {

    /**
     * Tabs are overview, summary and chart, in that order. scheduleRefresh runs during this
     * constructor, before the subclass's own field initializers have run.
     */
    public BaseTransactionViewFrame(SessionContext storageContext) {
        super(storageContext);
        addOverviewTab(scheduleRefresh());
        addSummaryTab();
        addChartTab();
    }

    /* ===========================================================
     * Abstract methods
     * =========================================================== */

    protected abstract TransactionTreeBase scheduleRefresh();

    /* ===========================================================
     * Base frame
     * =========================================================== */

    @Override
    protected final void showModel(@NonNull Object model) {
        // An array is shown as a multi-selection. For example, three nodes give the header "3
        // requests", and an empty array gives "0 requests".
        if (model instanceof ModelNode2[]) {
            @NonNull ModelNode2[] selection = (ModelNode2[]) model;
            if (selection.length == 1) {
                // If just one element in the selection, show its name
                setHeaderText(selection[0].toString());
            } else {
                // Otherwise, say how many nodes selected
                setHeaderText(selection.length + " requests");
            }
            attachAll(selection);
            return;
        }
        // Any other model must be a ModelNode2, or the cast throws ClassCastException.
        setHeaderText(model.toString());
        attachAll(new ModelNode2[]{(ModelNode2) model});
    }

    @Override
    protected final void configureViewMenu(final ViewMenu viewMenu) {
        viewMenu.add(overviewAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(summaryAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(chartAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }

}
