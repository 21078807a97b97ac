/*
 * Shows one TransactionRecord in a tabbed frame with overview, summary, chart and notes tabs, plus
 * request and response search targets supplied by viewerPanel. showModel casts the model, stores
 * it in the transaction field, brings the SSL and WebSocket tabs in line with that record, then
 * updates the header and attaches the record to the panels. clearModel empties the panels again,
 * and canClose also empties them when a close is allowed. configureViewMenu binds numbered
 * shortcuts to the tab actions and adds view-as menus that share one provider built on this frame.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.CharlesContext;
import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.session.sequence.SessionContext;
import com.solsavo.gui.transaction.NotesViewer;
import com.solsavo.gui.transaction.TransactionFindable;
import com.solsavo.gui.transaction.actions.ViewAsTypeMenu;
import com.solsavo.gui.transaction.general.GeneralDetailsPanel;
import com.solsavo.gui.transaction.general.GeneralTreeTablePanel;
import com.solsavo.gui.transaction.general.TlsDetailsPanel;
import com.solsavo.gui.transaction.viewers.websocket.WebSocketMessageViewer;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Shows one TransactionRecord. The SSL and WebSocket tabs are not fixed: showModel adds or
 * removes them for each transaction.
 */
public class TransactionViewFrame extends AbstractTabbedModelViewFrame {

    // Transaction viewer tabs
    private final TransactionViewFrame$3 notesTab = new TransactionViewFrame$3(this, "Notes");
    /**
     * Menu actions, like notesTab, that configureViewMenu binds to shortcuts 2 and 3. Notes gets
     * 6.
     */
    private final TransactionViewFrame$4 requestTab = new TransactionViewFrame$4(this, "Request");
    private final TransactionViewFrame$5 responseTab = new TransactionViewFrame$5(this, "Response");
    /**
     * Built on the same tabbedPane after the overview tab exists. showSearchResult selects its
     * findables' components in that pane.
     */
    final TransactionTabPane viewerPanel;

    /**
     * Holds the NotesViewer whose component the constructor appends as the last tab. clearModel
     * clears it.
     */
    NotesViewer overviewPanel;

    /**
     * Created once in the constructor but not added to tabbedPane there. showModel inserts or
     * removes these same instances for each transaction.
     */
    private GeneralTreeTablePanel sslPanel;
    private WebSocketMessageViewer websocketPanel;

    /**
     * Written by showModel. Because the field is volatile, any thread that reads it sees the
     * latest record.
     */
    volatile TransactionRecord transaction;

    public TransactionViewFrame(SessionContext storageContext) {
        super(storageContext);
        addOverviewTab(new GeneralDetailsPanel());
        viewerPanel = new TransactionTabPane(this, tabbedPane);
        sslPanel = new GeneralTreeTablePanel("SSL", new TlsDetailsPanel());
        websocketPanel = new WebSocketMessageViewer();
        addSummaryTab();
        addChartTab();
        overviewPanel = new NotesViewer();
        // Appended after summary and chart. showModel later inserts SSL and WebSocket tabs in
        // front of the summary, which keeps notes at the end.
        tabbedPane.add(overviewPanel.getComponent(), overviewPanel.getTitle());
    }

    public final void applyLayout(final int layout) {
        // Layout value 1 passes true to revertAndRefresh. Any other value passes the isSideBySide
        // flag from the view settings in the global configuration.
        if (layout == 1) {
            viewerPanel.revertAndRefresh(true);
        } else {
            viewerPanel.revertAndRefresh(CharlesContext.getInstance().getConfiguration().getViewSettings().isSideBySide());
        }
    }

    public final void showSearchResult(ModelNodeHit hit) {
        TransactionFindable searchable = null;
        // Flags are matched as exact values, not as bits: 1, 2 and 16 pick the request findable,
        // and 4 and 8 pick the response one. Any other value, including a combination such as 3,
        // leaves searchable null and nothing happens.
        switch (hit.getFlags()) {
            case 1:
            case 2:
                searchable = viewerPanel.getRequestFindable();
                break;
            case 4:
            case 8:
                searchable = viewerPanel.getResponseFindable();
                break;
            case 16:
                searchable = viewerPanel.getRequestFindable();
                break;
        }
        if (searchable != null) {
            // The findable's tab is selected before find runs, so the hit is on screen.
            tabbedPane.setSelectedComponent(searchable.getComponent());
            searchable.find(hit);
        }
    }

    @Override
    public final void clearModel() {
        // After the superclass clears its own state, the viewer, notes and WebSocket panels drop
        // their content.
        super.clearModel();
        viewerPanel.clearModel();
        overviewPanel.clear();
        websocketPanel.clear();
    }

    @Override
    public final boolean canClose() {
        if (!super.canClose()) {
            return false;
        }
        // An allowed close also empties the panels, so a closing frame keeps no transaction data
        // attached.
        clearModel();
        return true;
    }

    @Override
    protected final void showModel(@NonNull final Object model) {
        // A model that is not a TransactionRecord throws ClassCastException here.
        final TransactionRecord transaction = (TransactionRecord) model;
        this.transaction = transaction;
        // Only a non-null negotiated protocol counts as SSL. indexOfComponent returns -1 for an
        // absent tab, so each block adds a missing tab the record needs and removes a present one
        // it does not, and leaves the tab alone otherwise.
        boolean isSSL = Boolean.TRUE.equals(this.transaction.getSslProtocol() != null);
        int ordinal;
        if ((ordinal = tabbedPane.indexOfComponent(sslPanel.getComponent())) < 0) {
            if (isSSL) {
                // Insert it in front of the summary
                ordinal = tabbedPane.indexOfComponent(summaryView.getComponent());
                // Inserting at the summary's index pushes the summary one place to the right.
                tabbedPane.add(sslPanel.getComponent(), sslPanel.getTitle(), ordinal);
            }
        } else {
            if (!isSSL) {
                tabbedPane.remove(ordinal);
            }
        }
        boolean isWebSocket = this.transaction.isWebSocket();
        // Because the SSL block runs first, a record needing both tabs, shown when neither is
        // present, ends up SSL, WebSocket, Summary: SSL lands at summary index k, the summary
        // moves to k+1, and WebSocket is inserted there. If the WebSocket tab was already present,
        // a newly added SSL tab goes after it instead.
        if ((ordinal = tabbedPane.indexOfComponent(websocketPanel.getComponent())) < 0) {
            if (isWebSocket) {
                // Insert it in front of the summary
                ordinal = tabbedPane.indexOfComponent(summaryView.getComponent());
                tabbedPane.add(websocketPanel.getComponent(), websocketPanel.getTitle(), ordinal);
            }
        } else {
            if (!isWebSocket) {
                tabbedPane.remove(ordinal);
            }
        }
        // The header and panels are updated only after the tab set matches this record.
        updateHeader(transaction);

        attachAll(new ModelNode2[]{transaction});
    }

    @Override
    protected final void configureViewMenu(final ViewMenu viewMenu) {
        // Shortcuts 1 to 6 follow menu order and use the platform's menu shortcut modifier, which
        // is Command on macOS and Control elsewhere.
        viewMenu.add(overviewAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(requestTab).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(responseTab).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(summaryAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(chartAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(notesTab).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.addSeparator();
        // One provider built on this frame is shared by the request and response view-as menus.
        SelectedTransactionProvider selectedTransactionProvider = new SelectedTransactionProvider(this);
        viewMenu.add(ViewAsTypeMenu.createRequestMenu(selectedTransactionProvider));
        viewMenu.add(ViewAsTypeMenu.createResponseMenu(selectedTransactionProvider));
    }

}
