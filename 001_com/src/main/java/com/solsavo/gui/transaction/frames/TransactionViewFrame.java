/*
 * Shows one TransactionRecord across tabs: overview, request and response viewers managed by
 * ViewTabs, summary, chart and notes. SSL and WebSocket tabs are inserted before the summary only
 * when the record calls for them. applyModel stores the record, adjusts those optional tabs, then
 * fills the panels; clearModel empties the viewers, notes and WebSocket panel. Find hits are
 * routed by their flags to the shown request or response panel.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.CharlesContext;
import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.transaction.FindableTransactionPane;
import com.solsavo.gui.transaction.actions.ViewAsTypeMenu;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

public class TransactionViewFrame extends TabbedViewFrame {

    private com.solsavo.gui.transaction.general.GeneralPanel sslPane;
    private com.solsavo.gui.transaction.viewers.websocket.WebSocketMessagesPanel websocketViewer;
    final ViewTabs viewTabs;
    com.solsavo.gui.transaction.NotesViewerPanel infoPane;
    /**
     * Written by applyModel and read by TransactionProvider whenever a view-as menu asks; volatile
     * makes the latest write visible to any reading thread.
     */
    volatile TransactionRecord transaction;

    private final InfoPaneAction notesAction = new InfoPaneAction(this, "Notes");
    private final FirstViewAction requestAction = new FirstViewAction(this, "Request");
    private final SecondViewAction responseAction = new SecondViewAction(this, "Response");

    public TransactionViewFrame(SelectionListener selectionListener) {
        super(selectionListener);

        addOverviewTab(new com.solsavo.gui.transaction.general.TransactionEntry());
        viewTabs = new ViewTabs(this, tabbedPane);
        // The SSL and WebSocket panels are built here but not added; applyModel adds or removes
        // them for each transaction.
        sslPane = new com.solsavo.gui.transaction.general.GeneralPanel("SSL", new com.solsavo.gui.transaction.general.TlsDetailsPanel());
        websocketViewer = new com.solsavo.gui.transaction.viewers.websocket.WebSocketMessagesPanel ();

        addSummaryTab();
        addChartTab();
        infoPane=new com.solsavo.gui.transaction.NotesViewerPanel();
        tabbedPane.add(infoPane.getComponent(), infoPane.getTitle());
    }

    public final void setViewMode(int mode) {
        // Mode 1 always combines headers and body; any other value falls back to the
        // user-interface configuration.
        if (mode == 1) {
            viewTabs.setCombineHeadersAndBody(true);
        } else {
            viewTabs.setCombineHeadersAndBody(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isCombineHeadersAndBody());
        }
    }

    public final void selectFindResult(SearchHit hit) {
        FindableTransactionPane pane = null;
        // Matches exact flag values, not bits: 1, 2 and 16 go to the request panel, 4 and 8 to the
        // response panel, and any other value, such as 3, selects nothing.
        switch (hit.getFlags()) {
            case 1:
            case 2:
            case 16:
                pane = viewTabs.getShownRequestPanel();
                break;
            case 4:
            case 8:
                pane = viewTabs.getShownResponsePanel();
                break;
            default:
        }
        // pane stays null for unmatched flags, or when ViewTabs reports no shown panel for that
        // side, and then the hit is ignored.
        if (pane != null) {
            tabbedPane.setSelectedComponent(pane.getComponent());
            pane.applyFind(hit);
        }
    }
    @Override
    public final void clearModel() {
        super.clearModel();

        viewTabs.reloadPanels();
        infoPane.clear();
        websocketViewer.clear();
    }

    @Override
    public final boolean isReady() {
        // A false from the superclass leaves the display untouched; otherwise the model is cleared
        // before returning true.
        if (!super.isReady()) {
            return false;
        }
        clearModel();
        return true;
    }

    @Override
    protected final void applyModel(@NonNull Object selected) {
        TransactionRecord selectedTransaction = (TransactionRecord) selected;
        transaction=selectedTransaction;

        // SSL special panel
        boolean showSSL = Boolean.TRUE.equals(transaction.getSslProtocol() != null);

        //instead of just adding a component, finds it's index relative to another so can slide into correct rank
        int index = tabbedPane.indexOfComponent(sslPane.getComponent());
        // index < 0 means the SSL tab is not in the pane, so it is added only when absent and
        // needed and removed only when present and not needed; a second SSL transaction leaves the
        // tab as it is.
        if (index < 0) {
            if (showSSL) {
                // insert before the anchor panel
                int anchor = tabbedPane.indexOfComponent(summaryView.getComponent());
                tabbedPane.add(sslPane.getComponent(), sslPane.getTitle(), anchor);
            }
        } else {
            if (!showSSL) {
                tabbedPane.remove(index);
            }
        }

        // WebSocket special panel
        boolean showWebSocket = transaction.isWebSocket();
        // Same add-or-remove logic as the SSL tab, driven by isWebSocket.
        index = tabbedPane.indexOfComponent(websocketViewer.getComponent());
        if (index < 0) {
            if (showWebSocket) {
                // insert before the anchor panel
                int anchor = tabbedPane.indexOfComponent(summaryView.getComponent());
                tabbedPane.add(websocketViewer.getComponent(), websocketViewer.getTitle(), anchor);
            }
        } else {
            if (!showWebSocket) {
                tabbedPane.remove(index);
            }
        }

        showTransactionInfo(transaction);
        setTransactionModels(new @NonNull ModelNode2[]{selectedTransaction});
    }


    @Override
    protected final void populateViewMenu(ViewMenu viewMenu) {
        // Binds shortcut+1 to shortcut+6 to the overview, request, response, summary, chart and
        // notes actions, in that order.
        viewMenu.add(overviewAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(requestAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(responseAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(summaryAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(chartAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(notesAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.addSeparator();

        // One provider serves both menus; because it reads the transaction field on each call, the
        // menus keep working after the selection changes.
        TransactionProvider provider = new TransactionProvider(this);
        viewMenu.add(ViewAsTypeMenu.createRequestMenu(provider));
        viewMenu.add(ViewAsTypeMenu.createResponseMenu(provider));
    }
}
