package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.session.nodes.SelectionListener;
import com.solsavo.gui.transaction.general.OverviewSource;
import com.solsavo.model.ModelNode2;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Abstract implementation of a tabbed display frame for HTTP request model
 * nodes.
 */
public abstract class RequestTabbedViewFrame extends TabbedTransactionViewFrame {
    /**
     * Constructs a new model node tabbed frame with overview, summary and
     * chart tabs.
     * @param selectionListener responsible for changing the selection and
     * displaying the details for the selected transaction(s)
     */
    public RequestTabbedViewFrame(SelectionListener selectionListener) {
        // Tabs are added in a fixed order: overview, summary, chart. The accelerators 1 to 3 in
        // addMenuItems follow this order.
        super(selectionListener);
        // scheduleRefresh is called from this constructor, before any subclass constructor body
        // runs, so subclass fields are not yet set.
        this.addOverviewTab(this.scheduleRefresh());
        this.addSummaryTab();
        this.addChartTab();
    }

    /**
     * Obtains the source the overview tab is built from.
     * @return source for the overview tab
     */
    protected abstract OverviewSource scheduleRefresh();

    /*
     * (non-Javadoc)
     * @see
     * com.solsavo.gui.transaction.frames.SelectionAwareFrame#display
     * (java.lang.Object)
     */
    @Override
    protected final void display(@NonNull final Object value) {
        final @NonNull ModelNode2[] nodes;
        // An array comes from a multiple selection. One element uses its own text as the header,
        // and otherwise a count is shown, e.g. three nodes give "3 requests".
        if(value instanceof ModelNode2[]) {
            nodes = (@NonNull ModelNode2[])value;
            if(nodes.length == 1) this.setHeader(nodes[0].toString());
            else this.setHeader(nodes.length + " requests");
        } else {
            // A single value must be a ModelNode2, or the cast throws. It is wrapped so that
            // attachListeners always receives an array.
            this.setHeader(value.toString());
            nodes = new @NonNull ModelNode2[] {(ModelNode2)value};
        }
        this.attachListeners(nodes);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.solsavo.gui.transaction.frames.SelectionAwareFrame#addMenuItems
     * (com.solsavo.gui.menus.ViewMenu)
     */
    @Override
    protected final void addMenuItems(final ViewMenu viewMenu) {
        // The platform menu modifier is used, so 1 becomes Cmd+1 on macOS and Ctrl+1 elsewhere.
        viewMenu.add(this.overviewAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(this.summaryAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(this.chartAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

    }
}
