/*
 * Base frame that shows one or several model nodes at once. Its constructor adds an overview tab,
 * built from whatever the subclass's scheduleRefresh returns, then summary and chart tabs.
 * applyModel accepts either a single node or an array, sets the header, and always passes the
 * nodes on as an array.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.transaction.general.TransactionDetails;
import com.solsavo.model.ModelNode2;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

public abstract class MessageViewFrame extends TabbedViewFrame {

    public MessageViewFrame(SelectionListener selectionListener) {
        super(selectionListener);

        addOverviewTab(scheduleRefresh());
        addSummaryTab();
        addChartTab();
    }

    /**
     * Called from this class's constructor, before any subclass field is initialized, so
     * implementations must not rely on subclass state.
     */
    protected abstract TransactionDetails scheduleRefresh();

    @Override
    protected final void applyModel(@NonNull Object selected) {

        // construct title from the model
        if (selected instanceof ModelNode2[]) {
            @NonNull ModelNode2[] children = (@NonNull ModelNode2[]) selected;
            if (children.length == 1) {
                setHeader(children[0].toString());
            } else {
                // For example three nodes give "3 requests"; an empty array gives "0 requests".
                setHeader(children.length + " requests");
            }
            setTransactionModels(children);
        } else {
            setHeader(selected.toString());
            // A model that is not an array must be a ModelNode2, or this cast throws
            // ClassCastException.
            setTransactionModels(new @NonNull ModelNode2[]{(ModelNode2)selected});
        }
    }


    @Override
    protected final void populateViewMenu(ViewMenu viewMenu) {
        // getMenuShortcutKeyMaskEx yields Command on macOS and Ctrl elsewhere, so these bind
        // shortcut+1 to shortcut+3.
        viewMenu.add(overviewAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(summaryAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(chartAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }
}
